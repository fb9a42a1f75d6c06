/*
 * A click listener bound to one SimpleLiveRoomFragment$42 instance that passes the clicked View to
 * its _lambda$handleMessage$0.
 */
package cn.symetix.gallavia.room.test;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$42$$Lambda$1 implements View.OnClickListener {
    private final SimpleLiveRoomFragment$42 arg$1;

    private SimpleLiveRoomFragment$42$$Lambda$1(SimpleLiveRoomFragment$42 arg) {
        this.arg$1 = arg;
    }

    private static View.OnClickListener get$Lambda(SimpleLiveRoomFragment$42 arg) {
        return new SimpleLiveRoomFragment$42$$Lambda$1(arg);
    }

    public static View.OnClickListener lambdaFactory$(SimpleLiveRoomFragment$42 arg) {
        return new SimpleLiveRoomFragment$42$$Lambda$1(arg);
    }

    @LambdaForm$Hidden
    public void onClick(View view) {
        // The View is forwarded unchanged; the target method decides whether to use or ignore
        // which view was clicked.
        this.arg$1._lambda$handleMessage$0(view);
    }
}
