/*
 * Adapts LuckyDialogViewController's end notification to the fragment by calling
 * _lambda$showGameRank$12 on the fragment captured at construction.
 */
package cn.symetix.gallavia.room.test;

import cn.symetix.gallavia.game.view.LuckyDialogViewController;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$12 implements LuckyDialogViewController.OnEndListener {
    private final SimpleLiveRoomFragment arg$1;

    private SimpleLiveRoomFragment$$Lambda$12(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        this.arg$1 = simpleLiveRoomFragment;
    }

    private static LuckyDialogViewController.OnEndListener get$Lambda(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$12(simpleLiveRoomFragment);
    }

    /**
     * Each call yields a fresh listener bound to the given fragment.
     */
    public static LuckyDialogViewController.OnEndListener lambdaFactory$(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$12(simpleLiveRoomFragment);
    }

    @LambdaForm$Hidden
    public void onEnd() {
        // The end event carries no value or argument, so the fragment method receives only the
        // call itself.
        this.arg$1._lambda$showGameRank$12();
    }
}
