package com.garretra.kshare.tpg;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** Recognises TPG image data by its signature: the bytes 'T', 'P', 'G' at the start. */
final class TPGHeader {
    private static final byte[] MAGIC = {'T', 'P', 'G'};

    private TPGHeader() {
    }

    static boolean isTPG(ByteBuffer buffer) {
        if (buffer == null || buffer.remaining() < MAGIC.length) return false;
        int p = buffer.position();
        for (int i = 0; i < MAGIC.length; i++) {
            if (buffer.get(p + i) != MAGIC[i]) return false;
        }
        return true;
    }

    /** Reads the first bytes of the stream (Glide rewinds the stream for the next decoder). */
    static boolean isTPG(InputStream in) throws IOException {
        if (in == null) return false;
        for (byte b : MAGIC) {
            if (in.read() != (b & 0xff)) return false;
        }
        return true;
    }
}
