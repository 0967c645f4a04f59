/*
 * Encodes bytes as standard Base64 text with '=' padding and returns it as a char array. Two
 * static tables are built once, when the class loads: the 64-character alphabet, and a 128-entry
 * reverse map that gives each alphabet character its 6-bit value and -1 to every other ASCII code.
 */
package com.miui.wallpaper;

public class Base64{

    private Base64(){}

    private static char encodeChars[] = new char[64];

    static {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++)
            encodeChars[i++] = c;
        for (char c = 'a'; c <= 'z'; c++)
            encodeChars[i++] = c;
        for (char c = '0'; c <= '9'; c++)
            encodeChars[i++] = c;
        encodeChars[i++] = '+';
        encodeChars[i++] = '/';
    }

    private static byte[] decodeBytes = new byte[128];

    static {
        for( int i=0; i<decodeBytes.length; ++i )
            decodeBytes[i] = -1;
        for( int i=0; i<64; ++i )
            decodeBytes[encodeChars[i]] = (byte) i;
    }


    public static char[] encode(byte[] bytes) {
            return encodeRange(bytes, 0, bytes.length);
    }

    public static char[] encodeRange(byte[] bytes, int offset, int length) {
            // This counts the real output characters, which is 4 for every 3 input bytes, rounded
            // up. For length 1 this is (4+2)/3 = 2, so the 4-character block ends with '=='.
            int chars = ((length * 4 + 2) / 3);

            char[] outChars = new char[((length + 2) / 3) * 4];

            int idx = 0;
     
            int end = offset + length;
            for (int pos = offset; pos < end;) {
                    // read three bytes
                    int c1 = bytes[pos++] & 0xFF;
                    // Bytes past the end of the range read as zero, so a short final group still
                    // splits into four indices.
                    int c2 = pos < end ? bytes[pos++] & 0xFF : 0;
                    int c3 = pos < end ? bytes[pos++] & 0xFF : 0;

                    int c1a = c1 >>> 2;
                    int c1b = ((c1 & 3) << 4) | (c2 >>> 4);
                    int c2a = ((c2 & 15) << 2) | (c3 >>> 6);
                    int c3b = c3 & 0x3F;

                    // write to buffer
                    outChars[idx++] = encodeChars[c1a];
                    outChars[idx++] = encodeChars[c1b];
                    // Positions at or beyond the real character count get padding instead of an
                    // alphabet character.
                    outChars[idx] = (idx < chars) ? encodeChars[c2a] : '=';
                    idx++;
                    outChars[idx] = (idx < chars) ? encodeChars[c3b] : '=';
                    idx++;
            }
            return outChars;
    }
}
