/*
 * A SeekBar subclass with no behaviour of its own; each of its three constructors passes its
 * arguments to the matching SeekBar constructor.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class RulerSeekBar extends SeekBar {
	public RulerSeekBar(Context context) {
		super(context);
	}

	public RulerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RulerSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
