/*
 * Runs a picture slideshow on a SurfaceView, drawn by a background ViewThread. Callers call
 * setTotalNum, then add paths with addLoadFile while the thread is running. On each pass the
 * thread locks the whole canvas, sleeps, clears it and calls computerBitmap. computerBitmap picks
 * the next path in order or at random, decodes it and plays one transition effect a step per
 * frame. It then holds the last frame for a countdown and moves on. The surface callbacks start
 * the thread on first creation, pause it on destroy and resume it on recreation, all through the
 * shared mThreadState.
 */
package com.garretra.kshare.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ShowPicView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * The run loop exits only on STOP and idles in 300 ms sleeps on PAUSE; any other value skips
	 * drawing without sleeping.
	 */
	private static final int THREAD_STATE_STOP = 0;
	private static final int THREAD_STATE_RUN = 1;
	private static final int THREAD_STATE_PAUSE = 2;

	private Context mContext;
	/**
	 * Written by ViewThread.setThreadState and read by both the outer view's pause and resume
	 * checks and the run loop.
	 */
	private int mThreadState;
	public List<String> filePaths;

	private int mDrawType;
	private int mDrawSwitchTime;
	private int mShowTime;
	private int mReadFileType;

	private ViewThread thread;
	/**
	 * Expected number of pictures: 0 makes computerBitmap show the no-pictures text, while a
	 * nonzero value with an empty list shows the preparing text.
	 */
	private int totalNum = 0;
	private boolean threadStarted = false;

	public void setTotalNum(int num) {
		totalNum = num;
		// filePaths stays null until this is called, so it must come before
		// addLoadFile. Calling it again replaces the list and drops paths already added.
		filePaths = Collections
				.synchronizedList(new ArrayList<String>(num));
	}

	/**
	 * The thread reads this list while paths are still being added; sequential mode compares
	 * against the current size, so later paths join the rotation.
	 */
	public void addLoadFile(String filePath) {
		filePaths.add(filePath);
	}

	public void setDrawType(int type) {
		mDrawType = type;
	}

	/**
	 * Milliseconds slept before every transition frame, so it paces the animation; 0 draws frames
	 * back to back.
	 */
	public void setDrawSwitchTime(int time) {
		mDrawSwitchTime = time;
	}

	/**
	 * The hold after a transition lasts mShowTime * 10 passes of 300 ms each, so a show time of 2
	 * gives 20 passes, about 6 seconds plus drawing time.
	 */
	public void setShowTime(int time) {
		mShowTime = time;
	}

	/**
	 * 0 steps through the list in order and wraps to the start; any other value picks a random
	 * index each time, so repeats can occur.
	 */
	public void setReadFileType(int type) {
		mReadFileType = type;
	}

	/**
	 * Only a running thread is paused, so a stopped thread stays stopped.
	 */
	public void pauseThread() {
		if (mThreadState == THREAD_STATE_RUN) {
			thread.setThreadState(THREAD_STATE_PAUSE);
		}
	}

	/**
	 * Sets RUN from either PAUSE or STOP, but only changes the state field that the run loop
	 * polls.
	 */
	public void resumeThread() {
		if (mThreadState == THREAD_STATE_PAUSE
				|| mThreadState == THREAD_STATE_STOP) {
			thread.setThreadState(THREAD_STATE_RUN);
		}
	}

	/**
	 * Blocks the caller until the run loop sees STOP and returns, retrying join whenever the
	 * caller is interrupted.
	 */
	public void stopThread() {
		thread.setThreadState(THREAD_STATE_STOP);
		boolean retry = true;
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Holds all animation state; it is touched only from run and its helpers, apart from
	 * setThreadState and setScreenSize.
	 */
	private class ViewThread extends Thread {
		private static final int DRAW_TYPE_VMOVE = 0;
		private static final int DRAW_TYPE_HMOVE = 1;
		private static final int DRAW_TYPE_VMELT = 2;
		private static final int DRAW_TYPE_HMELT = 3;
		private static final int DRAW_TYPE_APHLA = 4;
		private static final int DRAW_TYPE_VBYC = 5;
		private static final int DRAW_TYPE_HBYC = 6;
		/**
		 * Used as the nextInt bound for random effects, so the random choice is 0..6, and also as
		 * the marker for the decode-error text.
		 */
		private static final int DRAW_TYPE_MAX = 7; // keep last

		/**
		 * MOVE_STEP is in pixels per frame for the move and melt effects, ALPHA_STEP in alpha
		 * units per frame, and BYC_STEP in pixels per frame within one 40-pixel band.
		 */
		private static final int MOVE_STEP = 15;
		private static final int ALPHA_STEP = 4;
		private static final int BYC_STEP = 2;
		private static final int BYC_ITEM_HIGHT = 40;

		private SurfaceHolder mSurfaceHolder;
		private int mScreenWidth;
		private int mScreenHeight;

		private Paint mPaint;
		private Bitmap mDrawingBitmap;

		private int mCurrentDrawType;
		/**
		 * Index into filePaths of the picture being shown; it is advanced before decoding, so in
		 * order mode with two or more paths the first picture shown is index 1.
		 */
		private int mReadFileIndex;
		/**
		 * True while a transition or error hold is still in progress; when it is false,
		 * computerBitmap may advance once mShowDelayCounter reaches 0.
		 */
		private boolean mDrawing;
		private int mShowDelayCounter; // use as show a bitmap time * 10
		/**
		 * Per-frame increment; the effects shrink it to the remaining distance, so after the final
		 * frame it is 0 and later redraws repeat the finished frame.
		 */
		private int mStep;
		private Random mRnd;

		/**
		 * Progress of the current effect, in pixels for move, melt and blinds and in alpha units
		 * for the fade.
		 */
		private int mMovingDistance;
		/**
		 * Reused on every frame to avoid allocation; each effect's init branch overwrites all four
		 * sides.
		 */
		private Rect mDrawSrcRect;
		private Rect mDrawDstRect;

		// for show text
		private boolean mTextMoveDirection;
		/**
		 * Left x of the bouncing text; mTextMoveDirection true means it moves right.
		 */
		private int mTextMovePosition;

		public ViewThread(SurfaceHolder surfaceHolder) {
			mSurfaceHolder = surfaceHolder;

			mThreadState = THREAD_STATE_STOP;

			mPaint = new Paint();
			mPaint.setSubpixelText(true);
			mPaint.setAntiAlias(true);

			mDrawingBitmap = null;

			mCurrentDrawType = 0;
			// mShowTime is still 0 when the constructor runs, so the countdown starts at 0 and the
			// first pass advances at once.
			mShowDelayCounter = mShowTime;
			mReadFileIndex = 0;
			mDrawing = false;

			mRnd = new Random();
			mMovingDistance = 0;
			mDrawSrcRect = new Rect();
			mDrawDstRect = new Rect();

			mTextMoveDirection = true;
			mTextMovePosition = 0;
		}

		public void setThreadState(int state) {
			mThreadState = state;
		}

		public void setScreenSize(int width, int height) {
			mScreenWidth = width;
			mScreenHeight = height;
		}

		/**
		 * Returns false, keeping the previous bitmap, when the index is past the list end or the
		 * decode returns null. It passes UIUtil's screen width, not the surface size, as both
		 * target dimensions.
		 */
		private boolean decodeBitmap(int fileIndex) {
			if (fileIndex < filePaths.size()) {
				Bitmap bitmap = null;
				bitmap = ImageUtil.decodeFile(
						filePaths.get(fileIndex),
						UIUtil.getInstance().getmScreenWidth(),
						UIUtil.getInstance().getmScreenWidth(),
						ImageUtil.ScalingLogic.CROP);
				if (bitmap != null) {
					Bitmap scaleBitmap = ImageUtil.createScaledBitmap(bitmap, UIUtil
							.getInstance().getmScreenWidth(), UIUtil
							.getInstance().getmScreenWidth(),
							ImageUtil.ScalingLogic.CROP);
					// The intermediate bitmap is released once the scaled copy exists.
					bitmap.recycle();

					// The old picture is recycled only after a new one decoded, so a failed decode
					// leaves mDrawingBitmap as it was.
					if (mDrawingBitmap != null && !mDrawingBitmap.isRecycled()) {
						mDrawingBitmap.recycle();
						mDrawingBitmap = null;
					}

					mDrawingBitmap = scaleBitmap;
					return true;
				}
			}
			return false;
		}

		// distance as bottom(clip)
		private void verticalMove(Canvas canvas, boolean isInit) {
			// Slides the picture down from the top edge until it is centred. With screen height
			// 800 and bitmap height 480, the total is 640: the bottom rows are revealed at y 0
			// until distance 480, then the whole image moves down to top 160, taking 43 steps of
			// 15.
			int distanceTotal = (mScreenHeight + mDrawingBitmap.getHeight()) / 2;
			if (isInit) {
				mMovingDistance = 0;
				mStep = MOVE_STEP;

				mDrawSrcRect.left = 0;
				mDrawSrcRect.top = mDrawingBitmap.getHeight();
				mDrawSrcRect.right = mDrawingBitmap.getWidth();
				mDrawSrcRect.bottom = mDrawingBitmap.getHeight();

				mDrawDstRect.left = (mScreenWidth - mDrawingBitmap.getWidth()) / 2;
				mDrawDstRect.top = 0;
				mDrawDstRect.right = mDrawDstRect.left + mDrawSrcRect.width();
				mDrawDstRect.bottom = mDrawDstRect.top + mDrawSrcRect.height();
			} else {
				// The clamp makes the distance land exactly on the total, so the last frame is
				// centred rather than overshooting.
				if (mStep > distanceTotal - mMovingDistance) {
					mStep = distanceTotal - mMovingDistance;
				}
				mMovingDistance += mStep;
				if (mMovingDistance >= distanceTotal) {
					mDrawing = false;
				}
				mDrawSrcRect.left = 0;
				// Before the whole height is revealed, only the bottom mMovingDistance rows are
				// drawn at the top of the screen.
				if (mDrawingBitmap.getHeight() > mMovingDistance) {
					mDrawSrcRect.top = mDrawingBitmap.getHeight()
							- mMovingDistance;
				} else {
					mDrawSrcRect.top = 0;
				}
				mDrawSrcRect.right = mDrawingBitmap.getWidth();
				mDrawSrcRect.bottom = mDrawingBitmap.getHeight();

				mDrawDstRect.left = (mScreenWidth - mDrawingBitmap.getWidth()) / 2;
				if (mDrawingBitmap.getHeight() > mMovingDistance) {
					mDrawDstRect.top = 0;
				} else {
					mDrawDstRect.top = mMovingDistance
							- mDrawingBitmap.getHeight();
				}
				mDrawDstRect.right = mDrawDstRect.left + mDrawSrcRect.width();
				mDrawDstRect.bottom = mDrawDstRect.top + mDrawSrcRect.height();
			}
			canvas.drawBitmap(mDrawingBitmap, mDrawSrcRect, mDrawDstRect, mPaint);
		}

		// distance as right(clip)
		private void horizontalMove(Canvas canvas, boolean isInit) {
			// Same scheme as verticalMove along x: the right-hand columns appear at the left edge,
			// then the picture moves right until left equals (screenWidth - width) / 2.
			int distanceTotal = (mScreenWidth + mDrawingBitmap.getWidth()) / 2;
			if (isInit) {
				mMovingDistance = 0;
				mStep = MOVE_STEP;

				mDrawSrcRect.left = mDrawingBitmap.getWidth();
				mDrawSrcRect.top = 0;
				mDrawSrcRect.right = mDrawingBitmap.getWidth();
				mDrawSrcRect.bottom = mDrawingBitmap.getHeight();

				mDrawDstRect.left = 0;
				mDrawDstRect.top = (mScreenHeight - mDrawingBitmap.getHeight()) / 2;
				mDrawDstRect.right = mDrawDstRect.left + mDrawSrcRect.width();
				mDrawDstRect.bottom = mDrawDstRect.top + mDrawSrcRect.height();

			} else {
				if (mStep > distanceTotal - mMovingDistance) {
					mStep = distanceTotal - mMovingDistance;
				}
				mMovingDistance += mStep;
				if (mMovingDistance >= distanceTotal) {
					mDrawing = false;
				}
				if (mDrawingBitmap.getWidth() > mMovingDistance) {
					mDrawSrcRect.left = mDrawingBitmap.getWidth()
							- mMovingDistance;
				} else {
					mDrawSrcRect.left = 0;
				}
				mDrawSrcRect.top = 0;
				mDrawSrcRect.right = mDrawingBitmap.getWidth();
				mDrawSrcRect.bottom = mDrawingBitmap.getHeight();

				if (mDrawingBitmap.getWidth() > mMovingDistance) {
					mDrawDstRect.left = 0;
				} else {
					mDrawDstRect.left = mMovingDistance
							- mDrawingBitmap.getWidth();
				}
				mDrawDstRect.top = (mScreenHeight - mDrawingBitmap.getHeight()) / 2;
				mDrawDstRect.right = mDrawDstRect.left + mDrawSrcRect.width();
				mDrawDstRect.bottom = mDrawDstRect.top + mDrawSrcRect.height();
			}
			canvas.drawBitmap(mDrawingBitmap, mDrawSrcRect, mDrawDstRect, mPaint);
		}

		/**
		 * Reveals the centred picture from its top row downward, growing the source rectangle
		 * until it covers the full height.
		 */
		private void verticalMelt(Canvas canvas, boolean isInit) {
			if (isInit) {
				mMovingDistance = 0;
				mStep = MOVE_STEP;

				mDrawSrcRect.left = 0;
				mDrawSrcRect.top = 0;
				mDrawSrcRect.right = mDrawingBitmap.getWidth();
				mDrawSrcRect.bottom = mMovingDistance;

				mDrawDstRect.left = (mScreenWidth - mDrawingBitmap.getWidth()) / 2;
				mDrawDstRect.top = (mScreenHeight - mDrawingBitmap.getHeight()) / 2;
				mDrawDstRect.right = mDrawDstRect.left + mDrawSrcRect.width();
				mDrawDstRect.bottom = mDrawDstRect.top + mDrawSrcRect.height();

			} else {
				if (mStep > mDrawingBitmap.getHeight() - mMovingDistance) {
					mStep = mDrawingBitmap.getHeight() - mMovingDistance;
				}
				mMovingDistance += mStep;
				if (mMovingDistance >= mDrawingBitmap.getHeight()) {
					mDrawing = false;
				}

				mDrawSrcRect.left = 0;
				mDrawSrcRect.top = 0;
				mDrawSrcRect.right = mDrawingBitmap.getWidth();
				mDrawSrcRect.bottom = mMovingDistance;

				mDrawDstRect.left = (mScreenWidth - mDrawingBitmap.getWidth()) / 2;
				mDrawDstRect.top = (mScreenHeight - mDrawingBitmap.getHeight()) / 2;
				mDrawDstRect.right = mDrawDstRect.left + mDrawSrcRect.width();
				mDrawDstRect.bottom = mDrawDstRect.top + mDrawSrcRect.height();
			}

			canvas.drawBitmap(mDrawingBitmap, mDrawSrcRect, mDrawDstRect, mPaint);
		}

		/**
		 * Reveals the centred picture from its left column rightward until the full width is
		 * shown.
		 */
		private void horizontalMelt(Canvas canvas, boolean isInit) {
			if (isInit) {
				mMovingDistance = 0;
				mStep = MOVE_STEP;

				mDrawSrcRect.left = 0;
				mDrawSrcRect.top = 0;
				mDrawSrcRect.right = mMovingDistance;
				mDrawSrcRect.bottom = mDrawingBitmap.getHeight();

				mDrawDstRect.left = (mScreenWidth - mDrawingBitmap.getWidth()) / 2;
				mDrawDstRect.top = (mScreenHeight - mDrawingBitmap.getHeight()) / 2;
				mDrawDstRect.right = mDrawDstRect.left + mDrawSrcRect.width();
				mDrawDstRect.bottom = mDrawDstRect.top + mDrawSrcRect.height();

			} else {
				if (mStep > mDrawingBitmap.getWidth() - mMovingDistance) {
					mStep = mDrawingBitmap.getWidth() - mMovingDistance;
				}
				mMovingDistance += mStep;
				if (mMovingDistance >= mDrawingBitmap.getWidth()) {
					mDrawing = false;
				}

				mDrawSrcRect.left = 0;
				mDrawSrcRect.top = 0;
				mDrawSrcRect.right = mMovingDistance;
				mDrawSrcRect.bottom = mDrawingBitmap.getHeight();

				mDrawDstRect.left = (mScreenWidth - mDrawingBitmap.getWidth()) / 2;
				mDrawDstRect.top = (mScreenHeight - mDrawingBitmap.getHeight()) / 2;
				mDrawDstRect.right = mDrawDstRect.left + mDrawSrcRect.width();
				mDrawDstRect.bottom = mDrawDstRect.top + mDrawSrcRect.height();
			}

			canvas.drawBitmap(mDrawingBitmap, mDrawSrcRect, mDrawDstRect, mPaint);
		}

		/**
		 * Blinds effect: one band 0..40 pixels tall grows 2 pixels per frame, 20 frames in all,
		 * and is copied every 40 pixels down the picture.
		 */
		private void verticalBYC(Canvas canvas, boolean isInit) {
			if (isInit) {
				mMovingDistance = 0;
				mStep = BYC_STEP;

				mDrawSrcRect.left = 0;
				mDrawSrcRect.top = 0;
				mDrawSrcRect.right = mDrawingBitmap.getWidth();
				mDrawSrcRect.bottom = mMovingDistance;

				mDrawDstRect.left = (mScreenWidth - mDrawingBitmap.getWidth()) / 2;
				mDrawDstRect.top = (mScreenHeight - mDrawingBitmap.getHeight()) / 2;
				mDrawDstRect.right = mDrawDstRect.left + mDrawSrcRect.width();
				mDrawDstRect.bottom = mDrawDstRect.top + mDrawSrcRect.height();
			} else {
				if (mStep > BYC_ITEM_HIGHT - mMovingDistance) {
					mStep = BYC_ITEM_HIGHT - mMovingDistance;
				}
				mMovingDistance += mStep;
				if (mMovingDistance >= BYC_ITEM_HIGHT) {
					mDrawing = false;
				}

				mDrawSrcRect.left = 0;
				mDrawSrcRect.top = 0;
				mDrawSrcRect.right = mDrawingBitmap.getWidth();
				mDrawSrcRect.bottom = mMovingDistance;

				mDrawDstRect.left = (mScreenWidth - mDrawingBitmap.getWidth()) / 2;
				mDrawDstRect.top = (mScreenHeight - mDrawingBitmap.getHeight()) / 2;
				mDrawDstRect.right = mDrawDstRect.left + mDrawSrcRect.width();
				mDrawDstRect.bottom = mDrawDstRect.top + mDrawSrcRect.height();
			}

			// Counts the full bands before the last one, so ceil(height / 40) bands are drawn.
			// Height 480 gives 11 in the loop plus one at 440, and height 500 gives 12 plus one at
			// 480 that is clipped to 500.
			int downCount = (mDrawingBitmap.getHeight() - 1) / BYC_ITEM_HIGHT;

			Rect src = new Rect(mDrawSrcRect);
			Rect dst = new Rect(mDrawDstRect);
			for (int i = 0; i < downCount; i++) {
				canvas.drawBitmap(mDrawingBitmap, src, dst, mPaint);

				src.top += BYC_ITEM_HIGHT;
				src.bottom += BYC_ITEM_HIGHT;
				dst.top += BYC_ITEM_HIGHT;
				dst.bottom += BYC_ITEM_HIGHT;
			}

			// Clipping the last band keeps the source inside the bitmap; the destination is cut to
			// the same height so it is not stretched.
			if (src.bottom > mDrawingBitmap.getHeight()) {
				src.bottom = mDrawingBitmap.getHeight();
				dst.bottom = dst.top + src.height();
			}
			canvas.drawBitmap(mDrawingBitmap, src, dst, mPaint);
		}

		/**
		 * Same banding as verticalBYC, with 40-pixel-wide vertical strips that widen to the right.
		 */
		private void horizontalBYC(Canvas canvas, boolean isInit) {
			if (isInit) {
				mMovingDistance = 0;
				mStep = BYC_STEP;

				mDrawSrcRect.left = 0;
				mDrawSrcRect.top = 0;
				mDrawSrcRect.right = mMovingDistance;
				mDrawSrcRect.bottom = mDrawingBitmap.getHeight();

				mDrawDstRect.left = (mScreenWidth - mDrawingBitmap.getWidth()) / 2;
				mDrawDstRect.top = (mScreenHeight - mDrawingBitmap.getHeight()) / 2;
				mDrawDstRect.right = mDrawDstRect.left + mDrawSrcRect.width();
				mDrawDstRect.bottom = mDrawDstRect.top + mDrawSrcRect.height();
			} else {
				if (mStep > BYC_ITEM_HIGHT - mMovingDistance) {
					mStep = BYC_ITEM_HIGHT - mMovingDistance;
				}
				mMovingDistance += mStep;
				if (mMovingDistance >= BYC_ITEM_HIGHT) {
					mDrawing = false;
				}

				mDrawSrcRect.left = 0;
				mDrawSrcRect.top = 0;
				mDrawSrcRect.right = mMovingDistance;
				mDrawSrcRect.bottom = mDrawingBitmap.getHeight();

				mDrawDstRect.left = (mScreenWidth - mDrawingBitmap.getWidth()) / 2;
				mDrawDstRect.top = (mScreenHeight - mDrawingBitmap.getHeight()) / 2;
				mDrawDstRect.right = mDrawDstRect.left + mDrawSrcRect.width();
				mDrawDstRect.bottom = mDrawDstRect.top + mDrawSrcRect.height();
			}

			int downCount = (mDrawingBitmap.getWidth() - 1) / BYC_ITEM_HIGHT;

			Rect src = new Rect(mDrawSrcRect);
			Rect dst = new Rect(mDrawDstRect);
			for (int i = 0; i < downCount; i++) {
				canvas.drawBitmap(mDrawingBitmap, src, dst, mPaint);

				src.left += BYC_ITEM_HIGHT;
				src.right += BYC_ITEM_HIGHT;
				dst.left += BYC_ITEM_HIGHT;
				dst.right += BYC_ITEM_HIGHT;
			}

			if (src.right > mDrawingBitmap.getWidth()) {
				src.right = mDrawingBitmap.getWidth();
				dst.right = dst.left + src.width();
			}
			canvas.drawBitmap(mDrawingBitmap, src, dst, mPaint);
		}

		// distance as alpha
		private void Alpha(Canvas canvas, boolean isInit) {
			// Fades the centred picture in by raising the paint alpha from 0.
			if (isInit) {
				mMovingDistance = 0;
				mStep = ALPHA_STEP;

				mDrawSrcRect.left = 0;
				mDrawSrcRect.top = 0;
				mDrawSrcRect.right = mDrawingBitmap.getWidth();
				mDrawSrcRect.bottom = mDrawingBitmap.getHeight();

				mDrawDstRect.left = (mScreenWidth - mDrawingBitmap.getWidth()) / 2;
				mDrawDstRect.top = (mScreenHeight - mDrawingBitmap.getHeight()) / 2;
				mDrawDstRect.right = mDrawDstRect.left + mDrawSrcRect.width();
				mDrawDstRect.bottom = mDrawDstRect.top + mDrawSrcRect.height();

				mPaint.setAlpha(mMovingDistance);
			} else {
				// 255 / 4 needs 64 frames, with the last step clamped to 3 so alpha ends at
				// exactly 255.
				int distanceTotal = 255;
				if (mStep > distanceTotal - mMovingDistance) {
					mStep = distanceTotal - mMovingDistance;
				}
				mMovingDistance += mStep;
				if (mMovingDistance >= distanceTotal) {
					mDrawing = false;
				}
				mPaint.setAlpha(mMovingDistance);
			}
			canvas.drawBitmap(mDrawingBitmap, mDrawSrcRect, mDrawDstRect, mPaint);
		}

		/**
		 * Draws text bouncing 1 pixel per call between x 0 and screenWidth minus its width, with
		 * its baseline at half the surface height.
		 */
		private void showText(String text, Canvas canvas) {
			mPaint.setColor(Color.RED);
			mPaint.setTextSize(30);
			mPaint.setAntiAlias(true);

			float fontWidth = mPaint.measureText(text);
			if (mTextMoveDirection) {
				++mTextMovePosition;
				if (mTextMovePosition >= mScreenWidth - fontWidth) {
					mTextMoveDirection = false;
				}
			} else {
				--mTextMovePosition;
				if (mTextMovePosition <= 0) {
					mTextMoveDirection = true;
				}
			}

			// Also counts down the hold, which is how the decode-error text ends; the preparing
			// and no-pictures texts reach this with a count of 0 and change nothing.
			if (mShowDelayCounter > 0) {
				--mShowDelayCounter;
				if (mShowDelayCounter <= 0) {
					mDrawing = false;
				}
			}

			canvas.drawText(text, mTextMovePosition, mScreenHeight / 2, mPaint);
		}

		private void computerBitmap(Canvas canvas) {

			// A null list, or an empty one while pictures are expected, shows the "preparing" text
			// and keeps polling each frame until paths arrive.
			if (filePaths == null) {
				showText(mContext.getString(R.string.play_photo_preparing),
						canvas);
				return;
			} else if (filePaths.size() == 0 && totalNum != 0) {
				showText(mContext.getString(R.string.play_photo_preparing),
						canvas);
				return;
			}

			// Checked after the list checks, so an empty list with totalNum 0 shows the
			// no-pictures text.
			if (totalNum == 0) {
				showText(mContext.getString(R.string.play_photo_no_pictures),
						canvas);
				return;
			}

			boolean isInit = false; // if need to decode new bitmap

			// While a transition runs or the hold lasts, the current effect is redrawn with isInit
			// false; once finished, mStep is 0, so the final frame repeats.
			if (mDrawing || mShowDelayCounter > 0) {
				// Not do anything
			} else {
				// Next picture
				if (mReadFileType == 0) {
					// Compares against the current size, so with one path the index stays at 0.
					if (mReadFileIndex < (filePaths.size() - 1)) {
						mReadFileIndex++;
					} else {
						mReadFileIndex = 0;
					}
				} else {
					// Needs a non-empty list; the earlier checks return before this point when the
					// list is empty and pictures are expected.
					mReadFileIndex = mRnd.nextInt(filePaths.size());
				}
				mDrawing = true;
				if (decodeBitmap(mReadFileIndex)) {
					// A draw type of 0 picks a random effect for each picture; otherwise the type
					// minus 1 selects it, so 1 means vertical move. A value of 8 maps to the
					// error-text case, and larger values match no case and draw nothing.
					if (mDrawType == 0) {
						mCurrentDrawType = mRnd.nextInt(DRAW_TYPE_MAX);
					} else {
						mCurrentDrawType = mDrawType - 1;
					}
				} else {
					// A decode failure reuses DRAW_TYPE_MAX as the marker for the error text.
					// With a show time above 0, mDrawing stays true until showText counts
					// mShowDelayCounter down to 0. After that the next pass moves on to another file.
					mCurrentDrawType = DRAW_TYPE_MAX;
					if (mShowTime <= 0) {
						mDrawing = false;
					}
				}

				// Set for both success and failure; the run loop counts it down in 300 ms sleeps
				// once mDrawing is false.
				mShowDelayCounter = mShowTime * 10;
				isInit = true;
			}

			// A new picture runs its effect's init branch on this same pass, so the first frame of
			// each transition is drawn at zero progress.
			switch (mCurrentDrawType) {
			case DRAW_TYPE_VMOVE:
				verticalMove(canvas, isInit);
				break;
			case DRAW_TYPE_HMOVE:
				horizontalMove(canvas, isInit);
				break;
			case DRAW_TYPE_VMELT:
				verticalMelt(canvas, isInit);
				break;
			case DRAW_TYPE_HMELT:
				horizontalMelt(canvas, isInit);
				break;
			case DRAW_TYPE_APHLA:
				Alpha(canvas, isInit);
				break;
			case DRAW_TYPE_VBYC:
				verticalBYC(canvas, isInit);
				break;
			case DRAW_TYPE_HBYC:
				horizontalBYC(canvas, isInit);
				break;
			case DRAW_TYPE_MAX:
				showText(mContext.getString(R.string.play_photo_decode_error)
						+ filePaths.get(mReadFileIndex), canvas);
				break;
			}
		}

		/**
		 * Each pass sleeps before drawing: mDrawSwitchTime during a transition, 300 ms per hold
		 * count after it, and nothing when both are done.
		 */
		public void run() {

			Canvas canvas;
			while (mThreadState != THREAD_STATE_STOP) {
					// Paused passes never lock the canvas, so nothing is posted to a surface that
					// may be gone.
					if (mThreadState == THREAD_STATE_PAUSE) {
						try {
							Thread.sleep(300);
							continue;
						} catch (InterruptedException e) {
							e.printStackTrace();
							continue;
						}

					}
					
					canvas = null;
					synchronized (mSurfaceHolder) {
					// State is re-checked under the holder lock that surfaceDestroyed takes while
					// pausing, so a pause either lands before the canvas is locked or waits until
					// the frame is posted.
					if (mThreadState != THREAD_STATE_RUN) {
						continue;
					}
					try {
						canvas = mSurfaceHolder.lockCanvas(null);
						synchronized (mSurfaceHolder) {
							try {
								if (!mDrawing) {
									if (mShowDelayCounter > 0) {
										Thread.sleep(300);
										--mShowDelayCounter;
									}
								} else {
									Thread.sleep(mDrawSwitchTime);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							if (canvas != null) {
								// The CLEAR pass leaves every pixel fully transparent, so only
								// what computerBitmap draws shows over the content beneath the
								// top-ordered surface.
								canvas.drawARGB(255, 0, 0, 0);
								canvas.drawColor(0, PorterDuff.Mode.CLEAR);
								computerBitmap(canvas);
							}
						}

					} finally {
						// Posting in finally releases the canvas lock even if drawing throws.
						if (canvas != null) {
							mSurfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
					}
			}
		}
	}

	/**
	 * Configuration fields are set to defaults before the thread is built, because the ViewThread
	 * constructor reads mShowTime.
	 */
	public ShowPicView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		SurfaceHolder holder = getHolder();

		// The surface sits above the window and uses a transparent format, so cleared areas show
		// what lies under the view.
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);

		mDrawType = 0;
		mDrawSwitchTime = 0;
		mShowTime = 0;
		mReadFileType = 0;

		// The single ViewThread is created here and reused across surface recreations.
		thread = new ViewThread(holder);
		setFocusable(false);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Until this runs, the stored screen size is 0, which places centred effects toward the
		// top-left.
		thread.setScreenSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread can be started only once, so later surface creations resume the existing thread
		// instead.
		if (!threadStarted) {
			threadStarted = true;
			thread.setThreadState(THREAD_STATE_RUN);
			thread.start();
		} else {
			resumeThread();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Holding the same lock the run loop takes around each frame means the pause cannot land
		// in the middle of drawing.
		synchronized (holder) {
			pauseThread();
		}
	}
}
