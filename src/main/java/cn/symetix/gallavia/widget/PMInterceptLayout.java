package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The content of the private-message pickers: while intercepting is on, a touch outside the search
 * field takes the focus from it and closes the keyboard (the touch still reaches the list).
 */
public class PMInterceptLayout extends LinearLayout {

	private boolean mCanIntercept = true;
	private EditText mSearchView;
	private final Rect mRect = new Rect();

	public PMInterceptLayout(Context context) {
		this(context, null);
	}

	public PMInterceptLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setCanIntercept(boolean canIntercept) {
		mCanIntercept = canIntercept;
	}

	public void setSearchView(EditText searchView) {
		mSearchView = searchView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mCanIntercept && mSearchView != null && ev.getAction() == MotionEvent.ACTION_DOWN && mSearchView.hasFocus()) {
			mSearchView.getGlobalVisibleRect(mRect);
			if (!mRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
				}
				mSearchView.clearFocus();
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
