/*
 * Hashes text or bytes with MD5 and spells the 16-byte digest as 32 lower-case hex characters; the
 * text form encodes as UTF-8 and treats null as an empty input.
 */
package com.garretra.kshare.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lower-case hex. */
public class MD5 {

    public static String md5sum(String s) {
        return md5sum(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5sum(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(d.length * 2);
            // Masking with 0xff stops a negative byte from sign-extending, so -1 prints as "ff"
            // rather than "ffffffff".
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
