/*
 * Carries an HTTP status code and a raw map of response headers.
 */
package com.miui.wallpaper.network;

import java.util.Map;

public class HttpResult {

    public int statusCode;
    public Map headers;
}
