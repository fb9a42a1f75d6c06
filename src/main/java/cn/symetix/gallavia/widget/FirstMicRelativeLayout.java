/*
 * A RelativeLayout that reports each setVisibility call to an optional listener after the new
 * visibility has been applied.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FirstMicRelativeLayout extends RelativeLayout {
	
	public interface IVisibilityListener {
		void onVisibility(int visibility);
	}
	
	public FirstMicRelativeLayout(Context context) {
		super(context);
	}
	
	public FirstMicRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FirstMicRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The listener is called even when the visibility does not change; with no listener set,
		// nothing is reported.
		if (null != mListener) {
			mListener.onVisibility(visibility);
		}
	}
	
	/**
	 * This field is public and may be null; setting it to null stops the notifications.
	 */
	public IVisibilityListener mListener;
	public void setIVisibilityListener(IVisibilityListener listener) {
		this.mListener = listener;
	}
}
