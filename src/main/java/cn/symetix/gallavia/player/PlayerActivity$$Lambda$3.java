/*
 * Adapts IjkVideoView's service-connected callback to PlayerActivity. The factory captures the
 * activity, a boolean flag and a Playlist when the listener is built, and serviceConnected later
 * hands those captured values to _lambda$beginPlayer$1.
 */
package cn.symetix.gallavia.player;

import tv.danmaku.ijk.media.IjkVideoView;

import java.lang.invoke.LambdaForm$Hidden;

final class PlayerActivity$$Lambda$3 implements IjkVideoView.OnServiceConnectedListener {
    private final PlayerActivity arg$1;
    private final boolean arg$2;
    private final Playlist arg$3;

    private PlayerActivity$$Lambda$3(PlayerActivity playerActivity, boolean z, Playlist playlist) {
        this.arg$1 = playerActivity;
        this.arg$2 = z;
        this.arg$3 = playlist;
    }

    private static IjkVideoView.OnServiceConnectedListener get$Lambda(PlayerActivity $receiver, boolean z, Playlist playlist) {
        return new PlayerActivity$$Lambda$3($receiver, z, playlist);
    }

    @Override
    @LambdaForm$Hidden
    public void serviceConnected() {
        // The flag and playlist are fixed at construction, so changing the caller's variables
        // after registration does not affect what this call receives.
        this.arg$1._lambda$beginPlayer$1(this.arg$2, this.arg$3);
    }

    public static IjkVideoView.OnServiceConnectedListener lambdaFactory$(PlayerActivity $receiver, boolean z, Playlist playlist) {
        return new PlayerActivity$$Lambda$3($receiver, z, playlist);
    }
}
