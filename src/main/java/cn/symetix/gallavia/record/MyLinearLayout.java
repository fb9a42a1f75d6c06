/*
 * LinearLayout that draws a marker icon over a seek position, plus a background bitmap below it
 * that disappears three seconds after the last position update.
 */
package cn.symetix.gallavia.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.symetix.gallavia.R;

public class MyLinearLayout extends LinearLayout {
	private final static String TAG = "MyLinearLayout";

	private Bitmap mark_icon, mark_bg;
	private float cover_pos_x;
	private int seekbarHeight;

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default; this turns it on so the markers are drawn.
		setWillNotDraw(false);
	}

	public MyLinearLayout(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	Handler	handler	= new Handler();

	public void setCoverPosition(SeekBar seekbar, int progress) {
		seekbarHeight = seekbar.getHeight();
		// Maps progress onto the content width. Example: progress 30 of 100, width 400 with 20 px
		// padding on each side gives 0.3 × 360 + 20 = 128.
		cover_pos_x = (float) progress / (float) seekbar.getMax() * (float) (getWidth() - getPaddingLeft() - getPaddingRight()) + getPaddingLeft();
		if (mark_icon == null) {
			mark_icon = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.mark_icon)).getBitmap();
		}
		if (mark_bg == null) {
			mark_bg = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.mark_bg)).getBitmap();
		}

		invalidate();
		// Cancelling first restarts the three-second hide timer on each update.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Only the background is hidden; the next setCoverPosition call reloads it.
				mark_bg = null;
				invalidate();
			}
		}, 3000);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mark_icon != null) {
			canvas.drawBitmap(mark_icon, cover_pos_x - mark_icon.getWidth() / 2, 0, null);
			if (mark_bg != null) {
				// Both bitmaps are centred on cover_pos_x, and the background sits 2 px below the
				// icon.
				canvas.drawBitmap(mark_bg, cover_pos_x - mark_bg.getWidth() / 2, mark_icon.getHeight() + 2, null);
			}
		}
	}
}
