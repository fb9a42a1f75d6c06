package cn.symetix.gallavia.filter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Puts two sources side by side (the duet screen): the registered sources in order, the first
 * taking ratio of the width.
 */
public class SplitFilter extends BasicFilter {
    private final List<GLTextureOutputRenderer> mLocations = new ArrayList<>();
    private float mRatio;

    public SplitFilter(float ratio) {
        mRatio = ratio;
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    public synchronized void registerFilterLocation(GLTextureOutputRenderer source) {
        if (!mLocations.contains(source)) {
            mLocations.add(source);
        }
    }

    public synchronized void clearRegisteredFilterLocations() {
        mLocations.clear();
    }
}

