/*
 * Supplies an ArrowPopWindows view-creation callback that passes the created ViewGroup to the
 * static PlayerActivity._lambda$showPopupwindow$4. It captures no state, so lambdaFactory$ returns
 * one shared instance.
 */
package cn.symetix.gallavia.player;

import android.view.ViewGroup;

import com.boelroy.arrowpopwindows.lib.ArrowPopWindows;

import java.lang.invoke.LambdaForm$Hidden;

final class PlayerActivity$$Lambda$6 implements ArrowPopWindows.OnViewCreateListener {
    private static final PlayerActivity$$Lambda$6 instance = new PlayerActivity$$Lambda$6();

    private PlayerActivity$$Lambda$6() {
    }

    @Override
    @LambdaForm$Hidden
    public void onViewCreate(ViewGroup viewGroup) {
        PlayerActivity._lambda$showPopupwindow$4(viewGroup);
    }

    public static ArrowPopWindows.OnViewCreateListener lambdaFactory$() {
        return instance;
    }
}
