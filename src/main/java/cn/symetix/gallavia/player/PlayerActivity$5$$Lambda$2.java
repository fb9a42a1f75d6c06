/*
 * Runnable that PlayerActivity$5 posts 500 ms after the "load update" bar is tapped. When run, it
 * calls that listener's _lambda$null$0, which hides the bar in the activity's second header view.
 */
package cn.symetix.gallavia.player;

import java.lang.invoke.LambdaForm$Hidden;

final class PlayerActivity$5$$Lambda$2 implements Runnable {
    private final PlayerActivity$5 arg$1;

    private PlayerActivity$5$$Lambda$2(PlayerActivity$5 commentListListener) {
        this.arg$1 = commentListListener;
    }

    private static Runnable get$Lambda(PlayerActivity$5 $receiver) {
        return new PlayerActivity$5$$Lambda$2($receiver);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$null$0();
    }

    public static Runnable lambdaFactory$(PlayerActivity$5 $receiver) {
        return new PlayerActivity$5$$Lambda$2($receiver);
    }
}
