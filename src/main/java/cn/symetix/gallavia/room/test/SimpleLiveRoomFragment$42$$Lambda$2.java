/*
 * A Runnable that calls _lambda$handleMessage$1 on the SimpleLiveRoomFragment$42 instance it was
 * built with.
 */
package cn.symetix.gallavia.room.test;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$42$$Lambda$2 implements Runnable {
    /**
     * A final reference, set once by the private constructor.
     */
    private final SimpleLiveRoomFragment$42 arg$1;

    private SimpleLiveRoomFragment$42$$Lambda$2(SimpleLiveRoomFragment$42 arg) {
        this.arg$1 = arg;
    }

    private static Runnable get$Lambda(SimpleLiveRoomFragment$42 arg) {
        return new SimpleLiveRoomFragment$42$$Lambda$2(arg);
    }

    /**
     * Returns a new Runnable on each call, each tied to the given instance.
     */
    public static Runnable lambdaFactory$(SimpleLiveRoomFragment$42 arg) {
        return new SimpleLiveRoomFragment$42$$Lambda$2(arg);
    }

    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$handleMessage$1();
    }
}
