/*
 * ImageButton that logs visibility, image resource and enabled changes through ULog.out after
 * applying them. setImageDrawable passes straight through without logging.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.garretra.kshare.utils.ULog;

public class ImageButtonTest extends ImageButton {
    private String TAG = ImageButtonTest.class.getSimpleName();
    public ImageButtonTest(Context context) {
        super(context);
    }

    public ImageButtonTest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButtonTest(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ULog.out(TAG, "setVisibility:"+ visibility);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        ULog.out(TAG, "setImageResource:"+ resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ULog.out(TAG, "setEnabled:"+ enabled);
    }
}
