/*
 * Runnable wrapping a LiveGameProcess; run calls its _lambda$onCommonProcess$0 method with no
 * arguments, and each factory call returns a fresh wrapper.
 */
package cn.symetix.gallavia.room.test;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$LiveGameProcess$$Lambda$1 implements Runnable {
    private final SimpleLiveRoomFragment.LiveGameProcess arg$1;

    private SimpleLiveRoomFragment$LiveGameProcess$$Lambda$1(SimpleLiveRoomFragment.LiveGameProcess liveGameProcess) {
        this.arg$1 = liveGameProcess;
    }

    private static Runnable get$Lambda(SimpleLiveRoomFragment.LiveGameProcess arg0) {
        return new SimpleLiveRoomFragment$LiveGameProcess$$Lambda$1(arg0);
    }

    public static Runnable lambdaFactory$(SimpleLiveRoomFragment.LiveGameProcess arg0) {
        return new SimpleLiveRoomFragment$LiveGameProcess$$Lambda$1(arg0);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Any work or thread choice belongs to the target method; this only delegates.
        this.arg$1._lambda$onCommonProcess$0();
    }
}
