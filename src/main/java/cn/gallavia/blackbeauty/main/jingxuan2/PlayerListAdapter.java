/*
 * Feeds a paged list of items from a remote JSON API into a one-page-per-item RecyclerView and
 * tracks which view holder is the page currently entered. loadData fetches a page, parses it into
 * JXItemBean objects and appends them to rooms; a refresh clears the list and the topic-id sets
 * first. View holders are found through the item's hashCode in a map of weak references. The map
 * is filled in onBindViewHolder and onPageEnter and cleared whenever positions shift.
 * switchRoomListMode swaps the normal list for a zhibo-mode room list, saving the normal list,
 * position and page and restoring them when switching back.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.widget.JX2HomeViewPager;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerListAdapter extends RecyclerView.Adapter<PlayerViewHolder> implements IBaseAdapter
{
    public static final String TAG = JingXuan2Fragment.TAG;
    public static final String TAG_PAGE = TAG + " ROOMPAGE ";
    public static final int page_cnt = 20;
    /**
     * The owning fragment: it holds refresh_layout and home_frag and receives the onLoadData and
     * onLoadError callbacks.
     */
    private final JingXuan2Fragment mContext;
    /**
     * Holder of the page entered last; it is set to null after a refresh, after its item is
     * removed, or when leaveHolder leaves it.
     */
    public PlayerViewHolder mCurrentHolder;
    final PlayerRecyclerView recyclerView;
    /**
     * Keyed by the item's hashCode rather than by position, so entries follow items while
     * scrolling but must be cleared whenever items shift position.
     */
    final SparseArray<WeakReference<PlayerViewHolder>> holders = new SparseArray<>();

    /**
     * Backing list: getItemCount is its size and every position indexes into it.
     */
    final List<JXItemBean> rooms = new LinkedList<>();
    /**
     * Stays -1 until the first onPageEnter.
     */
    int mCurrentPosition = -1;

    /**
     * Ids passed to weiboWatched; parseList drops a repeated topic only if its id is not in this
     * set.
     */
    final Set<String> watched_weibo_ids = new HashSet<>();
    /**
     * Ids of every topic added since the last refresh, used to spot repeats.
     */
    final Set<String> all_weibo_ids = new HashSet<>();

    /**
     * Blocks overlapping requests; it is reset in parseOut, requestFinished and requestFailed.
     */
    private boolean is_loading = false;
    /**
     * While zhibo mode shows its own list, these hold the normal list and the position that was
     * current in it.
     */
    protected final List<JXItemBean> saved_list = new LinkedList<>();
    protected int saved_pos = -1;
    /**
     * The last page the list holds, and in zhibo mode the normal list's one. Skipped or removed
     * items leave it as it is.
     */
    int loaded_page = 0, saved_page = 0;

    /**
     * Attaching here makes PlayerRecyclerView.setAdapter register this adapter as its layout
     * manager's page-change listener.
     */
    public PlayerListAdapter(JingXuan2Fragment ctx, PlayerRecyclerView rv) {
        super();
        mContext = ctx;
        recyclerView = rv;
        recyclerView.setAdapter(this);

    }

    @Override
    public void weiboWatched(String weibo_id) {
        if(weibo_id == null) return;
        watched_weibo_ids.add(weibo_id);
        ULog.d(TAG, "wb watched: " + weibo_id);
    }

    /**
     * Page number is 1 on refresh, otherwise loaded_page + 1 (loaded_page 3 gives page 4). The
     * mode is captured once in is_zhibo, so a response can be checked against the mode at call
     * time.
     */
    public void loadData(final boolean refresh) {
        // A call made while a request is in flight is dropped, not queued.
        if(is_loading) return;
        final boolean is_zhibo = LiveRoomManager.get().is_zhibo_mode;
        ULog.d(TAG, "load next page, refresh: " + refresh + ", iszhibo: " + is_zhibo +", curPos: " + mCurrentPosition);
        int page = 1;
        if (refresh) {
            page = 1;
        } else {
            page = loaded_page + 1;
        }
        is_loading = true;
        // parseIn adjusts the request URL, parseOut handles the body; doAPI at the end starts the
        // request.
        new JX2ListBean(page) {
            @Override
            public void parseIn(APIKey api, List<KURL> urls, Object obj) {
                super.parseIn(api, urls, obj);
                KURL url = urls.get(0);
                // In zhibo mode the request asks for rooms and, when in a room, passes that room's
                // rid.
                url.getParameter.put("cmd", is_zhibo ? "rooms" : "list");
                if(is_zhibo){
                    Room room = LiveRoomManager.get().getRoom();
                    if(null != room) {
                        url.getParameter.put("rid", room.rid);
                    }
                }
                ULog.d(TAG, url.urlEncode());
            }

            @Override
            public void parseOut(APIKey api, Object obj) {
                // These run before the mode check so the loading flag and the refresh spinner are
                // reset even when the response is discarded.
                mContext.onLoadData(refresh);
                is_loading = false;
                mContext.refresh_layout.finishRefresh();

                if(refresh) checkRefresher();

                // If the mode changed while the request was in flight, the response belongs to the
                // other list and is dropped.
                if(is_zhibo != LiveRoomManager.get().is_zhibo_mode) return;

                try {
                    JSONObject json = new JSONObject(obj.toString());
                    // Size is taken before any clearing so an append can report just the new tail.
                    int size = rooms.size();
                    if (refresh) {
                        rooms.clear();
                        watched_weibo_ids.clear();
                        all_weibo_ids.clear();
                        loaded_page = 0;
                    }
                    JSONObject result = json.getJSONObject("result");
                    // The array key follows the mode: "rooms" in zhibo mode, "recommends"
                    // otherwise.
                    JSONArray array = result.getJSONArray(is_zhibo ? "rooms" : "recommends");
                    // An empty page is asked for again next time.
                    if (array.length() > 0) loaded_page = page;
                    if(is_zhibo) {
                        parseRooms(array);
                    }else {
                        parseList(array);
                    }
                    if (refresh) {
                        ULog.d(TAG, "refresh done");
                        holders.clear();
                        // On the first page the view stays at position 0, and the room there is
                        // exited and re-entered through enterDelay. On any other page the list
                        // scrolls back to 0 instead.
                        boolean leave_cur = mCurrentPosition == 0;
                        if (mCurrentHolder != null) {
                            // Old holders no longer match the new items, so the current one is
                            // finished and the map emptied before the full rebind.
                            mCurrentHolder.useFinish(true);
                            mCurrentHolder = null;
                        }
                        notifyDataSetChanged();
                        if (!leave_cur) {
                            recyclerView.scrollToPosition(0);
                        }
                        // exit current living room and enter the first page again
                        if (leave_cur && LiveRoomManager.get().isInRoom()) {
                            // The cast relies on PlayerRecyclerView.init installing a
                            // PagerLayoutManager.
                            PagerLayoutManager layoutManager = (PagerLayoutManager) recyclerView.getLayoutManager();
                            LiveRoomManager.get().exitRoom();
                            layoutManager.enterDelay();
                        }

                    } else {
                        // Only new rows are reported: with 20 rooms before and 18 parsed,
                        // notifyItemRangeInserted(20, 18).
                        if (rooms.size() > size) {
                            notifyItemRangeInserted(size, rooms.size() - size);
                        }
                    }
                } catch (Exception ex) {
                    // A JSON error ends handling here with a log entry, and no notify call
                    // follows.
                    Log.e(TAG, "", ex);
                }
            }

            @Override
            public void requestFinished(KHttpRequest r) {
                // Cleared here as well as in parseOut, so the flag drops whichever callback the
                // base request runs.
                is_loading = false;
                super.requestFinished(r);
            }

            @Override
            public void requestFailed(KHttpRequest r) {
                is_loading = false;
                super.requestFailed(r);
                // The fragment learns of the failure with the same refresh flag.
                mContext.onLoadError(refresh);
            }

            // Types map to JXType, and unknown types are skipped. A parse error skips only that
            // item. Topics repeat-check: tid "a" added on page 1 and not watched, so a copy on
            // page 2 is dropped; after weiboWatched("a") a later copy is kept.
            void parseList(JSONArray ary) throws Exception {
                List<JXItemBean> ls = new LinkedList<>();
                for (int i = 0, len = ary.length(); i < len; ++i) {
                    JSONObject obj_room = (JSONObject) ary.getJSONObject(i);
                    final String type = obj_room.getString("type");
                    JXItemBean.JXType jtype = null;
                    if ("room_recommend".equals(type)) {
                        jtype = JXItemBean.JXType.room;
                    } else if ("topic_ad".equals(type)) {
                        // Both topic_ad and topic_recommend become topic items.
                        jtype = JXItemBean.JXType.topic;
                    } else if ("topic_recommend".equals(type)) {
                        jtype = JXItemBean.JXType.topic;
                    }else if ("request".equals(type)) {
                        jtype = JXItemBean.JXType.request;
                    }else if ("web_ad".equals(type)) {
                        jtype = JXItemBean.JXType.web;
                    } else {
                        // ignore;
                        ULog.e(TAG, "unknown type: "+type, new Exception());
                        continue;
                    }
                    final JXItemBean bean = new JXItemBean(jtype);
                    try {
                        if(jtype == JXItemBean.JXType.web){
                            // Web items keep their url in req_type.
                            bean.req_type = obj_room.getString("url");
                        }else if(jtype == JXItemBean.JXType.request){
                            // request items carry no extra data
                        }else if(jtype == JXItemBean.JXType.topic && obj_room.has("topic")){

                            bean.topic = new JX2TypeTopicWeibo();
                            bean.topic.parse(obj_room);
                            /* skip unwatched topics that are already in the list */
                            if(!watched_weibo_ids.contains(bean.topic.tid)
                                    && all_weibo_ids.contains(bean.topic.tid)) continue;
                            // Recording the id lets later pages detect repeats.
                            all_weibo_ids.add(bean.topic.tid);

                        }else if(jtype == JXItemBean.JXType.room && obj_room.has("room")){

                            // A room item without a "room" key, or a topic without "topic", falls
                            // to the else branch and is skipped.
                            bean.room = new JX2TypeRoom();
                            bean.room.parse(obj_room.getJSONObject("room"));

                        }else {
                            ULog.d(TAG, "unknown type: " + jtype);
                            continue;
                        }
                    } catch (Exception ex) {
                        ULog.e(TAG, "", ex);

                        continue;
                    }

                    ls.add(bean);
                }

                // The whole page is appended after the loop, in server order.
                rooms.addAll(ls);
            }

            // Each array element is itself a room object, not wrapped under "room". Nothing is
            // added once zhibo mode has been left, and the room the user is already in is
            // excluded.
            void parseRooms(JSONArray ary) throws Exception {
                if( ! LiveRoomManager.get().is_zhibo_mode) return;

                Room room = LiveRoomManager.get().getRoom();

                final String cur_rid = null == room ? "" : room.rid;

                List<JXItemBean> ls = new LinkedList<>();
                for (int i = 0, len = ary.length(); i < len; ++i) {
                    JXItemBean.JXType jtype = JXItemBean.JXType.room;
                    try {
                        JSONObject obj_room = (JSONObject) ary.getJSONObject(i);
                        final JXItemBean bean = new JXItemBean(jtype);
                        bean.room = new JX2TypeRoom();
                        bean.room.parse(obj_room);
                        /* 删除已经在房间的 */
                        if(TextUtils.equals(bean.room.rid, cur_rid)) continue;

                        ls.add(bean);
                    } catch (Exception ex) {
                        ULog.e(TAG, "", ex);

                        continue;
                    }
                }

                rooms.addAll(ls);
            }

        }.doAPI();
    }

    /**
     * Returns null for an out-of-range position, an item never bound, or a holder already
     * collected.
     */
    public PlayerViewHolder getViewHolder(int pos){
        JXItemBean item = getRoom(pos);
        if(item == null) return null;

        final int hc = item.hashCode();
        WeakReference<PlayerViewHolder> holder = holders.get(hc);
        return holder == null ? null : holder.get();
    }
    public JXItemBean getRoom(int pos) {
        if (pos < 0 || pos >= rooms.size()) return null;

        return rooms.get(pos);
    }


    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jx2_fragment_item, parent, false);
        // Every item uses one layout and one view type; content is attached later by enterRoom in
        // onPageEnter, not by binding.
        final PlayerViewHolder holder = new PlayerViewHolder(mContext, rootView, this);
        return holder;
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, int position) {
        // Binding only records the holder against its item, looked up by adapter position; a later
        // bind for the same item replaces the entry.
        final int ps = holder.getAdapterPosition();

        final JXItemBean item = getRoom(ps);
        if (null == item) return;
        final int hc = item.hashCode();
        holders.put(hc, new WeakReference<PlayerViewHolder>(holder));

        ULog.d(TAG, "onBindViewHolder " + ps + " , " + item.type +", itemView: " + holder.itemView.hashCode());

    }

    @Override
    public void leaveHolder(int pos) {
        final JXItemBean item = getRoom(pos);
        if(null == item) return;
        final int hc = item.hashCode();
        final WeakReference<PlayerViewHolder> holdr = holders.get(hc);
        PlayerViewHolder h = holdr == null ? null : holdr.get();
        if(h != null){
            if(!h.isFinished()) {
                ULog.d("lz99_", TAG_PAGE + " leave vh: " + pos);
                h.useFinish(false);
            }
            if(h == mCurrentHolder) mCurrentHolder = null;

        }else {
            ULog.d("lz99_", TAG_PAGE + " skip leave NULL vh: " + pos);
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

    /**
     * Pull-to-refresh is allowed only while the first page is current.
     */
    private void checkRefresher() {
        if(null != mContext.refresh_layout){
            if (mCurrentPosition != 0) {
                mContext.refresh_layout.setEnableRefresh(false);
            }else {
                mContext.refresh_layout.setEnableRefresh(true);
            }
        }
    }

    @Override
    public void onPageEnter(int pos, View view) {
        final JXItemBean item = getRoom(pos);
        if(null == item){
            ULog.e(TAG, "cant enter null page item: "+pos);
            return;
        }
        ULog.d(TAG, String.format("enter page %d, cur: %d, hasCurHolder: %s, View: %d", pos, getCurrentPosition(), mCurrentHolder!=null, view == null ? -1 : view.hashCode()));
        final int hc = item.hashCode();
        final boolean same_pos = mCurrentPosition == pos;
        if( !same_pos && null != mCurrentHolder && !mCurrentHolder.isFinished()){
            mCurrentHolder.useFinish(true);

        }
        final WeakReference<PlayerViewHolder> holderWr = holders.get(hc);

        PlayerViewHolder holder = holderWr == null ? null : holderWr.get();
        if(holder == null || holder.itemView != view){
            Log.e(TAG, "bad holder for "+pos+", null: " + (holder == null));
            holder = new PlayerViewHolder(mContext, view, this);
            holders.put(hc, new WeakReference<PlayerViewHolder>(holder));
        }

        mCurrentHolder = holder;
        mCurrentPosition = pos;

        if(!same_pos) {
            checkRefresher();
        }
        if(same_pos && !mCurrentHolder.isFinished()) {
            ULog.e(TAG,"skip dup room: "+mCurrentPosition);
        }else {
            // A finished holder, or an unfinished one on a new page, is reset before enterRoom so
            // each entry starts clean.
            if (!mCurrentHolder.isFinished()) {
                ULog.e(TAG, "finish cur holder " + mCurrentPosition);
                mCurrentHolder.useFinish(true);
            }
            mCurrentHolder.enterRoom(item);
        }
    }

    /**
     * Results go to the current holder only, and are dropped when there is none.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(null != mCurrentHolder){
            mCurrentHolder.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void remove(JXItemBean item){
        if(null == item) return;
        for(int i=0,len=rooms.size(); i < len; ++i){
            JXItemBean x = rooms.get(i);

            if(x == item){
                remove(i);
                return ;
            }
        }
    }
    /**
     * Out-of-range positions, including -1 from removeCurrent before any page is entered, are
     * ignored. When one item or none is left, the next page is requested.
     */
    void remove(int pos){
        if(pos < 0 || pos >= rooms.size()) return ;

        ULog.d(TAG,"remove "+pos + ", cur: "+mCurrentPosition);
        JXItemBean item = rooms.remove(pos);
        final int hc = item.hashCode();
        // The holder lookup must come before holders.clear, which is needed because every later
        // position shifts by one.
        final WeakReference<PlayerViewHolder> holdr = holders.get(hc);
        PlayerViewHolder holder = holdr == null ? null : holdr.get();

        holders.clear();
        notifyItemRemoved(pos);
        if(null != holder) {
            if(!holder.isFinished()) holder.useFinish(true);
            holder.clearBackground();
            if(holder == mCurrentHolder){
                mCurrentHolder = null;
            }
        }

        // remove all, must load new list
        if(getItemCount() <= 1) {
            loadData(false);
        }

        // block sliding briefly after a removal
        if (recyclerView.canSlide()){
            // The lock is only set when sliding was allowed, so a lock set elsewhere is not lifted
            // by this timer.
            recyclerView.setCanSlide(false);
            recyclerView.postDelayed(() -> recyclerView.setCanSlide(true),500);
        }
    }
    @Override
    public void removeCurrent() {
        remove(mCurrentPosition);
    }


    @Override
    public void switchRoomListMode(boolean zhibo_mode, boolean fromLongClick)
    {
        Room room = LiveRoomManager.get().getRoom();
        if( null == mCurrentHolder) return;

        if(zhibo_mode == LiveRoomManager.get().is_zhibo_mode) return;

        if(zhibo_mode && AuthCheck.checkPhoneValidate(LiveRoomManager.get().mConfig, true)) return;

        if( ! fromLongClick) {
            // try switch to host mode when in mic
            if ( ! zhibo_mode && null != room) {
                ILiveRoomActivity roomActiviy = MainHostActivity.get();
                Activity activity = mContext.getActivity();
                // Leaving zhibo mode while the current account is on mic shows an alert and aborts
                // the switch.
                boolean isMic = roomActiviy.isInMic(Session.getCurrentAccount().uid);
                if (isMic) {
                    String alert = activity.getString(R.string.set_hostmic_error_inmic);
                    MMAlert.showMyAlertDialog(activity, null, alert, R.string.ensure, 0, null).show();
                    return;
                }
            }
            // some things before switching
            if (zhibo_mode) {
                int pos = getCurrentPosition();
                int cnt = rooms.size();
                // The list becomes just the current holder's item. With 10 items and current 4:
                // move 4→0, then remove range (1, 9). loaded_page 0 makes the next load fetch page
                // 1 of rooms.
                saved_list.clear();
                saved_list.addAll(rooms);
                saved_pos = mCurrentPosition;
                saved_page = loaded_page;
                loaded_page = 0;
                rooms.clear();
                rooms.add(mCurrentHolder.mRoom);
                notifyItemMoved(mCurrentPosition, 0);
                if (cnt > 1) {
                    notifyItemRangeRemoved(1, cnt - 1);
                }
                recyclerView.scrollToPosition(0);
                holders.clear();
                // The map is rebuilt with only the current holder, now at position 0.
                holders.put(mCurrentHolder.mRoom.hashCode(),
                        new WeakReference<PlayerViewHolder>(mCurrentHolder));
                mCurrentPosition = 0;
            } else {
                JXItemBean saved = null;
                try {

                    // A saved_pos outside saved_list leaves saved null, which makes the isInRoom
                    // branch below depend on a null id.
                    saved = saved_list.get(saved_pos);
                } catch (Exception ex) {
                }
                int pos = mCurrentPosition;
                int cnt = rooms.size();
                rooms.clear();
                rooms.addAll(saved_list);
                saved_list.clear();
                loaded_page = saved_page;
                String cur = null == saved ? null : saved.getRoomID();
                // stated room in list ?
                if (LiveRoomManager.get().isInRoom(cur)) {
                    int new_cnt = rooms.size();
                    if (pos > 0) {
                        notifyItemRangeRemoved(0, pos);
                    }
                    if (pos < cnt - 1) {
                        notifyItemRangeRemoved(1, cnt - pos - 1);
                    }
                    if (saved_pos > 0) {
                        notifyItemRangeInserted(0, saved_pos);
                    }
                    if (saved_pos < new_cnt - 1) {
                        notifyItemRangeInserted(saved_pos + 1, new_cnt - saved_pos - 1);
                    }
                } else {
                    // Otherwise the current holder is finished and the whole list is rebound.
                    if (null != mCurrentHolder) {
                        if (!mCurrentHolder.isFinished()) {
                            mCurrentHolder.useFinish(true);
                        }
                        mCurrentHolder = null;
                    }
                    notifyDataSetChanged();
                }
                recyclerView.scrollToPosition(saved_pos);
                holders.clear();
                holders.put(getRoom(saved_pos).hashCode(),
                        new WeakReference<PlayerViewHolder>(mCurrentHolder));
                mCurrentPosition = saved_pos;

                // restore the room screen if it was cleared
                if(null != mCurrentHolder && null != mCurrentHolder.the_fragment){
                    FullShowLiveRoomFragment fullScreenLiveFragment = MainHostActivity.get().getFullShowLiveRoomFragment();
                    if(null != fullScreenLiveFragment && fullScreenLiveFragment.isClearScreen()){
                        // The clear-screen state is toggled back by sending the clear-screen
                        // button's click to the fragment.
                        fullScreenLiveFragment.onClick(null, R.id.room_clear_screen_btn);
                    }
                }
            }
        }
        // Runs for both paths: in zhibo mode the outer pager stops sliding and refresh is
        // disabled.
        JX2HomeViewPager pager = mContext.home_frag.getPager();
        if(pager != null) {
            pager.setCanSlide(!zhibo_mode);
        }
        if(null != mContext.refresh_layout) {
            mContext.refresh_layout.setEnableRefresh(!zhibo_mode);
            mContext.refresh_layout.setEnabled(!zhibo_mode);
        }

        // The flag must be set before the load below, because loadData reads it at call time to
        // choose the rooms request.
        LiveRoomManager.get().is_zhibo_mode = zhibo_mode;
        EventBus.getDefault().post(new LiveRoomManager.JX2ZhiboModeEvt());

        if( ! fromLongClick && zhibo_mode) {
            loadData(false);
        }

        LiveRoomManager.get().switchZhiboMode();

    }


}
