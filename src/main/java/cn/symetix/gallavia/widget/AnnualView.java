/*
 * Shows an annual-event progress bar with an icon, inflating layout_annual_game into this
 * LinearLayout and binding pb and iv_img through ButterKnife. Both constructors run the same
 * inflate, bind and initView steps, so pb exists before any update arrives. The two updateProgress
 * overloads share one scale. The full room data also sets the icon and the click target, while the
 * pushed message only moves the bar. The bar moves through the AnimatorHelper built in initView
 * rather than by setting pb directly.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.AnnualProgressMessage;
import cn.symetix.gallavia.ui.ProgressWebView;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.SimpleWebViewInComplete;
import cn.symetix.gallavia.utils.AnimatorHelper;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.Room;

public class AnnualView extends LinearLayout {

    @BindView(R.id.pb)
    public ProgressBar pb;

    @BindView(R.id.iv_img)
    public ImageView iv_img;

    private AnimatorHelper pbHelper;

    public AnnualView(Context context) {
        super(context);
        View.inflate(context, R.layout.layout_annual_game, this);//此处对应xml
        ButterKnife.bind(this, this);
        initView();
    }

    public AnnualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.layout_annual_game, this);//此处对应xml
        ButterKnife.bind(this, this);
        initView();
    }

    /**
     * The bar runs on a 0–1000 scale, so a score ratio keeps three decimal places after the int
     * cast; the helper is obtained once here and reused by every update.
     */
    private void initView() {
        pb.setMax(1000);
        pb.setProgress(0);
        pbHelper = AnimatorHelper.obtain(pb, 300);
    }

    /**
     * 年度活动进度信息显示;
     */
    public void updateProgress(Room.Annual data) {
        if (pb == null) return;
        // Null data resets the bar straight to 0 and leaves the icon and click listener from the
        // last call in place.
        if (data == null) {
            pb.setProgress(0);
            return;
        }
        GlideApp.with(getContext()).load(data.action_icon).into(iv_img);
        // Each call replaces the previous listener, so a click opens the action_url of the latest
        // data, with no title, no vertical scroll bar and horizontal scrolling.
        setOnClickListener(v -> {
            SimpleWebView.SimpleWebViewParams p = new SimpleWebView.SimpleWebViewParams()
                    .url(data.action_url)
                    .showTitle(false)
                    .hasVScrollBar(false)
                    .scrollType(ProgressWebView.ScrollType.H)
                    .titleTransparent(true);

            SimpleWebViewInComplete.launch(getContext(), p);
        });
        // Score over target scaled to 1000, e.g. score 30 of target 120 gives 250, a quarter of
        // the bar; the helper moves "progress" from the current value to that.
        float num = data.score * 1.0f / data.target_score * 1000;
        pbHelper.updateProp(new AnimatorHelper.PropHolder("progress", pb.getProgress(), (int) num));
    }

    /**
     * 年度活动后台推送进度信息显示;
     */
    public void updateProgress(AnnualProgressMessage data) {
        if (pb == null) return;
        // Unlike the Room.Annual overload, null here leaves the bar where it is instead of
        // resetting it.
        if (data == null) return;
        float num = data.score * 1.0f / data.target_score * 1000;
        pbHelper.updateProp(new AnimatorHelper.PropHolder("progress", pb.getProgress(), (int) num));
    }

}
