/*
 * Lyric view built on LyricView that inflates its own layout, with a top and a bottom drag bar
 * around a central LinearLayout holding one LyricTextView per sentence. enableDrag shows or hides
 * the bars. isDragEnabled reads the top bar's visibility, so that same visibility also turns text
 * fade off and keeps each line's colour when its appearance is reset. After the base class
 * refreshes its data, lineHeight is set to twice the first row's height, and resetDrawable then
 * sizes the speaker icons from it. setScale1st animates the selected line and also controls
 * whether the base class draws its circle.
 */
package cn.symetix.gallavia.record.realtime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.widget.LyricTextView;
import com.garretra.kshare.widget.LyricView;

public class DragLyricView extends LyricView {
	protected View main_view;
	public RelativeLayout rl_top;
	public RelativeLayout rl_bottom;
	TextView tv_top, tv_bottom;
	boolean scale = false;
	/**
	 * The flag is stored before the null check, so scalel1st and drawCircle see it even before
	 * mScrollSelectView exists. Both axes animate over 400 ms from the current scale to 1.2 (on)
	 * or 1.0 (off), so a quick second call starts from wherever the last one stopped.
	 */
	public void setScale1st(boolean enable) {
		this.scale = enable;
		if(mScrollSelectView == null)
			return;
		if(this.scale) {
			final ObjectAnimator startAnim = ObjectAnimator.ofFloat(mScrollSelectView, "scaleX", mScrollSelectView.getScaleX(), 1.2f);
			startAnim.setDuration(400).start();
			ObjectAnimator.ofFloat(mScrollSelectView, "scaleY", mScrollSelectView.getScaleY(), 1.2f).setDuration(400).start();
		} else {
			final ObjectAnimator startAnim = ObjectAnimator.ofFloat(mScrollSelectView, "scaleX", mScrollSelectView.getScaleX(), 1.0f);
			startAnim.setDuration(400).start();
			ObjectAnimator.ofFloat(mScrollSelectView, "scaleY", mScrollSelectView.getScaleY(), 1.0f).setDuration(400).start();
		}
		
	}

	@Override
	protected boolean scalel1st() {
		return this.scale;
	}

	public DragLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing until createMainView has inflated the layout. resetFade runs afterwards because
	 * enableTextFade depends on the bars' visibility.
	 */
	public void enableDrag(boolean enable) {
		if (main_view == null)
			return;
		rl_top.setVisibility(enable ? View.VISIBLE : View.GONE);
		rl_bottom.setVisibility(enable ? View.VISIBLE : View.GONE);
		resetFade();
	}

