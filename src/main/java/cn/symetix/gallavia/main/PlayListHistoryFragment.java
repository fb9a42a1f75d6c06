/*
 * Shows the history play list from the controller's default accessor in a RecyclerView, with a
 * song-count label and an empty-state view. initData loads the list synchronously when the view is
 * created. refreshData reloads it on a new thread and applies the result on the main thread, and
 * it runs when the parent selects this tab, when a history-changed broadcast arrives and after
 * play-all. currPlayUrl decides which row shows the playing animation, and onSongChanged updates
 * it. Tapping a row either reopens the player for the song already playing or moves the song to
 * the front of the default list and broadcasts a play request. The top-bar button queues the whole
 * history and plays its first song.
 */
package cn.symetix.gallavia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.playlist.PlayList;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.playlist.PlayListUtil;
import cn.symetix.gallavia.playlist.accessor.DBPlayListAccessor;
import cn.symetix.gallavia.utils.DialogManager;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayListHistoryFragment extends Fragment {
    private final String TAG = PlayListHistoryFragment.class.getSimpleName();

    /**
     * URL of the song treated as playing, compared with each song.baseURL when rows are bound;
     * while it is empty, binding asks the controller about each row instead.
     */
    private String currPlayUrl;
    @BindView(R.id.ll_topbar_left)
    public View ll_topbar_left;
    @BindView(R.id.iv_topbar_left)
    public ImageView iv_topbar_left;
    @BindView(R.id.tv_topbar_left)
    public TextView tv_topbar_left;

    @BindView(R.id.rcv)
    public RecyclerView rcv;

    private Reciever mReciever;
    private LinearLayoutManager mManager;

    private PlayListAdapter mAdapter;
    /**
     * initData switches on this value; with HISTORY it loads the history list.
     */
    private PlayList.InternalPlayListNames mContentType = PlayList.InternalPlayListNames.HISTORY;

    @BindView(R.id.rl_no_result)
    public View rl_no_result;
    @BindView(R.id.no_result_icon)
    public ImageView no_result_icon;
    @BindView(R.id.no_result_text_tip)
    public TextView no_result_text_tip;
    @BindView(R.id.no_result_text_tip2)
    public TextView no_result_text_tip2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_play_list_history, null);
        ButterKnife.bind(this, v);
        initData();

        // The null check means the receiver is registered once per fragment instance even if the
        // view is created again; onDestroy unregisters it.
        if (mReciever == null) {
            mReciever = new Reciever();
            IntentFilter filter = new IntentFilter();
            filter.addAction("BROADCAST_PLAY_LIST_HISTORY_CHANGED");
            getContext().registerReceiver(mReciever, filter);
        }

        return v;
    }

    private void initData() {
        currPlayUrl = PlayListContorller.getInstance().getCurrPlaySongUrl();
        PlayList playList = null;
        switch (mContentType) {
            case DEFAULT:
                playList = PlayListContorller.getInstance().getDefaultAccessor().getPlayList(PlayList.InternalPlayListNames.DEFAULT.getId());
                break;
            case HISTORY:
                playList = PlayListContorller.getInstance().getDefaultAccessor().getPlayList(PlayList.InternalPlayListNames.HISTORY.getId());
                break;
            default:
                break;
        }

        // A missing play list gives the adapter a null song list, which getAdapterItemCount
        // reports as 0 and updateNoResultView turns into the empty state.
        mAdapter = new PlayListAdapter(getContext(), playList == null ? null : playList.mSongs);
        mManager = new LinearLayoutManager(getContext());
        rcv.setLayoutManager(mManager);
        rcv.setAdapter(mAdapter);
        // The count label is the item count followed by a fixed suffix, e.g. 12 songs gives "12首".
        tv_topbar_left.setText(mAdapter.getAdapterItemCount() + "首");
        updateNoResultView();
    }

    private void scrollToTopItem() {
        mManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Re-reads currPlayUrl on the calling thread, then loads the history list off the main thread.
     */
    public void refreshData() {
        currPlayUrl = PlayListContorller.getInstance().getCurrPlaySongUrl();
        Observable.create(new ObservableOnSubscribe<PlayList>(){

            @Override
            public void subscribe(ObservableEmitter<PlayList> e) throws Exception {
                PlayList playList = PlayListContorller.getInstance().getDefaultAccessor().getPlayList(PlayList.InternalPlayListNames.HISTORY.getId());
                // Sends an empty PlayList instead of null, because RxJava 2 rejects null values in
                // onNext.
                e.onNext(playList != null ? playList : new PlayList());
            }
        }).subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<PlayList>() {
              @Override
              public void accept(PlayList playList) throws Exception {
                  // Swaps the adapter's list reference rather than copying it, then redraws,
                  // scrolls to the top and refreshes the count and empty state.
                  mAdapter.songs = playList == null ? null : playList.mSongs;
                  mAdapter.notifyDataSetChanged();
                  scrollToTopItem();
                  tv_topbar_left.setText(mAdapter.getAdapterItemCount()+"首");
                  updateNoResultView();
              }
          });
    }

    @OnClick(R.id.ll_topbar_left)
    public void playAllHistory(){
        // The button stays disabled until the delayed runnable below enables it again 300 ms
        // later, which blocks repeat taps in between.
        ll_topbar_left.setEnabled(false);
        // The default accessor is cast to DBPlayListAccessor, so it must be of that type or this
        // click throws ClassCastException.
        PlayList playList = ((DBPlayListAccessor)PlayListContorller.getInstance().getDefaultAccessor()).getPlayList(PlayList.InternalPlayListNames.HISTORY.getId());
        if (playList != null && playList.mSongs.size()>0){
            // Single-song repeat is switched to list repeat before the whole history is queued.
            if (PlayListContorller.getInstance().getPlayMode() == PlayListContorller.PlayMode.REPEAT_SINGLE) {
                PlayListContorller.getInstance().setPlayMode(PlayListContorller.PlayMode.REPEAT);
            }
            //添加全部
            PlayListUtil.addToDefaultForHistory(playList.mSongs);

            // The first history song is broadcast for playback and recorded in history again, and
            // refreshData then reloads the list.
            Song song = playList.mSongs.get(0);
            Intent intent = new Intent("BROADCAST_PLAY_SONG").putExtra("song", (java.io.Serializable) song);
            getContext().sendBroadcast(intent);
            PlayListUtil.addToHistory(song.getWeiBo());
            refreshData();
        }

        ll_topbar_left.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("BROADCAST_GOTO_PLAY_LIST_PAGE_CURRENT");
                // The fragment may be detached by the time this runs 300 ms later, so the
                // broadcast is sent only while a context exists.
                if (getContext() != null) {
                    getContext().sendBroadcast(intent);
                }
                ll_topbar_left.setEnabled(true);
            }
        }, 300);
    }

    /**
     * Redrawing every row re-evaluates each row's playing state against the new URL.
     */
    public void onSongChanged(){
        currPlayUrl = PlayListContorller.getInstance().getCurrPlaySongUrl();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReciever);
    }

    public void showContextDialog(final Song song) {
        // The menu has three entries with null at index 1; only index 0 (delete) has an action,
        // and every other index is ignored.
        ArrayList<DialogManager.ItemInfo> list = new ArrayList<DialogManager.ItemInfo>() {{
            add(new DialogManager.ItemInfo(0, "删除"));
            add(null);
            add(new DialogManager.ItemInfo(1, "取消"));
        }};
        DialogManager.showSelectGroupDialog(getContext(), list, 1, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int index, String name, DialogManager.ItemInfo item) {
                switch (index) {
                    case 0:// 删除
                        mAdapter.remove(song);
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public PlayListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Reloads the list for any broadcast it receives; the filter in onCreateView registers only
     * the history-changed action.
     */
    class Reciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }

    }

    class PlayListAdapter extends BaseRecyclerAdapter<ViewHolder> {
        Context context;
        List<Song> songs;

        public PlayListAdapter(Context context, List<Song> songs) {
            this.context = context;
            this.songs = songs;
        }

        /**
         * Matches by baseURL, so every row whose non-empty URL equals the given song's URL is
         * removed from both the stored history and the in-memory list. The list is redrawn even
         * when nothing matched. A null song or an empty list changes nothing.
         */
        private void remove(Song song) {
            if (song != null && songs != null && songs.size() > 0) {
                Iterator<Song> iterator = songs.iterator();
                while (iterator.hasNext()) {
                    Song item = iterator.next();
                    if (!TextUtils.isEmpty(item.baseURL) && item.baseURL.equals(song.baseURL)) {
                        PlayListUtil.removeSong(PlayList.InternalPlayListNames.HISTORY.getId(), song);
                        iterator.remove();
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public PlayListHistoryFragment.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i, boolean b) {
            // Inflated without a parent, so the root's layout params from XML are dropped;
            // onBindViewHolder therefore sets the width itself.
            final ViewHolder holder = new ViewHolder(View.inflate(context, R.layout.item_play_list, null));
            return holder;
        }

        @Override
        public PlayListHistoryFragment.ViewHolder getViewHolder(View view) {
            return null;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int i, boolean b) {
            // Forces full width: existing params get MATCH_PARENT width, and a root with no params
            // gets new MATCH_PARENT by WRAP_CONTENT params.
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.container.setLayoutParams(params);
            } else {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.container.setLayoutParams(params);
            }

            final Song song = songs.get(i);
            holder.tv_ismv.setVisibility(song.getMediaType() == WeiBo.MediaType.Video ? View.VISIBLE : View.GONE);
            holder.tv_heOrinvite.setVisibility(song.is_hechang ? View.VISIBLE : View.GONE);

            //播放状态的音乐图标
            boolean isPlaying = TextUtils.isEmpty(currPlayUrl) ? PlayListContorller.getInstance().isPlaying(song.baseURL) : currPlayUrl.equals(song.baseURL);
            // The row layout must give song_playing_anim an AnimationDrawable, or this cast
            // throws; a recycled row stops its animation only if it is running.
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.song_playing_anim.getDrawable();
            if (isPlaying) {
                holder.song_playing_anim.setVisibility(View.VISIBLE);
                animationDrawable.start();
            } else {
                holder.song_playing_anim.setVisibility(View.GONE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }

            Glide.with(context).load(song.singer_pic).into(holder.song_item_image);
            holder.song_item_name.setText(song.name);
            holder.song_item_singer.setText(song.user_nike_name);

            holder.song_item_btn_layout.setVisibility(View.GONE);
            // The row's button area opens the delete dialog for this row's song.
            holder.song_item_btn_layout.setOnClickListener((View v) -> {
                PlayListHistoryFragment.this.showContextDialog(song);
            });

            // The row click is throttled, so rapid taps do not start several actions.
            RxViewUtils.throttleClick(holder.container, new RxViewUtils.OnClickListener() {
                @Override
                public void OnClick(View v) {
                    // If this song is playing, its WeiBo is refreshed without cache, and the
                    // player activity is launched only if it is not already in the foreground.
                    boolean isPlaying = PlayListContorller.getInstance().isPlaying(song.baseURL);
                    final WeiBo weibo = song.getWeiBo();
                    weibo.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
                    if (isPlaying){
                        weibo.refresh();
                        weibo.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFinished(RequestObj obj) {
                                try{
                                    boolean isForeGround =  CommonUtil.isForeground(context, PlayerFragmentActivity.class.getName());
                                    ULog.out("playlist.click item go player:"+isForeGround);
                                    if (!isForeGround) {
                                        PlayerFragmentActivity.launch(getContext(), weibo, true, true);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    ULog.out("playlist.error!!!!!!!!!!:" + e.getMessage());
                                }

                                holder.container.setTag(null);
                            }

                            @Override
                            public void onRequestFailed(RequestObj obj) {
                                super.onRequestFailed(obj);
                                // The container tag is cleared on both outcomes of the request.
                                holder.container.setTag(null);
                            }
                        });
                    } else {
                            // If the song is not playing, it is moved to the front of the default
                            // list, play and current-list-changed broadcasts are sent, and
                            // currPlayUrl is set here so the animation moves at once.
                            PlayListUtil.addToDefaultAtFirstForHistory(song.getWeiBo());
                        Intent intent = new Intent("BROADCAST_PLAY_SONG").putExtra("song", (java.io.Serializable) song);
                            getContext().sendBroadcast(intent);
                            Intent intent2 = new Intent("BROADCAST_PLAY_LIST_CURRENT_CHANGED");
                            getContext().sendBroadcast(intent2);
                            currPlayUrl = song.baseURL;
                            mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getAdapterItemCount() {
            // A null list counts as zero songs.
            return songs == null ? 0 : songs.size();
        }
    }

    /**
     * Fields are filled through ButterKnife.bind; a null container leaves every field, including
     * container, null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.song_item_layout)
        public LinearLayout song_item_layout;
        @BindView(R.id.song_item_image)
        public ImageView song_item_image;
        @BindView(R.id.song_item_name)
        public TextView song_item_name;
        @BindView(R.id.song_item_singer)
        public TextView song_item_singer;
        @BindView(R.id.tv_ismv)
        public TextView tv_ismv;
        @BindView(R.id.tv_song_type)
        public TextView tv_heOrinvite;
        @BindView(R.id.song_playing_anim)
        public ImageView song_playing_anim;
        @BindView(R.id.song_item_btn_layout)
        public View song_item_btn_layout;
        @BindView(R.id.iv_context_menu)
        public ImageView iv_context_menu;

        /**
         * Root view of the row; binding sets its width and attaches the throttled click to it.
         */
        public View container;

        public ViewHolder(View container) {
            super(container);
            if (container != null) {
                this.container = container;
                ButterKnife.bind(this, container);
            }
        }
    }

    /**
     * Shows the empty state when the list is null or empty. The list is hidden with INVISIBLE
     * rather than GONE. The second tip then opens the main tab activity, broadcasts a jump to its
     * main page and finishes this activity.
     */
    private void updateNoResultView() {
            // Equivalent to a null list or a size of zero.
            if  (mAdapter.songs == null || mAdapter.songs != null && mAdapter.songs.size() <= 0) {

                rcv.setVisibility(View.INVISIBLE);
                rl_no_result.setVisibility(View.VISIBLE);
                no_result_text_tip2.setOnClickListener((View v) -> {
                    MainTabHostActivity.launch(getContext());
                    getContext().sendBroadcast(new Intent("jump_main_page_jingxuan"));
                    getActivity().finish();
                });

            } else {
                rcv.setVisibility(View.VISIBLE);
                rl_no_result.setVisibility(View.INVISIBLE);
            }
    }
}
