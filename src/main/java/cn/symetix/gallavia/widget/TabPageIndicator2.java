package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A TabPageIndicator that hands each new tab view to a listener, which may restyle it. */
public class TabPageIndicator2 extends TabPageIndicator {

	public interface OnIndicatorViewAddListener {
		void onViewCreated(int index, View view);
	}

	private OnIndicatorViewAddListener mOnIndicatorViewAddListener;

	public TabPageIndicator2(Context context) {
		super(context);
	}

	public TabPageIndicator2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnIndicatorViewAddListener(OnIndicatorViewAddListener listener) {
		mOnIndicatorViewAddListener = listener;
	}

	@Override
	protected void onTabAdded(int index, View tab) {
		if (mOnIndicatorViewAddListener != null) {
			mOnIndicatorViewAddListener.onViewCreated(index, tab);
		}
	}
}
