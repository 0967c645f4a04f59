/*
 * Wraps a stream so that once an array read returns -1, every later array read returns -1 without
 * touching the wrapped stream again. Single-byte reads are inherited and pass straight through.
 */
package com.miui.wallpaper.network;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TerminatingInputStream extends FilterInputStream {
    private boolean done;

    public TerminatingInputStream(InputStream stream) {
        super(stream);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {

        if (!done) {
            int r = super.read(buffer, offset, length);
            if (r != -1) {
                return r;
            }
        }

        // Reached only at end of stream. The flag makes all later calls return -1 immediately.
        done = true;
        return -1;
    }
}
