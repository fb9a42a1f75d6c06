/*
 * Callbacks that a live player fires when playback is loading, playing, finished or failed.
 */
package cn.symetix.gallavia.room.test;

public interface LivePlayerListener {
    void onLoading();
    void onPlay();
    void onFinished();
    void onError();
}
