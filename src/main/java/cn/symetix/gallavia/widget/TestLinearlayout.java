/*
 * LinearLayout that writes a ULog line after removing all children, after adding a child through
 * the one-argument addView, and after a visibility change; layout itself is unchanged.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garretra.kshare.utils.ULog;

public class TestLinearlayout extends LinearLayout {

    private String TAG = TestLinearlayout.class.getSimpleName();

    public TestLinearlayout(Context context) {
        super(context);
    }

    public TestLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // The log is written after the superclass call, so it appears only once the removal has
        // returned.
        ULog.out(TAG,"removeallviews");
    }

    /**
     * Only this overload is overridden, so calls to the other addView overloads produce no log
     * line.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        ULog.out(TAG,"addView");
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ULog.out(TAG,"visibility:"+visibility);
    }
}
