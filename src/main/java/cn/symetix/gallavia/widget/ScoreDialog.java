/*
 * Shows a full-screen score popup for a Song, with the score text and a grade badge on a panel
 * that grows out of the center of a given on-screen view and shrinks back when closed. The
 * constructor inflates and binds the layout, sizes the window and panel from the display width,
 * and then wires the click, key and show handlers. Callers go through show(View, Song), which
 * fills in the content, sets the scale pivot and opens the dialog; the show listener then runs the
 * grow animation. One shared dialogAnimHelper drives both opening and closing.
 */
package cn.symetix.gallavia.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.AnimatorHelper.PropHolder;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;

public class ScoreDialog extends Dialog {

	@BindView(R.id.content)
	public View content;
	@BindView(R.id.iv_achievement)
	public ImageView iv_achievement;
	@BindView(R.id.iv_close)
	public ImageView iv_close;
	@BindView(R.id.iv_light)
	public ImageView iv_light;
	@BindView(R.id.tv_score)
	public TextView tv_score;
	@BindView(R.id.v_overlay)
	public View v_overlay;
	@BindView(R.id.tv_line_score)
	public View tv_line_score;
	private Context mContext;
	/**
	 * Panel origin in window coordinates, set in initView; show subtracts its left and top from a
	 * screen point to get a pivot local to content.
	 */
	private Rect contentRect;
	private AnimatorHelper lightAnimHelper;
	private AnimatorHelper dialogAnimHelper;
	private OnCloseListener onCloseListener;
	private View mContentView;
	private OnChildClickListener mChildClickListener;

	public OnChildClickListener getChildClickListener() {
		return mChildClickListener;
	}

	public void setChildClickListener(OnChildClickListener mChildClickListener) {
		this.mChildClickListener = mChildClickListener;
	}

	public ScoreDialog(@NonNull Context context) {
		super(context, R.style.MyDialogStyle);
		mContext = context;
		// initView has to run before initListener, because the listeners use the views bound
		// there.
		initView();
		initListener();
	}

	private void initView() {
		mContentView = View.inflate(getContext(),
				R.layout.layout_score_pop_window, null);
		setContentView(mContentView);
		// Kept hidden until onShow, so the panel is not seen at full size before its scale-up
		// starts.
		mContentView.setVisibility(View.INVISIBLE);
		// Binding needs the content view to be set already, because the binder looks views up in
		// the window's decor view.
		ButterKnife.bind(this);

		// full screen
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = DisplayUtils.getDisplayWidth(mContext);
		layoutParams.height = DisplayUtils.getAppHeight(mContext);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(layoutParams);

		// setting score position
		final int displayWidth = layoutParams.width;
		// Makes the panel square, as tall as the display is wide.
		content.getLayoutParams().height = displayWidth;
		// A zero spec on both axes is UNSPECIFIED, so this gives the text's natural height before
		// any layout pass.
		tv_score.measure(0, 0);
		// Example for a 1080 px wide display: top is 300 and bottom is 197, so the bottom margin
		// is 103 minus the text height plus 197 plus 15 dp.
		int top = (int) (0.2777778f * displayWidth);
		int bottom = (int) (0.18274854f * displayWidth);
		int mh = Math.abs(top - bottom) - tv_score.getMeasuredHeight() + bottom
				+ DisplayUtils.dip2px(getContext(), 15);
		ULog.out("tv_score.getMeasuredHeight:"+tv_score.getMeasuredHeight());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_score
				.getLayoutParams();
		params.setMargins(0, 0, 0, mh);

		// setting light layout size
		final RelativeLayout.LayoutParams paramOverlay = (RelativeLayout.LayoutParams) v_overlay
				.getLayoutParams();
		// For a 1080 px display the overlay is 675 px tall.
		paramOverlay.height = (int) (0.625f * displayWidth);

		// Example: with top 300 and 15 dp at 45 px, contentRect.top is 255, so a target centered
		// at screen y 900 gets pivotY 645.
		contentRect = new Rect();
		contentRect.top = top - DisplayUtils.dip2px(mContext, 15);
		contentRect.bottom = bottom;
		contentRect.left = DisplayUtils.dip2px(mContext, 10);
		contentRect.right = contentRect.left + content.getLayoutParams().width;

		// Sets up a linear rotation of the light image from 0 to 359 degrees, 3000 ms per turn,
		// restarting endlessly.
		lightAnimHelper = new AnimatorHelper(iv_light, 3000)
				.setInterpolator(new LinearInterpolator());
		lightAnimHelper.updateProp(new PropHolder("rotation", 0, 359)
				.setRepeatMode(ValueAnimator.RESTART).setRepeatCount(
						ValueAnimator.INFINITE));

		dialogAnimHelper = new AnimatorHelper(content, 1000);
	}

