/*
 * Receives RoomInputFragment send events and passes the message text and both flags, in the same
 * order, to the fragment's _lambda$prepareInput$3.
 */
package cn.symetix.gallavia.room.test;

import cn.symetix.gallavia.input.input.RoomInputFragment;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$5 implements RoomInputFragment.RoomInputListener {
    private final SimpleLiveRoomFragment arg$1;

    private SimpleLiveRoomFragment$$Lambda$5(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        this.arg$1 = simpleLiveRoomFragment;
    }

    private static RoomInputFragment.RoomInputListener get$Lambda(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$5(simpleLiveRoomFragment);
    }

    public static RoomInputFragment.RoomInputListener lambdaFactory$(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$5(simpleLiveRoomFragment);
    }

    @LambdaForm$Hidden
    public void onSend(String message, boolean firstFlag, boolean secondFlag) {
        // The message is not checked here, so a null or empty string reaches the fragment method
        // unchanged. The argument order must match that method's signature.
        this.arg$1._lambda$prepareInput$3(message, firstFlag, secondFlag);
    }
}
