/*
 * Contract for a lyric renderer: it draws from LyricData, returns its sentence list, takes
 * separate chorus bitmaps through the Me and Other attach methods, and reports seek positions in
 * milliseconds to a SeekToCallback.
 */
package com.garretra.kshare.lyric;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 歌词渲染
 */
public interface LyricRender {
	final static long Default_Slice = 3000;
	final static long Default_BeginScroll = 800;
	public List<LyricHelper.LyricSentence> getAllRealSentences();
	public void rend(LyricData lrcData);
	public void attachChrusDrawableMe(Bitmap chrusDrawable);
	public void attachChrusDrawableOther(Bitmap chrusDrawable);
	public void setSeekToCallback(SeekToCallback callback);
	public static interface SeekToCallback{
		public void seekTo(long ms);
	}
}
