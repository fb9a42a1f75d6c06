/*
 * A click listener that holds two captured values, the fragment and one LiveGame.DataBox. On a
 * click it hands both, plus the clicked View, to the fragment's _lambda$setLiveGameBoxEvent$13.
 */
package cn.symetix.gallavia.room.test;

import android.view.View;

import com.garretra.kshare.requestobjs.LiveGame;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$13 implements View.OnClickListener {
    private final SimpleLiveRoomFragment arg$1;
    /**
     * This is the DataBox reference chosen when the listener was built. Every later click passes
     * this same reference, whatever the fragment holds by then.
     */
    private final LiveGame.DataBox arg$2;

    private SimpleLiveRoomFragment$$Lambda$13(SimpleLiveRoomFragment simpleLiveRoomFragment, LiveGame.DataBox dataBox) {
        this.arg$1 = simpleLiveRoomFragment;
        this.arg$2 = dataBox;
    }

    private static View.OnClickListener get$Lambda(SimpleLiveRoomFragment simpleLiveRoomFragment, LiveGame.DataBox dataBox) {
        return new SimpleLiveRoomFragment$$Lambda$13(simpleLiveRoomFragment, dataBox);
    }

    public static View.OnClickListener lambdaFactory$(SimpleLiveRoomFragment simpleLiveRoomFragment, LiveGame.DataBox dataBox) {
        return new SimpleLiveRoomFragment$$Lambda$13(simpleLiveRoomFragment, dataBox);
    }

    @LambdaForm$Hidden
    public void onClick(View view) {
        this.arg$1._lambda$setLiveGameBoxEvent$13(this.arg$2, view);
    }
}
