/*
 * Plays one featured post inside a vertically scrolling feed page and drives the overlays around
 * it: video or image playback, one-line lyrics, climax markers on a seek bar shared with the
 * parent page, gift danmaku and animations, red bags, follow state, comments and the more/share
 * menu. onCreateView builds the views and requests the post details once the UI is idle. The first
 * successful detail response in weiboShowListen loads lyrics, the climax segment (which ends in
 * beginPlayer), the danmaku list and the author status. doResume and doStop follow tab and
 * workspace changes; the static do_pause flag lets another screen keep playback running when
 * doStop is called. A Timer thread adds playing time to mTotalListen under the fragment's lock,
 * and uploadListenTime reports it on pause, on stop and near the end of a track.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import gallavia.gles.views.IjkMediaPlayerView;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.gallavia.base.util.TimerObject;
import cn.gallavia.blackbeauty.base.bean.Comment;
import cn.gallavia.blackbeauty.base.net.api.CommonAPI;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.player.comment.CommentSecondActivity;
import cn.gallavia.blackbeauty.player.comment.event.CommentItemClick;
import cn.gallavia.blackbeauty.player.comment.event.FirstCommentChanged;
import cn.gallavia.blackbeauty.player.comment.event.SecondCommentChanged;
import cn.gallavia.blackbeauty.player.comment.util.PlayerCommentUtil;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.djshow.DJKeyboardMainFragment;
import cn.gallavia.djshow.ResMetaInfo;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.bean.ImageBean;
import cn.symetix.gallavia.bean.PlayerDanmuSvgaBean;
import cn.symetix.gallavia.bean.SongList;
import cn.symetix.gallavia.bean.TitleImageBean;
import cn.symetix.gallavia.bean.WeiboPermissionSetEvent;
import cn.symetix.gallavia.climax.util.ClimaxHelper;
import cn.symetix.gallavia.climax.view.ClimaxSeekBar;
import cn.symetix.gallavia.danmaku.GiftDanMuHandler;
import cn.symetix.gallavia.drawable.ThumbDrawable;
import cn.symetix.gallavia.event.CreateRedBagEvent;
import cn.symetix.gallavia.event.FollowActionEvent;
import cn.symetix.gallavia.event.GiftSendSuccEvent;
import cn.symetix.gallavia.event.PlayerRedTaskEvent;
import cn.symetix.gallavia.event.VideoCanDownSetEvent;
import cn.symetix.gallavia.event.VolumeEvent;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.object.UserStatusReq;
import cn.symetix.gallavia.player.DialogIncludeSong;
import cn.symetix.gallavia.player.DownLoadVideoDialog;
import cn.symetix.gallavia.player.PlayImageListener;
import cn.symetix.gallavia.player.PlayImageView2;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.player.list.PlaySigtureDialog;
import cn.symetix.gallavia.player.list.PlayerFragment2;
import cn.symetix.gallavia.player.list.PlayerGiftIconReq;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.player.list.PlayerSeekBar3;
import cn.symetix.gallavia.player.list.TopicPlayerActivityReq;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.event.RedBagEvent;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.model.RedBagList;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.PlatformBaseView;
import cn.symetix.gallavia.songlist.activity.SongListListActivity;
import cn.symetix.gallavia.songlist.util.SongListUtil;
import cn.symetix.gallavia.ui.PlayGiftActivity2;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.SongPrivateSetFragment;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;
import cn.symetix.gallavia.umeng.LoginRecoder;
import cn.symetix.gallavia.umeng.VisitRecoder;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.NetworkUtils;
import cn.symetix.gallavia.utils.ReportUtil;
import cn.symetix.gallavia.utils.SpanUtils;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.sp.ClimaxSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.GiftSlotAnimView;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.PeopleTitlesView;
import cn.symetix.gallavia.widget.TextClickSpan;
import cn.symetix.gallavia.widget.TextMovementMethod;
import cn.symetix.gallavia.widget.TimeLinearlayout;
import cn.symetix.gallavia.widget.UserStatusSvgaView;
import cn.symetix.gallavia.widget.Workspace;
import cn.symetix.gallavia.zone.ZoneActivity;
import cn.symetix.gallavia.zone.ZoneFragmentNew2;
import cn.symetix.refactor.utils.LooperUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.AnchorRankRequest;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftDanMuList;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.OneLineLyricView;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.dortevel.fastapi.API;
import org.dortevel.fastapi.extension.SimpleObservable;

import rx.functions.Action1;

import tv.danmaku.ijk.media.ILttPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * One page of the featured feed, bound to a single JXItemBean and the PlayerViewHolder that hosts
 * it. Several holders can exist at once, so most callbacks first check pvh.isFinished() or
 * pvh.isCurrent() before touching views. It acts as the listener for the shared climax seek bar,
 * the video status, workspace paging and the popup object, and as the ILttPlayer that the gift
 * danmaku handler draws into.
 */
public class JX2PlayerFragment extends JX2BaseFragment implements ClimaxSeekBar.ClimaxListener,View.OnClickListener,IjkMediaPlayerView.StatusListener, ILttPlayer, Workspace.OnViewChangedListener, JX2PopupObject.PopupListener {

    /**
     * Shares the parent feed's tag, so this page's log lines sit next to the feed's own output.
     */
    public static final String TAG = JingXuan2Fragment.TAG;

    /**
     * The post this page plays, taken from data.topic at construction. Later callbacks read tid,
     * fcid and flags from it; the refreshed copy from the server is kept separately in weiboshow.
     */
    final JX2TypeTopicWeibo weibo;
    /**
     * Set by the favorite menu item just before the request is sent, so that setFavoriteState
     * shows a toast only after a user action and then clears the flag.
     */
    protected boolean onClickFavorite;
    /**
     * Milliseconds of playback counted by the Timer task on its own thread. It is read and written
     * only inside blocks synchronized on this fragment, and is reset to zero when playback comes
     * within a second of the end.
     */
    private long mTotalListen;
    /**
     * Timer tick in milliseconds. It is both the schedule interval and the amount added to
     * mTotalListen on each tick, so the total counts whole seconds of play.
     */
    private final long period = 1000;
    /**
     * Keeps uploadListenTime to one request at a time. It is set before the request and cleared in
     * both the finished and failed callbacks; while it is set, further calls return at once.
     */
    private boolean uploadingTimeing = false;
    /**
     * Reads topic and its songlist directly, so a JXItemBean whose topic is null throws a
     * NullPointerException here.
     */
    public JX2PlayerFragment(JXItemBean data, JingXuan2Fragment fragment, PlayerViewHolder pvh) {
        super(data, fragment, pvh);
        weibo = data.topic;
        songlist = data.topic.songlist;
    }
    /**
     * Raw lyric text kept after a successful download, so doResume can hand it back to
     * LyricManager after doStop has detached the renderer.
     */
    private String lyricContent = null;
    TextView climax_tip_tv;
    OneLineLyricView lyricView;
    private ProgressLoadingDialog dialog;
    // 主界面
    TextView btn_like;
    PeopleTitlesView titlesView;
    private LinearLayout bottom_layout_ll;
    private LinearLayout content_list;
    private LinearLayout rl_iwant_sing;
    private LinearLayout compilations_ll;
    private View main_content_rl;
    ImageView follow_btn;
    View ll_hechang_parent;
    private View oneKeyLoginVw;
    private View unloginHoldVw,unloginHoldVw2;
    View mainLayout;
    JX2RoomFragment.NetErrorView net_err;
    FrameLayout red_layout_rl;//红包管理根布局
    View nickname_container;
    PlayImageView2 player_image_view;
    JX2PlayerVideoView6 video_view;
    FrameLayout container_ll;
    // title 区域
    private TextView headTitle;
    ImageView iv_forword;
    TextView playmusic_weibo_reply ;
    private TextView playmusic_weibo_forward;
    private TextView headTitle2;

    FrameLayout gift_anim_container;
    FrameLayout big_gift_anim_container;

    GiftSlotAnimView giftDanMuView;

    private TextView player_user_nickname;

    ImageView iv_play_pause;

    private AnchorRankView anchorRankView;

    /**
     * Fake progress timer used only for image or text posts that have no media; it moves the seek
     * bar forward once a second to stand in for playback.
     */
    private TimerObject imgtxt_counter;

    PlayerSeekBar3 app_video_seekBar;
    /**
     * True while the user holds the seek bar. onVideoProgress skips its updates while this is set,
     * so player ticks do not move the thumb away from the user's finger.
     */
    private boolean isSeekBarPressing;
    private RedBagViewContainer redBagViewContainer;

    GiftDanMuHandler gift_danmu_handler;

    private OnekeyShare shareDialog;

    View danmu_container;

    /**
     * The post a typed comment goes to. It must be set before sendMessageDialog opens, because the
     * send callback writes the content into it without a null check.
     */
    private WeiBo selectedWeibo;
    private TimeLinearlayout scoll_time_ll;
    /**
     * Filled by initDanMuAndGift once the first detail response arrives. onAnimateGiftEvent reads
     * its SVGA template, and giftDanMuRunnable hands it to the danmaku handler.
     */
    private GiftDanMuList giftDanMuList;
    private GiftList giftList;
    PlaySigtureDialog sig_dialog;

    private Timer timer;
    /**
     * Posted on root_view 7 seconds after the danmaku list loads. It restarts the handler from
     * position 0 with a 2500 ms interval. doFinish removes it from root_view so it cannot run
     * after teardown.
     */
    private final Runnable giftDanMuRunnable = new Runnable() {
        @Override
        public void run() {
            // 开始滚动弹幕 循环
            if(gift_danmu_handler == null){
                // The handler is nulled in doFinish, so a late post finds nothing to start.
                return;
            }
            gift_danmu_handler.setGiftDanMuList(giftDanMuList);
            gift_danmu_handler.setInterval(2500);
            gift_danmu_handler.setCurrentPosition(0);
            gift_danmu_handler.startGiftDanMu();
        }
    };
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment. It carries the climax tip timeout and the first-play pauses; doFinish
     * clears all its callbacks.
     */
    final Handler mHandler = new Handler();
    View giftAnimContainer;
    View bigGiftAnimContainer;
    private SendGiftBottomDialog sendGiftBottomDialog;

