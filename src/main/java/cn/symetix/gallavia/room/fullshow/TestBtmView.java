/*
 * A plain View subclass with the four standard constructors forwarding to View. Its setPadding,
 * setLayoutParams and setVisibility overrides only call super, so they add no behaviour but give
 * single points where those calls can be intercepted.
 */
package cn.symetix.gallavia.room.fullshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TestBtmView extends View {
	
	public TestBtmView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public TestBtmView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TestBtmView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TestBtmView(Context context) {
		super(context);
	}
	
	
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}
	
	
}
