package cn.symetix.gallavia.sing.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh header of the app's lists: a line of text that tells whether letting go now
 * refreshes. fraction is the pulled distance over the header height (1 = fully out).
 */
public class AcRefreshHeader extends LinearLayout {
    private TextView mTitle;

    public AcRefreshHeader(Context context) {
        this(context, null);
    }

    public AcRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mTitle = new TextView(context);
        mTitle.setText("下拉刷新");
        addView(mTitle);
    }

    public void onPulling(float fraction, int minOffset, int headerHeight, int maxDragHeight) {
        mTitle.setText(fraction >= 1f ? "释放刷新" : "下拉刷新");
    }

    public void onReleasing(float fraction, int minOffset, int headerHeight, int maxDragHeight) {
        mTitle.setText(fraction >= 1f ? "正在刷新" : "下拉刷新");
    }
}
