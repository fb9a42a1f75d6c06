/*
 * Routes an MMAlert item selection to PlayerActivity. lambdaFactory$ binds a new instance to the
 * activity, and onClick forwards the selected item index unchanged to the activity's
 * _lambda$showPopupWindow$6, which decides what each index does.
 */
package cn.symetix.gallavia.player;

import com.garretra.kshare.widget.MMAlert;

import java.lang.invoke.LambdaForm$Hidden;

final class PlayerActivity$$Lambda$8 implements MMAlert.OnAlertSelectId {
    private final PlayerActivity arg$1;

    private PlayerActivity$$Lambda$8(PlayerActivity playerActivity) {
        this.arg$1 = playerActivity;
    }

    private static MMAlert.OnAlertSelectId get$Lambda(PlayerActivity $receiver) {
        return new PlayerActivity$$Lambda$8($receiver);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(int i) {
        this.arg$1._lambda$showPopupWindow$6(i);
    }

    public static MMAlert.OnAlertSelectId lambdaFactory$(PlayerActivity $receiver) {
        return new PlayerActivity$$Lambda$8($receiver);
    }
}
