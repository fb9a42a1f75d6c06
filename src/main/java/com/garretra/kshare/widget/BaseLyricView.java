package com.garretra.kshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garretra.kshare.lyric.LyricRender;

/**
 * The common type of the lyric views drawn on a canvas (KalaOKLyricView, OneLineLyricView): a
 * LyricRender that can also show an error text in place of the lyrics.
 */
public abstract class BaseLyricView extends View implements LyricRender {

	public BaseLyricView(Context context) {
		super(context);
	}

	public BaseLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the text in place of the lyrics; an empty text shows the lyrics again. */
	public abstract void setError(String error);
}
