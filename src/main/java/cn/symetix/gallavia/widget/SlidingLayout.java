package cn.symetix.gallavia.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The room's danmaku lane: enqueued items slide in from the right edge and out at the left, one
 * after another (the next starts once the one before is wholly in view). The item is moved by its
 * layout position, so its layout listeners see where it is. An SVGA item leaves only once it
 * allowed it (setCanSvgaRemove); the listener is told of each view that left.
 */
public class SlidingLayout extends FrameLayout {

	public enum DanmuType {
		PNG, SVGA
	}

	/** Told that an item's view has left the lane. */
	public interface OnItemRemovedListener {
		void onItemRemoved(View view);
	}

	/** One item: its view, made when it starts, and its kind. */
	public abstract static class SlideItem {
		private boolean mCanSvgaRemove;

		protected abstract View onCreateView();

		protected DanmuType getDanmuType() {
			return null;
		}

		protected void setCanSvgaRemove(boolean canRemove) {
			mCanSvgaRemove = canRemove;
		}

		boolean canLeave() {
			return getDanmuType() != DanmuType.SVGA || mCanSvgaRemove;
		}
	}

	private static final float SPEED_DP_PER_SECOND = 120f;
	private static final long RECHECK_MS = 200;

	private final LinkedList<SlideItem> mQueue = new LinkedList<>();
	private OnItemRemovedListener mListener;
	private boolean mLaneBusy;
	private View mEnteringView;
	private final Map<View, ValueAnimator> mAnimators = new HashMap<>();

	public SlidingLayout(Context context) {
		this(context, null);
	}

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnItemRemovedListener listener) {
		mListener = listener;
	}

	public void enqueue(SlideItem item) {
		mQueue.add(item);
		next();
	}

	/** Drops the waiting items and the ones on screen. */
	public void clear() {
		mQueue.clear();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			ValueAnimator animator = mAnimators.remove(child);
			removeView(child);
			if (animator != null) {
				animator.cancel();
			}
			if (mListener != null) {
				mListener.onItemRemoved(child);
			}
		}
		mLaneBusy = false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldw == 0 && w > 0) {
			post(this::next);
		}
	}

	private void next() {
		// Without a width yet, the items wait for onSizeChanged.
		if (mLaneBusy || mQueue.isEmpty() || getWidth() == 0) {
			return;
		}
		final SlideItem item = mQueue.poll();
		final View view = item.onCreateView();
		if (view == null) {
			next();
			return;
		}
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		final int viewWidth = view.getMeasuredWidth();
		final int laneWidth = getWidth();
		final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
		lp.leftMargin = laneWidth;
		addView(view, lp);
		mLaneBusy = true;
		mEnteringView = view;

		int distance = laneWidth + viewWidth;
		float speed = SPEED_DP_PER_SECOND * getResources().getDisplayMetrics().density / 1000f;
		ValueAnimator animator = ValueAnimator.ofInt(laneWidth, -viewWidth);
		animator.setDuration((long) Math.max(1, distance / speed));
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(animation -> {
			lp.leftMargin = (Integer) animation.getAnimatedValue();
			view.requestLayout();
			if (mLaneBusy && lp.leftMargin + viewWidth <= laneWidth) {
				mLaneBusy = false;
				next();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				leave(item, view);
			}
		});
		mAnimators.put(view, animator);
		animator.start();
	}

	private void leave(final SlideItem item, final View view) {
		if (view.getParent() != this) {
			return;
		}
		if (!item.canLeave()) {
			postDelayed(() -> leave(item, view), RECHECK_MS);
			return;
		}
		removeView(view);
		mAnimators.remove(view);
		if (mListener != null) {
			mListener.onItemRemoved(view);
		}
		if (mLaneBusy && mEnteringView == view) {
			mLaneBusy = false;
			next();
		}
	}
}
