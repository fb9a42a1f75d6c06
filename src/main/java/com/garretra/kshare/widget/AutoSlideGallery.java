/*
 * Gallery that can step its selection on a timer, bouncing between the first and last item.
 * startAutoSlide, which does nothing unless auto slide was enabled first, schedules a Timer task
 * every mDelay ms that posts a message to a Handler, and the handler moves the selection one item.
 * A touch down cancels the timer and a touch up or cancel restarts it. A fling moves exactly one
 * item; with touch disabled, touches and flings are ignored.
 */
package com.garretra.kshare.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 可自动轮播的Gallery
 * 
 */
public class AutoSlideGallery extends Gallery {

	/** 定时信息 */
	private static final int MSG_AUTO_SLIDE = 1;

	/** 是否自动播放标志 */
	private boolean mIsAutoSlide;

	/** 自动播放时间间隔 */
	private long mDelay;

	private TimerTask		mTimerTask;
	
	private Timer			mTimer;

	/**
	 * 控制自动播放的Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler;

	/**
	 * Current bounce direction, flipped by the handler at either end of the list.
	 */
	private boolean isSrollLeft;
	private static final long DEFAULT_DELAY = 2000;
	private static final boolean DEFAULT_AUTO_SLIDE = false;

	private boolean isCanOnTouchEvent;

	private static final boolean DEFAULT_CAN_ONTOUCN = true;
	
	public AutoSlideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public void setAutoSlide(boolean isAutoSlide) {
		mIsAutoSlide = isAutoSlide;
	}
	
	public void setCanOnTouchEvent(boolean canOnTouch){
		this.isCanOnTouchEvent = canOnTouch;
	}
	
	public void setDelay(long delay){
		this.mDelay = delay;
	}

	public boolean isAutoSlide() {
		return mIsAutoSlide;
	}

	public boolean isCanOnTouchEvent() {
		return isCanOnTouchEvent;
	}

	public long getDelay() {
		return mDelay;
	}


	private void init() {
		// 初始化成员变量
		mDelay = DEFAULT_DELAY;
		mIsAutoSlide = DEFAULT_AUTO_SLIDE;
		
		isCanOnTouchEvent = DEFAULT_CAN_ONTOUCN;
	}

	public void startAutoSlide() {
		if (!mIsAutoSlide) {
			return;
		}

		// A cancelled Timer or TimerTask cannot be scheduled again, so both are rebuilt; this also
		// keeps repeated calls from stacking timers.
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}

		if (null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		if (null == mHandler) {
			// A Handler built without a looper binds to the calling thread's looper, where the
			// slide steps then run.
			mHandler = new AutoSlideHandler();
		}

		if (null == mTimerTask) {
			mTimerTask = new AutoSlideTimerTask();
		}

		if (null == mTimer) {
			mTimer = new Timer();
		}

		mTimer.schedule(mTimerTask, mDelay, mDelay);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(this.isCanOnTouchEvent == true){
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (mIsAutoSlide) {
					this.cancelAutoSlide();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsAutoSlide) {
					this.startAutoSlide();
				}
				break;
			}
			return super.onTouchEvent(event);
		}else{
			return false;
		}
	}

	public void cancelAutoSlide() {
		if (null != mHandler) {
			// Clearing the handler first means a task run already in progress reads null and sends
			// nothing.
			mHandler = null;
		}

		if (null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (this.isCanOnTouchEvent == true) {
			// A positive velocity means the finger moved right, which shows the previous item; the
			// fling is consumed even when touch is disabled.
			if (velocityX > 0) {
				scrollToLeft();
			} else {
				scrollToRight();
			}
		}
		return true;
	}

	private void scrollToRight() {
		// The small scroll plus the D-pad key move the selection by one item.
		this.onScroll(null, null, 1, 0);
		super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}

	private void scrollToLeft() {
		this.onScroll(null, null, -1, 0);
		super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	}


	class AutoSlideTimerTask extends TimerTask {

		@Override
		public void run() {
			Handler handler = mHandler;
			if (null != handler) {
				handler.sendEmptyMessage(MSG_AUTO_SLIDE);
			}
		}
	}


	class AutoSlideHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AUTO_SLIDE:

				// With 3 items the position runs 0, 1, 2, 1, 0, 1 and so on; with one item both
				// checks match and it scrolls right.
				if (getSelectedItemPosition() == getCount() - 1) {
					isSrollLeft = true;
				}

				if (getSelectedItemPosition() == 0) {
					isSrollLeft = false;
				}

				if (isSrollLeft) {
					scrollToLeft();
				} else {
					scrollToRight();
				}

				break;
			}
		}
	}
}
