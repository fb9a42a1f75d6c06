/*
 * A stateless dialog key listener shared as one static instance. onKey calls the static
 * _lambda$isUpMicDialog$7 and returns its boolean, which tells the dialog whether the key was
 * consumed.
 */
package cn.symetix.gallavia.room.test;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$8 implements DialogInterface.OnKeyListener {
    private static final SimpleLiveRoomFragment$$Lambda$8 instance = new SimpleLiveRoomFragment$$Lambda$8();

    private SimpleLiveRoomFragment$$Lambda$8() {
    }

    public static DialogInterface.OnKeyListener lambdaFactory$() {
        // Always returns the same object, since nothing is captured.
        return instance;
    }

    @LambdaForm$Hidden
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return SimpleLiveRoomFragment._lambda$isUpMicDialog$7(dialogInterface, keyCode, keyEvent);
    }
}
