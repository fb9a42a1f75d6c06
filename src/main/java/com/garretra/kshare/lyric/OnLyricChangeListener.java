/*
 * Callback interface whose single method is handed a Lyric object.
 */
package com.garretra.kshare.lyric;
public interface OnLyricChangeListener {
 void onLyricChangge(Lyric lyric);
}
