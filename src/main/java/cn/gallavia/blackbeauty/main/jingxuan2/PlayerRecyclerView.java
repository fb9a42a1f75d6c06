/*
 * A RoomRecyclerView that pages with a PagerLayoutManager and registers a PlayerListAdapter as
 * that manager's page-change listener. The sliding and list-view checks use the base class only in
 * zhibo mode.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.room.test.roomlist.RoomRecyclerView;

import com.garretra.kshare.utils.ULog;

public class PlayerRecyclerView extends RoomRecyclerView {
    public static final String TAG = JingXuan2Fragment.TAG;

    PlayerListAdapter adapter;
    private PagerLayoutManager layoutManager;

    public PlayerRecyclerView(Context context) {
        super(context);
    }

    public PlayerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if(null == adapter || adapter instanceof PlayerListAdapter){

            this.adapter = (PlayerListAdapter) adapter;
            layoutManager.setOnPageChangeListener(this.adapter);
        }
    }

    @Override
    protected void init() {
        // The layout manager gets this view; setAdapter depends on it existing.
        layoutManager = new PagerLayoutManager(getContext(), this);
        setLayoutManager(layoutManager);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }


    @Override
    protected void isInListView() {
        if(!LiveRoomManager.get().is_zhibo_mode) {
            // Outside zhibo mode in_list_view is forced false.
            in_list_view = false;
            return;
        }
        super.isInListView();
    }

    @Override
    public boolean canSlide() {
        // Outside zhibo mode sliding is always allowed, whatever setCanSlide stored.
        if(LiveRoomManager.get().is_zhibo_mode) return super.canSlide();

        return true;
    }

    @Override
    public void setCanSlide(boolean canSlide) {
        // Stores the flag in the inherited can_slide field and logs it either way.
        if(!canSlide){
            ULog.d("lz99_", "全局使能滑动 "+canSlide);
        }else {
            ULog.d("lz99_", "全局使能滑动 "+canSlide);
        }
        this.can_slide=canSlide;
    }

    /**
     * Never dispatches nested pre-scroll to parents.
     */
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        return false;
    }

}
