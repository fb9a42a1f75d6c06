/*
 * Shows box-gift progress by inflating layout_box_gift_game, binding pb through ButterKnife and
 * moving it through an AnimatorHelper on a 0–1000 scale.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.AnimatorHelper;

import com.garretra.kshare.requestobjs.LiveGame;

public class BoxView extends LinearLayout {

    @BindView(R.id.pb)
    public ProgressBar pb;

    private AnimatorHelper pbHelper;

    public BoxView(Context context) {
        super(context);
        View.inflate(context, R.layout.layout_box_gift_game, this);//此处对应xml
        ButterKnife.bind(this, this);
        initView();
    }

    public BoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.layout_box_gift_game, this);//此处对应xml
        ButterKnife.bind(this, this);
        initView();
    }

    /**
     * The helper is obtained once and used by every update, with pb starting at 0 out of 1000.
     */
    private void initView() {
        pb.setMax(1000);
        pb.setProgress(0);
        pbHelper = AnimatorHelper.obtain(pb, 300);
    }

    public void updateProgress(LiveGame.DataBox data) {
        if (pb == null) return;
        // Null data resets the bar straight to 0 instead of going through the helper.
        if (data == null) {
            pb.setProgress(0);
            return;
        }
        // Count over giftcount scaled to 1000, e.g. count 3 of 10 gives 300, and the helper moves
        // "progress" from the current value to that.
        float num = data.count * 1.0f / data.giftcount * 1000;
        pbHelper.updateProp(new AnimatorHelper.PropHolder("progress", pb.getProgress(), (int) num));
    }

}
