/*
 * Bridges an OnUserClickListener to the fragment. Each user click is forwarded, with its
 * RoomUserStatus, to the fragment's _lambda$new$1, and that method's boolean is returned
 * unchanged.
 */
package cn.symetix.gallavia.room.test;

import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$1 implements OnUserClickListener {
    /**
     * The fragment is bound once at construction and is final, so a given wrapper always forwards
     * to the same fragment.
     */
    private final SimpleLiveRoomFragment arg$1;

    private SimpleLiveRoomFragment$$Lambda$1(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        this.arg$1 = simpleLiveRoomFragment;
    }

    private static OnUserClickListener get$Lambda(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$1(simpleLiveRoomFragment);
    }

    public static OnUserClickListener lambdaFactory$(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$1(simpleLiveRoomFragment);
    }

    @LambdaForm$Hidden
    public boolean onUserClick(RoomUserStatus roomUserStatus) {
        return this.arg$1._lambda$new$1(roomUserStatus);
    }
}
