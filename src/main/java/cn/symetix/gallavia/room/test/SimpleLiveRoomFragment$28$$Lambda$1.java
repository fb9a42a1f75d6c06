/*
 * A Runnable bound to one SimpleLiveRoomFragment$28 listener. Its run calls that listener's
 * _lambda$onFinished$0, so the finish handling can be posted through runOnUiThread.
 */
package cn.symetix.gallavia.room.test;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$28$$Lambda$1 implements Runnable {
    /**
     * The enclosing listener, which in turn holds the fragment.
     */
    private final SimpleLiveRoomFragment$28 arg$1;

    private SimpleLiveRoomFragment$28$$Lambda$1(SimpleLiveRoomFragment$28 arg) {
        this.arg$1 = arg;
    }

    private static Runnable get$Lambda(SimpleLiveRoomFragment$28 arg) {
        return new SimpleLiveRoomFragment$28$$Lambda$1(arg);
    }

    public static Runnable lambdaFactory$(SimpleLiveRoomFragment$28 arg) {
        return new SimpleLiveRoomFragment$28$$Lambda$1(arg);
    }

    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$onFinished$0();
    }
}
