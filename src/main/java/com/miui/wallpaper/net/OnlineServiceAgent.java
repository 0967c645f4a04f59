/*
 * Performs the HTTP work for RequestWorker: fetching JSON, loading bitmaps and opening raw
 * streams. Each call builds a fresh client from createHttpClient with 20 s timeouts and a
 * RetryHandler, and builds its GET through HttpHelper.createRequest. fetchJson and loadBitmap read
 * the body in 1024-byte chunks and stop early when the worker's cancelled flag is set, reporting
 * that as a SocketException. Socket, timeout and some other failures surface as SocketException,
 * which RequestWorker treats as a failed event; the rest are printed and give null. One shared
 * instance holds the first context it was given.
 */
package com.miui.wallpaper.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.Patterns;
import com.miui.wallpaper.network.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineServiceAgent {

    public static String TAG = "OnlineServiceAgent";

    private static OnlineServiceAgent instance = null;

    protected Context mContext = null;

    private OnlineServiceAgent(Context context) {
        mContext = context;
    }

    /**
     * Later calls reuse the first instance and ignore their context argument.
     */
    public static OnlineServiceAgent getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineServiceAgent(context);
        }

        return instance;
    }

    /**
     * Create network client.
     */
    public static HttpClient createHttpClient() {
        // Each call returns a new client; this params object is shared with its RetryHandler,
        // which lengthens these timeouts on each retry.
        HttpParams params = new BasicHttpParams();

        /* Timeout Parameters */
        final int CONNECTION_TIMEOUT = 20 * 1000;
        final int SO_TIMEOUT = 20 * 1000;

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);

        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
        // the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

        final int SOCKET_BUFFER_SIZE = 8192;
        HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);

        DefaultHttpClient httpClient = new DefaultHttpClient(params);

        // RetryHandler allows a retry while executionCount is at most 3, so a request runs at most
        // four times.
        httpClient.setHttpRequestRetryHandler(new RetryHandler(params, 3));
        return httpClient;
    }

    /**
     * Fetch the content of the request as string.
     *
     * @return JSON text holding the response header and the response body,
     *         or null if the request failed
     */
    public String fetchJson(RequestWorker requestWorker, String strRequest, long lastMod)
            throws SocketException, JSONException {
        // A null or empty url is rejected before any request or client is built.
        if ((strRequest == null) || (strRequest.length() < 1)) {
            throw new IllegalArgumentException("null or empty url");
        }

        String ret = null;

        // Any non-null result is this envelope: responseHeader with status and lastModified,
        // defaulting to 200 and -1, plus a response member once a body is parsed.
        final JSONObject jsonResults = new JSONObject();
        final JSONObject responseHeaderNode = new JSONObject();
        jsonResults.put("responseHeader", responseHeaderNode);
        responseHeaderNode.put("status", HttpStatus.SC_OK);
        responseHeaderNode.put("lastModified", -1);

        final HttpGet hgRequest = (HttpGet) HttpHelper.createRequest(mContext, strRequest, true);
        // Without a request the default envelope is returned as is, with status 200 and no
        // response member, before any client exists.
        if (hgRequest == null) {
            ret = jsonResults.toString();
            return ret;
        }

        // Sets a 20000 ms read timeout on the request itself.
        HttpParams hps = hgRequest.getParams();
        if (hps != null) {
            hps.setParameter(HttpConnectionParams.SO_TIMEOUT, 20000);
        }

        // Only a gzip Content-Encoding is unwrapped further down.
        hgRequest.addHeader("Accept-Encoding", "gzip, deflate");

        // HTTP date format in English and GMT, used both to send If-Modified-Since and to parse
        // Last-Modified.
        final SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // lastMod is in epoch milliseconds; 0 or less sends no conditional header, so the server
        // sends the full body.
        if (lastMod > 0) {
            hgRequest.addHeader("If-Modified-Since", httpDateFormat.format(lastMod));
        }

        InputStream httpStream = null;
        HttpClient httpClient = createHttpClient();

        try {
            final HttpResponse response = httpClient.execute(hgRequest);
            final StatusLine statusLine = response.getStatusLine();

            // The real status replaces the default 200 in the envelope.
            if (statusLine != null) {
                int statusCode = statusLine.getStatusCode();
                responseHeaderNode.put("status", statusCode);

                // server reports no new update.
                if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
                    // A 304 returns the envelope with lastModified still -1 and no response
                    // member; the finally block still closes the stream and client.
                    ret = jsonResults.toString();
                    return ret;
                }
            }

            final HttpEntity entity = response.getEntity();
            httpStream = entity.getContent();

            final Header contentEncoding = entity.getContentEncoding();
            final Header lastModified = response.getFirstHeader("Last-Modified");
            // Last-Modified is stored as epoch milliseconds, the same unit lastMod takes; an
            // unparseable date reaches the generic catch and becomes a SocketException.
            if (lastModified != null) {
                responseHeaderNode.put("lastModified", httpDateFormat.parse(lastModified.getValue()).getTime());
            }

            String encoding = contentEncoding != null ? contentEncoding.getValue() : "";
            // Matched by substring, so a value such as x-gzip also selects the GZIP reader.
            boolean gzipped = (encoding != null) && (encoding.indexOf("gzip") != -1);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            InputStream is = null;

            if (gzipped) {
                is = new GZIPInputStream(httpStream);
            } else {
                is = httpStream;
            }

            byte[] bytes = new byte[1024];
            int count;

            // The cancelled flag is checked before every 1024-byte read, so cancellation takes
            // effect between chunks.
            while (!requestWorker.cancelled && ((count = is.read(bytes)) != -1)) {
                os.write(bytes, 0, count);
            }

            // The bytes are decoded with the platform default charset.
            String strResult = os.toString();
            os.flush();
            os.close();

            // The body is tried as a JSON array first, then as an object; if both fail, the
            // JSONException reaches the generic catch and becomes a SocketException.
            if (!requestWorker.cancelled) {
                try {
                    JSONArray jsonArray = new JSONArray(strResult);
                    jsonResults.put("response", jsonArray);
                } catch (final JSONException e) {
                    JSONObject jsonObject = new JSONObject(strResult);
                    jsonResults.put("response", jsonObject);
                }
                ret = jsonResults.toString();
            } else {
                // Cancellation is reported as a SocketException without a message, through the
                // IOException branch below.
                throw new SocketException();
            }
        } catch (final ClientProtocolException e) {
            // A protocol error is printed and leaves ret null.
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
            // Only socket, timeout and unknown-host errors are rethrown; any other IOException
            // leaves ret null.
            if (e instanceof SocketException || e instanceof SocketTimeoutException
                    || e instanceof UnknownHostException) {
                throw new SocketException(e.getMessage());
            }
        } catch (final Exception e) {
            // Everything else, including JSON and date-parse errors, is rethrown as
            // SocketException.
            e.printStackTrace();
            throw new SocketException(e.getMessage());
        } finally {
            if (httpStream != null) {
                try {
                    httpStream.close();
                }
                catch (final IOException e) {
                    e.printStackTrace();
                }
            }

            // Each call creates its own client, so its connection manager is shut down here to
            // release the connections.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return ret;
    }

    /**
     * Load bitmap from url.
     *
     * @param strUrl url or local file path of the bitmap.
     * @return bitmap stored in the url
     */
    public Bitmap loadBitmap(RequestWorker requestWorker, String strUrl) throws SocketException {

        // A null url returns null without touching the network.
        if (strUrl != null) {
            Bitmap retVal = null;

            // The GET is built even for a local path, but only executed when the string matches
            // Patterns.WEB_URL; anything else is opened as a file path.
            final HttpGet hgRequest = (HttpGet) HttpHelper.createRequest(mContext, strUrl, true);
            final HttpClient httpClient = createHttpClient();

            InputStream httpStream = null;

            try {

                if (Patterns.WEB_URL.matcher(strUrl).matches()) {
                    final HttpResponse response = httpClient.execute(hgRequest);
                    final HttpEntity entity = response.getEntity();
                    httpStream = entity.getContent();
                } else {
                    httpStream = new FileInputStream(strUrl);
                }

                byte[] bytes = new byte[1024];
                int count;

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The whole image is buffered in memory before decoding, with cancelled checked
                // before each 1024-byte read.
                while (!requestWorker.cancelled && ((count = httpStream.read(bytes)) != -1)) {
                    baos.write(bytes, 0, count);
                }

                baos.close();

                if (!requestWorker.cancelled) {
                    Options opts = new Options();
                    // Full-size decode; RGB_565 uses 2 bytes per pixel, so a 1080x1920 image takes
                    // 4147200 bytes instead of 8294400 with ARGB_8888.
                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = 1;
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;

                    byte[] buffer = baos.toByteArray();

                    // decodeByteArray returns null for data it cannot decode, which RequestWorker
                    // treats as a failure.
                    retVal = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opts);
                } else {
                    throw new SocketException();
                }
            } catch (final Throwable e) {
                e.printStackTrace();
                // Every Throwable is caught, errors such as running out of memory included; only
                // socket failures and cancellation are rethrown, and everything else returns null.
                if (e instanceof SocketException || e instanceof SocketTimeoutException) {
                    throw new SocketException(e.getMessage());
                }
            } finally {
                if (httpStream != null) {
                    try {
                        httpStream.close();
                    }
                    catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return retVal;
        }

        return null;
    }

    /**
     * Open the content as InputStream.
     *
     * @param url the url where the InputSteam can read from.
     * @param lengthHolder  store length of the stream.
     * @return input stream associated with the URL.
     */
    public InputStream openStream(String serviceUrl, String path, String url, ResponseFlags flags,
            LengthHolder lengthHolder) throws SocketException {
        if (url != null) {
            HttpClient httpClient = createHttpClient();
            InputStream retVal = null;
            final HttpGet hgRequest = (HttpGet) HttpHelper.createRequest(mContext, url, true);

            try {
                HttpResponse response = httpClient.execute(hgRequest);
                // An error status gives no stream, so its body is never taken for the content.
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    if (lengthHolder != null) {
                        // getContentLength gives a negative value when the response declares no
                        // length.
                        lengthHolder.length = response.getEntity().getContentLength();
                    }

                    // The stream is returned open and the client is not shut down here, so the
                    // caller reads the body and must close the stream.
                    retVal = response.getEntity().getContent();
                }

            } catch (final Throwable e) {
                e.printStackTrace();

                // Only socket and timeout failures propagate; other errors, like a non-200 status,
                // give null.
                if (e instanceof SocketException || e instanceof SocketTimeoutException) {
                    throw new SocketException(e.getMessage());
                }
            }

            return retVal;
        }

        return null;
    }
}
