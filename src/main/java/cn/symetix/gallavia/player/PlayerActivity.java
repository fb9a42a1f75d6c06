/*
 * Shows one song or video post with its player, author header, top gift fans and a paged comment
 * list. The static launch methods check the post, fetch it first if it is only a summary item,
 * broadcast FINISH_PLAY_UI to close other player screens, then start this activity. onCreate
 * clones the incoming post, builds the header views into a pull-to-refresh list, creates an
 * LttPlayer through beginPlayer, and starts the post, fan and comment requests. The listeners then
 * refresh the views as each reply arrives. A Timer counts playing milliseconds, which stopTimer
 * uploads, and PlayerStateListener callbacks drive the lyric position and the video's small or
 * large placement.
 */
package cn.symetix.gallavia.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.gift.PlayGiftActivity;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.ReportUtil;
import cn.symetix.gallavia.widget.MessageInputDialog;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.boelroy.arrowpopwindows.lib.ArrowPopWindows;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.Level;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.OneLineLyricView;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.LttPlayer;

/**
 * Pull-down and pull-up on the list page through commentList, onClick handles the back button and
 * the chorus prompt, and the PlayerStateListener methods receive progress, completion and
 * control-visibility events from LttPlayer.
 */
public class PlayerActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2,
        View.OnClickListener, tv.danmaku.ijk.media.PlayerStateListener {
    private static final String TAG = PlayerActivity.class.getName();

    /**
     * entryPlayer sends this action just before it starts a new instance, so an existing player
     * screen can close itself; FinishUiReceiver acts on it only once that screen has passed
     * onResume.
     */
    public static final String FINISH_PLAY_UI = "com.symetix.finish";

    /**
     * Acquired in onResume and released in onPause, so the screen is held bright only while this
     * activity is in front.
     */
    private PowerManager.WakeLock mWakeLock;
    private ViewPager mPager;
    PullToRefreshListView mRefreshListView;
    private RelativeLayout mMidPlayContent;

    private Button mReply, mForward;
    PlayerCommentAdapter mAdapter_User;
    private View mHeadView_Child_Video;
    private RelativeLayout mHeadView_1;

    private RelativeLayout rl_headview_1_parent;
    RelativeLayout mHeadView_2;
    private View mFootView;
    ListView mListView;
    private PlayerFragmentAdapter mAdapter;
    /**
     * Set when the user picks the favourite item in the menu; setFavoriteState clears it and shows
     * a toast, so a favourite change shows a toast only when the user asked for it.
     */
    protected boolean onClickFavorite;

    /**
     * Listens for connectivity changes so lyrics can be reloaded once the network returns;
     * registered in onCreate and unregistered in onDestroy.
     */
    public RoomBroadcastReceiver mBroadcastReceiver;
    
    /**
     * Static height of the upper play area; initView sets it to the screen width, so the area is
     * square.
     */
    public static int MID_HEIGHT = 0;// 上半部分高度

    /**
     * Static playback flag that other classes can read; beginPlayer and every header click set it
     * true, and the chorus prompt sets it false before it starts the song download.
     */
    public static boolean isPlay = true;
    private LttPlayer player;
    /**
     * Non-null while listening time is being counted; stopTimer uses null as the sign that the
     * time was already uploaded.
     */
    private Timer timer;

    /**
     * Lets the scroll listener move a playing video between the header and the small corner box.
     */
    private boolean isEnableScrollChangeVideo = true;

    private TextView headTitle, headTitle2;
    private RelativeLayout rl_small_video;
    private LinearLayout app_video_start_play;
    View headLayout;
    /**
     * Created in onCreate only when a post was resolved; used for the delayed recommendation
     * popup, removeCallbacks and the comment dialog's cancel handler.
     */
    private Handler mHandler;
    private MessageInputDialog messageInputDialog;
    private ProgressLoadingDialog dialog;
    boolean success = false;

    /**
     * Request listeners call this before touching views, so replies that arrive after finish()
     * change nothing.
     */
    final boolean isActivityFinishing() {
        if (this == null || isFinishing())
            return true;
        else
            return false;
    }

    /**
     * Needs a non-null post whose getFanchangWeibo() is present and not deleted, otherwise it
     * shows a toast and returns. InfoItem posts hold too little to play, so they are fetched with
     * showWeibo, and ShowListener opens the player when the reply arrives. Other types open at
     * once with an empty comment id.
     */
    public static void launch(final Context c, final WeiBo weibo) {
        WeiBo fanchang = weibo.getFanchangWeibo();
        if (null == fanchang || fanchang.isdeleted) {
            Toaster.showShortToast(R.string.default_fanchang_delete);
            return;
        }

        if (null != weibo && weibo.weiboType == WeiBo.WeiBoType.InfoItem) {
            weibo.setListener(new ShowListener(c));
            weibo.showWeibo();
        } else {
            entryPlayer(c, weibo, "");
        }
    }
    
    /**
     * Same checks as the other launch overload, but it carries commenttid through so the comment
     * list can jump to that comment when it first loads.
     */
    public static void launch(final Context c, final WeiBo weibo,String commenttid) {
        WeiBo fanchang = weibo.getFanchangWeibo();
        if (null == fanchang || fanchang.isdeleted) {
            Toaster.showShortToast(R.string.default_fanchang_delete);
            return;
        }

        if (null != weibo && weibo.weiboType == WeiBo.WeiBoType.InfoItem) {
            weibo.setListener(new ShowListener(c, commenttid));
            weibo.showWeibo();
        } else {
            entryPlayer(c, weibo, commenttid);
        }
    }

    /**
     * The broadcast goes out before startActivity, so screens that already exist can finish
     * themselves. The new instance has not registered its receiver yet and is not closed by its
     * own broadcast.
     */
    private static void entryPlayer(Context c, final WeiBo weibo,String commenttid) {
        c.sendBroadcast(new Intent(FINISH_PLAY_UI));
        Intent i = new Intent(c, PlayerActivity.class);
        i.putExtra("weibo", weibo);
        i.putExtra("commenttid", commenttid);
        c.startActivity(i);
    }

    /**
     * Receives the reply of showWeibo for a summary post. An empty tid on a finished reply counts
     * as a deleted song, and an empty tid on failure or cancel counts as a network error. In every
     * other case the player opens with the object the request returned.
     */
    private static class ShowListener extends SimpleRequestListener {

        private Context c;
        private String commenttid = "";

        public ShowListener(final Context c) {
            this.c = c;
        }

        public ShowListener(final Context c, final String commenttid) {
            this.c = c;
            this.commenttid = commenttid;
        }

        /**
         * Calls super first so the base listener still does its own work before the tid check
         * decides between the deleted toast and entryPlayer.
         */
        @Override
        public void onRequestFinished(final RequestObj rObj) {
            super.onRequestFinished(rObj);

            if (rObj instanceof WeiBo) {
                WeiBo weibo = (WeiBo) rObj;
                if (TextUtils.isEmpty(weibo.tid)) {
                    Toaster.showShortToast(R.string.song_have_delete);
                    return;
                } else {
                    entryPlayer(this.c, (WeiBo) rObj, this.commenttid);
                }
            }
        }

        @Override
        public void onRequestFailed(final RequestObj rObj) {
            super.onRequestFailed(rObj);

            if (rObj instanceof WeiBo) {
                WeiBo weibo = (WeiBo) rObj;
                if (TextUtils.isEmpty(weibo.tid)) {
                    Toaster.showShortToast(R.string.neterror);
                    return;
                }
            }
            // A failed refresh that still has a tid opens the player with the post data already
            // held, so playback does not depend on the refresh succeeding.
            entryPlayer(this.c, (WeiBo) rObj, this.commenttid);
        }

        @Override
        public void onRequestCancel(final RequestObj rObj) {
            super.onRequestCancel(rObj);

            if (rObj instanceof WeiBo) {
                WeiBo weibo = (WeiBo) rObj;
                if (TextUtils.isEmpty(weibo.tid)) {
                    Toaster.showShortToast(R.string.neterror);
                    return;
                }
            }
            // Cancellation follows the same rule as failure: an empty tid shows the network error
            // toast, and any other post still opens.
            entryPlayer(this.c, (WeiBo) rObj, this.commenttid);
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Panning keeps the comment list's layout unchanged when the keyboard opens for the
        // comment dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Restores the posts saved by onSaveInstanceState. initWeiBo below replaces them whenever
        // the intent or the playlist yields a post, so the restored values survive only when
        // neither does.
        if (null != savedInstanceState) {
            if (weibo == null)
                weibo = (WeiBo) savedInstanceState.get(WEIBO);

            if (inputWeibo == null)
                inputWeibo = (WeiBo) savedInstanceState.get(INPUT_WEIBO);
        }

        MobclickAgent.onEvent(this, "UIplayerActivity");
        
        // Comment mode (isCommentMe) starts when a comment id was passed. In this mode playback
        // waits for a tap on the start button instead of starting when the player service
        // connects.
        commenttid = (String) getIntent().getSerializableExtra("commenttid");
        
       if(TextUtils.isEmpty(commenttid)){
    	   isCommentMe = false;
       }else{
    	   isCommentMe = true;
       }

        // 通知停止所有播放器
        Boolean launchByNotifaction = getIntent().getBooleanExtra("launchByNotifaction", false);
        // A screen opened from a notification was not started through entryPlayer, so it sends the
        // finish broadcast itself. Its own FinishUiReceiver is registered later, so the broadcast
        // cannot close this instance.
        if (launchByNotifaction){
        	this.sendBroadcast(new Intent(FINISH_PLAY_UI));
        }

        setContentView(R.layout.activity_player);

        // Falls back to the playlist's selected track when the intent carries no post.
        initWeiBo((WeiBo) getIntent().getSerializableExtra("weibo"));

        if (weibo != null)
            ULog.d("playerTime", "  oncreate:" + weibo.addtime);

        // Everything below needs inputWeibo; without it onResume calls finish().
        if (inputWeibo != null) {
            // The pager adapter builds its fragments from inputWeibo. It also gets the seek
            // callback, so the lyric view can move the player.
            mAdapter = new PlayerFragmentAdapter(this.getSupportFragmentManager(), inputWeibo);
            mAdapter.setSeekToCallback(mSeekToCallback);
            initView();
            mPager.setAdapter(mAdapter);

            // beginPlayer runs here with the intent data, and again in weiboShowListen after each
            // refresh. Its check on player and player.getUrl() stops a second player from being
            // created when the refresh reply arrives.
            beginPlayer();
            initData();

            mHandler = new Handler();
            // After 11000 ms, and only if the post offers a recommended face, a popup above the
            // sing button advertises it for 5000 ms.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isFinishing() && weibo.recommend_face != null) {
                        showPopupwindow(
                                "快使用" + weibo.recommend_face.title + "明星脸开始吧",
                                findViewById(R.id.btn_i_want_singing), 5000, weibo.recommend_face.icon);
                    }
                }

            }, 11000);

            // Both receivers are unregistered in onDestroy.
            registerBroadcastReceiver();
            initFinishPlayerReceiver();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Bundle keys for the two posts saved across recreation.
     */
    private static final String INPUT_WEIBO = "input_weibo";
    private static final String WEIBO = "weibo";
    /**
     * True when a target comment id was passed. In that case the player starts hidden behind a
     * start button and the cover image.
     */
    private boolean isCommentMe = false;

    /**
     * Saves both posts before super, so the restore in onCreate can read them back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (inputWeibo != null)
            outState.putSerializable(INPUT_WEIBO, inputWeibo);

        if (weibo != null)
            outState.putSerializable(WEIBO, weibo);

        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the player only when there is a post with a non-empty song URL and no player that
     * already holds a URL. This lets weiboShowListen call it on every refresh: the first call that
     * meets these conditions builds the player, and later calls do nothing. A post whose URL
     * arrives only with the refresh reply gets its player on that later call.
     */
    private void beginPlayer() {
        if (weibo != null
                && !TextUtils.isEmpty(weibo.getFanchangSong().baseURL)
                && (player == null || TextUtils.isEmpty(player.getUrl()))) {
            ULog.d(TAG, "song begin handler");
            
            // In comment mode the player stays hidden, so the cover is drawn into the background
            // view behind the start button.
            if(isCommentMe){
            	if (!TextUtils.isEmpty(weibo.getCoverImageUrl())){
            		final DisplayImageOptions options = ImageUtil.getDefaultPlayerImageAminOption(1);
                    ImageLoaderUtil.getInstance().displayImage(weibo.getCoverImageUrl(),
                            (ImageView) findViewById(R.id.video_bg), options);
            	}
            }
            
            // Whether the post is already in the shared playlist decides between resuming the
            // running playback and starting a new one.
            final Playlist mPlaylist = KShareApplication.getInstance().getPlaylist();
            final boolean hasInPlayList = mPlaylist.hasInPlayList(weibo);
            // The start button shows only in comment mode. The matching setVisibility on the
            // player below hides it there, so the two views never show together.
            app_video_start_play.setVisibility(isCommentMe ? View.VISIBLE : View.GONE);

            // The player fills its container, which initView sized to a square of screen width.
            player = new LttPlayer(this);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            player.setLayoutParams(params);
            player.setUrl(weibo.getFanchangSong().baseURL);
            player.setPlayerStateListener(this);
            
            player.setVisibility(isCommentMe ? View.GONE: View.VISIBLE);

            if (!TextUtils.isEmpty(weibo.getCoverImageUrl())) {
                player.setImageView(weibo.getCoverImageUrl());
            }

            // 设置滚动歌词功能
            if (weibo.getMediaType() == WeiBo.MediaType.Video) { // 如果是视频，则不使用逐字滚动功能
                // Videos draw their own picture, so the per-word lyric view is hidden. Audio posts
                // load it with the post and show it over the cover.
                player.getPlayer_image_play().setVisibility(View.GONE);
            } else {
                player.getPlayer_image_play().initData(weibo);
                player.getPlayer_image_play().setVisibility(View.VISIBLE);
            }
            
            // Runs when the playback service binds. A post already in the playlist resumes, even
            // in comment mode. A new post starts only outside comment mode, after it is added to
            // the playlist and the floating player is told to close. In comment mode a new post
            // waits for the start button.
            player.setOnServiceConnectedListener(new tv.danmaku.ijk.media.IjkVideoView.OnServiceConnectedListener() {
                @Override
                public void serviceConnected() {
                    if (!isFinishing()) {
                        if (hasInPlayList) {
                            app_video_start_play.setVisibility(View.GONE);
                            player.setVisibility(View.VISIBLE);
                            player.continuePlay();
                        } else if (!isCommentMe) {
                        	mPlaylist.addPlaylistEntry(weibo);
                            PlayerActivity.this.sendBroadcast(new Intent("float_player_close"));
                            player.play();
                        }
                    }
                }
            });
            
            // The manual start used in comment mode: it reveals the player, closes the floating
            // player, adds the post to the playlist and plays from the start.
            app_video_start_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing()) {
                        app_video_start_play.setVisibility(View.GONE);
                        player.setVisibility(View.VISIBLE);
                        PlayerActivity.this.sendBroadcast(new Intent("float_player_close"));
                        mPlaylist.addPlaylistEntry(weibo);
                        player.play();
                    }
                }
            });

            // doFinish removes this view again.
            mMidPlayContent.addView(player, 1);
            // startTimer creates a timer only when none exists, so listening time accumulates into
            // one counter for the life of this screen.
            startTimer();
            isPlay = true;
        }
    }

    /**
     * Releasing the wake lock on each pause and setting the field to null lets onResume acquire a
     * fresh one, so the screen-on hold never outlives the visible activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        ULog.i(TAG, "PlayerActivity.onPause");
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        MobclickAgent.onPageEnd("播放器界面");
        MobclickAgent.onPause(this);
    };

    /**
     * Each resume closes any leftover comment dialog, re-takes the wake lock and refreshes the
     * post.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.v(TAG, "onResume");
        MobclickAgent.onPageStart("播放器界面");
        MobclickAgent.onResume(this);

        // The listener is removed before the dialog is cancelled, so the discarded dialog can no
        // longer call onSendMessage.
        if (null != messageInputDialog) {
            messageInputDialog.setOnMessageInputDialogListener(null);
            messageInputDialog.cancelDialog();
            messageInputDialog = null;
        }

        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the song plays.
        if (mWakeLock == null) {// 屏幕常亮
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }

        // With no post there is nothing to show, so the activity closes. Otherwise the post is
        // refreshed and isRunningBg is set, so a later FINISH_PLAY_UI from a newer player closes
        // this one.
        if (inputWeibo == null) {
            finish();
        } else {
            showWeiBoInfo();
            isRunningBg = true;
        }

    }

    /**
     * Oval avatar options, used for the invite author's face and the fan faces.
     */
    private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();

    @SuppressLint("NewApi")
    protected void initView() {
        mHeadView_Child_Video = View.inflate(this, R.layout.head_view_player_child_video, null);
        mFootView = View.inflate(this, R.layout.foot_view_player_activity, null);
        mHeadView_1 = (RelativeLayout) View.inflate(this, R.layout.head_view_player_1, null);
        mHeadView_2 = (RelativeLayout) View.inflate(this, R.layout.head_view_player_2, null);
        rl_headview_1_parent = (RelativeLayout) mHeadView_1.findViewById(R.id.rl_headview_1_parent);
        mPager = (ViewPager) mHeadView_Child_Video.findViewById(R.id.pager);
        app_video_start_play = (LinearLayout) mHeadView_Child_Video.findViewById(R.id.app_video_start_play);
        rl_small_video = (RelativeLayout) findViewById(R.id.rl_small_video);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
        mMidPlayContent = (RelativeLayout) mHeadView_Child_Video.findViewById(R.id.playmusic_mid_content);

        // 头部
        headLayout = findViewById(R.id.head_layout);
        headTitle = (TextView) findViewById(R.id.head_title);
        headTitle2 = (TextView) findViewById(R.id.head_title2);

        mHeadView_2.findViewById(R.id.follow_btn).setOnClickListener(mHeadClick);
        mHeadView_2.findViewById(R.id.follow_btn_2).setOnClickListener(mHeadClick);

        mReply = (Button) findViewById(R.id.playmusic_weibo_reply);
        mForward = (Button) findViewById(R.id.playmusic_weibo_forward);
        findViewById(R.id.head_back).setOnClickListener(this);
        findViewById(R.id.head_more_btn).setOnClickListener(mHeadClick);
        findViewById(R.id.btn_like).setOnClickListener(mHeadClick);

        mReply.setOnClickListener(mHeadClick);
        mForward.setOnClickListener(mHeadClick);

        // Makes the first header square: on a 1080 px wide screen its height becomes 1080 px.
        final ViewGroup.LayoutParams rl_headview_1_parent_params = rl_headview_1_parent.getLayoutParams();
        rl_headview_1_parent_params.height = UIUtil.getInstance().getmScreenWidth();
        rl_headview_1_parent.setLayoutParams(rl_headview_1_parent_params);

        // The video and pager view goes inside the first header, so scrolling the list moves the
        // video with it.
        rl_headview_1_parent.addView(mHeadView_Child_Video);

        // The corner box for the shrunk video is a square of a third of the screen width: 1080 px
        // gives 360 by 360.
        final ViewGroup.LayoutParams rl_small_video_params = rl_small_video.getLayoutParams();
        rl_small_video_params.height = rl_small_video_params.width = UIUtil.getInstance().getmScreenWidth() / 3;

        mRefreshListView.setOnRefreshListener(this);
        // BOTH lets pull-down fetch the newest comments and pull-up fetch the next page.
        // setPullListViewMode narrows this once the list reports no more data.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mRefreshListView.getRefreshableView();
        mListView.setSelector(android.R.color.transparent);
        mListView.setDividerHeight(0);
        // Any change in scroll state shows the more-button bar, hides the keyboard and recolours
        // the top bar.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                findViewById(R.id.player_more_btn_layout).setVisibility(View.VISIBLE);
                KShareUtil.hideSoftInputFromActivity(PlayerActivity.this);

                if (headLayout != null) {
                    changeColorToHead();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Recolours during the scroll only after the first header has moved more than 100
                // px up. Smaller moves leave the top bar alone until the scroll state changes.
                if (headLayout != null && -mHeadView_1.getY() > 100) {
                    changeColorToHead();
                }
                // Only a playing, visible video moves. When the second header's top goes above -10
                // px, the video has scrolled away, so it is moved into the corner box. Scrolling
                // back brings it into the header again.
                if (weibo.getMediaType() == WeiBo.MediaType.Video && isEnableScrollChangeVideo && player != null
                        && player.isPlaying() && player.getVisibility() != View.GONE) {

                    if (mHeadView_2.getY() < -10) {
                        player.changeVideoViewSmall(rl_small_video);
                    } else {
                        player.changeVideoViewBig(rl_small_video);
                    }
                }
            }
        });
        // The adapter gets the post author's uid, and showWeiboInfoView passes it again after each
        // refresh.
        mAdapter_User = new PlayerCommentAdapter(this, replyOnClickListener, weibo.uid);
        mListView.setAdapter(mAdapter_User);
        // One handler object serves both taps and long presses. Its onClick subtracts the header
        // count added just below to get a comment index.
        mListView.setOnItemClickListener(new CommentListViewOnItemClick());
        mListView.setOnItemLongClickListener(new CommentListViewOnItemClick());

        mListView.addHeaderView(mHeadView_1);
        mListView.addHeaderView(mHeadView_2);

        headTitle.setText(weibo.song_name);
        headTitle2.setVisibility(View.GONE);

        // 设置上半部分高度
        MID_HEIGHT = UIUtil.getInstance().getmScreenWidth();

        // The play area inside the header is also set to screen width, matching MID_HEIGHT.
        ViewGroup.LayoutParams params = mMidPlayContent.getLayoutParams();
        params.height = UIUtil.getInstance().getmScreenWidth();
        mMidPlayContent.setLayoutParams(params);

    }

    /**
     * Used for the back button and for the chorus prompt shown when nobody has joined the chorus
     * yet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                // doFinish runs before finish() so the player view is detached and the listening
                // time is uploaded while weibo is still set.
                doFinish();
                finish();
                break;

            case R.id.ll_hechang_parent:
                // The chorus prompt asks the photo fragment to download the song. isPlay is
                // cleared first, but only if the fragment exists.
                if (mAdapter.mPlayerPhotoFragment != null) {
                    isPlay = false;
                    mAdapter.mPlayerPhotoFragment.downSong();
                }
                break;
        }
    }

    /* 根据滚动像素，改变头部颜色 */
    @SuppressLint("NewApi")
    private void changeColorToHead() {
        int integer = 0;
        // getY() is negative once the header moves up, so its negation is the distance scrolled. A
        // header below its rest position leaves the value at 0, which the clamp below raises to
        // 20.
        if (-mHeadView_1.getY() >= 0) {
            integer = (int) (-mHeadView_1.getY() / UIUtil.getInstance().getmScreenHeight() * 512);
        }
        // The clamp to 20..255 keeps the value to exactly two hex digits (20 becomes "14", 255
        // becomes "ff"). This is what lets the string parse as a valid #AARRGGBB colour.
        if (integer > 255)
            integer = 255;
        if (integer <= 20)
            integer = 20;
        String hexString = Integer.toHexString(integer);
        String strColor = "#" + hexString + "282828";
        headLayout.setVisibility(View.VISIBLE);
        headLayout.setBackgroundColor(Color.parseColor(strColor));
    }

    /**
     * The reply goes to weiboShowListen, which decides between playing and closing.
     */
    final void showWeiBoInfo() {
        weibo.setListener(weiboShowListen);
        weibo.refreshWeibo();
    }

    private UserRelationship userRelationship, userRelationship_2;

    /**
     * Fills the headers from the post data held so far, then starts three requests: the post
     * refresh, the top gift fans and the first page of comments.
     */
    private void initData() {
        ULog.d(TAG, "-----------------initData--------");
        // 设置上半部分数据
        headTitle2.setText(weibo.getFullName());
        // 设置收藏状态
        if (KShareApplication.getInstance().getFavoriteTidList().contains(weibo.tid)) {
            // The app-wide favourite list can know about a favourite that the post itself does not
            // report, so the flag is set from it before the button state is synced.
            weibo.isfavorited = true;
        }
        setFavoriteState();
        // A user does not follow themselves, so the author follow button is hidden on the user's
        // own post.
        if (weibo != null && !TextUtils.isEmpty(weibo.uid)
                && Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid)) {
            ((View) mHeadView_2.findViewById(R.id.follow_btn)).setVisibility(View.GONE);
        }

        // The same rule applies to the chorus invite author's follow button.
        if (inputWeibo != null && inputWeibo.getInviteWeibo() != null
                && !TextUtils.isEmpty(inputWeibo.getInviteWeibo().uid)
                && Session.getCurrentAccount().uid.equalsIgnoreCase(inputWeibo.getInviteWeibo().uid)) {
            ((View) mHeadView_2.findViewById(R.id.follow_btn_2)).setVisibility(View.GONE);
        }

        // 歌曲作者信息
        showWeiBoInfo();

        // These fields are drawn from the local copy at once. The refresh reply updates only the
        // parts that showWeiboInfoView redraws.
        setSex((ImageView) mHeadView_2.findViewById(R.id.player_user_sex), weibo.gender);
        ((TextView) mHeadView_2.findViewById(R.id.player_user_nickname)).setText(weibo.getFullName());
        ((TextView) mHeadView_2.findViewById(R.id.player_weibo_signature)).setText(weibo.real_content);
        setForTime((TextView) mHeadView_2.findViewById(R.id.weibo_time), weibo.addtime);

        showWeiboInfoView();

        // initGiftList must run first, because refeshSuperGiftFans uses the giftList it creates.
        initGiftList(weibo);

        refeshSuperGiftFans();

        initDataCommentList();
    }

    private GiftList giftList;

    /**
     * Clears the static flag before fetching, so a fetch it triggers does not cause another.
     * superFanslistener draws the result.
     */
    private void refeshSuperGiftFans() {
        isNeedRefeshSuperFans = false;
        giftList.setListener(superFanslistener);
        giftList.refresh();
    }

    /**
     * Medal drawables for fan ranks, indexed by each fan's position in creatView.
     */
    private int[] icon_xunzhang = new int[] {
            R.drawable.icon_xunzhang1, R.drawable.icon_xunzhang2, R.drawable.icon_xunzhang3
    };

    /**
     * While true, showWeiboInfoView fetches the top-fan list again. refeshSuperGiftFans clears it
     * before each fetch.
     */
    public static boolean isNeedRefeshSuperFans = false;

    /**
     * Runs after initData and after every post refresh. It redraws the reply count, the chorus
     * block, the invite author row, VIP, level and auth badges, and it starts the follow-state
     * queries. It does nothing once the activity is finishing.
     */
    private void showWeiboInfoView() {
        if (!isFinishing()) {
            mReply.setText(weibo.replys);
            mAdapter_User.setPlayUid(weibo.uid);

            // A post with isinvite "1" shows the chorus block. An empty or "0" count shows a join
            // prompt wired to this activity's onClick. Any other count shows the number and opens
            // the list of chorus entries.
            if ("1".equals(weibo.isinvite)) {// 合唱
                ((View) mHeadView_2.findViewById(R.id.ll_hechang_parent)).setVisibility(View.VISIBLE);
                TextView tv_hechang_number = (TextView) mHeadView_2.findViewById(R.id.tv_hechang_number);
                if (TextUtils.isEmpty(weibo.hechang_count) || "0".equals(weibo.hechang_count)) {
                    tv_hechang_number.setText("快来加入合唱吧!");
                    ((View) mHeadView_2.findViewById(R.id.ll_hechang_parent)).setOnClickListener(this);
                } else {
                    tv_hechang_number.setText(weibo.hechang_count + "人合唱过");

                    ((View) mHeadView_2.findViewById(R.id.ll_hechang_parent)).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The list is keyed by the invite post's yq_id. The tap does nothing
                            // when inputWeibo has no invite post.
                            WeiBo invite = inputWeibo.getInviteWeibo();
                            if (null != invite) {
                                KShareUtil.hideSoftInputFromActivity(PlayerActivity.this);
                                WeiBoList weibos = new WeiBoList(WeiBoList.WeiBoListType.ListHeChang);
                                weibos.yqid = invite.yq_id;
                                weibos.mTitle = "参与合唱列表";
                                WeiBoListSimpleActivity.launch(PlayerActivity.this, weibos, weibo.fcid);
                            }
                        }
                    });
                }
            } else {
                ((View) mHeadView_2.findViewById(R.id.ll_hechang_parent)).setVisibility(View.GONE);
                ((View) mHeadView_2.findViewById(R.id.ll_hechang_parent)).setOnClickListener(null);
            }

            // An exception anywhere in this block, for example Integer.valueOf on a non-numeric
            // level, skips the rest of the badges without any message. The follow checks after the
            // block still run.
            try {
                WeiBo inviteWeibo = inputWeibo.getInviteWeibo();
                if (null != inviteWeibo) {
                    // The invite author row is hidden when this post is itself an invite or the
                    // invite post was deleted. Otherwise it shows that author's face, name, sex
                    // and level or auth.
                    if (weibo.getFanChangType() == WeiBo.FanchangType.INVITE || inviteWeibo.isDeleted()) {
                        mHeadView_2.findViewById(R.id.user_info_invite).setVisibility(View.GONE);
                    } else {
                        mHeadView_2.findViewById(R.id.user_info_invite).setVisibility(View.VISIBLE);

                        ImageLoaderUtil.getInstance().displayImage(inviteWeibo.getFace(),
                                (ImageView) mHeadView_2.findViewById(R.id.player_user_photo_invite), options);
                        ((TextView) mHeadView_2.findViewById(R.id.player_user_nickname_invite)).setText(inviteWeibo
                                .getFullName());
                        setSex((ImageView) mHeadView_2.findViewById(R.id.player_user_sex_2), inviteWeibo.gender);

                        ImageLoaderUtil.getInstance().displayImage(
                                Level.getLevelStaticImage(Level.ImageSize.SIM, Integer.valueOf(inviteWeibo.level)),
                                (ImageView) mHeadView_2.findViewById(R.id.player_user_level_2),
                                ImageUtil.getDefaultLevelOption());

                        // With auth info, the auth icon and the auth text in orange replace the
                        // level text. Without it, the level string and level name are shown,
                        // separated by four spaces.
                        if (!TextUtils.isEmpty(inviteWeibo.auth_info)) {
                            ImageLoaderUtil.displayImageBg(mHeadView_2.findViewById(R.id.player_user_auth_2),
                                    inviteWeibo.authIcon, ImageUtil.getDefaultLevelOption());
                            mHeadView_2.findViewById(R.id.player_user_auth_2).setVisibility(View.VISIBLE);

                            TextView textview = ((TextView) mHeadView_2.findViewById(R.id.player_user_level_text_2));
                            textview.setText(inviteWeibo.auth_info);
                            textview.setTextColor(getResources().getColor(R.color.color_ff861e));
                        } else {
                            mHeadView_2.findViewById(R.id.player_user_auth_2).setVisibility(View.GONE);
                            ((TextView) mHeadView_2.findViewById(R.id.player_user_level_text_2)).setText(getResources()
                                    .getString(R.string.zone_info_level, Integer.valueOf(inviteWeibo.level))
                                    + "    "
                                    + inviteWeibo.levelName);
                        }
                    }
                } else {
                    mHeadView_2.findViewById(R.id.user_info_invite).setVisibility(View.GONE);
                }
                ImageView player_vip = (ImageView) mHeadView_2.findViewById(R.id.player_vip);
                // Only "svip" and "vip" (in any case) change the badge. Other values leave its
                // visibility as the layout sets it.
                if ("svip".equalsIgnoreCase(weibo.vip)) {
                    player_vip.setImageResource(R.drawable.player_super_vip);
                    player_vip.setVisibility(View.VISIBLE);
                } else if ("vip".equalsIgnoreCase(weibo.vip)) {
                    player_vip.setImageResource(R.drawable.player_vip);
                    player_vip.setVisibility(View.VISIBLE);
                }

                ImageLoaderUtil.getInstance().displayImage(
                        Level.getLevelStaticImage(Level.ImageSize.SIM, Integer.valueOf(weibo.level)),
                        (ImageView) mHeadView_2.findViewById(R.id.player_user_level),
                        ImageUtil.getDefaultLevelOption());

                if (!TextUtils.isEmpty(weibo.auth_info)) {
                    ImageLoaderUtil.displayImageBg(mHeadView_2.findViewById(R.id.player_user_auth), weibo.authIcon,
                            ImageUtil.getDefaultLevelOption());
                    mHeadView_2.findViewById(R.id.player_user_auth).setVisibility(View.VISIBLE);

                    TextView textview = ((TextView) mHeadView_2.findViewById(R.id.player_user_level_text));
                    textview.setText(weibo.auth_info);
                    textview.setTextColor(getResources().getColor(R.color.color_ff861e));
                } else {
                    mHeadView_2.findViewById(R.id.player_user_auth).setVisibility(View.GONE);
                    ((TextView) mHeadView_2.findViewById(R.id.player_user_level_text)).setText(getResources()
                            .getString(R.string.zone_info_level, Integer.valueOf(weibo.level))
                            + "    "
                            + weibo.levelName);
                }

            } catch (Exception e) {
            }

            // Picks up a fan refresh requested through the static flag since the last fetch.
            if (isNeedRefeshSuperFans) {
                refeshSuperGiftFans();
            }

            // 判断关注信息会否显示。
            if (!Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid)) {
                userRelationship = new UserRelationship();
                userRelationship.setListener(relationlistener);
                if (!Session.getCurrentAccount().isAnonymous()) {
                    userRelationship.getRelationShipWithMe(weibo.uid);
                } else {
                    ((TextView) mHeadView_2.findViewById(R.id.follow_btn)).setText("关注");
                    ((View) mHeadView_2.findViewById(R.id.follow_btn))
                            .setBackgroundResource(R.drawable.btn_weibo_attention);
                }
            }
            // A second query for the invite author, whose reply goes to relationlistener_2 and
            // updates follow_btn_2.
            if (inputWeibo != null
                    && inputWeibo.getInviteWeibo() != null
                    && !Session.getCurrentAccount().uid.equalsIgnoreCase(inputWeibo.getInviteWeibo().uid)) {
                userRelationship_2 = new UserRelationship();
                userRelationship_2.setListener(relationlistener_2);
                if (!Session.getCurrentAccount().isAnonymous()) {
                    userRelationship_2.getRelationShipWithMe(inputWeibo.getInviteWeibo().uid);
                } else {
                    ((TextView) mHeadView_2.findViewById(R.id.follow_btn_2)).setText("关注");
                    ((View) mHeadView_2.findViewById(R.id.follow_btn_2))
                            .setBackgroundResource(R.drawable.btn_weibo_attention);
                }

            }
        }
    }

    /**
     * A time that does not parse as a long leaves date at 0, and the view then shows DateUtil's
     * text for 0. The debug log prints both converted forms.
     */
    private void setForTime(TextView textview, String time) {
        long date = 0;
        try {
            date = Long.parseLong(time);
        } catch (Exception e) {
        }
        ULog.d("playerTime",
                "  date:" + date + " 转化后:" + DateUtil.converDayTime(date) + "   :"
                        + DateUtil.converTime(date));
        textview.setText(DateUtil.converTime(date));
    }

    /**
     * Only 1 gets the boy drawable. Every other value, including 0 and unknown, gets the girl
     * drawable.
     */
    private void setSex(ImageView view, int sex) {
        if (sex == 1) {
            view.setImageResource(R.drawable.zone_image_boy);
        } else {
            view.setImageResource(R.drawable.zone_image_girl);
        }
    }

    /**
     * Handles the post refresh. An fcid of "-1" marks a deleted song, so the screen cleans up
     * through doFinish and closes. Otherwise it builds the player if still needed, redraws the
     * header, like and listen counts, and passes the fresh post to the photo fragment.
     */
    private SimpleRequestListener weiboShowListen = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(final RequestObj rObj) {
            // The check comes before super, so a reply for a closed screen gets no handling at
            // all.
            if (isActivityFinishing()) {
                return;
            }
            super.onRequestFinished(rObj);

            // 如果删除，直接退出
            if ("-1".equalsIgnoreCase(weibo.fcid)) {
                Toaster.showLong(PlayerActivity.this, R.string.song_have_delete);
                ULog.d(TAG, "song delete");
                doFinish();
                finish();
            } else {
                beginPlayer();
                showWeiboInfoView();
                ((Button) findViewById(R.id.btn_like)).setText(weibo.liked_count);
                ((TextView) mHeadView_2.findViewById(R.id.weibo_listen_num)).setText("收听 " + weibo.listend_count);

                if (mAdapter.mPlayerPhotoFragment != null)
                    mAdapter.mPlayerPhotoFragment.initSongData(weibo);
            }
        }
    };

    /**
     * Handles every comment page request: the first load, pull-down refreshes and pull-up pages.
     * The progress dialog is created once and reused across requests.
     */
    private SimpleRequestListener getCommentWeiBolistener = new SimpleRequestListener() {

        private ProgressLoadingDialog commentListDialog;
        private boolean isInitData;

        @Override
        public void onRequestStarted(final RequestObj rObj) {
            if (commentListDialog == null) {
                commentListDialog = new ProgressLoadingDialog(PlayerActivity.this, "正在加载评论...");
            }
            commentListDialog.show();
        }

        @Override
        public void onRequestFinished(final RequestObj rObj) {
            if (isActivityFinishing()) {
                return;
            }

            // A getNew() reply starts a fresh list, so a pull-down replaces the comments instead
            // of appending duplicates. Next-page replies append.
            if (((WeiBoList) rObj).isNew()) {
                commentArrayList = new ArrayList<WeiBo>();
            }
            // -1000 is the errno this class treats as success. On any other value the list stays
            // unchanged, but the dialog and refresh indicator are still reset below.
            if (rObj.getErrno() == -1000) {
                WeiBoList weiboList = (WeiBoList) rObj;
                for (WeiBo w : weiboList.getList()) {
                    // Each comment is tagged with the thread id that was queried.
                    w.roottid = commentList.tid;
                }

                if (commentArrayList == null) {
                    commentArrayList = new ArrayList<WeiBo>();
                }
                setPullListViewMode(weiboList);
                commentArrayList.addAll(weiboList.getList());
                mAdapter_User.refreshUI(commentArrayList, mAdapter_User.tidToName);

                // Jumps once to the comment passed in commenttid. isInitData is set only when such
                // an id exists, so later pages never scroll the list. setSelection receives the
                // comment's index in commentArrayList.
                if (!isInitData) {
                    try {
                        if (!TextUtils.isEmpty(commenttid)) {
                            for (int i = 0; i < commentArrayList.size(); i++) {
                                if (commentArrayList.get(i).tid.equals(commenttid)) {
                                    mListView.setSelection(i);
                                    break;
                                }
                            }
                            isInitData = true;
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Runs on success and on a bad errno alike, so the loading dialog and the pull
            // indicator are reset either way.
            if (commentListDialog != null) {
                commentListDialog.dismiss();
            }
            mRefreshListView.onRefreshComplete();
        }

        @Override
        public void onRequestFailed(final RequestObj rObj) {
            if (isActivityFinishing()) {
                return;
            }

            if (commentListDialog != null) {
                commentListDialog.dismiss();
            }

            super.onRequestFailed(rObj);

            mRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Follow-state replies for the chorus invite author. A follow, subscribe or unsubscribe result
     * updates follow_btn_2 with a toast, and a plain status query updates it silently. A new
     * follow also shows a 2500 ms popup suggesting the reminder.
     */
    private SimpleRequestListener relationlistener_2 = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(final RequestObj rObj) {
            if (isActivityFinishing()) {
                return;
            }

            if (rObj.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow
                    || rObj.getAPIKey() == APIKey.APIKey_USER_SUBSCRIBE
                    || rObj.getAPIKey() == APIKey.APIKey_USER_UNSUBSCRIBE) {
                switchWarnState(userRelationship_2.isFollow, userRelationship_2.subscribing, true,
                        false);
            } else {// 获取天天见状态
                switchWarnState(userRelationship_2.isFollow, userRelationship_2.subscribing, false,
                        false);
            }

            // The follow flag comes from the reply object itself, and switchWarnState above used
            // the userRelationship_2 fields. When not following, the button returns to the plain
            // follow label.
            boolean isFollow = ((UserRelationship) rObj).isFollow;
            if (isFollow) {
                if (rObj.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow) {
                    MobclickAgent.onEvent(PlayerActivity.this, "FocusSuccessedInPlayer");

                    Toaster.showLong(PlayerActivity.this, "关注成功");
                    showPopupwindow(
                            "打开上麦提醒",
                            (TextView) mHeadView_2.findViewById(R.id.follow_btn_2),
                            2500, null);
                }
            } else {
                ((TextView) mHeadView_2.findViewById(R.id.follow_btn_2)).setText("关注");
                ((View) mHeadView_2.findViewById(R.id.follow_btn_2))
                        .setBackgroundResource(R.drawable.btn_weibo_attention);
            }

        }

        @Override
        public void onRequestFailed(final RequestObj rObj) {
            // Errno -1000 and 109 end without a message. Any other failure shows the mapped error
            // text.
            if (rObj.getErrno() == -1000) {
                return;
            } else if (rObj.getErrno() == 109) {
                return;
            } else {
                ToastUtils.show(PlayerActivity.this,
                        ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
            }
        }
    };

    // 作者关系逻辑
    private SimpleRequestListener relationlistener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(final RequestObj rObj) {
            if (isFinishing()) {
                return;
            }
            if (rObj.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow
                    || rObj.getAPIKey() == APIKey.APIKey_USER_SUBSCRIBE
                    || rObj.getAPIKey() == APIKey.APIKey_USER_UNSUBSCRIBE) {
                switchWarnState(userRelationship.isFollow, userRelationship.subscribing, true, true);
            } else {// 获取天天见状态
                switchWarnState(userRelationship.isFollow, userRelationship.subscribing, false, true);
            }

            boolean isFollow = ((UserRelationship) rObj).isFollow;
            if (isFollow) {
                if (rObj.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow) {
                    MobclickAgent.onEvent(PlayerActivity.this, "FocusSuccessedInPlayer");

                    Toaster.showLong(PlayerActivity.this, "关注成功");
                    showPopupwindow(
                            "打开上麦提醒",
                            (View) mHeadView_2.findViewById(R.id.follow_btn),
                            2500, null);
                }
            } else {
                ((TextView) mHeadView_2.findViewById(R.id.follow_btn)).setText("关注");
                ((View) mHeadView_2.findViewById(R.id.follow_btn))
                        .setBackgroundResource(R.drawable.btn_weibo_attention);
            }
        }

        @Override
        public void onRequestFailed(final RequestObj rObj) {
            if (rObj.getErrno() == -1000) {
                return;
            } else if (rObj.getErrno() == 109) {
                return;
            } else {
                ToastUtils.show(PlayerActivity.this,
                        ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
            }
        }
    };

    /**
     * isPublic picks the author button (true) or the invite author button (false). Only a followed
     * user changes the button: its text is cleared and the background shows whether reminders are
     * on. showToast is true only for replies to a user's action, so status queries update
     * silently.
     */
    private void switchWarnState(boolean isFollow, boolean subscribing, boolean showToast,
            boolean isPublic) {
        if (isPublic) {
            if (isFollow) {
                ((TextView) mHeadView_2.findViewById(R.id.follow_btn)).setText("");
                if (subscribing) {
                    ((View) mHeadView_2.findViewById(R.id.follow_btn))
                            .setBackgroundResource(R.drawable.tuisong_has_zone);
                    if (showToast)
                        ToastUtils.show(this, "已打开上麦提醒");
                } else {
                    ((View) mHeadView_2.findViewById(R.id.follow_btn))
                            .setBackgroundResource(R.drawable.tuisong_uncan_zone);
                    if (showToast)
                        ToastUtils.show(this, "已取消上麦提醒");
                }
            }
        } else {
            if (isFollow) {
                ((TextView) mHeadView_2.findViewById(R.id.follow_btn_2)).setText("");
                if (subscribing) {
                    ((View) mHeadView_2.findViewById(R.id.follow_btn_2))
                            .setBackgroundResource(R.drawable.tuisong_has_zone);
                    if (showToast)
                        ToastUtils.show(this, "已打开上麦提醒");
                } else {
                    ((View) mHeadView_2.findViewById(R.id.follow_btn_2))
                            .setBackgroundResource(R.drawable.tuisong_uncan_zone);
                    if (showToast)
                        ToastUtils.show(this, "已取消上麦提醒");
                }
            }
        }
        // When the invite author is the post author, the second button is hidden, so one user
        // never gets two follow buttons.
        if (weibo != null && inputWeibo != null && inputWeibo.getInviteWeibo() != null
                && weibo.uid.equals(inputWeibo.getInviteWeibo().uid)) {
            ((View) mHeadView_2.findViewById(R.id.follow_btn_2)).setVisibility(View.GONE);
        }
    }

    /**
     * Only success redraws the fan row; a failed fetch leaves the previous row.
     */
    private SimpleRequestListener superFanslistener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(final RequestObj rObj) {
            adapteFansList();
        }
    };

    /**
     * 处理礼物粉丝列表
     */
    @SuppressLint("InflateParams")
    private void adapteFansList() {
        if (isActivityFinishing()) {
            return;
        }
        if (giftList == null || mHeadView_2 == null) {
            return;
        }
        LinearLayout layout = (LinearLayout) mHeadView_2.findViewById(R.id.player_fans_list_layout);
        layout.removeAllViews();
        for (int i = 0; i < giftList.mGiftList.size(); i++) {
            final Gift gift = giftList.mGiftList.get(i);
            View creatView = creatView(gift, i);
            if (creatView != null)
                layout.addView(creatView);
        }
        if (giftList.mGiftList.size() > 0) {
            mHeadView_2.findViewById(R.id.tv_player_all_gift).setVisibility(View.VISIBLE);

            TextView alllFansBtn = (TextView) mHeadView_2.findViewById(R.id.player_all_fans_gift_btn);
            alllFansBtn.setVisibility(View.GONE);
            mHeadView_2.findViewById(R.id.tv_player_all_gift).setOnClickListener(mHeadClick);
        } else {
            mHeadView_2.findViewById(R.id.tv_player_all_gift).setVisibility(View.GONE);
            TextView alllFansBtn = (TextView) mHeadView_2.findViewById(R.id.player_all_fans_gift_btn);
            alllFansBtn.setText(R.string.player_no_fans_gift_btn);
            alllFansBtn.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("InflateParams")
    private View creatView(final Gift gift, int i) {
        View view = null;
        Gift.SimpleUser mSimpleUser = gift.user;
        if (mSimpleUser == null)
            return view;
        view = LayoutInflater.from(this).inflate(R.layout.item_player_super_fans, null);

        TextView name = (TextView) view.findViewById(R.id.player_fans_name);
        TextView giftValue = (TextView) view.findViewById(R.id.player_fans_gift_value);
        ImageView sexImg = (ImageView) view.findViewById(R.id.player_fans_gender);
        ImageView faceImg = (ImageView) view.findViewById(R.id.player_fans_face);
        ImageView icon_paiming = (ImageView) view.findViewById(R.id.icon_paiming);
        icon_paiming.setImageResource(icon_xunzhang[i]);

        // The face carries the fan's uid as its tag, which mHeadClick's player_fans_face case
        // reads to open that user's zone.
        faceImg.setTag(gift.user.uid);
        faceImg.setOnClickListener(mHeadClick);
        ImageLoaderUtil.getInstance().displayImage(gift.user.face, faceImg, options);
        // The icon from the local gift catalogue is used when gid is found there. Otherwise the
        // icon sent with the entry is shown.
        Gift giftObj = GiftUtils.getGift(gift.gid);
        if (giftObj != null) {
            ImageLoaderUtil.getInstance().displayImage(giftObj.icon,
                    (ImageView) view.findViewById(R.id.player_gift_img));
        } else {
            ImageLoaderUtil.getInstance().displayImage(gift.icon,
                    (ImageView) view.findViewById(R.id.player_gift_img));
        }
        ImageLoaderUtil.getInstance().displayImage(
                Level.getLevelStaticImage(Level.ImageSize.SIM, mSimpleUser.level),
                (ImageView) view.findViewById(R.id.player_fans_level));
        name.setText(mSimpleUser.getFullName());
        giftValue.setText("粉丝贡献:  " + gift.giftValue);

        setSex(sexImg, mSimpleUser.gender);

        ImageView player_fans_vip = (ImageView) view.findViewById(R.id.player_fans_vip);
        // VIP users get the VIP badge. Other users get their auth icon, but only when one exists.
        if ("svip".equalsIgnoreCase(mSimpleUser.mVip)) {
            player_fans_vip.setVisibility(View.VISIBLE);
            player_fans_vip.setImageResource(R.drawable.player_super_vip);
        } else if ("vip".equalsIgnoreCase(mSimpleUser.mVip)) {
            player_fans_vip.setVisibility(View.VISIBLE);
            player_fans_vip.setImageResource(R.drawable.player_vip);
        } else {
            if (!TextUtils.isEmpty(mSimpleUser.icon)) {
                ImageLoaderUtil.getInstance().displayImage(mSimpleUser.icon,
                        (ImageView) view.findViewById(R.id.player_fans_auth));
            }
        }
        return view;
    };

    /**
     * Reply buttons in comment rows carry the row's adapter position as their tag. The bounds
     * check drops taps on positions that are stale after the list has shrunk.
     */
    private View.OnClickListener replyOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.comment_reply:
                    int position = (Integer) v.getTag();

                    if (position < mAdapter_User.getCount()) {
                        // selectedWeibo must be set before the dialog opens, because onSendMessage
                        // clones it as the new comment.
                        selectedWeibo = (WeiBo) mAdapter_User.getItem(position);
                        sendMessageDialog(weibo,"回复 "+selectedWeibo.getFullName()+":");
                    }
                    break;
            }
        }
    };

    /**
     * Shows an arrow popup below view with an optional icon and removes it after time ms. Any
     * exception while building or showing it is dropped, so a popup that cannot show does not
     * break the caller.
     */
    private void showPopupwindow(final String message, View view, final long time,String iconurl) {
        if (this == null || isFinishing())
            return;
        try {
			final ArrowPopWindows arrowPopWindows = new ArrowPopWindows(this,
					R.layout.popup_window_subscribing,
					new ArrowPopWindows.OnPopupShowListener() {
						@Override
						public void onShow(ViewGroup viewGroup) {
							PlayerActivity.onPopupShown(viewGroup);
						}
					}, message, iconurl);
			arrowPopWindows.show(view, 2);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					arrowPopWindows.dismiss();
				}
			}, time);
		} catch (Exception e) {

		}
    }

	static void onPopupShown(final ViewGroup viewGroup) {
    }

    /**
     * Handles every header control. Reply, like, forward, all-gifts, fan face and more act in the
     * outer switch. The follow buttons reach the default branch, which requires a logged-in user
     * before following or toggling reminders.
     */
    private View.OnClickListener mHeadClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	PlayerActivity.isPlay = true;
        	
            switch (v.getId()) {
                case R.id.playmusic_weibo_reply:
                    if (Session.getCurrentAccount().isAnonymous()) {
                        KShareUtil.tipLoginDialog(PlayerActivity.this);
                    } else {
                    	// The reply target is the post itself, so the new comment is written
                    	// against the song and not against another comment.
                    	selectedWeibo = null;
                    	selectedWeibo = weibo;
                    	sendMessageDialog(weibo, null);
                    }
                    break;
                case R.id.btn_like:
                    PlayGiftActivity.launch(PlayerActivity.this, weibo);
                    break;
                case R.id.playmusic_weibo_forward:
                    OnekeyShare oneKeyShare = new OnekeyShare(weibo, PlayerActivity.this);
                    oneKeyShare.setShowTitle(false);
                    oneKeyShare.show();
                    break;

                case R.id.tv_player_all_gift:
                    KShareUtil.hideSoftInputFromActivity(PlayerActivity.this);
                    // The full gift ranking opens as a web page: the configured base URL with
                    // ?fcid= and the post's fcid appended.
                    SimpleWebView.launch(PlayerActivity.this, getResources().getString(R.string.room_gift_consumer_list), UrlConfig.getConfigUrl("url_richnecks") + "?fcid=" + weibo.fcid, true);
                    break;

                case R.id.player_fans_face:
                    Account account = new Account();
                    account.uid = (String) v.getTag();
                    KShareUtil.hideSoftInputFromActivity(PlayerActivity.this);
                    ZoneActivity.launch(PlayerActivity.this, account);
                    break;

                case R.id.head_more_btn:
                    showPopupWindow();
                    break;

                default:
                    if (Session.getCurrentAccount().isAnonymous()) {
                        KShareUtil.tipLoginDialog(PlayerActivity.this);
                    } else {
                        switch (v.getId()) {
                            case R.id.playmusic_weibo_reply:
                                selectedWeibo = weibo;
                                sendMessageDialog(weibo, "");
                                break;

                            case R.id.btn_like:
                                PlayGiftActivity.launch(PlayerActivity.this, weibo);
                                break;
                                
                            // An author already followed gets the reminder toggled. Otherwise a
                            // follow request is sent, and the listener then shows the reminder
                            // popup.
                            case R.id.follow_btn:
                                if (userRelationship != null && userRelationship.isFollow) {
                                    if (userRelationship.subscribing) {
                                        userRelationship.unSubscribe(weibo.uid);
                                    } else {
                                        userRelationship.subscribe(weibo.uid);
                                    }
                                } else {
                                    attention(true);
                                }
                                break;
                            case R.id.follow_btn_2:
                                if (userRelationship_2 != null && userRelationship_2.isFollow) {
                                    if (userRelationship_2.subscribing) {
                                        userRelationship_2.unSubscribe(inputWeibo.getInviteWeibo().uid);
                                    } else {
                                        userRelationship_2.subscribe(inputWeibo.getInviteWeibo().uid);
                                    }
                                } else {
                                    attention(false);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Sends the follow request through the matching relationship object, with "tid" and the post's
     * roottid as extra arguments. It does nothing if that object was never created, for example
     * for the viewer's own posts.
     */
    private void attention(boolean isPublic) {
        // 关注
        if (isPublic) {
            if (userRelationship != null && weibo != null) {
                userRelationship.follow(weibo.uid, "tid", weibo.roottid);
            }
        } else {
            if (userRelationship_2 != null && inputWeibo != null && inputWeibo.getInviteWeibo() != null) {
                userRelationship_2.follow(inputWeibo.getInviteWeibo().uid, "tid", weibo.roottid);
            }
        }
    }

    /**
     * Items are Report, Favourite and, on the user's own post, Delete. Their indexes 0, 1 and 2
     * are the cases in onPopupItemSelected. The second label switches to cancel-favourite when the
     * post is already favourited.
     */
    public void showPopupWindow() {
        String[] items = new String[] {
                "举报", "收藏"
        };
        if (weibo != null && !TextUtils.isEmpty(weibo.uid)
                && Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid)) {
            items = new String[] {
                    "举报", "收藏", "删除"
            };
        }

        if (weibo.isfavorited) {
            items[1] = "取消收藏";
        }

        MMAlert.showAlertListView(this, null, items, null, true, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                onPopupItemSelected(whichButton);
            }
        });
    }

    /**
     * The target is picked the same way initWeiBo picks weibo (replyTo if present, else the post),
     * so weibo1 is normally the same object that setFavoriteState reads.
     */
    final void onPopupItemSelected(int whichButton) {
        WeiBo weibo1 = null;
        if (inputWeibo.replyTo != null)
            weibo1 = inputWeibo.replyTo;
        else
            weibo1 = inputWeibo;

        switch (whichButton) {
            case 0:// 举报
                ReportUtil.showPopupWindow(PlayerActivity.this, weibo1.uid, weibo1.getFullName());
                break;
            case 1:// 收藏
                if (Session.getCurrentAccount().isAnonymous()) {
                    KShareUtil.tipLoginDialog(PlayerActivity.this);
                } else {
                    // Marks the coming favourite change as user-triggered, so setFavoriteState
                    // shows its toast.
                    onClickFavorite = true;
                    weibo1.setListener(favorite);
                    if (weibo1.isfavorited) {
                        weibo1.cancelStoreWeibo();
                    } else {
                        weibo1.storeUpWeibo();
                    }
                }
                break;
            case 2:// 删除
                if (Session.getCurrentAccount().isAnonymous()) {
                    KShareUtil.tipLoginDialog(PlayerActivity.this);
                } else {
                    showDeleteWeiBoDialog();
                }
                break;
        }
    }

    /**
     * Asks for confirmation before deleting the song. isdeleted is set before the request, and
     * WeiboDeleteListener reads the flag on the reply object to report success.
     */
    private void showDeleteWeiBoDialog() {
        MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("确定删除？")
                .setMessage("您确定删除该歌曲吗？").setNegativeButtonText(R.string.cancel).setPositiveButtonText(R.string.ok).show();
        dialog.setISimpleDialogListener(new ISimpleDialogListener() {

            @Override
            public void onPositiveButtonClicked(int requestCode) {
                if (weibo != null) {
                    weibo.isdeleted = true;
                    weibo.setListener(new WeiboDeleteListener());
                    weibo.deleteWeibo();
                }
            }

            @Override
            public void onNegativeButtonClicked(int requestCode) {
            }
        });
    }

    /**
     * Reports the result of deleting the whole song through the shared dialog field. Toasts use
     * the application context, so they still show after finish() closes this screen.
     */
    private class WeiboDeleteListener implements RequestObj.RequestListener {

        @Override
        public void onRequestStarted(final RequestObj rObj) {
            if (dialog == null) {
                dialog = new ProgressLoadingDialog(PlayerActivity.this, "正在删除中");
            }
            dialog.show();
        }

        @Override
        public void onRequesting(final RequestObj rObj) {

        }

        @Override
        public void onRequestFinished(final RequestObj rObj) {
            if (dialog != null)
                dialog.dismiss();
            WeiBo weibo = (WeiBo) rObj;
            // A non-success errno shows the mapped error. Success with isdeleted still set closes
            // the screen, and success without it counts as a failed delete.
            if (weibo.getErrno() != -1000) {
                KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), ContextError.getErrorString(weibo.getErrno(), rObj.getErrObj()));
            } else {
                if (weibo.isdeleted) {
                    PlayerActivity.this.finish();
                    KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除成功");
                } else {
                    KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除失败");
                }
            }
        }

        @Override
        public void onRequestFailed(final RequestObj rObj) {
            if (dialog != null)
                dialog.dismiss();
            if (rObj.getErrno() != -1000) {
                KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(),
                        ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
            } else {
                KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除失败");
            }
        }

        @Override
        public void onRequestCancel(final RequestObj rObj) {
            if (dialog != null)
                dialog.dismiss();
            KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除失败");
        }
    }

    /**
     * After a favourite request the local flag is synced to the app-wide list, and the toast shows
     * if the user asked for the change.
     */
    private SimpleRequestListener favorite = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(final RequestObj rObj) {
            if (isActivityFinishing()) {
                return;
            }

            setFavoriteState();
        }
    };

    /**
     * Keeps the app-wide favourite tid list in step with weibo.isfavorited. The contains checks
     * stop duplicate adds and removal of absent ids.
     */
    private void setFavoriteState() {
        if (weibo.isfavorited) {
            if (!KShareApplication.getInstance().getFavoriteTidList().contains(weibo.tid)) {
                KShareApplication.getInstance().getFavoriteTidList().add(weibo.tid);
            }
        } else {
            if (KShareApplication.getInstance().getFavoriteTidList().contains(weibo.tid)) {
                KShareApplication.getInstance().getFavoriteTidList().remove(weibo.tid);
            }
        }
        if (onClickFavorite) {
            onClickFavorite = false;
            Toaster.showShort(this, weibo.isfavorited ? R.string.favorites_succeed : R.string.favorites_cancel);
        }
    }

    /**
     * Tears down in order: player engine listener, timer (which uploads any time not yet sent),
     * both receivers, the player, then the header views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        KShareApplication.getInstance().setPlayerEngineListener(null);
        stopTimer();
        unregisterBroadcastReceiver();
        unregisterReceiver();

        // When the stored flag says the main screen is not running, it is launched, so leaving the
        // player does not leave the app with no screen.
        if (!PreferencesUtils.loadPrefBoolean(this, MainTabHostActivity.APLICATION_RUNNING, false)) {
            MainTabHostActivity.launch(this);
        }
        if (player != null)
            player.onDestroy();

        player = null;
        if (mListView != null) {
            mListView.removeHeaderView(mHeadView_1);
            mListView.removeHeaderView(mHeadView_2);
        }
        if (mHeadView_1 != null)
            mHeadView_1.removeAllViews();
        mHeadView_1 = null;
        if (mHeadView_2 != null)
            mHeadView_2.removeAllViews();
        mHeadView_2 = null;
        mHeadView_Child_Video = null;
        mFootView = null;

    }

    /**
     * doFinish runs first, so the player view is detached and listening time uploaded before the
     * activity goes.
     */
    @Override
    public void onBackPressed() {
        doFinish();
        super.onBackPressed();
    }

    /**
     * Removes the player view that beginPlayer inserted at index 1 of mMidPlayContent. stopTimer
     * here uploads the listening time; the later call from onDestroy finds the timer gone and does
     * not upload again.
     */
    public void doFinish() {
        // The per-word lyric view's timer is cancelled and the view released before the player
        // leaves the layout.
        if (player != null) {
            player.getPlayer_image_play().cancelTimer();
            player.getPlayer_image_play().destory();
        }
        if (mMidPlayContent != null && player != null)
            mMidPlayContent.removeView(player);
        if (rl_small_video != null)
            rl_small_video.removeAllViews();

        stopTimer();
    }

    /**
     * Tick length in ms. Listening time grows by one tick per second of playing, so it is counted
     * in whole seconds.
     */
    private long period = 1000;
    private long mTotalListen = 0;

    /**
     * Ticks start at once and repeat every period. A tick adds time only while the player exists
     * and is playing, so paused or buffering time is not counted. mTotalListen is written on the
     * Timer thread.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (player != null && player.isPlaying()) {
                        mTotalListen += period;
                    }
                }

            }, 0, period);
        }

    }

    /**
     * Does anything only while a timer exists, so the upload happens once even though both
     * doFinish and onDestroy call it. Only fcid is copied onto a fresh post for the upload, and
     * the ms total is divided down to seconds: 95500 ms uploads 95.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            WeiBo weibo1 = new WeiBo();
            weibo1.fcid = weibo.fcid;
            weibo1.uploadListenTime(mTotalListen / 1000);
        }
    }

    /**
     * inputWeibo holds the clone as received, which may be a reply carrying replyTo. weibo is the
     * post actually played.
     */
    public WeiBo inputWeibo;
    public WeiBo weibo;

    /**
     * With no post given, the playlist's selected track is used. The result of clone() becomes
     * inputWeibo, and weibo becomes its replyTo when there is one. If cloning fails, the screen
     * closes.
     */
    private void initWeiBo(WeiBo weiBo) {
        if (weiBo == null) {
            weiBo = KShareApplication.getInstance().getPlaylist().getSelectedTrack();
        }
        if (weiBo != null) {

            WeiBo copyWeibo;
            try {
                copyWeibo = (WeiBo) weiBo.clone();
                this.inputWeibo = copyWeibo;
                if (copyWeibo.replyTo == null)
                    this.weibo = copyWeibo;
                else
                    this.weibo = copyWeibo.replyTo;

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                finish();
            }

        }
    }

    /**
     * Comments load 20 per page. With a target comment id, the thread of the root post is read
     * from that id onward, which lets the first load reach the target. Without one, the newest
     * page of this post's comments is read.
     */
    final void initDataCommentList() {
        // 初始化评论
        commentList = new WeiBoList(WeiBoList.WeiBoListType.WeiBoReply, 20);
        commentArrayList = new ArrayList<WeiBo>();
        if (!TextUtils.isEmpty(commenttid)) {
            commentList.tid = weibo.roottid;
            commentList.id_max = commenttid;
            commentArrayList = new ArrayList<WeiBo>();
            commentList.getNextPage();
        } else {
            commentList.tid = weibo.tid;
            commentList.getNew();
        }
        commentList.setListener(getCommentWeiBolistener);
    }

    /**
     * Sets up the top gift-fan query for this post's author and fcid. The request itself is sent
     * in refeshSuperGiftFans.
     */
    private void initGiftList(WeiBo weibo) {
        giftList = new GiftList(GiftList.GiftListType.FanChangGiftTopUser);
        giftList.uid = weibo.uid;
        giftList.fcid = weibo.fcid;
    }

    WeiBoList commentList;
    String commenttid;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SnsService.onActivityResult(requestCode, resultCode, data, this);
    }

    /**
     * Removes the pending dismiss task, if any, and drops the reference so it is not removed
     * twice.
     */
    private void removeCallbacks() {
        if (dismissViewTask != null) {
            mHandler.removeCallbacks(dismissViewTask);
            dismissViewTask = null;
        }
    }

    protected ArrayList<WeiBo> commentArrayList;

    /**
     * Any pending dismiss is removed first, so the fade-out of the top bar runs only once.
     */
    public void dismissView() {
        removeCallbacks();
        if (headLayout != null) {
            headLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out));
            headLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns pull-up off once the server has no more pages, and appends the end-of-list footer. The
     * footer is added only while the list reports exactly one footer, so repeated calls add it
     * once. Once two footers exist, pull-up stays off even if a later page reports more data.
     */
    final void setPullListViewMode(WeiBoList list) {
        if (list.hasMoreData()) {
            mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            if (mListView.getFooterViewsCount() == 1) {
                mListView.addFooterView(mFootView);
            }
        }

        if (mListView.getFooterViewsCount() == 2) {
            mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        }
    }

    @Override
    public void onPullDownToRefresh() {
        commentList.getNew();
        mRefreshListView.setLastUpdatedLabel("更新时间：" + DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    public void onPullUpToRefresh() {
        if (commentList.hasMoreData()) {
            commentList.getNextPage();
        } else {
            Toaster.showShort(this, R.string.listview_no_more);
            mRefreshListView.onRefreshComplete();
        }
    }

    private FinishUiReceiver mFinishUiReceiver;
    /**
     * Becomes true at the first onResume. A FINISH_PLAY_UI that arrives earlier, such as the one
     * sent from onCreate, does not close this screen.
     */
    protected boolean isRunningBg = false;

    /**
     * Registers the receiver once per instance. Any exception from registerReceiver is dropped.
     */
    private void initFinishPlayerReceiver() {
        if (mFinishUiReceiver == null) {
            mFinishUiReceiver = new FinishUiReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(FINISH_PLAY_UI);

            try {
                registerReceiver(mFinishUiReceiver, intentFilter);
            } catch (Exception e) {
            }
        }
    }

    private void unregisterReceiver() {
        try {
            if (mFinishUiReceiver != null)
                unregisterReceiver(mFinishUiReceiver);
        } catch (Exception e) {
        }
    }

    public void setListViewToTop() {
        mListView.setSelection(0);
    }

    /**
     * Listens for connectivity changes at the highest priority, so this receiver gets ordered
     * broadcasts first.
     */
    public void registerBroadcastReceiver() {
        mBroadcastReceiver = new RoomBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public void unregisterBroadcastReceiver() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * When the network is connected and the post is audio, it reloads the lyric fragment and the
     * per-word lyric view, which may have failed to load while offline. It acts only when both the
     * mobile and wifi NetworkInfo objects exist and either of them is connected.
     */
    public class RoomBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ULog.d(TAG, "action = " + action);

            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetInfo != null && mobNetInfo != null && (mobNetInfo.isConnected() || wifiNetInfo.isConnected())) {// 有网络连接
                    if (weibo.getMediaType() != WeiBo.MediaType.Video) {
                        if (mAdapter.mPlayerLyricFragment != null)
                            mAdapter.mPlayerLyricFragment.resetData(weibo);
                        if (player != null) {
                            player.getPlayer_image_play().initData(weibo);
                            player.getPlayer_image_play().setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        }

    };

    /**
     * Closes this screen when another player screen announces itself, but only after this one has
     * resumed once.
     */
    private class FinishUiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (isRunningBg)
                finish();
        }
    }

    /**
     * For a cut clip, player time is mapped onto song time so the lyrics match. Example:
     * cut_start_time 30000 and LYRIC_SEEK_TIME 2000 give lyrics at 30000 + 5000 - 2000 = 33000 for
     * millisecond 5000. For millisecond 1000 the difference is negative, so the lyrics hold at
     * 30000.
     */
    @Override
    public void onProgress(long millisecond) {
        if (weibo.cut_start_time > 0 && weibo.cut_end_time > 0) {
            // LYRIC_SEEK_TIME is shared app-wide. It is lowered to the clip start when it is
            // larger, and it is never raised here.
            if(weibo.cut_start_time < KShareApplication.LYRIC_SEEK_TIME){
                KShareApplication.LYRIC_SEEK_TIME = weibo.cut_start_time;
            }
            if (millisecond - KShareApplication.LYRIC_SEEK_TIME < 0) {
                LyricController.getInstance().updateByTime(weibo.cut_start_time, false);
            } else {
                LyricController.getInstance().updateByTime(
                        weibo.cut_start_time + millisecond - KShareApplication.LYRIC_SEEK_TIME, false);
            }

        } else {
            LyricController.getInstance().updateByTime(millisecond, false);
        }

    }

    /**
     * The top bar shows and hides together with the player's own controls.
     */
    @Override
    public void showBottomControl(boolean show) {
        if (headLayout != null) {
            headLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When playback ends, a video that was shrunk into the corner box returns to the header.
     */
    @Override
    public void onCompletion() {
        if (player != null) {
            player.changeVideoViewBig(rl_small_video);
        }
    }

    private Runnable dismissViewTask = new Runnable() {

        @Override
        public void run() {
            dismissView();
        }
    };

    /**
     * Lets the lyric fragment seek the player. Taps before a player exists do nothing.
     */
    private OneLineLyricView.SeekToCallback mSeekToCallback = new OneLineLyricView.SeekToCallback() {

        @Override
        public void seekTo(int msec) {
            if (player != null) {
                player.seekTo(msec, true);
            }
        }
    };

    /**
     * The target of the next comment. It is set before every sendMessageDialog, cloned in
     * onSendMessage, and attached as replyTo of the new comment when it is posted.
     */
    private WeiBo selectedWeibo;

    /**
     * Taps reply to a comment. Long presses by the comment's author or the post's owner open a
     * delete-or-reply menu, and other long presses reply like taps. Anonymous users are sent to
     * login.
     */
    class CommentListViewOnItemClick implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        WeiBo.WeiBoType type = null;

        private CommentListViewOnItemClick() {
        }

        private void onClick(AdapterView<?> parent, View view, int pos, long id, boolean isLong) {
            // List positions include the header views. If getHeaderViewsCount() returns 2,
            // position 2 is comment 0 and positions 0 and 1 fall outside the range check.
            int position = pos - mListView.getHeaderViewsCount();
            if (position >= 0 && position < mAdapter_User.mList.size()) {
                if (Session.getCurrentAccount().isAnonymous()) {
                    KShareUtil.tipLoginDialog(PlayerActivity.this);
                } else {
                    getResources().getStringArray(R.array.reply_item);
                    // 获取评论实体对象
                    final WeiBo weibo1 = mAdapter_User.mList.get(position);
                    if (isLong && !TextUtils.isEmpty(weibo.uid) && Session.getCurrentAccount() != null &&
                                    (weibo1.uid.equalsIgnoreCase(Session.getCurrentAccount().uid)
                                    || weibo.uid.equalsIgnoreCase(Session.getCurrentAccount().uid))) {
                        // Stored so a successful delete also removes the comment from
                        // commentArrayList.
                        type = WeiBo.WeiBoType.WriteComment;

                        String[] items = getResources()
                                .getStringArray(R.array.delete_and_reply_item);
                        KShareUtil.hideSoftInputFromActivity(PlayerActivity.this);
                        findViewById(R.id.player_more_btn_layout).setVisibility(View.VISIBLE);
                        MMAlert.showAlertListView(PlayerActivity.this, getString(R.string.please_select), items, null, true, new MMAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                onDeleteOrReplySelected(weibo1, whichButton);
                            }
                        });
                    } else {
                        selectedWeibo = (WeiBo) mAdapter_User.getItem(position);
                        sendMessageDialog(weibo1,"回复 "+selectedWeibo.getFullName()+":");
                    }
                }
            }
        }

        /**
         * 0 deletes the comment, and 1 replies to it as a tap would.
         */
        final void onDeleteOrReplySelected(final WeiBo weibo1, int whichButton) {
            switch (whichButton) {
                case 0:// 删除
                    weibo1.setListener(new SimpleRequestListener() {

                        @Override
                        public void onRequestFinished(final RequestObj rObj) {
                            if (isActivityFinishing()) {
                                return;
                            }
                            if (rObj.getErrno() == -1000) {
                                Toaster.showLong(PlayerActivity.this, R.string.delete_weibo_ok);
                                if (type == WeiBo.WeiBoType.WriteComment) {
                                    // A successful delete removes the comment from the accumulated
                                    // page list and from the adapter's list, then redraws.
                                    commentArrayList.remove(weibo1);
                                }
                                mAdapter_User.mList.remove(weibo1);
                                mAdapter_User.notifyDataSetChanged();
                            } else {
                                failToast(rObj);
                            }
                        }

                        @Override
                        public void onRequestFailed(final RequestObj rObj) {
                            if (isActivityFinishing()) {
                                return;
                            }
                            failToast(rObj);
                        }

                        // When the error maps to the generic unknown-error text, the delete-failed
                        // message is shown instead. Any other mapped text is shown as is.
                        private void failToast(final RequestObj rObj) {
                            if ("未知错误".equals(ContextError.getErrorString(rObj.getErrno(),
                                    rObj.getErrObj())))
                                Toaster.showLong(PlayerActivity.this, R.string.delete_weibo_fail);
                            else
                                Toaster.showLong(PlayerActivity.this, ContextError.getErrorString(
                                        rObj.getErrno(), rObj.getErrObj()));
                        }
                    });
                    weibo1.deleteWeibo();
                    break;
                case 1:// 回复
                    selectedWeibo = weibo1;
                    sendMessageDialog(weibo1,"回复 "+selectedWeibo.getFullName()+":");
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            onClick(parent, view, pos, id, false);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
            onClick(parent, view, pos, id, true);
            // Returning true consumes the long press, so no tap is handled after it.
            return true;
        }
    }

    /**
     * Writes the comment onto a copy of selectedWeibo, which must be set before the dialog opens.
     */
    private MessageInputDialog.OnMessageInputDialogListener mOnMessageInputDialogListener = new MessageInputDialog.OnMessageInputDialogListener() {

		@Override
		public void onSendMessage(String message) {
			// The comment is a clone of selectedWeibo with the typed text, so the target object
			// itself is not changed. A failed clone drops the message with no toast.
			WeiBo comment;
			try {
				comment = (WeiBo) selectedWeibo.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return;
			}
			comment.content = message;
			ULog.d(TAG, "---selectedWeibo-datatype-"+comment.datatype);
			comment.setListener(listen);
			comment.writeComment();
		}
	};
	
	/**
	 * A null or empty hint becomes a default prompt built from the song name. Any earlier dialog
	 * reference is replaced, and the send listener is attached after show().
	 */
	private void sendMessageDialog(WeiBo weiBo,String hint){
		messageInputDialog = null;
		messageInputDialog = new MessageInputDialog(this,  R.style.Dialog_Fullscreen_New, weiBo,TextUtils.isEmpty(hint) ? "评论:" + weiBo.song_name : hint);
		messageInputDialog.show();
		messageInputDialog.setOnMessageInputDialogListener(mOnMessageInputDialogListener);
		messageInputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				ULog.d(TAG, "---------messageDialog OnCancel--------");
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

					}
				}, 100);
			}

		});
		
	}
	
	 /**
	  * Posts the result of a new comment. On success it links the reply target, puts the comment
	  * at the top of the list, closes the dialog and scrolls to the top. Any other errno is passed
	  * to onRequestFailed.
	  */
	 private SimpleRequestListener listen = new SimpleRequestListener(){
			@Override
			public void onRequestStarted(final RequestObj rObj) {
                Toaster.showShort(PlayerActivity.this,R.string.send_weibo);
			}
			@Override
			public void onRequestFinished(final RequestObj rObj) {
				if (isActivityFinishing())
					return;
				int errno = rObj.getErrno();
				if (errno == -1000) {
                    Toaster.showShort(PlayerActivity.this,R.string.write_weibo_finished);
					WeiBo weibo = (WeiBo) rObj;

					if (selectedWeibo != null) {
						weibo.replyTo = selectedWeibo;
					}
					mAdapter_User.mList.add(0, weibo);
					mAdapter_User.notifyDataSetChanged();
					if (messageInputDialog != null) {
						messageInputDialog.cancelDialog();
					}
					mListView.setSelection(0);
				} else {
					onRequestFailed(rObj);
				}
			}

			@Override
			public void onRequestFailed(final RequestObj rObj) {
				if (isActivityFinishing())
					return;
				int errno = rObj.getErrno();
				// A positive errno shows the server's error object, and the two load-failure codes
				// show the network error. Other negative codes end without a message.
				if (errno > 0) {
					Toaster.showLong(PlayerActivity.this, getString(R.string.send_failed) + rObj.getErrObj());
				} else if (errno == ContextError.LOAD_LOCAL_UNFIND) {
					Toaster.showLong(PlayerActivity.this, getString(R.string.send_failed) + getString(R.string.neterror));
				} else if (errno == ContextError.LOAD_HTTP_FAIL) {
					Toaster.showLong(PlayerActivity.this, getString(R.string.send_failed) + getString(R.string.neterror));
				}
			}
		};
}
