/*
 * Guide overlay built from the record_activity_tip layout. Its views are bound by ButterKnife into
 * package-private fields. The label reads "添加视频" when isAddVideo is true and "替换视频" otherwise, and
 * the tip block's top margin is set from tiptopDp converted to pixels. setLocation later moves the
 * function row to a given vertical position. The AttributeSet constructors leave isAddVideo false
 * and tiptopDp 0.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.DisplayUtils;

public class GuideView extends FrameLayout {

    private View rootView;

    TextView tv_addvideo;

    TextView tv_score;

    RelativeLayout fun_rl;

    LinearLayout tip_ll;
    private int tiptopDp;

    public boolean isAddVideo;

    public GuideView(Context context, boolean isadd, int tiptopDp) {
        super(context);
        // Both fields must be set before initView, which reads them.
        isAddVideo = isadd;
        this.tiptopDp = tiptopDp;
        initView(context);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.record_activity_tip, null);
        // Binding fills tv_addvideo, tv_score, fun_rl and tip_ll, so it must run before any of
        // them is used.
        ButterKnife.bind(this,rootView);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tv_addvideo.setText( isAddVideo ? "添加视频" : "替换视频");

        RelativeLayout.LayoutParams params   = (RelativeLayout.LayoutParams) tip_ll.getLayoutParams();
        // Example: with tiptopDp 50 at density 2, the top margin is 100 px.
        params.topMargin = DisplayUtils.dip2px(getContext(),this.tiptopDp);
        tip_ll.setLayoutParams(params);
    }

    public void setLocation(int[] location,boolean isGkSong) {
        // A null location leaves the layout unchanged. Only location[1], the y value, is used.
        if(location == null){
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fun_rl.getLayoutParams();
        // INVISIBLE keeps the score's space in the layout, and GONE collapses it.
        tv_score.setVisibility( isGkSong ? INVISIBLE : GONE);
        params.topMargin = location[1];
        fun_rl.setLayoutParams(params);
    }
}