	private void initListener() {
		// A tap on the backdrop outside the panel dismisses at once, without the shrink animation,
		// and still reports onClose.
		mContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (onCloseListener != null) {
					onCloseListener.onClose();
				}
			}
		});
		// Consumes taps on the panel so they do not reach the backdrop handler above and close the
		// dialog.
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// block event
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shrinks the panel from its current scale to zero about the pivot set in show,
				// and only then dismisses and notifies onCloseListener.
				dialogAnimHelper
						.setAnimatorListener(new GLScoreView.SimpleAnimatorListener() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								dismiss();
								if (onCloseListener != null) {
									onCloseListener.onClose();
								}
							}
						});
				dialogAnimHelper.updateProp(
						new PropHolder("scaleX", content.getScaleX(), 0f),
						new PropHolder("scaleY", content.getScaleY(), 0f));
			}
		});
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				mContentView.setVisibility(View.VISIBLE);
				// The helper is shared with the closing paths, so opening installs a listener with
				// no end action before growing the panel from 0 to 1.
				dialogAnimHelper
						.setAnimatorListener(new GLScoreView.SimpleAnimatorListener() {
						});
				dialogAnimHelper
						.updateProp(new PropHolder("scaleX", 0f, 1.0f),
								new PropHolder("scaleY", 0f, 1.0f));
			}
		});
		tv_line_score.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same shrink as the close button, but when it ends it reports the line-score tap
				// instead of onClose.
				dialogAnimHelper
				.setAnimatorListener(new GLScoreView.SimpleAnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						dismiss();
						try {
							if(mChildClickListener != null){
								mChildClickListener.onLineScoreClicked();
							}
						} catch (Exception e) {
						}
					}
				});
		dialogAnimHelper.updateProp(
				new PropHolder("scaleX", content.getScaleX(), 0f),
				new PropHolder("scaleY", content.getScaleY(), 0f));
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// Back goes through the animated close path, and returning true consumes the key so the
		// default back handling does not dismiss at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			iv_close.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void show() {
		// Blocks the no-argument show so the pivot and content are always set first; show(View,
		// Song) reaches Dialog.show through super.
		throw new RuntimeException("please use " + "show(View view)"
				+ " method!");
	}

	public void show(View view, Song song) {
		// A null view throws, while a null song returns quietly without showing anything.
		if (view == null) {
			throw new RuntimeException("target view can not to be null!");
		}
		if(song!=null){
			changeContent(song);
		}else{
			return;
		}
		
		ULog.out("appHeight:"+DisplayUtils.getAppHeight(mContext));
		ULog.out("displayHeight:"+DisplayUtils.getDisplayHeight(mContext));
		
		ULog.out("dailogRect:"+contentRect);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Screen coordinates of the target's center; for example, a 200x100 view at (440, 850)
		// gives (540, 900).
		int targetCenterX = location[0] + view.getWidth() / 2;
		int targetCenterY = location[1] + view.getHeight() / 2;

		int pivotX = targetCenterX
				- contentRect.left;
		int pivotY = targetCenterY
				- contentRect.top;
		ULog.out("locationX:"+location[0]);
		ULog.out("locationY:"+location[1]);
		ULog.out("targetCenterX:"+targetCenterX);
		ULog.out("targetCenterY:"+targetCenterY);
		ULog.out("pivotX:"+pivotX);
		ULog.out("pivotY:"+pivotY);
		// Scaling about this pivot makes the panel seem to grow out of the target view and shrink
		// back toward it.
		content.setPivotX(pivotX);
		content.setPivotY(pivotY);
		super.show();
	}

	private void changeContent(Song song) {
        // The cast truncates, so a score of 87.9 shows as 87.
        tv_score.setText((int)song.score+"分");
        // Invited songs get their grade cleared on the passed Song object and show the empty
        // badge, whatever their grade was.
        if (song.is_invite){
			song.grade = "";
			iv_achievement.setImageResource(R.drawable.icon_achievement_null);
		}else if ("SSS".equalsIgnoreCase(song.grade)){
			iv_achievement.setImageResource(R.drawable.icon_achievement_sss);
		}else if ("SS".equalsIgnoreCase(song.grade)){
			iv_achievement.setImageResource(R.drawable.icon_achievement_ss);
		}else if ("S".equalsIgnoreCase(song.grade)){
			iv_achievement.setImageResource(R.drawable.icon_achievement_s);
		}else if ("A".equalsIgnoreCase(song.grade)){
			iv_achievement.setImageResource(R.drawable.icon_achievement_a);
		}else if ("B".equalsIgnoreCase(song.grade)){
			iv_achievement.setImageResource(R.drawable.icon_achievement_b);
		}else if ("C".equalsIgnoreCase(song.grade)){
			iv_achievement.setImageResource(R.drawable.icon_achievement_c);
		}else if ("D".equalsIgnoreCase(song.grade)){
			iv_achievement.setImageResource(R.drawable.icon_achievement_d);
		}else{
			iv_achievement.setImageResource(R.drawable.icon_achievement_null);
		}
	}

	public void setOnCloseListener(OnCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

	public interface OnCloseListener {
		void onClose();
	}
	
	public interface OnChildClickListener{
		void onLineScoreClicked();
	}
}
