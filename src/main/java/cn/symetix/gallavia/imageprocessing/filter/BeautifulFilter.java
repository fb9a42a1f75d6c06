package cn.symetix.gallavia.imageprocessing.filter;

import project.android.imageprocessing.filter.BasicFilter;

/** The skin-smoothing filter of the camera image, at a strength 0..1. */
public class BeautifulFilter extends BasicFilter {
    /** Levels of the beauty setting (0 off .. MAX_LEVEL strongest). */
    public static final int MAX_LEVEL = 5;

    private final float mStrength;

    public BeautifulFilter(float strength) {
        mStrength = strength;
    }

    /** The strength for a level of the setting: 0 .. MAX_LEVEL → 0 .. 1. */
    public static float getBeautiful(int level) {
        int l = Math.max(0, Math.min(MAX_LEVEL, level));
        return (float) l / MAX_LEVEL;
    }
}
