/*
 * Hosts a vertically paged player list and keeps a static play queue (playing_list with the index
 * playing_idx) that outlives any single instance. The static launch methods remove duplicate
 * entries from the caller's list and rebuild the queue through resetPlayerList. They then start
 * the activity through entryPlayer once the opened item is in the queue, which may first need a
 * network refresh via addListTop. While the activity lives, a weak reference in sInst lets static
 * callbacks (more_data paging, addListTop, removeFromList) notify its adapter. EventBus events and
 * a broadcast receiver switch the visible item to the song being played elsewhere, and the
 * remaining interface methods forward live-room calls to the current page's PlayerListRoomFragment
 * or return fixed defaults.
 */
package cn.symetix.gallavia.player.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.player.comment.CommentSecondActivity;
import cn.gallavia.blackbeauty.utils.ActivityTaskManager;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.SCollectionEvent;
import cn.symetix.gallavia.event.SongListDataEvent;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.interfaces.ISongList;
import cn.symetix.gallavia.main.PlayListActivity;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.playlist.PlayListUtil;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.GameMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.songlist.fragment.SonglistDetailDialog;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.widget.InterceptFramLayout;
import cn.symetix.gallavia.widget.PlayerProgressTouchView3;
import cn.symetix.refactor.utils.LooperUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only one instance is reachable at a time through sInst, which is set near the end of onCreate
 * and cleared in finish.
 */
public class PlayerListFragmentActivity extends BaseFragmentActivity implements ISongList, ILiveRoomActivity {
    private static final String TAG = PlayerListFragmentActivity.class.getName();

    public PlayerListAdapter adapter;

    public PlayerRecyclerView recycler_view;

    /**
     * Start time taken in onCreate and used only to log how long entry took in onAttachedToWindow.
     */
    private long mBeginTime = 0;

    /**
     * Acquired in onResume and released and nulled in onPause, so it is held only while the
     * activity is in the foreground.
     */
    private PowerManager.WakeLock mWakeLock;

    private InterceptFramLayout rootview;

    private PlayerProgressTouchView3 touchView3;

    private String slid;

    /**
     * Values for MoreDataInfo.type, which selects which request, if any, loads further pages into
     * the queue.
     */
    public static final int MoreData_NONE = 0;

    public static final int MoreData_JX = 1;

    public static final int MoreData_DT = 2;

    public static final int MoreData_ACTIVITY = 3;

    /**
     * Paging request shared by every instance through the static more_data; entryPlayer sets its
     * type and, for the activity source, its url and page state, and each finished request appends
     * its results to the static queue.
     */
    public static class MoreDataInfo extends RequestObj implements RequestObjParse {
        /**
         * Page size; parseIn sends the literal 20 rather than reading this field.
         */
        public static final int count = 20;

        public int type = MoreData_NONE;

        public List<WeiBo> list;

        /**
         * param_page and param_next_page are overwritten from the response's page and page_next
         * fields, each defaulting to 1 when absent.
         */
        public int param_page = 1;

        public int param_next_page = 1;

        /**
         * Tid of the last item of the most recent page, sent as the ignore parameter in activity
         * mode.
         */
        public String param_last_tid;

        public String url;

        public String id;

        @Override
        public List<KURL> getURLs() {
            // Activity mode builds the URL by hand; for example a url "x?a=1" with next page 2 and
            // last tid T gives "x?a=1&page=2&ignore=T", and without a "?" the query is started
            // with "?page=".
            if (type == MoreData_ACTIVITY) {
                List<KURL> urls = new LinkedList<KURL>();
                KURL kurl = new KURL();
                if (url.indexOf("?") > -1) {
                    kurl.baseURL = url + "&page=" + param_next_page + "&ignore=" + param_last_tid;
                } else {
                    kurl.baseURL = url + "?page=" + param_next_page + "&ignore=" + param_last_tid;
                }
                ULog.d("lz99_", "url: " + kurl.baseURL);
                urls.add(kurl);
                return urls;
            } else {
                return super.getURLs();
            }
        }

