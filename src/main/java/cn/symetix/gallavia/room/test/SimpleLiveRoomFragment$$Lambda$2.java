/*
 * A Runnable bound to one fragment. Its run calls the fragment's _lambda$new$6, passing no
 * arguments and returning nothing.
 */
package cn.symetix.gallavia.room.test;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$2 implements Runnable {
    private final SimpleLiveRoomFragment arg$1;

    private SimpleLiveRoomFragment$$Lambda$2(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        this.arg$1 = simpleLiveRoomFragment;
    }

    private static Runnable get$Lambda(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$2(simpleLiveRoomFragment);
    }

    /**
     * Builds a fresh Runnable per call. Posting the same returned instance twice runs the fragment
     * method twice.
     */
    public static Runnable lambdaFactory$(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$2(simpleLiveRoomFragment);
    }

    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$new$6();
    }
}
