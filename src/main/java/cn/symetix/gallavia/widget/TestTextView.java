/*
 * Compat text view that logs each visibility value through ULog after the superclass has applied
 * it.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.garretra.kshare.utils.ULog;

public class TestTextView extends AppCompatTextView {

    /**
     * The tag is taken from the class's simple name when each instance is created.
     */
    private String TAG = TestTextView.class.getSimpleName();

    public TestTextView(Context context) {
        super(context);
    }

    public TestTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ULog.out(TAG,"visibility:"+visibility);
    }
}
