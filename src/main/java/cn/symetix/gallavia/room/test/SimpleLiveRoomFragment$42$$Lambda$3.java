/*
 * A second click listener for SimpleLiveRoomFragment$42. It has the same shape as $$Lambda$1 but
 * forwards the View to _lambda$handleMessage$2 instead.
 */
package cn.symetix.gallavia.room.test;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$42$$Lambda$3 implements View.OnClickListener {
    private final SimpleLiveRoomFragment$42 arg$1;

    private SimpleLiveRoomFragment$42$$Lambda$3(SimpleLiveRoomFragment$42 arg) {
        this.arg$1 = arg;
    }

    private static View.OnClickListener get$Lambda(SimpleLiveRoomFragment$42 arg) {
        return new SimpleLiveRoomFragment$42$$Lambda$3(arg);
    }

    /**
     * Each call returns a distinct listener. Setting it on two views gives each view its own
     * object with the same target.
     */
    public static View.OnClickListener lambdaFactory$(SimpleLiveRoomFragment$42 arg) {
        return new SimpleLiveRoomFragment$42$$Lambda$3(arg);
    }

    @LambdaForm$Hidden
    public void onClick(View view) {
        this.arg$1._lambda$handleMessage$2(view);
    }
}
