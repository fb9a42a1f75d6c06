package cn.symetix.gallavia.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** Reads and clears the clipboard's text. */
public class ClipUtils {

    public interface GetClipCallback {
        void execute(String clipStr);
    }

    /** Hands the clipboard's first text item (or null) to the callback. */
    public static void getClipData(Context context, GetClipCallback callback) {
        String text = null;
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null && cm.hasPrimaryClip()) {
                ClipData clip = cm.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    CharSequence cs = clip.getItemAt(0).coerceToText(context);
                    if (cs != null) text = cs.toString();
                }
            }
        } catch (RuntimeException ignored) {
            // the clipboard may refuse access when the app is not in front
        }
        if (callback != null) callback.execute(text);
    }

    public static void clearClip(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("", ""));
    }
}