    /**
     * Builds the page once and caches it in root_view. Later calls return the same tree, so views
     * are not inflated twice and listeners are not added twice. The order matters: views are found
     * first, then the video container, then initData, EventBus registration and the deferred
     * detail request.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view reuses the existing tree, which keeps the attached video view and its
        // player.
        if(root_view != null){
            return root_view;
        }
        ULog.d(TAG, "jx2player onCreateView");
        // 多种布局
        root_view = (ViewGroup) inflater.inflate(R.layout.jx2_player_fragment, null);
        iv_forword = (ImageView) root_view.findViewById(R.id.iv_forword);
        playmusic_weibo_forward = (TextView) root_view.findViewById(R.id.playmusic_weibo_forward);
        mainLayout = root_view.findViewById(R.id.mainLayout);
        titlesView = (PeopleTitlesView) root_view.findViewById(R.id.titles_wall_vw);

        redBagViewContainer = (RedBagViewContainer)root_view.findViewById(R.id.float_red_bag_container);
        View empty_content = root_view.findViewById(R.id.empty_content);
        // Error panel shown by showNetErr when the detail request fails. Its button shows the
        // spinner and sends the detail request again, and a later success hides the panel in
        // weiboShowListen.
        net_err = new JX2RoomFragment.NetErrorView(empty_content, empty_content.findViewById(R.id.err_progress));
        net_err.show(false);
        net_err.tv_enter_room.setOnClickListener(v->{
            net_err.progress.setVisibility(View.VISIBLE);
            showWeiBoInfo();
        });
        playmusic_weibo_reply = (TextView) root_view.findViewById(R.id.playmusic_weibo_reply);
        btn_like = (TextView) root_view.findViewById(R.id.btn_like);
        compilations_ll = (LinearLayout) root_view.findViewById(R.id.compilations_ll);
        climax_tip_tv = (TextView) root_view.findViewById(R.id.climax_tip_tv);
        // A tap on the page background reaches the root_view branch of onClick and toggles play
        // and pause.
        root_view.setOnClickListener(this);
        // A long press opens the same menu as the forward button. It passes a null view, which the
        // rl_forword branch does not read.
        root_view.setOnLongClickListener(v->{
            onClick(null, R.id.rl_forword);
            return true;
        });
        // The comment bar lives in the host activity, not in this layout, so the current page
        // binds its click listener to it. Taps there reach the rl_comment or iv_icon branch of
        // onClick.
        MainHostActivity ma = MainHostActivity.get();
        if(ma != null && ma.comment_container != null){
            ma.rl_comment.setOnClickListener(this);
            ma.rl_comment.findViewById(R.id.iv_icon).setOnClickListener(this);
        }
        ll_hechang_parent = root_view.findViewById(R.id.ll_hechang_parent);
        follow_btn = (ImageView)root_view.findViewById(R.id.follow_btn);
        follow_btn.setOnClickListener(this);
        headTitle = (TextView)root_view.findViewById(R.id.headTitle);
        headTitle.setOnClickListener(this);
        headTitle2 = (TextView)root_view.findViewById(R.id.head_title2);
        lyricView = (OneLineLyricView)root_view.findViewById(R.id.lyricView);
        iv_play_pause = (ImageView)root_view.findViewById(R.id.iv_play_pause);
        gift_anim_container = (FrameLayout)root_view.findViewById(R.id.gift_anim_container);
        big_gift_anim_container = (FrameLayout)root_view.findViewById(R.id.big_gift_anim_container);
        big_gift_anim_container.setVisibility(View.VISIBLE);

        main_content_rl = root_view.findViewById(R.id.main_content_rl);
        giftDanMuView = (GiftSlotAnimView) main_content_rl.findViewById(R.id.giftDanMuView);
        unloginHoldVw = root_view.findViewById(R.id.unlogin_hold_vw);
        unloginHoldVw2 = root_view.findViewById(R.id.unlogin_hold_vw2);
        red_layout_rl = (FrameLayout)root_view.findViewById(R.id.red_layout_rl);
        content_list = (LinearLayout)root_view.findViewById(R.id.content_list);

        bottom_layout_ll = (LinearLayout)root_view.findViewById(R.id.bottom_layout_ll);
        scoll_time_ll = (TimeLinearlayout)root_view.findViewById(R.id.scoll_time_ll);
        rl_iwant_sing = (LinearLayout)root_view.findViewById(R.id.rl_iwant_sing);
        anchorRankView = (AnchorRankView) root_view.findViewById(R.id.rank_view);

        // Some layout variants may lack these buttons, so each lookup is null-checked before the
        // listener is set.
        int btn_id[] = {R.id.rl_gift, R.id.rl_comment2,R.id.rl_forword, R.id.head_more_btn};
        for(int i = 0; i < btn_id.length; i++){
            int id = btn_id[i];
            View btn = root_view.findViewById(id);
            if (btn != null) {
                btn.setOnClickListener(this);
            }
        }

        //初始化滚动seekbar
        PlayerSeekBar3 seekBar = ((JingXuan2Fragment) fragment).getSeekBar();
        app_video_seekBar = seekBar;
        if(seekBar != null) {
            seekBar.setVisibility(View.VISIBLE);
            app_video_seekBar.setThumb(ThumbDrawable.createThumbDrawable());
            app_video_seekBar.reSet();
            app_video_seekBar.setClimaxListener(this);
        }

        // Also owned by the parent; onSeekBarStatus hides it while dragging and shows it again on
        // release for anonymous users.
        oneKeyLoginVw = ((JingXuan2Fragment) fragment).getOneKeyLoginView();
        container_ll = (FrameLayout) root_view.findViewById(R.id.container_ll);
        {
            // Anonymous subclass of the video view that adds lyric placement and a check of the
            // placeholder background around the player callbacks.
            video_view = new JX2PlayerVideoView6(fragment.getActivity()){
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                    // Once the player reports non-zero video dimensions, adjustLyric can decide
                    // whether the lyric line fits above the picture.
                    if(mp == null){
                        return;
                    }
                    super.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
                    int video_height = mp.getVideoHeight();
                    int video_width = mp.getVideoWidth();
                    if(weibo == null || video_height == 0 || video_width == 0){
                        return;
                    }
                    adjustLyric();
                }

                // Runs only while the holder still shows its placeholder background. After 500 ms
                // it calls player_image_view.hasAlbum(), unless the holder has finished or the
                // image view has been released in the meantime.
                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                    if (pvh == null || !pvh.hasBackground()) {
                        return;
                    }
                    video_view.postDelayed(()->{
                        if(pvh == null || pvh.isFinished()){
                            return ;
                        }
                        if(weibo == null || player_image_view == null){
                            return ;
                        }
                        player_image_view.hasAlbum();
                    }, 500);
                }

                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    // The view may have been hidden earlier, for example by beginPlayer for image
                    // posts, so the first rendered frame makes it visible again.
                    if(what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                        if(video_view == null){
                            return super.onInfo(mp,what,extra);
                        }
                        if(video_view.getVisibility() != View.VISIBLE){
                            video_view.setVisibility(View.VISIBLE);
                        }
                        if(pvh != null){
                            video_view.postDelayed(()->{
                                if (pvh == null || pvh.isFinished()) {
                                    return;
                                }
                                if(weibo == null){
                                    return ;
                                }
                            }, 500);

                        }
                    }
                    return super.onInfo(mp, what, extra);
                }
            };
            video_view.setId(R.id.video_view);
            video_view.setStatusListener(this);
            // The video view fills the container and stays centred; the image view and the
            // progress bar are stacked on top of it in this order.
            FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pp.gravity = Gravity.CENTER;
            container_ll.addView(video_view, pp);
            // Posts without video get an image view over the player.
            if(!weibo.getMediaType().isVideo()) {
                player_image_view = new PlayImageView2(fragment.getActivity());
                // For posts that still have audio, the image view shows the post's picture. The
                // listener re-runs adjustLyric once the image is shown and drops the holder
                // background when an album image is present.
                if(!weibo.isImgOrTxt()) {
                    player_image_view.imageListener = new PlayImageListener() {
                        @Override
                        public void onImageShow() {
                            if (pvh == null || pvh.isFinished()) {
                                return;
                            }
                            if(player_image_view == null){
                                return;
                            }
                            adjustLyric();
                            if(pvh.hasBackground() && player_image_view.hasAlbum()){
                                pvh.clearBackground();
                            }
                        }
                    };
                    player_image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    player_image_view.initData(weibo);
                    // Square of screen width, so the artwork fills the width at a 1:1 ratio, the
                    // same square adjustLyric assumes for non-video posts.
                    int scale_video_height = UIUtil.getInstance().getmScreenWidth();
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(scale_video_height, scale_video_height, Gravity.CENTER);
                    player_image_view.setLayoutParams(params);
                }else {
                    // Image or text posts have no audio artwork to wait for, so the holder
                    // background is cleared at once; their image view is added without initData or
                    // a layout size.
                    pvh.clearBackground();
                }
                player_image_view.setId(R.id.iv_play);
                container_ll.addView(player_image_view);
            }
            // Spinner for buffering, 30 dp square and centred, hidden at first; the video view
            // gets a reference so it can show and hide it. The tag starts as false.
            ProgressBar progressBar = (ProgressBar) View.inflate(container_ll.getContext(), R.layout.ijkplayer_progressbar, null);
            progressBar.setVisibility(View.GONE);
            progressBar.setTag(false);
            int size = DisplayUtils.dip2px(getContext(), 30);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
            container_ll.addView(progressBar, params);
            video_view.setProgressBar(progressBar);
        }
        // Passing this lets the handler get its drawing targets from getBigGiftView,
        // getGiftAnimateView and getGiftDanMuView.
        gift_danmu_handler = new GiftDanMuHandler(fragment.getContext(), this);

        giftAnimContainer = (FrameLayout) findViewById(R.id.gift_anim_container);
        bigGiftAnimContainer = (FrameLayout) findViewById(R.id.big_gift_anim_container);
        // Below Lollipop the gift container is forced to a square of screen width instead of the
        // size set in the layout.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            ViewGroup.LayoutParams layoutParams = giftAnimContainer.getLayoutParams();
            layoutParams.width = UIUtil.getInstance().getmScreenWidth();
            layoutParams.height = UIUtil.getInstance().getmScreenWidth();
            giftAnimContainer.setLayoutParams(layoutParams);
        }
        danmu_container = findViewById(R.id.danmu_container);
        // Applies the saved gift animation preference to all three containers before any danmaku
        // starts.
        showGiftView();

        initData();

        // Guarded because onCreateView can run again on the cached tree. doStop unregisters and
        // doResume registers again, so only pages that are playing receive events.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // The detail request waits until the UI is idle and goes out only if this holder is still
        // the current one, so pages that are only prepared do not start requests.
        LooperUtils.delayRunWhenUiIdle(() -> {
            if (pvh == null || !pvh.isCurrent()) {
                return;
            }
            showWeiBoInfo();
        });
        // Optional topic badge; the post has no icon when the string is empty.
        if(!TextUtils.isEmpty(weibo.followtopic_icon)) {
            ImageView icon = (ImageView) findViewById(R.id.iv_tag);
            if (icon != null) {
                Glide.with(icon).load(weibo.followtopic_icon).into(icon);
            }
        }
        // 获取弹窗信息
        popup_obj = new JX2PopupObject(weibo.tid, "jx");
        popup_obj.setPopupListener(this);
        popup_obj.doAPI();
        // On the user's own work the forward button becomes a "more" button. showWeiboInfoView
        // also leaves the forward count unset for the owner, so this label stays.
        if(TextUtils.equals(Session.getCurrentAccount().uid, weibo.getFanchangWeibo().uid)) {
            iv_forword.setImageResource(R.drawable.ic_play_more);
            playmusic_weibo_forward.setText("更多");
        }
        return root_view;
    }

    /**
     * Shows the full post text in a bottom dialog and hides the main overlay while it is open. The
     * overridden dismiss brings the overlay back. The dialog is created once and reused, and its
     * padding leaves 48 dp at the bottom.
     */
    private void showSigture() {
        main_content_rl.setVisibility(View.INVISIBLE);
        if(sig_dialog == null) {
            sig_dialog = new PlaySigtureDialog(getActivity()){
                @Override
                protected void init(Window window) {
                    super.init(window);
                    root_view.setPadding(0, 0, 0, DisplayUtils.dip2px(getContext(), 48));
                }

                @Override
                public void dismiss() {
                    super.dismiss();
                    main_content_rl.setVisibility(View.VISIBLE);
                }
            };
        }
        String real_content = weibo.real_content;
        // Topic links in the text need the tid of the fan-chang post; the post itself is used when
        // it has none.
        WeiBo w = this.weibo.getFanchangWeibo();
        if(w == null){
            w = this.weibo;
        }
        sig_dialog.tv_title.setText(SpanUtils.makeContentSpanForHuaTi(getActivity(), real_content, weibo.atUsers, null, w.tid, true));
        sig_dialog.tv_title.setMovementMethod(new TextMovementMethod(true));
        sig_dialog.show();
    }

    /**
     * Worked out in initSongBtn. canInclude turns the sing button into an include button, and
     * isSelfSong blocks including one's own work.
     */
    boolean canInclude = false, isSelfSong = false;

    /**
     * Opens the include dialog unless the post is already included (recorded == 1) or belongs to
     * the current user.
     */
    private void include() {
        if(weibo.recorded == 1){
            ToastUtil.showShort("已经收录过了");
            return;
        }
        if(isSelfSong){
            ToastUtil.showShort("自己的作品不能收录");
            return;
        }
        new DialogIncludeSong(getActivity(), weibo).showDialog();
    }

