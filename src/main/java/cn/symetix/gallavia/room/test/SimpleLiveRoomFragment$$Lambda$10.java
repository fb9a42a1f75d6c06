/*
 * Forwards View clicks to the fragment's _lambda$showFansIfNeed$9, passing the clicked View
 * through untouched.
 */
package cn.symetix.gallavia.room.test;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$10 implements View.OnClickListener {
    /**
     * The target fragment is fixed for the listener's lifetime, so a view that holds this listener
     * also keeps that fragment reachable.
     */
    private final SimpleLiveRoomFragment arg$1;

    private SimpleLiveRoomFragment$$Lambda$10(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        this.arg$1 = simpleLiveRoomFragment;
    }

    private static View.OnClickListener get$Lambda(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$10(simpleLiveRoomFragment);
    }

    public static View.OnClickListener lambdaFactory$(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$10(simpleLiveRoomFragment);
    }

    @LambdaForm$Hidden
    public void onClick(View view) {
        this.arg$1._lambda$showFansIfNeed$9(view);
    }
}
