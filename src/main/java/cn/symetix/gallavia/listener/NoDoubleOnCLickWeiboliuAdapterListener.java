package cn.symetix.gallavia.listener;

import cn.symetix.gallavia.dynamic.MultiItemAdapter;
import cn.symetix.gallavia.mv.NoDoubleClickListener;

import com.garretra.kshare.requestobjs.WeiBo;

/**
 * Listener of the buttons of a feed row whose send-gift tap is taken at most once a second: that tap goes to
 * {@link #onNoDoubleClick(WeiBo)}. Taps a subclass doesn't handle do nothing.
 */
public abstract class NoDoubleOnCLickWeiboliuAdapterListener implements MultiItemAdapter.OnClickWeiboliuAdapterListener {
    private long lastClickTime = 0;

    public abstract void onNoDoubleClick(WeiBo weibo);

    @Override
    public void onClickSendGiftBtn(WeiBo weibo) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= NoDoubleClickListener.MIN_CLICK_DELAY_TIME || now < lastClickTime) {
            lastClickTime = now;
            onNoDoubleClick(weibo);
        }
    }

    @Override
    public void onClickPinglunBtn(WeiBo weibo) {
    }

    @Override
    public void onClickZhuanfaBtn(WeiBo weibo) {
    }

    @Override
    public void onClickJoinHechang(WeiBo weibo) {
    }

    @Override
    public void onClickGuzhuanBtn(WeiBo weibo) {
    }
}
