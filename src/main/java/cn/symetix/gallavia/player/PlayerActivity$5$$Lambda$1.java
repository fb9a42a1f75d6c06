/*
 * Click listener for the "load update" bar shown by PlayerActivity$5. lambdaFactory$ binds a new
 * instance to that listener, and each click forwards the View to its _lambda$onRequestFinished$1,
 * which reloads the comment list.
 */
package cn.symetix.gallavia.player;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class PlayerActivity$5$$Lambda$1 implements View.OnClickListener {
    private final PlayerActivity$5 arg$1;

    private PlayerActivity$5$$Lambda$1(PlayerActivity$5 commentListListener) {
        this.arg$1 = commentListListener;
    }

    private static View.OnClickListener get$Lambda(PlayerActivity$5 $receiver) {
        return new PlayerActivity$5$$Lambda$1($receiver);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.arg$1._lambda$onRequestFinished$1(view);
    }

    public static View.OnClickListener lambdaFactory$(PlayerActivity$5 $receiver) {
        return new PlayerActivity$5$$Lambda$1($receiver);
    }
}
