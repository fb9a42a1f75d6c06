/*
 * Lets a LuckyDialogViewController start click reach the fragment. onStartClick takes no arguments
 * and just calls the fragment's _lambda$showGameRank$10.
 */
package cn.symetix.gallavia.room.test;

import cn.symetix.gallavia.game.view.LuckyDialogViewController;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$11 implements LuckyDialogViewController.OnStartClickListener {
    private final SimpleLiveRoomFragment arg$1;

    private SimpleLiveRoomFragment$$Lambda$11(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        this.arg$1 = simpleLiveRoomFragment;
    }

    private static LuckyDialogViewController.OnStartClickListener get$Lambda(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$11(simpleLiveRoomFragment);
    }

    /**
     * This is the public way to get the listener. Every call builds a new instance, so two results
     * are never the same object, even for the same fragment.
     */
    public static LuckyDialogViewController.OnStartClickListener lambdaFactory$(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$11(simpleLiveRoomFragment);
    }

    @LambdaForm$Hidden
    public void onStartClick() {
        this.arg$1._lambda$showGameRank$10();
    }
}
