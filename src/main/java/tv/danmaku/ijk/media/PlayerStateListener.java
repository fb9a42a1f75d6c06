/*
 * Callbacks a player view uses to report completion, pause, playback position and control-bar
 * visibility.
 */
package tv.danmaku.ijk.media;

public interface PlayerStateListener {
    void onCompletion();//播放完成

    default void onPauseIng() {//暂停
    }

    void onProgress(long mLrcCurrentPosition);//播放进度

    void showBottomControl(boolean show);//显示隐藏底部播放控制条
}
