/*
 * Stand-in for the outside servers the app talks to, which can't be had here:
 * - the wallpaper market http://market.example/thm/millionwp/ (subjectV2 feed, items pages, like)
 *   and its picture host (the catalogue's downloadUrlRoot: jpeg/h<H>[q<Q>]/<locator> and
 *   jpeg/w<W>[q<Q>]/<locator>);
 * - the update server http://api.chat.example/v2/user/0/grayupgarde and its package download;
 * - the tracking server http://tracking.example/tracks and the crash report upload (any other
 *   POST path is recorded the same way).
 * The app reaches it through the platform HTTP proxy setting (useProxy()), so it serves by path and
 * ignores the host. Every answer is computed from the catalogue file (stubs/catalog.txt, or the
 * stubs.catalog system property) and from the request. Listens on 127.0.0.1 only.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class StubServer {
	/** One request as received: method, path, raw query, headers and body. */
	public static final class Request {
		public final String method;
		public final String path;
		public final String query;
		public final Map<String, List<String>> headers;
		public final String body;

		Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
		}

		public String header(String name) {
			List<String> values = headers.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		/** A parameter of the query, else of the form body, URL-decoded; null when absent. */
		public String param(String name) {
			String value = formValue(query, name);
			return value != null ? value : formValue(body, name);
		}

		@Override
		public String toString() {
			return method + " " + path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " body=" + body);
		}
	}

	static final class Wallpaper {
		String id, name, uploader, subject;
		long uploadTime;
		Color colour;
	}

	static final class Subject {
		String key, name, linkUrl, picLoc;
		long timestamp;
		Color colour;
		final List<Wallpaper> items = new ArrayList<Wallpaper>();
	}

	/** Largest side of a generated picture: bigger requests get the same shape scaled down. */
	static final int MAX_SIDE = 1080;
	static final Pattern SIZE = Pattern.compile("([hw])(\\d+)(?:q(\\d+))?");
	static final Pattern PACKAGE = Pattern.compile(".*/download/app-(\\d+)\\.apk");

	private final HttpServer server;
	private final ExecutorService executor;
	private String root;
	private final List<Subject> subjects = new ArrayList<Subject>();
	private final List<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
	private final Map<String, Object[]> pictures = new HashMap<String, Object[]>();
	private final Map<String, Integer> likes = new ConcurrentHashMap<String, Integer>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private volatile int updateVersion;
	private String remark;
	private volatile boolean failing;

	public static StubServer start() throws IOException {
		return start(Paths.get(System.getProperty("stubs.catalog", "stubs/catalog.txt")));
	}

	public static StubServer start(Path catalog) throws IOException {
		System.setProperty("java.awt.headless", "true");
		return new StubServer(catalog);
	}

	private StubServer(Path catalog) throws IOException {
		readCatalog(catalog);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	private void readCatalog(Path catalog) throws IOException {
		Map<String, Subject> byKey = new HashMap<String, Subject>();
		for (String line : Files.readAllLines(catalog, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			if (f[0].equals("update")) {
				updateVersion = Integer.parseInt(f[1]);
				remark = f[2];
			} else if (f[0].equals("root")) {
				root = f[1];
			} else if (f[0].equals("subject")) {
				Subject s = new Subject();
				s.key = f[1];
				s.timestamp = Long.parseLong(f[2]);
				s.name = f[3];
				s.linkUrl = f[4].equals("-") ? "" : f[4];
				s.picLoc = f[5].equals("-") ? "" : f[5];
				s.colour = Color.decode("#" + f[6]);
				subjects.add(s);
				byKey.put(s.key, s);
				if (!s.picLoc.isEmpty()) {
					pictures.put(s.picLoc, new Object[] {s.name, s.colour});
				}
			} else if (f[0].equals("wallpaper")) {
				Wallpaper w = new Wallpaper();
				w.id = f[1];
				w.name = f[2];
				w.uploader = f[3];
				w.uploadTime = Long.parseLong(f[4]);
				w.colour = Color.decode("#" + f[5]);
				w.subject = f[6];
				wallpapers.add(w);
				if (byKey.containsKey(w.subject)) {
					byKey.get(w.subject).items.add(w);
				}
				pictures.put(desktopLocator(w), new Object[] {w.name, w.colour});
				pictures.put(lockLocator(w), new Object[] {w.name, w.colour});
			}
		}
		subjects.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
	}

	static String desktopLocator(Wallpaper w) {
		return "wp/" + w.id + ".jpg";
	}

	static String lockLocator(Wallpaper w) {
		return "wp/" + w.id + "-lock.jpg";
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Points the platform HTTP proxy setting (http.proxyHost/http.proxyPort) at this server. */
	public void useProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	/** Stops the server and clears the proxy setting if it points here. */
	public void stop() {
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		server.stop(0);
		executor.shutdownNow();
	}

	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	public List<Request> requests(String pathPrefix) {
		List<Request> found = new ArrayList<Request>();
		for (Request r : requests()) {
			if (r.path.startsWith(pathPrefix)) {
				found.add(r);
			}
		}
		return found;
	}

	public void setUpdateVersion(int version) {
		updateVersion = version;
	}

	/** While failing, every request is still recorded but answered 500. */
	public void setFailing(boolean failing) {
		this.failing = failing;
	}

	public int likes(String id) {
		Integer count = likes.get(id);
		return count == null ? 0 : count;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
			headers.putAll(ex.getRequestHeaders());
			Request r = new Request(ex.getRequestMethod(), path, uri.getRawQuery(), headers,
					new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			requests.add(r);
			if (failing) {
				send(ex, 500, "text/plain", "stub server set to fail");
			} else if (path.equals("/thm/millionwp/subjectV2")) {
				subjectsAnswer(ex, r);
			} else if (path.equals("/thm/millionwp/items")) {
				int offset = Integer.parseInt(r.param("offset"));
				int len = Integer.parseInt(r.param("len"));
				StringBuilder json = new StringBuilder("[");
				for (int i = offset; i < Math.min(offset + len, wallpapers.size()); i++) {
					appendItem(json.length() > 1 ? json.append(',') : json, wallpapers.get(i));
				}
				send(ex, 200, "application/json", json.append(']').toString());
			} else if (path.equals("/thm/millionwp/like")) {
				likeAnswer(ex, r.param("id"));
			} else if (path.contains("/jpeg/")) {
				imageAnswer(ex, path.substring(path.indexOf("/jpeg/") + 6));
			} else if (path.endsWith("/grayupgarde")) {
				int current = Integer.parseInt(r.param("currentVersion"));
				int version = updateVersion;
				String host = uri.getHost() != null ? uri.getAuthority() : r.header("Host");
				send(ex, 200, "application/json", "{\"code\":0,\"data\":{\"newUpdate\":" + (version > current)
						+ ",\"toVersion\":" + version + ",\"downloadUrl\":" + quote("http://" + host + "/download/app-" + version + ".apk")
						+ ",\"remark\":" + quote(remark) + "}}");
			} else if (PACKAGE.matcher(path).matches()) {
				Matcher m = PACKAGE.matcher(path);
				m.matches();
				send(ex, 200, "application/vnd.android.package-archive", packageFile(Integer.parseInt(m.group(1))));
			} else if (r.method.equals("POST")) {
				send(ex, 200, "text/plain", "ok");
			} else {
				send(ex, 404, "text/plain", "not found: " + path);
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", "bad request: " + e);
		} finally {
			ex.close();
		}
	}

	private void subjectsAnswer(HttpExchange ex, Request r) throws IOException {
		long time = Long.parseLong(r.param("time"));
		int count = Integer.parseInt(r.param("count"));
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		long newest = subjects.get(0).timestamp;
		ex.getResponseHeaders().set("Last-Modified", format.format(newest));
		String since = r.header("If-Modified-Since");
		if (since != null) {
			try {
				if (format.parse(since).getTime() >= newest / 1000 * 1000) {
					ex.sendResponseHeaders(304, -1);
					return;
				}
			} catch (java.text.ParseException e) {
				// an unreadable date is answered in full
			}
		}
		StringBuilder json = new StringBuilder("[");
		int n = 0;
		for (Subject s : subjects) {
			if (s.timestamp >= time || n >= count) {
				continue;
			}
			json.append(n++ > 0 ? "," : "").append("{\"timestamp\":").append(s.timestamp)
					.append(",\"subjectName\":").append(quote(s.name))
					.append(",\"itemsSize\":").append(s.items.size())
					.append(",\"downloadUrlRoot\":").append(quote(root))
					// a plain subject has no linkUrl field
					.append(s.linkUrl.isEmpty() ? "" : ",\"linkUrl\":" + quote(s.linkUrl))
					.append(",\"picLoc\":").append(quote(s.picLoc))
					.append(",\"items\":[");
			for (int i = 0; i < s.items.size(); i++) {
				appendItem(i > 0 ? json.append(',') : json, s.items.get(i));
			}
			json.append("]}");
		}
		send(ex, 200, "application/json", json.append(']').toString());
	}

	private void appendItem(StringBuilder json, Wallpaper w) {
		json.append("{\"id\":").append(quote(w.id))
				.append(",\"name\":").append(quote(w.name))
				.append(",\"uploaderName\":").append(quote(w.uploader))
				.append(",\"uploadTime\":").append(w.uploadTime)
				.append(",\"downloadUrlRoot\":").append(quote(root))
				.append(",\"desktopLocator\":").append(quote(desktopLocator(w)))
				.append(",\"lockscreenLocator\":").append(quote(lockLocator(w))).append('}');
	}

	private void likeAnswer(HttpExchange ex, String id) throws IOException {
		boolean known = false;
		for (Wallpaper w : wallpapers) {
			known |= w.id.equals(id);
		}
		if (!known) {
			send(ex, 404, "text/plain", "no wallpaper " + id);
			return;
		}
		int count = likes.merge(id, 1, Integer::sum);
		send(ex, 200, "application/json", "{\"id\":" + quote(id) + ",\"count\":" + count + "}");
	}

	/**
	 * h<H>: a double-width desktop picture, H high and 2 * H * 9 / 16 wide. w<W>: a portrait
	 * picture, W wide and W * 16 / 9 high. q<Q> is the JPEG quality in percent (90 without it).
	 */
	private void imageAnswer(HttpExchange ex, String rest) throws IOException {
		int slash = rest.indexOf('/');
		Matcher m = SIZE.matcher(slash > 0 ? rest.substring(0, slash) : "");
		Object[] picture = slash > 0 ? pictures.get(rest.substring(slash + 1)) : null;
		if (!m.matches() || picture == null) {
			send(ex, 404, "text/plain", "no picture " + rest);
			return;
		}
		int size = Integer.parseInt(m.group(2));
		int width = m.group(1).equals("h") ? size * 9 / 8 : size;
		int height = m.group(1).equals("h") ? size : size * 16 / 9;
		if (Math.max(width, height) > MAX_SIDE) {
			double scale = (double) MAX_SIDE / Math.max(width, height);
			width = (int) (width * scale);
			height = (int) (height * scale);
		}
		width = Math.max(width, 1);
		height = Math.max(height, 1);
		float quality = m.group(3) != null ? Integer.parseInt(m.group(3)) / 100f : 0.9f;

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Color colour = (Color) picture[1];
		g.setColor(colour);
		g.fillRect(0, 0, width, height);
		boolean light = colour.getRed() * 299 + colour.getGreen() * 587 + colour.getBlue() * 114 > 128000;
		g.setColor(light ? Color.BLACK : Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, width / 12)));
		FontMetrics fm = g.getFontMetrics();
		String name = (String) picture[0];
		g.drawString(name, (width - fm.stringWidth(name)) / 2, (height + fm.getAscent()) / 2);
		g.dispose();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality);
		try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out)) {
			writer.setOutput(stream);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		writer.dispose();
		send(ex, 200, "image/jpeg", out.toByteArray());
	}

	/** A zip holding the version and 64 KB of bytes seeded by it; it is not a signed package. */
	static byte[] packageFile(int version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("versionCode=" + version + "\n").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("payload.bin"));
			byte[] payload = new byte[64 * 1024];
			new Random(version).nextBytes(payload);
			zip.write(payload);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	static String formValue(String form, String name) {
		if (form == null) {
			return null;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			if (key.equals(name)) {
				return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** Starts the server from the command line: args[0] is the catalogue (default stubs/catalog.txt). */
	public static void main(String[] args) throws IOException {
		StubServer stub = args.length > 0 ? start(Paths.get(args[0])) : start();
		System.out.println("StubServer listening on 127.0.0.1:" + stub.port());
	}
}
