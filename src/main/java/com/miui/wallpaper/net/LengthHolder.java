/*
 * Mutable holder through which openStream reports a response's content length.
 */
package com.miui.wallpaper.net;

public class LengthHolder {
    long length;
}
