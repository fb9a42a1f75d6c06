/*
 * Shifts the whole drawing right so that the left drawable and the text sit in the middle of the
 * content width together. Views without a left drawable draw as usual.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose left drawable and text are centred together as one block. */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			float textWidth = getPaint().measureText(getText().toString());
			float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
			float available = getWidth() - getPaddingLeft() - getPaddingRight();
			canvas.save();
			// Example: 200 available, text 80 + drawable 20 + padding 10 = 110, so the shift is
			// 45. Content wider than the space is not shifted at all.
			canvas.translate(Math.max(0, (available - bodyWidth) / 2), 0);
			super.onDraw(canvas);
			// The restore keeps the translation from carrying over to later drawing on the canvas.
			canvas.restore();
			return;
		}
		super.onDraw(canvas);
	}
}
