/*
 * Draws a seek bar whose fill grows outward from the midpoint instead of from the left end. The
 * constructor installs a wrapping change listener. After the bar is attached and laid out, init
 * hides the stock progress drawable and adds a track image and an overlay to the parent
 * RelativeLayout. Each progress change then reaches refreshUi, which sizes the overlay's fill
 * image and pins it to one side of the midpoint. refreshUi returns early until init has run, so
 * setProgress posts a retry.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.utils.ULog;

public class CenterSeekBar extends SeekBar{
	public CenterSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing null still installs the wrapper, so refreshUi runs on every change even if no
		// caller ever registers a listener.
		setOnSeekBarChangeListener(null);
	}

	/**
	 * Stays null until init has run; onAttachedToWindow and refreshUi use this to tell whether the
	 * extra views exist yet.
	 */
	private ImageView floatLineView;
	int totalWidth;

	private void init() {
		this.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));

		/**
		 * 得到父容器，设置布局效果
		 */
		RelativeLayout layout = (RelativeLayout) this.getParent();

		ULog.out("CenterSeekBar.getWidth:"+getWidth());
		ULog.out("CenterSeekBar.parent.getWidth:"+layout.getWidth());
		totalWidth = getWidth() - DisplayUtils.dip2px(getContext(), 30);
		//生成ImageView
		ImageView bgImageView = new ImageView(this.getContext());
		bgImageView.setImageResource(R.drawable.bb_seek_bar_bg);
		RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(totalWidth, DisplayUtils.dip2px(getContext(), 2));
		bgLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Indices 0 and 1 put the track and overlay first in the parent, so they are drawn beneath
		// the seek bar and its thumb.
		layout.addView(bgImageView, 0, bgLp);

		//生成覆盖seekBarbg的view
		RelativeLayout rlFrontBg = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(totalWidth, DisplayUtils.dip2px(getContext(), 2));
		rlLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(rlFrontBg, 1, rlLp);

		floatLineView = new ImageView(getContext());
		RelativeLayout.LayoutParams rlimgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlFrontBg.addView(floatLineView, rlimgLp);

		if (getProgress() == (getMax() / 2)){
			refreshUi((getMax() / 2));
		} else {
			refreshUi(getProgress());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		ULog.out("floatLineView:"+floatLineView);
		// The null check keeps a detach and reattach from adding a second track and overlay to the
		// parent.
		if (floatLineView == null){
			// 等到布局完成后再初始化
			post(new Runnable() {
				@Override
				public void run() {
					init();
				}
			});
		}
	}

	// 得到SeekBar的监听事件
	@Override
	public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
		// 新建一个滑动条的监听器
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			//滑动块滑动时改变的监听器
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// listener may be null; it is called on every change when set. The custom fill
				// is redrawn only here or by the post in setProgress.
				if (listener != null) listener.onProgressChanged(seekBar, progress, fromUser);
				refreshUi(progress);
			}

			//滑动块开始滑动
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (listener != null) listener.onStartTrackingTouch(seekBar);
			}

			//滑动块结束滑动
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null) listener.onStopTrackingTouch(seekBar);
			}
		});
	}

	@Override
	public synchronized void setProgress(final int progress) {
		// super.setProgress passes a real change to the wrapper listener, which calls refreshUi;
		// the post covers the time before init, when that call returns early.
		super.setProgress(progress);
		ULog.out("CenterSeekBar.setProgress:"+progress+"---floatLineView is null?"+(floatLineView==null));
		if (floatLineView == null || floatLineView.getLayoutParams() == null){
			// 前景视图尚未布局好，延后刷新
			post(new Runnable() {
				@Override
				public void run() {
					refreshUi(progress);
				}
			});
		}
	}

	private void refreshUi(int progress) {
		if (floatLineView == null || floatLineView.getLayoutParams() == null) return ;
		ULog.out("CenterSeekBar.setProgress:" + progress+"--------max:"+getMax());
		/**
		 * 刷新前景刻度面板。增加进度条时左式前移，右式后移。减少时相反。
		 * */
		int max = getMax();//进度条可以划动的最大值
		int middle = max / 2;
		//当前设定的进度值与中间值的差。
		int count = Math.abs(middle - progress);
		int halfWdith_parent = totalWidth / 2;//总宽度一半，因为最大值一般的情况都是位置在中间

		//每划动一个位置对应的宽度。
		float perWidth = totalWidth * 1.0f / max;

		//每划动一个位置刻度面板的上板（前景板）增加的宽度。
		int width = (int) (perWidth * count);

		ULog.out("CenterSeekBar.count" + count + "--perWidth" + perWidth + "--width" + width);
		//前景板的左右的LayoutParams, focus--none 0.在中间 -1 左式 1 右式
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatLineView.getLayoutParams();
		// Example with max 100 and totalWidth 300: middle is 50, half width is 150 and each step
		// is 3 px. Progress 70 gives count 20, width 60 and focus 1, so the fill spans 150 to 210.
		// Progress 30 gives the same width with focus -1 and spans 90 to 150.
		int focus;
		if (progress < middle) {
			focus = -1;//说明在左边
		} else if (progress > middle) {
			focus = 1;//说明在右边
		} else {
			focus = 0;//说明在中间
		}
		ULog.out("CenterSeekBar.pos:" + focus);
		switch (focus) {
			case -1://在增加时往左边移动。
				// Pinned to the right edge with a right margin of half the width, the fill always
				// ends at the midpoint and grows leftward as progress falls.
				layoutParams.setMargins(0, 0, halfWdith_parent, 0);
				layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				floatLineView.setImageResource(R.drawable.seekbar_style_tonging_delay_progress_left);
				layoutParams.width = width;
				break;

			case 0:
				layoutParams.width = 0;
				layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;

			case 1://在增加时往右边移动。
				// Mirror case: pinned left with a left margin of half the width, so the fill
				// starts at the midpoint and grows rightward.
				layoutParams.setMargins(halfWdith_parent, 0, 0, 0);
				layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				floatLineView.setImageResource(R.drawable.seekbar_style_tonging_delay_progress_right);
				layoutParams.width = width;
				break;
		}

		floatLineView.setLayoutParams(layoutParams);
	}

}
