/*
 * Adapts a JoinMessage to the LiveGameUtil.Each callback so that each LiveGame handed to foreach
 * is passed on unchanged to _lambda$onAckMsg$1. The JoinMessage reference is stored once at
 * creation and reused for every call.
 */
package cn.symetix.gallavia.room.test;

import cn.symetix.gallavia.room.utils.LiveGameUtil;

import com.garretra.kshare.requestobjs.LiveGame;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$JoinMessage$$Lambda$2 implements LiveGameUtil.Each {
    private final SimpleLiveRoomFragment.JoinMessage arg$1;

    private SimpleLiveRoomFragment$JoinMessage$$Lambda$2(SimpleLiveRoomFragment.JoinMessage joinMessage) {
        this.arg$1 = joinMessage;
    }

    private static LiveGameUtil.Each get$Lambda(SimpleLiveRoomFragment.JoinMessage arg0) {
        return new SimpleLiveRoomFragment$JoinMessage$$Lambda$2(arg0);
    }

    public static LiveGameUtil.Each lambdaFactory$(SimpleLiveRoomFragment.JoinMessage arg0) {
        return new SimpleLiveRoomFragment$JoinMessage$$Lambda$2(arg0);
    }

    @Override
    @LambdaForm$Hidden
    public void foreach(LiveGame liveGame) {
        // No filtering or null check happens here; whatever game arrives is forwarded as is.
        this.arg$1._lambda$onAckMsg$1(liveGame);
    }
}
