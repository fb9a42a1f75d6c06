/*
 * Wraps a native library, loaded once when the class is initialized, that decodes song files and
 * lyric text. decodeSong reads a whole file into memory, passes the bytes to tkmDec with key 0 and
 * writes the result to another path. Both decodeLyric overloads send bytes through threeDec and
 * build a String from the result; the String overload first encodes its input as UTF-8.
 */
package cn.symetix.gallavia.aichangkey;

import android.content.Context;

import cn.symetix.gallavia.utils.FileUtils;

import com.garretra.kshare.utils.ULog;

import java.io.UnsupportedEncodingException;

public class ACDec {
    static {
        try {
            System.loadLibrary ("acdec");
        } catch (Exception e) {
            e.printStackTrace ();
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace ();
        }
    }

    public static final String TAG = "ACDec";

    public static native void initAcDec(Context context);

    /**
     * Synchronized on the class, as is the byte[] decodeLyric, so these two never run at once. Any
     * exception while reading, decoding or saving makes it return false, including a null array
     * reaching bytes.length.
     */
    public static synchronized boolean decodeSong(String src_path, String dst_path){
        try {
            byte[] bytes = FileUtils.getFileBytes (src_path);
            ULog.out ("encodeSong: " + bytes.length);
            bytes = tkmDec (0, bytes);
            // Concatenating a byte[] logs its type and hash, not its contents.
            ULog.out ("decodeSong: " + bytes);
            FileUtils.saveByteToFile (bytes,dst_path);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public static synchronized String decodeLyric(byte[] eban) {
        ULog.d (TAG, "decodeLyric 001: " + eban);
        if (null == eban) {
            return null;
        }

        ULog.d (TAG, "decodeLyric ebyte size: " + eban.length);

        byte[] back = ACDec.threeDec (eban);

        ULog.d (TAG, "decodeLyric 002: " + back);
        if (null == back) {
            return null;
        }
        String result = new String(back);
        ULog.d (TAG, "decodeLyric 003: " + result);

        return result;
    }

    /**
     * 歌词解密
     */
    public static String decodeLyric(String lyric_str){
        String result = null;

        byte[] lyric_array = null;
        try {
            lyric_array = lyric_str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when UTF-8 encoding failed, and then the input comes back unchanged; a null
        // from threeDec returns null instead.
        if ( lyric_array == null ) {
            return lyric_str;
        }

        if (lyric_array.length >= 3) {
            ULog.d(TAG, String.format("000 decodelyric: %d, %d, %d", lyric_array[0], lyric_array[1], lyric_array[2]));
        }

        lyric_array = ACDec.threeDec(lyric_array);
        if (lyric_array == null) {
            return null;
        }

        if (lyric_array.length >= 3) {
            ULog.d(TAG, String.format("111 decodelyric: %d, %d, %d", lyric_array[0], lyric_array[1], lyric_array[2]));
        }

        result = new String(lyric_array);
        ULog.d(TAG, "decodeLyric: "+result );

        return result;
    }

    private static native byte[] threeDec(byte[] in);

    public static native byte[] tkmDec(long key, byte[] in);
}