	/**
	 * Drag mode is read from the top bar's visibility rather than from a flag, so it is false
	 * until the layout is inflated.
	 */
	public boolean isDragEnabled() {
		if (rl_top == null)
			return false;
		return rl_top.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void setTextAppearance(LyricTextView textview, int resid, int size) {
		// The colour is captured before the base call can change it and is put back only in drag
		// mode. The small lyric style is applied after that on every call.
		final int dragColor = textview.getCurrentTextColor();
		super.setTextAppearance(textview, resid, size);
		if (isDragEnabled())
			textview.setTextColor(dragColor);
		textview.setTextAppearance(getContext(), R.style.lyric_text_small);
	}

	@Override
	protected void addLyricTextView(LyricTextView textview, int index) {
		// Rows are baseline tall with half a baseline above. The last sentence instead gets a
		// bottom margin of the view height minus one text line and the line space, e.g. 600 - 40 -
		// 10 = 550 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, baseline);
		params.gravity = Gravity.CENTER;
		params.topMargin = baseline / 2;
		params.bottomMargin = index == mAllRealSentences.size() - 1 ? getHeight() - mTextViewHeight - lineSpace : baseline / 2;
		textview.setGravity(Gravity.CENTER);
		mLinearLayout.addView(textview, params);
	}

	/**
	 * Changes only the last row's bottom margin, editing its params object in place. true reuses
	 * the addLyricTextView formula; false gives one and a half baselines, e.g. baseline 40 gives
	 * 60.
	 */
	public void setBtmPad(boolean center) {
		if (mLinearLayout == null)
			return;
		int count = mLinearLayout.getChildCount();
		if (count == 0)
			return;
		ViewGroup.MarginLayoutParams vp = (ViewGroup.MarginLayoutParams) mLinearLayout.getChildAt(count - 1).getLayoutParams();
		vp.bottomMargin = center ? getHeight() - mTextViewHeight - lineSpace : baseline * 3 / 2;
	}
	/**
	 * Twice the first row's height, refreshed by getRealCurrentData. 0 means unknown, and setIcon
	 * then falls back to 20 dp.
	 */
	public int lineHeight = 0;
	@Override
	protected void getRealCurrentData() {
		super.getRealCurrentData();
		// With no rows, lineHeight returns to 0 and the icons are not refreshed.
		if (mLinearLayout.getChildCount() <= 0) {
			lineHeight = 0;
			return;
		}
		View view = mLinearLayout.getChildAt(0);
		// E.g. a 30 px row gives lineHeight 60, so setIcon works with a 30 px box.
		lineHeight = view.getHeight() * 2;
		resetDrawable();
	}
	/**
	 * Replaces every child with the inflated layout and looks up all view fields here; the null
	 * checks in other methods cover calls made before this runs.
	 */
	@Override
	protected void createMainView() {
		removeAllViews();
		main_view = LayoutInflater.from(getContext()).inflate(R.layout.layout_intercept_song2, null);
		addView(main_view);
		mLinearLayout = (LinearLayout) main_view.findViewById(R.id.ll_main);
		rl_top = (RelativeLayout) main_view.findViewById(R.id.rl_top);
		rl_bottom = (RelativeLayout) main_view.findViewById(R.id.rl_bottom);
		tv_top = (TextView) main_view.findViewById(R.id.tv_top);
		tv_bottom = (TextView) main_view.findViewById(R.id.tv_bottom);
	}

	private boolean do_fade = false;
	public void setFade(boolean fade) {
		do_fade = fade;
		resetFade();
	}
	/**
	 * Fade applies only while the drag bars are hidden.
	 */
	@Override
	protected boolean enableTextFade() {
		return do_fade && !isDragEnabled();
	}
	@Override
	protected void setIcon(LyricTextView view, Drawable drawable) {
		// The icon box is half of lineHeight. E.g. lineHeight 60 at density 2 gives padding 4,
		// size 26 and bounds (4, 4, 30, 30) with a 10 px gap. A row without a drawable only has
		// its height set to the box size.
		final int line = lineHeight == 0 ? DisplayUtils.dip2px(getContext(), 20) : lineHeight / 2;
		if(drawable != null) {
			final int padding = DisplayUtils.dip2px(getContext(), 2);
			final int size = line - padding;
			final int gap = DisplayUtils.dip2px(getContext(), 5);
			drawable.setBounds(padding, padding, size + padding, size + padding);
			view.setCompoundDrawablePadding(gap);
			view.setCompoundDrawables(drawable, null, null, null);
			view.setUserIconWidth(size, gap);
		} else {
			view.setHeight(line);
		}
	}
	public void resetDrawable() {
		// Walks rows up to the shorter of the child count and the sentence list. LEFT sentences
		// use otherBitmap and every other position uses meBitmap when present.
		if(mLinearLayout == null || mAllRealSentences == null)
			return;
		for(int row = 0;row<mLinearLayout.getChildCount() && row < mAllRealSentences.size();row++) {
			LyricTextView line = (LyricTextView)mLinearLayout.getChildAt(row);
			LyricHelper.LyricSentence sentence = mAllRealSentences.get(row);
			// While otherBitmap is null no row is touched, including rows that would use meBitmap.
			if(otherBitmap == null)
				continue;
			Sentence.Position position = sentence.getPosition();
			// only the first of consecutive lines from the same side shows an icon
			boolean check = row != 0 && (mAllRealSentences.get(row-1).getPosition() == position);
			Drawable drawable = null;
			if(!check) {
				if(position == Sentence.Position.LEFT) {
					drawable = new BitmapDrawable(otherBitmap);
				} else if(meBitmap != null) {
					drawable = new BitmapDrawable(meBitmap);
				}
			}
			setIcon(line, drawable);
		}
	}
	/**
	 * The first sentence pins the offset to 0 instead of using the base calculation.
	 */
	@Override
	protected int getPosy(int OffsetY) {
		if(mCurrentSentenceIndex == 0)
			return 0;
		return super.getPosy(OffsetY);
	}
	/**
	 * The circle is drawn only while the selected line is scaled up.
	 */
	@Override
	protected void drawCircle(Canvas canvas, long currentPlayTime, long duration) {
		if(!scale)
			return;
		super.drawCircle(canvas, currentPlayTime, duration);
	}
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

}
