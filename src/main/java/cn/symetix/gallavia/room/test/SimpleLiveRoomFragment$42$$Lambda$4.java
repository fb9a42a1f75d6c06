/*
 * A Runnable that forwards run to _lambda$handleMessage$3 on its captured
 * SimpleLiveRoomFragment$42.
 */
package cn.symetix.gallavia.room.test;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$42$$Lambda$4 implements Runnable {
    /**
     * Set once in the private constructor, which only this class's static methods call.
     */
    private final SimpleLiveRoomFragment$42 arg$1;

    private SimpleLiveRoomFragment$42$$Lambda$4(SimpleLiveRoomFragment$42 arg) {
        this.arg$1 = arg;
    }

    private static Runnable get$Lambda(SimpleLiveRoomFragment$42 arg) {
        return new SimpleLiveRoomFragment$42$$Lambda$4(arg);
    }

    public static Runnable lambdaFactory$(SimpleLiveRoomFragment$42 arg) {
        return new SimpleLiveRoomFragment$42$$Lambda$4(arg);
    }

    @LambdaForm$Hidden
    public void run() {
        // Nothing is passed and nothing is returned; all context comes from the captured instance.
        this.arg$1._lambda$handleMessage$3();
    }
}
