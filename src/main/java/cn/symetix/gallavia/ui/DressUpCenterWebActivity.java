/*
 * Web activity for the dress-up page that keeps its DressUpWebViewFragment so charge-success
 * events can ask the page to refresh its VIP or noble section.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.symetix.gallavia.event.NormalChargeSuccessEvent;
import cn.symetix.gallavia.room.agora.event.VipChargeSuccessEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人装扮，监听vip支付、贵族购买成功回调刷新我的装扮界面数据
 */
public class DressUpCenterWebActivity extends SimpleWebView {

    private DressUpWebViewFragment dressUpWebViewFragment;

    /**
     * A null context does nothing; params are optional and, when given, their arguments go in as
     * the "bundle" extra.
     */
    public static void launch(Context context, SimpleWebViewParams params) {
        if(context == null) {
            return;
        }

        Intent intent = new Intent(context, DressUpCenterWebActivity.class);
        if(params != null) {
            intent.putExtra("bundle", params.arguments);
        }
        context.startActivity(intent);
    }

    @Override
    protected SimpleWebViewFragment onCreateWebFragment(Bundle arguments) {
        // The reference is kept so the event handlers below can reach the fragment; until this
        // runs, those handlers do nothing.
        dressUpWebViewFragment = new DressUpWebViewFragment();
        return dressUpWebViewFragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void vipChargeSuccess(VipChargeSuccessEvent event) {
        // Only events whose type is 2 refresh the VIP part of the page.
        if(dressUpWebViewFragment != null
                && event.type == 2
        ) {
            dressUpWebViewFragment.refreshVipPager();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void normalChargeSuccess(NormalChargeSuccessEvent event) {
        // Only payState 2 triggers the noble refresh.
        if(dressUpWebViewFragment != null
                && event.payState == 2) {
            dressUpWebViewFragment.refreshNoblePager();
        }
    }
}
