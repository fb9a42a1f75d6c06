/*
 * Web view page shown in the feed. initView sets an opaque dark background and posts run one
 * second later. run sets the background drawable's alpha back to 255 and removes its own pending
 * callback. doFinish calls run before destroying the web view, so no posted run fires later; stop
 * and resume do nothing.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.graphics.drawable.Drawable;
import android.view.View;

import cn.symetix.gallavia.ui.SimpleWebViewFragment;

public class JX2WebFragment extends SimpleWebViewFragment implements IJX2BaseFragment, Runnable {

    public JX2WebFragment(String url, boolean actionbar, boolean cancel) {

        isSetBottomMargin = false;

        init(null, url, true, actionbar, true, null, cancel);
    }

    @Override
    protected void initView() {
        super.initView();

        wv.setBackgroundColor(0xff0d1120);

        wv.postDelayed(this, 1000);
    }

    @Override
    protected void updateHeadStatus(boolean show) {
        super.updateHeadStatus(show);
        // The right header button is hidden again each time the header status changes.
        head_right.setVisibility(View.GONE);
    }

    @Override
    public void doStop() {

    }

    @Override
    public void doResume() {

    }

    @Override
    public void doFinish() {
        if (wv != null) {
            run();
            wv.destroy();
        }
    }

    @Override
    public void run() {
        if (wv == null) return;

        Drawable bg = wv.getBackground();
        if (bg != null) bg.setAlpha(255);
        wv.removeCallbacks(this);
    }
}
