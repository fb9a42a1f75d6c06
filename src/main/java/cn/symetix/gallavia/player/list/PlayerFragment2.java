/*
 * Builds and runs one player page for a single WeiBo item held by a PlayerListAdapter and
 * PlayerViewHolder. It starts playback through LttPlayer3 and keeps the head area, comments,
 * gifts, danmaku, red bags, climax mode and the share/more sheet in step with the server. Creation
 * runs in two stages: onCreateView inflates and binds views and resolves weibo and inputWeibo
 * through initWeiBo, then a posted onCreateViewIdle finishes the views, loads data and registers
 * receivers. Fresh server data arrives through showWeiBoInfo and weiboShowListen, which starts the
 * player, sets up climax, danmaku and gift feeds for new data, and refreshes counts and layout.
 * Lifecycle hooks register and release EventBus, timers, receivers, RxJava requests and the
 * player, and many callbacks check isActivityFinishing first because requests can return after the
 * screen has closed.
 */
package cn.symetix.gallavia.player.list;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import butterknife.ButterKnife;
import cn.gallavia.blackbeauty.base.bean.Comment;
import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.IJX2BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2PopupObject;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2TypeTopicWeibo;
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
import cn.symetix.gallavia.bean.TitleImageBean;
import cn.symetix.gallavia.bean.WeiboPermissionSetEvent;
import cn.symetix.gallavia.climax.util.ClimaxHelper;
import cn.symetix.gallavia.climax.view.ClimaxSeekBar;
import cn.symetix.gallavia.danmaku.AnimateGiftEvent;
import cn.symetix.gallavia.danmaku.DanMuAdapter;
import cn.symetix.gallavia.danmaku.DanMuMultiItemTypeSupport;
import cn.symetix.gallavia.danmaku.FaceHelperGiftImpl2;
import cn.symetix.gallavia.danmaku.PlayerGiftView;
import cn.symetix.gallavia.danmaku.SmoothLinearLayoutManger;
import cn.symetix.gallavia.danmaku.SpacingDecoration;
import cn.symetix.gallavia.drawable.ThumbDrawable;
import cn.symetix.gallavia.event.CreateRedBagEvent;
import cn.symetix.gallavia.event.FollowActionEvent;
import cn.symetix.gallavia.event.GiftSendSuccEvent;
import cn.symetix.gallavia.event.PlayerRedTaskEvent;
import cn.symetix.gallavia.event.VideoCanDownSetEvent;
import cn.symetix.gallavia.event.WeiboPrivateSetEvent;
import cn.symetix.gallavia.interfaces.ISongList;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.main.PlayListActivity;
import cn.symetix.gallavia.main.takephoto.LogUtils;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.object.UserStatusReq;
import cn.symetix.gallavia.player.DownLoadVideoDialog;
import cn.symetix.gallavia.player.PlayImageListener;
import cn.symetix.gallavia.player.PlayerFragment;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.player.PlayerPhotoFragment;
import cn.symetix.gallavia.playlist.PlayList;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.playlist.PlayListUtil;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.ui.dialog.UserInfoDialog;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.event.RedBagEvent;
import cn.symetix.gallavia.room.gift.PlayGiftActivity;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.model.RedBagList;
import cn.symetix.gallavia.room.test.LiveGiftView;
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
import cn.symetix.gallavia.umeng.ClimaxRecoder;
import cn.symetix.gallavia.umeng.LoginRecoder;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogManager.ItemInfo;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.ReportUtil;
import cn.symetix.gallavia.utils.SpanUtils;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.sp.ClimaxSp;
import cn.symetix.gallavia.utils.sp.CoverImgSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.GiftSlotAnimView;
import cn.symetix.gallavia.widget.LinearStateSave;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.PeopleTitlesView;
import cn.symetix.gallavia.widget.PlayerProgressTouchView3;
import cn.symetix.gallavia.widget.SimpleDialogWebView;
import cn.symetix.gallavia.widget.SimplePopupBottomWebView;
import cn.symetix.gallavia.widget.SongListTipView;
import cn.symetix.gallavia.widget.TextClickSpan;
import cn.symetix.gallavia.widget.TextMovementMethod;
import cn.symetix.gallavia.widget.TimeLinearlayout;
import cn.symetix.gallavia.widget.UserStatusSvgaView;
import cn.symetix.gallavia.widget.Workspace;
import cn.symetix.gallavia.zone.PlayZoneFragment;
import cn.symetix.gallavia.zone.ZoneActivity;
import com.boelroy.arrowpopwindows.lib.ArrowPopWindows;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gallavia.douyin.utils.ClickHandler;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.AnchorRankRequest;
import com.garretra.kshare.requestobjs.DanMu;
import com.garretra.kshare.requestobjs.DanMuList;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftDanMuList;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.requestobjs.WeiboDelWebpObj;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.OneLineLyricView;
import com.google.gson.Gson;
import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.jakewharton.rxbinding2.view.RxView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import org.dortevel.fastapi.API;
import org.dortevel.fastapi.extension.SimpleObservable;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import rx.functions.Action1;
import tv.danmaku.ijk.media.IjkVideoView;
import tv.danmaku.ijk.media.MediaPlayerService;
import tv.danmaku.ijk.media.PlayerStateListener;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Player screen fragment. Handles the player header: signature text, follow button state,
 * user status, song button, gift fans list and relationship lookups.
 */
/*
 * Plays audio and video for a weibo item and handles its comments, gifts,
 * danmaku and cover upload.
 */
public class PlayerFragment2 extends BaseFragment  implements View.OnClickListener,PlayerStateListener, JX2PopupObject.PopupListener ,IJX2BaseFragment{
    /**
     * Comment id passed in by the list constructor. A non-empty value turns on isCommentMe in
     * onCreateView, which is handed to the player, and is passed to pvh.rcv.init when the first
     * refreshed weibo arrives, so the comment list can locate that comment.
     */
    private String commenttid;
    private static final String TAG = PlayerFragment2.class.getCanonicalName();
    /**
     * Target file returned by CameraUtil.gotoSysCamera. onActivityResult turns it into a URI for
     * request code 100, so it has to be set before the camera result comes back.
     */
    private File cameraFile;
    private DanMuAdapter danMuAdapter;
    /**
     * Shown or hidden together with the two gift animation containers by showGiftView, following
     * the KEY_PLAYER_GIFT_ANIM preference, which defaults to true.
     */
    View danmu_container;
    /**
     * Progress dialog owned by WeiboDeleteListener; it is created on the first delete request and
     * reused for later ones.
     */
    private ProgressLoadingDialog dialog;
    private Disposable disposable;
    /**
     * Comment input keyboard, created on first use by sendMessageDialog and then reused.
     * canGotoNext refuses paging while it is visible, and closeInput dismisses it.
     */
    DJKeyboardMainFragment emotionMainFragment;
    private View headLayout;

    private TextView headTitle;// head 下的头视图
    private TextView headTitle2;
	// view
	public ImageView iv_forword;
    /**
     * Shared by both follow buttons: showAttentionDialogIfNeeded creates it once and posts its
     * display with a delay, and dissmissAttentionDialog cancels that post or hides the dialog.
     */
    public ProgressLoadingDialog loadingDialog;
    /**
     * Bound in initView. beginPlayer makes it INVISIBLE, and adjustLyric later moves it into the
     * ff_lyric_control frame and makes it visible; INVISIBLE is the signal adjustLyric waits for.
     */
    OneLineLyricView lyricView;
    /**
     * Connectivity receiver registered in onCreateViewIdle; unregisterBroadcastReceiver sets it
     * back to null.
     */
    public RoomBroadcastReceiver mBroadcastReceiver;
    protected ViewGroup mContainer;
    private ViewGroup mForward;
    /**
     * Created in onCreateView only after inputWeibo proved non-null. Every delayed task of this
     * page goes through it, so onDestroy can drop all of them with
     * removeCallbacksAndMessages(null).
     */
    private Handler mHandler;
    private ViewGroup mHeadView_1;
    private View mHeadView_2;// 播放详情活动内容头视图2
    /**
     * Inflated video/cover layout that initView places inside rl_headview_1_parent. It holds
     * mMidPlayContent, where the player view is inserted at index 1, and the video_bg image that
     * initCommentBg fills with the first video frame.
     */
    private View mHeadView_Child_Video;
    private LiveGiftView mLiveGiftView;
    private int mPlayerExtendHeight;
    /**
     * The rl_comment2 layout. initView gives it a no-op listener, and it receives mHeadClick only
     * once media is on screen (cover image shown, video branch, or static media), so taps before
     * that do nothing.
     */
    private ViewGroup mReply;
    protected boolean onClickFavorite;
    /**
     * Current player view. It is null before beginPlayer and after releasePlayer, which is why
     * most callers check it for null first.
     */
    private LttPlayer3 player;
    TextView player_weibo_signature;

    public TextView playmusic_weibo_forward; // 您有多少人转发了此歌
    JX2PopupObject popup_obj;
    private FrameLayout red_container_fl;
    private RelativeLayout rl_headview_1_parent;
    private View root_view;
    /**
     * Fixed crop output file _tmp_crop.jpg in the app's inner root path. UCrop writes it, and the
     * crop result branch of onActivityResult reads it back to upload a new cover.
     */
    private File scrolFile;
    /**
     * Target of the next comment sent from the input keyboard: the page's weibo for a top-level
     * comment, or a comment converted with toWeibo for a reply. The send callback in
     * sendMessageDialog writes into it, so callers set it first.
     */
    private WeiBo selectedWeibo;
    private SendGiftBottomDialog sendGiftBottomDialog;
    private OnekeyShare shareDialog;
    PlaySigtureDialog sig_dialog;
    public Song song;
    private SongPrivateSetFragment songPrivateSetFragment;
    /**
     * Listening-time timer; non-null only between startTimer and stopTimer.
     */
    private Timer timer;
    private PeopleTitlesView titlesView;
    /**
     * Relationship with the weibo author; created in getReleationShip and reported through
     * relationlistener, which drives follow_btn.
     */
    private UserRelationship userRelationship;
    /**
     * Relationship with the author of inputWeibo's invite work, reported through
     * relationlistener_2 and driving follow_btn_2. It stays null when there is no invite work or
     * the current user is that author.
     */
    private UserRelationship userRelationship_2;
    /**
     * User status request created once by checkUserStatus and reused on later refreshes.
     */
    private UserStatusReq user_st;
    private WebView wb_active;
    private Workspace workspace;

    /**
     * Touch layer owned by PlayerListFragmentActivity. onCreateView wires it to the workspace, the
     * seek bar and this fragment.
     */
    private PlayerProgressTouchView3 progressTouchView;

    /**
     * Child fragment placed in ff_lyric_control by pushLyricFragment. This page feeds it song
     * data, climax info and a click hook.
     */
    private PlayerPhotoFragment playerPhotoFragment;


    /**
     * Shown only while the seek bar is being dragged; onSeekBarStatus sets the target time it
     * displays.
     */
    private TimeLinearlayout scoll_time_ll;
    private FrameLayout bigGiftAnimContainer;
    private FrameLayout giftAnimContainer;
    /**
     * Pending loading-dialog runnable from showAttentionDialogIfNeeded, kept so
     * dissmissAttentionDialog can cancel it.
     */
    private Runnable attentionShowRun;
    private RelativeLayout mMidPlayContent;
    /**
     * noSaveSetVisibility hides it during seek drags without changing the state that getShowState
     * restores when the drag ends.
     */
    private LinearStateSave main_content_rl;// 半透明的浮窗以上的主视图
    private LinearStateSave content_list;
    private LinearLayout bottom_layout_ll;
    private View ll_hechang_parent;
    private ViewGroup rl_iwant_sing;
    private PlayerGiftView playerGiftView;
    private View v_input_holder;
    private LinearLayout app_video_start_play;
    /**
     * Seek bar whose progress onSeekBarStatus reads as a percentage of the duration.
     */
    private PlayerSeekBar3 app_video_seekBar;
    private LinearLayout compilations_ll;
    private TextView compilations_name_tv;
    private SongListTipView songlist_tip_ll;

