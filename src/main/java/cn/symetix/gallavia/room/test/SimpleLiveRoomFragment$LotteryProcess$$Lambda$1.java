/*
 * Runnable that stores a LotteryProcess, a String and a GameMessage at creation and, when run,
 * calls the processor's _lambda$onCommonProcess$0 with the string and message. Because the
 * references sit in final fields, run always uses the objects passed to the factory, even if it
 * runs later.
 */
package cn.symetix.gallavia.room.test;

import cn.symetix.gallavia.room.message.GameMessage;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$LotteryProcess$$Lambda$1 implements Runnable {
    private final SimpleLiveRoomFragment.LotteryProcess arg$1;
    private final String arg$2;
    private final GameMessage arg$3;

    private SimpleLiveRoomFragment$LotteryProcess$$Lambda$1(SimpleLiveRoomFragment.LotteryProcess lotteryProcess, String str, GameMessage gameMessage) {
        this.arg$1 = lotteryProcess;
        this.arg$2 = str;
        this.arg$3 = gameMessage;
    }

    private static Runnable get$Lambda(SimpleLiveRoomFragment.LotteryProcess arg0, String arg1, GameMessage arg2) {
        return new SimpleLiveRoomFragment$LotteryProcess$$Lambda$1(arg0, arg1, arg2);
    }

    public static Runnable lambdaFactory$(SimpleLiveRoomFragment.LotteryProcess arg0, String arg1, GameMessage arg2) {
        return new SimpleLiveRoomFragment$LotteryProcess$$Lambda$1(arg0, arg1, arg2);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // The string and message go in the same order they were given to the factory.
        this.arg$1._lambda$onCommonProcess$0(this.arg$2, this.arg$3);
    }
}
