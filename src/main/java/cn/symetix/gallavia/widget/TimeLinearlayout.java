/*
 * Linear layout that inflates a child holding two text views and binds them with ButterKnife. It
 * shows a drag position and a total duration, both given in milliseconds, as text from
 * CommonUtil.timeConversion. The fields are filled only by initView, which every constructor
 * calls, so setScrollTimeTv works whichever constructor is used.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.CommonUtil;

public class TimeLinearlayout extends LinearLayout {

    @BindView(R.id.scroll_time_tv)
    TextView scrollTimeTv;
    @BindView(R.id.total_time_tv)
    TextView totalTimeTv;

    public TimeLinearlayout(Context context) {
        super(context);
        initView(context);
    }

    public TimeLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimeLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with a null parent, so the root's XML layout params are ignored and the
        // MATCH_PARENT params passed to addView apply instead.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_scroll_time, null);
        // Lookups run against the inflated view, not this layout, which is why binding can come
        // before addView.
        ButterKnife.bind(this, view);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 在拖动的时候控制时间的set
     *
     * @param totalTime
     * @param scrollTime
     */
    public void setScrollTimeTv(long totalTime, long scrollTime) {
        // Integer division drops the sub-second part: 65999 ms becomes 65 seconds before it is
        // formatted.
        totalTimeTv.setText(CommonUtil.timeConversion(totalTime / 1000));
        scrollTimeTv.setText(CommonUtil.timeConversion(scrollTime / 1000));
    }
}
