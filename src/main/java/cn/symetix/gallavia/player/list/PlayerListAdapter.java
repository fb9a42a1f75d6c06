/*
 * Backs a paged, full-screen list of WeiBo items, one PlayerViewHolder per page, using the same
 * list object as PlayerListFragmentActivity.playing_list. PlayerRecyclerView registers this
 * adapter as the PagerLayoutManager's page listener. onPageEnter leaves the previous holder, which
 * pauses the shared media player if it is playing that holder's song. It then finds or creates the
 * holder for the new page, enters its room, and asks for more data on the last page.
 * switchRoomListMode swaps the list for the current item plus rooms fetched by loadData, and saves
 * the old list and position so they can be restored later.
 */
package cn.symetix.gallavia.player.list;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.IBaseAdapter;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2ListBean;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2TypeRoom;
import cn.gallavia.blackbeauty.main.jingxuan2.JXItemBean;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.utils.AuthCheck;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.MediaPlayerService;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerListAdapter extends RecyclerView.Adapter<PlayerViewHolder> implements IBaseAdapter {

    public static final String TAG = cn.gallavia.blackbeauty.main.jingxuan2.PlayerListAdapter.TAG;
    public static final String TAG_PAGE = "_bfq_ ->  ROOMPAGE ";
    public static final int TYPE_WEIBO = 1;
    public static final int TYPE_AD = 2;

    PlayerViewHolder mCurrentHolder = null;
    final PlayerRecyclerView recyclerView;
    /**
     * Bound holders keyed by adapter position, held weakly so recycled holders can be collected.
     * Keys go stale as soon as items shift, which is why remove and both mode switches clear the
     * whole map before re-recording entries.
     */
    final SparseArray<WeakReference<PlayerViewHolder>> holders = new SparseArray<>();
    /**
     * This is the same list object as PlayerListFragmentActivity.playing_list, so changes made
     * here are visible there. Every mutation here is followed by a matching notify call.
     */
    private final List<WeiBo> rooms;
    /**
     * Starts at NO_POSITION (-1). onPageEnter relies on its ">= 0" check to skip leaving a page
     * when none has been entered yet.
     */
    int mCurrentPosition = RecyclerView.NO_POSITION;

    // list and position saved while in live-room mode, restored when leaving it
    protected final List<WeiBo> saved_list = new LinkedList<>();
    /**
     * A value of -1 means nothing is saved. Restoring with -1 makes saved_list.get throw, and the
     * catch leaves the saved room null.
     */
    protected int saved_pos = -1;
    /**
     * Blocks a second loadData request while one is in flight. It is reset in parseOut,
     * requestFinished and requestFailed.
     */
    private boolean is_loading = false;

    private PlayerListFragmentActivity mContext;

    public PlayerListAdapter(PlayerListFragmentActivity context, PlayerRecyclerView recyclerView) {
        this.mContext = context;
        this.recyclerView = recyclerView;
        this.rooms = PlayerListFragmentActivity.playing_list;
        // Registering here lets PlayerRecyclerView.setAdapter hook this adapter up as the layout
        // manager's page change listener.
        recyclerView.setAdapter(this);
    }

    public boolean isRecycleViewIdle() {
        return recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * Returns null both when no holder was recorded for the position and when the recorded one has
     * been garbage-collected.
     */
    public PlayerViewHolder getViewHolder(int holderpos) {
        WeakReference<PlayerViewHolder> weak = holders.get(holderpos);
        return weak == null ? null : weak.get();
    }

    /**
     * Bounds-checked: returns null for out-of-range positions such as NO_POSITION. getItemViewType
     * and onPageEnter, by contrast, call rooms.get directly.
     */
    public WeiBo getRoom(int pos) {
        if(pos >=0 && pos < rooms.size()) {
            return rooms.get(pos);
        }
        return null;
    }

    public List<WeiBo> getRooms() {
        return rooms;
    }

    @Override
    public int getItemViewType(int position) {
        WeiBo room = rooms.get(position);
        return room instanceof ADWeibo ? TYPE_AD : TYPE_WEIBO;
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both view types inflate the same layout and build the same holder class; viewType is not
        // read here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_player_listitem, parent, false);
        PlayerViewHolder pvh = new PlayerViewHolder(mContext, view, this);

        ULog.d("lz99_", TAG_PAGE + " create vh " + pvh.hashCode());
        return pvh;
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, int position) {

        // A recycled holder is finished before reuse, so whatever it held for its old position is
        // torn down before it is recorded under the new one.
        if (!holder.isFinished()) {
            holder.useFinish(true);
        }

        // The key and page_idx come from getAdapterPosition rather than the position argument.
        int holderpos = holder.getAdapterPosition();
        holders.put(holderpos, new WeakReference<>(holder));
        holder.page_idx = holderpos;

        // If holderpos is out of range, getRoom returns null and setBackGroundIfChanged receives
        // that null.
        holder.setBackGroundIfChanged(getRoom(holderpos));
    }

    @Override
    public void leaveHolder(int bottom_position) {
        WeakReference<PlayerViewHolder> weak = holders.get(bottom_position);

        PlayerViewHolder holder = weak == null ? null : weak.get();
        if (holder != null) {
            holder.useFinish(false);

            if (holder == mCurrentHolder) {
                mCurrentHolder = null;
            }

            // The pause is attempted only while the activity is neither finishing nor stopped. Any
            // exception, including one from a missing room or song, is caught and ignored.
            if (holder != null && !mContext.isFinishing() && !mContext.is_stop) {

                try {
                    MediaPlayerService service = MediaPlayerService.getInstance();
                    if (service == null) {
                        return;
                    }
                    IMediaPlayer player = service.getMediaPlayer();
                    // Pausing only when the player's data source matches this holder's song URL
                    // leaves audio started by another page running.
                    if (player != null && player.isPlaying() && TextUtils.equals(player.getDataSource(), holder.mRoom.getFanchangSong().baseURL)) {
                        player.pause();
                    }
                } catch (Exception e) {
                }
            }
        } else {
            ULog.d("lz99_", TAG_PAGE + " skip leave NULL vh: " + bottom_position);
        }
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentHolder == null ? null : mCurrentHolder.fragment;
    }

    @Override
    public void onPageEnter(int position, View view) {

        // True when the same page is entered again, for example after a relayout or a refresh at
        // position 0.
        boolean same = (mCurrentPosition == position);

        if (!same && mCurrentPosition >= 0) {
            leaveHolder(mCurrentPosition);
        }

        // The map may have no entry here, for example right after remove or a refresh cleared it.
        // A new holder is then wrapped around the already laid-out view.
        WeakReference<PlayerViewHolder> weak = holders.get(position);
        PlayerViewHolder holder = weak == null ? null : weak.get();
        if (holder == null) {
            holder = new PlayerViewHolder(mContext, view, this);
            holders.put(position, new WeakReference<>(holder));
        }
        mCurrentHolder = holder;

        if (!same) {
            mCurrentPosition = position;

            // Reaching the last page asks for more data. For example, with 20 items, entering
            // position 19 satisfies 19 >= 19 and calls more_data.doLoadMore.
            if (position >= getItemCount() - 1) {
                if (PlayerListFragmentActivity.more_data != null) {
                    PlayerListFragmentActivity.more_data.doLoadMore();
                }
            }
        }

        WeiBo weibo = rooms.get(position);
        if (weibo == null) {
            Log.e("lz99_", "cant join null room!");
        } else if (same && !mCurrentHolder.isFinished()) {
            Log.e("_bfq_ -> ", "skip dup room: " + mCurrentPosition);
        } else {
            if (!mCurrentHolder.isFinished()) {
                mCurrentHolder.useFinish(true);
            }
            mCurrentHolder.enterRoom(weibo);
        }

        // Each enter resets the holder's inner workspace to its first screen.
        mCurrentHolder.workspace.snapToScreen(0);

        if (!same) {
            recyclerView.setCanSlide(true);
        }
    }

    public void onResume() {

        if (mCurrentHolder != null) {
            mCurrentHolder.onResume();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentHolder != null) {
            mCurrentHolder.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each back press undoes one layer in order: the comment panel, then workspace screen 1, then
     * the holder and activity are finished. With no current holder, the activity closes at once.
     */
    public void onBackPressed() {

        if (mCurrentHolder == null) {
            mContext.finish();
            return;
        }

        if (mCurrentHolder.isShowingComment()) {
            mCurrentHolder.showComment(false);
            return;
        }

        if (mCurrentHolder.workspace != null && mCurrentHolder.workspace.getCurrentScreen() == 1) {
            mCurrentHolder.workspace.snapToScreen(0);
            return;
        }

        mCurrentHolder.useFinish(true);
        mContext.finish();
    }

    public void closeInput() {
        if (mCurrentHolder != null && mCurrentHolder.fragment != null) {
            if (mCurrentHolder.fragment instanceof PlayerFragment2) {
                PlayerFragment2 fragment = (PlayerFragment2) mCurrentHolder.fragment;
                fragment.closeInput();
            }
        }
    }

    /**
     * Wraps around. For example, with 5 items at position 4, pos becomes 5, which is reset to 0.
     */
    public void next() {

        if (mCurrentHolder != null && mCurrentHolder.isShowingComment()) {
            mCurrentHolder.showComment(false);
        }

        int pos = mCurrentPosition + 1;
        if (pos >= getItemCount()) {
            pos = 0;
        }

        recyclerView.layoutManager.scrollToPosition(pos);
    }

    @Override
    public void removeCurrent() {
        // At least one item is always kept; with a single item this returns without removing
        // anything.
        if (getItemCount() == 1) {
            return;
        } // donot remove last room, cause it can not move!!!

        remove(mCurrentPosition);

    }

    @Override
    public void remove(JXItemBean dis_ad) {
        if (dis_ad == null) {
            return;
        }

        for (int i = 0; i < rooms.size(); i++) {
            WeiBo room = rooms.get(i);
            if (room != null && room instanceof ADWeibo && ((ADWeibo) room).item == dis_ad) {
                remove(i);
                return;
            }
        }
    }

    @Override
    public void weiboWatched(String room_id) {
    }

    /**
     * Out-of-range positions are ignored and every exception is swallowed. The holder is looked up
     * before the map is cleared, because positions after pos shift down by one and every key
     * becomes invalid.
     */
    void remove(int pos) {
        try {
            if (pos >= 0 && pos < rooms.size()) {
                ULog.d("EntryLog", "remove " + pos + ", cur: " + mCurrentPosition);

                WeiBo room = rooms.remove(pos);
                int holderpos = pos;
                WeakReference<PlayerViewHolder> weak = holders.get(holderpos);
                PlayerViewHolder holder = weak == null ? null : weak.get();
                holders.clear();

                notifyItemRemoved(pos);

                if (holder != null) {
                    if (!holder.isFinished()) {
                        holder.useFinish(true);
                    }

                    // The removed row's holder is finished, its background cleared, and it stops
                    // being the current holder.
                    holder.clearBackground();

                    if (holder == mCurrentHolder) {
                        mCurrentHolder = null;
                    }
                }

                // When one item or none remains, another page is requested. loadData does nothing
                // outside zhibo mode.
                if (getItemCount() <= 1) {
                    loadData(false);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void switchRoomListMode(boolean is_zhibo_mode, boolean responseEvent) {

        Room room = LiveRoomManager.get().getRoom();

        if (mCurrentHolder == null) {
            return;
        }
        if (is_zhibo_mode == LiveRoomManager.get().is_zhibo_mode) {
            return;
        }
        if (is_zhibo_mode && (AuthCheck.checkPhoneValidate(LiveRoomManager.get().mConfig, true))) {
            return;
        }

        if (!responseEvent) {

            if (!is_zhibo_mode && room != null) {

                ILiveRoomActivity activity = MainHostActivity.get();
                Activity context = mContext;

                // Leaving zhibo mode while inside a room is refused with an alert if the current
                // account is on mic.
                if (activity.isInMic(Session.getCurrentAccount().uid)) {
                    MMAlert.showMyAlertDialog(context, null, context.getString(R.string.set_hostmic_error_inmic), R.string.ensure, 0, null).show();
                    return;
                }
            }

            if (is_zhibo_mode) {

                // Entering zhibo mode saves the full list and position, then leaves only the
                // current holder's room. The move followed by the range removal keeps that row's
                // view alive. For example, with 10 items at position 3, the code moves 3 to 0 and
                // then removes rows 1 to 9.
                int last_pos = getCurrentPosition();
                int oldsize = rooms.size();
                saved_list.clear();
                saved_list.addAll(rooms);
                saved_pos = mCurrentPosition;
                rooms.clear();

                rooms.add(mCurrentHolder.mRoom);

                notifyItemMoved(mCurrentPosition, 0);
                if (oldsize > 1) {
                    notifyItemRangeRemoved(1, oldsize - 1);
                }

                recyclerView.scrollToPosition(0);

                holders.clear();

                // The map is reduced to the one surviving holder at position 0.
                holders.put(0, new WeakReference<>(mCurrentHolder));
                mCurrentPosition = 0;
            } else {

                WeiBo saved_room_from_room = null;

                try {
                    // Throws for saved_pos -1 or an out-of-range index. The catch leaves the saved
                    // room null, which forces the full-rebind branch.
                    saved_room_from_room = saved_list.get(saved_pos);
                } catch (Exception e) {
                }

                int last_pos = mCurrentPosition;
                int oldsize = rooms.size();
                rooms.clear();
                rooms.addAll(saved_list);
                saved_list.clear();

                // The current holder survives only if the saved item is a room item that
                // LiveRoomManager still reports as joined. Then its view is kept, the other rows are
                // removed and the saved neighbours inserted around it. Otherwise the holder is
                // finished and everything is rebound.
                boolean isReEntered = false;
                if (saved_room_from_room != null && saved_room_from_room instanceof ADWeibo) {
                    ADWeibo weibo = (ADWeibo) saved_room_from_room;
                    if (weibo.item.type == JXItemBean.JXType.room) {
                        if (LiveRoomManager.get().isInRoom(weibo.item.getRoomID())) {
                            isReEntered = true;
                        }
                    }
                }

                // Removes the rows before and after the kept view, then inserts the saved
                // neighbours around it. For example, with oldsize 6 and last_pos 2, the code calls
                // remove(0, 2) and then remove(1, 3). With 10 saved items and saved_pos 4, it
                // calls insert(0, 4) and then insert(5, 5).
                if (isReEntered) {
                    int new_size = rooms.size();
                    if (last_pos > 0) {
                        notifyItemRangeRemoved(0, last_pos);
                    }
                    if (last_pos < oldsize - 1) {
                        notifyItemRangeRemoved(1, oldsize - last_pos - 1);
                    }
                    if (saved_pos > 0) {
                        notifyItemRangeInserted(0, saved_pos);
                    }

                    if (saved_pos < new_size - 1) {
                        notifyItemRangeInserted(saved_pos + 1, new_size - saved_pos - 1);
                    }
                } else {

                    // Without a matching room, the holder is finished and dropped, and every row
                    // is rebound from the restored list.
                    if (mCurrentHolder != null) {
                        if (!mCurrentHolder.isFinished()) {
                            mCurrentHolder.useFinish(true);
                        }
                        mCurrentHolder = null;
                    }

                    notifyDataSetChanged();
                }

                recyclerView.scrollToPosition(saved_pos);
                holders.clear();

                // In the rebind branch, mCurrentHolder is null here, so the entry wraps null until
                // onPageEnter records a real holder.
                holders.put(saved_pos, new WeakReference<>(mCurrentHolder));
                mCurrentPosition = saved_pos;

                if (mCurrentHolder != null && mCurrentHolder.fragment instanceof PlayerListRoomFragment) {
                    PlayerListRoomFragment fragment = (PlayerListRoomFragment) mCurrentHolder.fragment;
                    // A full-show fragment left in clear-screen state is switched back by
                    // simulating a click on its clear-screen button.
                    if (fragment.mFullShowLiveRoomFragment != null && fragment.mFullShowLiveRoomFragment.isClearScreen()) {
                        fragment.mFullShowLiveRoomFragment.onClick(null, R.id.room_clear_screen_btn);
                    }
                }
            }
        }

        // The back button is hidden in zhibo mode and shown outside it. This runs on both the
        // user-triggered path and the event-response path.
        if (mCurrentHolder != null && mCurrentHolder.fragment instanceof PlayerListRoomFragment) {
            PlayerListRoomFragment fragment = (PlayerListRoomFragment) mCurrentHolder.fragment;
            if (fragment.head_back != null) {
                fragment.head_back.setVisibility(is_zhibo_mode ? View.GONE : View.VISIBLE);
            }
        }

        // The flag must be set before loadData runs, because loadData returns early unless
        // is_zhibo_mode is already true.
        LiveRoomManager.get().is_zhibo_mode = is_zhibo_mode;
        EventBus.getDefault().post(new LiveRoomManager.JX2ZhiboModeEvt());

        if (!responseEvent && is_zhibo_mode) {
            loadData(false);
        }

        LiveRoomManager.get().switchZhiboMode();
    }

    /**
     * Fetches only in zhibo mode and only one request at a time. A refresh uses page 1; otherwise
     * the page is count / 20 + 1, so 41 items give page 3.
     */
    public void loadData(final boolean is_ref) {

        if (is_loading) {
            return;
        }

        final boolean is_zhibo = LiveRoomManager.get().is_zhibo_mode;
        if (!is_zhibo) {
            return;
        }

        ULog.d(TAG, "load next page, refresh: " + is_ref + ", iszhibo: " + is_zhibo + ", curPos: " + mCurrentPosition);

        int pindex = is_ref ? 1 : (getItemCount() / 20) + 1;

        is_loading = true;

        new JX2ListBean(pindex) {

            @Override
            public void parseIn(APIKey api, List<KURL> urls, Object obj) {
                super.parseIn(api, urls, obj);

                KURL url = urls.get(0);
                // is_zhibo can only be true at this point, because loadData returned earlier
                // otherwise, so cmd is always "rooms".
                url.getParameter.put("cmd", is_zhibo ? "rooms" : "list");

                Room room = LiveRoomManager.get().getRoom();
                if (room != null) {
                    url.getParameter.put("rid", room.rid);
                }

                ULog.d(TAG, url.urlEncode());
            }

            @Override
            public void parseOut(APIKey api, Object json) {

                is_loading = false;

                // A response that arrives after zhibo mode was left is dropped. is_loading is
                // already reset, so later loads are not blocked.
                if (!LiveRoomManager.get().is_zhibo_mode) { // user click to quit zhibo mode;
                    return;
                }

                try {
                    JSONObject jb = new JSONObject(json.toString());

                    int oldsize = rooms.size();

                    // A refresh empties the list first, so parseRooms appends into an empty list.
                    if (is_ref) { // refresh data
                        rooms.clear();
                    }

                    parseRooms(jb.getJSONObject("result").getJSONArray("rooms"));
                    if (is_ref) { // refresh data

                        ULog.d(TAG, "refresh done");
                        holders.clear();

                        // If the list was already at the top, no scroll follows to trigger a new
                        // page enter. The room is therefore exited and the layout manager's
                        // enterDelay is called instead.
                        boolean at_top = (PlayerListAdapter.this.mCurrentPosition == 0);

                        if (mCurrentHolder != null) {
                            mCurrentHolder.useFinish(true);
                            mCurrentHolder = null;
                        }
                        notifyDataSetChanged();

                        if (!at_top) {
                            recyclerView.scrollToPosition(0);
                        }

                        if (at_top && LiveRoomManager.get().isInRoom()) {
                            PagerLayoutManager manager = (PagerLayoutManager) recyclerView.getLayoutManager();
                            LiveRoomManager.get().exitRoom();
                            manager.enterDelay();
                        }
                    } else if (rooms.size() > oldsize) {
                        // An append notifies only the new tail. For example, growing from 20 to 35
                        // items notifies inserted(20, 15).
                        notifyItemRangeInserted(oldsize, rooms.size() - oldsize);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }

            }

            @Override
            public void requestFinished(KHttpRequest request) {
                // The flag is also cleared on completion and failure, so a request that never
                // reaches parseOut does not block later loads.
                is_loading = false;
                super.requestFinished(request);
            }

            @Override
            public void requestFailed(KHttpRequest request) {
                is_loading = false;
                super.requestFailed(request);
            }

            // Wraps each JSON entry in a room-typed ADWeibo and appends it to rooms without any
            // notify call; parseOut issues it afterwards. A malformed entry is logged and skipped,
            // and the room with the current rid is left out.
            void parseRooms(JSONArray jarr) throws Exception {

                if (!LiveRoomManager.get().is_zhibo_mode) { // user click to quit zhibo mode;
                    return;
                }

                Room room = LiveRoomManager.get().getRoom();
                String rid = room == null ? "" : room.rid;

                List<ADWeibo> list = new LinkedList<>();
                for (int i = 0; i < jarr.length(); i++) {

                    try {

                        JSONObject jo = jarr.getJSONObject(i);

                        JXItemBean item = new JXItemBean(JXItemBean.JXType.room);
                        item.room = new JX2TypeRoom();
                        item.room.parse(jo);

                        ADWeibo ad = new ADWeibo(JXItemBean.JXType.room);
                        ad.item.room = item.room;

                        // skip the room the user is currently in
                        if (!TextUtils.equals(item.room.rid, rid)) {
                            list.add(ad);
                        }
                    } catch (Exception e) {
                        ULog.e(TAG, "", e);
                    }
                }

                PlayerListAdapter.this.rooms.addAll(list);
            }
        }.doAPI();
    }
}
