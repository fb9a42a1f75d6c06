/*
 * RelativeLayout that logs each new visibility value through ULog right after applying it and
 * otherwise behaves like its parent.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garretra.kshare.utils.ULog;

public class TestRelativeLayout extends RelativeLayout {

    private static final String TAG = "TestRelativeLayout";

    public TestRelativeLayout(Context context) {
        super(context);
    }

    public TestRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Written after super.setVisibility returns, so an exception thrown there leaves no log
        // entry.
        ULog.out(TAG,"setVisibilityL: "+visibility);
    }
}
