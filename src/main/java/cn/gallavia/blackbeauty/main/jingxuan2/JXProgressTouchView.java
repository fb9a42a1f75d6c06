/*
 * Transparent strip that turns taps and horizontal drags into progress changes on a PlayerSeekBar3
 * for the home player page. The host forwards events through dispatchTouchEvent(ev, isIntercept).
 * Events are ignored unless the activity is on the home page in JX2 mode with the comment panel
 * hidden. A down records the position and, 100 ms later, forwards a copy of itself to the player
 * fragment and the seek bar. A move of more than 5 px shifts progress by the relative distance. Up
 * or cancel either jumps to the tapped spot or ends the drag.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.player.list.PlayerSeekBar3;
import cn.symetix.gallavia.widget.InterceptFramLayout;

import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class JXProgressTouchView extends View {

	private final String TAG = JXProgressTouchView.class.getSimpleName();
	private MainHostActivity act;
	private PlayerSeekBar3 seekBar3;
	private InterceptFramLayout aRootView;
	private Handler handler = new Handler();
	private int firstDownX;
	private boolean hasMoveEvent;
	private boolean hasDownEvent;
	private int pressX;
	/**
	 * Half-height of the vertical band, around the view's centre, in which taps count.
	 */
	private int dp10 = UIUtil.getInstance().dp2px(10.0f);
	private DownEventTask downRunTask;

	public JXProgressTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a MainHostActivity, or this cast throws.
		this.act = (MainHostActivity) context;
	}

	public void setPlayerSeekBar3(PlayerSeekBar3 seekBar) {
		this.seekBar3 = seekBar;
	}

	public void setInterLinearLayout(InterceptFramLayout rootView) {
		this.aRootView = rootView;
	}

	public void dispatchTouchEvent(MotionEvent ev, boolean isIntercept) {

		final int actionMasked = ev.getAction();
		final int curWidth = getWidth();
		int curLocation = (int) ev.getX();
		if (act == null ||
				act.comment_container == null) {
			return;
		}
		if (!act.isCurHomePage()) {
			return;
		}

		JX2PlayerFragment jx2pf = act.getPlayerFragment();
		if (jx2pf == null || !act.isJX2()) {
			return;
		}

		if (act.comment_container.getVisibility()==View.VISIBLE) {
			return;
		}
		ULog.d(TAG, "action:" + actionMasked);
		// Up and cancel are handled before the range check, so a finger that leaves the strip
		// still ends the gesture and cancels the pending down task. A tap with no move inside the
		// band jumps to that spot: on a width of 1000, a down at x 250 sets progress 25.
		if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {//抬起
			if (hasDownEvent) {
				if (!hasMoveEvent) {
					if (inValidDownRange(ev)) {
						seekBar3.setProgress((int) (firstDownX * 100.0f / curWidth));
						jx2pf.onStopTrackingTouch();
					}
				} else {
					jx2pf.onStopTrackingTouch();
				}
			}
			jx2pf.onSeekBarStatus(ev);
			handler.removeCallbacks(downRunTask);
			seekBar3.dispatchTouchEvent(ev);
			hasDownEvent = false;
		}

		// Only up and cancel are handled outside the strip.
		if (!CommonUtil.inRangeOfView(this, ev)) {
			return;
		}

		if (actionMasked == MotionEvent.ACTION_DOWN) {
			pressX = curLocation;
			firstDownX = curLocation;
			hasMoveEvent = false;
			hasDownEvent = true;
			// A copy is posted, since the framework may reuse the original event after dispatch.
			downRunTask = new DownEventTask(MotionEvent.obtain(ev));
			handler.postDelayed(downRunTask, 100);
		} else if (actionMasked == MotionEvent.ACTION_MOVE) {

			ULog.d(TAG, "无效的滑动距离：" + Math.abs(firstDownX - curLocation));
			if (Math.abs(firstDownX - curLocation) > 5) {
				hasMoveEvent = true;//小于这个值不算是触摸滑动，防止抬起的时候手指移动导致的错误判断
				// Makes the root layout intercept, so the drag stays with this view.
				aRootView.setIntercept(true);
				int curProgress;
				curProgress = seekBar3.getProgress();

				// progress change for the finger's horizontal movement
				int diff = (int) ((curLocation - pressX) * 100.0f / curWidth);

				seekBar3.setProgress(curProgress + diff);

				jx2pf.onSeekBarStatus(ev);

				if (diff != 0) {
					pressX = curLocation;
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touches inside the band are consumed without default handling; all others take the
		// normal View path.
		boolean inValidRange = inValidDownRange(event);
		if (inValidRange) {
			return true;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	/**
	 * The band is the bottom minus half the height, plus or minus dp10, compared against the raw
	 * screen Y with strict bounds. For a bottom of 1200, a height of 100 and a dp10 of 30, it
	 * accepts 1121 to 1179.
	 */
	private boolean inValidDownRange(MotionEvent event) {
		int controllerHeitht = getHeight() / 2;
		int maxAlpha = this.getBottom() - controllerHeitht + dp10;
		int minAlpha = this.getBottom() - controllerHeitht - dp10;
		int y = (int) event.getRawY();
		ULog.d(TAG, "bottom:" + maxAlpha + " top:" + minAlpha
				+ " y:" + y + " y>top&&y<bottom :" + (y > minAlpha && y < maxAlpha));
		return y > minAlpha && y < maxAlpha;
	}


	public class DownEventTask implements Runnable {

		private MotionEvent event;

		public DownEventTask(MotionEvent event) {
			this.event = event;
		}

		@Override
		public void run() {

			// The seek bar must see the forwarded event as a down.
			event.setAction(MotionEvent.ACTION_DOWN);
			JX2PlayerFragment jx2pf = act.getPlayerFragment();
			if (jx2pf == null || !act.isJX2()) {
				return;
			}
			// 第一页才可以滑动
			if (act.workspace.getCurrentScreen() == 0) {
				jx2pf.onSeekBarStatus(event);
				seekBar3.dispatchTouchEvent(event);
			}
		}
	}
}
