/*
 * Connects RoomGameHelper's data-ready callback to the fragment by calling its
 * _lambda$prepareInput$4 when onDataOk fires.
 */
package cn.symetix.gallavia.room.test;

import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$6 implements RoomGameHelper.RoomGameMsgCallBack {
    private final SimpleLiveRoomFragment arg$1;

    private SimpleLiveRoomFragment$$Lambda$6(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        this.arg$1 = simpleLiveRoomFragment;
    }

    private static RoomGameHelper.RoomGameMsgCallBack get$Lambda(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$6(simpleLiveRoomFragment);
    }

    public static RoomGameHelper.RoomGameMsgCallBack lambdaFactory$(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$6(simpleLiveRoomFragment);
    }

    @LambdaForm$Hidden
    public void onDataOk() {
        // onDataOk delivers no arguments, so nothing from the helper is passed along; the fragment
        // method receives only the call.
        this.arg$1._lambda$prepareInput$4();
    }
}
