/*
 * Keeps a single frame: addPendant creates the wrapper only on its first call, so later addView
 * and show calls reuse it.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 头像框
 *
 */
public class PendantView2 extends PendantView {

    public PendantView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addPendant() {
        if (pendantSvgaImageView != null) {
            return;
        }
        super.addPendant();
    }
}
