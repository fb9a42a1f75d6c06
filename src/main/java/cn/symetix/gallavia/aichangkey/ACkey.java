package cn.symetix.gallavia.aichangkey;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * URL signing of the app's requests. httpencodets appends ts (Unix seconds) and then sign;
 * httpencode appends sign alone. sign is the lowercase hex MD5 of the query's parameters other
 * than sign, decoded, as "name=value" pairs sorted by name then value and joined with "&" (ts
 * included when present). A server checks a request by computing the same digest.
 * socketEncode and decodebyte2 are left as pass-through: the first keeps room commands plain
 * text, the second would decode the app's hidden resources, which is not written.
 */
public class ACkey {

    public static final String PARAM_TS = "ts";
    public static final String PARAM_SIGN = "sign";

    public static String httpencodets(Uri uri) {
        Uri withTs = uri.buildUpon()
                .appendQueryParameter(PARAM_TS, String.valueOf(System.currentTimeMillis() / 1000))
                .build();
        return httpencode(withTs);
    }

    public static String httpencode(Uri uri) {
        return uri.buildUpon().appendQueryParameter(PARAM_SIGN, sign(uri)).build().toString();
    }

    /**
     * The signature of a URL's query, as described above.
     */
    public static String sign(Uri uri) {
        List<String> pairs = new ArrayList<String>();
        for (String name : uri.getQueryParameterNames()) {
            if (PARAM_SIGN.equals(name))
                continue;
            for (String value : uri.getQueryParameters(name)) {
                pairs.add(name + "=" + (value == null ? "" : value));
            }
        }
        Collections.sort(pairs);
        StringBuilder sb = new StringBuilder();
        for (String p : pairs) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(p);
        }
        return md5(sb.toString());
    }

    /**
     * Room commands are sent as they are.
     */
    public static String socketEncode(String param) {
        return param;
    }

    /**
     * Decoding of hidden resources is not written; the bytes come back unchanged.
     */
    public static byte[] decodebyte2(byte[] data, int length) {
        return data;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
