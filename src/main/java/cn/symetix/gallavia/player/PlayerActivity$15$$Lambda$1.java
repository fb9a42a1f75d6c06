/*
 * Runnable that PlayerActivity$15 posts to a Handler two seconds after a successful reply. When
 * run, it calls that same listener's _lambda$onRequestFinished$0, which refreshes the post info
 * and fetches newer comments.
 */
package cn.symetix.gallavia.player;

import java.lang.invoke.LambdaForm$Hidden;

final class PlayerActivity$15$$Lambda$1 implements Runnable {
    private final PlayerActivity$15 arg$1;

    private PlayerActivity$15$$Lambda$1(PlayerActivity$15 commentReplyListener) {
        this.arg$1 = commentReplyListener;
    }

    private static Runnable get$Lambda(PlayerActivity$15 $receiver) {
        return new PlayerActivity$15$$Lambda$1($receiver);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$onRequestFinished$0();
    }

    public static Runnable lambdaFactory$(PlayerActivity$15 $receiver) {
        return new PlayerActivity$15$$Lambda$1($receiver);
    }
}
