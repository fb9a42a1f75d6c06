package cn.symetix.gallavia.input.input.filter;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;

import cn.symetix.gallavia.widget.PublishEditText;

/**
 * Typing the head character of a registered packet (e.g. '@' of a user, '#' of a topic) opens
 * that packet's picker; the character itself is kept.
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
        if (finder == null || activity == null || end - start != 1) {
            return null;
        }
        Class<? extends PublishEditText.Packet> clazz = finder.findClassByHeadChar(source.charAt(start));
        if (clazz != null) {
            try {
                clazz.newInstance().onHeadCharInput(activity);
            } catch (InstantiationException | IllegalAccessException ignored) {
            }
        }
        return null;
    }
}
