package com.miui.wallpaper.network;

import android.content.Context;
import android.net.Proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * Every request made here goes through the platform's HTTP proxy (android.net.Proxy's default
 * host and port) when one is set, and straight to the server otherwise.
 */
public class HttpHelper {

    private static final int TIMEOUT = 20 * 1000;

    /**
     * A GET when get is true, else a POST, carrying the proxy for DefaultHttpClient. Null for a
     * URL that cannot be parsed.
     */
    public static HttpUriRequest createRequest(Context context, String url, boolean get) {
        HttpRequestBase request;
        try {
            request = get ? new HttpGet(url) : new HttpPost(url);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String host = Proxy.getDefaultHost();
        if (host != null) {
            request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, Proxy.getDefaultPort()));
        }
        return request;
    }

    /**
     * Opens url through the proxy, the way the image loader downloads too.
     */
    public static HttpURLConnection openConnection(URL url) throws IOException {
        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        HttpURLConnection connection;
        if (host != null && port > 0) {
            connection = (HttpURLConnection) url.openConnection(
                    new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(host, port)));
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    /**
     * The body of a GET, read as UTF-8.
     */
    public static String fetch(Context context, URL url) throws IOException {
        return doGet(context, url, false, null, null, null);
    }

    /**
     * gzip asks for a gzipped body. clientId, when given, goes in the X-Client-Id header. The body
     * is read in encoding, UTF-8 when null. result, when given, gets the status and headers. An
     * error status throws.
     */
    public static String doGet(Context context, URL url, boolean gzip, String clientId, String encoding, HttpResult result) throws IOException {
        HttpURLConnection connection = openConnection(url);
        try {
            if (gzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (clientId != null) {
                connection.setRequestProperty("X-Client-Id", clientId);
            }
            return readResponse(connection, encoding, result);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts params as a form in encoding, UTF-8 when null, and reads the answer as doGet does.
     */
    public static String doPost(Context context, String url, List params, String encoding, String clientId, HttpResult result) throws IOException {
        String charset = encoding != null ? encoding : "UTF-8";
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            NameValuePair pair = (NameValuePair) params.get(i);
            if (i > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getName(), charset)).append('=')
                    .append(URLEncoder.encode(pair.getValue(), charset));
        }
        byte[] body = form.toString().getBytes(charset);

        HttpURLConnection connection = openConnection(new URL(url));
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            if (clientId != null) {
                connection.setRequestProperty("X-Client-Id", clientId);
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return readResponse(connection, charset, result);
        } finally {
            connection.disconnect();
        }
    }

    private static String readResponse(HttpURLConnection connection, String encoding, HttpResult result) throws IOException {
        int status = connection.getResponseCode();
        if (result != null) {
            result.statusCode = status;
            result.headers = connection.getHeaderFields();
        }
        // Throws for an error status.
        InputStream in = new TerminatingInputStream(connection.getInputStream());
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(encoding != null ? encoding : "UTF-8");
        } finally {
            in.close();
        }
    }
}
