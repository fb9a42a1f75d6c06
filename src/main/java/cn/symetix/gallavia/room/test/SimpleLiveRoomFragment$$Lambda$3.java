/*
 * A Runnable whose run delegates to the fragment's _lambda$setGetMicBtnStatus$0, using the
 * fragment captured when the Runnable was built.
 */
package cn.symetix.gallavia.room.test;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$3 implements Runnable {
    private final SimpleLiveRoomFragment arg$1;

    private SimpleLiveRoomFragment$$Lambda$3(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        this.arg$1 = simpleLiveRoomFragment;
    }

    private static Runnable get$Lambda(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$3(simpleLiveRoomFragment);
    }

    public static Runnable lambdaFactory$(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$3(simpleLiveRoomFragment);
    }

    @LambdaForm$Hidden
    public void run() {
        // Any exception from the fragment method propagates out of run to whatever executes this
        // Runnable.
        this.arg$1._lambda$setGetMicBtnStatus$0();
    }
}
