/*
 * Overlays the mixed-video preview and turns finger drags into movement requests for individual
 * video regions. setFrames converts layout rectangles into pixel frames of this view. A touch-down
 * picks the frame under the finger. Each move reports the finger's offset since the previous
 * event, together with that frame's pixel size, to the OnFramesMove listener. While a frame is
 * picked, onDraw outlines it in red.
 */
package cn.symetix.gallavia.record.mixvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MixVideoTouchView extends View implements View.OnTouchListener {
	
	boolean mEnable = false;
	private static final int DEFAULT_RECT_SIZE = 2;
	/**
	 * Index into videoFrames of the frame being dragged; -1 means none is picked and nothing is
	 * drawn.
	 */
	private int mShowIndex = -1;

	private VideoFrame[] videoFrames = null;
	private OnFramesMove mFramesMove = null;

	public void setOnFramesMove(OnFramesMove framesMove) {
		mFramesMove = framesMove;
	}

	/**
	 * Caches a region's pixel rectangle for hit-testing and its pixel size for the move callback.
	 */
	private class VideoFrame {
		RectF rectF;

		float width;
		float height;
	}

	public MixVideoTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setColor(0xffff0000);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);

		this.setOnTouchListener(this);
	}

	/**
	 * Needs the view already laid out, since pixel sizes come from getWidth/getHeight. Null or
	 * empty input clears the frames and disables touch handling.
	 */
	public synchronized void setFrames(MixVideoRect[] rects) {
		if (rects == null || rects.length == 0) {
			videoFrames = null;
			mEnable = false;
			return;
		}

		// Reuses the existing array and frame objects when the count is unchanged, so repeated
		// calls avoid new allocations.
		if (videoFrames == null || videoFrames.length != rects.length) {
			videoFrames = new VideoFrame[rects.length];
		}
		mEnable = true;
		mShowIndex = -1;

		int viewW = getWidth();
		int viewH = getHeight();

		for (int i = 0; i < rects.length; i++) {
			MixVideoRect rect = rects[i];

			// Each rect value scales the view size: for example, beginX 0.5 and width 0.25 in a
			// 1080-pixel-wide view give left 540, width 270 and right 810.
			float left = viewW * rect.beginX;
			float top = viewH * rect.beginY;
			float width = viewW * rect.width;
			float height = viewH * rect.height;

			float right = left + width;
			float bottom = top + height;

			VideoFrame frame;

			if (videoFrames[i] == null) {
				frame = new VideoFrame();
				frame.rectF = new RectF();
			} else {
				frame = videoFrames[i];
				if (frame.rectF == null) {
					frame.rectF = new RectF();
				}
			}

			if (frame.rectF == null) {
				frame.rectF = new RectF(left, top, right, bottom);
			} else {
				frame.rectF.set(left, top, right, bottom);
			}

			frame.width = width;
			frame.height = height;

			videoFrames[i] = frame;
		}
	}

	public void enableShowFrames(boolean enable) {
		mEnable = enable;
		mShowIndex = -1;
		invalidate();
	}

	public void resetInvalidate() {
		mShowIndex = -1;
		invalidate();
	}

	float beginX, beginY;
	float lastX, lastY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!mEnable) {
			mShowIndex = -1;
			invalidate();
			return false;
		}

		if (videoFrames == null || videoFrames.length == 0) {
			mShowIndex = -1;
			invalidate();
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			beginX = event.getX();
			beginY = event.getY();

			lastX = beginX;
			lastY = beginY;

			mShowIndex = -1;

			// Checks every frame without stopping early, so where frames overlap the highest
			// matching index wins.
			for (int i = 0; i < videoFrames.length; i++) {
				VideoFrame videoFrame = videoFrames[i];
				if (videoFrame != null) {
					if (videoFrame.rectF.contains(beginX, beginY)) {
						mShowIndex = i;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mFramesMove != null) {
				// Deltas are taken from the previous event rather than from the touch-down point,
				// so the listener receives small increments to add up.
				float moveX = event.getX() - lastX;
				float moveY = event.getY() - lastY;

				if (mShowIndex >= 0 && mShowIndex < videoFrames.length) {
					mFramesMove.onFrameMove(mShowIndex, moveX, moveY, videoFrames[mShowIndex].width,
							videoFrames[mShowIndex].height);
				}

				// lastX/lastY only advance while a listener is set.
				lastX = event.getX();
				lastY = event.getY();
			}

			break;
		case MotionEvent.ACTION_UP:
			mShowIndex = -1;
			break;
		}
		// Redraws after every event so the outline follows selection and clears on release.
		invalidate();

		// Returning false leaves the event unconsumed by this listener.
		return false;
	}

	Paint paint;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		canvas.restore();

		// Guards against frames replaced by setFrames while an index from an earlier touch is
		// still held.
		if (mEnable && videoFrames != null && videoFrames.length > 0
				&& mShowIndex >= 0 && mShowIndex < videoFrames.length) {
			canvas.drawRect(videoFrames[mShowIndex].rectF, paint);
		}
	}

	public interface OnFramesMove {
		void onFrameMove(int index, float moveX, float moveY, float width,
				float height);
	}

}
