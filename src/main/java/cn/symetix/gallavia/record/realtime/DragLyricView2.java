/*
 * Drag lyric view that keeps a reference to itself typed as a ScrollView, which compiles only
 * because a superclass is one.
 */
package cn.symetix.gallavia.record.realtime;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DragLyricView2 extends DragLyricView {
	final ScrollView sc;
	boolean isUp,isDown;
	public DragLyricView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		sc = this;
	}
}