        /**
         * Only the JX and ACTIVITY types issue a request; for any other type only the listener is
         * set.
         */
        public void doLoadMore() {
            if (type == MoreData_JX) {
                this.doAPI(APIKey.APIKey_Hot_Today_Selected);
            } else if (type == MoreData_ACTIVITY) {
                this.doAPI(APIKey.APIKEY_LOCAL_URL_FOR_ACTIVITY);
            }
            this.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    MoreDataInfo.this.onRequestComplete();
                }
            });
        }

        @Override
        public void parseIn(APIKey key, List<KURL> urls, Object data) {
            KURL kurl = urls.get(0);
            // For JX the page number is the queue size divided by 20, rounded up: 45 items give 2
            // plus 1 for the remainder, so page 3; 40 items give page 2; 0 items give 0, which is
            // raised to 1.
            if (type == MoreData_JX) {
                int count = PlayListUtil.playListSize();
                int page = count / 20 + ((count % 20 == 0) ? 0 : 1);
                if (page == 0) {
                    page = 1;
                }
                kurl.getParameter.put("page", "" + page);
                kurl.getParameter.put("count", "20");
            }
        }

        @Override
        public void parseOut(APIKey key, Object data) {
            try {
                // Expects a JSON object whose result object holds a topics array; each entry is
                // parsed into a WeiBo by the session API.
                JSONObject object = new JSONObject(data.toString());
                JSONObject result = object.getJSONObject("result");
                JSONArray itemsarr = result.getJSONArray("topics");
                list = new ArrayList<WeiBo>();
                for (int i = 0; i < itemsarr.length(); i++) {
                    WeiBo room = new WeiBo();
                    JSONObject item = itemsarr.getJSONObject(i);
                    Session.defaultAPI.weiBoParseOut(key, room, item);
                    list.add(room);
                }
                if (list.size() > 0) {
                    param_last_tid = list.get(list.size() - 1).tid;
                }
                param_page = result.optInt("page", 1);
                param_next_page = result.optInt("page_next", 1);
            } catch (Exception e) {
                list = null;
                ULog.e(TAG, e);
            }
        }

        /**
         * Appends a non-empty page to the default play list and to the static queue, then tells a
         * live, non-finishing activity's adapter that the last list.size() positions are new.
         */
        public void onRequestComplete() {
            if (list != null && list.size() > 0) {
                PlayListUtil.addToDefault(list, false);
                playing_list.addAll(list);
                PlayerListFragmentActivity activity = sInst != null ? sInst.get() : null;
                if (activity != null && activity.adapter != null && !activity.isFinishing()) {
                    // Start is item count minus batch size; with 25 items after appending 5,
                    // positions 20 to 24 are reported as inserted.
                    activity.adapter.notifyItemRangeInserted(activity.adapter.getItemCount() - list.size(), list.size());
                }
            }
        }
    }

    /**
     * Static, so its type and paging state carry over between launches unless entryPlayer
     * overwrites them.
     */
    public static final MoreDataInfo more_data = new MoreDataInfo();

    private static WeakReference<PlayerListFragmentActivity> sInst = null;

    /**
     * Returns null when no instance has been created or the last one has called finish.
     */
    public static PlayerListFragmentActivity get() {
        return sInst == null ? null : sInst.get();
    }

    /**
     * Returns the "from" extra of the live instance, or an empty string when there is none.
     */
    public static String getFrom() {
        PlayerListFragmentActivity __activity = get();
        if (__activity != null)
            return __activity.from;
        return "";
    }

    private String commenttid;

    private String from;

    /**
     * Read from the key_from_private intent extra, defaulting to false.
     */
    private boolean from_private = false;

    /**
     * Parameter holder for launch(LaunchInfo); launchPlayer defaults to true and isFromPlayList to
     * false.
     */
    public static class LaunchInfo {
        public Context c;

        public WeiBo weibo;

        public String tid;

        public List<WeiBo> weiBoList;

        public boolean launchPlayer = true;

        public boolean isFromPlayList = false;

        public String sixinWeiboId;

        public String slid;

        public String from;

        public GuangChang.Item item;
    }

    /**
     * Clears the static queue before starting, so onCreate sees an empty list and shows the
     * empty-state header.
     */
    public static void launch(Context c) {
        playing_list.clear();
        Intent i = new Intent(c, PlayerListFragmentActivity.class);
        c.startActivity(i);
    }

    public static void launch(Context c, WeiBo weibo, String tid, List<WeiBo> weiBoList, boolean launchPlayer, boolean isFromPlayList, String sixinWeiboId, String slid) {
        launch(c, weibo, tid, weiBoList, launchPlayer, isFromPlayList, sixinWeiboId, slid, "");
    }

    public static void launch(Context c, WeiBo weibo, String tid, List<WeiBo> weiBoList, boolean launchPlayer, boolean isFromPlayList, String sixinWeiboId, String slid, String from) {
        LaunchInfo info = new LaunchInfo();
        info.c = c;
        info.weibo = weibo;
        info.tid = tid;
        info.weiBoList = weiBoList;
        info.launchPlayer = launchPlayer;
        info.isFromPlayList = isFromPlayList;
        info.sixinWeiboId = sixinWeiboId;
        info.slid = slid;
        info.from = from;
        launch(info);
    }

    /**
     * Returns without doing anything when info or info.weibo is null.
     */
    public static void launch(LaunchInfo info) {
        if (info == null)
            return;

        Context c = info.c;
        final WeiBo weibo = info.weibo;
        final String tid = info.tid;
        List<WeiBo> weiBoList = info.weiBoList;
        boolean launchPlayer = info.launchPlayer;
        boolean isFromPlayList = info.isFromPlayList;
        final String sixinWeiboId = info.sixinWeiboId;
        String slid = info.slid;
        String from = info.from;
        GuangChang.Item item = info.item;

        if (weibo == null) {
            return;
        }
        // Removes duplicates by tid in place in the caller's list, keeping the first occurrence
        // and dropping null entries; tids A, B, A, C become A, B, C.
        if (weiBoList != null && !weiBoList.isEmpty()) {
            Set<String> set = new HashSet<String>();
            List<WeiBo> list = new LinkedList<WeiBo>();
            for (WeiBo wb : weiBoList) {
                if (wb == null || set.contains(wb.tid))
                    continue;
                set.add(wb.tid);
                list.add(wb);
            }
            weiBoList.clear();
            weiBoList.addAll(list);
        }
        // A launch from this activity or from the current instance closes that instance first.
        if (c instanceof PlayerListFragmentActivity || c == PlayerListFragmentActivity.get()) {
            ((Activity) c).finish();
        }
        // After this block isFromPlayList is true on every path, so __needRefresh is always true
        // below, and a null weiBoList makes resetPlayerList reuse the existing queue.
        if (!isFromPlayList) {
            PlayerFragmentActivity.addToPlayList(weibo, weiBoList);
            isFromPlayList = true;
        }

        final boolean __needRefresh = isFromPlayList;
        // Without launchPlayer the queue is rebuilt and no activity is started; there is no
        // completion callback.
        if (!launchPlayer) {
            resetPlayerList(weiBoList, __needRefresh, weibo, null);
            return;
        }

        WeiBo fanchenWeibo = weibo.getFanchangWeibo();
        // The item to be played must have a fanchang weibo that is not marked deleted; otherwise a
        // toast is shown and nothing starts.
        if (fanchenWeibo == null || fanchenWeibo.isdeleted) {
            Toaster.showShortToast(R.string.default_fanchang_delete);
            return;
        }

        entryPlayer(c, weibo, weiBoList, tid, sixinWeiboId, __needRefresh, slid, from, item);
    }

    /**
     * The shared play queue; the adapter pages, the paging request and removeFromList all index
     * into it, and playing_idx is the current position or -1 before a reset.
     */
    static final List<WeiBo> playing_list = new LinkedList<WeiBo>();

    static int playing_idx = -1;

    /**
     * Rebuilds the queue from weiBoList, or from the current queue or a new empty list when it is
     * null, then locates weibo. done runs at once if weibo is found, or only after addListTop's
     * refresh succeeds if it is not.
     */
    private static void resetPlayerList(List<WeiBo> weiBoList, boolean __needRefresh, WeiBo weibo, final Runnable done) {
        // reset playing list
        List<WeiBo> tmp_list = weiBoList;
        if (tmp_list == null) {
            if (__needRefresh) {
                tmp_list = playing_list;
            } else {
                tmp_list = new LinkedList<WeiBo>();
            }
        }
        // ensure play list is not empty
        if (tmp_list.isEmpty()) {
            // An empty source gets weibo added, which also changes the caller's list when
            // weiBoList was passed in.
            tmp_list.add(weibo);
        }
        // When the source is the queue itself, clearing it before addAll would empty both, so the
        // copy is skipped.
        if (playing_list != tmp_list) {
            playing_list.clear();
            playing_list.addAll(tmp_list);
        }
        playing_idx = -1;
        {
            int i = 0;
            // The loop does not stop at the first match, so the last matching entry sets
            // playing_idx; for [A, B, A'] where A' matches A, the index is 2.
            for (WeiBo wb : playing_list) {
                if (wb.sameWeiboOrFanChang(weibo)) {
                    playing_idx = i;
                }
                ++i;
            }
        }
        if (playing_idx < 0 || playing_idx >= playing_list.size()) {
            addListTop(weibo, done);
        } else {
            if (done != null)
                done.run();
        }
    }

    /**
     * Broadcasts a finish action, finishes any live instance, rebuilds the queue, and only inside
     * the reset callback fills the intent and chooses the paging source before starting the
     * activity.
     */
    private static void entryPlayer(final Context c, final WeiBo weibo, final List<WeiBo> weiBoList, final String tid, final String sixinWeiboId, final boolean __needRefresh, final String slid, final String from, final GuangChang.Item item) {
        if (weibo == null) {
            return;
        }
        c.sendBroadcast(new Intent("com.symetix.finish"));

        final Intent i = new Intent(c, PlayerListFragmentActivity.class);
        PlayerListFragmentActivity activity = get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        resetPlayerList(weiBoList, __needRefresh, weibo, new Runnable() {

            @Override
            public void run() {
                i.putExtra("from", from);
                i.putExtra("slid", slid);
                i.putExtra("commenttid", tid);
                i.putExtra("sixinWeiboId", sixinWeiboId);
                // When the float-player flag is set, more_data keeps whatever state it already
                // had.
                if (!from_float_player) {
                    if (c instanceof MainHostActivity) {
                        MainHostActivity main = ((MainHostActivity) c);
                        // Launches from the main or message tab page with the JX request; any
                        // other tab turns paging off.
                        if ("main".equals(main.getCurrTab())) {
                            more_data.type = MoreData_JX;
                        } else if ("message".equals(main.getCurrTab())) {
                            more_data.type = MoreData_JX;
                        } else {
                            more_data.type = MoreData_NONE;
                        }
                    } else if (item != null) {
                        // Datatype "111" switches to activity paging starting at page 1 with next
                        // page 2, and ignores the tid of the queue's last entry; the queue is not
                        // empty here because resetPlayerList always leaves at least weibo in it.
                        // Any other datatype leaves more_data unchanged.
                        if ("111".equals(item.datatype)) {
                            List<WeiBo> list = playing_list;
                            int lastIndex = list.size() - 1;
                            more_data.type = MoreData_ACTIVITY;
                            more_data.url = item.url;
                            more_data.param_page = 1;
                            more_data.param_next_page = more_data.param_page + 1;
                            more_data.param_last_tid = list.get(lastIndex).tid;
                        }
                    } else {
                        more_data.type = MoreData_NONE;
                    }
                }

                // The start is delayed by 80 ms when the task manager reports a
                // PlayerFragmentActivity, and posted with no delay otherwise.
                int delay = 0;
                if (ActivityTaskManager.getInstance().hasPlayerFragmentActivity()) {
                    delay = 80;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        c.startActivity(i);
                    }
                }, delay);
            }
        });
    }

    /**
     * Returns the current queue entry, or null when playing_idx is -1 or past the end.
     */
    private static WeiBo curSong() {
        if (playing_idx >= 0 && playing_idx < playing_list.size()) {
            return playing_list.get(playing_idx);
        }
        return null;
    }

    /**
     * Refreshes wb and, only on success, puts it at the head of the queue and makes it current. It
     * returns without refreshing, and without running done, when wb is null, the queue is empty,
     * or wb is already in the queue. A failed refresh also leaves the queue unchanged and does not
     * run done.
     */
    private static void addListTop(final WeiBo wb, final Runnable done) {
        if (wb == null || playing_list == null || playing_list.isEmpty())
            return;
        for (int i = 0; i < playing_list.size(); ++i) {
            if (playing_list.get(i).sameWeiboOrFanChang(wb))
                return;
        }
        wb.setListener(new SimpleRequestListener() {
            public void onRequestFinished(RequestObj obj) {
                playing_list.add(0, wb);
                playing_idx = 0;
                PlayerListFragmentActivity activity = sInst == null ? null : sInst.get();
                if (activity != null && !activity.isFinishing()) {
                    // The adapter is told about the insert and scrolled to the top only if an
                    // instance is alive and not finishing.
                    activity.adapter.notifyItemInserted(0);
                    activity.adapter.recyclerView.layoutManager.scrollToPosition(0);
                    // An insert that arrives while the activity is stopped clears do_resume.
                    if (activity.is_stop) {
                        activity.do_resume = false;
                    }
                }
                if (done != null) {
                    done.run();
                }
            }

            public void onRequestFailed(RequestObj obj) {
            }
        });
        wb.refresh();
    }

    /**
     * Removes the first queue entry whose fanchang data matches the song's base URL and keeps
     * playing_idx on the same item; a null song or empty base URL does nothing.
     */
    public static void removeFromList(Song song) {
        if (song == null || TextUtils.isEmpty(song.baseURL))
            return;

        if (playing_list.isEmpty())
            return;

        PlayerListFragmentActivity activity = sInst == null ? null : sInst.get();

        for (int i = 0; i < playing_list.size(); ++i) {
            WeiBo wb = playing_list.get(i);
            if (!Constants.sameSong(wb.getFanchangData().baseURL, song.baseURL))
                continue;

            playing_list.remove(i);
            // Removing the last entry finishes the activity and sends a broadcast to close the
            // floating player.
            if (playing_list.isEmpty()) {
                if (activity != null)
                    activity.finish();

                // 关闭悬浮窗
                Intent intent = new Intent("float_player_close");
                KShareApplication.getInstance().sendBroadcast(intent);

                return;
            }

            // The removed entry was the current one. playing_idx is left unchanged, so it now
            // points at the entry that followed, or at the new last entry if it was the last.
            if (i == playing_idx) {
                // Clamp for removing the last entry while it is current: in a list of 3 with index
                // 2, the size drops to 2 and the index becomes 1.
                if (playing_idx >= playing_list.size()) {
                    playing_idx = playing_list.size() - 1;
                }
                if (activity != null && activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                    activity.adapter.recyclerView.scrollToPosition(playing_idx);
                }
                return;
            }

            // An entry removed before the current one shifts it down: in [A, B, C, D] with C
            // current at 2, removing B gives index 1, still C.
            if (playing_idx > i) {
                --playing_idx;
                if (activity != null && activity.adapter != null) {
                    activity.adapter.notifyItemRemoved(i);
                    activity.adapter.recyclerView.scrollToPosition(playing_idx);
                }
                return;
            }

            // An entry removed after the current one leaves the index unchanged and only notifies
            // the removal.
            if (activity != null && activity.adapter != null) {
                activity.adapter.notifyItemRemoved(i);
            }
            break;
        }
    }

    /**
     * Blocks switching to another item while the song-list dialog is showing, while a
     * CommentSecondActivity exists, while stopped unless the top activity is PlayListActivity, or
     * while the current page shows comments; otherwise it defers to a PlayerFragment2 page. Any
     * exception, such as a null holder, falls through to true.
     */
    public boolean canGotoNext() {
        if (songlistDetailDialog != null && songlistDetailDialog.isShowing()) {
            return false;
        }
        if (CommentSecondActivity.get() != null) {
            return false;
        }
        if (is_stop && !(ActivityTaskManager.getInstance().getTopActivity() instanceof PlayListActivity)) {
            return false;
        }
        try {
            PlayerViewHolder holder = adapter.getViewHolder(adapter.mCurrentPosition);
            if (holder.isShowingComment()){
                return false;
            }
            BaseFragment f = holder.fragment;
            if (f instanceof PlayerFragment2)
                return ((PlayerFragment2) f).canGotoNext();
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to a current page that is a PlayerFragment2.
        BaseFragment f = adapter.getCurrentFragment();
        if (f != null && f instanceof PlayerFragment2) {
            ((PlayerFragment2) f).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mBeginTime = System.currentTimeMillis();
        // The theme is applied before super.onCreate, as Android requires for it to affect the
        // inflated views.
        this.setTheme(ThemeUtils.getBlackThemeId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);

        // An empty queue shows a header with a back button that closes the activity, pads it below
        // the status bar, and shows a toast.
        if (playing_list.isEmpty()){
            findViewById(R.id.out_head_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.out_head_back).setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    finish();
                }
            });
            // 适配全面屏
            dealWithStatusBarHolderHight();

            Toaster.showShort(this, "暂无内容");
        }


        // Registered here and unregistered in finish.
        EventBus.getDefault().register(this);

        rootview = (InterceptFramLayout) findViewById(R.id.rootview);
        touchView3 = (PlayerProgressTouchView3) findViewById(R.id.jx2_touch);
        // The touch view is linked to the root layout so its gestures can control that layout's
        // interception, which dispatchTouchEvent and onResume also adjust.
        touchView3.setInterceptFramLayout(rootview);
        recycler_view = (PlayerRecyclerView) findViewById(R.id.recycler_view);
        adapter = new PlayerListAdapter(this, recycler_view);


        // A stale or unset index is reset to the first item.
        if (playing_idx < 0 || playing_idx >= playing_list.size()) {
            playing_idx = 0;
        }

        // A nonzero index scrolls to that page; index 0 only refreshes the adapter.
        if (playing_idx != 0) {
            recycler_view.scrollToPosition(playing_idx);
        } else {
            adapter.notifyDataSetChanged();
        }

        from_private = getIntent().getBooleanExtra("key_from_private", false);
        commenttid = (String) getIntent().getSerializableExtra("commenttid");
        // The sixinWeiboId extra is stored in a static on PlayerFragmentActivity and cleared in
        // onPause when finishing.
        PlayerFragmentActivity.sixinWeiboId = (String) getIntent().getSerializableExtra("sixinWeiboId");
        slid = getIntent().getStringExtra("slid");
        from = getIntent().getStringExtra("from");
        ULog.d("_aaa", "set action_source: " + from);

        // Lets the floating player's set-song broadcast move this list to the current song;
        // unregistered in onPause when finishing.
        registerReceiver(mChangeSongReciever, new IntentFilter("floatijkplayer_set_song_message"));

        // Set only after the adapter exists, so static callbacks that find an instance also find
        // its adapter.
        sInst = new WeakReference<PlayerListFragmentActivity>(this);
        // The float-player flag is consumed by one launch and reset here.
        from_float_player = false;
        CommentSecondActivity csa = CommentSecondActivity.get();
        if (csa != null) {
            csa.finish();
        }

        if (!TextUtils.isEmpty(slid)) {
            // The index is captured when the Runnable is built, so the dialog 200 ms later shows
            // the item current at creation even if the list has scrolled.
            new Handler().postDelayed(new Runnable() {
                int indexWeibo = playing_idx;

                @Override
                public void run() {
                    WeiBo wb = adapter.getRoom(indexWeibo);
                    showSongListDetailDialog(wb);
                }
            }, 200);
        }

        if (!TextUtils.isEmpty(commenttid)) {
            // One second later a click on the comment view is simulated, if the view exists by
            // then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayout ll_comment2 = (LinearLayout) findViewById(R.id.rl_comment2);
                    if (ll_comment2 != null) {
                        ll_comment2.performClick();
                    }
                }
            }, 1000);
        }

        new PlayerADObject(adapter, from).doAPI();
    }

    /**
     * 处理顶部statusBar遮罩
     */
    private void dealWithStatusBarHolderHight() {
        // A negative reported height falls back to the status_bar_height dimension resource; the
        // result becomes the empty-state header's top margin.
        int statusBarHeight = UIUtil.getInstance().getStatusBarHeight();
        if (statusBarHeight < 0) {
            statusBarHeight = KShareApplication.getInstance()
                    .getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }
        View topDisplayArea = findViewById(R.id.out_head_layout);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topDisplayArea.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        topDisplayArea.setLayoutParams(layoutParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchView3 != null) {
            touchView3.dispatchTouchEvent(ev, true);
        }
        if (rootview != null) {
            rootview.cancelIntercept(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public PlayerProgressTouchView3 getTouchView3() {
        return touchView3;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on while resumed; the lock is created and acquired only when none is
        // held.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) KShareApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }
        rootview.setIntercept(false);
    }



    /**
     * True between onStop and the next onStart; read by canGotoNext and addListTop.
     */
    boolean is_stop = false;

    @Override
    protected void onStart() {
        super.onStart();
        // A live room is paused if needed whenever this activity becomes visible.
        LiveRoomShareObject.pauseRoomIfNeeded();
        is_stop = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ULog.d("EntryLog", String.format("onAttachedToWindown cast time: %dms", System.currentTimeMillis() - mBeginTime));
        LooperUtils.delayRunWhenUiIdle(() -> ULog.d("EntryLog", String.format("delayIdle: %dms", System.currentTimeMillis() - mBeginTime)));
    }

    /**
     * super is not called, so back handling rests entirely with the adapter.
     */
    @Override
    public void onBackPressed() {
        if (null != adapter) {
            adapter.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        is_stop = true;
    }

    /**
     * Set to false by addListTop when an insert lands while the activity is stopped.
     */
    public boolean do_resume = true;

    @Override
    public void onPause() {
        super.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        // Teardown that must happen only once the activity is going away: clear the static sixin
        // id, unregister the receiver, and detach the current page's fragment.
        if (isFinishing()) {
            PlayerFragmentActivity.sixinWeiboId = null;

            try {
                // Unregister errors, for example from a receiver that is not registered, are
                // swallowed.
                if (mChangeSongReciever != null)
                    unregisterReceiver(mChangeSongReciever);
            } catch (Exception e) {
            }

            if (adapter != null && adapter.mCurrentHolder != null) {
                Fragment f = adapter.mCurrentHolder.fragment;
                if (f != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    // The fragment is removed only if it belongs to this activity's manager; the
                    // commit allows state loss and runs immediately so the page is gone before the
                    // activity is destroyed.
                    if (f.getFragmentManager() == fm) {
                        FragmentTransaction trans = fm.beginTransaction();
                        trans.remove(f);
                        trans.commitAllowingStateLoss();
                        fm.executePendingTransactions();
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // Clearing sInst here, not in onDestroy, stops static callbacks from reaching this
        // instance as soon as finish is called.
        super.finish();
        sInst = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收藏 点赞 转发
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSCollectionEvent(SCollectionEvent event) {
        // 活动页不走下面的换歌逻辑
        if (more_data.type == MoreData_ACTIVITY) return;
        // Moves the list to the weibo carried by the event unless paging is in activity mode.
        processChangeSongLogic(event.getWeiBo());
    }

    /**
     * 歌单数据到达后去重并追加到列表
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongListDataEvent(SongListDataEvent event) {
        // Drops from the event's own list every item whose tid is already among the adapter's
        // rooms; with rooms A, B and an event of C, A, D, only C and D are added.
        List<WeiBo> roomlist = adapter.getRooms();
        if (roomlist == null) return;
        if (event.getList() == null) return;
        if (event.getList().size() == 0) return;
        Iterator<WeiBo> iterator = event.getList().iterator();
        while (iterator.hasNext()) {
            WeiBo weiBo = iterator.next();
            for (WeiBo item : roomlist) {
                if (!TextUtils.equals(item.tid, weiBo.tid)) {
                    continue;
                }
                iterator.remove();
                break;
            }
        }
        if (event.getList().size() == 0) return;
        // Preloaded batches go at the top and are added with the pre-list helper; other batches
        // are appended after the current last position.
        if (event.isPreLoad()) {
            roomlist.addAll(0, event.getList());
            adapter.notifyItemRangeInserted(0, event.getList().size());
            PlayListUtil.addToDefaultForPre(event.getList(), false);
        } else {
            int position = adapter.getItemCount();
            roomlist.addAll(event.getList());
            adapter.notifyItemRangeInserted(position, event.getList().size());
            PlayListUtil.addToDefault(event.getList(), false);
        }
    }

    /**
     * Normalizes both the incoming weibo and the current queue entry to their fanchang weibo when
     * one exists, then compares fcid. A match rebinds the player of the current page. A mismatch,
     * if switching is allowed and the activity is not finishing, scrolls to the queue entry with
     * that fcid or inserts it at the top through addListTop.
     */
    private void processChangeSongLogic(WeiBo weiBo) {
        WeiBo old = weiBo == null ? null : weiBo.getFanchangWeibo();
        WeiBo old1 = old == null ? weiBo : old;
        int cur = adapter == null ? -1 : adapter.getCurrentPosition();
        // The adapter's current position is used as an index into the static queue; out of range
        // gives null and the method returns.
        WeiBo nw = cur >= 0 && cur < playing_list.size() ? playing_list.get(cur) : null;
        WeiBo nwr = nw == null ? null : nw.getFanchangWeibo();
        WeiBo nw1 = nwr == null ? nw : nwr;

        if (old1 == null || old1.fcid == null || nw1 == null || adapter == null) {
            return;
        }

        if (old1.fcid.equals(nw1.fcid)) {
            ULog.out("playlist.mChangeSongReciever.rebindPlayer");
            try {
                // Rebinding applies only to a PlayerFragment2 page, and exceptions from a missing
                // holder are ignored.
                PlayerViewHolder holder = adapter.getViewHolder(adapter.getCurrentPosition());
                BaseFragment f = holder.fragment;
                if (f != null && f instanceof PlayerFragment2) {
                    ((PlayerFragment2) f).rebindPlayer();
                }
            } catch (Exception e) {
            }
            return;
        }

        if (!canGotoNext()) {
            return;
        }

        if (isFinishing())
            return;

        // Any open input on the current page is closed before the list moves.
        adapter.closeInput();

        if (old1.fcid.equals(nw1.fcid)) {
            return;
        }

        if (old1.fcid != null) {
            boolean found = false;
            // The match is against each entry's own fcid, and the list scrolls only when the entry
            // is not already current.
            for (int i = 0; i < playing_list.size(); ++i) {
                WeiBo wb = playing_list.get(i);
                if (!TextUtils.equals(wb.fcid, old1.fcid))
                    continue;
                found = true;
                if (adapter.getCurrentPosition() != i) {
                    adapter.recyclerView.layoutManager.scrollToPosition(i);
                }
                break;
            }
            if (!found) {
                addListTop(old1, null);
            }
            return;
        }
    }

    /**
     * Broadcasts that carry a "data" extra are ignored; for others, the current playing weibo is
     * read on an io thread and handled on the main thread, and a null weibo emits nothing.
     */
    private final BroadcastReceiver mChangeSongReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("data")) {
                return;
            }
            Observable.create(new ObservableOnSubscribe<WeiBo>() {
                @Override
                public void subscribe(ObservableEmitter<WeiBo> emitter) throws Exception {
                    WeiBo weiBo = PlayListContorller.getInstance().getCurrPlayWeibo();
                    if (weiBo != null) {
                        emitter.onNext(weiBo);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<WeiBo>() {
                        @Override
                        public void accept(WeiBo weiBo) throws Exception {
                            processChangeSongLogic(weiBo);
                        }
                    });
        }
    };

    /**
     * Returns whether the current page shows full comments, or true when the holder cannot be
     * reached.
     */
    public boolean canClickComment() {
        try {
            PlayerViewHolder holder = adapter.getViewHolder(adapter.getCurrentPosition());
            return holder.isFullShowingComent();
        } catch (Exception e) {
            return true;
        }

    }

    @Override
    public String getSlid() {
        return slid;
    }

    public String getCommentid() {
        return commenttid;
    }

    public RecyclerView getRecyclerview() {
        return recycler_view;
    }

    // from float player
    public static boolean from_float_player = false;

    /**
     * Kept so canGotoNext can block switching while this dialog is showing.
     */
    SonglistDetailDialog songlistDetailDialog;

    @Override
    public void showSongListDetailDialog(WeiBo wb) {
        // A null weibo opens the dialog with an empty tid; otherwise the tid of its fanchang weibo
        // is used.
        String tid = "";
        if (wb != null) {
            tid = wb.getFanchangWeibo().tid;
        }
        songlistDetailDialog = SonglistDetailDialog.getInstence(slid, tid);
        songlistDetailDialog.show(getSupportFragmentManager(), SonglistDetailDialog.class.getSimpleName());
    }

    @Override
    public View findView(int id) {
        return findViewById(id);
    }

    @Override
    public void backToCurrentActivity() {

    }

    /**
     * Forwards the slide lock to the recycler view once it exists; canSlide below reports true
     * regardless.
     */
    @Override
    public void setCanSlide(boolean flag) {
        if (recycler_view == null)
            return;

        recycler_view.setCanSlide(flag);
    }

    @Override
    public boolean canSlide() {
        return true;
    }

    @Override
    public void onCameraAction(int action) {

    }

    @Override
    public void onCameraStop() {

    }

    @Override
    public void onCameraSurfaceChanged(SurfaceView surfaceView) {

    }

    /**
     * Returns the current page's fragment only when it is a PlayerListRoomFragment; the live-room
     * methods below forward to it and return null, 0 or false when there is none.
     */
    private PlayerListRoomFragment getRoomFag() {
        if (adapter == null
                || adapter.mCurrentHolder == null
                || adapter.mCurrentHolder.fragment == null
                || !(adapter.mCurrentHolder.fragment instanceof PlayerListRoomFragment)) return null;
        return (PlayerListRoomFragment) adapter.mCurrentHolder.fragment;
    }

    @Override
    public void changeRoom(String roomId) {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        // The room switch runs in the checkDownMic callback and is applied to each non-null
        // live-room sub-fragment of the captured page.
        LiveRoomShareObject.checkDownMic(this, () -> {
            if (fag.mSimpleLiveRoomFragment != null) {
                fag.mSimpleLiveRoomFragment.changeRoom(roomId);
            }
            if (fag.mFullShowLiveRoomFragment != null) {
                fag.mFullShowLiveRoomFragment.changeRoom(roomId);
            }
            if (fag.mLiveRoomAgoraFragment != null) {
                fag.mLiveRoomAgoraFragment.changeRoom(roomId);
            }
        });
    }

    @Override
    public RoomGameHelper getGameHelper() {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return null;
        return fag.getGameHelper();
    }

    /**
     * Unlike getGameHelper, this always returns null.
     */
    @Override
    public RoomGameHelper getRoomGameHelper() {
        return null;
    }

    @Override
    public void setClubUserApply(int size) {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.setClubUserApply(size);
    }

    @Override
    public void removeSendGiftTipMsg() {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.removeSendGiftTipMsg();
    }

    @Override
    public void callDownMic() {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.callDownMic();
    }

    @Override
    public boolean isRecordController() {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return false;
        return fag.isRecordController();
    }

    @Override
    public void updateClubApplyNotify(int total) {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.updateClubApplyNotify(total);
    }

    @Override
    public SendGiftBottomDialog getGiftDialog() {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return null;
        return fag.getGiftDialog();
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }


    @Override
    public SocketRouter getSocketRouter() {
        // Socket routing, message sending and game-server connection go to the shared
        // LiveRoomManager, not to the current page.
        return LiveRoomManager.get().getSocketRouter();
    }

    @Override
    public void dissConnectInviteRoom() {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.dissConnectInviteRoom();
    }

    @Override
    public NormalLiveRoomFragment getSimpleLiveRoomFragment() {
        PlayerListRoomFragment fag = getRoomFag();
        return fag == null ? null : fag.getSimpleLiveRoomFragment();
    }

    @Override
    public void sendSocketMessage(LiveMessage message) {
        LiveMessageController messageController = LiveRoomManager.get().getLiveMessageController();
        if (messageController == null) return;
        // Messages are sent with false as the controller's second argument; with no controller the
        // message is dropped.
        messageController.sendMessage(message, false);
    }

    @Override
    public void showJumpRoomDialog(String roomId, String userJump) {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.showJumpRoomDialog(roomId, userJump);
    }

    @Override
    public void disconnectGameServer() {
        LiveRoomManager.get().disconnectGameServer();
    }

    @Override
    public GuangChang.Item getNeedOpenGame() {
        return null;
    }

    @Override
    public int getClubUserApply() {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return 0;
        return fag.getClubUserApply();
    }

    @Override
    public int getClubApplyNum() {
        return 0;
    }

    @Override
    public void connectGameServer(final GameMessageController.GameConnected callback){
        LiveRoomManager.get().connectGameServer(this, callback);
    }

    @Override
    public int getGiftNum() {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return 0;
        return fag.getGiftNum();
    }

    @Override
    public LiveObject findLiveObj(LiveObjectController.LiveObjectIndex index) {
        PlayerListRoomFragment fag = getRoomFag();
        return fag == null ? null : fag.findLiveObj(index);
    }


    @Override
    public int getGiftRecordNum() {
        return 0;
    }

    @Override
    public void sendMultiReqMessage() {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.sendMultiReqMessage();
    }

    @Override
    public void kickOut(User user, long duration) {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.kickOut(user, duration);
    }

    @Override
    public void setFragmentDestroyed(boolean destroyed) {
    }

    @Override
    public void onMessageToHandle(EventMessage msg) {
    }

    @Override
    public boolean isSinging(User user) {
        return false;
    }

    @Override
    public boolean isInMic(String uid) {
        PlayerListRoomFragment fag = getRoomFag();
        return fag == null ? false : fag.isInMic(uid);
    }

    @Override
    public int getSilent(User user) {
        return 0;
    }

    @Override
    public boolean isOnMic(String uid) {
        PlayerListRoomFragment fag = getRoomFag();
        return fag == null ? false : fag.isOnMic(uid);
    }

    @Override
    public LiveObjectController.LiveObjectIndex findMicUser(String uid) {
        PlayerListRoomFragment fag = getRoomFag();
        return fag == null ? null : fag.findMicUser(uid);
    }

    @Override
    public void showNetError(final String content) {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.showNetError(content);
    }

    @Override
    public void showRoomMuted(String from) {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.showRoomMuted(from);
    }

    @Override
    public void sendMessage(User to, boolean needTopTip) {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.sendMessage(to, needTopTip);
    }

    @Override
    public void getRelation() {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.getRelation();
    }

    @Override
    public FullShowLiveRoomFragment getFullShowLiveRoomFragment() {
        PlayerListRoomFragment fag = getRoomFag();
        return fag == null ? null : fag.getFullShowLiveRoomFragment();
    }

    @Override
    public LiveRoomAgoraFragment getLiveRoomAgoraFragment() {
        PlayerListRoomFragment fag = getRoomFag();
        return fag == null ? null : fag.getLiveRoomAgoraFragment();
    }

    @Override
    public boolean canSendTiGift() {
        PlayerListRoomFragment fag = getRoomFag();
        return fag == null ? false : fag.canSendTiGift();
    }

    @Override
    public boolean canSendBaoGift() {
        PlayerListRoomFragment fag = getRoomFag();
        return fag == null ? false : fag.canSendBaoGift();
    }

    @Override
    public void updateBtmButton(String callBtmText) {
        // Skipped while finishing or when there is no current page holder.
        if (isFinishing()) {
            return;
        }
        PlayerViewHolder holder = adapter == null ? null : adapter.mCurrentHolder;
        if (holder == null) {
            return;
        }
        holder.updateBtmButton(callBtmText);
    }

    @Override
    public void setListView(View listView) {
        if (recycler_view != null) {
            recycler_view.setListView(listView);
        }
    }

    @Override
    public boolean isChangeUI() {
        // Reports false with no room or for Show and FullShow rooms, and true for any other room
        // class.
        Room room = LiveRoomManager.get().getRoom();
        if (room == null || room.getRoomClass() == Room.RoomClass.Show
                || room.getRoomClass() == Room.RoomClass.FullShow) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isOnMic(User user) {
        // A null user counts as not on the mic; otherwise the check is by the user's uid.
        return user == null ? false : isOnMic(user.mUid);
    }

    @Override
    public Room getRoom() {
        return LiveRoomManager.get().getRoom();
    }

    @Override
    public boolean isPaused() {
        PlayerListRoomFragment fag = getRoomFag();
        return fag == null ? false : fag.isPaused();
    }

    @Override
    public void resumeAudio() {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.resumeAudio();
    }

    @Override
    public void pauseAudio() {
        PlayerListRoomFragment fag = getRoomFag();
        if (fag == null) return;
        fag.pauseAudio();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving this activity also exits any live room the manager reports as joined.
        if (LiveRoomManager.get().isInRoom()) {
            LiveRoomManager.get().exitRoom();
        }
    }
}
