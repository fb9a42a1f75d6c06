/*
 * Shows the current playlist, or the history list, in a RecyclerView, with a play-mode header, an
 * empty-state panel, and a play action and a delete action on each row. onCreateView binds the
 * views, builds the adapter from the playlist controller, and registers a receiver for two
 * broadcasts that reload the list or start a song. The shared state is currPlayUrl. The adapter
 * compares each row's URL with it to show the playing animation, and play, onSongChanged and the
 * receiver rewrite it. Before playback, play refreshes the song's WeiBo record; deleted or private
 * songs advance or close the players, image and text posts go to the floating player, and other
 * songs play in the local SquareIjkPlayer.
 */
package cn.symetix.gallavia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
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

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.playlist.PlayList;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.playlist.PlayListUtil;
import cn.symetix.gallavia.utils.DialogManager;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.ijk.media.MediaPlayerService;
import tv.danmaku.ijk.media.SquareIjkPlayer;

public class PlayListCurrFragment extends Fragment {

    /**
     * Created in initData and destroyed and nulled in onDestroy; play stops it before each new
     * request.
     */
    private SquareIjkPlayer mPlayer;
    /**
     * Registered once in onCreateView and unregistered in onDestroy.
     */
    private Reciever mReciever;
    /**
     * Selects which stored list initData loads; refreshData reloads the DEFAULT list whatever this
     * holds.
     */
    private PlayList.InternalPlayListNames mContentType = PlayList.InternalPlayListNames.DEFAULT;
    private PlayListAdapter mAdapter;
    private LinearLayoutManager mManager;

    public TextView tv_topbar_left;
    public TextView tv_topbar_left_count;
    public ImageView iv_topbar_left;

    public View ll_topbar_left;
    public View ll_topbar_right;

    public ImageView iv_topbar_right;

    public RecyclerView rcv;

    public View rl_no_result;
    public ImageView no_result_icon;
    public TextView no_result_text_tip;
    public TextView no_result_text_tip2;

    /**
     * URL of the song treated as playing; rows compare against it through isPlaying, and null
     * means no row is highlighted.
     */
    private String currPlayUrl;
    /**
     * These three drawable ids are resolved from theme attributes in initData, each falling back
     * to a built-in drawable.
     */
    private int iconRepeat;
    private int iconRepeatOne;
    private int iconRandom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initData then fills the header, list and empty-state views.
        View view = inflater.inflate(R.layout.frg_play_list_curr, null);
        // Binding happens before initData because initData writes to the header, list and
        // empty-state fields.
        ButterKnife.bind(this,view);

