/*
 * Paints a progress drawable behind its own text, clipped from the left to the download percentage
 * of its width. A progress of -1 means no bar. Any value of zero or more also replaces the text
 * with "downloading".
 */
package cn.symetix.gallavia.record.realtime.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.symetix.gallavia.R;

public class ThemeDownloadTextView extends TextView {
	int progress = -1;
	final Drawable draw_progress = getContext()
			.getResources()
			.getDrawable(R.drawable.bg_theme_progress);

	public ThemeDownloadTextView(Context context) {
		super(context);
	}

	public ThemeDownloadTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemeDownloadTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setProgress(int pro) {
		progress = pro;

		if (progress >= 0) setText(R.string.downloading);

		// postInvalidate lets this be called off the UI thread.
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		draw_progress.setBounds(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (progress >= 0) {
			final int w = getWidth();

			canvas.save();
			// Multiplying before dividing keeps integer precision. For example, a width of 200
			// with progress 42 clips to 84 px, and 100 covers the full width.
			canvas.clipRect(0, 0, w * progress / 100, getHeight());
			draw_progress.draw(canvas);
			canvas.restore();
		}

		// The bar is drawn before super.onDraw so the text appears on top of it.
		super.onDraw(canvas);
	}
}
