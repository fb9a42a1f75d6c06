/*
 * Runnable that holds one ArrowPopWindows popup. When run, it passes that popup to the static
 * PlayerActivity._lambda$showPopupwindow$5. lambdaFactory$ creates a new instance per popup, so
 * each scheduled task acts on the popup it was built with.
 */
package cn.symetix.gallavia.player;

import com.boelroy.arrowpopwindows.lib.ArrowPopWindows;

import java.lang.invoke.LambdaForm$Hidden;

final class PlayerActivity$$Lambda$7 implements Runnable {
    private final ArrowPopWindows arg$1;

    private PlayerActivity$$Lambda$7(ArrowPopWindows arrowPopWindows) {
        this.arg$1 = arrowPopWindows;
    }

    private static Runnable get$Lambda(ArrowPopWindows $receiver) {
        return new PlayerActivity$$Lambda$7($receiver);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        PlayerActivity._lambda$showPopupwindow$5(this.arg$1);
    }

    public static Runnable lambdaFactory$(ArrowPopWindows $receiver) {
        return new PlayerActivity$$Lambda$7($receiver);
    }
}
