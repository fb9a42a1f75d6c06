package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

/**
 * The contact list area of the private-message share. While the search field has the focus and
 * intercepting is on (no search results shown), a tap on the list leaves the search: the field
 * loses the focus and the keyboard closes, and the tap doesn't reach the rows.
 */
public class PMInterceptLayout extends LinearLayout {
    private boolean canIntercept = true;
    private View searchView;

    public PMInterceptLayout(Context context) {
        super(context);
    }

    public PMInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PMInterceptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanIntercept(boolean canIntercept) {
        this.canIntercept = canIntercept;
    }

    public void setSearchView(View searchView) {
        this.searchView = searchView;
    }

    private boolean searching() {
        return canIntercept && searchView != null && searchView.hasFocus();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return searching() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!searching()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
            searchView.clearFocus();
        }
        return true;
    }
}
