/*
 * Turns touches on a strip over the player into seek-bar gestures. The owner wires the workspace,
 * PlayerFragment2, PlayerSeekBar3 and InterceptFramLayout, then feeds events through the
 * two-argument dispatchTouchEvent. A tap seeks to the touched fraction of the width, and a drag
 * shifts progress by the distance moved. A press not released within 100 ms is forwarded to the
 * seek bar as ACTION_DOWN by DownEventTask, which shares the gesture fields with the dispatch
 * method.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.symetix.gallavia.player.list.PlayerFragment2;
import cn.symetix.gallavia.player.list.PlayerSeekBar3;

import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class PlayerProgressTouchView3 extends View {
	private final String TAG = PlayerProgressTouchView3.class.getSimpleName();
	private int firstDownX; // down事件坐标x
	private int pressX;
	private boolean hasDownEvent; // 是否有有效的down事件
	private boolean hasMoveEvent; // 是否有有效的move事件
	private Workspace workspace; // 三屏幕布局视图
	private PlayerFragment2 frag; // 播放界面
	private PlayerSeekBar3 seekBar3; // 自定义滑动条界面
	private InterceptFramLayout aRootView; // 是否拦截事件
	private DownEventTask downRunTask; // 用来延时处理down事件
	private int dp10 = UIUtil.getInstance().dp2px(10.0F);

	public PlayerProgressTouchView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Bound to the constructing thread's looper, so DownEventTask runs on that thread.
	 */
	private Handler handler = new Handler();

	/**
	 * 设置三屏幕布局
	 * @param workspace 三屏幕布局
	 */
	public void setWorkspace(Workspace workspace) {
		this.workspace = workspace;
	}

	/**
	 * 设置播放界面
	 * @param frag 播放界面
	 */
	public void setPlayerFragment2(PlayerFragment2 frag) {
		this.frag = frag;
	}

	/**
	 * 设置自定义滑动条
	 * @param seekBar3 自定义滑动条的实例
	 */
	public void setPlayerSeekBar3(PlayerSeekBar3 seekBar3) {
		this.seekBar3 = seekBar3;
	}

	/**
	 * 设置拦截事件的布局
	 * @param aRootView 可拦截事件的布局
	 */
	public void setInterceptFramLayout(InterceptFramLayout aRootView) {
		this.aRootView = aRootView;
	}

	/**
	 * 分发触摸事件
	 */
	public void dispatchTouchEvent(MotionEvent event, boolean isParentIntercept) {
		// Touches are handled only while the workspace shows screen 0, and only when the
		// fragment's rcv_outter exists and is not visible.
		if (null != workspace && 0 != workspace.getCurrentScreen()) {
			ULog.d("_aaa", "skip touch");
			return;
		}
		final int action = event.getAction();
		final int width = PlayerProgressTouchView3.this.getWidth();
		final int moveX = (int) event.getX();
		if (frag == null || frag.pvh == null || frag.pvh.rcv_outter == null) {
			return;
		}
		int visibility = frag.pvh.rcv_outter.getVisibility();
		if (visibility == View.VISIBLE) {
			return;
		}
		// Release and cancel are processed before the in-view check, so a finger lifted outside
		// the view still ends the gesture, cancels the pending down task and reaches the seek bar.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (hasDownEvent) {
				if (!hasMoveEvent) {
					if (inValidDownRange(event)) {
						// A tap without drag seeks to the down position as a percentage of width:
						// x 250 on a 1000 px view gives 25.
						seekBar3.setProgress((int) (firstDownX * 100.0f / width));
						frag.onStopTrackingTouch();
					}
				} else {
					frag.onStopTrackingTouch();
				}
			}
			frag.onSeekBarStatus(event.getAction());
			seekBar3.dispatchTouchEvent(event);
			handler.removeCallbacks(downRunTask);
			hasDownEvent = false;
		}
		if (!CommonUtil.inRangeOfView(PlayerProgressTouchView3.this, event)) {
			return;
		}
		ULog.d(TAG, "action:" + action);
		if (action == MotionEvent.ACTION_DOWN) {
			pressX = moveX;
			firstDownX = moveX;
			hasMoveEvent = false;
			hasDownEvent = true;
			// obtain copies the event because the framework recycles the original after dispatch;
			// the copy reaches the seek bar 100 ms later unless an up or cancel removes the task
			// first.
			downRunTask = new DownEventTask(MotionEvent.obtain(event));
			handler.postDelayed(downRunTask, 100);
		} else if (action == MotionEvent.ACTION_MOVE) {// 触发move事件
			int distance = Math.abs(firstDownX - moveX);
			ULog.d(TAG, "无效的滑动距离：" + distance);
			// A drag counts only beyond 5 px from the down point, and from then on the root layout
			// intercepts events.
			if (distance > 5) {
				hasMoveEvent = true;
				aRootView.setIntercept(true);
				int progress = seekBar3.getProgress();
				// The step since pressX, as a percentage of width: on a 1000 px view, pressX 300
				// to moveX 320 gives 2, so progress 40 becomes 42.
				int temp = (int) ((moveX - pressX) * 100.0f / width);
				seekBar3.setProgress(progress + temp);
				frag.onSeekBarStatus(event.getAction());
				// When the step rounds to 0, pressX is kept so sub-percent moves add up: 300 to
				// 304 then 312 yields 1 instead of two lost steps.
				if (temp != 0) {
					pressX = moveX;// 防止x坐标不能归零，导致一直递增
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Consumes every event whose raw y lies in the band, so normal View dispatch sees only the
		// rest.
		if (inValidDownRange(event)) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 是否在有效的触摸区域
	 */
	private boolean inValidDownRange(MotionEvent event) {
		// The band spans dp10 either side of getBottom() minus half the height, both ends
		// excluded, compared with the raw screen y; bottom 500, height 40 and dp10 30 give 450 to
		// 510.
		int offset = this.getHeight() / 2;
		final int y1 = this.getBottom() - offset + dp10;
		final int y2 = this.getBottom() - offset - dp10;
		int y = (int) event.getRawY();
		ULog.d(TAG, "bottom:" + y1 + " top:" + y2 + " y:" + y + " y>top&&y<bottom :" + (y > y2 && y < y1));
		return (y > y2 && y < y1);
	}

	/**
	 * 延时执行down事件的任务
	 */
	public class DownEventTask implements Runnable {
		private MotionEvent event;

		public DownEventTask(MotionEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			event.setAction(MotionEvent.ACTION_DOWN);
			// Checked again because the workspace may have left screen 0 during the 100 ms delay.
			if (null != workspace && 0 != workspace.getCurrentScreen()) {
				return;
			}
			ULog.d(TAG, "dowmRunTask........");
			frag.onSeekBarStatus(event.getAction());
			seekBar3.dispatchTouchEvent(event);
		}
	}
}
