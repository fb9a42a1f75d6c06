// Stand-in for SVGAPlayer-Android 2.x (not served on Maven Central): parses and renders nothing, only reports the callbacks; only what the app calls.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.text.StaticLayout;

import java.util.HashMap;
import java.util.HashSet;

/** Replacement images and texts by key, and the keys that take clicks. */
public class SVGADynamicEntity {
    private final HashMap<String, Bitmap> mDynamicImage = new HashMap<>();
    private final HashMap<String, String> mDynamicImageUrl = new HashMap<>();
    private final HashMap<String, StaticLayout> mDynamicText = new HashMap<>();
    private final HashSet<String> mClickKeys = new HashSet<>();
    /** Click rectangles by key, filled while drawing; nothing is drawn here, so it stays empty. */
    private final HashMap<String, int[]> mClickMap = new HashMap<>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        mDynamicImage.put(forKey, bitmap);
    }

    public void setDynamicImage(String url, String forKey) {
        mDynamicImageUrl.put(forKey, url);
    }

    public void setDynamicText(StaticLayout layoutText, String forKey) {
        mDynamicText.put(forKey, layoutText);
    }

    public void setClickArea(String clickKey) {
        mClickKeys.add(clickKey);
    }
}
