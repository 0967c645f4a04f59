/*
 * Computes a string's MD5 digest and returns it as lowercase hex, two characters per byte, or null
 * when the platform has no MD5.
 */
package com.miui.wallpaper.network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    private static String byteToHex(byte b) {
        // Bytes are signed, so adding 256 to negative values gives 0 to 255. For example, -1
        // becomes 255 and prints "ff", and 10 gets a leading zero and prints "0a".
        int i = b;
        if (i < 0)
            i += 256;
        return (i < 16 ? "0" : "")
                + Integer.toHexString(i).toLowerCase();
    }

    public static String md5(final String str) {
        MessageDigest digest = null;
        String result = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return result;
        }

        StringBuffer hexString = new StringBuffer();
        // Uses the platform's default charset, so non-ASCII input may hash differently across
        // devices.
        digest.update(str.getBytes());

        byte[] digestBytes = digest.digest();

        for (int i = 0; i < digestBytes.length; i++) {
            hexString.append(byteToHex(digestBytes[i]));
        }

        result = hexString.toString();

        return result;
    }
}
