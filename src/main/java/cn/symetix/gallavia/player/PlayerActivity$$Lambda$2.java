/*
 * Wraps a PlayerActivity as a Runnable. lambdaFactory$ builds a new instance holding the activity,
 * and each run call forwards to that activity's _lambda$onCreate$0, so the work can be handed to
 * anything that accepts a Runnable.
 */
package cn.symetix.gallavia.player;

import java.lang.invoke.LambdaForm$Hidden;

final class PlayerActivity$$Lambda$2 implements Runnable {
    private final PlayerActivity arg$1;

    private PlayerActivity$$Lambda$2(PlayerActivity playerActivity) {
        this.arg$1 = playerActivity;
    }

    private static Runnable get$Lambda(PlayerActivity $receiver) {
        return new PlayerActivity$$Lambda$2($receiver);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$onCreate$0();
    }

    public static Runnable lambdaFactory$(PlayerActivity $receiver) {
        return new PlayerActivity$$Lambda$2($receiver);
    }
}
