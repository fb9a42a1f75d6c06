package cn.symetix.gallavia.input.input.filter;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;

import cn.symetix.gallavia.widget.PublishEditText;

/**
 * Typing the head character of a registered packet ('@' for a friend, '#' for a topic) opens that packet's
 * picker. A '#' that closes an open topic (an odd count of '#' before it) opens nothing.
 */
public class PacketFilter implements InputFilter {
    private final Activity activity;
    private final PublishEditText.PacketFinder finder;

    public PacketFilter(Activity activity, PublishEditText.PacketFinder finder) {
        this.activity = activity;
        this.finder = finder;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (finder == null || activity == null || end - start != 1) return null;
        char c = source.charAt(start);
        if (c == '#') {
            int count = 0;
            for (int i = 0; i < dstart; i++) {
                if (dest.charAt(i) == '#') count++;
            }
            if (count % 2 == 1) return null;
        }
        Class<? extends PublishEditText.Packet> clazz = finder.findClassByHeadChar(c);
        if (clazz != null) {
            try {
                clazz.newInstance().onHeadCharInput(activity);
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
