package com.garretra.songstudio;

/** Told when the accompaniment of a song studio has played to its end. */
public interface OnSongEndListener {
    void onSongEnd();
}
