/*
 * A GridLayoutManager whose constructors pass their arguments straight to the parent. Its
 * getSpanSizeLookup override returns the parent's lookup unchanged, so the grid lays out exactly
 * as a plain GridLayoutManager would.
 */
package cn.symetix.gallavia.zone.album;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class CoustomGridLayoutManager extends GridLayoutManager {

    public CoustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CoustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CoustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public SpanSizeLookup getSpanSizeLookup() {
        return super.getSpanSizeLookup();
    }


}
