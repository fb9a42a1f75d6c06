/*
 * A PendantView that turns off the parent's addPendant. Instead, each two-argument addView call
 * appends a PendantGuibinSvgaImageView sized from this view's layoutParams field. The animation
 * view of that pendant starts invisible.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PendantGuiBinFreeSizeView extends PendantView {

    public PendantGuiBinFreeSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);

        // Runs after each two-argument addView, so each such call adds another pendant view.
        addPendant2();

    }

    @Override
    protected void addPendant() {
        //do nothing
    }

    protected void addPendant2() {
        pendantSvgaImageView = new PendantGuibinSvgaImageView(getContext());
        pendant = pendantSvgaImageView.getAnimationView();
        // Width and height come from the inherited layoutParams field, which must already be set
        // when a child is added.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.layoutParams.width, this.layoutParams.height);
        super.addView(pendantSvgaImageView, layoutParams);
        pendant.setVisibility(View.INVISIBLE);
    }

}
