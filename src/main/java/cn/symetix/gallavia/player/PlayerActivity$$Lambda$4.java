/*
 * Turns a view click into a call on PlayerActivity's _lambda$beginPlayer$2. It passes along the
 * Playlist captured when lambdaFactory$ built the listener, together with the clicked View.
 */
package cn.symetix.gallavia.player;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class PlayerActivity$$Lambda$4 implements View.OnClickListener {
    private final PlayerActivity arg$1;
    private final Playlist arg$2;

    private PlayerActivity$$Lambda$4(PlayerActivity playerActivity, Playlist playlist) {
        this.arg$1 = playerActivity;
        this.arg$2 = playlist;
    }

    private static View.OnClickListener get$Lambda(PlayerActivity $receiver, Playlist playlist) {
        return new PlayerActivity$$Lambda$4($receiver, playlist);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        // Each factory call creates a separate listener, so listeners built for different
        // playlists keep their own playlist.
        this.arg$1._lambda$beginPlayer$2(this.arg$2, view);
    }

    public static View.OnClickListener lambdaFactory$(PlayerActivity $receiver, Playlist playlist) {
        return new PlayerActivity$$Lambda$4($receiver, playlist);
    }
}
