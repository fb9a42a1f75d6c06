/*
 * A PlayerImageView subclass that adds no behaviour; each constructor passes straight to the
 * matching parent constructor.
 */
package cn.symetix.gallavia.room.agora.ui;

import android.content.Context;
import android.util.AttributeSet;

public class PlayerImageView2 extends PlayerImageView {
	public PlayerImageView2(Context context) {
		super(context);
	}

	public PlayerImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
