/*
 * Adapts InputFragment.OnCancelListener to the fragment. The cancel flag is passed as is to the
 * fragment's _lambda$prepareInput$2.
 */
package cn.symetix.gallavia.room.test;

import cn.symetix.gallavia.input.InputFragment;

import java.lang.invoke.LambdaForm$Hidden;

final class SimpleLiveRoomFragment$$Lambda$4 implements InputFragment.OnCancelListener {
    private final SimpleLiveRoomFragment arg$1;

    private SimpleLiveRoomFragment$$Lambda$4(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        this.arg$1 = simpleLiveRoomFragment;
    }

    private static InputFragment.OnCancelListener get$Lambda(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$4(simpleLiveRoomFragment);
    }

    public static InputFragment.OnCancelListener lambdaFactory$(SimpleLiveRoomFragment simpleLiveRoomFragment) {
        return new SimpleLiveRoomFragment$$Lambda$4(simpleLiveRoomFragment);
    }

    @LambdaForm$Hidden
    public void onCancel(boolean flag) {
        // The boolean is forwarded without inspection. Both true and false reach the fragment, and
        // any distinction between them is made there.
        this.arg$1._lambda$prepareInput$2(flag);
    }
}
