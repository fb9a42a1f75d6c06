/*
 * An observer for RoomGameHelper state changes that forwards each GameInfo to the fragment's
 * _lambda$prepareInput$5, one call per notification.
 */
package cn.symetix.gallavia.room.test;

import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$7 implements RoomGameHelper.Observer {
    private final SimpleLiveRoomFragment arg$1;

    private SimpleLiveRoomFragment$$Lambda$7(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        this.arg$1 = simpleLiveRoomFragment;
    }

    private static RoomGameHelper.Observer get$Lambda(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$7(simpleLiveRoomFragment);
    }

    /**
     * Returns a new observer on each call, so registering two results gives two separate
     * observers.
     */
    public static RoomGameHelper.Observer lambdaFactory$(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$7(simpleLiveRoomFragment);
    }

    @LambdaForm$Hidden
    public void onStateChange(RoomGameHelper.GameInfo gameInfo) {
        // The GameInfo is passed as a reference, so the fragment sees the same instance the helper
        // sent.
        this.arg$1._lambda$prepareInput$5(gameInfo);
    }
}
