/*
 * SurfaceView that logs each visibility value through ULog after the superclass has applied it.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.garretra.kshare.utils.ULog;

public class TestSurfaceView extends SurfaceView {

    /**
     * The tag is taken from the class's simple name when each instance is created.
     */
    private String TAG = TestSurfaceView.class.getSimpleName();

    public TestSurfaceView(Context context) {
        super(context);
    }

    public TestSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ULog.out(TAG,"setVisibility:"+visibility);
    }
}
