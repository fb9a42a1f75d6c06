package cn.symetix.gallavia.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits text length where a Chinese (or other non-ASCII) character counts 2 and an ASCII one 1: an input
 * that would pass the limit is cut to fit. Listeners hear the remaining room or that the text is full.
 */
public class NameLengthFilter implements InputFilter {

    /** Told the count after each change: onValid while within max, onInValid when input was cut. */
    public interface CallBack {
        void onValid(int count, int max);

        void onInValid(int count, int max);
    }

    /** Told the remaining room in Chinese characters, or that the text is full. */
    public interface NameFilterListener {
        void showLength(int length);

        void outOfLength();
    }

    private final int max;
    private CallBack callBack;
    private NameFilterListener listener;

    public NameLengthFilter(int max) {
        this.max = max;
    }

    public NameLengthFilter(int max, CallBack callBack) {
        this.max = max;
        this.callBack = callBack;
    }

    public void setNameFilterListener(NameFilterListener listener) {
        this.listener = listener;
    }

    private static int weight(char c) {
        return c < 128 ? 1 : 2;
    }

    private static int count(CharSequence s, int start, int end) {
        int n = 0;
        for (int i = start; i < end; i++) n += weight(s.charAt(i));
        return n;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int kept = count(dest, 0, dest.length()) - count(dest, dstart, dend);
        int room = max - kept;
        int add = count(source, start, end);
        if (add <= room) {
            int total = kept + add;
            if (callBack != null) callBack.onValid(total, max);
            if (listener != null) listener.showLength((max - total) / 2);
            return null;
        }
        int cut = start;
        int used = 0;
        while (cut < end && used + weight(source.charAt(cut)) <= room) {
            used += weight(source.charAt(cut));
            cut++;
        }
        if (callBack != null) callBack.onInValid(kept + used, max);
        if (listener != null) listener.outOfLength();
        return source.subSequence(start, cut);
    }
}
