/*
 * A Runnable that calls the fragment's _lambda$null$11 when run. The fragment is the only thing it
 * captures.
 */
package cn.symetix.gallavia.room.test;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$14 implements Runnable {
    private final SimpleLiveRoomFragment arg$1;

    private SimpleLiveRoomFragment$$Lambda$14(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        this.arg$1 = simpleLiveRoomFragment;
    }

    private static Runnable get$Lambda(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$14(simpleLiveRoomFragment);
    }

    /**
     * Returns a new Runnable on each call.
     */
    public static Runnable lambdaFactory$(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$14(simpleLiveRoomFragment);
    }

    @LambdaForm$Hidden
    public void run() {
        // This runs on whatever thread executes the Runnable; no thread switch happens here.
        this.arg$1._lambda$null$11();
    }
}
