/*
 * Compat image view that logs each requested visibility value, together with the current biaoji
 * value, through ULog before applying it.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.garretra.kshare.utils.ULog;

public class TestImageView extends AppCompatImageView {

    public static final String TAG = "TestImageView";
    /**
     * Caller-set label that is only read by the visibility log line; a null value is printed as
     * "null".
     */
    public String biaoji;

    public TestImageView(Context context) {
        super(context);
    }

    public TestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        // Logged before the superclass call, so the entry shows the requested value even if the
        // view already had that visibility.
        ULog.out(TAG,"visibility:"+visibility+"   biaoji:"+biaoji);
        super.setVisibility(visibility);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }
}
