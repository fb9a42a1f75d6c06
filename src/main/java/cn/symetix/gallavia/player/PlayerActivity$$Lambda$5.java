/*
 * Click listener bound to one PlayerActivity. lambdaFactory$ creates a new instance holding the
 * activity, and each click forwards the clicked View to the activity's
 * _lambda$showWeiboInfoView$3, where the actual handling happens.
 */
package cn.symetix.gallavia.player;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class PlayerActivity$$Lambda$5 implements View.OnClickListener {
    private final PlayerActivity arg$1;

    private PlayerActivity$$Lambda$5(PlayerActivity playerActivity) {
        this.arg$1 = playerActivity;
    }

    private static View.OnClickListener get$Lambda(PlayerActivity $receiver) {
        return new PlayerActivity$$Lambda$5($receiver);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.arg$1._lambda$showWeiboInfoView$3(view);
    }

    public static View.OnClickListener lambdaFactory$(PlayerActivity $receiver) {
        return new PlayerActivity$$Lambda$5($receiver);
    }
}