        initData();
        ULog.d("EntryLog", "onCreateView currFragmentList");
        // The null check keeps one receiver registration per fragment even when the view is
        // recreated.
        if (mReciever == null) {
            mReciever = new Reciever();
            IntentFilter filter = new IntentFilter();
            filter.addAction("BROADCAST_PLAY_LIST_CURRENT_CHANGED");
            filter.addAction("BROADCAST_PLAY_SONG");
            getContext().registerReceiver(mReciever, filter);
        }
        return view;
    }

    private void initData() {
        iconRandom =  AttrsUtils.getValueOfResourceIdAttr(getContext(),R.attr.icon_playmode_random,R.drawable.play_playmode_random);
        iconRepeat =  AttrsUtils.getValueOfResourceIdAttr(getContext(),R.attr.icon_playmode_repeat,R.drawable.play_playmode_repeat);
        iconRepeatOne =  AttrsUtils.getValueOfResourceIdAttr(getContext(),R.attr.icon_playmode_repeatone,R.drawable.play_playmode_repeat_one);

        mPlayer = new SquareIjkPlayer(getContext());
        // The playing URL is read before the adapter exists, so the first bind already highlights
        // the right row.
        currPlayUrl = PlayListContorller.getInstance().getCurrPlaySongUrl();
        PlayList playlist = null;
        // Only DEFAULT and HISTORY load a list; any other value leaves playlist null, which gives
        // an empty adapter.
        switch (mContentType) {
            case DEFAULT:
                playlist = PlayListContorller.getInstance().getDefaultAccessor().getPlayList(
                        PlayList.InternalPlayListNames.DEFAULT.getId());
                break;
            case HISTORY:
                playlist = PlayListContorller.getInstance().getDefaultAccessor().getPlayList(
                        PlayList.InternalPlayListNames.HISTORY.getId());
                break;
            default:
                break;
        }
        mAdapter = new PlayListAdapter(getContext(), playlist != null ? playlist.mSongs : null);
        mManager = new LinearLayoutManager(getContext());

        // The count label is the item count followed by a character, so 12 songs shows "12首".
        tv_topbar_left_count.setText(mAdapter.getAdapterItemCount() + "首");
        rcv.setLayoutManager(mManager);
        rcv.setAdapter(mAdapter);

        // These run after setAdapter because scrolling and the empty-state check read the
        // adapter's songs.
        refreshPlayModeUI();
        scrollToCurrPlayItem();
        updateNoResultView();
    }

    /**
     * Reloads the DEFAULT list into the existing adapter, then redraws the rows, the count, the
     * mode header and the empty state; removals, clearing and both broadcasts end here.
     */
    private void refreshData() {
        PlayList playlist = PlayListContorller.getInstance().getDefaultAccessor().getPlayList(
                PlayList.InternalPlayListNames.DEFAULT.getId());
        mAdapter.songs = playlist == null ? null : playlist.mSongs;
        mAdapter.notifyDataSetChanged();
        tv_topbar_left_count.setText(mAdapter.getAdapterItemCount() + "首");
        refreshPlayModeUI();
        updateNoResultView();
    }

    /**
     * Scans every song and scrolls for each one that matches currPlayUrl, so the last match
     * decides the final position. The 185dp offset keeps the row below the top edge.
     */
    private void scrollToCurrPlayItem() {
        if (mAdapter != null && mAdapter.getAdapterItemCount() > 0) {
            for (final Song song : mAdapter.songs) {
                if (isPlaying(song.baseURL)) {
                    ULog.out("scrollToCurrPlayItem:" + mAdapter.songs.indexOf(song));
                    // indexOf returns the first equal entry, so a song listed twice scrolls to its
                    // first copy.
                    mManager.scrollToPositionWithOffset(mAdapter.songs.indexOf(song), UIUtil.getInstance().dp2px(185));
                }
            }
        }
    }

    private void scrollToTopItem() {
        mManager.scrollToPositionWithOffset(0,0);
    }

    /**
     * The controller advances the mode first, so the header redraws with the new value.
     */
    public void changePlayMode() {
        PlayListUtil.changePlayMode();
        refreshPlayModeUI();
    }

    /**
     * NORMOR and REPEAT show the same icon and label; any other mode leaves the header as it was.
     */
    private void refreshPlayModeUI() {
        switch (PlayListContorller.getInstance().getPlayMode()) {
            case NORMOR:
                iv_topbar_left.setImageResource(iconRepeat);
                tv_topbar_left.setText("顺序播放");
                break;
            case REPEAT:
                iv_topbar_left.setImageResource(iconRepeat);
                tv_topbar_left.setText("顺序播放");
                break;
            case REPEAT_SINGLE:
                iv_topbar_left.setImageResource(iconRepeatOne);
                tv_topbar_left.setText("单曲循环");
                break;
            case RANDOM:
                iv_topbar_left.setImageResource(iconRandom);
                tv_topbar_left.setText("随机播放");
                break;
            default:
                break;
        }
    }

    /**
     * Stops playback through broadcasts, empties the stored DEFAULT list, redraws and then
     * finishes the host activity.
     */
    public void clearCurrPlayList() {
        // 关闭所有播放
        closePlayerAndFloatPlayer();

        PlayListContorller.getInstance().getDefaultAccessor().
                clearSong(PlayList.InternalPlayListNames.DEFAULT.getId());

        refreshData();
        getActivity().finish();
    }

    /**
     * Both broadcasts go through the application context; other components receive them and close
     * the full-screen player and the floating player.
     */
    private void closePlayerAndFloatPlayer() {
        KShareApplication.getInstance().sendBroadcast(new Intent("com.symetix.finish"));
        KShareApplication.getInstance().sendBroadcast(new Intent("float_player_close"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the player is then released and nulled.
        getContext().unregisterReceiver(mReciever);
        mPlayer.onDestroy();
        mPlayer = null;
    }

    /**
     * Builds a three-entry menu with a null entry between Delete and Cancel. Position 0 removes
     * this row's song through the adapter; other positions do nothing.
     */
    public void showContextDialog(final Song song) {

        ArrayList<DialogManager.ItemInfo> items = new ArrayList<DialogManager.ItemInfo>() {
            {
                add(new DialogManager.ItemInfo(0, "删除"));
                add(null);
                add(new DialogManager.ItemInfo(1, "取消"));
            }
        };

        DialogManager.showSelectGroupDialog(getContext(), items, 1, new DialogManager.OnClickListener() {

            @Override
            public void onItemClick(int position, String id, DialogManager.ItemInfo info) {
                switch (position) {
                    case 0:
                       mAdapter.remove(song);
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });

    }

    private boolean isPlaying(String url) {
           return Constants.sameSong(currPlayUrl, url);
    }

    /**
     * Reloads the playing URL from the controller and redraws every row so the animation moves to
     * the new song.
     */
    public void onSongChanged() {
        ULog.out("playlist.curr.onSongChanged");
        currPlayUrl = PlayListContorller.getInstance().getCurrPlaySongUrl();
        mAdapter.notifyDataSetChanged();
    }

    private void play(Song song) {
        play(song, null);
    }

    /**
     * Highlights the song at once by setting currPlayUrl and redrawing, then refreshes its WeiBo
     * record without the cache and decides how to play it when the answer arrives. onComplete runs
     * on failure, on the deleted and private paths, and after local playback or the replay of
     * another song.
     */
    private void play(final Song song, final Runnable onComplete) {
        if (song == null) {
            return;
        }
        currPlayUrl = song.baseURL;
        mAdapter.notifyDataSetChanged();
        mPlayer.stop();

        ULog.out("playlist.playsong:"+song);
        final WeiBo weiBo = song.getWeiBo();
        weiBo.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
        weiBo.refresh();
        weiBo.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(RequestObj obj) {
                // Skips all work if the fragment has been detached or its activity is finishing by
                // the time the answer arrives.
                if(getContext() == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if("-1".equalsIgnoreCase(weiBo.fcid)){//删除歌曲
                    Toaster.showLong(getActivity(), R.string.song_have_delete);
                    ULog.out("playlist.playsong is deleted:"+String.valueOf(song));
                    // The song counts as last when its fcid equals that of the final list entry.
                    // For a list [A, B, C], a deleted B becomes current and goNext moves past it;
                    // a deleted C clears currPlayUrl and closes both players.
                    if(mAdapter.songs != null
                            && mAdapter.songs.size() > 0
                            && !mAdapter.songs.get(mAdapter.songs.size()-1).fcid.equals(song.fcid)){
                        PlayListContorller.getInstance().setCurrPlaySongUrl(song.baseURL);
                        PlayListUtil.goNext(getContext());
                    }else{
                        currPlayUrl = null;
                        mAdapter.notifyDataSetChanged();
                        closePlayerAndFloatPlayer();
                    }
                    // Both outcomes reload the list so the row state matches the controller.
                    refreshData();
                    if (onComplete != null) {
                        onComplete.run();
                    }
                    return;
                }else if(weiBo.isPrivate()){//私密歌曲
                    Toaster.showLong(getActivity(), R.string.song_have_private);
                    ULog.out("playlist.playsong is private(uid = "+Session.getCurrentAccount().uid +"):"+String.valueOf(song));
                    // Same rule as the deleted case: skip forward unless the song is last in the
                    // list, otherwise stop everything.
                    if(mAdapter.songs != null
                            && mAdapter.songs.size() > 0
                            && !mAdapter.songs.get(mAdapter.songs.size()-1).fcid.equals(song.fcid)){
                        PlayListContorller.getInstance().setCurrPlaySongUrl(song.baseURL);
                        PlayListUtil.goNext(getContext());
                    }else{
                        currPlayUrl = null;
                        mAdapter.notifyDataSetChanged();
                        closePlayerAndFloatPlayer();
                    }

                    refreshData();
                    if (onComplete != null) {
                        onComplete.run();
                    }
                    return;
                }

                // currPlayUrl equals song.baseURL unless another play or onSongChanged changed it
                // while the request was pending. In that case the newer current song is replayed,
                // or, for an image or text post, control passes to the floating player.
                if (!TextUtils.isEmpty(currPlayUrl) && !currPlayUrl.equals(song.baseURL)) {
                    Song preSong = mAdapter.getItem(currPlayUrl);
                    // Image and text posts are not played here: the local player and
                    // MediaPlayerService are released, the controller's current URL is set, and
                    // the floating player is told to show the post.
                    if (song.isImgOrTxt()) {
                        if (mPlayer != null) {
                            mPlayer.stop();
                            mPlayer.onDestroy();
                        }
                        MediaPlayerService ser = MediaPlayerService.getInstance();
                        if (ser != null) {
                            ser.mediaRelease();
                        }
                        PlayListContorller.getInstance().setCurrPlaySongUrl(song.baseURL);
                        getContext().sendBroadcast(new Intent("floatijkplayer_set_song_message"));
                        return;
                    } else if (preSong != null) {
                        play(preSong);
                    }
                } else {
                    if(song.isImgOrTxt()){
                        if(mPlayer != null){
                            mPlayer.stop();
                            mPlayer.onDestroy();
                        }
                        MediaPlayerService ser = MediaPlayerService.getInstance();
                        if(ser != null){
                            ser.mediaRelease();
                        }
                        PlayListContorller.getInstance().setCurrPlaySongUrl(song.baseURL);
                        getContext().sendBroadcast(new Intent("floatijkplayer_set_song_message"));
                        return;
                    }else {
                        // Audio and video songs play in this fragment's local player.
                        mPlayer.setUrl(song.baseURL);
                        mPlayer.play();
                    }
                }

                if (onComplete != null) {
                    onComplete.run();
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                // Shows the server status as a toast, then still runs onComplete so the caller's
                // cleanup happens.
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(),obj);
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    /**
     * BROADCAST_PLAY_LIST_CURRENT_CHANGED reloads the list and scrolls to the top;
     * BROADCAST_PLAY_SONG plays the Song passed in the "song" extra.
     */
    class Reciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "BROADCAST_PLAY_LIST_CURRENT_CHANGED":
                {
                    refreshData();
                    scrollToTopItem();
                    break;
                }
                case "BROADCAST_PLAY_SONG":
                {
                    Song item = (Song) intent.getSerializableExtra("song");
                    // A broadcast without a song extra is ignored.
                    if (item == null) {
                        return;
                    }
                    currPlayUrl = item.baseURL;
                    play(item);
                    refreshData();
                    scrollToTopItem();
                    break;
                }
                default:
                    break;
            }
        }
    }

    public PlayListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Keeps the song list taken from the playlist; refreshData replaces it and
     * notifyDataSetChanged redraws the rows.
     */
    class PlayListAdapter extends BaseRecyclerAdapter<ViewHolder> {

        List<Song> songs;
        Context context;

        /**
         * Created while the adapter is built in initData, so delayed removals run on the main
         * thread.
         */
        Handler handler = new Handler();

        public PlayListAdapter(Context context, List<Song> songs) {
            this.context = context;
            this.songs = songs;
        }

        /**
         * Removes every entry whose baseURL equals the song's. If the playing song is removed and
         * the controller's current list holds more than one song, playback first moves on with
         * goNext. Each match also schedules its removal from the stored DEFAULT list 100 ms later,
         * followed by refreshData.
         */
        private void remove(Song song) {
            if (song != null && songs != null && songs.size() > 0) {
                Iterator<Song> iterator = songs.iterator();
                while (iterator.hasNext()) {
                    Song next = iterator.next();
                    if (!TextUtils.isEmpty(next.baseURL) && next.baseURL.equals(song.baseURL)) {

                        if (song.baseURL.equals(currPlayUrl)) {
                            ULog.out("song_control:"+"delete playing song");
                            // With a single song the size is 1, so goNext is skipped; the
                            // empty-list check below then closes the players.
                            if (PlayListContorller.getInstance().getCurrPlayList().mSongs.size() > 1) {
                                PlayListUtil.goNext(getContext());
                            }
                        }

                        iterator.remove();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlayListUtil.removeSong(PlayList.InternalPlayListNames.DEFAULT.getId(), song);
                                refreshData();
                            }
                        }, 100);
                    }
                }
            }
            // A null or empty list after the loop means nothing is left to play, so both players
            // are closed.
            if (songs == null || songs.size() == 0) {
                closePlayerAndFloatPlayer();
            }
        }

        /**
         * Finds the first song whose baseURL equals url exactly, unlike isPlaying, which compares
         * through Constants.sameSong; an empty url returns null.
         */
        private Song getItem(String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            if (songs != null && songs.size() > 0) {
                for (int i = 0; i < songs.size(); i++) {
                    Song song = songs.get(i);
                    if (url.equals(song.baseURL)) {
                        return song;
                    }
                }
            }
            return null;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
            // Inflated without a parent, so the root may have no layout params; onBindViewHolder
            // handles that case.
            View view = View.inflate(context, R.layout.item_play_list, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, boolean isItem) {
            // Forces the row to full width whether or not params already exist; new params use
            // WRAP_CONTENT height.
            ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();

            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.container.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.container.setLayoutParams(params);
            }
            final Song song = songs.get(position);
            holder.tv_ismv.setVisibility(song.getMediaType() == WeiBo.MediaType.Video ? View.VISIBLE : View.GONE);
            holder.tv_heOrinvite.setVisibility(song.is_hechang ? View.VISIBLE : View.GONE);
            final boolean isPlaying = isPlaying(song.baseURL);
            // The cast requires the image's drawable to be an AnimationDrawable; the animation
            // starts only on the playing row and stops on reused rows.
            AnimationDrawable animation = (AnimationDrawable) holder.song_playing_anim.getDrawable();
            if (isPlaying) {
                holder.song_playing_anim.setVisibility(View.VISIBLE);
                animation.start();
            } else {
                holder.song_playing_anim.setVisibility(View.GONE);
                if (animation.isRunning()) {
                    animation.stop();
                }
            }
            // Rows whose name equals one of these three literals show the poster's small face and
            // the post's text, or a default tip when the text is empty; other rows show the singer
            // picture and the song name.
            if("视频".equals(song.name) || "文字".equals(song.name) || "图片".equals(song.name)) {
                Glide.with(context)
                        .load(song.face_small)
                        .apply(new RequestOptions()
                                        .error(R.drawable.default_my)
                        )
                        .into(holder.song_item_image);
                String name = song.real_content;
                if(TextUtils.isEmpty(name)){
                    name = KShareApplication.getInstance().getString(R.string.tip_post_richang);
                }
                holder.song_item_name.setText(name);
            } else {
                Glide.with(context)
                        .load(song.singer_pic)
                        .apply(new RequestOptions()
                                        .error(R.drawable.default_my)
                        )
                        .into(holder.song_item_image);
                holder.song_item_name.setText(song.name);
            }
            holder.song_item_singer.setText(song.user_nike_name);
            // The row's menu area opens the delete dialog for this song.
            holder.song_item_btn_layout.setOnClickListener(view -> {
                showContextDialog(song);
            });
            // Clicks on the playing row refresh its WeiBo and open the player screen unless that
            // screen is already in front or the post is private. Clicks on any other row play the
            // song and add it to history. Each path ends by clearing the container's tag.
            RxViewUtils.throttleClick(holder.container, v -> {
                boolean isPlaying1 = isPlaying(song.baseURL);
                final WeiBo weiBo = song.getWeiBo();
                if(isPlaying1){
                    weiBo.refresh();
                    weiBo.setListener(new SimpleRequestListener(){
                        @Override
                        public void onRequestFinished(RequestObj obj) {
                            try {
                                // Any exception while checking or launching is logged, and the tag
                                // is still cleared afterwards.
                                boolean isforeground = CommonUtil.isForeground(context, PlayerFragmentActivity.class.getName());
                                ULog.out("playlist.click item go player:" + isforeground);
                                if (!isforeground && !weiBo.isPrivate()) {
                                    PlayerFragmentActivity.launch(getContext(), weiBo, true, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ULog.out("playlist.error!!!!!!!!!!:" + e.getMessage());
                            }
                            holder.container.setTag(null);
                        }

                        @Override
                        public void onRequestFailed(RequestObj obj) {
                            KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
                            holder.container.setTag(null);

                        }
                    });
                } else {
                    play(song, new Runnable() {

                        @Override
                        public void run() {
                            holder.container.setTag(null);
                        }
                    });
                    PlayListUtil.addToHistory(weiBo);
                }
            });

        }

        @Override
        public int getAdapterItemCount() {
            // A null list counts as zero, which drives the header count and the empty-state panel.
            return songs == null ? 0 : songs.size();
        }

        @Override
        public ViewHolder getViewHolder(View itemView) {
            return null;
        }

    }

    /**
     * Row views, attached by PlayListCurrFragment$ViewHolder_ViewBinding; container holds the
     * row's root view for layout and click handling.
     */
    static class ViewHolder
            extends RecyclerView.ViewHolder {
        public View container;
        @BindView(R.id.song_item_layout)
        public LinearLayout song_item_layout;
        /**
         * 歌曲小图
         */
        @BindView(R.id.song_item_image)
        public ImageView song_item_image;
        /**
         * 歌曲名称
         */
        @BindView(R.id.song_item_name)
        public TextView song_item_name;
        /**
         * 歌曲描述
         */
        @BindView(R.id.song_item_singer)
        public TextView song_item_singer;
        /**
         * mv标识
         */
        @BindView(R.id.tv_ismv)
        public TextView tv_ismv;
        /**
         * 合唱标识
         */
        @BindView(R.id.tv_song_type)
        public TextView tv_heOrinvite;

        @BindView(R.id.song_playing_anim)
        public ImageView song_playing_anim;

        @BindView(R.id.song_item_btn_layout)
        public View song_item_btn_layout;

        @BindView(R.id.iv_context_menu)
        public ImageView iv_context_menu;


        public ViewHolder(View container) {
            super(container);
            // A null root skips binding, which leaves every view field null.
            if (container != null) {
                this.container = container;
                ButterKnife.bind(this, container);
            }
        }
    }

    /**
     * Hides the list and shows the empty panel when the list is null or empty; its second tip
     * opens the main host, broadcasts a jump to its page and finishes this activity.
     */
    private void updateNoResultView() {
        if (mAdapter.songs == null || (mAdapter.songs != null && mAdapter.songs.size() <= 0)) {
            rcv.setVisibility(View.INVISIBLE);
            rl_no_result.setVisibility(View.VISIBLE);
            // The listener is set again on each empty refresh and replaces the previous one.
            no_result_text_tip2.setOnClickListener(v -> {
                MainHostActivity.launch(getContext());
                getContext().sendBroadcast(new Intent("jump_main_page_jingxuan"));
                getActivity().finish();
            });
        } else {
            rcv.setVisibility(View.VISIBLE);
            rl_no_result.setVisibility(View.INVISIBLE);
        }
    }
}
