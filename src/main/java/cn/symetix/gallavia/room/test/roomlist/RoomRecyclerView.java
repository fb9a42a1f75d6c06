/*
 * Turns a paged RecyclerView of live rooms into a view that decides, gesture by gesture, whether
 * it may take a touch away from its children. dispatchTouchEvent sees every event first and keeps
 * the gesture's last position and its total dx/dy. onInterceptTouchEvent then refuses to intercept
 * in three cases: sliding is switched off, the current user is on a mic, or the ACTION_DOWN point
 * lies inside the registered list view or the game container. Page changes go through the
 * PagerLayoutManager built in init, which reports them to the RoomListAdapter passed to
 * setAdapter.
 */
package cn.symetix.gallavia.room.test.roomlist;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

import java.util.LinkedList;
import java.util.List;

public class RoomRecyclerView extends RecyclerView {

    /**
     * Created in init, which every constructor calls, so setAdapter can rely on it being non-null.
     */
    private PagerLayoutManager layoutManager;
    /**
     * Set only when the adapter is a RoomListAdapter or null; other adapter types still reach
     * super but leave this field and the page listener unchanged.
     */
    private RoomListAdapter adapter;

    public RoomRecyclerView(Context context) {
        super(context);

        init();
    }

    public RoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RoomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        // Null passes this check too, so clearing the adapter also clears the field and the
        // page-change listener.
        if (adapter == null || adapter instanceof RoomListAdapter) {
            this.adapter = (RoomListAdapter) adapter;
            layoutManager.setOnPageChangeListener(this.adapter);
        }
    }

    /**
     * Installs the pager layout manager and turns off the over-scroll effect.
     */
    protected void init() {
        layoutManager = new PagerLayoutManager(getContext(), this);
        setLayoutManager(layoutManager);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
    /**
     * Restores the four gesture flags to their defaults; can_slide2 is left as it is.
     */
    public void resetSlide() {
        can_slide = true;
        in_list_view = false;
        can_slide_up = true;
        can_slide_down = true;
    }
    /**
     * Per-direction flags, set back to true at each intercepted ACTION_DOWN by isInListView and by
     * resetSlide.
     */
    public boolean can_slide_down = true;
    public boolean can_slide_up = true;

    public boolean canSlide() {
        return can_slide;
    }

    public boolean canSlide2() {
        return can_slide2;
    }

    public void setCanSlide2(boolean v) {
        can_slide2= v;
    }

    /**
     * can_slide is the global switch checked first in onInterceptTouchEvent; in_list_view records
     * whether the current gesture started inside a registered view.
     */
    protected boolean can_slide = true;
    protected boolean in_list_view = false;
    /**
     * Exposed only through canSlide2 and setCanSlide2; the touch handling in this class does not
     * consult it.
     */
    private boolean can_slide2 = true;

    public void setCanSlide(boolean can) {
        // The saved preference (default true) overrides the argument: while it is false,
        // setCanSlide(true) still leaves sliding off.
        if (!PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(), "PRE_KEY_ENABLE_SLIDE", true)) {
            can_slide = false;
        } else {
            if (!can) {
                ULog.d("lz99_", "全局使能滑动 "+can);
            } else {
                ULog.d("lz99_", "全局使能滑动 " + can);
            }
            can_slide = can;
        }
    }

    /**
     * plv is the view set by setListView whose on-screen area blocks paging; slide_in_list keeps
     * the flag passed with it.
     */
    private View plv;
    boolean slide_in_list;
    /**
     * Decides whether the last touch point lies inside a visible candidate view and stores the
     * answer in in_list_view. The candidates are the game container, added only when the shared
     * room is in game mode and the context is an Activity, and plv.
     */
    protected void isInListView() {
        can_slide_up = true;
        can_slide_down = true;
        List<View> listview = new java.util.LinkedList<>();
        Room room = LiveRoomShareObject.getInstance().getRoom();
        if (room!=null) {
            if (room.isGameMode()) {
                Context context = getContext();
                if (context != null && context instanceof Activity) {
                    View s = ((Activity) context).findViewById(R.id.game_container_fl);
                    if (s != null) {
                        listview.add(s);
                    }
                }
            }
        }
        if (plv!=null) {
            listview.add(plv);
        }
        in_list_view = false;
        // Candidate bounds are turned into coordinates relative to this view, matching getX/getY.
        // Example: a view at screen y=800 with this view at y=200 gives top=600, so with height
        // 300 a touch at y=650 falls inside.
        int[] loc_father = new int[2];
        getLocationOnScreen(loc_father);
        for (int i = 0; i < listview.size(); i++) {
            View view = listview.get(i);
            if (view !=null && view.getVisibility() == View.VISIBLE) {
                int[] loc_int = new int[2];
                view.getLocationOnScreen(loc_int);
                int left = loc_int[0] - loc_father[0];
                int top = loc_int[1] - loc_father[1];
                int right = left + view.getWidth();
                int bottom = top + view.getHeight();
                // The comparisons are strict, so a touch exactly on an edge counts as outside; the
                // first hit ends the loop.
                in_list_view = lastx > left && lastx < right && lasty > top && lasty < bottom;
                if (in_list_view) {
                    return;
                }
            }
        }
    }

    /**
     * True when the gesture has moved more than 150 px vertically or less than 100 px
     * horizontally. Example: dx=40, dy=20 gives true because the horizontal movement is under 100.
     */
    public boolean xlimit() {
        return Math.abs(dy) > MAX_Y || Math.abs(dx) < MAX_X;
    }

    private static final int MAX_X = 100;
    private static final int MAX_Y = 150;
    /**
     * Remembered from ACTION_DOWN so that the later MOVE events of the same gesture are also left
     * to the children.
     */
    boolean is_onmic = false;
    /**
     * Returning false leaves the event with the children. The vetoes are checked before
     * RoomRecyclerView's own paging logic runs.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!canSlide()) {
            ULog.d("lz99_", "_aaa listview 全局禁止");
            return false;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //check is onmic
                ILiveRoomActivity activity = (ILiveRoomActivity) getContext();
                String curUid = Session.getCurrentAccount().uid;

                boolean is_multi = false;
                Room room = activity.getRoom();
                // Only the Multi, Normal and Match room classes add the adapter-room mic checks
                // below.
                if (room != null
                        && (
                        room.getRoomClass() == Room.RoomClass.Multi
                                || room.getRoomClass() == Room.RoomClass.Normal
                                || room.getRoomClass() == Room.RoomClass.Match
                )
                ) {
                    is_multi = true;
                }
                boolean adapter_check = false;
                if (is_multi) {
                    if (adapter!=null && adapter.getRoom() != null) {
                        adapter_check = RoomUtils.isHostMic(adapter.getRoom(), curUid) || RoomUtils.isVipMic(adapter.getRoom(), curUid) || RoomUtils.isOnwerMicOnline(adapter.getRoom(), curUid);
                    }
                }
                // An empty uid or "-1" never counts as on mic, whatever the mic checks would say.
                boolean isOnmic = !TextUtils.isEmpty(curUid)
                        && !"-1".equals(curUid)
                        && (
                        activity.isInMic(curUid)
                                || activity.isOnMic(curUid)
                                || adapter_check
                );
                is_onmic = isOnmic;
                if (isOnmic) {
                    ULog.d("lz99_", "_aaa listview 麦上");
                    return false;
                }

                // isInListView reads lastx and lasty, which dispatchTouchEvent has already updated
                // for this event, so it must run here after the mic check.
                list_dy = 0;
                lasty = e.getY();
                isInListView();
                break;
            // A MOVE that is not vetoed falls through the empty cases to the super call.
            case MotionEvent.ACTION_MOVE:
                if (is_onmic) {
                    ULog.d("lz99_", "_aaa listview 麦上, 全局禁止");
                    return false;
                } else if (in_list_view) {
                    ULog.d("lz99_", "_aaa in-listview 禁止滑动");
                    return false;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
        }
        // When no veto applies, the normal RecyclerView logic decides whether to intercept.
        return super.onInterceptTouchEvent(e);
    }
    /**
     * Registers the blocking view with canslide true; passing null clears it.
     */
    public void setListView(View v) {
        setListView(v, true);
    }
    private void setListView(View v, boolean canslide) {
        ULog.d("lz99_", "set listview " +(v==null?"NULL" : v.getClass().getName()) + " , slide: "+canslide);
        plv = v;
        slide_in_list = canslide;
    }
    /**
     * dx and dy add up the movement since the last ACTION_DOWN; list_dy is zeroed at each
     * intercepted ACTION_DOWN.
     */
    float dx, dy, list_dy;
    private float lastx, lasty;
    /**
     * Runs before onInterceptTouchEvent for every event, so the position and the totals are
     * current when intercept checks them. Example: down at y=100, moves to 130 and then 180 give
     * dy=80.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx = 0;
                dy = 0;
                lastx = e.getX();
                lasty = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float nx = e.getX();
                dx += (nx-lastx);
                lastx = nx;
                float ny = e.getY();
                dy += (ny-lasty);
                lasty = ny;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ending the gesture clears the list-view veto so that the next gesture starts
                // unblocked; control then falls through to default.
                in_list_view = false;
                ULog.d("lz99_", "listview RESET: "+e.getAction());
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * Moves only while the pager is idle, and clamps the target to the last room: at position 4 of
     * 5 rooms, pos=5 becomes 4. Any exception thrown during the lookup is caught, and the call
     * then does nothing.
     */
    public void nextRoom() {
        if (layoutManager != null && layoutManager.scroll_state == RecyclerView.SCROLL_STATE_IDLE) {
            try {
                int pos = adapter.getCurrentPosition() + 1;
                scrollToPosition(pos >= adapter.rooms.size() ? adapter.rooms.size() - 1 : pos);
            } catch (Exception e) {
            }
        }
    }
    /**
     * These three overrides only add a log line around the normal scroll behaviour.
     */
    @Override
    public void scrollToPosition(int pos) {
        super.scrollToPosition(pos);
        ULog.d(LiveRoomManager.TAG, "scrollToPosition "+pos);

    }
    @Override
    public void smoothScrollToPosition(int pos) {
        super.smoothScrollToPosition(pos);
        ULog.d(LiveRoomManager.TAG, "smoothScrollToPosition "+pos);
    }
    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
        ULog.d(LiveRoomManager.TAG, "scrollBy "+y);
    }
}
