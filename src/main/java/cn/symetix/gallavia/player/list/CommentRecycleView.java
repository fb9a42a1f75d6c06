/*
 * A comment list that, when scrolled to its top, turns vertical drags into height changes of the
 * outer view supplied by TouchListener. On release or fling it asks the listener to show or hide
 * comments. dispatchTouchEvent first hands every event to handleEvent and then dispatches it as
 * usual, so the list keeps scrolling. do_touch is set on ACTION_DOWN and controls the whole
 * gesture, and lasty holds the previous raw y.
 */
package cn.symetix.gallavia.player.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.player.comment.view.PlayerCommentRcv2;

import com.garretra.kshare.utils.ULog;

public class CommentRecycleView extends PlayerCommentRcv2 implements GestureDetector.OnGestureListener{
    final GestureDetector gesture = new GestureDetector(this);
    private TouchListener touch_listener;
    public CommentRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
    }

    public void setTouchListener(TouchListener l) {
        touch_listener = l;
    }

    /**
     * Returns the first child's top when item 0 is the first visible item, -1 when another item is
     * first, and 0 when there are no children; 0 therefore means the list is at its top or has no
     * children.
     */
    private int getTop1() {
        int index, top;
        LinearLayoutManager ll = (LinearLayoutManager) getLayoutManager();
        if(getChildCount() > 0) {
            View v = getChildAt(0);
            index = ll.findFirstVisibleItemPosition();
            top = (index == 0 && v != null) ? v.getTop() : -1;
        } else {
            top = 0;
        }
        return top;
    }

    private boolean do_touch = true;
    int lasty = -1;

    final int touch_slop = ViewConfiguration.getWindowTouchSlop();

    private boolean handleEvent(MotionEvent ev) {
        int idx = ev.getActionIndex();
        // Events whose action index is not 0 are skipped, so the gesture follows only one pointer.
        if(idx != 0) {
            ULog.d("lz99_", "skip others");
            return false;
        }
        // getAction holds pointer-index bits, but they are zero for index 0, so comparing it with
        // the plain constants works.
        int action = ev.getAction();
        int y = (int) ev.getRawY();
        if(action == MotionEvent.ACTION_DOWN) {
            // The gesture is tracked only if it began with the list at its top.
            do_touch = getTop1() == 0;
            if (do_touch)
                lasty = y;
            else
                lasty = 0;
        }
        if (do_touch)
            gesture.onTouchEvent(ev);
        if(action == MotionEvent.ACTION_MOVE) {
            if(do_touch) {
                // Moving the finger up makes by positive: lasty 500 and y 480 give 20, so the
                // outer view grows by 20 px, kept within 0..max.
                int by = lasty - y;
                lasty = y;
                int top = getTop1();
                if (top == 0 && touch_listener != null) { // 列表在顶部时按拖动距离调整外层高度
                    ViewGroup.LayoutParams lp = touch_listener.getOutterView().getLayoutParams();
                    int height = lp.height + by;
                    int max_height = touch_listener.getMaxCommentHeight(); //max
                    if (height > max_height)
                        height = max_height;
                    else if (height < 0)
                        height = 0;
                    // Layout params are set only when the height changes, which avoids needless
                    // relayouts.
                    if (height != lp.height) {
                        lp.height = height;
                        touch_listener.getOutterView().setLayoutParams(lp);
                    }
                }
            }
        } else if(action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchEnd();
        }
        return do_touch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        handleEvent(ev);
        // The result of handleEvent is ignored, so RecyclerView scrolling and child clicks still
        // work.
        return super.dispatchTouchEvent(ev);
    }

    private void touchEnd() {
        if(do_touch && touch_listener != null) {
            ViewGroup.LayoutParams lp = touch_listener.getOutterView().getLayoutParams();
            // Shows comments when the height is above 24/30 of the maximum; a maximum of 600 gives
            // a threshold of 480.
            touch_listener.showComment(lp.height > (touch_listener.getMaxCommentHeight() * 24 / 30));
            do_touch = false;
            lasty = 0;
        }
    }

    /**
     * If you’re interested to know, when the user just flicks with his finger with a high speed,
     * that would trigger onFling() with MotionEvent.ACTION_UP.
     * You should just ignore all the events triggered after that if the speed is high.
     *
     * velocityY : Height per second
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(!do_touch) return false;
        ULog.d("lz99_", "onFling: " + velocityY);
        // A positive velocityY is a downward fling. Above 700, the listener is told to show
        // comments if the list is away from its top and told false if it is at the top. Slower
        // flings end like a release through touchEnd.
        if(velocityY > 700 && touch_listener!=null) {
            int top = getTop1();
            if (top != 0) {
                touch_listener.showComment(true);
                return false;
            }
            touch_listener.showComment(false);
            touch_listener.showComment(top != 0);
            do_touch = false;
        } else {
            touchEnd();
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    public interface TouchListener {
        /**
         * 控制 comment_rl的宽高
         */
        View getOutterView();
        /**
         * 最大可拉动高度
         */
        int getMaxCommentHeight();

        /**
         * 当拉动结束时，根据ViewGroup当前的高度来设置显示公告或者评论
         */
        void showComment(boolean show);
    }
}
