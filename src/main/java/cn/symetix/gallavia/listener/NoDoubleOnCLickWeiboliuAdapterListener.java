package cn.symetix.gallavia.listener;

import cn.symetix.gallavia.dynamic.MultiItemAdapter;
import cn.symetix.gallavia.mv.NoDoubleClickListener;

import com.garretra.kshare.requestobjs.WeiBo;

/**
 * Row-button listener of the work lists whose gift button ignores a second tap within
 * NoDoubleClickListener.MIN_CLICK_DELAY_TIME: the gift tap reaches onNoDoubleClick once.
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
}