    /**
     * One-time hint shown for 5 s by initClimaxView; showContextDialog hides it when the sheet
     * opens.
     */
    private TextView climax_tip_tv;
    ClimaxHelper climaxHelper ;
    /**
     * Floating red-bag container; getPlayerRedBag, onRedBad, onCreatRedBagEvent and onLoginBack
     * all feed it data for weibo.tid.
     */
    private RedBagViewContainer redBagViewContainer = null;
    /**
     * Registered once by initFinishPlayerReceiver for the com.symetix.finish action and
     * unregistered in onDestroy.
     */
    private FinishUiReceiver mFinishUiReceiver;
    /**
     * Finishes the host activity when the com.symetix.finish broadcast arrives. onCreateView sends
     * that same action when the page is opened from a notification.
     */
    private class FinishUiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().finish();
        }
    }

    /**
     * Default rank badge drawables. initResIcon replaces each entry with the theme value of the
     * matching icon_resAttr attribute, passing the default as the fallback.
     */
    private int[] icon_xunzhang = new int[]{R.drawable.bb_rank_small_1_icon,
            R.drawable.bb_rank_small_2_icon,
            R.drawable.bb_rank_small_3_icon};

    private int[] icon_resAttr = new int[] { R.attr.icon_rank_one, R.attr.icon_rank_two, R.attr.icon_rank_three };

    /**
     * Set by playGift and cleared when the gift animation ends.
     */
    private boolean isPlayingGift = false;
    /**
     * playGift's end listener restores the gift danmaku and hides the gift container only when
     * this queue is empty.
     */
    private LinkedList<Gift> giftQueue = new LinkedList<Gift>();

    private GiftList giftList;
    private DanMuList danMuList;
    private GiftDanMuList giftDanMuList;
    /**
     * Collects p_entry events: open in onCreateView, play on the first positive progress, close in
     * onDestroy, which then posts the whole list.
     */
    private TimeEventList mTimeEventList = new TimeEventList();
    public PlayerListAdapter adapter = null;

	public PlayerViewHolder pvh = null; // 视频播放View
    public WeiBo orig_weibo = null;




    /**
     * Set only by the no-argument constructor, which the system uses when it recreates a fragment.
     * That path lacks the pvh, adapter and weibo the list constructor supplies, so onCreateView
     * finishes the activity.
     */
    private boolean isRecovered = false;
    /**
     * Becomes true at the end of onCreateViewIdle. Until then onDestroy skips view and player
     * teardown, and user_st.update does nothing.
     */
    private boolean hasCallCreateViewIdle = false;
    /**
     * Pending red-bag list and red-bag detail requests. Each one is disposed before a replacement
     * is issued and again in onDestroy, so at most one of each kind stays active.
     */
    private SimpleObservable redBagObservable = null;
    private SimpleObservable redBagInfoObservable = null;

    /**
     * Video size from videoPrepare or from the running media player. adjustLyric uses it to place
     * the lyric line; it stays 0 for audio.
     */
    private int v_w = 0;
    private int v_h = 0;
    /**
     * True between onPause and doResume; onProgress ignores progress ticks while it is set.
     */
    boolean paused = false;
    /**
     * Set when the second-level comment page is launched and cleared in doResume.
     */
    boolean atSecondCommentPage = false;

    // Clicks on the head area: comment, gifts, fans, sharing and follow buttons
    final View.OnClickListener mHeadClick = new View.OnClickListener() {
        // Works in two stages. The first switch handles actions that need no follow state, and
        // most of its cases return. The remaining ids (an empty gift fans list, rl_comment2,
        // unknown ids) fall through to a login check, and only logged-in users reach the follow
        // switch. PlayerFragment.isPlay is set for every non-null click.
        @Override
        public void onClick(View v) {
            if(v == null)
                return;
            PlayerFragment.isPlay = true;
            switch (v.getId()) {
                case R.id.iv_icon:
                // The comment row and its icon both open the input; the icon passes true as the
                // last argument of sendMessageDialog. Anonymous users get the login tip and a
                // logged-out attempt record instead.
                case R.id.rl_comment:{
                    if(Session.getCurrentAccount().isAnonymous()){
                        KShareUtil.tipLoginDialog(getActivity());
                        LoginRecoder.on_player_comment(getContext(),false);
                        return;
                    } else {
                        LoginRecoder.on_player_comment(getContext(),true);
                    }
                    selectedWeibo = null;
                    selectedWeibo = weibo;
                    sendMessageDialog(null, false,null , v.getId() == R.id.iv_icon);
                }
                return;
                case R.id.rl_gift:{
                    if(Session.getCurrentAccount().isAnonymous()){
                        LoginByThirdActivity.launch(getActivity());
                        return;
                    }else {
                        showGiftDialog();
                    }
                }
                return;
                // A loaded but empty gift list sends the tap to the gift button through this same
                // listener, then falls through to the login check. A null list or a list with
                // entries opens the gift ranking web page for weibo.fcid.
                case R.id.player_fans_list_layout:{
                    if(giftList != null && giftList.mGiftList != null && giftList.mGiftList.size() == 0)
                        onClick(mContainer.findViewById(R.id.rl_gift));
                    else {
                        String url = UrlConfig.getConfigUrl("url_richnecks") + "?fcid=" + weibo.fcid;
                        PlayGiftActivity2.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().title("礼物榜").titleTransparent(true).url(url), weibo);
                        return;
                    }
                }
                break;
                case R.id.tv_player_all_gift:{
                    String url = UrlConfig.getConfigUrl("url_richnecks") + "?fcid=" + weibo.fcid;
                    PlayGiftActivity2.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().title("礼物榜").titleTransparent(true).url(url), weibo);
                }
                return;
                case R.id.player_fans_face:{
                    Account acc = new Account();
                    // The avatar's tag holds the uid of the user whose zone is opened.
                    acc.uid = (String)v.getTag();
                    // 隐藏输入法弹窗
                    KShareUtil.hideSoftInputFromActivity(getActivity());
                    ZoneActivity.launch(getActivity(), acc);
                }return;
                case R.id.rl_forword:{
                    if(weibo.isDynamicWeibo() || weibo.isPrivate()){
                        showContextDialog();
                    }else if(weibo.isPrivate()){
                        ToastUtil.showShort(getActivity().getString(R.string.private_cant_share));
                    }else{
                        showContextDialog();
                    }
                }return;
                // Shows the comment panel and then continues to the login check, so anonymous
                // users also see the login tip.
                case R.id.rl_comment2:{
                    pvh.showComment(true);
                }
                break;
                default:{
                    break;
                }
            }

            if(Session.getCurrentAccount().isAnonymous()){
                KShareUtil.tipLoginDialog(getActivity());
                if(v.getId() == R.id.follow_btn || v.getId() == R.id.follow_btn_2)
                    LoginRecoder.on_player_attention(getContext(), false);
                return;
            }
            switch (v.getId()) {
                // Queues the delayed loading dialog. The button is then hidden if the user already
                // follows the author; otherwise a follow request is sent, and its response lands
                // in relationlistener.
                case R.id.follow_btn:{
                    showAttentionDialogIfNeeded(userRelationship.isFollow);
                    LoginRecoder.on_player_attention(getContext(), true);
                    if(userRelationship != null && userRelationship.isFollow){
                        v.setVisibility(View.GONE);
                    }else{
                        attention(true);
                    }
                }
                break;
                // When the user already follows the invite author, a tap toggles the
                // dynamic-reminder subscription instead. relationlistener_2 then shows the
                // matching toast through switchWarnState.
                case R.id.follow_btn_2:{
                    showAttentionDialogIfNeeded(userRelationship_2.isFollow);
                    LoginRecoder.on_player_attention(getContext(), true);
                    if(userRelationship_2 != null && userRelationship_2.isFollow){
                        if(userRelationship_2.subscribing)
                            userRelationship_2.unSubscribe(inputWeibo.getInviteWeibo().uid);
                        else
                            userRelationship_2.subscribe(inputWeibo.getInviteWeibo().uid);
                    }else{
                        attention(false);
                    }
                }
                break;
                case R.id.rl_gift:{
                    PlayGiftActivity.launch(getActivity(), weibo);
                }
                break;
                default:
                    break;
            }
        }
    };
    public ImageView follow_btn;
	/**
	 * Posted by changeColorToHead 5 s after the head reaches its most transparent state during
	 * playback. It checks that the host still exists before hiding the head.
	 */
	private Runnable titleDissmissRun = new Runnable() {
		@Override
		public void run() {
			if (getContext() == null || getActivity().isFinishing())
				return;
			hideHead();
		}
	};

    /**
     * Latest WeiBo delivered to weiboShowListen, or its replyTo when that item is a reply.
     * Comparing it with each new result tells the listener whether the data changed.
     */
    WeiBo weiboshow = null;
    // Refreshes the player screen once the song's details have been loaded
    private SimpleRequestListener weiboShowListen = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            try {

                // Drops results that arrive after the holder finished or that are not WeiBo
                // objects.
                if (pvh == null || pvh.isFinished() || obj == null || !(obj instanceof WeiBo)) {
                    return;
                }
                bottom_layout_ll.setVisibility(View.VISIBLE);

                showTitlesInfo();
                showInviterInfo();
                showPlayer_weibo_signature();

                // update compares obj with the stored weiboshow. Only when they differ are the
                // comment list, climax info, danmaku/gift feeds and user status set up again;
                // counts, titles and layout refresh on every result.
                final boolean update = weiboshow != obj;
                if(update)
                    weiboshow = (WeiBo) obj;
                // 如果是回复评论，则显示该评论效果。
                if (null != pvh.rcv && update) {
                    if (weiboshow.replyTo != null) {
                        weiboshow = weiboshow.replyTo;
                    }
                    pvh.rcv.init(pvh.refresh_layout, weiboshow,commenttid);
                }

                // A private work stays visible only to its owner, or when it is the work opened
                // from a private message (sixinWeiboId). Anyone else gets a toast and the item is
                // removed from the list.
                boolean isSixinId = TextUtils.equals(PlayerFragmentActivity.sixinWeiboId, weiboshow.fcid);
                boolean isCurrentUser = weiboshow != null && !TextUtils.isEmpty(weiboshow.uid) && Session.getCurrentAccount().uid.equalsIgnoreCase(weiboshow.uid)?true:false;

                boolean isPrivate = weiboshow.is_private == 1;
                WeiBo weibo = PlayerFragment2.this.weibo;

                if (isPrivate && !isCurrentUser && !isSixinId) {
                    KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), getString(R.string.song_have_private2));
                    removeCurrentWeiBo();
                    return;
                }

                if(isActivityFinishing())
                    return;
                super.onRequestFinished(obj);
                // An fcid of -1 marks a deleted work: toast, then drop the item. Otherwise
                // beginPlayer runs, and it creates the player only when none with a URL exists
                // yet.
                if ("-1".equalsIgnoreCase(weibo.fcid)) {
                    Toaster.showLong(getActivity(), R.string.song_have_delete);
                    removeCurrentWeiBo();
                    return;
                } else {
                    beginPlayer();
                    if(update)
                        initClimaxInfo();
                    if(update){
                        initDanMuAndGift();
                    }
                    // Applies the server's danmaku switch and initializes the player's danmaku the
                    // first time it is enabled.
                    if(player != null){
                        player.danMuSwitch(weiboshow.enableDanMu);
                        if(!player.isInitDanMu() && weiboshow.enableDanMu > 0){
                            player.initDanMu();
                        }
                    }

                    showWeiboInfoView(weiboshow);

                    if(!"0".equals(weiboshow.liked_count)) {
                        final TextView likeBtn = (TextView) mContainer.findViewById(R.id.btn_like);
                        likeBtn.setText(UIUtils.numberChange3(weiboshow.liked_count));
                    }

                    TextView tv = (TextView)mHeadView_2.findViewById(R.id.weibo_listen_num);
                    if(tv != null)
                        tv.setText("收听 " + weiboshow.listend_count);

                    tv = (TextView)mHeadView_2.findViewById(R.id.tv_grade);
                    if(tv != null)
                        tv.setText(weiboshow.grade);

                    // Posted to the handler, so the photo fragment receives the song data on a
                    // later main-loop turn.
                    mHandler.post(()->{
                        if(playerPhotoFragment != null){
                            playerPhotoFragment.initSongData(weiboshow);
                        }
                    });

                    if(update)
                        checkUserStatus();
                    View v = mContainer.findViewById(R.id.content_list);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                    View container1 = root_view.findViewById(R.id.player_title_container);
                    boolean titleVissible = container1 != null && container1.getVisibility()!= View.GONE;

                    // The compilation bar appears only when the host is an ISongList without its
                    // own slid and the work belongs to a song list. Bottom margin of content_list:
                    // with the bar, 58 dp, or 109 dp when the title container shows; without it,
                    // 24 dp or 75 dp. A visible title adds 51 dp either way.
                    boolean compilation = false;
                    if(getActivity() instanceof ISongList && TextUtils.isEmpty(((ISongList)getActivity()).getSlid()) && weibo.songlist != null && !TextUtils.isEmpty(weibo.songlist.getSlid())){
                            compilation = true;
                    }
                    if(compilation){
                        bottom_layout_ll.setPadding(0,0,0,0);
                        compilations_ll.setVisibility(View.VISIBLE);
                        compilations_name_tv.setText(weibo.songlist.getName());
                        if(!titleVissible)
                            lp.bottomMargin = UIUtil.getInstance().dp2px(58);
                        else
                            lp.bottomMargin = UIUtil.getInstance().dp2px(109);
                    }
                    if(!compilation){
                        if(!titleVissible)
                            lp.bottomMargin = UIUtil.getInstance().dp2px(24);
                        else
                            lp.bottomMargin = UIUtil.getInstance().dp2px(75);
                        compilations_ll.setVisibility(View.GONE);
                        compilations_name_tv.setText("");
                    }
                    v.setLayoutParams(lp);
                }
            }catch (Exception e){
                ULog.e("lz99_", e);
            }
        }
    };

    // 评论显示
    private boolean isCommentMe = false;
    /**
     * True when the page was opened from a notification; onCreateView then sends the finish
     * broadcast.
     */
    private boolean launchByNotifaction;

    /**
     * Timer tick in milliseconds; each tick during playback adds one period to mTotalListen.
     */
    private long period = 1000L;
    /**
     * Written on the Timer thread and read on the main thread, hence volatile. It is only ever
     * increased, so each upload sends the total since this fragment's timer first ran.
     */
    private volatile long mTotalListen = 0L;
    /**
     * Blocks a second listening-time upload while one is in flight; either response callback
     * clears it.
     */
    private boolean uploadingTimeing = false;
    /**
     * True between doStop and doResume; canShowPopup refuses popups while it is set.
     */
    boolean is_stop = false;

    public PlayerFragment2() {
        isRecovered = true;
    }

    /**
     * Used by the list. weibo is stored as both weibo and orig_weibo. initWeiBo later replaces
     * weibo with a clone or its replyTo, while orig_weibo keeps the passed object for signature
     * text, ownership checks and deletion.
     */
    public PlayerFragment2(PlayerViewHolder pvh, PlayerListAdapter adapter, WeiBo weibo, String commenttid,
                           Boolean launchByNotifaction) {
        this.weibo = weibo;
        this.orig_weibo = weibo;
        this.pvh = pvh;
        this.adapter = adapter;
        this.commenttid = commenttid;
        this.launchByNotifaction = launchByNotifaction;
    }
    private SimpleRequestListener relationlistener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj ret) {
            if (isActivityFinishing()) {
                return;
            }
            dissmissAttentionDialog();
            try {
                setFollowViewSize(mHeadView_2.findViewById(R.id.follow_btn), false);
                follow_btn.setVisibility(View.VISIBLE);
                if (((UserRelationship) ret).isFollow) {
                    follow_btn.setVisibility(View.GONE);
                    if (ret.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow) {
                        MobclickAgent.onEvent(getActivity(), "FocusSuccessedInPlayer");
                    }
                } else {
                    follow_btn.setImageResource(R.drawable.icon_status_unfollowed2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestFailed(RequestObj ret) {
            dissmissAttentionDialog();
            // Errors -1000 and 109 show no toast; any other error shows its mapped message.
            if (ret.getErrno() != -1000 && ret.getErrno() != 109) {
                ToastUtils.show(getActivity(), ContextError.getErrorString(ret.getErrno(), ret.getErrObj()));
            }
        }
    };

    private SimpleRequestListener relationlistener_2 = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj ret) {
            if (isActivityFinishing()) {
                return;
            }
            dissmissAttentionDialog();
            try {
                setFollowViewSize(mHeadView_2.findViewById(R.id.follow_btn_2), false);
                // Only subscribe and unsubscribe responses pass need=true, so only they show the
                // reminder toast.
                if (ret.getAPIKey() == APIKey.APIKey_USER_SUBSCRIBE
                        || ret.getAPIKey() == APIKey.APIKey_USER_UNSUBSCRIBE)
                    switchWarnState(userRelationship_2.isFollow, userRelationship_2.subscribing, true, false);
                else
                    switchWarnState(userRelationship_2.isFollow, userRelationship_2.subscribing, false, false);
                // A fresh follow (SetFollow) also shows the subscribe-reminder popup above
                // follow_btn_2 for 2.5 s. Not following resets the button to its text form with
                // the accent background.
                if (((UserRelationship) ret).isFollow) {
                    if (ret.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow) {
                        MobclickAgent.onEvent(getActivity(), "FocusSuccessedInPlayer");
                        showPopupwindowForSubscrib("开启动态提醒，上麦、发歌不错过",mHeadView_2.findViewById(R.id.follow_btn_2),2500);
                    }
                } else {
                    ((TextView) mHeadView_2.findViewById(R.id.follow_btn_2)).setText("关注");
                    setFollowViewSize(mHeadView_2.findViewById(R.id.follow_btn_2), true);
                    mHeadView_2.findViewById(R.id.follow_btn_2)
                            .setBackgroundResource(R.drawable.bb_text_button_accent_bg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestFailed(RequestObj ret) {
            dissmissAttentionDialog();
            if (ret.getErrno() != -1000 && ret.getErrno() != 109) {
                ToastUtils.show(getActivity(), ContextError.getErrorString(ret.getErrno(), ret.getErrObj()));
            }
        }
    };

    /**
     * The fans row is rebuilt on both success and failure, so a failed request still renders the
     * current list or the empty-state text.
     */
    private SimpleRequestListener superFanslistener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj ret) {
            try {
                adapteFansList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestFailed(RequestObj ret) {
            super.onRequestFailed(ret);

            adapteFansList();
        }
    };

    /**
     * After a favorite or unfavorite returns, the shared favorite tid list is synced and other
     * screens are told through a broadcast to refresh their lists.
     */
    private SimpleRequestListener favorite = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj ret) {
            if (isActivityFinishing()) {
                return;
            }
            setFavoriteState();
            KShareApplication.getInstance().sendBroadcast(new Intent("BROADCAST_REFRESH_WEIBO_LIST"));
        }
    };

    /**
     * Lets a drag on the one-line lyric view seek the player to that lyric's time.
     */
    private OneLineLyricView.SeekToCallback mSeekToCallback = new OneLineLyricView.SeekToCallback() {

        @Override
        public void seekTo(int time) {
            if (player != null) {
                player.seekTo(time, true);
            }
        }
    };

    /**
     * Walks both arrays up to the shorter length (three here) and swaps each badge for the themed
     * drawable. onCreateView calls it before any view is built.
     */
    private void initResIcon() {
        for (int i = 0; i < icon_xunzhang.length && i < icon_resAttr.length; i++) {
            if (getContext() != null) {
                icon_xunzhang[i] = AttrsUtils.getValueOfResourceIdAttr(getContext(), icon_resAttr[i], icon_xunzhang[i]);
            }
        }
    }

    /**
     * Cleared by removeCallbacks after its first removal.
     */
    private Runnable dismissViewTask = () -> {
        dismissView();
    };

    boolean isBegin = false;

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    /**
     * True when the fragment has no activity or context, or its activity is finishing. Request
     * callbacks use it to drop results that arrive after the page has closed.
     */
    private boolean isActivityFinishing() {
        if (getActivity() == null) {
            return true;
        }
        if (getContext() == null) {
            return true;
        }
        if (getActivity().isFinishing()) {
            return true;
        }
        return false;
    }
    /**
     * Height restored on v_input_holder when a reply keyboard closes.
     */
    int defaultInputHolderHeight = UIUtil.getInstance().dp2px(51.0F);

    private SimpleRequestListener listen = new SimpleRequestListener() {

        @Override
        public void onRequestStarted(RequestObj ret) {
            super.onRequestStarted(ret);
        }

        // Listener for comment writes. A successful reply shows a toast, then after 500 ms
        // refreshes the page and tells the comment lists which thread changed.
        @Override
        public void onRequestFinished(RequestObj ret) {
            super.onRequestFinished(ret);
            if (isActivityFinishing()) {
                return;
            }
            switch (ret.getAPIKey()) {
                case APIKey_Weibo_Reply:
                    MobclickAgent.onEvent(getActivity(), "ReplySuccessedInPlayer");
                    Toaster.showLong(getActivity(), "评论成功");
                    new Handler().postDelayed(() -> {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            showWeiBoInfo();
                            // ret being weibo means a top-level comment on this work, posted as
                            // FirstCommentChanged. Any other WeiBo is a reply: its thread id is
                            // ptid when it parses to a positive number, otherwise tid. Example:
                            // ptid "0" or "abc" gives 0, so tid is posted; ptid "57" posts "57".
                            if (ret == weibo) {
                                EventBus.getDefault().post(new FirstCommentChanged(weibo.commentTid));
                            } else {
                                WeiBo weibo = (WeiBo) ret;
                                int ptid = 0;
                                try {
                                    ptid = Integer.parseInt(weibo.ptid);
                                } catch (Exception e) {
                                }
                                String tid = ptid > 0 ? weibo.ptid :
                                        weibo.tid;
                                EventBus.getDefault().post(new SecondCommentChanged(tid));
                            }
                    }, 500);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj ret) {

            // Error 21 is dropped silently. For replies, error 643 shows the server's own message
            // in a dialog, and any other error shows a toast.
            if (ret.getErrno() == 21) {
                return;
            }

            switch (ret.getAPIKey()) {
                case APIKey_Weibo_Reply:
                    if (ret.getErrno() == 643) {
                        SimpleDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                                .setMessage(ret.getErrObj().mErrorMsg).setPositiveButtonText(R.string.knowed).show();
                    } else {
                        Toaster.showLong(getActivity(), ContextError.getErrorString(ret.getErrno(), ret.getErrObj()));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable danMuRunnable = new Runnable() {
        @Override
        public void run() {
            // Rebuilds the danmaku feed, stopping at once when the server disabled danmaku. The
            // layout is two leading placeholders, every loaded item, then three trailing
            // placeholders. The wider HOLDER2 placeholder is used when the first item's text is
            // wider than the screen minus 136 dp; for example, a 1080 px screen at density 3 gives
            // a limit of 1080 - 408 = 672 px.
            if (weiboshow != null && weiboshow.enableDanMu == 0) {
                return;
            }
            if (danMuList.danMuList.size() > 0) {
                danMuAdapter.getDataList().clear();

                if (getActivity() == null)
                    return;
                if (getActivity().isFinishing())
                    return;
                TextView tmpTv = new TextView(getActivity());
                TextPaint paint = tmpTv.getPaint();
                int texitWidth = (int) paint.measureText(danMuList.danMuList.get(0).content);
                if (texitWidth > DisplayUtils.getDisplayWidth(getActivity()) - DisplayUtils.dip2px(getActivity(), 136)) {
                    for (int i = 0; i < 2; i++) {
                        DanMu holderDanMu = new DanMu();
                        holderDanMu.type = DanMu.DanMuType.DAN_MU_PLACE_HOLDER2;
                        danMuAdapter.getDataList().add(holderDanMu);
                    }
                } else {
                    for (int i = 0; i < 2; i++) {
                        DanMu holderDanMu = new DanMu();
                        holderDanMu.type = DanMu.DanMuType.DAN_MU_PLACE_HOLDER;
                        danMuAdapter.getDataList().add(holderDanMu);
                    }
                }

                for (int c = 0; c < danMuList.danMuList.size(); c++) {
                    danMuAdapter.getDataList().add(danMuList.danMuList.get(c));
                }
                for (int i = 0; i < 3; i++) {
                    DanMu holderDanMu = new DanMu();
                    holderDanMu.type = DanMu.DanMuType.DAN_MU_PLACE_HOLDER;
                    danMuAdapter.getDataList().add(holderDanMu);
                }

                if (getContext() == null) return;
                // A slowed smooth-scrolling layout manager drives the feed, and the gap between
                // items comes from computeTimeInterval. Scrolling starts only when the player
                // reports both getNextInterStatus and danMuStatus.
                SmoothLinearLayoutManger smoothIntoManger = new SmoothLinearLayoutManger(getContext());
                smoothIntoManger.setSpeedSlow();

                if (PlayerFragment2.this.player != null) {
                    PlayerFragment2.this.player.getDanMuRecyclerView().setLayoutManager(smoothIntoManger);
                    PlayerFragment2.this.player.getDanMuRecyclerView()
                            .setTimeInterval(computeTimeInterval(danMuList.danMuList.size()));
                    PlayerFragment2.this.player.getDanMuRecyclerView().setPlayer(PlayerFragment2.this.player);
                    PlayerFragment2.this.player.getDanMuRecyclerView().setCurrentPosition(0);
                    PlayerFragment2.this.player.getDanMuRecyclerView().setAdapter(danMuAdapter);
                    PlayerFragment2.this.player.getDanMuRecyclerView().addItemDecoration(
                            new SpacingDecoration(0, DisplayUtils.dip2px(getActivity(), 6), false));
                    if (PlayerFragment2.this.player.getNextInterStatus() && PlayerFragment2.this.player.danMuStatus()) {
                        PlayerFragment2.this.player.getDanMuRecyclerView().start();
                    }
                }
            }
        }
    };

    private Runnable giftDanMuRunnable = new Runnable() {

        @Override
        public void run() {
            // Hands the loaded gift danmaku list to the player's handler with a 2.5 s interval
            // from position 0. It starts only under the same two player conditions as
            // danMuRunnable. removePlayer posts it again after rebuilding the player.
            if (PlayerFragment2.this.player != null) {
                PlayerFragment2.this.player.getGiftDanMuHandler().setGiftDanMuList(giftDanMuList);
                PlayerFragment2.this.player.getGiftDanMuHandler().setInterval(2500);
                PlayerFragment2.this.player.getGiftDanMuHandler().setCurrentPosition(0);
                if (PlayerFragment2.this.player.getNextInterStatus() && PlayerFragment2.this.player.danMuStatus()) {
                    PlayerFragment2.this.player.getGiftDanMuHandler().startGiftDanMu();
                }
            }
        }
    };

    /**
     * Opens the bottom gift sheet addressed to the singer of the work (see getGiftObj), with white
     * or black theme following the app theme. A successful send refreshes the gift fans row and
     * posts GiftSendSuccEvent.
     */
    private void showGiftDialog() {
        sendGiftBottomDialog = new SendGiftBottomDialog.Builder(getActivity()).setFrom(SendGiftBottomDialog.FROM.PLAYER)
                .setGift(getGiftObj(weibo))
                .setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK).setTid(weibo.tid).setUserCache(false)
                .setOnGiftSendSuccessListener(new SendGiftBottomDialog.OnGiftSendSuccessListener() {

                    @Override
                    public void sendGiftSuccess(boolean showTextView) {
                        refeshSuperGiftFans();
                        EventBus.getDefault().post(new GiftSendSuccEvent());
                    }
                }).build();
        sendGiftBottomDialog.show();
    }

	/**
	 * inputWeibo is a clone of the item given to the page, and weibo is either that clone or its
	 * replyTo (see initWeiBo). Both are saved in onSaveInstanceState.
	 */
	public WeiBo weibo, inputWeibo;

	/**
	 * Builds the page in steps: finish a recreated instance, restore items from saved state,
	 * inflate the layout, bind early views, resolve the items with initWeiBo and size the
	 * status-bar gap. Without an inputWeibo it returns the bare container. Otherwise it sets up
	 * the handler, the song-list tip, the owner's more button, a posted onCreateViewIdle and the
	 * popup request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isRecovered) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().finish();
			}
		}

		initResIcon();
		ULog.out(TAG + ":onCreateView");
		// Saved values fill only the fields the constructor left null.
		if (null != savedInstanceState) {
			if (null == weibo) {
				weibo = (WeiBo) savedInstanceState.get("weibo");
			}
			if (null == inputWeibo) {
				inputWeibo = (WeiBo) savedInstanceState.get("input_weibo");
			}
		}
		MobclickAgent.onEvent(getActivity(), "UIplayerActivity");

		if (TextUtils.isEmpty(commenttid)) {
			isCommentMe = false;
		} else {
			isCommentMe = true;
		}

		// Opening from a notification sends the "com.symetix.finish" broadcast.
		if (launchByNotifaction && getActivity() != null) {
			Intent intent = new Intent("com.symetix.finish");
			getActivity().sendBroadcast((intent));
		}

		root_view = (ViewGroup) inflater.inflate(R.layout.activity_player2, null);
		mContainer = root_view.findViewById(R.id.playmusic_content);
		redBagViewContainer = root_view.findViewById(R.id.float_red_bag_container);

		mHeadView_1 = (RelativeLayout) View.inflate(getActivity(), R.layout.head_view_player_1, null);
		mHeadView_Child_Video = View.inflate(getActivity(), R.layout.head_view_player_child_video_for_fragment2, null);

		compilations_ll = mContainer.findViewById(R.id.compilations_ll);
		songlist_tip_ll = mContainer.findViewById(R.id.songlist_tip_ll);
		main_content_rl = mContainer.findViewById(R.id.main_content_rl);
		bottom_layout_ll = mContainer.findViewById(R.id.bottom_layout_ll);
		red_container_fl = mContainer.findViewById(R.id.red_container_fl);
		content_list = mContainer.findViewById(R.id.content_list);
		scoll_time_ll = mContainer.findViewById(R.id.scoll_time_ll);
		app_video_seekBar = (PlayerSeekBar3) mContainer.findViewById(R.id.app_video_seekBar);
		app_video_seekBar.setThumb(ThumbDrawable.createThumbDrawable());
		climax_tip_tv = root_view.findViewById(R.id.climax_tip_tv);
		// Requires the host to be a PlayerListFragmentActivity, since it is cast to that type to
		// get the touch layer.
		progressTouchView = ((PlayerListFragmentActivity) this.getActivity()).getTouchView3();
		progressTouchView.setWorkspace(workspace);
		progressTouchView.setPlayerSeekBar3(app_video_seekBar);
		progressTouchView.setPlayerFragment2(this);

		ButterKnife.bind(mContainer);
		initView0();
		initCommentBg();

		initWeiBo(weibo);
		dealWithStatusBarHolderHight();

		if (inputWeibo == null) {
			return mContainer;
		}

		mTimeEventList.addEvent(new TimeEvent("p_entry", "open", weibo.song_name));

		mHandler = new Handler();

		initHeadLayoutView();

		if (getActivity() instanceof ISongList) {
			View commentView = mContainer.findViewById(R.id.rl_comment);
			String slid = (((ISongList) getActivity()).getSlid());
			if (!TextUtils.isEmpty(slid)) {
				commentView.setVisibility(View.INVISIBLE);
				this.compilations_ll.setVisibility(View.GONE);
				this.songlist_tip_ll.setVisibility(View.VISIBLE);
				songlist_tip_ll.show(slid, getFragmentManager());
				songlist_tip_ll.setOnClickListener(new NoDoubleClickListener() {
					@Override
					protected void onNoDoubleClick(View view) {
						((ISongList) getActivity()).showSongListDetailDialog(weibo);
					}
				});
			}
		}
		// The owner of the sung work sees a more icon and label in place of the forward count.
		if (TextUtils.equals(Session.getCurrentAccount().uid, weibo.getFanchangWeibo().uid)) {
			iv_forword.setImageResource(R.drawable.ic_play_more);
			playmusic_weibo_forward.setText("更多");
		}
		// Deferred to a later main-loop turn, so onCreateView finishes and returns its view before
		// initView, data loading and receiver registration run.
		mContainer.post(new Runnable() {
			@Override
			public void run() {
				onCreateViewIdle();
			}
		});

		if (!TextUtils.isEmpty(weibo.followtopic_icon)) {
			ImageView iv_tag = root_view.findViewById(R.id.iv_tag);
			if (iv_tag != null) {
				Glide.with(iv_tag).load(weibo.followtopic_icon).into(iv_tag);
			}
		}
		// Asks the server for a popup for this tid. The PopupListener callbacks canShowPopup and
		// showPopup decide when it appears, and doFinish detaches and destroys the request.
		popup_obj = new JX2PopupObject(weibo.tid, PlayerListFragmentActivity.getFrom());
		popup_obj.setPopupListener(this);
		popup_obj.doAPI();

		return mContainer;
	}

	/**
	 * Pushes head_layout down by the status bar height. When UIUtil reports a negative height, the
	 * status_bar_height dimension is used instead.
	 */
	private void dealWithStatusBarHolderHight() {
		int statusBarHeight = UIUtil.getInstance().getStatusBarHeight();
		if (statusBarHeight < 0) {
			statusBarHeight = KShareApplication.getInstance().getResources()
					.getDimensionPixelSize(R.dimen.status_bar_height);
		}
		View head_layout = this.mContainer.findViewById(R.id.head_layout);
		ViewGroup.MarginLayoutParams head_layout_params = (ViewGroup.MarginLayoutParams) head_layout.getLayoutParams();
		head_layout_params.topMargin = statusBarHeight;
		head_layout.setLayoutParams(head_layout_params);
	}

	public boolean checkIsFinishing() {
		return (getActivity() == null || getActivity().isFinishing());
	}

	/**
	 * Second stage of creation: copies editByMVMode onto inputWeibo, finishes views, loads data
	 * and red bags, and registers both receivers. Setting hasCallCreateViewIdle last tells
	 * onDestroy that full teardown is needed.
	 */
	public void onCreateViewIdle() {
		ULog.out("onCreateViewIdle");
		if (checkIsFinishing()) {
			return;
		}
		inputWeibo.editByMVMode = weibo.editByMVMode;
		initView();
		initData();
		getPlayerRedBag(false);

		registerBroadcastReceiver();
		initFinishPlayerReceiver();
		hasCallCreateViewIdle = true;
	}

	/**
	 * Refreshes the container's own data, then re-requests the red-bag list for this tid. Any
	 * earlier request is disposed first, so only the newest result reaches onRedBad; isCreateAfter
	 * is passed through unchanged.
	 */
	private void getPlayerRedBag(final boolean isCreateAfter) {

		if (redBagViewContainer != null) {
			redBagViewContainer.getData(weibo.tid);
		}
		if (redBagObservable != null && !redBagObservable.isDisposed()) {
			redBagObservable.dispose();
		}
		redBagObservable = null;
		redBagObservable = API.get(getActivity(), LiveApi.class).getPlayerRedBagList(weibo.tid)
				.success(list -> onRedBad(list, isCreateAfter));
	}

	/**
	 * A non-empty list shows the container and adds the bags. An empty or null result clears the
	 * container only when the call followed a red-bag creation.
	 */
	protected void onRedBad(RedBagList list, boolean isCreateAfter) {
		if (!getActivity().isFinishing() && list.getResult() != null && list.getResult().size() != 0) {
			if (redBagViewContainer != null) {
				redBagViewContainer.setVisibility(View.VISIBLE);
				redBagViewContainer.addRedBagList(list.getResult(), isCreateAfter);
			}
			return;
		}
		if (isCreateAfter) {
			redBagViewContainer.cleanRedBagList();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCreatRedBagEvent(CreateRedBagEvent event) {
		// Ignores events for other works. Otherwise it fetches the new bag's detail, replacing any
		// earlier detail request, adds it and reloads container data; a result that arrives after
		// detachment is dropped.
		if (!TextUtils.equals(event.getTid(), weibo.tid)) {
			return;
		}
		if (redBagViewContainer == null) {
			return;
		}
		if (redBagInfoObservable != null && !redBagInfoObservable.isDisposed()) {
			redBagInfoObservable.dispose();
		}
		redBagInfoObservable = null;
		redBagInfoObservable = API.get(getActivity(), LiveApi.class).detailRedBag(event.getHbId())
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
		// task type 3: comment, 4: send a gift
		if (event.getType().type == 3) {
			// For a comment task the comment panel is opened first, and the input click follows 50
			// ms later.
			mContainer.findViewById(R.id.rl_comment2).performClick();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mContainer.findViewById(R.id.rl_comment).performClick();
				}
			}, 50);
		} else if (event.getType().type == 4) {
			mContainer.findViewById(R.id.rl_gift).performClick();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void processRedBagEvent(RedBagEvent event) {
		// Type 0 reloads with isCreateAfter true, so an empty result also clears the container.
		if (event != null && event.getType() == 0) {
			getPlayerRedBag(true);
		}
	}

	/**
	 * Puts a new PlayerPhotoFragment for inputWeibo into ff_lyric_control using the activity's
	 * fragment manager, committed immediately. Tapping the user photo lets user_st handle the
	 * click first; if it does not, the page slides to screen 1 as the nickname does.
	 */
	private void pushLyricFragment() {
		if (getActivity() == null || getActivity().isFinishing() || mContainer == null) {
			return;
		}
		View lyric = mContainer.findViewById(R.id.ff_lyric_control);
		if (lyric == null) {
			return;
		}
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		playerPhotoFragment = PlayerPhotoFragment.newInstance(inputWeibo, null);
		playerPhotoFragment.initView(mHeadView_2);
		playerPhotoFragment.setLyricView(lyricView);
		ft.replace(R.id.ff_lyric_control, playerPhotoFragment);
		ft.commitNowAllowingStateLoss();
		playerPhotoFragment.extraClick = new ClickHandler() {

			@Override
			public boolean onClick(View v, int id) {
				if (id == R.id.player_user_photo) {
					if (user_st != null) {
						if (user_st.onClick(getActivity())) {
							return true;
						}
					}
					PlayerFragment2.this.onClick(R.id.nickname_container);
				}

				return false;
			}
		};
		// When the lyric line is hidden, the rank view gets a 16 dp top margin instead.
		if (lyricView.getVisibility() == View.GONE) {
			AnchorRankView rank = this.mContainer.findViewById(R.id.rank_view);
			if (rank != null) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rank.getLayoutParams();
				params.topMargin = DisplayUtils.dip2px(getContext(), 16);
			}
		}
	}

	/**
	 * Requests climax data for the accompaniment bzid; the result goes to initClimaxView.
	 * weiboShowListen calls this only for new data.
	 */
	private void initClimaxInfo() {
		climaxHelper = new ClimaxHelper(weibo.bzid);
		climaxHelper.setCallBack(climaxSegment -> initClimaxView(climaxSegment));
		climaxHelper.getClimaxInfo();
	}

	/**
	 * Gives the segment to the photo fragment. For non-dynamic works in OnlyClimax mode it shows
	 * the tip when hasShowedClimxTip is false, saving the tag first and hiding the tip after 5 s.
	 * For Normal accompaniment it then computes the slice times for the player; a failed
	 * calculation clears the player's climax info.
	 */
	private void initClimaxView(final ClimaxSegment climaxSegment) {
		if (null == climaxSegment) {
			return;
		}
		if (getActivity() == null || getActivity().isFinishing() || playerPhotoFragment == null) {
			return;
		}

		playerPhotoFragment.setClimaxInfo(weibo.bztype, climaxSegment);
		if (!weibo.isDynamicWeibo() && climaxSegment != null) {
			ClimaxSp.MODE mode = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getPlayMode();
			boolean isShowed = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).hasShowedClimxTip();
			if (mode == ClimaxSp.MODE.OnlyClimax && !isShowed) {
				ISp.BaseSp.getSp(getContext(), ClimaxSp.class).saveQiPaoTag();
				climax_tip_tv.setVisibility(View.VISIBLE);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						climax_tip_tv.setVisibility(View.GONE);
					}
				}, 5000);
			}
		}

		if (weibo.bztype != Song.BanzouType.Normal) {
			return;
		}

		if (player == null) {
			return;
		}

		ClimaxHelper.calcSliceTime(climaxSegment, weibo, new ClimaxHelper.SliceTimeCallBack() {
			@Override
			public void onSuccess(long sliceStart, long sliceEnd) {
				player.setClimaxInfo(climaxSegment, sliceStart, sliceEnd);
			}

			@Override
			public void onFaild() {
				player.setClimaxInfo(null, 0, 0);
			}
		});
	}

	/**
	 * Unregisters from EventBus (registered in onStart). It snaps the workspace back to screen 0
	 * or 1 when left mid-scroll; screen 1 counts as settled when scrollX equals that child's
	 * width. is_stop then blocks popups.
	 */
	@Override
	public void doStop() {
		EventBus.getDefault().unregister(this);

		// 还原页面滚动位置
		Workspace workspace = pvh.workspace;
		if (workspace != null) {
			int scrollX = workspace.getScrollX();
			if (workspace.getCurrentScreen() == 0 && scrollX != 0) {
				workspace.snapToScreen(0);
			} else if (workspace.getCurrentScreen() == 1 && scrollX != workspace.getChildAt(1).getWidth()) {
				workspace.snapToScreen(1);
			}
		}
		is_stop = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		doStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (null != inputWeibo) {
			outState.putSerializable("input_weibo", inputWeibo);
		}

		if (null != weibo) {
			outState.putSerializable("weibo", weibo);
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * Loads the first video frame into video_bg. When the frame's ratio matches the reported video
	 * size and Constants.is169 accepts that size, the image fills its parent with CENTER_CROP.
	 * Otherwise its height is screen width scaled by the video ratio, with FIT_CENTER. Example: a
	 * 1080 px screen and a 720x1280 video give 1080 / 720 * 1280 = 1920 px.
	 */
	private void initCommentBg() {
		Pair<Integer, Integer> video_size = weibo.getVideoSize();
		int w = video_size == null ? -1 : video_size.first;
		int h = video_size == null ? -1 : video_size.second;
		final boolean is169 = Constants.is169(w, h);
		final String url = weibo.getFirst_frame();
		if (!TextUtils.isEmpty(url)) {
			final int capturedWidth = w;
			final int capturedHeight = h;
			GlideApp.with(getActivity())
					.asBitmap()
					.load(url)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							if (resource != null && mHeadView_Child_Video != null) {
								ImageView iv = mHeadView_Child_Video.findViewById(R.id.video_bg);
								int h = resource.getHeight();
								int w = resource.getWidth();
								int measuredWidth = UIUtil.getDisplayWidth(getActivity());
								ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
								if ((capturedHeight * 1.0f / capturedWidth) == h * 1.0f / w && is169) {
									layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
									iv.setLayoutParams(layoutParams);
									iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
								} else {
									layoutParams.height = (int) (measuredWidth * 1.0f / capturedWidth * capturedHeight);
									iv.setLayoutParams(layoutParams);
									iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
								}
								LogUtils.d(TAG, "originW=" + iv.getMeasuredWidth() + "   originH=" + iv.getMeasuredHeight() + "  w==" + capturedWidth + "  h=" + capturedHeight
										+ " resource:h=" + h + "  w=" + w
										+ "  equal=" + ((capturedHeight * 1.0f / capturedWidth == h * 1.0f / w))
										+ " url==" + weibo.getFirst_frame());
								iv.setImageBitmap(resource);
							}
						}
					});
		}
	}


    private void adjustLyric() {
        ViewGroup fl = (ViewGroup)mContainer.findViewById(R.id.ff_lyric_control);
        // Moves the lyric line into ff_lyric_control just above the video or album area, or simply
        // shows it. It returns early when a piece is missing, when already moved, while comments
        // are showing, or when the lyric is not INVISIBLE.
        if (weibo == null || player == null || lyricView == null || fl == null) {
            return;
        } else if (lyricView.getParent() == fl) { // add了，不再处理
            return;
        }
        if (pvh.isShowingComment()) {
            return;
        }
        if (lyricView.getVisibility() == View.INVISIBLE) {
            // 16:9 video fills the screen, so the lyric is shown where it is; audio without album
            // art is handled the same way.
            if(Constants.is169(v_w, v_h)) {
                lyricView.setVisibility(View.VISIBLE);
                return;
            }
            View targetView = null;
            int target_w = 0;
            int target_h = 0;
            if (!weibo.getMediaType().isVideo()) {
                if (player.getPlayer_image_play().hasAlbum()) {
                    target_w = target_h = DisplayUtils.getDisplayWidth(getContext());
                    targetView = (View)player.getPlayer_image_play().getParent();
                } else {
                    lyricView.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                targetView = player.getVideoView();
                target_w = v_w;
                target_h = v_h;
            }
            if (target_w <= 0 || target_h <= 0 || targetView == null) {
                return;
            }
            int realWidth = targetView.getWidth();
            int realHeight = targetView.getHeight();
            if(realWidth > 0 && realHeight > 0) {
                try {
                    // Example: a 1280x720 video in a 1080x1920 view gives newVideoHeight 720 *
                    // 1080 / 1280 = 607. The top margin is then (1920 - 607) / 2 = 656, minus the
                    // lyric height and 10 dp. A non-positive offset returns early, and the finally
                    // block still shows the lyric in its old parent.
                    int newVideoHeight = target_h * realWidth / target_w;

                    ViewGroup parent = (ViewGroup)lyricView.getParent();
                    ViewGroup.MarginLayoutParams params_l = (ViewGroup.MarginLayoutParams) lyricView.getLayoutParams();
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, params_l.height);
                    int adjustOffset = (realHeight - newVideoHeight) / 2 - lyricView.getHeight() - DisplayUtils.dip2px(getContext(), 10);  // lyricView的高度近似获取了。。。
                    if (adjustOffset <= 0) {
                        return;
                    }
                    params.topMargin = adjustOffset;
                    parent.removeView(lyricView);
                    fl.addView(lyricView, params);
                    AnchorRankView rank = (AnchorRankView)mContainer.findViewById(R.id.rank_view);
                    if (rank != null) {
                        ViewGroup.MarginLayoutParams rank_lp = (ViewGroup.MarginLayoutParams) rank.getLayoutParams();
                        rank_lp.topMargin = DisplayUtils.dip2px(getContext(), 16);
                    }
                } catch(Exception e){
                    // the lyric stays where it is; it is still made visible below
                } finally{
                    if (lyricView != null) {
                        lyricView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Chooses between two setups. Normal playback covers non-dynamic works and dynamic works whose
     * first media bean is not an image. It builds an LttPlayer3 for the media URL and then
     * continues or starts playback. Image dynamics, and dynamics without a media bean, get an
     * LttPlayer3 shell, an optional full-screen image, and a release of the media service's
     * player.
     */
    private void initPlayer() {
        boolean image = false;
        String path = "";

        boolean error = false;
        if (weibo.isDynamicWeibo()) {
            DynamicMediaBean bean = weibo.getDynamicMediaBean0();
            if (bean != null) {
                image = "image".equals(bean.getType());
                if (bean != null) {
                    path = bean.getUrl();
                }
            } else {
                error = true; // 普通微博 & 没音频和图片，不处理
            }
        } else {
            path = weibo.getFanchangSong().baseURL;
        }
        // The condition reduces to !image && !error.
        if ((!image && !error ? false : true) == false) {
            player = new LttPlayer3(getActivity(), pvh, bigGiftAnimContainer, weibo) {
                @Override
                protected void videoPrepare(int videoWidth, int videoHeight, boolean is_169, IjkVideoView videoView) {
                    // 16:9 video with comments hidden uses aspect mode 1, everything else mode 0.
                    // The size is kept in v_w/v_h for adjustLyric.
                    super.videoPrepare(videoWidth, videoHeight, is_169, videoView);

                    if (PlayerFragment2.this.player == null) {
                        return;
                    }
                    IjkVideoView videoView1 = PlayerFragment2.this.player.getVideoView();
                    if (is_169 && pvh != null && !pvh.isShowingComment()) {
                        if (videoView1.getCurrentAspectRatio() != 1) {
                            videoView1.setAspectRatio(1);
                        }
                    } else {
                        if (videoView1.getCurrentAspectRatio() != 0) {
                            videoView1.setAspectRatio(0);
                        }
                    }
                    PlayerFragment2.this.v_w = videoWidth;
                    PlayerFragment2.this.v_h = videoHeight;
                    PlayerFragment2.this.adjustLyric();
                    ULog.out("v_w==" + PlayerFragment2.this.v_w + "  v_h=" + PlayerFragment2.this.v_h + "  image cover url==" + weibo.getCoverImageUrl());
                }
            };
            player.setId(R.id.key_player_ijk);

            // 图片正在加载回调
            player.getPlayer_image_play().imageListener = new PlayImageListener() {
                @Override
                public void onImageShow() {
                    // Once the cover shows, comment taps are enabled and the holder background is
                    // reset.
                    mReply.setOnClickListener(mHeadClick);
                    if (pvh != null) {
                        pvh.setBackGroundIfChanged(null);
                    }
                }
            };
            // Audio pages retry lyric placement after 500 ms, once the cover view has had time to
            // lay out.
            if (!weibo.getMediaType().isVideo()) {
                player.getPlayer_image_play().postDelayed(() -> {
                    if (player == null) {
                        return;
                    }
                    adjustLyric();
                }, 500);
            }

            player.setCommentMe(isCommentMe);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            player.setLayoutParams(params);
            player.setVisibility(View.VISIBLE);
            player.setUrl(path);
            player.setPlayerStateListener(this);
            player.setMediaType(weibo.getMediaType());

            // 视频
            if (weibo.getMediaType() == WeiBo.MediaType.Video) {
                player.getPlayer_image_play().cancelTimer();
                player.getPlayer_image_play().setVisibility(View.INVISIBLE);
                player.getVideoView().setVisibility(View.VISIBLE);
                if (weibo.isVideo169() && pvh != null && !pvh.isShowingComment()) {
                    player.getVideoView().setAspectRatio(1);
                } else {
                    player.getVideoView().setAspectRatio(0);
                }
                mReply.setOnClickListener(mHeadClick);
            } else { // 音频
                player.getPlayer_image_play().initData(weibo);
                player.getPlayer_image_play().setVisibility(View.VISIBLE);
                player.getVideoView().setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(weibo.getCoverImageUrl())) {
                    player.setImageView(weibo.getCoverImageUrl());
                }
            }

            player.setOnServiceConnectedListener(() -> {
                if (isActivityFinishing()) {
                    return;
                }
                // When the play-list controller is already playing this URL, the page resumes it,
                // shows controls for 5 s, reads the running video size and checks the paused
                // state. Otherwise it starts playback with an empty bundle.
                if (PlayListContorller.getInstance().isPlaying(weibo.getFanchangSong().baseURL)) {
                    app_video_start_play.setVisibility(View.GONE);
                    player.setVisibility(View.VISIBLE);
                    player.continuePlay();
                    if (player != null) {
                        player.show(5000);
                    }
                    if (weibo != null) {
                        if (weibo.getMediaType().isVideo()) {
                            if (player != null) {
                                IMediaPlayer mp = MediaPlayerService.getInstance() == null ? null : MediaPlayerService.getInstance().getMediaPlayer();
                                if (mp != null) {
                                    int w = mp.getVideoWidth();
                                    int h = mp.getVideoHeight();
                                    v_w = w;
                                    v_h = h;
                                    adjustLyric();
                                }
                            }
                        }
                    }
                    IjkVideoView videoView = player.getVideoView();
                    if (videoView != null && weibo != null) {
                        videoView.checkPaused(weibo.getFanchangSong().baseURL);
                    }
                } else {
                    final Bundle bundle = new Bundle();
                    player.play(bundle);
                }
            });

            mMidPlayContent.addView(player, 1);
        } else {
            player = new LttPlayer3(getActivity(), pvh, bigGiftAnimContainer, weibo) {
                @Override
                protected void doPauseResume() {
                    // A visible play/pause icon starts the listening counter and a hidden one
                    // stops it; the icon is then updated.
                    boolean isPlaying = iv_play_pause.getVisibility() == View.VISIBLE ? true : false;
                    if (isPlaying) {
                        MediaPlayerService.getInstance().startCounter(null);
                    } else {
                        MediaPlayerService.getInstance().stopCounter();
                    }
                    updatePausePlay();
                }
            };
            player.setId(R.id.key_player_ijk);
            mMidPlayContent.addView(player, 1);

            // Tapping the page closes the comment panel.
            mContainer.setOnClickListener(v -> {
                if (pvh.isShowingComment()) {
                    pvh.showComment(false);
                }
            });
            mContainer.findViewById(R.id.iv_playlist).setOnClickListener(v -> {
                PlayListActivity.launch(getContext());
            });

            if (image) {
                ImageView iv = new ImageView(getActivity());
                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                ImageLoaderUtil.getInstance().loadImage(path, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage == null) {
                            return;
                        }
                        boolean _169 = Constants.is169(loadedImage.getWidth(), loadedImage.getHeight());
                        iv.setScaleType(_169 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
                        iv.setImageBitmap(loadedImage);
                    }
                });
                iv.setVisibility(View.VISIBLE);
                mMidPlayContent.addView(iv, 1);
            }
            pvh.setBackGroundIfChanged(null);
            mReply.setOnClickListener(mHeadClick);

            // Releases whatever the shared media service was playing and marks this work as the
            // current song. It then starts the listen counter unless the service is already
            // counting this fcid.
            MediaPlayerService service = MediaPlayerService.getInstance();
            if (service != null && service.getMediaPlayer() != null) {
                service.mediaRelease();
            }
            PlayListContorller.getInstance().setCurrPlaySongUrl(weibo.getFanchangSong().baseURL);
            KShareApplication.getInstance().sendBroadcast(new Intent("floatijkplayer_set_song_message"));
            if (service != null) {
                // 计数
                if (!service.isCounting(weibo.fcid)) {
                    MediaPlayerService.getInstance().startCounter(weibo.fcid);
                }
                player.updatePausePlay();
            }
        }
    }

    /**
     * Skipped when there is no activity or weibo, for non-dynamic works without a song URL, and
     * when a player with a URL already exists. This lets weiboShowListen call it on every refresh.
     * After initPlayer it starts the listening timer and adds the lyric fragment.
     */
    private void beginPlayer() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (weibo == null) {
            return;
        }
        if ((!weibo.isDynamicWeibo() && TextUtils.isEmpty(weibo.getFanchangSong().baseURL)) || player != null && !TextUtils.isEmpty(player.getUrl())) {
            return;
        }
        app_video_start_play.setVisibility(View.GONE);
        lyricView.setVisibility(View.INVISIBLE);
        initPlayer();
        startTimer();
        PlayerFragment.isPlay = true;
        pushLyricFragment();
    }

    @Override
    public void onPause() {
        // Restores the seek bar and marks the page paused, so onProgress stops moving lyrics.
        super.onPause();
        app_video_seekBar.recover();
        paused = true;
        MobclickAgent.onPageEnd("播放器界面");
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Posted from doResume. It finishes when no item was resolved; otherwise it rebinds the video
     * view, refreshes data and shows controls for 5 s.
     */
    public void onResumeIdle() {
        if (checkIsFinishing()) {
            return;
        }
        if (inputWeibo == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        rebindPlayer();
        showWeiBoInfo();
        if (player != null) {
            player.show(5000);
        }
    }

    public void rebindPlayer() {
        if (player == null) {
            return;
        }
        if (player.getVideoView() == null) {
            return;
        }
        player.getVideoView().rebind();
    }

    @Override
    public void onResume() {
        super.onResume();
        doResume();
    }

    @Override
    public void doResume() {
        // When pvh.act.do_resume is false it is only set to true; otherwise onResumeIdle is
        // posted.
        paused = false;
        atSecondCommentPage = false;
        MobclickAgent.onPageStart("播放器界面");
        MobclickAgent.onResume(getActivity());
        if (pvh.act.do_resume) {
            mHandler.post(() -> onResumeIdle());
        } else {
            pvh.act.do_resume = true;
        }
        is_stop = false;
    }

    @Override
    protected void onLoginBack() {
        // After login the red-bag container reloads, since its data depends on the account.
        super.onLoginBack();
        if (redBagViewContainer != null) {
            redBagViewContainer.getData(weibo.tid);
        }
    }

    /**
     * Early binding done before initWeiBo, so it reads the weibo from the constructor or saved
     * state. Dynamic works get a 24 dp bottom margin on content_list. They hide the title
     * container unless hepai is non-zero, in which case its two image slots are made INVISIBLE.
     */
    protected void initView0() {
        iv_forword = (ImageView) mContainer.findViewById(R.id.iv_forword);
        playmusic_weibo_forward = (TextView) mContainer.findViewById(R.id.playmusic_weibo_forward);
        compilations_ll = (LinearLayout) mContainer.findViewById(R.id.compilations_ll);
        compilations_name_tv = (TextView) mContainer.findViewById(R.id.compilations_name_tv);
        bottom_layout_ll = mContainer.findViewById(R.id.bottom_layout_ll);
        titlesView = (PeopleTitlesView) mContainer.findViewById(R.id.titles_wall_vw);
        View content = mContainer.findViewById(R.id.content_list);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)content.getLayoutParams();
        if (weibo.isDynamicWeibo()) {
            lp.bottomMargin = UIUtil.getInstance().dp2px(24);
        }
        content.setLayoutParams(lp);

        final View titleContainer = root_view.findViewById(R.id.player_title_container);
        if (weibo.isDynamicWeibo()) {
            if (weibo.hepai == 0) {
                titleContainer.setVisibility(View.GONE);
            } else {
                titleContainer.setVisibility(View.VISIBLE);
                int [] array = new int[] {R.id.iv_1, R.id.iv_2};
                for (int id : array) {
                    View iv = titleContainer.findViewById(id);
                    if (iv != null) {
                        iv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            titleContainer.setVisibility(View.VISIBLE);
        }
    }


	/**
	 * Full view setup run from onCreateViewIdle. mHeadView_2 is the container itself, so later
	 * lookups through it search the whole page. mHeadView_1 is inserted at index 0 and receives
	 * the video child layout.
	 */
	protected void initView() {
		PlayerGiftView.show_anim = true;

		lyricView = mContainer.findViewById(R.id.lyricView);
		ll_hechang_parent = mContainer.findViewById(R.id.ll_hechang_parent);
		mPlayerExtendHeight = DisplayUtils.dip2px(getActivity(), 13);
		follow_btn = mContainer.findViewById(R.id.follow_btn);

		mHeadView_2 = mContainer; 

		// Workspace paging is disabled during setup; 1500 ms later it is re-enabled unless
		// comments are showing.
		if (pvh != null && pvh.workspace != null) {
			pvh.workspace.setEnabled(false);
		}

		mContainer.addView(mHeadView_1, 0); 

		View nicknameLayout = mContainer.findViewById(R.id.nickname_container);
		TextView nicknameTv = nicknameLayout
				.findViewById(R.id.player_user_nickname);
		nicknameLayout.setOnClickListener(this);

		// Nickname width is the screen minus 160 dp, or minus 120 dp when there is no topic icon.
		// At 1080 px and density 3 that leaves 600 or 720 px.
		int titlewidth = 160;
		if (android.text.TextUtils.isEmpty(weibo.followtopic_icon)) {
			titlewidth = 120;
		}
		nicknameTv
				.setMaxWidth(DisplayUtils.getDisplayWidth(getContext())
						- DisplayUtils.dip2px(getContext(), titlewidth));

		wb_active = mHeadView_2.findViewById(R.id.wb_active);
		v_input_holder = getActivity().findViewById(R.id.v_input_holder);

		rl_headview_1_parent = (RelativeLayout) mHeadView_1
				.findViewById(R.id.rl_headview_1_parent);
		app_video_start_play = (LinearLayout) mHeadView_Child_Video
				.findViewById(R.id.app_video_start_play);
		mMidPlayContent = (RelativeLayout) mHeadView_Child_Video
				.findViewById(R.id.playmusic_mid_content);

		headTitle = mContainer.findViewById(R.id.head_title);
		headTitle.setOnClickListener(this);
		headTitle2 = mContainer.findViewById(R.id.head_title2);
		follow_btn.setOnClickListener(mHeadClick);

		View followBtn2 = mHeadView_2.findViewById(R.id.follow_btn_2);
		if (followBtn2 != null) {
			followBtn2.setOnClickListener(mHeadClick);
		}
		mReply = (ViewGroup) mContainer.findViewById(R.id.rl_comment2); 

		// No-op until media is shown; see mReply.
		mReply.setOnClickListener((v) -> {
		});

		mForward = (ViewGroup) mContainer.findViewById(R.id.rl_forword);
		rl_iwant_sing = mContainer.findViewById(R.id.rl_iwant_sing);

		if (weibo.isAd())// 广告不显示点唱按钮
			rl_iwant_sing.setVisibility(View.GONE);

		mContainer.findViewById(R.id.btn_close).setOnClickListener(this);

		// Only the first gift tap in each second is handled; anonymous users are sent to login.
		RxView.clicks(mContainer.findViewById(R.id.rl_gift))
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribe(new Observer<Object>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onComplete() {
					}

					@Override
					public void onNext(Object o) {
						if (Session.getCurrentAccount().isAnonymous()) {
							LoginByThirdActivity.launch(getActivity());
						} else {
							showGiftDialog();
						}
					}
				});

		View commentLayout = mContainer.findViewById(R.id.rl_comment);
				commentLayout.setOnClickListener(mHeadClick);
				View icon = commentLayout.findViewById(R.id.iv_icon);
				icon.setOnClickListener(mHeadClick);
				mForward.setOnClickListener(mHeadClick);

		ViewGroup.LayoutParams layoutParams = rl_headview_1_parent
				.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		rl_headview_1_parent.setLayoutParams(layoutParams);

		rl_headview_1_parent.removeAllViews();
		rl_headview_1_parent.addView(mHeadView_Child_Video);

		headTitle.setText(weibo.song_name);
		if (headTitle2 != null) {
			headTitle2.setVisibility(View.GONE);
		}

		giftAnimContainer = mContainer
				.findViewById(R.id.gift_anim_container);
		bigGiftAnimContainer = mContainer
				.findViewById(R.id.big_gift_anim_container);

		// Below API 21 the gift container is forced to a square with the screen's width.
		if (Build.VERSION.SDK_INT < 21) {
			ViewGroup.LayoutParams gift_layoutParams = giftAnimContainer
					.getLayoutParams();
			gift_layoutParams.width = UIUtil.getInstance().getmScreenWidth();
			gift_layoutParams.height = UIUtil.getInstance().getmScreenWidth();
			giftAnimContainer.setLayoutParams(gift_layoutParams);
		}

		playerGiftView = new PlayerGiftView(getActivity(), giftAnimContainer);
		danmu_container = mContainer.findViewById(R.id.danmu_container);

		showGiftView();

		if (weibo != null) {
			// Fetches the anchor rank for this tid and lays out rank_view; parse errors are
			// ignored and leave the view as it is.
			new TopicPlayerActivityReq(weibo.tid, PlayerListFragmentActivity.getFrom()) {
				@Override
				public void parseOut(APIKey apiKey, Object resultObj) {
					try {
						AnchorRankRequest armr = new AnchorRankRequest();
						JSONObject jsonObject = new JSONObject(resultObj.toString());
						armr.parseOut(jsonObject.getJSONObject("result"));
						AnchorRankView rankView = mContainer.findViewById(R.id.rank_view);
						rankView.layout(armr);
					} catch (Exception e) {
					}
				}
			}.doAPI();

			// Loads the gift button icon from the server; a missing view or parse error leaves the
			// default icon.
			new PlayerGiftIconReq(weibo.tid) {
				@Override
				public void parseOut(APIKey key, Object result) {
					try {
						ImageView iv = mContainer.findViewById(R.id.iv_gift);
						if (iv == null) return;
						JSONObject jsonObject = new JSONObject(result.toString());
						String url = jsonObject.getJSONObject("result").getString("gifticon");
						GlideApp.with(iv).load(url).into(iv);
					} catch (Exception ignore) {
                    }
				}
			}.doAPI();
		}

		ClimaxSeekBar playProgress = mContainer.findViewById(R.id.app_video_seekBar);

		mHandler.postDelayed(() -> {
			if (pvh == null) {
				return;
			}

			if (pvh.isFinished()) {
				return;
			}

			if (pvh.workspace != null) {
				pvh.workspace.setEnabled(!pvh.isShowingComment());
			}
		}, 1500);

		compilations_ll.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// Loads the song list for the work's slid and, if the page is still alive, reopens
				// the player with that list.
				if (weibo.songlist == null) {
					return;
				}
				SongList mSongList = new SongList();
				mSongList.slid = weibo.songlist.getSlid();
				mSongList.getSongListPrePage(true);
				mSongList.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj obj) {
						super.onRequestFinished(obj);
						if (getActivity() != null && !getActivity().isFinishing()) {
							PlayerFragmentActivity.launch(getActivity(),
									weibo, mSongList.songCollectList.songlist,
									true, weibo.songlist.getSlid());
						}

					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Routes view clicks to onClick(int), which playerPhotoFragment's click hook also uses for
		// the nickname action.
		onClick(v.getId());
	}

	private void onClick(int id) {
		switch (id) {
		case R.id.btn_close:
			// doFinish removes popups and detaches the player view before the activity finishes.
			doFinish();
			getActivity().finish();
			break;

		case R.id.head_title:
			if (weibo == null || weibo.getFanchangSong() == null
					|| weibo.isDynamicWeibo())
				return;
			SimpleAccompanyActivity
					.launch(getActivity(), weibo.getFanchangSong());
			break;

		case R.id.nickname_container:
			if (pvh != null) {
				if (pvh.workspace != null) {
					pvh.workspace.snapToScreen(1);
				}
			}
			break;

		case R.id.ll_hechang_parent:
			if (playerPhotoFragment != null) {
				PlayerFragment.isPlay = false;
				playerPhotoFragment.downSong();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog appears only if no response arrives within 500 ms, because
	 * dissmissAttentionDialog removes the pending runnable. is_add_attention carries the current
	 * follow state into AttentionRun.
	 */
	private void showAttentionDialogIfNeeded(final boolean is_add_attention) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressLoadingDialog(getContext(),"");
		}
		attentionShowRun = new UserInfoDialog.AttentionRun(loadingDialog).setIsFollow(is_add_attention);
		mHandler.postDelayed(attentionShowRun, 500);
	}

	private void dissmissAttentionDialog() {
		if (mHandler != null) {
			mHandler.removeCallbacks(attentionShowRun);
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

    @Override
    public void onStart() {
        super.onStart();
		EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshGift(String gift) {
		// A String event equal to refresh_gift reloads the work's data.
		if (gift.equals("refresh_gift")) {
			if (getActivity().isFinishing()) {
				return;
			}

			showWeiBoInfo();
		}
	}

	public void headBlack() {
		if (headLayout != null) {
			headLayout.setBackgroundColor(Color.parseColor("#181B27"));
		}
	}

	/**
	 * Tints the head by how far mHeadView_1 has scrolled: alpha = |y| / screenHeight * 600,
	 * clamped to 20..255, which also keeps the hex alpha two digits. Example: screen 1920 px and y
	 * = -480 give 150, color #96181B27. At y = 0 a background drawable replaces the color. At the
	 * minimum alpha during playback, the head hides after 5 s.
	 */
	private void changeColorToHead() {
		if (mHeadView_1 == null) {
			return;
		}
		if (headLayout == null) {
			return;
		}
		int height = UIUtil.getInstance().getmScreenHeight();
		int alpha = Math.abs(mHeadView_1.getY()) < 0 ? 0 : (int) ((Math
				.abs(mHeadView_1.getY()) / height) * 600L);
		alpha = alpha > 255 ? 255 : alpha;
		alpha = alpha <= 20 ? 20 : alpha;
		String color = "#" + Integer.toHexString(alpha) + "181B27";
		showHead();
		headLayout.setBackgroundColor(Color.parseColor(color));
		if (Math.abs(mHeadView_1.getY()) == 0) {
			headLayout.setBackgroundResource(R.drawable.bg_room_head);
		}
		if (alpha == 20 && player != null && player.isPlaying()) {
			mHandler.removeCallbacks(titleDissmissRun);
			mHandler.postDelayed(titleDissmissRun, 5000);
		} else {
			mHandler.removeCallbacks(titleDissmissRun);
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCommentClick(CommentItemClick commentItemClick) {
		Activity activity;
		switch (commentItemClick.type) {
			case click:
				switch (commentItemClick.clickOp) {
					case Reply:
						if (Session.getCurrentAccount().isAnonymous()) {
							LoginByThirdActivity.launch(getContext());
							return ;
						}
						// 点击评论回复
						if (commentItemClick.comment.getTid() == null) {
							return;
						}
						selectedWeibo = commentItemClick.comment.toWeibo();
						sendMessageDialog(selectedWeibo.getFullName(), true, commentItemClick.comment);
						break;
					case SecondPage:
						//二级页评论点击事件
						if (commentItemClick.comment.getPtid() == null) {
							return;
						}
						WeiBo c_w = null;
						if(commentItemClick.reply){//回复评论 打开二级评论
							 c_w = commentItemClick.comment.toWeibo();
						}
						CommentSecondActivity.launchWithSong(getActivity(),weibo, commentItemClick.comment.getPtid(),null, c_w);
						atSecondCommentPage = true;
						break;
				}
				break;
			case longclick:
				activity = getActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				if (activity instanceof PlayerListFragmentActivity) {
					if (!((PlayerListFragmentActivity) activity).canClickComment()) {
						return;
					}
				}

				PlayerCommentUtil.Companion.showPlayerCommentMenu(getActivity(), weibo, commentItemClick.comment.toWeibo(), true);
				break;
		}
	}

	/**
	 * Shows the user's title badges at 14 dp when any exist, each opening its detail web page;
	 * otherwise it hides the wall.
	 */
	private void showTitlesInfo() {
		if (weibo.titles != null && weibo.titles.getData() != null
				&& weibo.titles.getData().size() > 0) {
			titlesView.setVisibility(View.VISIBLE);
			titlesView.show(weibo.titles.getData(), UIUtil.getInstance()
					.dp2px(14));
			titlesView.setItemClick(new PeopleTitlesView.ItemClick() {
				@Override
				public void onItemClick(View v, ImageBean bean) {
					TitleImageBean b = (TitleImageBean) bean;
					SimpleWebView.launch(
							getActivity(),
							new SimpleWebView.SimpleWebViewParams()
									.title(b.getFullname()).url(
											b.getDetail_url()));
				}
			});
		} else {
			titlesView.setVisibility(View.GONE);
		}
	}

	private void showInviterInfo() {
		// For invite works, shows the join count, or an invitation text when the count is empty or
		// "0". A tap opens the list for the invite's yq_id; other works hide the row and drop its
		// listener.
		if ("1".equals(weibo.isinvite)) {
			ll_hechang_parent.setVisibility(View.VISIBLE);
			TextView inviter_count = ll_hechang_parent
					.findViewById(R.id.tv_hechang_number);
			if (!TextUtils.isEmpty(weibo.hechang_count) && !"0".equals(weibo.hechang_count)) {
				inviter_count.setText(weibo.hechang_count + "人合唱过");
			} else {
				inviter_count.setText("快来加入合唱吧!");
			}

			ll_hechang_parent.setOnClickListener((v) -> {
				WeiBo inviteWeibo = inputWeibo.getInviteWeibo();
				if (inviteWeibo != null) {
					KShareUtil.hideSoftInputFromActivity(getActivity());
					WeiBoList list = new WeiBoList(WeiBoList.WeiBoListType.ListHeChang);
					list.yqid = inviteWeibo.yq_id;
					list.mTitle = "参与合唱列表";
					WeiBoListSimpleActivity.launch(getActivity(), list, weibo.fcid);
				}

			});
		} else {
			ll_hechang_parent.setVisibility(View.GONE);
			ll_hechang_parent.setOnClickListener(null);
		}
	}


    /**
     * 显示用户的个性签名
     *
     */
    private void showPlayer_weibo_signature() {
        // Fits the signature into two lines. Newlines are flattened, then the text is cut one
        // character at a time while it measures more than two lines; the loop stops at 5
        // characters.
        if (player_weibo_signature == null) {
            player_weibo_signature = (TextView) mHeadView_2.findViewById(R.id.player_weibo_signature);
        }
        String content = orig_weibo.real_content;

        boolean hasMore = false;
        if (!TextUtils.isEmpty(content)) {
            content = content.replace("\n\n", "").replace("\n",
                    " ");
            int max = content.length();
            int i = max;

            // 逐字缩短，直到不超过两行
            while (i > 5) {
                player_weibo_signature.setText(content.substring(0, i));

                player_weibo_signature.measure(
                        View.MeasureSpec.makeMeasureSpec(
                                player_weibo_signature.getWidth(),
                                View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.AT_MOST));

                int line = player_weibo_signature.getLineCount();
                if (line > 2) {
                    --i;
                } else {
                    // When the text was cut, 4 more characters are dropped to make room for the
                    // ellipsis and the expand label. Example: a 100-character text that first fits
                    // at 80 becomes the first 76 characters, trimmed, plus "..." and the label.
                    if (i != max) {
                        hasMore = true;
                        i = i - 4;
                        // 去掉空格
                        content = content.substring(0, i).trim() + "..." + KShareApplication
                                .getInstance().getString(R.string.tip_expand);
                    }
                    break;
                }
            }

            WeiBo gc = weibo.getFanchangWeibo();
            if (gc == null)
                gc = weibo;
            SpannableStringBuilder builder = SpanUtils
                    .makeContentSpanForHuaTi(getActivity(), content,
                            weibo.atUsers, weibo.getFanchangWeibo().tags, gc.tid, false);

            // The last two characters become a bold white clickable span that opens the full
            // signature dialog.
            if (hasMore) {
                builder.setSpan(new TextClickSpan(getActivity(), "", "") {
                    @Override
                    public void onClick(View widget) {
                        showSigture();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setTypeface(Typeface.DEFAULT_BOLD);
                        ds.setColor(ContextCompat.getColor(mContext, R.color.white));
                        ds.bgColor = 0;
                    }
                }, content.length() - 2, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            player_weibo_signature.setText(builder);

            player_weibo_signature.setMovementMethod(new TextMovementMethod(true));

        } else if (weibo.isDynamicWeibo()) {
            player_weibo_signature.setText(getContext().getString(R.string.tip_post_richang));
        }
    }

    /**
     * Checks the status of the sung work's author, or the weibo's own author. The request object
     * is created once and bound to the avatar pendant and a 50 dp status animation.
     */
    public void checkUserStatus() {
        if(weibo == null) return;
        WeiBo userWeibo = weibo.getFanchangWeibo();
        if(userWeibo == null) {
            userWeibo = weibo;
        }

        String uid = userWeibo.uid;

        if (user_st == null) {
            user_st = new UserStatusReq(uid, mContainer.findViewById(R.id.content_list)) {
                @Override
                protected PendantView getPendantView() {
                    return (PendantView) mContainer.findViewById(R.id.pv_user_photo);
                }

                @Override
                protected UserStatusSvgaView getUserStatusSvgaView() {
                    int size = UIUtil.getInstance().dp2px(50);
                    UserStatusSvgaView svgaView = (UserStatusSvgaView) mContainer.findViewById(R.id.user_status_svga);
                    svgaView.setWidthAndHeight(size, size);
                    return svgaView;
                }

                @Override
                public void update() {
                    if (PlayerFragment2.this.getActivity() != null
                            && !PlayerFragment2.this.getActivity().isFinishing() && hasCallCreateViewIdle) {
                        super.update();
                    }
                }
            };
        }

        user_st.doAPI();

    }

    /**
     * Re-fetches the work; weiboShowListen handles the result.
     */
    private void showWeiBoInfo() {
        if (weibo == null) {
            return;
        }

        // 获取最新数据
        weibo.setListener(weiboShowListen);
        weibo.refresh();
    }

    /**
     * giftList must exist first: initGiftList creates it here, and showWeiboInfoView, called
     * below, refreshes it. This also syncs the favorite flag from the app-wide tid list, hides
     * follow buttons that point at the current user, and fills nickname, gender and time.
     */
    private void initData() {

        initGiftList(weibo);
        if (headTitle2 != null) {
            headTitle2.setText(weibo.getFullName());
        }

        if (KShareApplication.getInstance().getFavoriteTidList().contains(weibo.tid)) {
            weibo.isfavorited = true;
        }
        setFavoriteState();

        if (weibo != null && !TextUtils.isEmpty(weibo.uid)
                && Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid)) {
            follow_btn.setVisibility(View.GONE);
        }

        if (inputWeibo != null && inputWeibo.getInviteWeibo() != null && !TextUtils.isEmpty(inputWeibo.getInviteWeibo().uid)) {
            if (Session.getCurrentAccount().uid.equalsIgnoreCase(inputWeibo.getInviteWeibo().uid)) {
                // 如果邀请的用户一样
                View tv = mHeadView_2.findViewById(R.id.follow_btn_2);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }
        }

        setSex((ImageView) mHeadView_2.findViewById(R.id.player_user_sex), weibo.gender);

        TextView nickName = (TextView) mHeadView_2.findViewById(R.id.player_user_nickname);
        nickName.setText("@" + weibo.getFullName());

        TextView timeV = (TextView) mHeadView_2.findViewById(R.id.weibo_time);
        setForTime(timeV, weibo.addtime);

        showWeiboInfoView(weibo);

        initSongBtn();

    }

    private void showSigture() {
        // Hides the main content while the full signature dialog shows; the dialog's dismiss fades
        // it back in.
        main_content_rl.setVisibility(View.INVISIBLE);
        if (sig_dialog == null) {
            sig_dialog = new PlaySigtureDialog(getActivity()) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    Animation fadeout = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in2);

                    main_content_rl.startAnimation(fadeout);
                    main_content_rl.setVisibility(View.VISIBLE);
                }

            };
        }

        String content = weibo.real_content.replace("\n\n", "").replace("\n",
                " ");
        sig_dialog.tv_title
                .setText(SpanUtils.makeContentSpanForHuaTi(
                        getActivity(), content, weibo.atUsers,
                        weibo.getFanchangWeibo().tags,
                        weibo.getFanchangWeibo().tid, false));
        sig_dialog.tv_title.setMovementMethod(new TextMovementMethod(true));

        sig_dialog.show();

    }

    /**
     * Only ad items of type JX2TypeTopicWeibo change the sing button: it shows the ad text, and a
     * tap opens the ad link as a square item.
     */
    private void initSongBtn() {
        JX2TypeTopicWeibo j2t = null;
        if (weibo instanceof JX2TypeTopicWeibo) {
            j2t = (JX2TypeTopicWeibo) weibo;
        }
        if (j2t != null && j2t.isAd()) {

            TextView btnIweiSing = (TextView) rl_iwant_sing.findViewById(R.id.btn_i_want_singing);
            ImageView iw = (ImageView) rl_iwant_sing.findViewById(R.id.iv_iwant_sing);

            int padding = DisplayUtils.dip2px(getContext(), 5);
            rl_iwant_sing.setOnClickListener(this);
            rl_iwant_sing.setVisibility(View.VISIBLE);
            rl_iwant_sing.setPadding(padding * 2, rl_iwant_sing.getPaddingTop(), padding * 2,
                    rl_iwant_sing.getPaddingBottom());
            rl_iwant_sing.setBackgroundResource(R.drawable.bg_enter_room2);
            iw.setVisibility(View.GONE);

            btnIweiSing.setText(j2t.ad_text);

            rl_iwant_sing.setOnClickListener(v -> {
                try {
                    GuangChang.Item item = URLUtils.parseUrlToItem(((JX2TypeTopicWeibo) weibo).ad_link);
                    UIUtils.GuangChangItemEntryReal(getActivity(), item, true, true);
                } catch (Exception e) {
                    ULog.e(TAG, "", e);
                }
            });
        }
    }

    private void refeshSuperGiftFans() {
        // Depends on initGiftList having run; the result is rendered by superFanslistener.
        giftList.setListener(superFanslistener);
        giftList.refresh();
    }

    /**
     * 显示微博的附属的信息，如转发次数回复次数等
     */
    private void showWeiboInfoView(WeiBo wb) {
        // Called from initData with weibo and from weiboShowListen with the refreshed item, so
        // counts follow the latest server data.
        if (isActivityFinishing())
            return;
        // Photo fragment data is reset only when inputWeibo is not a hepai item.
        if (inputWeibo == null || inputWeibo.hepai == 0) {
            // 当前播放不是合拍的，不用切换
            if (playerPhotoFragment != null) {
                playerPhotoFragment.resetData(wb);
            }
        }
        // Counts of "0" leave the labels untouched; the forward count is also skipped for the
        // work's owner, whose button reads as a more button.
        if (!"0".equals(wb.replys)) {
            TextView play_Reply = (TextView) mReply.findViewById(R.id.playmusic_weibo_reply);
            play_Reply.setText(UIUtils.numberChange3(wb.replys));
        }
        // 是否是自己
        if (!"0".equals(wb.forwards)
                && !TextUtils.equals(Session.getCurrentAccount().uid, wb.getFanchangWeibo().uid)) {
            playmusic_weibo_forward.setText(UIUtils.numberChange3(wb.forwards));
        }
        // Head title: song and singer normally; for invite works, song plus the inviter's name. An
        // exception here, such as a non-numeric level, skips the rest of the block, including the
        // title tags.
        try {
            WeiBo orig = this.inputWeibo.getInviteWeibo();
            if (orig == null) {
                headTitle.setText(wb.song_name + " - @" + wb.song_singer);
            } else {
                orig = wb.isIncludeWeiBo() && wb.combinedTo != null ? wb.combinedTo
                        : orig;
                String originName = orig == null ? null : orig.getFullName();
                if (!TextUtils.isEmpty(originName)) {
                    headTitle.setText(wb.song_name + " - @"
                            + orig.getFullName() + "发起的合唱  ");
                }
            }

            String simpleName = "播放器作者";

            TitleController.getInstance(simpleName, mHeadView_2.findViewById(R.id.ll_tags1))
                    .lowKey(wb.getExtension().lowkey, wb.getExtension().peerage_lowkey).level(Integer.parseInt(wb.level))
                    .auth(wb.authIcon)
                    .pendant(mHeadView_2.findViewById(R.id.pv_user_photo), wb.getExtension());
        } catch (Exception e) {
        }

        refeshSuperGiftFans();
        getReleationShip();

        // Relationship with the invite author is fetched only when that author is not the current
        // user. Anonymous users just see the follow label.
        if ((inputWeibo != null && inputWeibo.getInviteWeibo() != null)
                && !Session.getCurrentAccount().uid
                .equalsIgnoreCase(inputWeibo.getInviteWeibo().uid)) {
            userRelationship_2 = new UserRelationship();
            userRelationship_2.setListener(relationlistener_2);

            if (!Session.getCurrentAccount().isAnonymous()) {
                userRelationship_2.getRelationShipWithMe(inputWeibo.getInviteWeibo().uid);
            } else {
                TextView tv = (TextView) mHeadView_2.findViewById(R.id.follow_btn_2);
                if (tv != null) {
                    tv.setText("关注");
                    tv.setBackgroundResource(R.drawable.bb_text_button_accent_bg);
                }
            }
        }

    }

    /**
     * Skipped when the current user wrote the work. Anonymous users see the unfollowed icon
     * without a request.
     */
    public void getReleationShip() {
        // 获取是否订阅和关注
        if (!Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid)) {
            // 需要判断两个人的关系 relationlistener
            userRelationship = new UserRelationship();
            userRelationship.setListener(relationlistener);

            if (!Session.getCurrentAccount().isAnonymous()) {
                userRelationship.getRelationShipWithMe(weibo.uid);
            } else {
                follow_btn.setImageResource(R.drawable.icon_status_unfollowed2);
                follow_btn.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 显示用户性别图标
     *
     * @param sex_iv 显示性别图标 view
     * @param sex    性别（1 男）
     */
    private void setSex(ImageView sex_iv, int sex) {
        // Gender 1 shows one icon; every other value, including unknown ones, shows the other.
        if (sex_iv == null)
            return;
        if (sex == 1) {
            sex_iv.setImageResource(R.drawable.zone_image_boy);
        } else {
            sex_iv.setImageResource(R.drawable.zone_image_girl);
        }
    }

    private void setForTime(TextView timeV, String timeSt) {
        if (timeV == null)
            return;
        // Unparseable times fall back to 0 before formatting.
        long date = 0;
        try {
            date = Long.parseLong(timeSt);
        } catch (Exception e1) {
        }
        ULog.d("playerTime", "  date:" + date + " 转化后:"
                + DateUtil.converDayTime(date) + "   :"
                + DateUtil.converTime(date));
        timeV.setText(DateUtil.converTime(date));

    };

    /**
     * isSubscribe picks the target: true updates follow_btn's reminder icon, false follow_btn_2's
     * background; both callers here pass false. enableShow must be true for any change, and need
     * adds a toast. follow_btn_2 is hidden when the work's author is also the invite author.
     */
    private void switchWarnState(boolean enableShow, boolean isShow,
                                 boolean need, boolean isSubscribe) {
        if (isSubscribe) {
            if (enableShow) {
                follow_btn.setVisibility(View.VISIBLE);

                if (isShow) {
                    follow_btn.setImageResource(R.drawable.tuisong_has_zone2);
                    if (need) {
                        ToastUtils.show(this.getActivity(), "已开启动态提醒，您将收到该用户的上麦和发新歌通知");
                    }
                } else {
                    follow_btn.setImageResource(R.drawable.tuisong_uncan_zone2);
                    if (need) {
                        ToastUtils.show(this.getActivity(),
                                "已关闭动态提醒，不再收到该用户的上麦和发新歌通知");
                    }
                }
            }

        } else if (enableShow) {

            TextView tv = (TextView) mHeadView_2
                    .findViewById(R.id.follow_btn_2);
            if (tv != null) {
                tv.setText("");
                if (isShow) {
                    mHeadView_2.findViewById(R.id.follow_btn_2)
                            .setBackgroundResource(R.drawable.tuisong_has_zone);
                    if (need) {
                        ToastUtils.show(this.getActivity(), "已开启动态提醒，您将收到该用户的上麦和发新歌通知");
                    }
                } else {
                    mHeadView_2
                            .findViewById(R.id.follow_btn_2)
                            .setBackgroundResource(
                                    R.drawable.tuisong_uncan_zone);
                    if (need) {
                        ToastUtils.show(this.getActivity(),
                                "已关闭动态提醒，不再收到该用户的上麦和发新歌通知");
                    }
                }
            }
        }

        if (this.weibo != null
                && this.inputWeibo != null
                && inputWeibo.getInviteWeibo() != null
                && weibo.uid.equals(inputWeibo.getInviteWeibo().uid)) {
            View tv = mHeadView_2.findViewById(R.id.follow_btn_2);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示订阅提示弹窗，timeOut 毫秒后关闭
     */
    private void showPopupwindowForSubscrib(String text, View location,
                                            long timeOut) {

        // Shows an arrow popup above location and dismisses it after timeOut ms; failures are
        // swallowed.
        if (isActivityFinishing())
            return;
        try {

            ArrowPopWindows mWindow = new ArrowPopWindows(
                    getActivity(),
                    R.layout.popup_window_subscribing_for_zone, group -> {
            }, text, null);
            mWindow.customerViewByUserZone(R.drawable.arrow_down,
                    R.drawable.arrow_bg, getResources().getColor(R.color.white));

            mWindow.show(location, 2);
            new Handler().postDelayed(() -> {
                mWindow.dismiss();

            }, timeOut);
        } catch (Exception e) {
        }

    }

    /**
     * Shows up to three avatars from the top gift list. Entries without a user are skipped, not
     * replaced, so fewer may appear; five entries whose second has no user show two avatars. The
     * trailing label switches between the fans title and a no-gift prompt.
     */
    private void adapteFansList() {
        if (isActivityFinishing())
            return;
        int size = 0;

        if (giftList != null && mHeadView_2 != null) {
            LinearLayout fansRoot = (LinearLayout) mHeadView_2
                    .findViewById(R.id.player_fans_list_layout);
            fansRoot.setOnClickListener(mHeadClick);
            ViewGroup fansContainer = (ViewGroup) fansRoot
                    .findViewById(R.id.fansContainer);
            fansContainer.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            size = giftList.mGiftList.size();
            int count = size > 3 ? 3 : size;


            for (int i = 0; i < count; i++) {
                Gift gift = giftList.mGiftList.get(i);
                if (gift.user == null) {
                    continue;
                }
                Gift.SimpleUser userinfe = gift.user;

                View view = inflater
                        .inflate(R.layout.head_view_gift_user, null);
                ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
                Glide.with(iv.getContext()).load(userinfe.face)
                        .apply(new RequestOptions().placeholder(R.drawable.default_ovaled)).into(iv);
                fansContainer.addView(view);
            }



            TextView lastTextView = (TextView) fansRoot
                    .findViewById(R.id.tv_player_all_gift);

            if (giftList.mGiftList.size() > 0) {
                lastTextView.setVisibility(View.VISIBLE);
                lastTextView.setText(R.string.player_fans_title);
            } else {
                lastTextView.setText(R.string.player_no_fans_gift_btn);
            }
        }
    }


	/**
	 * When followAuthor is true this follows the author of weibo. Otherwise it follows the author of
	 * inputWeibo's invite work. Both branches send weibo.roottid as the tid.
	 */
	private void attention(boolean followAuthor) {
		if (followAuthor) {
			if (userRelationship != null && weibo != null) {
				userRelationship.follow(weibo.uid, "tid", weibo.roottid);
			}
		} else {
			if (userRelationship_2 != null && inputWeibo != null && inputWeibo.getInviteWeibo() != null) {
				userRelationship_2.follow(inputWeibo.getInviteWeibo().uid, "tid", weibo.roottid);
			}
		}
	}

    /*** show gift view **/
    private void showGiftView() {
        // The preference defaults to true; the player's own gift view follows it when a player
        // exists.
        boolean show_gift = PreferencesUtils.loadPrefBoolean(this.getContext(), "KEY_PLAYER_GIFT_ANIM", true);
        giftAnimContainer.setVisibility(show_gift ? View.VISIBLE : View.GONE);
        bigGiftAnimContainer.setVisibility(show_gift ? View.VISIBLE : View.GONE);

        danmu_container.setVisibility(show_gift ? View.VISIBLE : View.GONE);
        if(player!=null) {
            View v = player.getGiftAnimateView();
           if(v!=null) v.setVisibility((show_gift)?View.VISIBLE:View.GONE);
        }
    }
	/**
	 * Builds the more/share sheet. Each menu item carries a numeric id that onItemClick switches
	 * on, so ids in the list and in the switch have to stay in step.
	 */
	public void showContextDialog() {
		if (weibo == null) {
			return;
		}
		if (climax_tip_tv.getVisibility() == View.VISIBLE) {
			climax_tip_tv.setVisibility(View.GONE);
		}

        boolean isdynamic = weibo.isDynamicWeibo();
        boolean isOwner =  !TextUtils.isEmpty(orig_weibo.uid) && Session.getCurrentAccount().uid.equalsIgnoreCase(orig_weibo.uid);
        final String playModeName = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getSetModeTip();
        ClimaxSp.MODE  playMode = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getPlayMode();

        ULog.out("showContextDialog.playModeName="+playModeName+",playMode="+playMode);
		final boolean isSelf = isOwner;
		ArrayList<ItemInfo> itemList = new ArrayList<ItemInfo>(){{
            // Non-dynamic works get the play-mode toggle, whose icon shows the mode a tap switches
            // to. Owners also get pin or unpin and the cover item.
            if(!isdynamic) {
                switch (playMode) {
                    case OnlyClimax:
                        { int iconId = getResourceId(R.attr.panel_icon_listen_all , R.drawable.panel_icon_listen_all);
                             add(new ItemInfo(8,playModeName, iconId,R.drawable.icon_new));
                        }
                        break;
                    case Whole:
                        { int iconId = getResourceId(R.attr.panel_icon_listen_climax, R.drawable.panel_icon_listen_climax);
                          add(new ItemInfo(8,playModeName, iconId,R.drawable.icon_new));
                         }
                        break;
                    default: break;
                }

                if (isSelf) {
                    if(weibo.isTop){
                        int iconId = getResourceId(R.attr.panel_icon_prioritize, R.drawable.panel_icon_prioritize);
                        add(new ItemInfo(6,"取消置顶", iconId));
                    }else {
                        int iconId = getResourceId(R.attr.panel_icon_prioritize, R.drawable.panel_icon_prioritize);
                        add(new ItemInfo(6,"置顶作品", iconId));
                    }
                    String str =  getString(R.string.change_room_bg);
                    int iconId = getResourceId(R.attr.panel_icon_album, R.drawable.panel_icon_set_albumimg);

                    add(new ItemInfo(5, str, iconId));
                }
            }

            int iconId = getResourceId(R.attr.panel_icon_playlist, R.drawable.panel_icon_playlist);
            add(new ItemInfo(7,"添加到合集", iconId));

			if (weibo.isfavorited) {
                iconId = getResourceId(R.attr.panel_icon_fav_active, R.drawable.panel_icon_fav_active);
                add(new ItemInfo(2, "取消收藏", iconId));
			} else {
                iconId = getResourceId(R.attr.panel_icon_fav_inactive, R.drawable.panel_icon_fav_inactive);
                add(new ItemInfo(2, "收藏", iconId));
			}

			// Offered only when the work allows hepai.
			if (weibo.canHePai()) {
				String str =  getString(R.string.txt_hepai);
                    int iconId1 = getResourceId(R.attr.panel_icon_hepai, R.drawable.ic_hp_w);
                    add(new ItemInfo(15, str, iconId1));
			}


			if (weibo.getMediaType().isVideo()) {
				String str = getContext().getString(R.string.save_to_album);
                int iconId1= getResourceId(R.attr.panel_icon_down,R.drawable.wb_down_res);
                // Dim the download entry when the author has disabled downloads
                add(new ItemInfo(11, str, iconId1,new ItemInfo.IAdapter() {
                    @Override
                    public View getView(final ItemInfo item) {
                        View xx = View.inflate(getActivity(), R.layout.item_down_video, null);
                        if(!weibo.isMyWeibo()&& !weibo.isCanDown()){
                            xx.findViewById(R.id.ll_content).setAlpha(0.3f);
                        }
                        return xx;
                    } }));
            }
            // The gift animation item's icon reflects the current preference.
            boolean isVisiable =  PreferencesUtils.loadPrefBoolean(getContext(), "KEY_PLAYER_GIFT_ANIM", true);
			if (isVisiable) {
				String str =  getContext().getString(R.string.gift_animal);
                int iconId1= getResourceId(R.attr.panel_icon_gift_active,R.drawable.panel_icon_roomgift_activated);
                add(new ItemInfo(10, str, iconId1));
			} else {

				String str =  getContext().getString(R.string.gift_animal);
                int iconId2= getResourceId(R.attr.panel_icon_gift_inactive, R.drawable.panel_icon_roomgift_inactivated);
                add(new ItemInfo(10, str, iconId2));
			}

            iconId = getResourceId(R.attr.panel_icon_report, R.drawable.panel_icon_abuse_report);
            add(new ItemInfo(1, "举报", iconId));

			if(isSelf && weibo.isOriginal()){
                iconId = getResourceId(R.attr.panel_icon_delete, R.drawable.panel_icon_delete);
				add(new ItemInfo(3, "删除", iconId));
			}

			if(isSelf){
				String str =  getContext().getString(R.string.setting);
                int iconId1= getResourceId(R.attr.panel_icon_setting, R.drawable.bb_panel_icon_setting);
                add(new ItemInfo(12, str, iconId1));
			}
		}};

		// WeChat, moments, private message, QQ, QZone and Sina are always offered. KuaiShou and
		// DouYin appear only for video the user owns or may download.
		ArrayList<String> shareList = new ArrayList<String>() {{
			add(PlatformBaseView.SharePlatformType.WeChat.name());
			add(PlatformBaseView.SharePlatformType.WeChatMoments.name());

            if(weibo.getMediaType().isVideo() && (weibo.isMyWeibo()|| weibo.isCanDown())){
                add(PlatformBaseView.SharePlatformType.KuaiShou.name());
                add(PlatformBaseView.SharePlatformType.DouYin.name());
            }
			add(PlatformBaseView.SharePlatformType.PrivateMessage.name());
			add(PlatformBaseView.SharePlatformType.QQSSO.name());
			add(PlatformBaseView.SharePlatformType.QQ_QZONE.name());
			add(PlatformBaseView.SharePlatformType.Sina.name());
		}};

		shareDialog = new OnekeyShare(weibo, getActivity(), shareList, itemList,new DialogManager.OnClickListener() {
			@Override
			public void onItemClick(int index, String title, ItemInfo item) {
				ULog.d(TAG,"onItemClick:index:"+index);
				// Report and favorite act on the reply target when inputWeibo is a reply.
				WeiBo w = inputWeibo.replyTo != null ? inputWeibo.replyTo : inputWeibo;
				switch (index) {
				case 1: // 举报

					ReportUtil.goWebReport(getActivity(),null,weibo.tid,null,Session.getCurrentAccount().uid, w.uid);
					break;
				case 2: // 可以收藏
					if (Session.getCurrentAccount().isAnonymous()) {
						KShareUtil.tipLoginDialog(getActivity());
						return;
					} else {
						onClickFavorite = true;
						w.setListener(favorite);
						if (w.isfavorited) {
							w.cancelStoreWeibo();
						} else {
							w.storeUpWeibo();
						}
					}
					break;
				case 3: // 删除
					if (Session.getCurrentAccount().isAnonymous()) {
						KShareUtil.tipLoginDialog(getActivity());
						return;
					} else {
						showDeleteWeiBoDialog();
					}
					break;

				case 5: // 设置封面
					createUploadDialog();
					break;
                    case 6: {
                        if(weibo.isTop){
                            weibo.delTop(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort("已取消置顶");
                                }
                            });
                        }else {
                            // Loads the first 20 of the user's own releases and counts the pinned
                            // ones. Exactly three leads to showAddTopDialog, otherwise the work is
                            // pinned directly; for example, two pinned works means addTop runs at
                            // once.
                            WeiBoList mZuopingWeiboList = new WeiBoList(WeiBoList.WeiBoListType.MyRelease2, 20);
                            mZuopingWeiboList.uid = Session.getCurrentAccount().uid;
                            mZuopingWeiboList.setListener(new SimpleRequestListener() {
                                @Override
                                public void onRequestFinished(RequestObj request) {
                                    super.onRequestFinished(request);
                                    try {
                                        int topCount = 0;
                                        for (int i = 0; i < mZuopingWeiboList.getList().size(); i++) {
                                            if (((WeiBo) mZuopingWeiboList.getList().get(i)).isTop)
                                                topCount++;
                                        }

                                        if(topCount==3){
                                            showAddTopDialog();
                                        }else {
                                            weibo.addTop(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showShort("置顶成功");
                                                }
                                            });
                                        }
                                    }catch (Exception  ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            mZuopingWeiboList.refresh();
                        }
                    }
                    break;
                case 7:
                    if (Session.getCurrentAccount().isAnonymous()) {
                        KShareUtil.tipLoginDialog(getActivity());
                        return;
                    } else {
                        SongListListActivity.launch(getActivity(),true);
                    }
                    break;
				case 8:
					{
						// Flips between OnlyClimax and Whole and notifies the video view right
						// away; the toast follows when the request returns.
						ClimaxSp csp = ISp.BaseSp.getSp(getContext(), ClimaxSp.class);
						switch (csp.getPlayMode()) {
							case OnlyClimax:
								csp.setPlayMode(ClimaxSp.MODE.Whole, new SimpleRequestListener(){
									@Override
									public void onRequestFinished(RequestObj request) {
										super.onRequestFinished(request);
										Toaster.showLongToast(getString(R.string.climax_mode_tip_whole));
									}
								});
								break;
							case Whole:
								csp.setPlayMode(ClimaxSp.MODE.OnlyClimax, new SimpleRequestListener(){
									@Override
									public void onRequestFinished(RequestObj request) {
										super.onRequestFinished(request);
										Toaster.showLongToast(getString(R.string.climax_mode_tip_climax));
										ClimaxRecoder.on_only_climax_open(getContext());
									}
								});

								break;
							default:
								break;

						}
						if (player != null && player.getVideoView() != null) {
							player.getVideoView().onClimaxModeChange();
						}
					}
					break;
				case 10:{
					// Flips KEY_PLAYER_GIFT_ANIM; the toast names the new state and showGiftView
					// applies it.
					boolean isVisiable = PreferencesUtils.loadPrefBoolean(getContext(), "KEY_PLAYER_GIFT_ANIM", true);
					Toaster.showShortToast(getString(isVisiable?R.string.gift_show_closed:R.string.gift_show_opened));
					PreferencesUtils.savePrefBoolean(getContext(), "KEY_PLAYER_GIFT_ANIM", !isVisiable);
					showGiftView();
				}
				break;
				case 11:{
                    // Downloads are refused when the work is neither the user's own nor marked
                    // downloadable.
                    if(!weibo.isMyWeibo()&& !weibo.isCanDown()){
                        Toaster.showShort(getActivity(),"作者已关闭下载功能");
                        return ;
                    }

                    String string = weibo.getFanchangSong().baseURL;
                    showDowningDialog(string,weibo.song_name);
				}
				break;
                case 12:
                    // Settings get whether the work is video; dynamic works use isDynamicVideo.
                    boolean isVideo = false;
                    if(weibo.isDynamicWeibo()){
                        isVideo = weibo.isDynamicVideo();
                    }else {
                        isVideo = weibo.getMediaType().isVideo();
                    }
                    songPrivateSetFragment = SongPrivateSetFragment.getInstance(weibo.tid,weibo.is_download,weibo.is_private,isVideo,weibo  );
                    songPrivateSetFragment.show(getChildFragmentManager(), SongPrivateSetFragment.class.getSimpleName());
                    break;
                case 15:
                    // A hepai item records by its totid; any other starts a hepai from inputWeibo.
                    if (inputWeibo.hepai == 1) {
                        RecordFragmentActivity.launchHePai(getActivity(),inputWeibo.totid);
                    } else {

                        RecordFragmentActivity.launchHePai(getActivity(),inputWeibo);
                    }
                    break;
				default:
					break;
				}
				// The early returns above (login prompts, disabled download) skip this and leave
				// the sheet open.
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
	 * Confirm dialog shown when three works are already pinned; confirming calls addTop anyway.
	 */
	private void showAddTopDialog() {
            ((MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                    .setTitle("提示")
                    .setMessage("最多只能设置三首主打歌确定继续置顶会替换掉最早设置的主打歌")
                    .setNegativeButtonText(R.string.cancel)
                    .setPositiveButtonText(R.string.ok)
                    .show())
                    .setISimpleDialogListener(new ISimpleDialogListener() {
                        @Override
                        public void onPositiveButtonClicked(int requestCode) {
                            weibo.addTop(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort("置顶成功");
                                }
                            });
                        }

                        @Override
                        public void onNegativeButtonClicked(int requestCode) {

                        }
                    });
	}

    /**
     * Reads the themed drawable for attrId, with resId as the fallback.
     */
    private int getResourceId(int attrId, int resId){
        return AttrsUtils.getValueOfResourceIdAttr(this.getContext(), attrId, resId);
    }

    /**
     * Teardown in two parts. Always: drop handler tasks, post the close time event, dispose, stop
     * the timer (which uploads listening time) and unregister receivers; the main tab activity is
     * relaunched when APLICATION_RUNNING is false. Only after onCreateViewIdle ran: release gift
     * views, danmaku, red-bag requests, the player, head views and the share sheet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayerGiftView.show_anim = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(danMuRunnable);
            mHandler.removeCallbacks(giftDanMuRunnable);
            mHandler.removeCallbacksAndMessages(null);
        }
        mTimeEventList.addEvent(new TimeEvent("p_entry", "close", weibo.song_name));
        mTimeEventList.postEvents();

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        KShareApplication.getInstance().setPlayerEngineListener(null);
        stopTimer();
        unregisterBroadcastReceiver();
        unregisterReceiver();

        if (!PreferencesUtils.loadPrefBoolean(getActivity(),
                MainTabHostActivity.APLICATION_RUNNING, false)) {
            MainTabHostActivity.launch(getActivity());
        }
        if (!hasCallCreateViewIdle) {
            return;
        }
        if (playerGiftView != null) {
            playerGiftView.destroy();
        }
        if (player != null) {
            player.getGiftDanMuHandler().release();
            player.getDanMuRecyclerView().stop();
        }
        if (sendGiftBottomDialog != null) {
            sendGiftBottomDialog.destroy();
        }
        if (redBagObservable != null && !redBagObservable.isDisposed())
            redBagObservable.dispose();
        redBagObservable = null;

        if (redBagInfoObservable != null && !redBagInfoObservable.isDisposed())
            redBagInfoObservable.dispose();
        redBagInfoObservable = null;

        releasePlayer();
        if (mHeadView_1 != null) {
            mHeadView_1.removeAllViews();
        }
        mHeadView_1 = null;
        mHeadView_Child_Video = null;
        if (shareDialog != null && shareDialog.isShowing())
            shareDialog.dismiss();
    }

    /**
     * Tears the player down and shows the start button. Tapping it releases the zone page's
     * player, builds a new one and restarts the gift danmaku; the lyric is reset to time 0.
     */
    public void removePlayer() {
        if (player != null) {
            player.getGiftDanMuHandler().release();
            player.getDanMuRecyclerView().stop();
        }
        doFinish();
        releasePlayer();
        app_video_start_play.setVisibility(View.VISIBLE);
        app_video_start_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayZoneFragment zone_fragment = pvh.getZone_fragment();
                if (zone_fragment != null) {
                    zone_fragment.releaseCurPlayView();
                }
                initPlayer();
                mHandler.post(giftDanMuRunnable);
            }
        });
        LyricController.getInstance().updateByTime(0, false);
    }

    /**
     * Destroys the player view and nulls the field, so later null checks skip it.
     */
    public void releasePlayer() {
        if (player != null) {
            player.onDestroy();
        }
        player = null;
    }

    @Override
    public void doFinish() {
        try {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            Fragment prev = manager.findFragmentByTag("SimplePopupBottomWebView");
            if (prev != null) {
                FragmentTransaction mFragmentTransaction = manager.beginTransaction();
                mFragmentTransaction.remove(prev);
                mFragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }

        if (popup_obj != null) {
            popup_obj.setPopupListener(null);
            popup_obj.destory();
            popup_obj = null;
        }

        if (sig_dialog != null && sig_dialog.isShowing()) {
            sig_dialog.dismiss();
        }
        if (player != null) {
            player.getPlayer_image_play().cancelTimer();
            player.getPlayer_image_play().destory();
            player.getVideoView().setOnCompletionListener(null);
            ViewParent parent = player.getParent();
            if (parent instanceof ViewGroup) {
                player.removePlayerView((ViewGroup) parent);
                ((ViewGroup) parent).removeView(player);
            }
        }
        stopTimer();
    }

    /**
     * Restarts counting: stopTimer uploads any earlier total, then a new Timer adds 1000 ms to
     * mTotalListen each second the player reports playing, starting immediately.
     */
    private void startTimer() {
        stopTimer();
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
     * Uploads listening time only when a timer was running.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            uploadListenTime();
        }
    }

    /**
     * Falls back to the controller's current weibo when none was given. inputWeibo is a clone;
     * weibo is its replyTo unless bo.hepai is 1 or there is no replyTo. song comes from bo. If
     * cloning fails, the song leaves the default play list and the page closes when it is the last
     * item, otherwise it is removed from the adapter.
     */
    private void initWeiBo(WeiBo bo) {
        if (bo == null) {
            bo = PlayListContorller.getInstance().getCurrPlayWeibo();
        }
        if (bo == null) {
            return;
        }

        try {
            inputWeibo = (WeiBo) bo.clone();
            if ((bo.hepai != 1) && (inputWeibo.replyTo != null)) {
                weibo = inputWeibo.replyTo;
            } else {
                weibo = inputWeibo;
            }
            song = bo.getFanchangSong();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            PlayListUtil.removeSong(
                    cn.symetix.gallavia.playlist.PlayList.InternalPlayListNames.DEFAULT.getId(),
                    bo.getFanchangSong());
            if (adapter.getItemCount() == 1) {
                getActivity().finish();
            } else {
                adapter.removeCurrent();
            }

        }
    }

    private void initGiftList(WeiBo bo) {
        // Top gift users for this work's uid and fcid; refeshSuperGiftFans loads it.
        giftList = new GiftList(GiftList.GiftListType.FanChangGiftTopUser);
        giftList.uid = bo.uid;
        giftList.fcid = bo.fcid;
    }

    /**
     * An empty URL shows a toast. Above API 29 the download dialog opens directly. Otherwise
     * WRITE_EXTERNAL_STORAGE is requested and the dialog opens only once it is granted; a denial
     * or error does nothing more.
     */
    public void showDowningDialog(String url, String songName) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getActivity(), "下载地址不正确...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT > 29) {
            DownLoadVideoDialog.getInstance(url, songName).show(getChildFragmentManager(), DownLoadVideoDialog.class.getName());
        } else {
            AcTedRxPermission.with(getActivity())
                    .setRationaleTitle(R.string.permission_title)
                    .setRationaleMessage(R.string.permission_storage_message)
                    .setRationaleConfirmText(R.string.permission_confirm)
                    .setDeniedMessage("无存储权限，请在【设置】中开启").setGotoSettingButtonText("设置").setDeniedCloseButtonText("关闭")
                    .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                    .request()
                    .subscribe(new Action1<TedPermissionResult>() {
                        @Override
                        public void call(TedPermissionResult tedPermissionResult) {
                            if (tedPermissionResult.isGranted()) {
                                Session.getSharedSession().whenHasSDCheckAndInitRObjAndProgress();
                                DownLoadVideoDialog.getInstance(url, songName).show(getChildFragmentManager(), DownLoadVideoDialog.class.getName());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Delete works on orig_weibo. isdeleted is set before the request, and WeiboDeleteListener
     * reads the flag on the returned object to tell success from failure.
     */
    private void showDeleteWeiBoDialog() {
        String message = "您确定删除该歌曲吗？";
        if (weibo.isDynamicWeibo()) {
            message = "您确定删除该日常？";
        }
        ((MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("确定删除？")
                .setMessage(message)
                .setNegativeButtonText(R.string.cancel)
                .setPositiveButtonText(R.string.ok).show())
                .setISimpleDialogListener(new ISimpleDialogListener() {
                    @Override
                    public void onPositiveButtonClicked(int requestCode) {
                        if (orig_weibo != null) {
                            orig_weibo.isdeleted = true;
                            orig_weibo.setListener(new WeiboDeleteListener());
                            orig_weibo.deleteWeibo();
                        }
                    }

                    @Override
                    public void onNegativeButtonClicked(int i) {

                    }
                });
    }

    /**
     * Tells other lists to refresh and moves the play list on. 100 ms later it removes the song
     * from the default play list and either finishes (one item or fewer left) or drops the current
     * adapter item.
     */
    private void removeCurrentWeiBo() {
        getActivity().sendBroadcast(new Intent("BROADCAST_REFRESH_WEIBO_LIST"));
        getActivity().sendBroadcast(new Intent("BROADCAST_MINE_ZUOPING_INFO_CHANGED"));
        PlayListUtil.goNext(getActivity());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ULog.out("deletedelte:" + song);
                PlayListUtil.removeSong(cn.symetix.gallavia.playlist.PlayList.InternalPlayListNames.DEFAULT.getId(), song);
                if (adapter.getItemCount() <= 1) {
                    getActivity().finish();
                } else {
                    adapter.removeCurrent();
                }
            }
        }, 100);
    }

    /**
     * Keeps the app-wide favorite tid list matching weibo.isfavorited. The toast shows only after
     * a menu-driven change, marked by onClickFavorite.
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
            Toaster.showShort(getActivity(), weibo.isfavorited ? R.string.favorites_succeed : R.string.favorites_cancel);
        }
    }


    /**
     * Handles results in order: share SDK callbacks; picture selection (100 camera, 101 gallery)
     * leading to a crop; the crop result uploading a cover; 1447 adding the work to a chosen song
     * list; and 1002 reopening the reply keyboard.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        SnsService.onActivityResult(requestCode, resultCode, data, this.getActivity());
        switch (requestCode) {
            case 100:
            case 101: {
                Uri uri = null;
                if (requestCode == 100) {
                    uri = FileUtils.getUriForFile(cameraFile);
                } else if (requestCode == 101 && data != null) {
                    uri = data.getData();
                }

                if (uri == null) {
                    break;
                }
                scrolFile = new File(CommonUtil.getKShareInnerRootPath(), "_tmp_crop.jpg");
                Uri destination = Uri.fromFile(scrolFile);

                UCrop uCrop = UCrop.of(uri, destination);

                // Crop output defaults to 600x600, and a square ratio is used when the video size
                // is unknown or the work is not video.
                int outputX = 600, outputY = 600;

                int ww = -1, hh = -1;
                try {
                    if (weibo.getMediaType().isVideo()) {
                        Pair<Integer, Integer> vs = weibo.getVideoSize();
                        ww = vs.first;
                        hh = vs.second;
                    }
                } catch (Exception e) {

                }

                if (hh > 0 && ww > 0) {
                    if (Constants.is169(ww, hh)) {
                        // Example: a size Constants.is169 accepts, with ww 720, gives hh 960 and a
                        // 3:4 crop capped at 450x600.
                        hh = ww * 4 / 3;
                        outputX = 450;
                        outputY = 600;
                        uCrop.withAspectRatio(ww, hh);
                    } else {
                        // Other sizes keep their own ratio with the long side at 600: 1280x720
                        // gives 600x337, and 480x640 gives 450x600.
                        if (ww >= hh) {
                            outputX = 600;
                            outputY = outputX * hh / ww;
                        } else {
                            outputY = 600;
                            outputX = outputY * ww / hh;
                        }
                        uCrop.withAspectRatio(ww, hh);
                    }
                } else {
                    uCrop.withAspectRatio(1, 1);
                }

                UCrop.Options options = new UCrop.Options();
                options.setHideBottomControls(true);
                options.setFreeStyleCropEnabled(false);
                uCrop.withOptions(options);

                uCrop.withMaxResultSize(outputX, outputY);
                uCrop.start(this.getActivity());

                if (scrolFile != null && scrolFile.length() > 0) {
                    weibo.uploadImg = scrolFile.getPath();
                }
                break;
            }
            case 4:
            // Request code 4 shares this branch. The cropped file is loaded first, then posted as
            // the cover for fcid. On success the webp cover is deleted, caches cleared and the
            // cover time stored; 1 s later the lists are told to refresh.
            case UCrop.REQUEST_CROP: {
                if (scrolFile != null && scrolFile.length() > 0 && resultCode == Activity.RESULT_OK) {
                    ImageLoaderUtil.getInstance().loadImage("file://" + scrolFile.getPath(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            weibo.uploadImg = scrolFile.getPath();
                            WeiBo w = new WeiBo();
                            w.uid = weibo.uid;
                            w.fcid = weibo.fcid;
                            w.uploadImg = weibo.uploadImg;
                            w.setListener(new SimpleRequestListener() {

                                @Override
                                public void onRequestStarted(RequestObj request) {
                                    super.onRequestStarted(request);
                                }

                                @Override
                                public void onRequestFinished(RequestObj request) {
                                    super.onRequestFinished(request);
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        new WeiboDelWebpObj().delWeiboWebp(weibo.fcid);
                                        weibo.hasWebP = false;
                                        ImageUtil.removeImageCacheFromMemoryDisk(weibo.cover_img);

                                        ISp.BaseSp.getSp(getActivity(), CoverImgSp.class).updateTime(weibo.fcid);

                                        mHandler.postDelayed(() -> {
                                            KShareApplication.getInstance().sendBroadcast(new Intent("BROADCAST_REFRESH_WEIBO_LIST"));
                                            Intent mIntent = new Intent("BROADCAST_MINE_ZUOPING_COVER_CHANGED");
                                            mIntent.putExtra("id", weibo.tid);
                                            KShareApplication.getInstance().sendBroadcast(mIntent);
                                        }, 1000);
                                    }


                                }

                                @Override
                                public void onRequesting(RequestObj request) {
                                    super.onRequesting(request);
                                }

                                @Override
                                public void onRequestFailed(RequestObj request) {
                                    super.onRequestFailed(request);
                                    KShareUtil.showToastJsonStatus(getActivity(), request);
                                }
                            });

                            w.postCoverImage();
                        }
                    });

                }
                break;
            }
            case 1447: {

                if (data != null && data.hasExtra("slid")) {
                    String slid = data.getStringExtra("slid");
                    SongListUtil.addWeiboToSonglist(getContext(), slid, weibo, new SimpleRequestListener() {
                        @Override
                        public void onRequestFinished(RequestObj request) {
                            super.onRequestFinished(request);
                            ToastUtil.showLong("成功添加到合集");
                        }
                    });
                }
                break;
            }
        }

        // Reopens the keyboard aimed at the returned comment 200 ms later, when the second-level
        // page asked for it.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isShowKeyboard = data.getBooleanExtra("PARAM_SONG_SHOW_KEYBOARD", false);
                Comment selectedComment = (Comment) data.getSerializableExtra("param_song_comment");
                if (isShowKeyboard && selectedComment != null && selectedComment.getUser() != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectedWeibo = selectedComment.toWeibo();
                            final String hint = "评论" + selectedComment.getUser().getNickname();
                            sendMessageDialog(hint, true, selectedComment);
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Option 0 opens the gallery (request 101) and option 1 the camera (request 100).
     */
    private void createUploadDialog() {
        MMAlert.showAlertListView(getActivity(), getString(R.string.set_cover), getResources().getStringArray(R.array.alert_upload_pic_item), null, true,
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 0) {
                            CameraUtil.gotoSysPic(PlayerFragment2.this);
                        } else if (whichButton == 1) {
                            selectCameraPic();
                        }
                    }
                });
    }

    public void selectCameraPic() {
        cameraFile = CameraUtil.gotoSysCamera(this);
    }

    /**
     * dismissViewTask is nulled after its first removal, so later calls skip it.
     */
    private void removeCallbacks() {
        if (dismissViewTask != null) {
            mHandler.removeCallbacks(dismissViewTask);
            dismissViewTask = null;
        }
    }

    public void dismissView() {
        removeCallbacks();

        if (headLayout != null) {
            hideHead();
        }
    }

    /**
     * Registers the finish receiver only once; registration errors are swallowed.
     */
    private void initFinishPlayerReceiver() {
        if (mFinishUiReceiver == null) {
            mFinishUiReceiver = new FinishUiReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.symetix.finish");
            try {
                getActivity().registerReceiver(mFinishUiReceiver, filter);
            } catch (Exception e) {

            }
        }
    }

    private void unregisterReceiver() {
        try {
            if (mFinishUiReceiver != null) {
                getActivity().unregisterReceiver(mFinishUiReceiver);
            }
        } catch (Exception e) {

        }
    }

    public void registerBroadcastReceiver() {
        mBroadcastReceiver = new RoomBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for connectivity changes at the highest priority.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    public void unregisterBroadcastReceiver() {
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Maps playback position to lyric time. For cut clips (both cut times positive), seek =
     * min(cut_start_time, 1000). Example: cut_start 30000 ms with position 500 puts the lyric at
     * 30000; position 5000 gives 30000 + 5000 - 1000 = 34000.
     */
    @Override
    public void onProgress(long position) {
        if (paused) return;
        if ((weibo.cut_start_time > 0 && weibo.cut_end_time > 0)) {
            int seek = weibo.cut_start_time < 1000 ? (int) weibo.cut_start_time : 1000;
            if (position - seek < 0) {
                LyricController.getInstance().updateByTime(weibo.cut_start_time, false);
            } else {
                LyricController.getInstance().updateByTime(weibo.cut_start_time + position - seek, false);
            }
        } else {
            LyricController.getInstance().updateByTime(position, false);
        }
        // The first positive position records the play time event once.
        if (isBegin == false && position > 0) {
            mTimeEventList.addEvent(new TimeEvent("p_entry", "play", position + ""));
            isBegin = true;
        }
    }

    @Override
    public void onPauseIng() {
        // Pausing uploads the listening total so far.
        uploadListenTime();
    }

    /**
     * Sends the running total in whole seconds (37800 ms becomes 37). Calls made while an upload
     * is pending are skipped, not queued.
     */
    public void uploadListenTime() {
        if (!uploadingTimeing) {
            WeiBo w = new WeiBo();
            w.fcid = weibo.fcid;
            w.setListener(new SimpleRequestListener() {

                @Override
                public void onRequestFinished(RequestObj request) {
                    super.onRequestFinished(request);
                    uploadingTimeing = false;
                }

                @Override
                public void onRequestFailed(RequestObj request) {
                    super.onRequestFailed(request);
                    uploadingTimeing = false;
                }
            });
            uploadingTimeing = true;
            w.uploadListenTime(mTotalListen / 1000);
        }
    }

    /**
     * Shorter overloads: no locate comment, and the last argument false.
     */
    private void sendMessageDialog(final String hint, boolean isReply) {
        sendMessageDialog(hint, isReply, null);
    }

    private void sendMessageDialog(final String hint, boolean isReply, Comment locateComment) {
        sendMessageDialog(hint, isReply, locateComment, false);
    }

    /**
     * The hint reads as a reply to the commenter's nickname when replying to a comment with a
     * target user, otherwise the default comment hint. Sending writes the content into
     * selectedWeibo with listen as its listener. Closing after a reply restores v_input_holder to
     * 51 dp.
     */
    private void sendMessageDialog(final String hint, boolean isReply, Comment locateComment, boolean isDm) {
        if (emotionMainFragment == null) {
            emotionMainFragment = new DJKeyboardMainFragment();
        }
        String realHint;
        if (isReply && locateComment != null && locateComment.getTouser() != null) {
            realHint = String.format("%s: %s", getString(R.string.reply), locateComment.getUser().getNickname());
        } else {
            realHint = getString(R.string.comment_input_hint);
        }
        emotionMainFragment.setHint(realHint);
        emotionMainFragment.setListener(new DJKeyboardMainFragment.SendClickListener() {
            @Override
            public void onSendClick(String content, ResMetaInfo resMetaInfo) {
                selectedWeibo.content = content;
                selectedWeibo.setListener(listen);
                selectedWeibo.writeComment(getActivity(), resMetaInfo);
            }

            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {
                ULog.out("onBoardHeightChange:dissmiss");
                if (locateComment != null) {
                    v_input_holder.getLayoutParams().height = defaultInputHolderHeight;
                    v_input_holder.requestLayout();
                }
            }
        });
        emotionMainFragment.show(getActivity().getSupportFragmentManager(), "AudioPlayCommentDetailActivity");
    }

    /**
     * 关闭 评论输入框
     */
    public void closeInput() {
        if (emotionMainFragment != null) {
            emotionMainFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Builds the gift target from the sung work: its author's uid and nickname, bzid and fcid.
     */
    public static Gift getGiftObj(WeiBo weibo) {
        Gift gift = new Gift();
        gift.touser = new Gift.SimpleUser();
        gift.touser.uid = weibo.getFanchangWeibo().uid;
        gift.touser.nickname = weibo.getFanchangWeibo().nickname;
        gift.mBzid = weibo.getFanchangWeibo().bzid;
        gift.fcid = weibo.getFanchangWeibo().fcid;
        return gift;
    }

    /**
     * Fetches the danmaku list for tid and the gift danmaku list for fcid. Each success schedules
     * its runnable 7 s later through mHandler; failures leave that feed empty.
     */
    private void initDanMuAndGift() {
        danMuAdapter = new DanMuAdapter(getActivity(), R.layout.layout_dan_mu, new DanMuMultiItemTypeSupport());

        danMuList = new DanMuList();
        danMuList.id = weibo.tid;
        danMuList.setListener(new RequestObj.RequestListener() {
            @Override
            public void onRequestStarted(RequestObj request) {

            }

            @Override
            public void onRequesting(RequestObj request) {

            }

            @Override
            public void onRequestFinished(RequestObj request) {
                mHandler.postDelayed(danMuRunnable, 7000);
            }

            @Override
            public void onRequestFailed(RequestObj request) {

            }

            @Override
            public void onRequestCancel(RequestObj request) {

            }
        });
        danMuList.getDanMuList();

        giftDanMuList = new GiftDanMuList();
        giftDanMuList.fcid = weibo.fcid;
        giftDanMuList.setListener(new RequestObj.RequestListener() {
            @Override
            public void onRequestStarted(RequestObj request) {

            }

            @Override
            public void onRequesting(RequestObj request) {

            }

            @Override
            public void onRequestFinished(RequestObj request) {
                mHandler.postDelayed(giftDanMuRunnable, 7000);
            }

            @Override
            public void onRequestFailed(RequestObj request) {

            }

            @Override
            public void onRequestCancel(RequestObj request) {

            }
        });
        giftDanMuList.getGiftDanMuList();
    }

    /**
     * 按照长视频，和 短视频来，精确计算出 弹幕显示的 时间间隔
     */
    private int computeTimeInterval(int size) {
        // Spreads the danmaku over the playback duration, clamped to 1..15 s. Example: 240000 ms
        // over 30 items gives 8000; over 500 items it gives 480, raised to 1000; over 5 items it
        // gives 48000, cut to 15000. danMuRunnable calls it only with a non-empty list.
        int duration = player.getDuration();
        int timeInterval = duration / size;
        if (timeInterval < 1000) {
            timeInterval = 1 * 1000;
        } else if (timeInterval > 15 * 1000) {
            timeInterval = 15 * 1000;
        }
        return timeInterval;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnimateGiftEvent(AnimateGiftEvent event) {
        // With a template loaded and more than one gift sent, it fills the template with the gift
        // icon, count, and the current user's face and nickname, and plays it in giftDanMuView.
        // Multi-count or animated gifts are also pushed to the top of the player's gift danmaku.
        JSONObject jsonObject = giftDanMuList.getSvgaTemplateJson0();
        if (jsonObject != null) {
            if (event != null && event.gift != null && event.gift.count > 1) {
                try {
                    GiftSlotAnimView giftDanMuView;
                    giftDanMuView = (GiftSlotAnimView) getActivity().findViewById(R.id.giftDanMuView);

                    Gson g = new Gson();
                    String b = g.toJson(new PlayerDanmuSvgaBean(event.gift.icon_s, String.valueOf(event.gift.count), Session.getCurrentAccount().getFace(), Session.getCurrentAccount().nickname));

                    SvgaMessage svgaMessage = new SvgaMessage();
                    svgaMessage.parseOut(jsonObject);
                    svgaMessage.parseDanMuReplace(new JSONObject(b));

                    giftDanMuView.show(svgaMessage);
                    ULog.d(TAG, "giftDanMuView.getVisibility():" + giftDanMuView.getVisibility());
                } catch (JSONException e) {
                }
            }

        }

        if (player != null && event != null && event.gift != null && (event.gift.count > 1 || event.gift.isAnimationGift())) {
            player.getGiftDanMuHandler().addToTop(event.gift);
        }
    }


    /**
     * Ignored for anonymous users. A type 117 event for this work's tid reloads the relationship,
     * the work and the comment list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent event) {
        if (event == null) {
            return;
        }

        if (Session.getCurrentAccount().isAnonymous()) { // 游客登录
            return;
        }

        // an event of type 117 for this work refreshes the relationship and the work's info
        if (weibo != null && TextUtils.equals(weibo.tid, event.data) && event.type == 117) {
            getReleationShip();
            showWeiBoInfo();
            if (pvh != null && pvh.rcv != null) {
                pvh.rcv.refresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionSettingEvent(WeiboPermissionSetEvent e) {
        ULog.d(TAG, "weibopermissionEvent:" + e.toString());
        // Flip requests for this work toggle one permission on the server: hepai, download, or
        // visibility, each set to the opposite of its current value. On errno -1000 the new value
        // is posted on the event bus.
        if (e.isFlip() && TextUtils.equals(e.getTid(), weibo.tid)) {
            if (TextUtils.equals(e.getType(), "hepai")) {
                weibo.setCanHePai(weibo, weibo.is_hepai != 1, new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj reqObject) {
                        super.onRequestFinished(reqObject);
                        if (reqObject.getErrno() == -1000) {
                            // 设置成功
                            VideoCanDownSetEvent e = new VideoCanDownSetEvent(weibo.is_hepai);
                            e.type = "hepai";
                            EventBus.getDefault().post(e);
                        }
                    }
                });
            } else if (TextUtils.equals(e.getType(), "down")) {
                weibo.setCanDown(weibo, weibo.is_download != 1, new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj reqObject) {
                        super.onRequestFinished(reqObject);
                        if (reqObject.getErrno() == -1000) {
                            EventBus.getDefault().post(new VideoCanDownSetEvent(weibo.is_download));
                        }
                    }
                });
            } else if (TextUtils.equals(e.getType(), "private")) {
                weibo.setVisible(weibo, weibo.is_private == 0 ? 1 : 0, new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj reqObject) {
                        super.onRequestFinished(reqObject);
                        if (reqObject.getErrno() == -1000) {
                            EventBus.getDefault().post(new WeiboPrivateSetEvent(weibo.is_private));
                        }
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowActionEvent(FollowActionEvent event) {
        // Any follow change elsewhere reloads the relationship with the author.
        getReleationShip();
    }

    /**
     * Pauses the gift danmaku, shows the container if the preference allows, and plays the gift
     * animation with type 2. When it ends with an empty queue, the player's outer animation flag
     * is cleared and the danmaku restarts if enabled.
     */
    private void playGift(Gift mData) {
        boolean mainAnim = PreferencesUtils.loadPrefBoolean(getContext(), "KEY_PLAYER_GIFT_ANIM", true);
        if (player != null) {
            isPlayingGift = true;
            player.getGiftDanMuHandler().stopGiftDanMu();
            if (mainAnim) {
                giftAnimContainer.setVisibility(View.VISIBLE);
            }
            playerGiftView.setAnimateGiftListener(new PlayerGiftView.AnimateGiftListener() {

                @Override
                public void onAnimateEnd() {
                    if (giftQueue.isEmpty()) {
                        if (player != null) {
                            player.setOuterAnim(false);
                            if (player.danMuStatus()) {
                                player.getGiftDanMuHandler().startGiftDanMu();
                            }
                        }
                        giftAnimContainer.setVisibility(View.GONE);
                    }
                    isPlayingGift = false;
                }
            });
            playerGiftView.setType(2);
            playerGiftView.playGiftAnim(mData);
            player.setOuterAnim(true);
        }
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void showBottomControl(boolean show) {
    }

    /**
     * 切换评论显示时，隐藏或显示播放界面上的控件
     */
    void onToggleComment(boolean hide) {
        // hide makes the listed views INVISIBLE, drops the 50 dp bottom padding, sets 16:9 video
        // to aspect mode 0 and back to 1, and adjusts the pause image's scaling. It also locks
        // workspace paging, stops gift animation and the face surface, and hides video_bg; showing
        // again re-places the lyric on a later frame.
        int visibility = (hide ? View.INVISIBLE : View.VISIBLE);
        int[] resideIds = { R.id.content_list, R.id.big_gift_anim_container_parent, R.id.gift_anim_container_parent,
            R.id.app_video_seekBar, R.id.main_content_rl, R.id.rl_comment, R.id.ff_lyric_control, R.id.head_layout, R.id.gift_anim_container };
        for (int i = 0; i < resideIds.length; i++) {
            int id = resideIds[i];
            View v = mContainer.findViewById(id);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
        if (mHeadView_1 != null) {
            mHeadView_1.setPadding(0, 0, 0, hide ? 0 : DisplayUtils.dip2px(getContext(), 50));
        }
        if (player != null) {
            int[] playerIds = { R.id.container, R.id.giftAnimateViewParent };
            for (int i = 0; i < playerIds.length; i++) {
                int id = playerIds[i];
                View v = player.findViewById(id);
                if (v != null) {
                    v.setVisibility(visibility);
                }
            }
        }
        if (pvh != null && pvh.mBackground != null) {
            pvh.mBackground.setVisibility((weibo.getMediaType().isVideo() || hide) ? View.GONE : View.VISIBLE);
        }
        IjkVideoView ijkPlayer = player == null ? null : player.getVideoView();
        if (ijkPlayer != null && weibo != null && weibo.isVideo169()) {
            if (hide) {
                ijkPlayer.setAspectRatio(0);
            } else {
                ijkPlayer.setAspectRatio(1);
            }
            ImageView pauseImageView = ijkPlayer.getPauseImageView();
            if (weibo.getMediaType().isVideo() && pauseImageView != null && android.view.View.VISIBLE == pauseImageView.getVisibility()) {
                if (hide) {
                    pauseImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    boolean isFullScreen = Constants.is169(ijkPlayer.mVideoWidth, ijkPlayer.mVideoHeight) || Constants.is169(MediaPlayerService.playing_info.vw, MediaPlayerService.playing_info.vh);
                    if (isFullScreen) {
                        pauseImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        pauseImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            }
        }

        if (pvh != null && pvh.workspace != null) {
            pvh.workspace.setEnabled(!hide);
        }
        PlayerGiftView.show_anim = !hide;

        SurfaceView mSurface = FaceHelperGiftImpl2.getInstance().getmSurfaceView();
        if (mSurface != null) {
            mSurface.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
        if (!hide) {
            mContainer.post(() -> {
                adjustLyric();
            });
        }
        if (hide) {
            mHeadView_1.findViewById(R.id.video_bg).setVisibility(View.GONE);
        } else {
            mHeadView_1.findViewById(R.id.video_bg).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paging to the next item is refused while the workspace is scrolled, comments are open, or
     * any sheet, dialog, keyboard or web popup of this page is showing, or a red bag is being
     * created.
     */
    public boolean canGotoNext() {
        SimplePopupBottomWebView simplePopupBottom = (SimplePopupBottomWebView) this.getActivity().getSupportFragmentManager()
            .findFragmentByTag("SimplePopupBottomWebView");
        SimpleDialogWebView simpleDialog = (SimpleDialogWebView) this.getActivity().getSupportFragmentManager()
            .findFragmentByTag("SimpleDialogWebView");
        if (pvh != null && pvh.workspace != null && pvh.workspace.getScrollX() != 0) {
            return false;
        }
        if (pvh != null && pvh.isShowingComment()) {
            return false;
        }
        if (shareDialog != null && shareDialog.isShowing()) {
            return false;
        }
        if (sendGiftBottomDialog != null && sendGiftBottomDialog.isShowing()) {
            return false;
        }
        if (songPrivateSetFragment != null
            && songPrivateSetFragment.isShowIng()) {
            return false;
        }
        if (sendGiftBottomDialog != null && sendGiftBottomDialog.isCreateingRedBag()) {
            return false;
        }
        if ((emotionMainFragment != null)
            && (emotionMainFragment.isVisible())) {
            return false;
        }
        if ((simplePopupBottom != null)
            && (simplePopupBottom.isShowIng())) {
            return false;
        }
        if ((simpleDialog != null)
            && (simpleDialog.isShowIng())) {
            return false;
        }
        return true;
    }

    /**
     * Status 0 starts a drag: it hides overlays without losing their saved state and shows the
     * time label. Status 1 or 3 ends it and restores the saved visibilities. The label shows
     * duration * progress / 100, so 200000 ms at progress 25 shows 50000 ms.
     */
    public void onSeekBarStatus(int status) {
        ULog.e(TAG, "onSeekBarStatus:getView=null? " + (getView() == null) + "  isadded:" + isAdded() + "  player==null? "
            + (player == null));
        if (red_container_fl == null || content_list == null || main_content_rl == null)
            return;
        if (scoll_time_ll == null || player == null) {
            // 空指针--noSaveSetVisibility
            return;
        }
        if (status == 0) {
            setPlayDragging(true);
            red_container_fl.setVisibility(View.GONE);
            content_list.noSaveSetVisibility(View.GONE);
            main_content_rl.noSaveSetVisibility(View.GONE);
            scoll_time_ll.setVisibility(View.VISIBLE);
        } else if (1 == status || 3 == status) {
            setPlayDragging(false);
            red_container_fl.setVisibility(View.VISIBLE);
            content_list.setVisibility(content_list.getShowState());
            scoll_time_ll.setVisibility(View.GONE);
            main_content_rl.setVisibility(main_content_rl.getShowState());
        }
        long duration = player.getDuration();
        int progress = app_video_seekBar.getProgress();
        ULog.d(TAG, " p:" + progress + "  duration:" + duration);
        float f = progress / 100.0f;
        float time = duration * f;
        scoll_time_ll.setScrollTimeTv(duration, (long) time);
    }

    /**
     * 设置是否正在拖拽
     *
     * @param isPlayDragging
     */
    public void setPlayDragging(boolean isPlayDragging) {
        // Expects a player; onSeekBarStatus checks it before calling.
        player.setDragging(isPlayDragging);
    }

    /**
     * 拖拽结束
     */
    public void onStopTrackingTouch() {
        if (player != null) {
            player.onStopTrackingTouch();
        }
    }

    /**
     * 是否能展示弹框
     */
    @Override
    public boolean canShowPopup() {
        // False while the song-list detail dialog shows; otherwise popups need an idle list, a
        // page that is not stopped, and canGotoNext.
        return (pvh != null && pvh.act != null && pvh.act.songlistDetailDialog != null && pvh.act.songlistDetailDialog.isShowing()) ? false
            : ((adapter != null && adapter.isRecycleViewIdle() && !is_stop) ? canGotoNext() : false);
    }

    @Override
    public void showPopup(GuangChang.Item item) {
        // Opens the popup's target as a square item unless the holder has finished; errors are
        // logged.
        try {
            if (pvh.isFinished()) {
                return;
            }
            UIUtils.GuangChangItemEntryReal(this.getActivity(), item, true, false);
        } catch (Exception e) {
            ULog.e(TAG, "", e);
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Shows a progress dialog while deleting. On finish, errno -1000 with isdeleted set counts as
     * success and removes the item; anything else shows an error or failure toast. A cancel also
     * reports failure.
     */
    private class WeiboDeleteListener implements RequestObj.RequestListener {

        @Override
        public void onRequestStarted(RequestObj reqObject) {
            if (isActivityFinishing())
                return;
            if (dialog == null)
                dialog = new ProgressLoadingDialog(getActivity(), "正在删除中");
            dialog.show();
        }

        @Override
        public void onRequestFinished(RequestObj reqObject) {
            if (isActivityFinishing())
                return;
            if (dialog != null)
                dialog.dismiss();
            WeiBo object = (WeiBo) reqObject;
            if (object.getErrno() != -1000) {
                KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(),
                    ContextError.getErrorString(object.getErrno(), reqObject.getErrObj()));
            } else {
                if (object.isdeleted) {
                    KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除成功");
                    removeCurrentWeiBo();
                } else {
                    KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除失败");
                }
            }
        }

        @Override
        public void onRequestFailed(RequestObj reqObject) {
            if (isActivityFinishing())
                return;
            if (dialog != null)
                dialog.dismiss();
            if (reqObject.getErrno() != -1000) {
                KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(),
                    ContextError.getErrorString(reqObject.getErrno(), reqObject.getErrObj()));
            } else {
                KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除失败");
            }
        }

        @Override
        public void onRequesting(RequestObj reqObject) {
        }

        @Override
        public void onRequestCancel(RequestObj reqObject) {
            if (isActivityFinishing())
                return;
            if (dialog != null)
                dialog.dismiss();
            KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除失败");
        }
    }

    public class RoomBroadcastReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ULog.d(TAG, "action = " + action);
            // Acts only when both the mobile and wifi infos exist and either one is connected.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifi != null && gprs != null) {
                    if (gprs.isConnected() || wifi.isConnected()) {
                        try {
                            // Reloads the zone page when the user is on screen 1 and it never
                            // loaded; errors are ignored.
                            if (!pvh.zone_fragment.data_loaded && pvh.workspace.getCurrentScreen() == 1) {
                                pvh.zone_fragment.refreshView();
                            }
                        } catch (Exception e) {
                        }
                        // Audio pages reload the cover player, or refresh the work when no player
                        // exists yet.
                        if (weibo.getMediaType() != WeiBo.MediaType.Video) {
                            if (player != null) {
                                player.getPlayer_image_play().initData(weibo);
                                player.getPlayer_image_play().setVisibility(View.VISIBLE);
                            } else {
                                showWeiBoInfo();
                            }
                        } else {
                            if (player == null) {
                                showWeiBoInfo();
                            } else {
                                // A video in status -1 is restarted by simulating the end of a
                                // drag. 500 ms later the lyric renderer is added back, progress
                                // shown and the video started.
                                if (player.getVideoView() != null && player.getStatus() == -1) {
                                    final SeekBar seek = player.seekBar;
                                    if (seek != null) {
                                        player.setDragging(true);
                                        player.onStopTrackingTouch();
                                        seek.postDelayed(() -> {
                                            if (player != null && lyricView != null) {
                                                LyricController.getInstance().addRender(lyricView);
                                                player.showProgress(true);
                                                player.getVideoView().start();
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    private void hideHead() {
    }

    private void initHeadLayoutView() {
    }

    private void setFollowViewSize(View follow, boolean show) {
    }

    private void showHead() {
    }
}
