/*
 * Lets a horizontally scrolling list sit inside a vertically scrolling parent. Each gesture is
 * classified by comparing horizontal and vertical travel from the touch-down point, and the parent
 * is told whether it may take the gesture. Once a gesture is judged horizontal it stays horizontal
 * until the finger lifts or the gesture is cancelled.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewInList extends RecyclerView {

    /**
     * Touch-down position. It is not updated on moves, so every move is measured from the start of
     * the gesture.
     */
    private float mLastX;
    private float mLastY;

    /**
     * Set to true on the first move that is mostly horizontal, and reset on up or cancel.
     */
    private boolean isHorizontal;

    boolean lastResult;

    public RecyclerViewInList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                // The parent is blocked from intercepting at first, so the list still receives the
                // moves it needs to classify the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontal) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // Example: down at (100,100) and a move to (130,110) give 30 > 10, so the
                    // gesture locks to horizontal. A move to (105,140) gives 5 < 40, which lets
                    // the parent take a vertical scroll.
                    if (Math.abs(mLastX - ev.getX()) > Math.abs(mLastY - ev.getY())) {
                        isHorizontal = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isHorizontal = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                isHorizontal = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Logs once for every event passed through, including each move.
        ULog.out("RecyclerViewInList.isHorizontal:" + isHorizontal);
        return super.dispatchTouchEvent(ev);
    }

    class BaseItem {

    }

    class ListItem extends BaseItem {

    }


    class ExtendedListItem extends ListItem {

    }

    private List<? extends ListItem> test = new ArrayList<ExtendedListItem>();

    /**
     * test starts empty and nothing here adds to it, so get(0) throws IndexOutOfBoundsException.
     */
    void peekFirstItem()
    {
        ListItem listItem = test.get(0);
    }

}
