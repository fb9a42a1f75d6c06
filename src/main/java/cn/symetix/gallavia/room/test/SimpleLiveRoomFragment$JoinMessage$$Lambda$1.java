/*
 * Runnable that keeps a JoinMessage and, when run, calls its _lambda$onAckMsg$0 method; both
 * lambdaFactory$ and get$Lambda build a new wrapper on each call.
 */
package cn.symetix.gallavia.room.test;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$JoinMessage$$Lambda$1 implements Runnable {
    private final SimpleLiveRoomFragment.JoinMessage arg$1;

    private SimpleLiveRoomFragment$JoinMessage$$Lambda$1(SimpleLiveRoomFragment.JoinMessage joinMessage) {
        this.arg$1 = joinMessage;
    }

    private static Runnable get$Lambda(SimpleLiveRoomFragment.JoinMessage arg0) {
        return new SimpleLiveRoomFragment$JoinMessage$$Lambda$1(arg0);
    }

    public static Runnable lambdaFactory$(SimpleLiveRoomFragment.JoinMessage arg0) {
        return new SimpleLiveRoomFragment$JoinMessage$$Lambda$1(arg0);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // The call takes no arguments, so all state comes from the stored JoinMessage.
        this.arg$1._lambda$onAckMsg$0();
    }
}