    /**
     * Sets up the sing button at the bottom: ad posts show the ad text and a wider background,
     * chorus invites say "join", posts the user may include become an include button, and dynamic
     * posts either offer hepai or hide the button. The chosen role decides which onClick branch
     * handles the tap.
     */
    private void initSongBtn() {
        View btn = root_view.findViewById(R.id.player_title_container);
        // Dynamic posts have no song title bar.
        if(weibo.isDynamicWeibo()){
            btn.setVisibility(View.GONE);
        }
        Song song = weibo.getSong();
        //初始化控制栏信息
        rl_iwant_sing.setOnClickListener(this);
        rl_iwant_sing.setVisibility(View.VISIBLE);
        TextView tv = (TextView) rl_iwant_sing.findViewById(R.id.btn_i_want_singing);
        ImageView iv = (ImageView) rl_iwant_sing.findViewById(R.id.iv_iwant_sing);
        int padding5 = DisplayUtils.dip2px(getContext(), 5);
        if(weibo.isAd()){
            rl_iwant_sing.setPadding(padding5*2, rl_iwant_sing.getPaddingTop(), padding5*2, rl_iwant_sing.getPaddingBottom());
            rl_iwant_sing.setBackgroundResource(R.drawable.bg_enter_room2);
            iv.setVisibility(View.GONE);
            tv.setText(weibo.ad_text);
        }else{
            rl_iwant_sing.setPadding(padding5, rl_iwant_sing.getPaddingTop(), padding5*2, rl_iwant_sing.getPaddingBottom());
            iv.setVisibility(View.VISIBLE);
            if (song.is_invite) {
                tv.setText("加入合唱");
            } else {
                tv.setText(R.string.playmusic_wantsing);
            }
            // Including applies only to posts with an invite post whose isinvite is "0". Case A:
            // the current user is both the inviter and the recipient (mToUid), so including is
            // allowed, and it is the user's own song if they also wrote this post. Case B: the
            // current user wrote the post, so including is allowed but blocked later as their own.
            if(weibo != null && weibo.getInviteWeibo() != null && weibo.isinvite.equals("0")) {
                if (Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.getInviteWeibo().uid) && Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.mToUid)) {
                    canInclude = true;
                    if (Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid)) {
                        isSelfSong = true;
                    }

                } else if (Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid)) {
                    canInclude = true;
                    isSelfSong = true;
                }
            }
            if(canInclude){
                // Icon and label changes run inside a try whose exceptions are dropped, so a
                // failure leaves the previous label.
                try {
                    iv.setImageResource(R.drawable.icon_include);
                    if (weibo.recorded == 1) {
                        tv.setText("已收录");
                    } else {
                        tv.setText("收录作品");
                    }
                }catch (Exception e){}
            }
            // For dynamic posts the hepai label replaces any earlier one. Without hepai the button
            // is hidden, and the text block's bottom margin is set to 42 dp when the songlist bar
            // will show (songlist present and user logged in, the same test as showSonglistInfo)
            // and to 24 dp otherwise.
            if (weibo.isDynamicWeibo()) {
                if (weibo.hepai == 1) {
                    tv.setText("去合拍");
                } else {
                    this.rl_iwant_sing.setVisibility(View.GONE);
                    View cl = root_view.findViewById(R.id.content_list);
                    if (cl != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cl.getLayoutParams();
                        if (songlist != null && !Session.getCurrentAccount().isAnonymous()) {
                            lp.bottomMargin = DisplayUtils.dip2px(getActivity(), 42);
                        } else {
                            lp.bottomMargin = DisplayUtils.dip2px(getActivity(), 24);
                        }
                    }
                }
            }
        }
    }

    /**
     * 检测用户身份，显示头像框和状态动画
     */
    UserStatusReq user_st;
    /**
     * Loads the frame and status animation for the song's author, taken from the fan-chang post
     * when there is one. The request object is made once and reused by later calls. Its update
     * step is skipped after the holder finishes or the activity is finishing, so a late response
     * draws nothing.
     */
    private void checkUserStatus() {
        if(weibo == null){
            return;
        }
        WeiBo w = weibo.getFanchangWeibo();
        // 仅获取歌曲作者的 状态
        String uid = w != null ? w.uid : weibo.uid;
        if(user_st == null){
            user_st = new UserStatusReq(uid, root_view.findViewById(R.id.content_list)){
                @Override
                protected PendantView getPendantView() {
                    PendantView pv = (PendantView) mContainer.findViewById(R.id.pv_user_photo);
                    return pv;
                }

                @Override
                protected UserStatusSvgaView getUserStatusSvgaView() {
                    // The status animation is forced to a 50 dp square.
                    int wh = UIUtil.getInstance().dp2px(50);
                    UserStatusSvgaView sv = (UserStatusSvgaView) mContainer.findViewById(R.id.user_status_svga);
                    sv.setWidthAndHeight(wh, wh);
                    return sv;
                }

                @Override
                public void update() {
                    if(pvh == null || pvh.isFinished()) {
                        return;
                    }
                    if(getActivity() == null || getActivity().isFinishing()){
                        return;
                    }
                    super.update();
                }
            };
        }
        user_st.doAPI();
    }

    /**
     * Convenience overloads; the shorter forms pass a null comment and false for the icon flag.
     */
    private void sendMessageDialog(String hint, boolean reply){
        sendMessageDialog(hint, reply, null);
    }

    private void sendMessageDialog(String hint, boolean reply, Comment c){
        sendMessageDialog(hint, reply, c, false);
    }

    /**
     * Synchronous setup from the item data, run once from onCreateView: gift list and fan ranking,
     * title, author name and avatar, sing button, follow button, red bags, ranking view and gift
     * icon. Anything that needs the refreshed post waits for weiboShowListen.
     */
    private void initData() {
        ULog.d(TAG, "jx2player initData");
        // 初始化数据
        //获取送礼流水列表
        initGiftList(weibo);
        // 获取粉丝榜信息
        refeshSuperGiftFans();

        headTitle.setText(weibo.song_name);
        // The app keeps a list of favorited tids; a match marks this post as favorited before the
        // menu is built.
        if (KShareApplication.getInstance().getFavoriteTidList().contains(weibo.tid)) {
            weibo.isfavorited = true;
        }
        nickname_container =(View) root_view.findViewById(R.id.nickname_container);
        nickname_container.setOnClickListener(this);
        player_user_nickname = (TextView)root_view.findViewById(R.id.player_user_nickname);
        player_user_nickname.setText("@" + weibo.getFullName());
        ImageView user_photo = (ImageView)root_view.findViewById(R.id.player_user_photo);
        user_photo.setOnClickListener(this);
        //用户头像
        Glide.with(user_photo).load(weibo.getFace()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(user_photo);

        initSongBtn();

        // The follow button is hidden for one's own posts. updateRelation skips them too, so it
        // stays hidden.
        if(weibo != null && !TextUtils.isEmpty(weibo.uid) && Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid)){
            follow_btn.setVisibility(View.GONE);
        }
        // False means an empty result does not clear the red bag list already shown.
        getPlayerRedBag(false);
        if (weibo != null) {
            View rankview;
            if ((rankview = root_view.findViewById(R.id.rank_view)) != null) {
                // Ranking data sits under "result" in the response. Parse errors are dropped,
                // which leaves the ranking view unchanged.
                TopicPlayerActivityReq ar = new TopicPlayerActivityReq(weibo.tid, "jx") {
                    @Override
                    public void parseOut(APIKey key, Object obj) {
                        try {
                            AnchorRankRequest request = new AnchorRankRequest();
                            request.parseOut(new JSONObject(obj.toString()).getJSONObject("result"));
                            if (anchorRankView != null) {
                                anchorRankView.layout(request);
                            }
                        } catch (Exception e) {
                        }
                    }
                };
                ar.doAPI();
            }

            if (root_view.findViewById(R.id.iv_gift) != null) {
                // Loads a per-post gift icon from the "gifticon" field of the result. A missing
                // view or bad JSON leaves the default icon.
                PlayerGiftIconReq gr = new PlayerGiftIconReq(weibo.tid) {
                    @Override
                    public void parseOut(APIKey key, Object obj) {
                        try {
                            ImageView v = (ImageView) root_view.findViewById(R.id.iv_gift);
                            if (v == null) {
                                return;

                            }
                            JSONObject resultObj = new JSONObject(obj.toString()).getJSONObject("result");
                            String url = resultObj.getString("gifticon");
                            GlideApp.with(v)
                                    .load(url)
                                    .into(v);
                        } catch (Exception e) {
                        }
                    }
                };
                gr.doAPI();
            }
        }
    }

    /**
     * Refreshes the floating red bag container and requests the red bag list for this post. Any
     * earlier request is disposed first, so only the newest response reaches onRedBad.
     */
    private void getPlayerRedBag(boolean isNeedAddRedBag) {
        if (redBagViewContainer !=null){
               redBagViewContainer.getData(weibo.tid);
        }
        if (redBagObservable!=null&&!redBagObservable.isDisposed()){
            redBagObservable.dispose();
        }
        redBagObservable = null;
        redBagObservable = API.get(getActivity(), LiveApi.class)
                .getPlayerRedBagList(weibo.tid)
                .success(redBagList -> {
                    onRedBad(redBagList,isNeedAddRedBag);
                });
    }

    /**
     * Shows the author's title badges at 14 dp, or hides the row when there are none. Tapping a
     * badge opens its detail page in the simple web view with the badge name as title.
     */
    private void showTitlesInfo() {
        if (weibo.titles == null || weibo.titles.getData() == null || weibo.titles.getData().size() <= 0) {
            titlesView.setVisibility(View.GONE);
            return;
        }
        titlesView.setVisibility(View.VISIBLE);
        titlesView.show(weibo.titles.getData(), UIUtil.getInstance().dp2px(14));
        titlesView.setItemClick(new PeopleTitlesView.ItemClick() {
            @Override
            public void onItemClick(View view, ImageBean imageBeans) {
                TitleImageBean titleImageBean = (TitleImageBean) imageBeans;
                SimpleWebView.SimpleWebViewParams params = new SimpleWebView.SimpleWebViewParams().title(titleImageBean.getFullname()).url(titleImageBean.getDetail_url());
                SimpleWebView.launch(getActivity(), params);
            }
        });
    }

    /**
     * Chorus row, shown only when isinvite is "1". It reads "join" when the count is empty or "0"
     * and "N joined" otherwise. A tap uses the refreshed weiboshow to find the invite post and
     * opens the list of chorus entries for its yq_id.
     */
    private void showInviterInfo() {
        if(!"1".equals(weibo.isinvite)){
            ll_hechang_parent.setVisibility(View.GONE);
            ll_hechang_parent.setOnClickListener(null);
            return;
        }

        ll_hechang_parent.setVisibility(View.VISIBLE);

        TextView tv_number = (TextView)ll_hechang_parent.findViewById(R.id.tv_hechang_number);
        if (TextUtils.isEmpty(weibo.hechang_count)||"0".equals(weibo.hechang_count)){
            tv_number.setText("快来加入合唱吧!");
        }else {
            tv_number.setText(weibo.hechang_count+"人合唱过");
        }

        ll_hechang_parent.setOnClickListener(v->{
            WeiBo inviteWeibo = weiboshow.getInviteWeibo();
            if(inviteWeibo == null){
                return;
            }
            KShareUtil.hideSoftInputFromActivity(getActivity());
            WeiBoList wbl = new WeiBoList(WeiBoList.WeiBoListType.ListHeChang);
            wbl.yqid = inviteWeibo.yq_id;
            wbl.mTitle = "参与合唱列表";
            WeiBoListSimpleActivity.launch(getActivity(), wbl, weibo.fcid);
        });
    }

    /**
     * Fills the signature text. Dynamic posts whose first media bean is missing show the full
     * text; other posts are cut to two lines with a bold "expand" link that opens showSigture.
     * Blank lines are removed and single line breaks become spaces before measuring. An empty
     * signature on a dynamic post shows a prompt.
     */
    private void showPlayer_weibo_signature() {
        boolean isDynamic = weibo.isDynamicWeibo();
        boolean singSeg = isDynamic && weibo.getDynamicMediaBean0() == null;
        TextView sig = (TextView)root_view.findViewById(R.id.player_weibo_signature);
        // 日常唱段显示全部，其他最多两行
        sig.setMaxLines(singSeg ? Integer.MAX_VALUE : 2);
        String sign = weibo.real_content;
        if (!TextUtils.isEmpty(sign)) {
            String content = sign.replace("\n\n", "").replace("\n", " ");
            boolean showFullText = false;
            if(!singSeg){
                final TextView finalSig = sig;
                // Shortens the text one character at a time, measuring at the current width, until
                // it fits in two lines. Example: a 40-character text that first fits at 30
                // characters is cut to 26, trimmed, and followed by "..." and the expand tip. The
                // loop stops at six characters, so text that never fits is left whole and clipped
                // by maxLines.
                for(int length = content.length(); length > 5; length --){
                    finalSig.setText(content.substring(0, length));
                    finalSig.measure(View.MeasureSpec.makeMeasureSpec(finalSig.getWidth(),
                                    View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.AT_MOST));
                    if(finalSig.getLineCount() <= 2){
                        if(length != content.length()){
                            showFullText = true;
                            // Four characters are taken off to make room for the dots and the tip
                            // on the last line.
                            length -= 4;
                            content = content.substring(0, length).trim()+"..."+KShareApplication.getInstance().getString(R.string.tip_expand);
                        }
                        break;
                    }
                }
            }

            SpannableStringBuilder cs = SpanUtils.makeContentSpanForHuaTi(getActivity(), content, weibo.atUsers, weibo.getFanchangWeibo().tags, weibo.getFanchangWeibo().tid, true);
            if(showFullText) {
                // The clickable span covers the last two characters of the built string, the end
                // of the appended expand tip.
                int tagStart = content.length() - 2;
                cs.setSpan(new TextClickSpan(getActivity(), "", ""){
                    @Override
                    public void onClick(View widget) {
                        // 展开全部
                        showSigture();
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setTypeface(Typeface.DEFAULT_BOLD);//加粗字体
                        ds.setColor(ContextCompat.getColor(mContext, R.color.white));//文字颜色
                        // A transparent background so the link shows no highlight block behind it.
                        ds.bgColor = 0x00000000;
                    }
                }, tagStart, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sig.setText(cs);
            sig.setMovementMethod(new TextMovementMethod(true));
        } else if(weibo.isDynamicWeibo()) {
            sig.setText(getContext().getString(R.string.tip_post_richang));
        }
    }

    /**
     * Applies a red bag list response. A non-empty list makes the container visible and adds the
     * bags. An empty list, or a finishing activity, clears the container only when the caller
     * asked for a full reload.
     */
    protected void onRedBad(RedBagList result,boolean isNeedAddRedBag) {
        if (getActivity()==null){
            return;
        }
        if (!getActivity().isFinishing() && result.getResult() != null && result.getResult().size() != 0) {
            if (redBagViewContainer !=null){
                redBagViewContainer.setVisibility(View.VISIBLE);
                redBagViewContainer.addRedBagList(result.getResult(),isNeedAddRedBag);
            }
        }else {
            if (isNeedAddRedBag){
                redBagViewContainer.cleanRedBagList();
            }
        }
    }
    // 红包相关
    private SimpleObservable redBagObservable = null;
    private SimpleObservable redBagInfoObservable = null;
    /**
     * Another screen created a red bag. Only the page with the same tid reacts: it cancels any
     * earlier detail request, fetches the new bag and adds it, then reloads the container's data.
     * The result is dropped if the fragment has been detached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreatRedBagEvent(CreateRedBagEvent event) {
        if (!TextUtils.equals(event.getTid(),weibo.tid)){
            return;
        }
        if (redBagViewContainer==null){
            return;
        }
        if (redBagInfoObservable!=null&&!redBagInfoObservable.isDisposed()){
            redBagInfoObservable.dispose();
        }
        redBagInfoObservable = null;
        redBagInfoObservable = API.get(getActivity(), LiveApi.class)
                .detailRedBag(event.getHbId())
                .success(bag -> {
                    if (isDetached()) {
                        return;
                    }
                    redBagViewContainer.addRedBag(bag);
                    redBagViewContainer.getData(weibo.tid);
                });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerRedTaskEvent(PlayerRedTaskEvent event) {
        if (event.getType().type==3){
            root_view.findViewById(R.id.rl_comment2).performClick();
            root_view.postDelayed(new Runnable() {
                public void run() {
                    MainHostActivity ma = MainHostActivity.get();
                    if(ma != null && ma.comment_container != null){
                        ma.rl_comment.performClick();
                    }
                }
            }, 50);
        }else if (event.getType().type==4){

            root_view.findViewById(R.id.rl_gift).performClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processRedBagEvent(RedBagEvent event) {
        if (event==null){
            return;
        }
        if (event.getType()== 0){
            getPlayerRedBag(true);
        }
    }


    /**
     * A follow made elsewhere refreshes this page's follow button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowActionEvent(FollowActionEvent event) {
        updateRelation();
    }

    /**
     * Posts edited in MV mode hide the lyric line and skip the download. Other posts keep it
     * INVISIBLE so adjustLyric can place it before it appears, and start the lyric download.
     */
    private void setLyricView(WeiBo wb) {
        if (wb == null) {
            return;
        }
        if(wb.editByMVMode == 1){
            setLyricShowStatus(View.GONE);
        }else{
            setLyricShowStatus(View.INVISIBLE);
        }
        if(lyricView.getVisibility() != View.GONE) {
            getLyricByApi(wb.lyrc_url);
        }
    }

    /**
     * The intended visibility is also stored as the tag, because onSeekBarStatus hides the view
     * while dragging and then restores it only if the tag says VISIBLE.
     */
    public void setLyricShowStatus(int show) {
        lyricView.setVisibility(show);
        lyricView.setTag(show);
    }

    /**
     * Shows the error text inside the lyric view; every caller here passes an empty string.
     */
    private void setError(String error) {
        if(lyricView != null) {
            ULog.d(TAG, error);
            lyricView.setError(error);
            lyricView.postInvalidate();
        }
    }


    /**
     * Lyric download result. It is ignored once the activity is gone or the video view has been
     * released. The bytes are decoded as UTF-8 and given to the shared LyricManager;
     * bindLyricRender runs only if that lyric parses, otherwise the view shows the error state.
     */
    private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {
        @Override
        public void requestFinished(KHttpRequest request) {
            if (getActivity() == null) {
                return;

            }
            if (getActivity().isFinishing()) {
                return;
            }
            if(video_view == null){
                return;
            }
            byte[] data = request.getResponseData();
            try {
                lyricContent = new String(data,0, data.length, "UTF-8");
                if (LyricManager.getInstance().setCurrentLyric(lyricContent, null)) {
                    bindLyricRender();
                } else {
                    setError("");
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        @Override
        public void requestFailed(KHttpRequest request) {
            setError("");
        }
    };

    /**
     * The URL argument only decides whether to fetch. The download itself uses weibo.getSongLyrc()
     * and saves to the common lyric path, with mLyricListener receiving the result.
     */
    private void getLyricByApi(String lyricUrl) {
        if("".equals(lyricUrl) || lyricUrl == null){
            return;
        }
        KShareUtil.runAsyncTask(weibo.getSongLyrc(), mLyricListener, CommonUtil.getSongLyricPath());
    }


    /**
     * Attaches this page's lyric view to the shared LyricController with the current lyric, then
     * jumps to the player's position. If the player cannot report a position, the exception is
     * caught and the lyric starts at the post's cut start time.
     */
    private void bindLyricRender() {
        if(lyricView == null){
            return;
        }
        if(video_view == null){
            return;
        }
        LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
        LyricController.getInstance().addRender(lyricView);
        lyricView.postInvalidate();
        try {
            updateLyric(video_view.getPlayer().getCurrentPosition());
        }catch (Exception e){
            LyricController.getInstance().updateByTime(weibo.cut_start_time, false);
        }
    }

    /**
     * Called with the result of the climax lookup. A null segment starts the player at once.
     * Otherwise the segment is stored on segment-mode songs, the one-time climax tip may show, and
     * normal accompaniment posts get the marker range on the seek bar. The finally block starts
     * the player on every path past the first two checks, including the early returns.
     */
    private void initClimaxView(ClimaxSegment climax) {
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        if(weibo == null){
            return;
        }
        if (climax == null) {
            beginPlayer();
            return;
        }
        try {
            Song song = weiboshow.getSong();
            if (song != null && weiboshow.bztype == Song.BanzouType.Segment) {
                song.mClimaxInfo = climax;
            }
            // 一下代码，仅对显示高潮点歌曲生效
            if (!weibo.isDynamicWeibo() && climax != null) {
                //启动提醒

                ClimaxSp.MODE mode = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getPlayMode();
                boolean hasShowQiPaoTag = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).hasShowedClimxTip();
                ULog.d(TAG, "hasShowQiPaoTag:" + hasShowQiPaoTag);
                // The tip shows only in climax-only mode and only once per install: the flag is
                // saved before showing, and the bubble hides after 5 seconds.
                if (mode == ClimaxSp.MODE.OnlyClimax && !hasShowQiPaoTag) {
                    ISp.BaseSp.getSp(getContext(), ClimaxSp.class).saveQiPaoTag();

                    climax_tip_tv.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            climax_tip_tv.setVisibility(View.GONE);
                        }
                    }, 5 * 1000);
                }
            }

            if (weibo.bztype != Song.BanzouType.Normal) {
                // 仅普通歌曲支持只听精彩和播放器截取功能。
                return;
            }
            if (app_video_seekBar == null) {
                return;

            }
            // Turns the segment into start and end times for this post's cut. Failure clears the
            // markers, so onVideoStart and onVideoProgress find no range to loop.
            ClimaxHelper.calcSliceTime(climax, weibo, new ClimaxHelper.SliceTimeCallBack() {
                @Override
                public void onSuccess(long start, long end) {
                    app_video_seekBar.setClimaxInfo(climax, start, end);
                }

                @Override
                public void onFaild() {
                    app_video_seekBar.setClimaxInfo(null, 0, 0);
                }
            });
        } finally {
            beginPlayer();
        }
    }

    /**
     * Asynchronous lookup by accompaniment id; the callback leads to initClimaxView and so to
     * beginPlayer.
     */
    private void initClimaxInfo() {
        ClimaxHelper climaxhelper = new ClimaxHelper(weibo.bzid);
        climaxhelper.setCallBack(segment -> initClimaxView(segment));
        climaxhelper.getClimaxInfo();
    }


    /**
     * Picks the media URL and starts loading it. Non-dynamic posts need a base URL for their song;
     * without one nothing starts, not even the listen timer. Dynamic posts use their first media
     * bean, and an image bean marks the post as a still image. Media posts hand the URL to the
     * video view; image or text posts hide it and run a fake progress timer. Pages loaded while
     * the feed tab is not in front are paused at once.
     */
    private void beginPlayer() {
        if(video_view != null && weibo != null){
            if(weibo.isDynamicWeibo()) {
            }else{
                String touhouURL = weibo.getFanchangSong().baseURL;
                if (TextUtils.isEmpty(touhouURL)) {
                    return;
                }
            }
            boolean isImage = false;
            String url = "";
            if(weibo.isDynamicWeibo()){
                DynamicMediaBean info = weibo.getDynamicMediaBean0();
                if(info != null){
                    isImage = "image".equals(info.getType());
                    url = info == null ? "" : info.getUrl();
                }
            } else {
                url = weibo.getFanchangSong().baseURL;
            }
            if(!weibo.isImgOrTxt()) {
                video_view.setUrl(url);
            }else {
                video_view.setVisibility(View.GONE);

                // A still image fills the image view. It is drawn with CENTER_CROP when its ratio
                // counts as 16:9 and FIT_CENTER otherwise, so other ratios are letterboxed instead
                // of cut.
                if(isImage){
                    player_image_view.cancelTimer();
                    final ImageView iv = player_image_view.getImageView1();
                    ViewGroup.LayoutParams lp = player_image_view.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    iv.setLayoutParams(lp);
                    ImageLoaderUtil.getInstance().loadImage(url, new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                            if(bmp == null){
                                return;
                            }
                            boolean scale_169 = Constants.is169(bmp.getWidth(), bmp.getHeight());
                            iv.setScaleType(scale_169 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
                            iv.setImageBitmap(bmp);
                        }
                    });
                    iv.setVisibility(View.VISIBLE);
                }

                API.get(null, CommonAPI.class).getSongUrl(weibo.fcid, "0");

                if(imgtxt_counter != null){
                    imgtxt_counter.stop();
                }
                // Fake progress for posts without media. The step is 1000 × 100 / 30000 ≈ 3.33,
                // cut to 3, and the result is rounded down to a multiple of 3. From 0 it goes 3, 6
                // … 99, then 102 wraps to 0, a loop of about 34 seconds. After a drag to 50 the
                // next tick gives 53, rounded to 51.
                imgtxt_counter = new TimerObject(1000){
                    @Override
                    public void onTimer() {
                        float step = this.getInterval() * 100f / 30000f;
                        int p = (int)step + app_video_seekBar.getProgress();
                        if(p % 3 != 0){
                            p = p / 3 * 3;
                        }
                        if(p > 100){
                            p = 0;
                        }
                        app_video_seekBar.setProgress(p);
                    }
                };
                imgtxt_counter.start();

                app_video_seekBar.setProgress(0);
            }

            MainHostActivity ma = MainHostActivity.get();
            if(ma != null){
                boolean IN_JX = ma.isJX2();
                boolean IN_JX_1 = ma.getWorkspaceIdx() == 0;
                if(!weibo.isImgOrTxt()){
                    // The player is prepared but paused when the host is not showing the feed tab
                    // or the workspace is not on page 0, so hidden pages make no sound.
                    if(!IN_JX || !IN_JX_1) {
                        this.doStop();
                        video_view.pause();
                    }
                }
            }
            // Counts listening time from here; startTimer replaces any earlier timer.
            startTimer();
        }
    }

    /**
     * Opens the gift sheet for this post in the theme's colours. A successful send reloads the fan
     * ranking and posts a GiftSendSuccEvent for other screens.
     */
    private void showGiftDialog() {
        sendGiftBottomDialog = new SendGiftBottomDialog.Builder(getActivity())
                .setFrom(SendGiftBottomDialog.FROM.PLAYER)
                .setGift(PlayerFragment2.getGiftObj(weibo))
                .setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK)
                .setTid(weibo.tid)
                .setJx( true)
                .setUserCache( false)
                .setOnGiftSendSuccessListener(new SendGiftBottomDialog.OnGiftSendSuccessListener() {
                    @Override
                    public void sendGiftSuccess(boolean isPresentVip) {
                        refeshSuperGiftFans();
                        EventBus.getDefault().post(new GiftSendSuccEvent());
                    }
                })
                .build();
        sendGiftBottomDialog.show();
    }

    /**
     * The host workspace changed page. Leaving a page other than 0 stops playback, restores the
     * status bar style, enables the workspace and refreshes the zone's follow state, reporting the
     * zone account. Leaving page 0 sets a light status bar, hides the floating player, broadcasts
     * a pause to other video views, and resumes this page if the feed tab is showing.
     */
    @Override
    public void onViewChanged(int oldViewIndex, int currViewIndex) {
        if (currViewIndex == oldViewIndex) {
            return;
        }
        if(oldViewIndex != 0){
            doStop();
            MainHostActivity dma = MainHostActivity.get();
            if(dma != null){
                dma.getImmersionBar().switchBarDark(ThemeUtils.getInstance().isLightTheme());
                dma.enableWorkspace(true);
            }
            ZoneFragmentNew2 zone = dma.getZoneFragment();
            if(zone != null){
                zone.updateReleation();
            }
            if(zone.getAccount() != null) {
                Account me = new Account();
                me.uid = zone.getAccount().uid;
                me.reportRequest("jx");
            }
        }else{
            MainHostActivity dma = MainHostActivity.get();
            WeiBo wb = PlayListContorller.getInstance().getCurrPlayWeibo();
            if(dma != null && wb != null){
                dma.getImmersionBar().switchBarDark(false);
                dma.setVisiablePlayer(false);
                dma.sendBroadcast(new Intent("ijk_videoview_pause"));
            }
            if(dma.isJX2()) {
                doResume();
            }
        }
    }

    /**
     * Full teardown, run from onDestroy. It detaches the popup, stops the image timer, cancels the
     * post's requests, releases the player, the image view, the danmaku handler and the gift
     * sheet, removes pending runnables and the lyric renderer, unregisters from EventBus, drops
     * the host's zone page and clears the holder background. stopTimer runs last and uploads the
     * final listening time if a timer was running.
     */
    @Override
    public void doFinish(){
        if(popup_obj != null){
            popup_obj.setPopupListener(null);
            popup_obj.destory();
            popup_obj = null;
        }
        if(imgtxt_counter != null){
            imgtxt_counter.stop();
            imgtxt_counter = null;
        }
        if(weibo != null){
            weibo.cancel();
        }
        if(video_view != null){
            video_view.setStatusListener(null);
            video_view.release();
            video_view = null;
        }
        if(player_image_view != null){
            player_image_view.destory();
            player_image_view = null;
        }
        if(gift_danmu_handler != null){
            gift_danmu_handler.stopGiftDanMu();
            gift_danmu_handler.release();
            gift_danmu_handler = null;
        }
        if(sendGiftBottomDialog != null){
            sendGiftBottomDialog.destroy();
            sendGiftBottomDialog = null;
        }
        if(root_view != null && giftDanMuRunnable != null){
            root_view.removeCallbacks(giftDanMuRunnable);
        }
        if(lyricView != null) {
            LyricController.getInstance().removeRender(lyricView);
        }
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        MainHostActivity ma = MainHostActivity.get();
        if(ma != null){
            ma.removeZone();
        }
        if(pvh != null){
            pvh.clearBackground();
        }
        stopTimer();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Teardown follows the fragment's destruction rather than onDestroyView, so the cached view
     * and player stay alive across view recreation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        doFinish();
    }

    /**
     * Comment list events. Reply needs a login and a tid; it makes the comment the send target and
     * opens the input with the author's name. SecondPage opens the second-level comment screen. A
     * long press opens the comment menu unless a PlayerListFragmentActivity host refuses clicks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentClick(CommentItemClick itemClick){
        switch (itemClick.type) {
            case click:
                switch (itemClick.clickOp) {
                    case Reply:
                        if (Session.getCurrentAccount().isAnonymous()) {
                            LoginByThirdActivity.launch(getContext());
                            return;
                        }
                        if (itemClick.comment.getTid() == null) {
                            return;
                        }
                        this.selectedWeibo = itemClick.comment.toWeibo();
                        this.sendMessageDialog(selectedWeibo.getFullName(), true, itemClick.comment);
                        break;
                    case SecondPage:
                        if (itemClick.comment.getPtid() == null) {
                            return;
                        }
                        WeiBo am = null;
                        if(itemClick.reply){
                            am = itemClick.comment.toWeibo();
                        }
                        // do_pause follows whether the comment holds a video: for a video comment
                        // doStop pauses this page, otherwise doStop returns early and playback
                        // goes on behind the second page.
                        do_pause = itemClick.comment.isVideoRes();
                        CommentSecondActivity.launchWithSong(getActivity(), weibo, itemClick.comment.getPtid(), null, am);
                        atSecondCommentPage = true;
                }
                break;
            case longclick:
                Activity act = getActivity();
                if(act == null || act.isFinishing()){
                    return;
                }
                if( act instanceof PlayerListFragmentActivity){
                    PlayerListFragmentActivity pla = (PlayerListFragmentActivity) act;
                    if(!pla.canClickComment()){
                        return;
                    }
                }
                PlayerCommentUtil.Companion.showPlayerCommentMenu(getActivity(), this.weibo, itemClick.comment.toWeibo(), true);
                break;
        }
    }

    /**
     * Opens the comment keyboard, created once and reused. A reply hides the video menu and shows
     * "reply: name", or the default hint when no name is given; a new comment shows the video menu
     * and the default hint. On send the text and any attached media go to selectedWeibo, and the
     * result reaches listen.
     */
    private void sendMessageDialog(String hint, boolean reply, Comment c, boolean isClickIcon){
        if(emotionMainFragment == null){
            emotionMainFragment = new DJKeyboardMainFragment();
        }

        if(reply){
            emotionMainFragment.hideVideoMenu();
            if(!TextUtils.isEmpty(hint)){
                hint = String.format("%s: %s", getString(R.string.reply), hint);
            }else{
                hint = getString(R.string.comment_input_hint);
            }
        }else{
            emotionMainFragment.showVideoMenu();
            hint = getString(R.string.comment_input_hint);
        }
        emotionMainFragment.setHint(hint);
        emotionMainFragment.setListener(new DJKeyboardMainFragment.SendClickListener() {
            @Override
            public void onSendClick(String content, ResMetaInfo meta) {
                selectedWeibo.content = content;
                selectedWeibo.setListener(listen);
                selectedWeibo.writeComment(getActivity(), meta);
            }

            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
            }
        });
        emotionMainFragment.show(getActivity().getSupportFragmentManager(), "AudioPlayCommentDetailActivity");
    }

    DJKeyboardMainFragment emotionMainFragment;

    /**
     * Fan ranking result; only a GiftList response is shown, and any exception while building the
     * row is printed and dropped.
     */
    private SimpleRequestListener superFanslistener = new SimpleRequestListener(){

        @Override
        public void onRequestFinished(RequestObj obj) {
            try{
                if(obj != null && obj instanceof GiftList){
                    adapteFansList((GiftList) obj);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Favorite toggle result. It is ignored after the holder finishes. If the response is a
     * different object it carries the new flag over to this post, then updates the global favorite
     * list and asks post lists to refresh.
     */
    private SimpleRequestListener favorite = new SimpleRequestListener(){
        @Override
        public void onRequestFinished(RequestObj obj) {
            if(pvh.isFinished()){
                return;
            }
            if(obj instanceof WeiBo && obj != weibo){
                weibo.isfavorited = ((WeiBo) obj).isfavorited;
            }
            setFavoriteState();
            KShareApplication.getInstance().sendBroadcast(new Intent("BROADCAST_REFRESH_WEIBO_LIST"));
        }
    };

    private UserRelationship userRelationship;

    /**
     * Follow state result, from both the initial query and a follow action. Following hides the
     * button, and a follow request also logs an analytics event; otherwise the "unfollowed" icon
     * shows. On failure, error numbers -1000 and 109 are not shown to the user.
     */
    private SimpleRequestListener relationlistener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj request) {

            //判断当前Fragment是否已经销毁
            if(pvh == null || pvh.isFinished()){
                return;
            }
            dissmissAttentionDialog();
            try {
                follow_btn.setVisibility(View.VISIBLE);
                UserRelationship ship = (UserRelationship) request;
                if (ship.isFollow) {
                    follow_btn.setVisibility(View.GONE);
                    if(request.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow){
                        MobclickAgent.onEvent(getActivity(), "FocusSuccessedInPlayer");
                    }
                } else{
                    follow_btn.setImageResource(R.drawable.icon_status_unfollowed2);
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public void onRequestFailed(RequestObj request) {
            dissmissAttentionDialog();
            if(request.getErrno() != -1000 && request.getErrno() != 109){
                ToastUtils.show(getActivity(), ContextError.getErrorString(request.getErrno(), request.getErrObj()));
            }
        }
    };

    /**
     * Refreshes the follow button unless this is the user's own post. Anonymous users see the
     * follow button, which leads to login through checkLogin. A logged-in user gets a new
     * relationship query, and its object is the one attention later uses.
     */
    private void updateRelation() {
        if (!Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid)) {
            if(!Session.getCurrentAccount().isAnonymous()) {
                userRelationship = new UserRelationship();
                userRelationship.setListener(relationlistener);
                userRelationship.getRelationShipWithMe(weibo.uid);
            }else{
                follow_btn.setImageResource(R.drawable.icon_status_unfollowed2);
                follow_btn.setVisibility(View.VISIBLE);
            }
        }
    }

    private JX2PopupObject popup_obj;


    /**
     * Prepares the top-givers list for this post's author and fcid; refeshSuperGiftFans sends the
     * request.
     */
    private void initGiftList(WeiBo wb) {
        giftList = new GiftList(GiftList.GiftListType.FanChangGiftTopUser);
        giftList.uid = wb.uid;
        giftList.fcid = wb.fcid;
    }

    /**
     * 刷新超级礼物
     */
    private void refeshSuperGiftFans() {
        // The listener is set again on each call because adapteFansList replaces giftList with the
        // response object.
        giftList.setListener(superFanslistener);
        giftList.refresh();
    }

    /**
     * 显示用户头像墙 接口
     * @param gl
     */
    private void adapteFansList(GiftList gl) {
        if(pvh.isFinished() || !pvh.isCurrent()){
            return;
        }
        if(gl == null){
            return;
        }
        giftList = gl; //送礼排行榜
        LinearLayout llfans = (LinearLayout)root_view.findViewById(R.id.player_fans_list_layout);
        llfans.setOnClickListener(this);
        ViewGroup llphotos = (ViewGroup)llfans.findViewById(R.id.fansContainer);
        llphotos.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int fanCount = giftList.mGiftList.size();
        int fansShowCount = fanCount > 3 ? 3 : fanCount;
        Gift gift;
        for(int i = 0; i < fansShowCount; i++){
            gift  = giftList.mGiftList.get(i);
            Gift.SimpleUser su = gift.user;
            if(su != null){
                View head = inflater.inflate(R.layout.head_view_gift_user, null);
                ImageView imageview = (ImageView)head.findViewById(R.id.iv_icon);
                Glide.with(imageview.getContext())
                        .load(su.face)
                        .apply(new RequestOptions().placeholder(R.drawable.default_ovaled))
                        .into(imageview);
                llphotos.addView(head);
            }
        }
        TextView tvAllFans = (TextView)llfans.findViewById(R.id.tv_player_all_gift);
        if(fanCount > 0){
            tvAllFans.setVisibility(View.VISIBLE);
            tvAllFans.setText(R.string.player_fans_title);
        }else{
            tvAllFans.setText(R.string.player_no_fans_gift_btn);
        }
    }

    /**
     * Keeps the app's favorite tid list in line with this post's flag without adding duplicates,
     * then shows a success or cancel toast only when the change came from the menu.
     */
    private void setFavoriteState() {
        if (weibo.isfavorited) {
            if (!KShareApplication.getInstance().getFavoriteTidList().contains(weibo.tid)) {
                KShareApplication.getInstance().getFavoriteTidList().add(weibo.tid);
            }
        }  else {
            if (KShareApplication.getInstance().getFavoriteTidList().contains(weibo.tid)) {
                KShareApplication.getInstance().getFavoriteTidList().remove(weibo.tid);
            }
        }
        if (onClickFavorite) {
            onClickFavorite = false;

            Toaster.showShort(getActivity(), weibo.isfavorited ? R.string.favorites_succeed : R.string.favorites_cancel);

        }
    }


    /**
     * Resolves a drawable from a theme attribute, with the given drawable as fallback.
     */
    private int getResourceId(int attr, int drawable) {
        return AttrsUtils.getValueOfResourceIdAttr(getContext(), attr, drawable);
    }

    /**
     * The gift animation preference defaults to on and controls the small and big gift layers and
     * the danmaku row together.
     */
    private void showGiftView() {
        boolean gift_open = PreferencesUtils.loadPrefBoolean(getContext(), "KEY_PLAYER_GIFT_ANIM", true);
        giftAnimContainer.setVisibility(gift_open ? View.VISIBLE : View.GONE);
        bigGiftAnimContainer.setVisibility(gift_open ? View.VISIBLE : View.GONE);
        danmu_container.setVisibility(gift_open ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds and shows the share sheet with its action items. Each ItemInfo's first argument is
     * the number matched by the switch in onItemClick, so an item added here needs a case there.
     * Items depend on owner, dynamic, video, favorite and preference state; the climax tip is
     * hidden before the sheet opens.
     */
    private void showContextDialog() {
        if(weibo == null){
            return;
        }
        if(climax_tip_tv.getVisibility() == View.VISIBLE){
            climax_tip_tv.setVisibility(View.GONE);
        }
        final boolean isdynamic = weibo.isDynamicWeibo();
        final boolean isOwner = !TextUtils.isEmpty(weibo.uid) && (Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid));
        String playModeName = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getSetModeTip();
        ClimaxSp.MODE playMode = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getPlayMode();
        ArrayList<DialogManager.ItemInfo> itemInfos = new ArrayList<DialogManager.ItemInfo>(){
            {
                if(!isdynamic) {
                    // The play mode item offers the opposite of the current mode: whole songs
                    // offer climax-only and climax-only offers whole songs.
                    switch (playMode) {
                        case Whole:
                            int levicon = getResourceId(R.attr.panel_icon_listen_climax, R.drawable.panel_icon_listen_climax);
                            add(new DialogManager.ItemInfo(8, playModeName, levicon, R.drawable.icon_new));
                            break;
                        case OnlyClimax:
                            levicon = getResourceId(R.attr.panel_icon_listen_all, R.drawable.panel_icon_listen_all);
                            add(new DialogManager.ItemInfo(8, playModeName, levicon, R.drawable.icon_new));
                            break;
                    }
                    if (isOwner) {

                        if (weibo.isTop) {
                            int settop = getResourceId(R.attr.panel_icon_prioritize, R.drawable.panel_icon_prioritize);
                            add(new DialogManager.ItemInfo(6, "取消置顶", settop));
                        } else {
                            int settop = getResourceId(R.attr.panel_icon_prioritize, R.drawable.panel_icon_prioritize);
                            add(new DialogManager.ItemInfo(6, "置顶作品", settop));
                        }

                        String album = getString(R.string.change_room_bg);
                        int icon = getResourceId(R.attr.panel_icon_album, R.drawable.panel_icon_set_albumimg);
                        add(new DialogManager.ItemInfo(5, album, icon));
                    }
                }
                int ji = getResourceId(R.attr.panel_icon_playlist, R.drawable.panel_icon_playlist);
                add(new DialogManager.ItemInfo(7, "添加到合集", ji));

                {
                    if (weibo.isfavorited) {
                        int store = getResourceId(R.attr.panel_icon_fav_active, R.drawable.panel_icon_fav_active);
                        add(new DialogManager.ItemInfo(2, "取消收藏", store));
                    } else {
                        int store = getResourceId(R.attr.panel_icon_fav_inactive, R.drawable.panel_icon_fav_inactive);
                        add(new DialogManager.ItemInfo(2, "收藏", store));
                    }
                }
                if(weibo.canHePai()){
                    String hp = getString(R.string.txt_hepai);
                    int hpIcon = getResourceId(R.attr.panel_icon_hepai, R.drawable.ic_hp_w);
                    add(new DialogManager.ItemInfo(15, hp, hpIcon));
                }
                if(weibo.getMediaType().isVideo()){
                    String text = getContext().getString(R.string.save_to_album);
                    int icon = getResourceId(R.attr.panel_icon_down, R.drawable.wb_down_res);
                    add(new DialogManager.ItemInfo(11, text, icon, new DialogManager.ItemInfo.IAdapter() {
                        @Override
                        public View getView(DialogManager.ItemInfo item) {
                            View content = View.inflate(getActivity(), R.layout.item_down_video, null);
                            // The save item stays in the list but is dimmed when the post is
                            // neither the user's nor downloadable; its click case then refuses
                            // with a toast.
                            if(!(weibo.isMyWeibo() || weibo.isCanDown())) {
                                content.findViewById(R.id.ll_content).setAlpha(0.3f);
                            }
                            return content;
                        }
                    }));
                }
                if(PreferencesUtils.loadPrefBoolean(getContext(), "KEY_PLAYER_GIFT_ANIM", true)){
                    String text = getContext().getString(R.string.gift_animal);
                    int icon = getResourceId(R.attr.panel_icon_gift_active, R.drawable.panel_icon_roomgift_activated);
                    add(new DialogManager.ItemInfo(10, text, icon));
                }else{
                    String text = getContext().getString(R.string.gift_animal);
                    int icon = getResourceId(R.attr.panel_icon_gift_inactive, R.drawable.panel_icon_roomgift_inactivated);
                    add(new DialogManager.ItemInfo(10, text, icon));
                }
                if(Session.getCurrentAccount().getExtension().disable_pr == 1) {
                    int report = getResourceId(R.attr.panel_icon_nolike, R.drawable.panel_icon_nolike);
                    add(new DialogManager.ItemInfo(13, "不感兴趣", report));
                }
                int report = getResourceId(R.attr.panel_icon_report, R.drawable.panel_icon_abuse_report);
                add(new DialogManager.ItemInfo(1, "举报", report));
                //只有自己的歌曲才能删除
                if(isOwner && weibo.isOriginal()){
                    int delete = getResourceId(R.attr.panel_icon_delete, R.drawable.panel_icon_delete);
                    add(new DialogManager.ItemInfo(3, "删除", delete));
                }
                // 设置，
                if(isOwner && !isdynamic){
                    String text = getContext().getString(R.string.setting);
                    int icon = getResourceId(R.attr.panel_icon_setting, R.drawable.bb_panel_icon_setting);
                    add(new DialogManager.ItemInfo(12, text, icon));
                }
            }
        };
        // Two extra share targets are offered only for video posts that the user owns or may
        // download.
        final ArrayList<String> shareTypes = new ArrayList<String>(){
            {
                add(PlatformBaseView.SharePlatformType.WeChat.name());
                add(PlatformBaseView.SharePlatformType.WeChatMoments.name());
                if(weibo.getMediaType().isVideo()) {
                    if (weibo.isMyWeibo() || weibo.isCanDown()){
                        add(PlatformBaseView.SharePlatformType.KuaiShou.name());
                        add(PlatformBaseView.SharePlatformType.DouYin.name());
                    }
                }
                add(PlatformBaseView.SharePlatformType.PrivateMessage.name());
                add(PlatformBaseView.SharePlatformType.QQSSO.name());
                add(PlatformBaseView.SharePlatformType.QQ_QZONE.name());
                add(PlatformBaseView.SharePlatformType.Sina.name());
            }
        };
        // Marks the post as opened from the featured feed before it is shared.
        weibo.param_isJx = true;
        shareDialog = new OnekeyShare(weibo, getActivity(), shareTypes, itemInfos, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int position, String text, DialogManager.ItemInfo item) {
                // Reports and favorites act on the original post when this one is a forward.
                WeiBo wb = weibo;
                if(wb.replyTo != null) {
                    wb = wb.replyTo;
                }
                switch (position) {
                    case 0:
                        weibo.setVisible(weibo, weibo.is_private == 0 ? 1 : 0);
                        break;
                    case 1:
                        ReportUtil.goWebReport(getActivity(),null,weibo.tid,null
                                ,Session.getCurrentAccount().uid,wb.uid);
                        break;
                    case 2:
                        if (Session.getCurrentAccount().isAnonymous()) {
                            KShareUtil.tipLoginDialog(getActivity());
                            return;
                        }
                        onClickFavorite = true;
                        wb.setListener(favorite);
                        if (wb.isfavorited) {
                            wb.cancelStoreWeibo();
                        } else {
                            wb.storeUpWeibo();
                        }
                        break;
                    case 3:
                        if (Session.getCurrentAccount().isAnonymous()) {
                            KShareUtil.tipLoginDialog(getActivity());
                            return;
                        }
                        showDeleteWeiBoDialog();
                        break;
                    case 6:
                        if(weibo.isTop){
                            // 这里是取消置顶
                            weibo.delTop(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort("已取消置顶");
                                }
                            });
                        }else {
                            // Fetches the user's first 20 releases to count how many are already
                            // pinned. With exactly 3 a confirm dialog asks to replace the oldest;
                            // otherwise the post is pinned at once.
                            WeiBoList mZuopingWeiboList = new WeiBoList(WeiBoList.WeiBoListType.MyRelease2, 20);
                            mZuopingWeiboList.uid = Session.getCurrentAccount().uid;
                            mZuopingWeiboList.setListener(new SimpleRequestListener() {
                                @Override
                                public void onRequestFinished(RequestObj obj) {
                                    super.onRequestFinished(obj);
                                    try {
                                        int i = 0;
                                        int count = 0;
                                        while (i < mZuopingWeiboList.getList().size()) {
                                            WeiBo weibo = (WeiBo) mZuopingWeiboList.getList().get(i);
                                            if (weibo.isTop) {
                                                count += 1;
                                            }
                                            i += 1;
                                        }
                                        // 如果已经有3首置顶，弹窗
                                        if (count == 3) {
                                            showAddTopDialog();
                                        } else {
                                            weibo.addTop(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showShort("置顶成功");
                                                }
                                            });
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            mZuopingWeiboList.refresh();
                        }
                        break;
                    case 7:
                        if (Session.getCurrentAccount().isAnonymous()) {
                            KShareUtil.tipLoginDialog(getActivity());
                            return;
                        }
                        SongListListActivity.launch(getActivity(), true);
                        break;
                    // Switches the climax play mode and dismisses the sheet; each case returns so
                    // the common dismiss below is skipped. Switching to climax-only jumps to the
                    // marker start if the seek bar has one.
                    case 8:
                        ClimaxSp ss = ISp.BaseSp.getSp(getContext(), ClimaxSp.class);
                        switch (ss.getPlayMode()){
                            case Whole:
                                ss.setPlayMode(ClimaxSp.MODE.OnlyClimax, new SimpleRequestListener(){
                                    @Override
                                    public void onRequestFinished(final RequestObj obj) {
                                        super.onRequestFinished(obj);
                                        Toaster.showLongToast(getString(R.string.climax_mode_tip_climax));
                                        if(app_video_seekBar.getStartX() > 0){
                                            onClimaxX(app_video_seekBar.getStartX());
                                        }
                                    }
                                });
                                shareDialog.dismiss();
                                return;
                            case OnlyClimax:
                                ss.setPlayMode(ClimaxSp.MODE.Whole, new SimpleRequestListener(){
                                    @Override
                                    public void onRequestFinished(final RequestObj obj) {
                                        super.onRequestFinished(obj);
                                        Toaster.showLongToast(getString(R.string.climax_mode_tip_whole));
                                    }
                                });
                                shareDialog.dismiss();
                                return;
                            default:
                                shareDialog.dismiss();
                                return;
                        }
                    // Flips the gift animation preference, shows the toast for the new state and
                    // applies it to the containers at once.
                    case 10: {
                        boolean gift_open = PreferencesUtils.loadPrefBoolean(getContext(), "KEY_PLAYER_GIFT_ANIM", true);
                        Toaster.showShortToast(getString(gift_open ? R.string.gift_show_closed : R.string.gift_show_opened));

                        PreferencesUtils.savePrefBoolean(getContext(), "KEY_PLAYER_GIFT_ANIM", !gift_open);

                        showGiftView();
                        break;
                    }
                    case 11:{
                        if(!weibo.isMyWeibo() && !weibo.isCanDown()){
                            Toaster.showShort(getActivity(), "作者已关闭下载功能");
                            return;
                        }
                        String touhouURL = weibo.getFanchangSong().baseURL;
                        showDowningDialog(touhouURL, weibo.song_name);
                        break;
                    }
                    case 12:{
                        boolean isVideo = weibo.isDynamicWeibo()? weibo.isDynamicVideo() : weibo.getMediaType().isVideo();
                        SongPrivateSetFragment.getInstance(weibo.tid, weibo.is_download, weibo.is_private, isVideo, weibo)
                                .show(getChildFragmentManager(), SongPrivateSetFragment.class.getSimpleName());
                        break;
                    }
                    // Removes this item from the feed adapter, then 500 ms later posts a UIEvent
                    // carrying the item so other views can react.
                    case 13: {
                        IBaseAdapter ad = pvh == null ? null : pvh.getAdapter();
                        if(ad == null){
                            return;
                        }
                        ad.remove(data);
                        KShareApplication.getInstance().getHandler().postDelayed(()->{
                            UIEvent ui = new UIEvent(16);
                            ui.obj = data;
                            EventBus.getDefault().post(ui);
                        }, 500);
                        break;
                    }
                    case 15:
                        if(weibo.hepai == 1){
                            RecordFragmentActivity.launchHePai(getActivity(), weibo.totid);
                        }else{
                            RecordFragmentActivity.launchHePai(getActivity(), weibo);
                        }
                        break;
                }
                shareDialog.dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
        shareDialog.setShowTitle(false);
        shareDialog.show();
    }

    /**
     * Only events for this post's tid, and only for logged-in users, are handled. Type 117
     * refreshes the follow state, the post details and the host's comment list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent event){
        if(event == null || Session.getCurrentAccount().isAnonymous()){
            return;
        }
        if(weibo == null || !TextUtils.equals(weibo.tid, event.data)){
            return;
        }
        if(event.type == 117){
            updateRelation();
            showWeiBoInfo();
            MainHostActivity ma = MainHostActivity.get();
            if(ma != null){
                ma.refreshComment();
            }
        }
    }

    /**
     * Applies a permission toggle from the settings sheet. "hepai" flips is_hepai on the server
     * and, only for errno -1000, posts the new value; it then matches neither of the checks below.
     * Other types need isFlip and this post's tid, then toggle download or private visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionSettingEvent(WeiboPermissionSetEvent event) {
        ULog.d(TAG, "weibopermissionEvent:" + event.toString());
        if(TextUtils.equals(event.getType(), "hepai")){
            weibo.setCanHePai(weibo, weibo.is_hepai == 1 ? false : true, new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    if (obj.getErrno() != -1000) {
                        return;
                    }
                    VideoCanDownSetEvent event = new VideoCanDownSetEvent(weibo.is_hepai);
                    event.type = "hepai";
                    EventBus.getDefault().post(event);
                }
            });
        } else if(!event.isFlip() || !TextUtils.equals(event.getTid(), weibo.tid)){
            return;
        }
        if(TextUtils.equals(event.getType(), "down")){
            weibo.setCanDown(weibo, !(weibo.is_download == 1));
        } else if (TextUtils.equals(event.getType(), "private")) {
            weibo.setVisible(weibo, weibo.is_private == 0 ? 1 : 0);
        }
    }
    /**
     * 显示正在下载文件dialog
     */
    public void showDowningDialog(final String songurl, final String filename ) {
        if (TextUtils.isEmpty(songurl)) {
            Toast.makeText(getActivity(), "下载地址不正确...", Toast.LENGTH_SHORT).show();
            return;
        }
        if(android.os.Build.VERSION.SDK_INT > 29){
            DownLoadVideoDialog.getInstance(songurl, filename).show(getChildFragmentManager(),DownLoadVideoDialog.class.getName());
        }else {
            AcTedRxPermission
                    .with(getActivity())
                    .setRationaleTitle(R.string.permission_title)
                    .setRationaleMessage(R.string.permission_write_storage_message)
                    .setRationaleConfirmText(R.string.permission_confirm)
                    .setDeniedMessage("无存储权限，请在【设置】中开启")
                    .setGotoSettingButtonText("设置")
                    .setDeniedCloseButtonText("关闭")
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request()
                    .subscribe(
                            new Action1<TedPermissionResult>() {
                                @Override
                                public void call(TedPermissionResult tedPermissionResult) {
                                    if (tedPermissionResult.isGranted()) {
                                        Session.getSharedSession().whenHasSDCheckAndInitRObjAndProgress();
                                        DownLoadVideoDialog.getInstance(songurl, filename).show(getChildFragmentManager(),DownLoadVideoDialog.class.getName());
                                    }
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                }
                            }
                    );
        }
    }
    /**
     * Confirms pinning when three works are already pinned; only the positive button pins.
     */
    private void showAddTopDialog(){
        ((MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("提示")
                .setMessage("最多只能设置三首主打歌确定继续置顶会替换掉最早设置的主打歌")
                .setNegativeButtonText(R.string.cancel)
                .setPositiveButtonText(R.string.ok)
                .show())
                .setISimpleDialogListener(new ISimpleDialogListener() {
                    @Override
                    public void onPositiveButtonClicked(int i) {

                        weibo.addTop(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort("置顶成功");
                            }
                        });

                    }

                    @Override
                    public void onNegativeButtonClicked(int i) {
                    }
                })
        ;
    }

    /**
     * Seek bar touch handling. Pressing hides the overlays and the lyric and shows the time label.
     * Releasing restores them, with the sing button only for non-dynamic or ad posts, the lyric
     * only if its stored state is VISIBLE, the danmaku row by preference and the login bar for
     * anonymous users. Every event then updates the label: progress 25 of a 200000 ms track gives
     * 50000 ms.
     */
    public void onSeekBarStatus(MotionEvent event) {
        int eventAction = event.getAction();
        if(red_layout_rl == null || content_list == null || bottom_layout_ll == null || rl_iwant_sing == null || scoll_time_ll == null || lyricView == null){
            return;
        }
        if(eventAction == MotionEvent.ACTION_DOWN){// 按下
            isSeekBarPressing = true;
            red_layout_rl.setVisibility(View.GONE);
            content_list.setVisibility(View.GONE);
            bottom_layout_ll.setVisibility(View.GONE);
            rl_iwant_sing.setVisibility(View.GONE);
            scoll_time_ll.setVisibility(View.VISIBLE);
            lyricView.setVisibility(View.GONE);
            danmu_container.setVisibility(View.GONE);
            oneKeyLoginVw.setVisibility(View.GONE);
        }else if(MotionEvent.ACTION_UP == eventAction||MotionEvent.ACTION_CANCEL==eventAction){
            isSeekBarPressing = false;
            red_layout_rl.setVisibility(View.VISIBLE);
            content_list.setVisibility(View.VISIBLE);
            bottom_layout_ll.setVisibility(View.VISIBLE);
            scoll_time_ll.setVisibility(View.GONE);
            if (!weibo.isDynamicWeibo() || weibo.isAd()) {
                rl_iwant_sing.setVisibility(View.VISIBLE);
            }
            if(lyricView.getTag() != null && (Integer) lyricView.getTag()== View.VISIBLE){
                lyricView.setVisibility(View.VISIBLE);
            }
            boolean gift_open = PreferencesUtils.loadPrefBoolean(getContext(), "KEY_PLAYER_GIFT_ANIM", true);
            danmu_container.setVisibility(gift_open ? View.VISIBLE : View.GONE);
            if (Session.getCurrentAccount().isAnonymous()) {
                oneKeyLoginVw.setVisibility(View.VISIBLE);
            }
        }
        long duration = video_view.getPlayer().getDuration();
        int progress = app_video_seekBar.getProgress();
        ULog.d(TAG, " p:" + progress + "  duration:" + duration);
        float percent = 1f * progress / 100;
        scoll_time_ll.setScrollTimeTv(duration,(long) (duration * percent));
    }

    /**
     * Asks before deleting. isdeleted is set true before the request so WeiboDeleteListener can
     * check it when the reply comes back.
     */
    private void showDeleteWeiBoDialog() {
        String title = weibo.isDynamicWeibo() ? "您确定删除该日常吗？" : "您确定删除该歌曲吗？";
        ((MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("确定删除？")
                .setMessage(title)
                .setNegativeButtonText(R.string.cancel)
                .setPositiveButtonText(R.string.ok)
                .show())
            .setISimpleDialogListener(new ISimpleDialogListener() {
                @Override
                public void onPositiveButtonClicked(int i) {
                    if (weibo != null) {
                        weibo.isdeleted = true;
                        weibo.setListener(new WeiboDeleteListener());
                        weibo.deleteWeibo();
                    }
                }

                @Override
                public void onNegativeButtonClicked(int i) {
                }
            });
    }

    /**
     * Returns false and opens the login prompt for anonymous users.
     */
    private boolean checkLogin() {
        if(Session.getCurrentAccount().isAnonymous()){
            KShareUtil.tipLoginDialog( getActivity());
            return false;
        }
        return true;
    }

    private void showAttentionDialogIfNeeded(final boolean isFollow) {


    }
    /**
     * Follows the author using the relationship object built by updateRelation; before that query
     * has run, nothing is sent.
     */
    private void attention(boolean follow) {
        if(userRelationship != null && weibo != null){
            userRelationship.param_isJx = true;
            userRelationship.follow(weibo.uid, "tid", weibo.roottid);
        }
    }

    private void dissmissAttentionDialog() {


    }

    /**
     * Set when the menu opens for a post whose fcid is not yet in the stored "forward" string.
     * onResume clears it and reloads the post if the fcid has since appeared, so counts change
     * after a share.
     */
    private boolean check_forward = false;

    @Override
    public void onClick(View v) {
        onClick(v, v.getId());
    }

    /**
     * Click dispatcher keyed by view id. The view can be null on the long-press path and on the
     * avatar fallback, and only the follow and root branches read it. check_forward is cleared on
     * every click and set again only by the forward branch.
     */
    public void onClick(View v, int id) {
        check_forward = false;
        if(R.id.follow_btn == id){
            if(!checkLogin()){
                return;
            }
            showAttentionDialogIfNeeded(userRelationship != null ? userRelationship.isFollow : false);
            LoginRecoder.on_player_attention(getContext(), true);
            // Already following: the button hides and no request is sent.
            if(userRelationship != null && userRelationship.isFollow){
                v.setVisibility(View.GONE);
                return;
            }
            attention(true);
        } else if(R.id.rl_forword == id){
            // 菜单栏
            if(weibo.isDynamicWeibo()){
                showContextDialog();
                return;
            }
            // Private works cannot be shared, so the menu is not opened for them.
            if(weibo.isPrivate()){
                ToastUtil.showShort(getActivity().getString(R.string.private_cant_share));
                return;
            }
            String cache = PreferencesUtils.loadPrefString(getContext(), "forward", "");
            String fcid = weibo == null ? null : weibo.fcid;
            check_forward = cache != null && fcid != null && cache.indexOf(fcid) < 0;
            showContextDialog();
        }else if(R.id.player_fans_list_layout == id){
            // 送礼排行榜
            if(giftList == null || giftList.mGiftList == null || giftList.mGiftList.size() == 0 ){
                if(Session.getCurrentAccount().isAnonymous()) {
                    LoginByThirdActivity.launch(getActivity());
                }else{
                    showGiftDialog();
                }
                return;
            }
            // Keeps doStop from pausing while the gift ranking page is open; doResume sets the
            // flag back to true.
            do_pause = false;
            // 送礼排行榜
            String url = UrlConfig.getConfigUrl("url_richnecks") + "?fcid=" + weibo.fcid;
            PlayGiftActivity2.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().title("礼物榜").titleTransparent(true).url(url), this.weibo);
        } else if(R.id.iv_icon == id || R.id.rl_comment == id){
            // 评論
            if(Session.getCurrentAccount().isAnonymous()){
                KShareUtil.tipLoginDialog(getActivity());
                LoginRecoder.on_player_comment(getContext(), false);
                return;
            }
            LoginRecoder.on_player_comment(getContext(), true);
            // Comments from the bar go to this post; the flag tells the keyboard whether the emoji
            // icon was tapped.
            selectedWeibo = null;
            selectedWeibo = weibo;
            sendMessageDialog(null, false, null, id == R.id.iv_icon);
        } else if(R.id.rl_gift == id){
            if(Session.getCurrentAccount().isAnonymous()) {
                LoginByThirdActivity.launch(getActivity());
                return;
            }
            showGiftDialog();
        }else if(root_view == v){
            if(weibo == null){
                return;
            }
            if(weibo.isImgOrTxt()) {
                if(imgtxt_counter == null){
                    return;
                }
                // For posts without media a visible pause icon means the fake playback is stopped,
                // so the tap restarts it, and otherwise stops it.
                boolean playing = iv_play_pause.getVisibility() == View.VISIBLE;
                if (playing) {
                    onVideoStart();
                    imgtxt_counter.start();
                } else {
                    onVideoPause();
                    imgtxt_counter.stop();
                }
            }else {
                if (video_view == null) {
                    return;
                }
                if (video_view.isPlaying()) {
                    video_view.pause();
                } else {
                    video_view.start();
                }
            }
        } else if(R.id.rl_comment2 == id){
            // 评论
            MainHostActivity ma = MainHostActivity.get();
            if(ma == null){
                return;
            }
            ma.showComment(true);
        }else if(R.id.nickname_container == id){
            MainHostActivity ma = MainHostActivity.get();
            if(ma == null){
                return;
            }
            // The zone page is built lazily. If the host can show it, the tap ends there;
            // otherwise the author's zone opens as a separate activity.
            if(ma.getZoneFragment() == null){
                WeiBo w = weibo;
                if(weibo.replyTo != null){
                    w = weibo.replyTo;
                }
                ma.initZoneFragment(this, w, this);
            }
            if(ma.showZone()){
                return;
            }
            KShareUtil.hideSoftInputFromActivity(getActivity());
            WeiBo wb = weibo;
            if(weibo.replyTo != null){
                wb = weibo.replyTo;
            }
            Account account = new Account(wb.username);
            account.uid = wb.uid;
            ZoneActivity.launch(getActivity(), account);
        }else if(R.id.headTitle == id){
            if(weibo == null || weibo.getFanchangSong() == null){
                return;
            }
            if(weibo.isDynamicWeibo()){
                return;
            }
            SimpleAccompanyActivity.launch(getActivity(), weibo.getFanchangSong());
        }else if(R.id.rl_iwant_sing ==id){
            // Ad posts open their ad link through the square entry helper, and parse errors are
            // only logged. Other posts start hepai recording, include the post, or start singing
            // the song, in that order.
            if(weibo.isAd()){
                try {
                    GuangChang.Item item = URLUtils.parseUrlToItem(weibo.ad_link);
                    UIUtils.GuangChangItemEntryReal(getActivity(), item, true, true);
                } catch (Exception e) {
                    ULog.e(TAG, "", e);
                }
            }else {
                if (weibo.hepai == 1) {
                    RecordFragmentActivity.launchHePai(getActivity(), weibo.totid);
                    return;
                }
                if (canInclude) {
                    include();
                } else {
                    downSong();
                    VisitRecoder.on_iwantsing_click(getContext());
                }
            }
        }else if(R.id.player_user_photo == id){
            // The avatar first lets the status object handle the tap; if it does not, the tap acts
            // like the nickname.
            if(user_st != null && user_st.onClick(getActivity())) {
            } else {
                onClick(null, R.id.nickname_container);
            }
        }
    }

    /**
     * Starts recording the song. Songs whose uid parses to zero or less are local and refused; an
     * unparseable uid is let through. A deleted invite also stops it. A clone of the song gets the
     * chorus fields and the cut range, and a song with climax info has its cut and line limits
     * reset so the whole song is offered. Video invites use the dialog form without the post.
     */
    private void downSong() {
        Song song = weibo.getSong();
        if(song == null){
            return;
        }
        try {
            if (Integer.parseInt(song.uid) <= 0) {
                Toaster.showShortAtCenter(getActivity(), getString(R.string.user_local_song_error));
                return;
            }
        }catch (Exception e){}

            WeiBo wb = weibo.getInviteWeibo();
            if (wb != null && wb.isDeleted()) {
                KShareUtil.showToast(getActivity(), getContext().getString(R.string.invite_deleted));
                return;
            }
        // The local file path is set on the original song before cloning, so the copy carries it
        // too.
        song.fileURL = CommonUtil.getSongsDir() + "/" + song.uid;
        Song tmp;
        try {
            tmp = (Song) song.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            tmp = song;
        }
        if (song.is_invite) {
            tmp.fcid = song.fcid;
            tmp.is_hechang = true;
            tmp.userId = song.userId;
            tmp.cut_start_time = weibo.cut_start_time;
            tmp.cut_end_time = weibo.cut_end_time;
        }
        if(wb != null && song.is_invite){
            tmp.media = wb.media;
        }
        ULog.out("singClimax=" + tmp.mClimaxInfo);
        if (tmp.mClimaxInfo != null) {
            tmp.cut_start_time = 0;
            tmp.cut_end_time = 0;
            tmp.startLine = -1;
            tmp.endLine = -1;
        }
        if (wb != null && wb.getMediaType() == WeiBo.MediaType.Video) {
            DialogUtil.showRecordDialog(tmp, getActivity(), true, false, null);
        } else {
            DialogUtil.showRecordDialog(tmp, getActivity(), true, false, null, weibo);
        }
    }

    /**
     * Shows the pause icon, stops danmaku and reports the listening time counted so far.
     */
    @Override
    public void onVideoPause() {
        ULog.d("上报", "*********onVideoPause******");
        iv_play_pause.setVisibility(View.VISIBLE);
        gift_danmu_handler.stopGiftDanMu();
        uploadListenTime();
    }

    private int playMode;
    private boolean initHasPaused;

    /**
     * Player started: hides the pause icon, starts danmaku after a delay and applies the global
     * mute. The saved play_net mode can then pause the first play: mode 2 pauses the item at
     * adapter position 0 once per process through the static flag, and mode 1 pauses once per page
     * off a type-1 network. The pause is posted, so it runs after this callback returns.
     */
    @Override
    public void onVideoStart() {
        iv_play_pause.setVisibility(View.GONE);
        gift_danmu_handler.startGiftDanMuDelay();
        if (KShareApplication.isMute) {
            video_view.setVolume(0, 0);
        }
        if(2 == playMode){
            if(((RecyclerView.ViewHolder)pvh).getAdapterPosition() == 0){
                if(!firstHasPauseed){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            video_view.pause();
                        }
                    });
                    firstHasPauseed = true;
                }
            }
        }else if(1 == playMode){
            // 非wifi网络下首次播放暂停
            if(NetworkUtils.getNetWorkType(getActivity()) != 1) {
                if(!initHasPaused) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            video_view.pause();
                        }
                    });
                    initHasPaused = true;
                }
            }
        }

        // Passes the track length to the seek bar so its climax positions map to times.
        app_video_seekBar.setDuration(video_view.player.getDuration());

        // In climax-only mode with both markers set, playback jumps to the climax start as soon as
        // it begins.
        if(app_video_seekBar.getStartX() > 0
                && app_video_seekBar.getEndX() > 0
                && ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getPlayMode() == ClimaxSp.MODE.OnlyClimax
                && app_video_seekBar.getWidth() > 0){
            onClimaxX(app_video_seekBar.getStartX());
        }
    }

    /**
     * Any volume event lifts the app-wide mute and restores full volume on this page's player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeEvent(VolumeEvent event){
        if(KShareApplication.isMute){
            if(video_view != null){
                video_view.setVolume(1, 1);
            }
            KShareApplication.isMute = false;
        }
    }
    @Override
    public void onClimaxClic(long time){
    }

    /**
     * Seeks to the climax start given as a pixel x on the seek bar, only in climax-only mode and
     * only on the current page. The position is a fraction of the bar width: x 300 on a 1000 px
     * bar seeks to 0.3 of the track. Seek errors are dropped.
     */
    @Override
    public void onClimaxX(int x) {
        if(x == 0 || video_view == null || app_video_seekBar == null || pvh == null || !pvh.isCurrent()
                || fragment == null){
            return;
        }
        boolean isOnlyClimax = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getPlayMode() == ClimaxSp.MODE.OnlyClimax;
        if(!isOnlyClimax){
            return;
        }
        try {
            float f = (float)x / app_video_seekBar.getWidth();
            ULog.d(TAG, "progress:" + f);
            video_view.seekTo(f);
        }catch (Exception e){}
    }

    /**
     * Player progress tick. Within one second of the end the listening time is uploaded and the
     * counter reset. The seek bar shows a whole percentage: 45000 of 180000 ms gives 25. Lyrics
     * follow only while playing.
     */
    @Override
    public void onVideoProgress(long current, long duration) {
        if(isSeekBarPressing){
            return;
        }
        if(Math.abs(duration - current) < 1000){
            uploadListenTime();
            synchronized (this) {
                mTotalListen = 0;
            }
        }
        int p = duration == 0 ? 0 : (int) (100 * current / duration);
        if(app_video_seekBar.getStartX() > 0
                && app_video_seekBar.getEndX() > 0
                && ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getPlayMode() == ClimaxSp.MODE.OnlyClimax
                && app_video_seekBar.getWidth() > 0){
            // The climax end as a percentage: endX 600 on a 1000 px bar gives 60. Progress of 60
            // or 61 jumps back to the start; the two-point window still catches a tick that lands
            // just past the end, and later positions play on.
            int end = app_video_seekBar.getEndX() * 100 / app_video_seekBar.getWidth();
            ULog.d(TAG, "判断高潮结束 end:" + end + " 当前进度 progress:" + p);
            if(p >= end && p < end + 2){
                onClimaxX(app_video_seekBar.getStartX());
                return;
            }
        }
        app_video_seekBar.setProgress(p);
        if(video_view != null && video_view.isPlaying()){
            updateLyric(current);
        }
    }

    /**
     * 歌词滚动
     */
    private void updateLyric(long current) {
        // Cut songs start lyric time at the cut start. The offset is the smaller of the cut start
        // and 1000 ms: with a cut start of 30000, position 5000 shows lyric time 34000, and
        // positions under 1000 stay at 30000.
        if(weibo.cut_start_time > 0 && weibo.cut_end_time > 0){
            int offset = weibo.cut_start_time < 1000 ? (int)weibo.cut_start_time : 1000;
            if(current - offset < 0){// 时间轴小于偏移量
                LyricController.getInstance().updateByTime(weibo.cut_start_time , false);
            }else{
                LyricController.getInstance().updateByTime(weibo.cut_start_time + current - offset, false);
            }
        }else{
            LyricController.getInstance().updateByTime(current, false);
        }
    }

    @Override
    public void onVideoPlayComplete() {
        ULog.d(TAG, "......onVideoPlayComplete......");
    }

    /**
     * Reports paused when there is no post; posts without media use the pause icon, and others ask
     * the player.
     */
    @Override
    public boolean isPaused() {
        if(weibo == null){
            return true;
        }
        if(weibo.isImgOrTxt()){
            return iv_play_pause.getVisibility() == View.VISIBLE;
        }
        return !(video_view != null && video_view.isPlaying());
    }

    /**
     * Only a seek that did not come from a user touch, with seeking set, is treated as the end of
     * a drag.
     */
    void setSeekProgress(boolean fromUser, int time, boolean seeking) {
        if(!fromUser){
            if(seeking){
                onStopTrackingTouch();
            }
        }
    }

    /**
     * End of a seek drag. Posts without media restart the fake timer if it was paused. Media posts
     * seek to the bar's percentage (60 means 0.6 of the track) and start playing if they were
     * paused.
     */
    public void onStopTrackingTouch() {
        if(imgtxt_counter != null){
            boolean img_playing = iv_play_pause.getVisibility() == View.VISIBLE;
            if(img_playing){
                imgtxt_counter.start();
                iv_play_pause.setVisibility(View.GONE);
                onVideoStart();
            }
            return;
        }
        if(video_view != null && video_view.getPlayer() != null) {
            float p = app_video_seekBar.getProgress() / 100f;
            video_view.seekTo(p);
            if(!video_view.isPlaying()){
                video_view.start();
            }
        }
    }

    /**
     * Drawing targets for the gift danmaku handler.
     */
    @Override
    public ViewGroup getBigGiftView() {
        return big_gift_anim_container;
    }

    @Override
    public FrameLayout getGiftAnimateView() {
        return gift_anim_container;
    }

    @Override
    public View getGiftDanMuView() {
        return giftDanMuView;
    }

    /**
     * Pauses only when the holder's tab is selected; other tabs manage their own stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(pvh.tabSelected()) {
            this.doStop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ULog.d(TAG, "jx2player onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        ULog.d(TAG, "jx2player onStart");
    }

    /**
     * Resumes playback on the selected tab, reloads the post if a share added it to the forward
     * list, toggles the logged-out placeholders and shows the songlist bar.
     */
    @Override
    public void onResume() {
        ULog.d(TAG, "jx2player onResume");
        super.onResume();
        if(pvh.tabSelected()) {
            this.doResume();
        }
        if(check_forward){
            check_forward = false;
            String before = PreferencesUtils.loadPrefString(getContext(), "forward", "");
            String fcid = weibo == null ? null : weibo.fcid;
            if(before != null && fcid != null && before.indexOf(fcid) >= 0){
                showWeiBoInfo();
            }
        }
        if (Session.getCurrentAccount().isAnonymous()) {
            unloginHoldVw.setVisibility(View.VISIBLE);
            unloginHoldVw2.setVisibility(View.VISIBLE);
        }else{
            unloginHoldVw.setVisibility(View.GONE);
            unloginHoldVw2.setVisibility(View.GONE);
        }
        showSonglistInfo();
    }

    private SongList songlist;
    /**
     * Shows the songlist bar for logged-in users when the post belongs to a songlist. A tap,
     * guarded against double taps, loads the list page around this post, drops fctype 3 entries
     * whose first media item is not a video, and opens the list player at this post.
     */
    private void showSonglistInfo() {
        if( songlist == null || Session.getCurrentAccount().isAnonymous()){
            return;
        }
        bottom_layout_ll.setPadding(0, 0,0,0);
        TextView name = (TextView) compilations_ll.findViewById(R.id.compilations_name_tv);
        compilations_ll.setVisibility(View.VISIBLE);
        name.setText(songlist.getName());
        compilations_ll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                final com.garretra.kshare.requestobjs.SongList mSongList = new com.garretra.kshare.requestobjs.SongList();
                mSongList.slid = songlist.getSlid();
                mSongList.getSongListCurPage(weibo.tid);
                mSongList.setListener(new SimpleRequestListener(){
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        super.onRequestFinished(obj);
                        if(getActivity() == null || getActivity().isFinishing()){
                            return;
                        }
                        if(mSongList.songCollectList.songlist == null
                                ||mSongList.songCollectList.songlist.size() == 0  ){
                            return;
                        }
                        Iterator<WeiBo> it1 = mSongList.songCollectList.songlist.iterator();
                        while(it1.hasNext()){
                            WeiBo w = it1.next();
                            if(w.fctype == 3 && (w.mediaContent  == null || w.mediaContent .size() <= 0 || !"video".equals(w.mediaContent .get(0).getType()))){
                                it1.remove();
                            }
                        }
                        PlayerFragmentActivity.launch(getActivity(), weibo, mSongList.songCollectList.songlist,
                                true, songlist.getSlid());
                    }
                });
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Play-on-network mode read once; onVideoStart uses it to decide the first-play pause.
        playMode = PreferencesUtils.loadPrefInt(getContext(), "play_net", 0);
    }
    /**
     * After logging in, red bag data is reloaded for this post.
     */
    @Override
    protected void onLoginBack() {
        super.onLoginBack();
        if (redBagViewContainer !=null) {
            redBagViewContainer.getData(weibo.tid);
        }
    }

    /**
     * Pauses the current feed page from elsewhere. It sets do_pause first so doStop does not
     * return early.
     */
    public static void stopIfNeeded() {
        MainHostActivity ma = MainHostActivity.get();
        if(ma == null || ma.isFinishing()){
            return;
        }
        PlayerViewHolder pvh = ma.getJX2PVH();
        if(pvh == null || pvh.the_fragment == null || !(pvh.the_fragment instanceof JX2PlayerFragment)){
            return;
        }
        JX2PlayerFragment actor = (JX2PlayerFragment) pvh.the_fragment;
        do_pause = true;
        actor.doStop();
    }

    /**
     * Static, so one value is shared by every page. When false, doStop does nothing; doResume and
     * stopIfNeeded set it back to true.
     */
    public static boolean do_pause = true;
    /**
     * Static flag so the first-item pause in mode 2 happens once for the whole process.
     */
    public static boolean firstHasPauseed;

    /**
     * Pauses the player and danmaku, detaches the lyric view and resets the shared lyric
     * controller, disables host paging and unregisters from EventBus, so paused pages get no
     * events until doResume.
     */
    @Override
    public void doStop() {
        if(!do_pause){
            return;
        }
        if(video_view != null){
            video_view.pause();
        }
        if(gift_danmu_handler != null){
            gift_danmu_handler.stopGiftDanMu();
        }
        if(lyricView != null && LyricController.getInstance().hasRender(lyricView)){
            LyricController.getInstance().removeRender(lyricView);
            LyricController.getInstance().onLyricChangge(null);
            LyricController.getInstance().updateByTime(0, false);
        }
        MainHostActivity ma = MainHostActivity.get();
        if(ma != null){
            ma.enableWorkspace(false);
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A rightward scroll builds the zone page for the post's author, or the original author for
     * forwards, if the host has none yet.
     */
    @Override
    public void scrollBy(int x, int y) {
        if(x <= 0){
            return;
        }
        MainHostActivity ma = MainHostActivity.get();
        if(weibo != null && video_view != null && ma != null && !ma.isFinishing() && ma.workspace != null && ma.getZoneFragment() == null) {
            WeiBo w = weibo;
            if(weibo.replyTo != null){
                w = weibo.replyTo;
            }
            ma.initZoneFragment(this, w, this);
        }
    }

    /**
     * Resumes only while the workspace is on page 0. A player with no data source is loaded
     * through beginPlayer first. Danmaku restarts, a detached lyric view is bound again from the
     * saved text, and the follow state refreshes after 500 ms. Paging and EventBus events go back
     * to this page.
     */
    @Override
    public void doResume() {
        if(!do_pause){
            do_pause = true;
        }
        if(weiboshow == null || video_view == null){
            return;
        }
        MainHostActivity ma = MainHostActivity.get();
        if(ma != null) {
            if(ma.getWorkspaceIdx() != 0){
                return;
            }
            boolean isInJx1 = video_view.getPlayer() != null && video_view.getPlayer().getDataSource() != null;
            if(!isInJx1){
                ULog.d(TAG, "resume player: "+ video_view.getPlayer());
                beginPlayer();
            }
            video_view.start();
            if (gift_danmu_handler != null) {
                gift_danmu_handler.startGiftDanMu();
            }
            if(lyricView != null && lyricContent != null && !LyricController.getInstance().hasRender(lyricView)) {
                LyricManager.getInstance().setCurrentLyric(lyricContent, null);
                bindLyricRender();
            }
            KShareApplication.getInstance().getHandler().postDelayed(()->{
                updateRelation();
            }, 500);
            ma.workspace.setEnabled(true);
            ma.setOnViewChangedListener(this);
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
        }
    }

    /**
     * 非16:9画面时，把歌词移到画面上方显示
     */
    private void adjustLyric() {
        if(pvh == null || pvh.isFinished()){
            return;
        }
        if(weibo == null || video_view == null){
            return;
        }
        if(lyricView == null || root_view == null || lyricView.getParent() == root_view || lyricView.getVisibility() != View.INVISIBLE){
            return;
        }
        IMediaPlayer mp = video_view.getPlayer();
        int video_width = mp == null ? 0 : mp.getVideoWidth();
        int video_height = mp == null ? 0 : mp.getVideoHeight();
        if(Constants.is169(video_width, video_height)){
            setLyricShowStatus(View.VISIBLE);
            return;
        }
        View parent;
        if(!weibo.getMediaType().isVideo()){
            if(!player_image_view.hasAlbum()){
                setLyricShowStatus(View.VISIBLE);
                return;
            }
            // Image posts show a square of screen width, so that square stands in for the video
            // size.
            video_width = DisplayUtils.getDisplayWidth(getContext());
            parent = (View) player_image_view.getParent();
            video_height = video_width;
        }else{
            parent = video_view;
        }
        if(video_width <= 0 || video_height <= 0 || parent == null){
            return;
        }
        int width = parent.getWidth();
        int height = parent.getHeight();
        if(width <= 0 || height <= 0){
            return;
        }
        try {
            // Example: a 1080×1920 parent with square content gives show_height 1080 and a gap of
            // 420 above it; a 60 px lyric and 10 dp (30 px at 3×) leave a top margin of 330. A gap
            // of zero or less keeps the lyric where it is.
            int show_height = video_height * width / video_width;
            ViewGroup lyric_parent = (ViewGroup) lyricView.getParent();
            ViewGroup.MarginLayoutParams old_lp = (ViewGroup.MarginLayoutParams) lyricView.getLayoutParams();
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, old_lp.height);
            int top = (height - show_height) / 2 - lyricView.getHeight() - DisplayUtils.dip2px(getContext(), 10);
            if(top > 0){
                lp.topMargin = top;
                lyric_parent.removeView(lyricView);
                root_view.addView(lyricView, lp);
                // Moving the lyric to the top pushes the ranking view down to a 16 dp top margin.
                AnchorRankView rank = (AnchorRankView) root_view.findViewById(R.id.rank_view);
                if(rank != null){
                    ((ViewGroup.MarginLayoutParams) rank.getLayoutParams()).topMargin = DisplayUtils.dip2px(getContext(), 16);
                }
            }
        } catch (Exception e){
        } finally {
            if(lyricView != null){
                setLyricShowStatus(View.VISIBLE);
            }
        }
    }

    /**
     * 获取弹幕和礼物列表
     */
    private void initDanMuAndGift() {
        giftDanMuList = new GiftDanMuList();
        giftDanMuList.fcid = weibo.fcid;
        giftDanMuList.setListener(new RequestObj.RequestListener() {
            @Override
            public void onRequestStarted(RequestObj requestObj) {
            }

            @Override
            public void onRequesting(RequestObj requestObj) {
            }

            @Override
            public void onRequestFailed(RequestObj requestObj) {
            }

            @Override
            public void onRequestFinished(RequestObj requestObj) {
                root_view.postDelayed(giftDanMuRunnable,7000);
            }

            @Override
            public void onRequestCancel(RequestObj requestObj) {
            }
        });
        giftDanMuList.getGiftDanMuList();
    }

    /**
     * Plain string events on EventBus; only "refresh_gift" reloads the post details, and only
     * while the activity and holder are alive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshGift(String action){
        if(!action.equals("refresh_gift")){
            return;
        }
        if(getActivity().isFinishing()){
            return;
        }
        if(pvh == null || pvh.isFinished()){
            return;
        }
        showWeiBoInfo();
    }

    /**
     * Reloads the post from the server with weiboShowListen and the featured-feed flag; it does
     * nothing once the holder has finished.
     */
    private void showWeiBoInfo() {
        if(weibo != null && pvh != null && !pvh.isFinished()) {
            weibo.setListener(weiboShowListen);
            weibo.param_isJx = true;
            weibo.refreshWeibo();
        }
    }

    /**
     * The refreshed post, null until the first success and set back to null when the error panel
     * hides, so the next success runs the first-load steps again.
     */
    WeiBo weiboshow = null;
    /**
     * Applies a post detail response on the current page. Every response refreshes badges, chorus
     * row, signature and counts. The first response also loads lyrics, sets up the host comment
     * list, zone paging, climax info (which starts playback), danmaku and author status. Private
     * posts of others and deleted ones are removed from the feed. Errors are logged, and the time
     * spent is logged afterwards.
     */
    private SimpleRequestListener weiboShowListen = new SimpleRequestListener() {
        @Override
        public void onRequestFailed(RequestObj requestobj) {
            super.onRequestFailed(requestobj);
            showNetErr();
        }
        @Override
        public void onRequestFinished(RequestObj requestObj) {
            long ts = System.currentTimeMillis();
            try {
                if (requestObj == null || !(requestObj instanceof WeiBo) || pvh.isFinished()) {
                    return;
                }
                if (pvh != null && pvh.isCurrent()) {
                    bottom_layout_ll.setVisibility(View.VISIBLE);
                    showTitlesInfo();
                    showInviterInfo();
                    showPlayer_weibo_signature();
                    mainLayout.setVisibility(View.VISIBLE);
                    if (net_err.isShow()) {
                        weiboshow = null;
                        net_err.show(false);
                        net_err.progress.setVisibility(View.GONE);
                    }
                    boolean is_load_first = weiboshow == null;
                    weiboshow = (WeiBo) requestObj;
                    try {
                        pvh.getAdapter().weiboWatched(weiboshow.tid);
                    }catch (Exception e){}
                    if (is_load_first) {
                        setLyricView(weiboshow);
                    }
                    boolean isall = weiboshow != null && (!TextUtils.isEmpty(weiboshow.uid))
                            && Session.getCurrentAccount().uid.equalsIgnoreCase(weiboshow.uid);
                    // A private post is shown only to its owner; for anyone else the adapter drops
                    // it at once.
                    if (weiboshow.is_private == 1 && !isall) {
                        KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), getString(R.string.song_have_private2));
                        pvh.getAdapter().removeCurrent();
                        return;
                    }
                    super.onRequestFinished(requestObj);
                    if ("-1".equalsIgnoreCase(weibo.fcid)) {
                        Toaster.showLong(getActivity(), R.string.song_have_delete);
                        pvh.getAdapter().removeCurrent();
                        return;
                    }
                    MainHostActivity ma = MainHostActivity.get();
                    if (ma != null && ma.rcv != null && is_load_first) {
                        // For forwarded comments the host comment list is built for the source
                        // post.
                        if (weiboshow.replyTo != null) {// 转发的评论，显示源歌曲
                            weiboshow = weiboshow.replyTo;
                        }
                        ma.refresh_layout.setOnLoadMoreListener(ma.rcv);
                        ma.refresh_layout.setEnableAutoLoadMore(true);
                        ma.rcv.init(ma.refresh_layout, weiboshow);
                    }

                    if (is_load_first) {
                        if (ma.getZoneFragment() == null) {
                            init_zone_task.run();
                        }

                        // 初始化高潮标注
                        initClimaxInfo();

                        // 初始化弹幕和礼物
                        initDanMuAndGift();
                    }
                    // Compares the reply count text before and after the update; a change on a
                    // later refresh reloads the host's comment list.
                    CharSequence cmt = playmusic_weibo_reply.getText();
                    showWeiboInfoView(weiboshow);
                    CharSequence cmt_new = playmusic_weibo_reply.getText();
                    if (ma != null && ma.rcv != null && !is_load_first) {// 评论刷新
                        if (!TextUtils.equals(cmt, cmt_new)) {
                            ma.rcv.refresh();
                        }
                    }
                    if (is_load_first) {
                        checkUserStatus();
                    }
                }
            } catch (Exception e){
                ULog.e("lz99_", e);
            } finally {
                if(pvh != null && pvh.isCurrent()) {
                    ULog.d(TAG, "weibo " + pvh.getAdapter().getCurrentPosition() + " init cost: " + (System.currentTimeMillis() - ts));
                }
            }
        }
    };

    /**
     * Lets workspace paging reach this page when the host shows the featured feed, and turns
     * paging off otherwise; it does nothing once a zone page exists.
     */
    private final Runnable init_zone_task = new Runnable() {
        @Override
        public void run() {
            MainHostActivity ma = MainHostActivity.get();
            if (weibo == null || video_view == null || ma == null || ma.workspace == null || ma.isFinishing()
                    || ma.getZoneFragment() != null){
                return;
            }
            if(ma.isJX2()){
                ma.workspace.setEnabled(true);
                ma.setOnViewChangedListener(JX2PlayerFragment.this);
            }else{
                ma.enableWorkspace(false);
            }
        }
    };

    /**
     * Shows reply, forward and like counts; a "0" count leaves the label text as it is. The
     * forward count is skipped for one's own work, so its "more" label stays. The title adds the
     * singer, or for chorus posts the name of the starter, using the combined post for include
     * posts. Tags, level, lowkey and frame are applied, and parse errors are only logged.
     */
    private void showWeiboInfoView(WeiBo wb) {
        if(!"0".equals(wb.replys)){
            playmusic_weibo_reply.setText( UIUtils.numberChange3(wb.replys));
        }
        if(!"0".equals(wb.forwards) && !TextUtils.equals(Session.getCurrentAccount().uid, wb.getFanchangWeibo().uid)){
            playmusic_weibo_forward.setText(UIUtils.numberChange3(wb.forwards));
        }
        //点赞数
        if(!"0".equals(wb.liked_count)){
            btn_like.setText(UIUtils.numberChange3(wb.liked_count));
        }
        try {
            WeiBo inviteWeibo = wb.getInviteWeibo();
            if(inviteWeibo == null){
                headTitle.setText(wb.song_name + " - @" + wb.song_singer);
            }else{
                if(wb.isIncludeWeiBo() && wb.combinedTo != null){
                    inviteWeibo = wb.combinedTo;
                }
                String fullName = inviteWeibo == null ? null : inviteWeibo.getFullName();
                if(!TextUtils.isEmpty(fullName)) {
                    headTitle.setText(wb.song_name + " - @" + inviteWeibo.getFullName() + "发起的合唱  ");
                }
            }
            TitleController.getInstance("播放器作者", root_view.findViewById(R.id.ll_tags1) )
                    .lowKey(wb.getExtension().lowkey, wb.getExtension().peerage_lowkey).level(Integer.parseInt(wb.level))
                    .auth(wb.authIcon).pendant(content_list.findViewById(R.id.pv_user_photo),  wb.getExtension());
        } catch (Exception e) {
            ULog.d(TAG, "", e);
        }
        updateRelation();
    }

    /**
     * Hides the main layout and shows the retry panel without its spinner.
     */
    private void showNetErr() {
        mainLayout.setVisibility(View.GONE);

        net_err.show(true);
        net_err.progress.setVisibility(View.GONE);
    }

    /**
     * Songlist picker result forwarded by the host; a returned slid adds this post to that
     * songlist and shows a toast.
     */
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1447){
            if(data != null && data.hasExtra("slid")){
                String slid = data.getStringExtra("slid");
                SongListUtil.addWeiboToSonglist(getContext(), slid, weibo, new SimpleRequestListener(){
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        super.onRequestFinished(obj);
                        ToastUtil.showLong("成功添加到合集");
                    }
                });
            }
        }
    }

    /**
     * A gift was sent from this page. Gifts with a count above 1 also play the SVGA template with
     * the gift icon, count, and the user's face and name filled in. Gifts with a count above 1 or
     * with an animation are pushed to the front of the danmaku queue.
     */
    public void onAnimateGiftEvent(Gift gift){
        JSONObject json=giftDanMuList.getSvgaTemplateJson0();
        if (json!=null&&gift!=null && gift.count > 1) {
            try {
                GiftSlotAnimView giftDanMuView = (GiftSlotAnimView) getActivity().findViewById(R.id.giftDanMuView);
                String jsonStr=new Gson().toJson(new PlayerDanmuSvgaBean(gift.icon_s,String.valueOf(gift.count),Session.getCurrentAccount().getFace(),Session.getCurrentAccount().nickname));
                SvgaMessage svgaMessage=new SvgaMessage();
                svgaMessage.parseOut(json);
                svgaMessage.parseDanMuReplace(new JSONObject(jsonStr));
                giftDanMuView.show(svgaMessage);
                ULog.d(TAG,"giftDanMuView.getVisibility():"+giftDanMuView.getVisibility());
            } catch (JSONException e) {
            }
        }

        if (gift!=null&&(gift.count > 1 || gift.isAnimationGift())) {
            gift_danmu_handler.addToTop(gift);
        }
    }

    /**
     * Starts a fresh listen counter, stopping the old one first. The task runs every second on the
     * Timer thread from time zero and adds a second only while the player is playing.
     */
    private void startTimer(){
        stopTimer();
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (video_view != null && video_view.isPlaying()) {
                        synchronized (JX2PlayerFragment.this) {
                            mTotalListen += period;
                        }
                    }

                }
            }, 0, period);
        }
    }
    /**
     * Cancels the counter and uploads what it counted; it does nothing when no timer is running.
     */
    private void stopTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
            uploadListenTime();
        }
    }

    /**
     * Sends the counted time in whole seconds (65400 ms gives 65) for this post's fcid. The
     * counter is not reset here, so a later upload sends the running total again.
     */
    private void uploadListenTime(){
        if(uploadingTimeing){
            return;
        }
        uploadingTimeing = true;
        WeiBo w = new WeiBo();
        w.fcid = weibo.fcid;
        w.param_isJx = true;
        w.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                uploadingTimeing = false;
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                uploadingTimeing = false;
            }
        });
        long total;
        synchronized (this) {
            total = this.mTotalListen;
        }
        w.uploadListenTime(total / 1000);
    }

    /**
     * Reports whether the feed may move on: not while the workspace is scrolled sideways, the
     * comment panel is open, the share or gift sheet is showing, a red bag is being created, or
     * the comment keyboard is visible.
     */
    private boolean canGotoNext(){
        if(pvh != null && pvh instanceof PlayerViewHolder){
            MainHostActivity act = ((PlayerViewHolder) pvh).act;
            if(act.workspace != null && act.workspace.getScrollX() != 0){
                return false;
            }
            if(act.isShowingComment()){
                return false;
            }
            if(shareDialog != null && shareDialog.isShowing()){
                return false;
            }
            if(sendGiftBottomDialog != null && sendGiftBottomDialog.isShowing()){
                return false;
            }
            if (sendGiftBottomDialog != null && sendGiftBottomDialog.isCreateingRedBag()){
                return false;
            }
            if(emotionMainFragment != null && emotionMainFragment.isVisible()){
                return false;
            }
        }
        return true;
    }

    /**
     * Popups show only when the feed is idle, not stopped, and no dialog or panel blocks the page.
     */
    @Override
    public boolean canShowPopup() {
        JingXuan2Fragment scv = (JingXuan2Fragment) fragment;
        return fragment != null && scv.isRecycleViewIdle()
                && !scv.is_stop && canGotoNext();
    }

    /**
     * Opens the popup's target through the square entry helper, unless the holder has finished;
     * errors are only logged.
     */
    @Override
    public void showPopup(GuangChang.Item item) {
        try {
            if (pvh.isFinished()) {
                return;
            }
            UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false);
        }catch(Exception e){
            ULog.e(TAG, "_aaa", e);
        }
    }

    /**
     * Delete request callbacks. Each one does nothing after the holder finishes. Start shows a
     * loading dialog that is created once; finish, failure and cancel dismiss it. On finish, any
     * errno other than -1000 is shown as an error; with -1000, isdeleted decides between removing
     * the item from the feed and a failure toast.
     */
    private class WeiboDeleteListener implements RequestObj.RequestListener {

        @Override
        public void onRequestStarted(RequestObj requestObj) {
            if(pvh.isFinished()) {
                return;
            }
            if (dialog == null) {
                dialog = new ProgressLoadingDialog(
                        getActivity(), "正在删除中");
            }
            dialog.show();
        }

        @Override
        public void onRequesting(RequestObj requestObj) {
        }

        @Override
        public void onRequestFinished(RequestObj requestobj) {

            if(pvh.isFinished()) {
                return;
            }

            if(dialog != null) {
                dialog.dismiss();
            }
            WeiBo weibo = (WeiBo) requestobj;
            if (weibo.getErrno() != -1000) {
                KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), ContextError.getErrorString(requestobj.getErrno(), requestobj.getErrObj()));
            } else {
                if (weibo.isdeleted) {
                    KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(),"删除成功");
                    pvh.getAdapter().removeCurrent();
                } else {
                    KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除失败");
                }
            }
        }

        @Override
        public void onRequestFailed(RequestObj requestObj) {
            if(pvh.isFinished()) {
                return;
            }
            if(dialog != null) {
                dialog.dismiss();
            }

            if (requestObj.getErrno() != -1000) {
                KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
            } else {
                KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除失败");
            }
        }

        @Override
        public void onRequestCancel(RequestObj requestObj) {
            if(pvh.isFinished()) {
                return;
            }
            if(dialog != null) {
                dialog.dismiss();
            }
            KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除失败");
        }
    }

    /**
     * Comment send result. A reply shows a toast, then 500 ms later reloads the post and tells the
     * comment lists which thread changed. A comment on this post with a commentTid posts a
     * first-level change; otherwise the parent id is used, falling back to the tid when ptid is
     * not a positive number ("0" or text gives the tid, "123" gives "123").
     */
    private SimpleRequestListener listen = new SimpleRequestListener(){
        @Override
        public void onRequestStarted(RequestObj request) {
            super.onRequestStarted(request);
        }
        @Override
        public void onRequestFinished(RequestObj request) {
            super.onRequestFinished(request);
            if(pvh == null || pvh.isFinished()){
                return ;
            }
            switch (request.getAPIKey()) {
                case APIKey_Weibo_Reply:
                    MobclickAgent.onEvent(getActivity(), "ReplySuccessedInPlayer");
                    Toaster.showLong(getActivity(), "评论成功");
                    new Handler().postDelayed(()->{
                        if (getActivity() == null || getActivity().isFinishing() || pvh.isFinished()) {
                            return;
                        }
                        showWeiBoInfo();
                        if(request == weibo && weibo.commentTid != null){
                            EventBus.getDefault().post(new FirstCommentChanged(weibo.commentTid));
                        } else {
                            WeiBo wb = (WeiBo) request;
                            int ptid = 0;
                            try {
                                ptid = Integer.parseInt(wb.ptid);
                            } catch (Exception e) {
                            }
                            String pid = ptid <= 0 ? wb.tid : wb.ptid;
                            EventBus.getDefault().post(new SecondCommentChanged(pid));
                        }
                    },500);
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            // Errno 21 is skipped without any message; 643 shows the server's message in a dialog,
            // and other reply errors become a long toast.
            if(request.getErrno() == 21){
                return;
            }
            switch (request.getAPIKey()) {
                case APIKey_Weibo_Reply:
                    if(request.getErrno() == 643){
                        SimpleDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                                .setMessage(request.getErrObj().mErrorMsg)
                                .setPositiveButtonText(R.string.knowed)
                                .show();
                        return;
                    }
                    Toaster.showLong(getActivity(), ContextError.getErrorString(request.getErrno(), request.getErrObj()));
                    break;
            }
        }
    };
    /**
     * Set when the second-level comment screen is opened from this page.
     */
    boolean atSecondCommentPage = false;
}
