/*
 * Adds no behaviour of its own: each constructor passes straight to PlayImageView_New, so layouts
 * can use this class name.
 */
package cn.symetix.gallavia.player;

import android.content.Context;
import android.util.AttributeSet;

public class PlayImageView extends PlayImageView_New {

	public PlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PlayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	public PlayImageView(Context context) {
		super(context);
	}
}
