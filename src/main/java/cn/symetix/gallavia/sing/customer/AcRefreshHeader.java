package cn.symetix.gallavia.sing.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh header: a line of text that tells the pull state. The refresh layout calls
 * {@link #onPulling} while the list is pulled down and {@link #onReleasing} while it springs back,
 * with the pulled fraction of the header height.
 */
public class AcRefreshHeader extends LinearLayout {
    private final TextView tvState;

    public AcRefreshHeader(Context context) {
        this(context, null);
    }

    public AcRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        tvState = new TextView(context);
        addView(tvState);
    }

    public void onPulling(float fraction, int minOffset, int headerHeight, int maxDragHeight) {
        tvState.setText(fraction >= 1f ? "释放刷新" : "下拉刷新");
    }

    public void onReleasing(float fraction, int minOffset, int headerHeight, int maxDragHeight) {
        tvState.setText(fraction >= 1f ? "正在刷新" : "");
    }
}
