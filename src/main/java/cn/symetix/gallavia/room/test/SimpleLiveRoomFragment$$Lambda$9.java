/*
 * A dialog cancel listener that hands the cancelled DialogInterface to the fragment's
 * _lambda$isUpMicDialog$8.
 */
package cn.symetix.gallavia.room.test;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$9 implements DialogInterface.OnCancelListener {
    /**
     * The fragment is captured here. Unlike the shared key listener in $$Lambda$8, this wrapper is
     * tied to an instance, so lambdaFactory$ allocates a new one on each call.
     */
    private final SimpleLiveRoomFragment arg$1;

    private SimpleLiveRoomFragment$$Lambda$9(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        this.arg$1 = simpleLiveRoomFragment;
    }

    private static DialogInterface.OnCancelListener get$Lambda(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$9(simpleLiveRoomFragment);
    }

    public static DialogInterface.OnCancelListener lambdaFactory$(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$9(simpleLiveRoomFragment);
    }

    @LambdaForm$Hidden
    public void onCancel(DialogInterface dialogInterface) {
        this.arg$1._lambda$isUpMicDialog$8(dialogInterface);
    }
}
