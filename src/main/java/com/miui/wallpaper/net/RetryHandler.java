/*
 * Decides whether the HTTP client may resend a request after an IOException. A retry happens only
 * for timeouts and only while the execution count is within the limit. Each retry doubles the
 * socket and connection timeouts in the shared params, so later attempts wait longer.
 */
package com.miui.wallpaper.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
class RetryHandler implements HttpRequestRetryHandler {


    /**
     * Highest executionCount that may still be retried.
     */
    private int maxRetries = 0;


    /**
     * The same params object the client was built with, so changes here apply to its later
     * attempts.
     */
    private final HttpParams params;


    RetryHandler(HttpParams params, int maxRetries) {

        this.params = params;
        this.maxRetries = maxRetries;
    }

    public boolean retryRequest(
            final IOException exception,
            int executionCount,
            final HttpContext context) {

        if (exception == null) {
            throw new IllegalArgumentException("Exception parameter may not be null");
        }

        if (context == null) {
            throw new IllegalArgumentException("HTTP context may not be null");
        }

        // With a limit of 3, counts 1 to 3 may retry, so a request runs at most four times.
        if (executionCount > this.maxRetries) {
            // Do not retry if over max retry count
            return false;
        }

            // Unknown hosts, refused connections and SSL failures are never retried.
            if (exception instanceof UnknownHostException) {

                // Unknown host
                return false;
            }


            if (exception instanceof ConnectException) {
            //Connection refused

            return false;
        }


        if (exception instanceof SSLException) {

            // SSL handshake exception
            return false;
        }


        boolean retry = false;

        // SocketTimeoutException is a subclass of InterruptedIOException, so read timeouts land
        // here.
        if (exception instanceof InterruptedIOException) {

            // Timeout
            retry = true;
        }
        if (!retry) {
            // otherwise do not retry
            return false;

        }

        // double the socket and connection timeouts before retrying


        if (this.params != null) {
            // Starting from 20000 ms, three retries raise each timeout to 40000, 80000 and then
            // 160000 ms.
            int timeout = HttpConnectionParams.getSoTimeout(this.params);
            HttpConnectionParams.setSoTimeout(this.params, timeout*2);
            timeout = HttpConnectionParams.getConnectionTimeout(this.params);
            HttpConnectionParams.setConnectionTimeout(this.params, timeout*2);
        }

        return true;
    }

}
