/*
 * Drives the playback screen for one song post (WeiBo). It clones the post it is given, or the
 * play list's current one, then builds the header, comment list, gift and danmaku views, and
 * starts an LttPlayer2 once the post details come back from the server. Setup is split in two:
 * onCreateView does the cheap part and defers the rest to onCreateViewIdle, and onResume likewise
 * defers to onResumeIdle, which refreshes the post and so reaches beginPlayer through
 * weiboShowListen. EventBus subscriptions last from onStart to onStop and carry climax tips,
 * comment clicks, gift refreshes and gift animations. One Handler, created in onCreateView, runs
 * the delayed tasks that onDestroy clears.
 */
package cn.symetix.gallavia.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.bean.Comment;
import cn.gallavia.blackbeauty.player.comment.CommentSecondActivity;
import cn.gallavia.blackbeauty.player.comment.event.CommentItemClick;
import cn.gallavia.blackbeauty.player.comment.event.FirstCommentChanged;
import cn.gallavia.blackbeauty.player.comment.event.SecondCommentChanged;
import cn.gallavia.blackbeauty.player.comment.util.PlayerCommentUtil;
import cn.gallavia.blackbeauty.player.comment.view.PlayerCommentRcv;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.climax.event.ClimaxClick;
import cn.symetix.gallavia.climax.event.ClimaxX;
import cn.symetix.gallavia.climax.util.ClimaxHelper;
import cn.symetix.gallavia.danmaku.AnimateGiftEvent;
import cn.symetix.gallavia.danmaku.DanMuAdapter;
import cn.symetix.gallavia.danmaku.DanMuMultiItemTypeSupport;
import cn.symetix.gallavia.danmaku.PlayerGiftView;
import cn.symetix.gallavia.danmaku.SmoothLinearLayoutManger;
import cn.symetix.gallavia.danmaku.SpacingDecoration;
import cn.symetix.gallavia.input.input.WeiboInputFragment;
import cn.symetix.gallavia.input.input.WeiboInputWrapperFragment;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.playlist.PlayList;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.playlist.PlayListUtil;
import cn.symetix.gallavia.room.agora.ui.dialog.UserInfoDialog;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.gift.PlayGiftActivity;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.songlist.activity.SongListListActivity;
import cn.symetix.gallavia.songlist.util.SongListUtil;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;
import cn.symetix.gallavia.umeng.ClimaxRecoder;
import cn.symetix.gallavia.umeng.LoginRecoder;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.ReportUtil;
import cn.symetix.gallavia.utils.SpanUtils;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.sp.ClimaxSp;
import cn.symetix.gallavia.utils.sp.CoverImgSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.TextMovementMethod;
import cn.symetix.gallavia.widget.UserStateView;
import cn.symetix.gallavia.zone.ZoneActivity;
import cn.symetix.refactor.utils.LooperUtils;

import com.boelroy.arrowpopwindows.lib.ArrowPopWindows;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.view.RxView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.DanMu;
import com.garretra.kshare.requestobjs.DanMuList;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftDanMuList;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.requestobjs.WeiboDelWebpObj;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.GuangchangCommentIntecepter;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.LttPlayer2;
import tv.danmaku.ijk.media.PlayerStateListener;

/**
 * Serves as the click listener for the back button and as the PlayerStateListener that the player
 * reports progress, completion and control visibility to.
 */
public class PlayerFragment extends Fragment implements View.OnClickListener, PlayerStateListener {

    /**
     * Created in pushLyricFragment once the player starts and null until then, so each user of it
     * checks for null first.
     */
    private PlayerPhotoFragment playerPhotoFragment;

    /**
     * Replaces each default rank drawable in icon_xunzhang with the drawable the current theme
     * gives the matching attribute in icon_resAttr. The current value is passed as the fallback.
     * Index i of one array pairs with index i of the other, and the loop stops at the shorter
     * array.
     */
    private void initResIcon() {
        for (int i = 0; i < icon_xunzhang.length && i < icon_resAttr.length; i++) {
            // Skipped while the fragment is detached, which leaves the built-in drawables in
            // place.
            if (getContext() != null) {
                icon_xunzhang[i] = AttrsUtils.getValueOfResourceIdAttr(getContext(), icon_resAttr[i], icon_xunzhang[i]);
            }
        }
    }


    /**
     * True when the fragment has no activity or context, or the activity is finishing. Async
     * callbacks below return early on true so they do not touch the views of a screen that is
     * going away.
     */
    private boolean isActivityFinishing() {
        if (getActivity() == null) return true;
        if (getContext() == null) return true;
        if (getActivity().isFinishing()) return true;
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Themed icons are resolved before any view is built, because creatView reads
        // icon_xunzhang by index for each fan row.
        initResIcon();
        ULog.out(TAG + ":onCreateView");

        // After recreation the constructor arguments are gone, so both posts are read back from
        // the keys onSaveInstanceState wrote. Fields already set by the constructor take
        // precedence.
        if (savedInstanceState != null) {
            if (weibo == null) {
                weibo = (WeiBo) savedInstanceState.get("weibo");
            }

            if (inputWeibo == null) {
                inputWeibo = (WeiBo) savedInstanceState.get("input_weibo");
            }
        }
        MobclickAgent.onEvent(getActivity(), "UIplayerActivity");
        // A non-empty commenttid marks a screen opened to show a comment. isCommentMe then keeps
        // beginPlayer from starting playback on its own and makes initCommentBg show the cover
        // full width.
        if (TextUtils.isEmpty(commenttid)) {
            isCommentMe = false;
        } else {
            isCommentMe = true;
        }
        // When opened from a notification this sends com.symetix.finish, which an earlier player's
        // FinishUiReceiver answers by finishing its activity. This instance registers its own
        // receiver only later, in onCreateViewIdle, so it does not react to its own broadcast.
        if (launchByNotifaction && getActivity() != null) {
            getActivity().sendBroadcast(new Intent("com.symetix.finish"));
        }
        mContainer = inflater.inflate(R.layout.activity_player, null);
        ButterKnife.bind(mContainer);
        // On restore the saved inputWeibo is preferred, otherwise the constructor's post.
        // initWeiBo clones it, derives weibo from the clone, and falls back to the play list's
        // current post when given null.
        initWeiBo(savedInstanceState != null && inputWeibo != null ? inputWeibo : this.weibo);
        ULog.out("!!!!!!!!!!!!!!!!!!!!inputWeibo：" + inputWeibo);
        // With no post to show, the bare layout is returned and nothing else is set up.
        // onCreateViewIdle is never scheduled, onResumeIdle finishes the activity, and onDestroy
        // skips the view teardown.
        if (inputWeibo == null) {
            return mContainer;
        }
        // Opens the timing log with an "open" entry. onProgress later adds "play" and onDestroy
        // adds "close" before the list is posted.
        mTimeEventList.addEvent(new TimeEvent("p_entry", "open", weibo.song_name));
        // The Handler is created here and nowhere else, so every later mHandler use depends on
        // onCreateView having passed the empty-post return above.
        mHandler = new Handler();
        // Must run before any showHead or hideHead call, since those use headLayoutHelper and
        // rl_climax_tip2, which are set up here.
        initHeadLayoutView();
        if (weibo != null) {
            // The gift dialog is built once per view and addressed to the sung post's author
            // through getGiftObj; each successful send refreshes the top-fans row. initEvent may
            // later replace this success listener for the free-gift badge.
            sendGiftBottomDialog = new SendGiftBottomDialog.Builder(getActivity())
                    .setFrom(SendGiftBottomDialog.FROM.PLAYER)
                    .setGift(getGiftObj(weibo))
                    .setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK)
                    .setTid(weibo.tid)
                    .setOnGiftSendSuccessListener(sendNum -> refeshSuperGiftFans())
                    .build();
        }
        // The rest of setup runs in onCreateViewIdle once the UI thread is idle. Until then view
        // fields such as rcv, mHeadView_1, mHeadView_2 and playerGiftView stay null.
        LooperUtils.delayRunWhenUiIdle(() -> {
            onCreateViewIdle();
        });
        return mContainer;
    }

    /**
     * Like isActivityFinishing but without the context check. The idle callbacks use it to skip
     * work once the activity has begun finishing.
     */
    public boolean checkIsFinishing() {
        if (getActivity() == null) {
            return true;
        }
        if (getActivity().isFinishing()) {
            return true;
        }
        return false;
    }

    public void onCreateViewIdle() {
        ULog.out("onCreateViewIdle");
        if (checkIsFinishing()) {
            return;
        }
        // Copies the MV-edit flag from weibo back onto inputWeibo. The two are different objects
        // when inputWeibo is a reply and initWeiBo made its replyTo the shown post.
        inputWeibo.editByMVMode = weibo.editByMVMode;
        // Order matters: initView creates mHeadView_1, mHeadView_2 and headTitle2, which
        // initCommentBg and initData write into.
        initView();
        initCommentBg();
        initData();
        // After 11 seconds, if the post carries a recommended face, a popup with that face's title
        // and icon is anchored on the sing button for 5 seconds. The activity is checked because
        // the delay can outlast the screen.
        mHandler.postDelayed(() -> {
            if (getActivity() == null) {
                return;
            }
            if (getActivity().isFinishing()) {
                return;
            }
            if (weibo.recommend_face != null) {
                showPopupwindow("快使用" + weibo.recommend_face.title + "明星脸开始吧", mContainer.findViewById(R.id.rl_iwant_sing), 5000, weibo.recommend_face.icon);
            }
        }, 11000);
        // Both receivers are registered on the activity. onDestroy removes them through
        // unregisterBroadcastReceiver and unregisterReceiver.
        registerBroadcastReceiver();
        initFinishPlayerReceiver();
        // Marks the full view set as built. onDestroy releases the player, gift and header views
        // only when this is true.
        hasCallCreateViewIdle = true;
    }


    /**
     * Returns null until beginPlayer has run, and null again after onDestroy.
     */
    public LttPlayer2 getPlayer() {
        return player;
    }

    /**
     * Puts a PlayerPhotoFragment for inputWeibo into ff_lyric_control and hands it mHeadView_2 and
     * the player's one-line lyric view, so it must run after the player exists.
     * commitAllowingStateLoss lets it run from a network callback after state was saved; the
     * transaction is then not kept across a restore.
     */
    private void pushLyricFragment() {
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        playerPhotoFragment = PlayerPhotoFragment.newInstance(inputWeibo, null);
        playerPhotoFragment.initView(mHeadView_2);
        playerPhotoFragment.setLyricView((OneLineLyricView) player.findViewById(R.id.lyricView));
        fragmentTransaction.replace(R.id.ff_lyric_control, playerPhotoFragment);
        fragmentTransaction.commitAllowingStateLoss();

    }


    /**
     * Shows the first climax hint only while ClimaxSp still flags it, and forces the player's
     * controls to show together with it.
     */
    private void showClimaxTip1IfNeed() {
        ClimaxSp climaxSp = ISp.BaseSp.getSp(getContext(), ClimaxSp.class);
        boolean flag = climaxSp.getClimaxTip1();
        if (flag) {
            rl_climax_tip1.setVisibility(View.VISIBLE);
            if (player != null) {
                player.forceShowCtrlForClimax();
            }
            ClimaxRecoder.on_climax_tip1_show(getContext());
        }
    }

    /**
     * Hiding also clears the stored flag, so once dismissed this hint does not return.
     */
    private void hideClimaxTip1() {
        rl_climax_tip1.setVisibility(View.GONE);
        ClimaxSp climaxSp = ISp.BaseSp.getSp(getContext(), ClimaxSp.class);
        climaxSp.closeClimaxTip1();
    }

    /**
     * Posted 5 seconds after tip 2 appears. It checks the activity because the Handler can run it
     * after the screen is gone.
     */
    private Runnable hideClimaxTip2Run = () -> {
        if (getActivity() != null && !getActivity().isFinishing()) {
            hideClimaxTip2();
        }
    };

    /**
     * Tip 2 appears only while ClimaxSp flags it; onClimaxPointClick reopens that flag. Every
     * showHead call comes through here, and a shown tip hides itself after 5 seconds through
     * hideClimaxTip2Run.
     */
    private void showClimaxTip2IfNeed() {
        ClimaxSp climaxSp = ISp.BaseSp.getSp(getContext(), ClimaxSp.class);
        boolean flag = climaxSp.getClimaxTip2();
        if (flag) {
            rl_climax_tip2.setVisibility(View.VISIBLE);
            mHandler.postDelayed(hideClimaxTip2Run, 5 * 1000);
            ClimaxRecoder.on_climax_tip2_show(getContext());
        }
    }

    private void hideClimaxTip2() {
        rl_climax_tip2.setVisibility(View.GONE);
        ClimaxSp climaxSp = ISp.BaseSp.getSp(getContext(), ClimaxSp.class);
        climaxSp.closeClimaxTip2();
    }

    /**
     * Any climax-point tap closes tip 1 for good and bumps the stored click count. Once that count
     * is above 1, tip 2 is reopened and shown, so the first tap alone does not bring it up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClimaxPointClick(ClimaxClick event) {
        ULog.out("onClimaxPointClick");
        ClimaxSp climaxSp = ISp.BaseSp.getSp(getContext(), ClimaxSp.class);
        boolean tip1Visible = rl_climax_tip1.getVisibility() == View.VISIBLE;
        hideClimaxTip1();
        if (climaxSp != null) {
            climaxSp.addClimaxPointClickCount();
            if (climaxSp.getClimaxPointClickCount() > 1) {
                climaxSp.openClimaxTip2();
                showClimaxTip2IfNeed();
            }
        }
        // The visibility is read before hideClimaxTip1 runs.
        ClimaxRecoder.on_climax_point_click(getContext(), tip1Visible);
    }

    /**
     * Places tip 1 horizontally at the climax point's x, moved left by 32.5 dp, then shows it if
     * still allowed. Example: if dp2px(32.5) returns 98, x = 300 gives leftMargin 202.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClimaxX(ClimaxX event) {
        ULog.out("onClimaxX:" + event.x);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_climax_tip1.getLayoutParams();
        layoutParams.leftMargin = event.x - UIUtil.getInstance().dp2px(32.5f);
        rl_climax_tip1.requestLayout();
        showClimaxTip1IfNeed();
    }

    /**
     * Fetches climax data for the post's accompaniment bzid and routes the result to
     * initClimaxView. It runs on every successful post refresh, so a new ClimaxHelper is made each
     * time.
     */
    private void initClimaxInfo() {
        climaxHelper = new ClimaxHelper(weibo.bzid);
        climaxHelper.setCallBack((climaxSegment) -> initClimaxView(climaxSegment));
        climaxHelper.getClimaxInfo();
    }

    /**
     * Gives the climax segment to the lyric fragment for every accompaniment type. Only the Normal
     * type also gets a cut range on the player: calcSliceTime reports it, and on failure the
     * player's climax info is cleared with zero times.
     */
    private void initClimaxView(ClimaxSegment climaxSegment) {
        if (climaxSegment == null) return;
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (playerPhotoFragment == null) return;
        playerPhotoFragment.setClimaxInfo(weibo.bztype, climaxSegment);
        if (weibo.bztype != Song.BanzouType.Normal) {
            return;
        }
        if (player == null) return;
        ClimaxHelper.calcSliceTime(climaxSegment, weibo, new ClimaxHelper.SliceTimeCallBack() {
            @Override
            public void onSuccess(long cutStartTime, long cutEndTime) {
                player.setClimaxInfo(climaxSegment, cutStartTime, cutEndTime);
            }

            @Override
            public void onFaild() {
                player.setClimaxInfo(null, 0, 0);
            }
        });

    }

    /**
     * Pairs with the register in onStart, so EventBus events arrive only while the fragment is
     * started; events posted while it is stopped are not delivered here.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Saves both posts under the keys onCreateView reads back, which requires WeiBo to be
     * Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (inputWeibo != null) {
            outState.putSerializable("input_weibo", inputWeibo);
        }
        if (weibo != null) {
            outState.putSerializable("weibo", weibo);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * When the screen was opened for a comment and the post has a cover, the video background is
     * made square at screen width and the cover is loaded into it.
     */
    private void initCommentBg() {
        if (isCommentMe && !TextUtils.isEmpty(weibo.getCoverImageUrl())) {
            ViewGroup.LayoutParams layoutParams = mHeadView_1.findViewById(R.id.video_bg).getLayoutParams();
            layoutParams.height = UIUtil.getInstance().getmScreenWidth();
            mHeadView_1.findViewById(R.id.video_bg).setLayoutParams(layoutParams);
            DisplayImageOptions imageOptions = ImageUtil.getDefaultPlayerImageAminOption(1);
            ImageLoaderUtil.getInstance().displayImage(weibo.getCoverImageUrl(), (ImageView) mHeadView_1.findViewById(R.id.video_bg), imageOptions);
        }
    }


    /**
     * The post whose song is shown: inputWeibo itself, or its replyTo when inputWeibo is a reply
     * (see initWeiBo).
     */
    public WeiBo weibo;
    /**
     * The clone of the post the screen was opened with. It supplies the invite post and is what
     * gets saved across recreation.
     */
    public WeiBo inputWeibo;
    /**
     * The post's fanchang song. After a delete it is removed from the default play list.
     */
    public Song song;
    private SendGiftBottomDialog sendGiftBottomDialog;

    /**
     * Created for each comment or reply in sendMessageDialog. needKeepSong counts it being visible
     * as a reason to keep the song.
     */
    WeiboInputWrapperFragment inputWrapperFragment;

    private final static String TAG = PlayerFragment.class.getName();

    private DanMuAdapter danMuAdapter;
    private GiftDanMuList giftDanMuList;
    private ImageView iv_iwant_sing;


    private RelativeLayout mHeadView_1;
    private RelativeLayout mHeadView_2;
    private View mHeadView_Child_Video;
    private View mFootView;
    private View mContainer;
    /**
     * Static, so every instance shares it. initView sets it to the screen width.
     */
    public static int MID_HEIGHT;
    /**
     * Static flag shared across instances. It is set true when the player starts and on any header
     * click, and false before a chorus download.
     */
    public static boolean isPlay = true;

    private Handler mHandler;
    /**
     * The post a comment is written against: weibo for a top-level comment, or a post built from
     * the tapped comment for a reply. The input listener in sendMessageDialog writes to it.
     */
    private WeiBo selectedWeibo;
    /**
     * Tracks the viewer's relation to weibo's author, shown on follow_btn. It is rebuilt on each
     * showWeiboInfoView and stays null for the viewer's own posts.
     */
    private UserRelationship userRelationship;
    /**
     * Tracks the viewer's relation to the invite post's author, shown on follow_btn_2. It stays
     * null when there is no invite post or the invite is the viewer's own.
     */
    private UserRelationship userRelationship_2;
    private GiftList giftList;
    ClimaxHelper climaxHelper;
    private String commenttid;
    private boolean launchByNotifaction;

    private View rl_climax_tip1;
    private View rl_climax_tip2;
    private TextView headTitle;
    private TextView headTitle2;
    private View headLayout;
    private AnimatorHelper headLayoutHelper;
    private ViewGroup mReply;
    private ViewGroup mForward;
    private ViewGroup iWantSingBtn;
    private WebView wb_active;

    private SmartRefreshLayout refresh_layout;
    private FinishUiReceiver mFinishUiReceiver;


    /**
     * Created once in beginPlayer. Its non-empty URL is what stops beginPlayer from building a
     * second one.
     */
    private LttPlayer2 player = null;

    /**
     * While true, scrolling a playing video moves it between the header and the small corner view.
     */
    private boolean isEnableScrollChangeVideo = true;


    private LinearLayout app_video_start_play;
    private RelativeLayout rl_small_video;
    private RelativeLayout mMidPlayContent;
    private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    private File cameraFile;
    private File scrolFile;
    /**
     * Derived from commenttid in onCreateView and also passed to the player.
     */
    private boolean isCommentMe = false;
    View v_input_holder;
    /**
     * Default rank badges, swapped for themed ones in initResIcon. creatView picks one by the
     * fan's position in the list.
     */
    private int[] icon_xunzhang = new int[]{R.drawable.bb_rank_small_1_icon, R.drawable.bb_rank_small_2_icon, R.drawable.bb_rank_small_3_icon};
    private int[] icon_resAttr = new int[]{R.attr.icon_rank_one, R.attr.icon_rank_two, R.attr.icon_rank_three};

    //礼物动画外层容器(专门播放大动画的容器)
    private FrameLayout big_gift_anim_container;
    //礼物动画第一层,大容器的父容器!
    private FrameLayout big_gift_anim_container_parent;

    /**
     * Together with giftQueue, plays big gift animations one at a time. onAnimateGiftEvent queues
     * each gift, playGift sets this flag, and the animation's end clears it so the next queued
     * gift can start.
     */
    private boolean isPlayingGift = false;
    private Queue<Gift> giftQueue = new LinkedList<>();

    /**
     * Collects entry, play and close events for the screen; onDestroy posts them.
     */
    private TimeEventList mTimeEventList = new TimeEventList();
    private PlayerGiftView playerGiftView;
    private DanMuList danMuList;

    /**
     * Used when the system recreates the fragment; weibo and commenttid then come only from saved
     * state.
     */
    public PlayerFragment() {
    }

    /**
     * Normal entry point: the post, the id of a comment to show (may be empty) and whether the
     * launch came from a notification. The Boolean is unboxed on assignment, so it must not be
     * null.
     */
    public PlayerFragment(WeiBo weibo, String commenttid, Boolean byNotification) {
        this.weibo = weibo;
        this.commenttid = commenttid;
        launchByNotifaction = byNotification;
    }

    private boolean hasCallCreateViewIdle = false;

    /**
     * Inflates the three header views and the footer, looks up the controls, wires clicks, and
     * sizes the video area to a square of screen width plus a 13 dp extension. It then hands the
     * two headers to the comment list rcv, which shows them above the comments. Some views
     * (v_input_holder, iv_iwant_sing) are looked up on the activity rather than in this fragment's
     * layout.
     */
    protected void initView() {
        // Extra height below the square video, added to both the header parent and the play area.
        // Example: a 1080 px wide screen at density 3 gives 1080 + 39 = 1119 px.
        mPlayerExtendHeight = DisplayUtils.dip2px(getActivity(), 13);
        mHeadView_Child_Video = View.inflate(getActivity(), R.layout.head_view_player_child_video_for_fragment, null);
        mFootView = View.inflate(getActivity(), R.layout.foot_view_player_activity, null);
        mHeadView_1 = (RelativeLayout) View.inflate(getActivity(), R.layout.head_view_player_1, null);
        mHeadView_2 = (RelativeLayout) View.inflate(getActivity(), R.layout.head_view_player_2, null);
        wb_active = mHeadView_2.findViewById(R.id.wb_active);
        // Part of the activity layout, not this fragment's. sendMessageDialog resizes it while a
        // reply box is open.
        v_input_holder = getActivity().findViewById(R.id.v_input_holder);
        rl_headview_1_parent = (RelativeLayout) mHeadView_1.findViewById(R.id.rl_headview_1_parent);
        app_video_start_play = (LinearLayout) mHeadView_Child_Video.findViewById(R.id.app_video_start_play);
        rl_small_video = (RelativeLayout) mContainer.findViewById(R.id.rl_small_video);
        refresh_layout = mContainer.findViewById(R.id.refresh_layout);
        rcv = (PlayerCommentRcv) mContainer.findViewById(R.id.rcv);
        mMidPlayContent = (RelativeLayout) mHeadView_Child_Video.findViewById(R.id.playmusic_mid_content);
        rl_climax_tip1 = mHeadView_2.findViewById(R.id.rl_climax_tip1);
        // Stays hidden until onClimaxX positions it and ClimaxSp allows it.
        rl_climax_tip1.setVisibility(View.GONE);
        headTitle = (TextView) mContainer.findViewById(R.id.head_title);
        headTitle2 = (TextView) mContainer.findViewById(R.id.head_title2);
        mHeadView_2.findViewById(R.id.follow_btn).setOnClickListener(mHeadClick);
        mHeadView_2.findViewById(R.id.follow_btn_2).setOnClickListener(mHeadClick);
        mReply = (ViewGroup) mContainer.findViewById(R.id.rl_comment);
        mForward = (ViewGroup) mContainer.findViewById(R.id.rl_forword);
        iWantSingBtn = (ViewGroup) mContainer.findViewById(R.id.rl_iwant_sing);
        if (getActivity() != null) {
            iv_iwant_sing = getActivity().findViewById(R.id.iv_iwant_sing);
        }
        mContainer.findViewById(R.id.btn_back).setOnClickListener(this);
        mContainer.findViewById(R.id.head_more_btn).setOnClickListener(mHeadClick);
        // Gift button clicks are throttled so only the first click in any one-second window goes
        // through. Anonymous users are sent to login instead of the dialog.
        RxView.clicks(mContainer.findViewById(R.id.rl_gift))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        if (Session.getCurrentAccount().isAnonymous()) {
                            LoginByThirdActivity.launch(getActivity());
                        } else {
                            if (sendGiftBottomDialog != null) {
                                sendGiftBottomDialog.show();
                                // Also slides the free-gift badge down out of view and cancels its
                                // pending slide-in.
                                mHandler.post(activeDismissAnim);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        mReply.setOnClickListener(mHeadClick);
        mForward.setOnClickListener(mHeadClick);
        // The header parent is sized to screen width plus the extension before the video child
        // goes in, so the first header row reserves the video's full height.
        ViewGroup.LayoutParams layoutParams = rl_headview_1_parent.getLayoutParams();
        layoutParams.height = UIUtil.getInstance().getmScreenWidth() + mPlayerExtendHeight;
        rl_headview_1_parent.setLayoutParams(layoutParams);
        rl_headview_1_parent.removeAllViews();
        rl_headview_1_parent.addView(mHeadView_Child_Video);

        ViewGroup.LayoutParams layoutParams1 = rl_small_video.getLayoutParams();
        // The floating small video is a square a third of the screen wide, for example 360 px on a
        // 1080 px screen.
        layoutParams1.height = layoutParams1.width = UIUtil.getInstance().getmScreenWidth() / 3;
        headTitle.setText(weibo.song_name);
        headTitle2.setVisibility(View.GONE);
        // rcv handles both pull-to-refresh and load-more, and auto load-more is turned on.
        refresh_layout.setOnRefreshListener(rcv);
        refresh_layout.setOnLoadMoreListener(rcv);
        refresh_layout.setEnableAutoLoadMore(true);
        // rcv gets this fragment, both header views, the refresh layout, the post's tid and
        // commenttid.
        rcv.init(this, Arrays.asList(new RelativeLayout[]{mHeadView_1, mHeadView_2}), refresh_layout, weibo.tid, commenttid);
        // Every scroll is judged from mHeadView_2's y, with the line at y < −10, meaning the
        // second header is more than 10 px above the list top. That decides whether a playing
        // video shrinks into rl_small_video, whether big gift animations stay visible and whether
        // scrollKeepSong is set. The title bar colour is updated as well.
        rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (weibo.getMediaType() == WeiBo.MediaType.Video) {
                    if (isEnableScrollChangeVideo) {
                        if (player != null) {
                            if (player.isPlaying()) {
                                if (player.getVisibility() != View.GONE) {
                                    float y = mHeadView_2.getY();
                                    // Past the line a playing, visible video moves to the small
                                    // corner view; back within it, the video returns to the
                                    // header.
                                    if (y < -10) {
                                        player.changeVideoViewSmall(rl_small_video);
                                    } else {
                                        player.changeVideoViewBig(rl_small_video);
                                    }
                                }
                            }
                        }
                    }
                }
                // Big gift animations are hidden while the headers are scrolled away, whatever the
                // media type.
                float y = mHeadView_2.getY();
                if (y < -10) {
                    if (big_gift_anim_container_parent != null) {
                        big_gift_anim_container_parent.setVisibility(View.GONE);
                    }
                } else {
                    if (big_gift_anim_container_parent != null) {
                        big_gift_anim_container_parent.setVisibility(View.VISIBLE);
                    }
                }
                // A first visible row past position 0 means the first header is off screen. The
                // bar then turns solid and the song is kept, and the rest of this method is
                // skipped.
                int firstPos = rcv.getChildLayoutPosition(rcv.getChildAt(0));
                ULog.out("setOnScrollChangeListener:scrollx=" + dx + ",scrollY=" + dy + ",head y=" + mHeadView_1.getY() + ",firstPos=" + firstPos);
                if (firstPos > 0) {
                    headBlack();
                    scrollKeepSong = true;
                    return;
                }
                // Once the first header has scrolled more than 100 px, changeColorToHead updates
                // the bar's fade.
                if (headLayout != null && Math.abs(mHeadView_1.getY()) > 100) {
                    changeColorToHead();
                }
                if (mHeadView_2.getY() < -10) {
                    scrollKeepSong = true;
                } else {
                    scrollKeepSong = false;
                }
            }

            // When the scroll state changes the bar is settled again: solid once past the first
            // header, otherwise recomputed from the scroll offset.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (headLayout == null) {
                    return;
                }
                int firstPos = rcv.getChildLayoutPosition(rcv.getChildAt(0));
                if (firstPos > 0) {
                    headBlack();
                    scrollKeepSong = true;
                } else {
                    changeColorToHead();
                }
            }
        });
        MID_HEIGHT = UIUtil.getInstance().getmScreenWidth();

        ViewGroup.LayoutParams params = mMidPlayContent.getLayoutParams();
        params.height = UIUtil.getInstance().getmScreenWidth() + mPlayerExtendHeight;
        mMidPlayContent.setLayoutParams(params);

        gift_anim_container = (FrameLayout) mContainer.findViewById(R.id.gift_anim_container);
        big_gift_anim_container = (FrameLayout) mContainer.findViewById(R.id.big_gift_anim_container);
        big_gift_anim_container_parent = (FrameLayout) mContainer.findViewById(R.id.big_gift_anim_container_parent);
        // Below API 21 the small gift animation container gets an explicit square of screen width.
        if (Build.VERSION.SDK_INT < 21) {
            ViewGroup.LayoutParams giftParams = gift_anim_container.getLayoutParams();
            giftParams.width = UIUtil.getInstance().getmScreenWidth();
            giftParams.height = UIUtil.getInstance().getmScreenWidth();
            gift_anim_container.setLayoutParams(giftParams);
        }

        // PlayerGiftView draws into gift_anim_container. playGift shows that container only while
        // an animation runs.
        playerGiftView = new PlayerGiftView(getActivity(), gift_anim_container);
    }

    /**
     * Set when a second-level comment page opens and cleared in onResume. needKeepSong counts it
     * as a reason to keep the song.
     */
    boolean atSecondCommentPage = false;
    /**
     * True while the headers are scrolled away, that is with mHeadView_2 above −10 or the first
     * row past the first header.
     */
    boolean scrollKeepSong = false;

    /**
     * True when any overlay of this screen is up (input box, gift dialog, share dialog, grid
     * menu), when a second comment page was opened, or when the headers are scrolled away while
     * not paused. Each check is an independent OR. Example: paused = true with scrollKeepSong =
     * true and nothing else gives false, because the scroll reason counts only while resumed.
     */
    public boolean needKeepSong() {
        boolean needStop = false;
        if (inputWrapperFragment != null && inputWrapperFragment.isVisible()) {
            needStop = true;
        }
        if (sendGiftBottomDialog != null && sendGiftBottomDialog.getDialog() != null && sendGiftBottomDialog.getDialog().isShowing()) {
            needStop = true;
        }
        if (shareDialog != null && shareDialog.isShowing()) {
            needStop = true;
        }
        if (dialogInfo != null && dialogInfo.dialog != null && dialogInfo.dialog.isShowing()) {
            needStop = true;
        }
        if (!paused && scrollKeepSong) {
            needStop = true;
        }
        if (atSecondCommentPage) {
            needStop = true;
        }
        ULog.out("needKeepSong.paused=" + paused + ",scrollKeepSong=" + scrollKeepSong + ",atSecondComment=" + atSecondCommentPage + ",neekKeep=" + needStop);
        return needStop;
    }

    /**
     * The back button releases the player views and the timer through doFinish before finishing
     * the activity. The chorus case sets the static isPlay to false and calls the lyric fragment's
     * downSong.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                doFinish();
                getActivity().finish();
                break;
            case R.id.ll_hechang_parent:
                if (playerPhotoFragment != null) {
                    isPlay = false;
                    playerPhotoFragment.downSong();
                }
                break;
            default:

                break;
        }
    }

    /**
     * Schedules the progress dialog 500 ms later rather than showing it at once.
     * dissmissAttentionDialog removes this runnable when the relation request answers, so a reply
     * within 500 ms cancels the dialog before it runs.
     */
    private void showAttentionDialogIfNeeded(boolean isFollow) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressLoadingDialog(getContext(), "");
        }
        attentionShowRun = new UserInfoDialog.AttentionRun(loadingDialog).setIsFollow(isFollow);
        mHandler.postDelayed(attentionShowRun, 500);
    }

    private Runnable attentionShowRun;

    /**
     * The null checks let it run before mHandler or loadingDialog exist.
     */
    private void dissmissAttentionDialog() {
        if (mHandler != null)
            mHandler.removeCallbacks(attentionShowRun);
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Set just before a favorite request so setFavoriteState shows one toast for that user action;
     * setFavoriteState then clears it.
     */
    protected boolean onClickFavorite;
    public ProgressLoadingDialog loadingDialog;

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Receives every String event posted on the bus. Only "refresh_gift" re-fetches the post,
     * which refreshes counts and the fans row through weiboShowListen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshGift(String event) {
        if (event.equals("refresh_gift")) {
            if (getActivity().isFinishing()) return;
            showWeiBoInfo();
        }
    }

    /**
     * Sets the title bar to a fixed opaque background colour, used once the list is scrolled past
     * the first header.
     */
    public void headBlack() {
        if (headLayout != null)
            headLayout.setBackgroundColor(Color.parseColor("#181B27"));
    }

    /**
     * Fades the title bar in as the first header scrolls. The alpha byte is |y| / screenHeight ×
     * 600, clamped to 20..255 and placed in front of RGB 181B27. Example: y = −400 on a 2000 px
     * screen gives 0.2 × 600 = 120, hex 78, so the colour is #78181B27. The floor of 20 keeps
     * toHexString at two digits, which parseColor needs for an 8-digit colour.
     */
    private void changeColorToHead() {
        if (mHeadView_1 == null) return;
        if (headLayout == null) return;
        int y = UIUtil.getInstance().getmScreenHeight();
        int index = 0;
        if (Math.abs(mHeadView_1.getY()) >= 0) {
            index = (int) ((Math.abs(mHeadView_1.getY()) / y) * 600);
        }
        if (index > 255) index = 255;
        if (index <= 20) {
            index = 20;
        }
        String color = "#" + Integer.toHexString(index) + "181B27";
        showHead();
        headLayout.setBackgroundColor(Color.parseColor(color));
        // At exactly zero offset the computed colour is replaced by the bg_room_head drawable.
        if (Math.abs(mHeadView_1.getY()) == 0) {
            headLayout.setBackgroundResource(R.drawable.bg_room_head);
        }
        // At the floor value with the player running, the bar hides itself after 5 seconds; any
        // other value cancels that pending hide. The floor covers small offsets as well, for
        // example anything under 70 px on a 2000 px screen.
        if (index == 20 && player != null && player.isPlaying()) {
            mHandler.removeCallbacks(titleDissmissRun);
            mHandler.postDelayed(titleDissmissRun, 5000);
        } else {
            mHandler.removeCallbacks(titleDissmissRun);
        }
    }

    /**
     * Posted by changeColorToHead. It returns if the context is gone or the activity is finishing.
     */
    private Runnable titleDissmissRun = () -> {
        if (getContext() == null || getActivity().isFinishing()) {
            return;
        }
        hideHead();
    };

    /**
     * Handles comment clicks from the comment list. A reply opens the input box aimed at a post
     * made from the comment, with a login prompt first for anonymous users. The second-page action
     * opens CommentSecondActivity, and a long click shows the comment menu. Comments without a tid
     * or ptid are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentClick(CommentItemClick event) {
        switch (event.type) {
            case click:
                switch (event.clickOp) {
                    case Reply:
                        if (Session.getCurrentAccount().isAnonymous()) {
                            LoginByThirdActivity.launch(getContext());
                            return;
                        }
                        if (event.comment.getTid() == null) return;
                        selectedWeibo = event.comment.toWeibo();
                        sendMessageDialog(selectedWeibo.getFullName(), true, event.comment);
                        return;
                    case SecondPage: {
                        if (event.comment.getPtid() == null) return;
                        WeiBo replyWeibo = event.reply ? event.comment.toWeibo() : null;
                        CommentSecondActivity.launchWithSong(getActivity(), weibo, event.comment.getPtid(), null, replyWeibo);
                        // Recorded so needKeepSong keeps the song while that page is on top;
                        // onResume clears it when the user returns.
                        atSecondCommentPage = true;
                        return;
                    }
                    default:
                        return;
                }
            case longclick:
                if (getActivity() == null) return;
                PlayerCommentUtil.Companion.showPlayerCommentMenu(getActivity(), weibo, event.comment.toWeibo(), true);
                break;
            default:
                break;
        }
    }

    private int getResourceId(int attrId, int defaultResId) {
        return AttrsUtils.getValueOfResourceIdAttr(getContext(), attrId, defaultResId);
    }

    /**
     * Builds the grid menu from the viewer's relation to the post. The first number of each
     * ItemInfo is the key onItemClick switches on: 8 play mode, 7 collection, 6 pin, 5 cover, 0
     * privacy, 2 favorite, 1 report, 3 delete. The numbers here and the cases below must stay in
     * step. Pin, cover, privacy and delete appear only when the viewer's uid equals the post's
     * uid, ignoring case.
     */
    public void showContextDialog() {
        boolean isSelf = weibo != null && !TextUtils.isEmpty(weibo.uid) && Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid);
        String playModeName = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getSetModeTip();
        ClimaxSp.MODE playMode = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getPlayMode();
        ULog.out("showContextDialog.playModeName=" + playModeName + ",playMode=" + playMode);
        // An anonymous subclass with an instance initializer fills the list in display order.
        ArrayList<DialogManager.ItemInfo> itemList = new ArrayList<DialogManager.ItemInfo>() {
            {
                // The play-mode entry toggles the mode (see case 8). Its icon shows the other
                // mode: the climax icon in Whole mode, the whole-song icon in OnlyClimax mode. Its
                // label comes from ClimaxSp.
                switch (playMode) {
                    case Whole: {
                        int resId = getResourceId(R.attr.panel_icon_listen_climax, R.drawable.panel_icon_listen_climax);
                        add(new DialogManager.ItemInfo(8, playModeName, resId, R.drawable.icon_new));
                        break;
                    }
                    case OnlyClimax: {
                        int resId = getResourceId(R.attr.panel_icon_listen_all, R.drawable.panel_icon_listen_all);
                        add(new DialogManager.ItemInfo(8, playModeName, resId, R.drawable.icon_new));
                        break;
                    }
                    default:
                        break;
                }
                //添加到合集
                int resId = getResourceId(R.attr.panel_icon_playlist, R.drawable.panel_icon_playlist);
                add(new DialogManager.ItemInfo(7, "添加到合集", resId));
                if (isSelf) {
                    if (weibo.isTop) {
                        resId = getResourceId(R.attr.panel_icon_prioritize, R.drawable.panel_icon_prioritize);
                        add(new DialogManager.ItemInfo(6, "取消置顶", resId));
                    } else {
                        resId = getResourceId(R.attr.panel_icon_prioritize, R.drawable.panel_icon_prioritize);
                        add(new DialogManager.ItemInfo(6, "置顶作品", resId));
                    }
                }
                //更换封面
                if (isSelf) {
                    String text = getString(R.string.change_room_bg);
                    resId = getResourceId(R.attr.panel_icon_album, R.drawable.panel_icon_set_albumimg);
                    add(new DialogManager.ItemInfo(5, text, resId));
                }
                //设为私密/公开
                if (isSelf) {
                    int is_private = weibo.is_private;
                    if (is_private == 1) {
                        resId = getResourceId(R.attr.panel_icon_private, R.drawable.panel_icon_private);
                        add(new DialogManager.ItemInfo(0, "设为公开", resId));
                    } else {
                        resId = getResourceId(R.attr.panel_icon_public, R.drawable.panel_icon_public);
                        add(new DialogManager.ItemInfo(0, "设为私密", resId));
                    }
                }
                //收藏/取消收藏
                if (weibo.isfavorited) {
                    resId = getResourceId(R.attr.panel_icon_fav_active, R.drawable.panel_icon_fav_active);
                    add(new DialogManager.ItemInfo(2, "取消收藏", resId));
                } else {
                    resId = getResourceId(R.attr.panel_icon_fav_inactive, R.drawable.panel_icon_fav_inactive);
                    add(new DialogManager.ItemInfo(2, "收藏", resId));
                }
                //举报
                resId = getResourceId(R.attr.panel_icon_report, R.drawable.panel_icon_abuse_report);
                add(new DialogManager.ItemInfo(1, "举报", resId));
                //删除
                if (isSelf) {
                    resId = getResourceId(R.attr.panel_icon_delete, R.drawable.panel_icon_delete);
                    add(new DialogManager.ItemInfo(3, "删除", resId));
                }
            }
        };
        dialogInfo = DialogManager.showGridDialog(getActivity(), itemList, new DialogManager.OnClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onItemClick(int index, String itemKey, DialogManager.ItemInfo itemInfo) {
                // Favorite and report act on the replied-to post when inputWeibo is a reply,
                // otherwise on inputWeibo itself.
                WeiBo bo = (WeiBo) inputWeibo.replyTo != null ? inputWeibo.replyTo : inputWeibo;

                final WeiBo finalBo = bo;
                switch (index) {
                    case 0: {
                        // Toggles privacy: is_private 0 becomes 1, and any other value becomes 0.
                        weibo.setVisible(weibo, weibo.is_private == 0 ? 1 : 0);
                        break;
                    }
                    case 8: {
                        // Flips between Whole and OnlyClimax. The video view is told at once,
                        // before the request's toast appears.
                        ClimaxSp climaxSp = ISp.BaseSp.getSp(getContext(), ClimaxSp.class);
                        switch (climaxSp.getPlayMode()) {
                            case Whole:
                                climaxSp.setPlayMode(ClimaxSp.MODE.OnlyClimax, new SimpleRequestListener() {
                                    @Override
                                    public void onRequestFinished(RequestObj object) {
                                        super.onRequestFinished(object);
                                        Toaster.showLongToast(getString(R.string.climax_mode_tip_climax));
                                        ClimaxRecoder.on_only_climax_open(getContext());
                                    }
                                });
                                break;
                            case OnlyClimax:
                                climaxSp.setPlayMode(ClimaxSp.MODE.Whole, new SimpleRequestListener() {
                                    @Override
                                    public void onRequestFinished(RequestObj object) {
                                        super.onRequestFinished(object);
                                        Toaster.showLongToast(getString(R.string.climax_mode_tip_whole));
                                    }
                                });
                                break;
                        }
                        if (player != null && player.getVideoView() != null) {
                            player.getVideoView().onClimaxModeChange();
                        }
                        break;
                    }
                    case 1: {
                        ReportUtil.goWebReport(getActivity(), null, weibo.tid, null, Session.getCurrentAccount().uid, finalBo.uid);
                        break;
                    }
                    case 2: {
                        if (Session.getCurrentAccount().isAnonymous()) {
                            KShareUtil.tipLoginDialog(getActivity());
                            return;
                        }
                        onClickFavorite = true;
                        finalBo.setListener(favorite);
                        if (finalBo.isfavorited) {
                            finalBo.cancelStoreWeibo();
                        } else {
                            finalBo.storeUpWeibo();
                        }
                        break;
                    }
                    case 3: {
                        if (Session.getCurrentAccount().isAnonymous()) {
                            KShareUtil.tipLoginDialog(getActivity());
                            return;
                        }
                        showDeleteWeiBoDialog();
                        break;
                    }
                    case 5: {
                        createUploadDialog();
                        break;
                    }
                    case 6: {
                        if (weibo.isTop) {
                            weibo.delTop(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort("已取消置顶");
                                }
                            });
                        } else {
                            // Pinning first loads the viewer's release list (20 per page) and
                            // counts the pinned posts. At exactly 3 it asks for confirmation
                            // before addTop; otherwise it pins directly.
                            WeiBoList mZuopingWeiboList = new WeiBoList(WeiBoList.WeiBoListType.MyRelease2, 20);
                            mZuopingWeiboList.uid = Session.getCurrentAccount().uid;
                            mZuopingWeiboList.setListener(new SimpleRequestListener() {
                                @Override
                                public void onRequestFinished(RequestObj object) {
                                    super.onRequestFinished(object);
                                    try {
                                        int topCount = 0;
                                        for (int i = 0; i < mZuopingWeiboList.getList().size(); i++) {
                                            if (((WeiBo) mZuopingWeiboList.getList().get(i)).isTop) {
                                                topCount++;
                                            }
                                        }
                                        if (topCount == 3) {
                                            showAddTopDialog();
                                        } else {
                                            weibo.addTop(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showShort("置顶成功");
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            mZuopingWeiboList.refresh();
                        }
                        break;
                    }
                    case 7: {
                        if (Session.getCurrentAccount().isAnonymous()) {
                            KShareUtil.tipLoginDialog(getActivity());
                            return;
                        }
                        SongListListActivity.launch(getActivity(), true);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Confirmation shown when three pins already exist. The positive button calls addTop and the
     * negative one does nothing.
     */
    private void showAddTopDialog() {
        ((MyDialogFragment) MyDialogFragment
                .createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("提示")
                .setMessage("最多只能设置三首主打歌确定继续置顶会替换掉最早设置的主打歌")
                .setNegativeButtonText(R.string.cancel)
                .setPositiveButtonText(R.string.ok)
                .show()).setISimpleDialogListener(new ISimpleDialogListener() {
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
     * List-style menu: report and favorite for everyone, plus privacy and delete for the post's
     * owner. whichButton is the position in options, so cases 0 to 3 follow array order. The
     * favorite label changes when the post is already favorited.
     */
    public void showPopupWindow() {
        String[] options = {"举报", "收藏"};
        if (weibo != null && !TextUtils.isEmpty(weibo.uid) && Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid)) {
            options = new String[]{"举报", "收藏", weibo.is_private == 0 ? "设为私密" : "设为公开", "删除"};
        }
        if (weibo.isfavorited) {
            options[1] = "取消收藏";
        }
        MMAlert.showAlertListView(getActivity(), null, options, null, true,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // This report passes both weibo.tid and the target's tid, where the grid
                        // menu passes null for the second.
                        final WeiBo bo = (WeiBo) (inputWeibo.replyTo != null ? inputWeibo.replyTo : inputWeibo);
                        switch (whichButton) {
                            case 0: {
                                ReportUtil.goWebReport(getActivity(), null, weibo.tid, bo.tid, Session.getCurrentAccount().uid, bo.uid);
                                break;
                            }
                            case 1: {
                                // 收藏
                                if (Session.getCurrentAccount().isAnonymous()) {
                                    KShareUtil.tipLoginDialog(getActivity());
                                    return;
                                }
                                onClickFavorite = true;
                                bo.setListener(favorite);
                                if (bo.isfavorited) {
                                    bo.cancelStoreWeibo();
                                } else {
                                    bo.storeUpWeibo();
                                }
                                break;
                            }
                            case 2: {
                                weibo.setVisible(weibo, weibo.is_private == 0 ? 1 : 0);
                                break;
                            }
                            case 3: {
                                // 删除
                                if (Session.getCurrentAccount().isAnonymous()) {
                                    KShareUtil.tipLoginDialog(getActivity());
                                    return;
                                }
                                showDeleteWeiBoDialog();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * On confirmation, marks weibo deleted before sending the request. WeiboDeleteListener reads
     * isdeleted back from the returned object to choose the success toast.
     */
    private void showDeleteWeiBoDialog() {
        ((MyDialogFragment) MyDialogFragment
                .createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("确定删除？")
                .setMessage("您确定删除该歌曲吗？")
                .setNegativeButtonText(R.string.cancel)
                .setPositiveButtonText(R.string.ok)
                .show()).setISimpleDialogListener(new ISimpleDialogListener() {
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
     * Builds and starts the player at most once per view. It returns without work when detached,
     * when there is no post or song URL, or when a player with a URL already exists, which lets
     * every post refresh call it. The player is sized to the square plus extension, set up with
     * this fragment as its state listener, and inserted into mMidPlayContent. Playback begins once
     * the player's service connects.
     */
    private void beginPlayer() {
        Log.d(TAG, "beginPlayer");
        if (getActivity() == null) return;
        if (weibo == null) return;
        if (TextUtils.isEmpty(weibo.getFanchangSong().baseURL)) return;
        if (player != null && !TextUtils.isEmpty(player.getUrl()))
            return;
        ULog.d(TAG, "song begin handler");
        app_video_start_play.setVisibility(View.GONE);
        // big_gift_anim_container is handed to the player as the host for its outer animations.
        player = new LttPlayer2(getActivity(), big_gift_anim_container);
        player.setCommentMe(isCommentMe);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.getInstance().getmScreenWidth() + mPlayerExtendHeight);
        player.setLayoutParams(params);
        String url = weibo.getFanchangSong().baseURL;
        player.setUrl(url);

        player.setPlayerStateListener(this);
        player.setVisibility(View.VISIBLE);
        player.setMediaType(weibo.getMediaType());
        if (!TextUtils.isEmpty(weibo.getCoverImageUrl())) {
            player.setImageView(weibo.getCoverImageUrl());
        }
        // Audio posts show the player's image view, set up from the post; video posts hide it.
        if (weibo.getMediaType() == WeiBo.MediaType.Video) {
            player.getPlayer_image_play().setVisibility(View.GONE);
        } else {
            player.getPlayer_image_play().initData(weibo);
            player.getPlayer_image_play().setVisibility(View.VISIBLE);
        }
        player.setOnServiceConnectedListener(() -> {
            // The service connects later, so the screen may be closing by then.
            if (isActivityFinishing()) return;
            boolean isPlaying = PlayListContorller.getInstance().isPlaying(weibo.getFanchangSong().baseURL);
            ULog.out("isPlaying:" + isPlaying);
            // If the play list is already playing this URL, playback continues and controls show
            // for 5 seconds. Otherwise it plays only when the screen was not opened for a comment.
            if (isPlaying) {
                app_video_start_play.setVisibility(View.GONE);
                player.setVisibility(View.VISIBLE);
                player.continuePlay();
                if (player != null) {
                    player.show(5000);
                }
            } else if (!isCommentMe) {
                player.play();
                ULog.out("playlist.play:" + weibo.song_name);
            }
        });

        // The player goes in at child index 1 of mMidPlayContent, and doFinish removes that same
        // view.
        mMidPlayContent.addView(player, 1);
        // Starts counting listening time; stopTimer uploads the total.
        startTimer();
        isPlay = true;
        // Must follow player creation, because pushLyricFragment reads the player's lyric view.
        pushLyricFragment();
    }

    /**
     * A background Timer adds period (1000 ms) to mTotalListen on each tick while the player is
     * playing, so mTotalListen is written on the Timer thread.
     */
    private Timer timer = null;
    private long mTotalListen = 0;
    private long period = 1000;
    private ProgressLoadingDialog dialog;
    public RoomBroadcastReceiver mBroadcastReceiver;
    boolean success = false;

    /**
     * Seeks the player to a position reported by the one-line lyric view, and does nothing before
     * the player exists.
     */
    private OneLineLyricView.SeekToCallback mSeekToCallback = new OneLineLyricView.SeekToCallback() {
        @Override
        public void seekTo(int position) {
            if (player != null) {
                player.seekTo(position, true);
            }
        }
    };

    /**
     * paused makes onProgress ignore updates and changes needKeepSong's scroll rule.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        MobclickAgent.onPageEnd("播放器界面");
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Runs after onResume once the UI thread is idle. With no post it finishes the activity.
     * Otherwise it rebinds the video view and re-fetches the post, whose result first starts the
     * player through weiboShowListen, then shows controls for 5 seconds.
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
        if (player != null && player.getVideoView() != null) {
            player.getVideoView().rebind();
        }
    }

    /**
     * Clears paused and atSecondCommentPage before the idle work, so needKeepSong's answer changes
     * as soon as the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        atSecondCommentPage = false;
        MobclickAgent.onPageStart("播放器界面");
        MobclickAgent.onResume(getActivity());
        LooperUtils.delayRunWhenUiIdle(() -> {
            onResumeIdle();
        });
    }

    /**
     * On connectivity changes, when the mobile or Wi-Fi network is connected and both network
     * infos exist, it re-initializes the audio image view from the post. Video posts are left
     * alone.
     */
    public class RoomBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ULog.d(TAG, "action = " + action);

            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); //获取系统的连接服务
                NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); //获取移动网络连接信息
                NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI); //获取WiFi连接信息
                if (wifiNetInfo != null && mobNetInfo != null && (mobNetInfo.isConnected() || wifiNetInfo.isConnected())) {
                    if (weibo.getMediaType() != WeiBo.MediaType.Video) {
                        if (player != null) {
                            player.getPlayer_image_play().initData(weibo);
                            player.getPlayer_image_play().setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called once from onCreateViewIdle; onDestroy unregisters it through
     * unregisterBroadcastReceiver.
     */
    public void registerBroadcastReceiver() {
        // 1.注册广播
        mBroadcastReceiver = new RoomBroadcastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        myIntentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 注销广播
     */
    public void unregisterBroadcastReceiver() {
        // Clearing the field makes a second call do nothing.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Set to 13 dp in initView; 0 until then.
     */
    private int mPlayerExtendHeight = 0;

    /**
     * Finishes the host activity when com.symetix.finish arrives, which a new player opened from a
     * notification sends.
     */
    private class FinishUiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().finish();
        }
    }

    /**
     * Shows a deleting progress dialog while the request runs and dismisses it on every outcome.
     * An errno other than -1000 shows the server's error text. With -1000 and isdeleted set, it
     * shows a toast, broadcasts list refreshes, moves to the next play-list entry and removes the
     * song from the default play list.
     */
    private class WeiboDeleteListener implements RequestObj.RequestListener {

        @Override
        public void onRequestFinished(RequestObj object) {
            if (isActivityFinishing()) return;
            if (dialog != null) {
                dialog.dismiss();
            }
            WeiBo bo = (WeiBo) object;
            if (bo.getErrno() != -1000) {
                KShareUtil.showToast(
                        KShareApplication.getInstance()
                                .getApplicationContext(), ContextError
                                .getErrorString(bo.getErrno(), object
                                        .getErrObj()));
            } else {
                if (bo.isdeleted) {
                    KShareUtil.showToast(
                            KShareApplication.getInstance()
                                    .getApplicationContext(), "删除成功");
                    getActivity().sendBroadcast(
                            new Intent("BROADCAST_REFRESH_WEIBO_LIST"));
                    getActivity().sendBroadcast(
                            new Intent("BROADCAST_MINE_ZUOPING_INFO_CHANGED"));
                    // goNext runs first; the removal from the default play list is posted 100 ms
                    // later on mHandler.
                    PlayListUtil.goNext(getActivity());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ULog.out("deletedelte:" + song);
                            PlayListUtil.removeSong(PlayList.InternalPlayListNames.DEFAULT.getId(), song);
                        }
                    }, 100);
                } else {
                    KShareUtil.showToast(
                            KShareApplication.getInstance()
                                    .getApplicationContext(), "删除失败");
                }
            }
        }

        @Override
        public void onRequestCancel(RequestObj object) {
            if (isActivityFinishing()) return;
            if (dialog != null) {
                dialog.dismiss();
            }
            KShareUtil.showToast(
                    KShareApplication.getInstance().getApplicationContext(),
                    "删除失败");
        }

        @Override
        public void onRequestFailed(RequestObj object) {
            if (isActivityFinishing()) return;
            if (dialog != null) {
                dialog.dismiss();
            }
            if (object.getErrno() != -1000) {
                KShareUtil.showToast(
                        KShareApplication.getInstance()
                                .getApplicationContext(), ContextError
                                .getErrorString(object.getErrno(), object
                                        .getErrObj()));
            } else {
                KShareUtil.showToast(
                        KShareApplication.getInstance()
                                .getApplicationContext(), "删除失败");
            }
        }

        @Override
        public void onRequestStarted(RequestObj object) {
            if (isActivityFinishing()) return;
            if (dialog == null) {
                dialog = new ProgressLoadingDialog(getActivity(), "正在删除中");
            }
            dialog.show();
        }

        @Override
        public void onRequesting(RequestObj object) {

        }
    }

    /**
     * Hook for the back key. It only runs doFinish and leaves finishing the activity to the
     * caller.
     */
    public void onBackPressed() {
        doFinish();
    }

    /**
     * Stops the image view's timer, removes the player from both the play area and the small-video
     * container, and uploads listening time. player is not cleared, so onDestroy still releases
     * it.
     */
    public void doFinish() {
        if (player != null) {
            player.getPlayer_image_play().cancelTimer();
            player.getPlayer_image_play().destory();
        }
        // beginPlayer inserted the player view at index 1.
        if (mMidPlayContent != null && player != null) mMidPlayContent.removeView(player);
        if (rl_small_video != null) rl_small_video.removeAllViews();
        stopTimer();
    }

    /**
     * Stops any running timer first, which uploads its total, then schedules a tick every period
     * ms starting now.
     */
    private void startTimer() {
        stopTimer();
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (player != null && player.isPlaying())
                        mTotalListen += period;
                }
            }, 0, period);
        }
    }

    /**
     * Acts only when a timer exists: it cancels the timer and uploads whole seconds listened for
     * the post's fcid through a throwaway WeiBo. Example: 61 playing ticks give 61 000 ms,
     * uploaded as 61.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            WeiBo bo = new WeiBo();
            bo.fcid = weibo.fcid;
            bo.uploadListenTime(mTotalListen / 1000);
        }
    }

    /**
     * Works on item.clone(), using the play list's current post when item is null. weibo becomes
     * the replied-to post if there is one, otherwise the clone. song comes from the item passed
     * in. If cloning fails the activity is finished and inputWeibo stays null.
     */
    private void initWeiBo(WeiBo item) {
        if (item == null) {
            item = PlayListContorller.getInstance().getCurrPlayWeibo();
        }
        if (item == null) return;
        try {
            inputWeibo = (WeiBo) item.clone();
            weibo = inputWeibo.replyTo == null ? inputWeibo : inputWeibo.replyTo;
            song = item.getFanchangSong();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            getActivity().finish();
        }


    }

    private FrameLayout gift_anim_container;
    private RelativeLayout rl_headview_1_parent;
    PlayerCommentRcv rcv;

    /**
     * Handles each post refresh. It finishes the screen if fcid is "-1". Otherwise it starts the
     * player, reloads climax info, applies the danmaku switch and first-time danmaku setup, and
     * refreshes counts, lyric data, on-mic state and the event badge. Any exception is caught and
     * printed.
     */
    private SimpleRequestListener weiboShowListen = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj object) {
            try {
                WeiBo bo = (WeiBo) object;

                ULog.out("PlayerActivity.WeiBo:" + bo);
                ULog.out("PlayerActivity.WeiBo.tid:" + bo.tid);
                ULog.out("PlayerActivity.WeiBo.event:" + bo.event);
                if (isActivityFinishing()) {
                    return;
                }
                super.onRequestFinished(object);
                // weibo is the object showWeiBoInfo asked to refresh, so its fields are read here
                // directly.
                if ("-1".equalsIgnoreCase(weibo.fcid)) {
                    Toaster.showLong(getActivity(),
                            R.string.song_have_delete);
                    ULog.d(TAG, "song delete");
                    doFinish();
                    getActivity().finish();
                    return;
                }
                // beginPlayer returns early once a player has a URL, so repeated refreshes do not
                // rebuild it.
                beginPlayer();
                initClimaxInfo();
                if (player != null) {
                    player.danMuSwitch(bo.enableDanMu);
                    // Danmaku lists are fetched only the first time enableDanMu is positive and
                    // the player has not set up danmaku yet.
                    if (bo.enableDanMu > 0 && !player.isInitDanMu()) {
                        player.initDanMu();
                        initDanMuAndGift();
                    }
                }
                showWeiboInfoView();
                // A count of "0" leaves the layout's default text; replies and forwards follow the
                // same rule in showWeiboInfoView.
                if (!"0".equals(weibo.liked_count)) {
                    ((TextView) mContainer.findViewById(R.id.btn_like)).setText(UIUtils.numberChange3(weibo.liked_count));
                }
                ((TextView) mHeadView_2.findViewById(R.id.weibo_listen_num)).setText("收听 " + weibo.listend_count);
                ((TextView) mHeadView_2.findViewById(R.id.tv_grade)).setText(weibo.grade);
                // Posted to the Handler so it runs after the lyric fragment transaction that
                // beginPlayer queued.
                mHandler.post(() -> {
                    if (playerPhotoFragment != null) {
                        playerPhotoFragment.initSongData(weibo);
                    }
                });
                if (weibo.is_on_mic == 1) {
                    UserStateView mUserOnMicState = (UserStateView) mContainer.findViewById(R.id.usv1);
                    if (mUserOnMicState != null) {
                        mUserOnMicState.show(weibo.in_room);
                    }
                }
                // initEvent does its work only once per view, guarded by eventInited.
                initEvent();
                if (weibo.event != null && !TextUtils.isEmpty(weibo.event.gifticon) && sendGiftBottomDialog != null) {
                    sendGiftBottomDialog.setActionGifticon(weibo.event.gifticon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    boolean eventInited = false;

    /**
     * Sets up the activity badge once. With no event it offers the cached free gift (price "0")
     * and slides the badge in at 20 seconds and out at 30 seconds. With an event it shows the
     * event label, loads the event's web view and adds its gift tab. If no free gift is cached,
     * nothing is set up and eventInited stays true.
     */
    private void initEvent() {
        if (eventInited) return;
        eventInited = true;
        View ll_active = mContainer.findViewById(R.id.ll_active);
        ImageView iv_active = (ImageView) mContainer.findViewById(R.id.iv_active);
        TextView tv_active = (TextView) mContainer.findViewById(R.id.tv_active);
        ImageView iv_gift = (ImageView) mContainer.findViewById(R.id.iv_gift);
        if (weibo.event == null) {
            Gift freeGift = getFreeGift();
            if (freeGift == null) return;
            GlideApp.with(getActivity()).load(freeGift.icon).into(iv_active);
            tv_active.setText("送" + freeGift.name);
            ll_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Session.getCurrentAccount().isAnonymous()) {
                        KShareUtil.tipLoginDialog(getActivity());
                        LoginRecoder.on_player_send_free_gift(getContext(), false);
                    } else {
                        LoginRecoder.on_player_send_free_gift(getContext(), true);
                        if (freeGift != null) {
                            sendGiftBottomDialog.prepareSendGift(freeGift);
                            // Replaces the success listener set in onCreateView, so later sends
                            // from the dialog also play this badge animation and refresh the fans
                            // row.
                            sendGiftBottomDialog.setOnGiftSendSuccessListener(new SendGiftBottomDialog.OnGiftSendSuccessListener() {
                                @Override
                                public void sendGiftSuccess(boolean sendNum) {
                                    int[] location = new int[2];
                                    ll_active.getLocationOnScreen(location);
                                    GiftUtils.sendSuccessAnim(getContext(), (ViewGroup) mContainer, location, freeGift, false);
                                    activeDismissAnim.run();
                                    refeshSuperGiftFans();
                                }
                            });
                        }
                    }
                }
            });
            mHandler.postDelayed(activeShowAnim, 20 * 1000);
            mHandler.postDelayed(activeDismissAnim, 30 * 1000);
        } else {
            tv_active.setText(weibo.event.giftlabel);
            initActiveWebView();
            initActiveGift();
        }
    }

    /**
     * Returns the first cached gift whose price string is "0" (ignoring case), or null when there
     * is no cache or no such gift.
     */
    private Gift getFreeGift() {
        GiftList giftList = GiftUtils.getCachedGiftList();
        if (giftList == null) return null;
        List<Gift> mGiftList = giftList.mGiftList;
        if (giftList != null && mGiftList.size() > 0) {
            for (Gift gift : mGiftList) {
                if ("0".equalsIgnoreCase(gift.price)) {
                    return gift;
                }
            }
        }
        return null;
    }

    /**
     * Loads the event's page into wb_active with JavaScript on and a transparent background; the
     * view stays hidden until loading reaches 100%. The height is viewheight in dp, and a missing,
     * unparsable or non-positive value skips loading. Example: viewheight "80" at density 3 gives
     * 240 px.
     */
    private void initActiveWebView() {
        if (TextUtils.isEmpty(weibo.event.viewurl)) return;
        wb_active.setBackgroundColor(0);
        wb_active.getSettings().setJavaScriptEnabled(true);
        wb_active.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    wb_active.setVisibility(View.VISIBLE);
                }
            }
        });
        int height = 0;
        try {
            height = UIUtil.getInstance().dp2px(Integer.parseInt(weibo.event.viewheight));
        } catch (Exception e) {
        }
        if (height <= 0) return;
        wb_active.getLayoutParams().height = height;
        wb_active.setLayoutParams(wb_active.getLayoutParams());
        ULog.out("wb_active.height: " + weibo.event.viewheight);
        ULog.out("wb_active.height:" + height);
        ULog.out("wb_active.url: " + weibo.event.viewurl);
        wb_active.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书有误时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ULog.out("shouldOverrideUrlLoading.url:" + url);
                if (!TextUtils.isEmpty(url)) {
                    if (url.indexOf("gallavia://") == 0) {
                        GuangChang.Item item = URLUtils.parseUrlToItem(url.replaceFirst("gallavia://", "http://"));
                        if (item != null && item.isClose) {
                            return true;
                        }
                        if (item != null && GuangchangCommentIntecepter.process(getActivity(), item))
                            return true;
                        if (item != null && UIUtils.GuangChangItemEntry(getActivity(),
                                item, true)) {
                        } else {
                            if (!SimpleWebView.enterNew(getActivity(), url)) {
                                // If no web view takes the link, one under the suggest URL opens
                                // the login screen with request code 102; anything else shows a
                                // not-supported toast.
                                if (url.startsWith(UrlConfig.suggestUrl)) {
                                    Intent intent = new Intent(getActivity(),
                                            LoginByThirdActivity.class);
                                    getActivity().startActivityForResult(intent, 102);
                                } else {
                                    Toaster.showLongAtCenter(
                                            getActivity(),
                                            getString(R.string.not_suport_type));
                                }

                            }
                        }
                    }
                }
                return true;
            }
        });
        wb_active.loadUrl(weibo.event.viewurl);
    }

    /**
     * Adds a tab of the event's gifts to the gift dialog when the event has any.
     */
    private void initActiveGift() {
        if (sendGiftBottomDialog == null) return;
        if (weibo.event.giftlist == null || weibo.event.giftlist.size() <= 0) return;
        sendGiftBottomDialog.addActiveTab(weibo.event.giftlabel, weibo.event.giftlist);
    }

    /**
     * Slides the badge back to translationY 0 over 500 ms. It is skipped when this post's fcid is
     * in the dialog's getLocalLikeId list or the gift dialog is open.
     */
    Runnable activeShowAnim = new Runnable() {
        @Override
        public void run() {
            if (sendGiftBottomDialog == null) return;
            if (isActivityFinishing()) return;
            boolean show = !sendGiftBottomDialog.getLocalLikeId(getContext()).contains(weibo.fcid);
            if (sendGiftBottomDialog.getDialog().isShowing()) {
                show = false;
            }
            if (!show) return;
            if (getContext() == null || mHandler == null || mContainer == null) return;
            View ll_active = mContainer.findViewById(R.id.ll_active);
            AnimatorHelper mSmallGiftAnimatorHelper = new AnimatorHelper(ll_active, 500);
            mSmallGiftAnimatorHelper.updateProp(new AnimatorHelper.PropHolder("translationY", ll_active.getTranslationY(), 0f));
        }
    };
    /**
     * Slides the badge down to 100 dp over 500 ms and cancels a pending slide-in. It returns early
     * when the badge is already at exactly 100 dp.
     */
    Runnable activeDismissAnim = new Runnable() {
        @Override
        public void run() {
            if (getContext() == null || mHandler == null || mContainer == null) return;
            mHandler.removeCallbacks(activeShowAnim);
            View ll_active = mContainer.findViewById(R.id.ll_active);
            if (ll_active.getTranslationY() == UIUtil.getInstance().dp2px(100) * 1f) {
                return;
            }
            AnimatorHelper mSmallGiftAnimatorHelper = new AnimatorHelper(ll_active, 500);
            mSmallGiftAnimatorHelper.updateProp(new AnimatorHelper.PropHolder("translationY", ll_active.getTranslationY(), UIUtil.getInstance().dp2px(100) * 1f));
        }
    };

    /**
     * Sends a refresh of weibo; the result goes to weiboShowListen.
     */
    private void showWeiBoInfo() {
        weibo.setListener(weiboShowListen);
        weibo.refreshWeibo();
    }

    /**
     * Fills the author header from local data before the refresh arrives. That covers the gift
     * list target, name, favorite state from the app's cached tid list, follow buttons hidden for
     * the viewer's own posts, gender icon, text with @-mention spans and post time. It then shows
     * counts and starts the top-fans request.
     */
    private void initData() {
        ULog.d(TAG, "-----------------initData--------");
        initGiftList(weibo);
        headTitle2.setText(weibo.getFullName());
        if (KShareApplication.getInstance().getFavoriteTidList()
                .contains(weibo.tid))
            weibo.isfavorited = true;

        setFavoriteState();
        if (weibo != null && !TextUtils.isEmpty(weibo.uid) && Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid)) {
            mHeadView_2.findViewById(R.id.follow_btn).setVisibility(View.GONE);
        }
        if (inputWeibo != null && inputWeibo.getInviteWeibo() != null && !TextUtils.isEmpty(inputWeibo.getInviteWeibo().uid) && Session.getCurrentAccount().uid.equalsIgnoreCase(inputWeibo.getInviteWeibo().uid)) {
            mHeadView_2.findViewById(R.id.follow_btn_2).setVisibility(View.GONE);
        }
        setSex((ImageView) mHeadView_2.findViewById(R.id.player_user_sex),
                weibo.gender);
        ((TextView) mHeadView_2.findViewById(R.id.player_user_nickname))
                .setText(weibo.getFullName());
        // Building mention spans can throw; any Throwable falls back to the plain text, and the
        // link movement method is set either way.
        if (weibo.atUsers != null && weibo.atUsers.size() > 0) {
            try {
                ((TextView) mHeadView_2.findViewById(R.id.player_weibo_signature)).setText(SpanUtils.makeContentSpan(getActivity(), weibo.real_content, weibo.atUsers));
            } catch (Throwable throwable) {
                ((TextView) mHeadView_2.findViewById(R.id.player_weibo_signature)).setText(weibo.real_content);
            }
            ((TextView) mHeadView_2.findViewById(R.id.player_weibo_signature)).setMovementMethod(new TextMovementMethod(true));
        } else {
            ((TextView) mHeadView_2.findViewById(R.id.player_weibo_signature)).setText(weibo.real_content);
        }

        setForTime((TextView) mHeadView_2
                .findViewById(R.id.weibo_time), weibo.addtime);

        showWeiboInfoView();
        refeshSuperGiftFans();
    }

    /**
     * Re-fetches the top gift givers; superFanslistener rebuilds the row. Called from initData,
     * showWeiboInfoView and gift-send success.
     */
    private void refeshSuperGiftFans() {
        giftList.setListener(superFanslistener);
        giftList.refresh();
    }

    /**
     * Refreshes everything derived from weibo, after the local load or a server refresh. That
     * covers reply and forward counts, the chorus block, the invite author's card and tags, the
     * author's tags, the fans row and both follow buttons. It runs on every refresh, so new
     * UserRelationship requests are made each time.
     */
    private void showWeiboInfoView() {
        if (isActivityFinishing()) return;

        if (playerPhotoFragment != null) {
            playerPhotoFragment.resetData(weibo);
        }


        if (!"0".equals(weibo.replys)) {
            ((TextView) mReply.findViewById(R.id.playmusic_weibo_reply))
                    .setText(UIUtils.numberChange3(weibo.replys));
        }
        if (!"0".equals(weibo.forwards)) {
            ((TextView) mForward.findViewById(R.id.playmusic_weibo_forward))
                    .setText(UIUtils.numberChange3(weibo.forwards));
        }
        // isinvite "1" shows the chorus block. An empty or "0" hechang_count shows a join prompt
        // instead of the count text, and a click opens the chorus list for the invite's yq_id.
        if ("1".equals(weibo.isinvite)) {
            mHeadView_2.findViewById(R.id.ll_hechang_parent)
                    .setVisibility(View.VISIBLE);
            TextView tv_hechang_number = (TextView) mHeadView_2.findViewById(R.id.tv_hechang_number);
            if (TextUtils.isEmpty(weibo.hechang_count) || "0".equals(weibo.hechang_count)) {
                tv_hechang_number.setText("快来加入合唱吧!");
            } else {
                tv_hechang_number.setText(weibo.hechang_count + "人合唱过");
            }
            mHeadView_2.findViewById(R.id.ll_hechang_parent).setOnClickListener(view -> {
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
            mHeadView_2.findViewById(R.id.ll_hechang_parent).setVisibility(View.GONE);
            mHeadView_2.findViewById(R.id.ll_hechang_parent).setOnClickListener(null);
        }
        // Any exception in the invite and tag setup, such as a non-numeric level in parseInt, is
        // swallowed and skips the rest of this block.
        try {
            WeiBo inviteWeibo = inputWeibo.getInviteWeibo();

            if (inviteWeibo == null) {
                mHeadView_2.findViewById(R.id.user_info_invite).setVisibility(View.GONE);
            } else {
                // The invite card shows only when this post is not itself the invite and the
                // invite is not deleted. When the post includes another and combinedTo is set,
                // that post's user is shown instead.
                if (weibo.getFanChangType() != WeiBo.FanchangType.INVITE && !inviteWeibo.isDeleted()) {
                    mHeadView_2.findViewById(R.id.user_info_invite).setVisibility(View.VISIBLE);
                    inviteWeibo = weibo.isIncludeWeiBo() && weibo.combinedTo != null ? weibo.combinedTo : inviteWeibo;
                    ImageLoaderUtil.getInstance().displayImage(inviteWeibo.getFace(), (ImageView) mHeadView_2.findViewById(R.id.player_user_photo_invite), options);
                    ((TextView) mHeadView_2.findViewById(R.id.player_user_nickname_invite)).setText(inviteWeibo.getFullName());
                    setSex((ImageView) mHeadView_2.findViewById(R.id.player_user_sex_2), inviteWeibo.gender);
                    TitleController
                            .getInstance("播放器合唱者", mHeadView_2.findViewById(R.id.ll_tags2))
                            .lowKey(inviteWeibo.getExtension().lowkey, inviteWeibo.getExtension().peerage_lowkey)
                            .level(Integer.parseInt(inviteWeibo.level))
                            .levelStr(inviteWeibo.levelName)
                            .showIfNeeded(TextUtils.isEmpty(inviteWeibo.authIcon))
                            .auth(inviteWeibo.authIcon)
                            .authStr(inviteWeibo.auth_info)
                            .pendant(mHeadView_2.findViewById(R.id.pv_user_photo_invite), inviteWeibo.getExtension());
                    ULog.out("PlayerActivity.WeiBo(invite):" + inviteWeibo);
                    ULog.out("PlayerActivity.WeiBo(invite).is_on_mic:" + inviteWeibo.is_on_mic);
                    ULog.out("PlayerActivity.WeiBo(invite).in_room:" + inviteWeibo.in_room);
                    if (inviteWeibo.is_on_mic == 1) {

                        UserStateView mUserOnMicState = (UserStateView) mContainer.findViewById(R.id.usv2);
                        if (mUserOnMicState != null) {
                            mUserOnMicState.show(inviteWeibo.in_room);
                        }
                    }
                } else {
                    mHeadView_2.findViewById(R.id.user_info_invite).setVisibility(View.GONE);
                }
            }
            ULog.out("播放器作者:" + weibo.getExtension().face_frame);
            TitleController
                    .getInstance("播放器作者", mHeadView_2.findViewById(R.id.ll_tags1))
                    .lowKey(weibo.getExtension().lowkey, weibo.getExtension().peerage_lowkey)
                    .level(Integer.parseInt(weibo.level))
                    .levelStr(weibo.levelName)
                    .showIfNeeded(TextUtils.isEmpty(weibo.authIcon))
                    .auth(weibo.authIcon)
                    .authStr(weibo.auth_info)
                    .pendant(mHeadView_2.findViewById(R.id.pv_user_photo), weibo.getExtension());
        } catch (Exception e) {
        }

        refeshSuperGiftFans();

        // Relation lookups run only for other people's posts. Anonymous viewers just get the plain
        // follow label and accent background.
        if (!Session.getCurrentAccount().uid
                .equalsIgnoreCase(weibo.uid)) {
            userRelationship = new UserRelationship();
            userRelationship.setListener(relationlistener);
            if (!Session.getCurrentAccount().isAnonymous()) {
                userRelationship.getRelationShipWithMe(weibo.uid);
            } else {
                ((TextView) mHeadView_2.findViewById(R.id.follow_btn)).setText("关注");
                mHeadView_2.findViewById(R.id.follow_btn).setBackgroundResource(R.drawable.bb_text_button_accent_bg);
            }
        }
        if (inputWeibo != null && inputWeibo.getInviteWeibo() != null && !Session.getCurrentAccount().uid
                .equalsIgnoreCase(inputWeibo.getInviteWeibo().uid)) {
            userRelationship_2 = new UserRelationship();
            userRelationship_2.setListener(relationlistener_2);
            if (!Session.getCurrentAccount().isAnonymous()) {
                userRelationship_2.getRelationShipWithMe(inputWeibo.getInviteWeibo().uid);
            } else {
                ((TextView) mHeadView_2.findViewById(R.id.follow_btn_2)).setText("关注");
                mHeadView_2.findViewById(R.id.follow_btn_2).setBackgroundResource(R.drawable.bb_text_button_accent_bg);
            }
        }
    }

    /**
     * Parses the timestamp string; a bad value leaves 0, which DateUtil.converTime then formats.
     */
    private void setForTime(TextView date, String time) {
        long parseLong = 0;
        try {
            parseLong = Long.parseLong(time);
        } catch (Exception e) {
        }
        ULog.d("playerTime", "  date:" + parseLong + " 转化后:"
                + DateUtil.converDayTime(parseLong) + "   :"
                + DateUtil.converTime(parseLong));
        date.setText(DateUtil.converTime(parseLong));

    }

    /**
     * 1 picks the boy icon; any other value picks the girl icon.
     */
    private void setSex(ImageView imgsex, int sex) {
        if (sex == 1) {
            imgsex.setImageResource(R.drawable.zone_image_boy);
        } else {
            imgsex.setImageResource(R.drawable.zone_image_girl);
        }
    }

    /**
     * show asks for a toast, and zone picks the author button (true) or the invite button
     * (false). Nothing changes unless isFollow is true.
     */
    private void switchWarnState(boolean isFollow, boolean subscribing, boolean show, boolean zone) {
        // Both branches do the same work on different buttons: clear the label and set the
        // tuisong_has_zone or tuisong_uncan_zone background depending on subscribing.
        if (zone) {
            if (isFollow) {
                ((TextView) mHeadView_2.findViewById(R.id.follow_btn)).setText("");
                if (subscribing) {
                    mHeadView_2
                            .findViewById(R.id.follow_btn)
                            .setBackgroundResource(R.drawable.tuisong_has_zone);
                    if (show) {
                        ToastUtils.show(getActivity(), "已开启动态提醒，您将收到该用户的上麦和发新歌通知");
                    }
                } else {
                    mHeadView_2
                            .findViewById(R.id.follow_btn)
                            .setBackgroundResource(R.drawable.tuisong_uncan_zone);
                    if (show) {
                        ToastUtils.show(getActivity(), "已关闭动态提醒，不再收到该用户的上麦和发新歌通知");
                    }

                }
            }
        } else {
            if (isFollow) {
                ((TextView) mHeadView_2.findViewById(R.id.follow_btn_2)).setText("");
                if (subscribing) {
                    mHeadView_2
                            .findViewById(R.id.follow_btn_2)
                            .setBackgroundResource(R.drawable.tuisong_has_zone);
                    if (show) {
                        ToastUtils.show(getActivity(), "已开启动态提醒，您将收到该用户的上麦和发新歌通知");
                    }
                } else {
                    mHeadView_2
                            .findViewById(R.id.follow_btn_2)
                            .setBackgroundResource(R.drawable.tuisong_uncan_zone);
                    if (show) {
                        ToastUtils.show(getActivity(), "已关闭动态提醒，不再收到该用户的上麦和发新歌通知");
                    }
                }
            }
        }
        // When the author and the invite author are the same user, the second follow button is
        // hidden after every update.
        if (weibo != null && inputWeibo != null && inputWeibo.getInviteWeibo() != null && weibo.uid.equals(inputWeibo.getInviteWeibo().uid)) {
            mHeadView_2.findViewById(R.id.follow_btn_2).setVisibility(View.GONE);
        }
    }

    /**
     * Shows an arrow popup with text and icon at the anchor and dismisses it after dismissDelay
     * ms. Any exception while building or showing it is ignored.
     */
    private void showPopupwindow(String content, View anchor, long dismissDelay, String icon_url) {
        if (isActivityFinishing()) return;
        try {
            ArrowPopWindows mSubscribPopwindow = new ArrowPopWindows(getActivity(), R.layout.popup_window_subscribing, rootView -> {
            }, content, icon_url);
            mSubscribPopwindow.show(anchor, 2);
            new Handler().postDelayed(() ->
                    mSubscribPopwindow.dismiss(), dismissDelay);
        } catch (Exception e) {
        }
    }

    /**
     * Same as showPopupwindow but with the zone layout and a white down-arrow style and no icon.
     */
    private void showPopupwindowForSubscrib(String content, View anchor, long dismissDelay) {
        if (isActivityFinishing()) return;
        try {
            ArrowPopWindows mSubscribPopwindow = new ArrowPopWindows(getActivity(), R.layout.popup_window_subscribing_for_zone, rootView -> {
            }, content, null);
            mSubscribPopwindow.customerViewByUserZone(R.drawable.arrow_down, R.drawable.arrow_bg, getResources().getColor(R.color.white));
            mSubscribPopwindow.show(anchor, 2);
            new Handler().postDelayed(() ->
                    mSubscribPopwindow.dismiss(), dismissDelay);
        } catch (Exception e) {
        }

    }


    /**
     * The text follow state gets a fixed 60 × 28 dp; the icon state wraps its content.
     */
    private void setFollowViewSize(View view, boolean isFollowText) {
        ViewGroup.LayoutParams mLayoutParams = view.getLayoutParams();
        if (isFollowText) {
            mLayoutParams.width = UIUtil.getInstance().dp2px(60);
            mLayoutParams.height = UIUtil.getInstance().dp2px(28);
        } else {
            mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        view.setLayoutParams(mLayoutParams);
    }

    /**
     * Rebuilds the fans row from giftList with one view per entry that has a user. It then shows
     * either the all-gifts link (when the list is non-empty) or the empty-state button.
     */
    private void adapteFansList() {
        if (isActivityFinishing()) return;
        if (giftList == null || mHeadView_2 == null) return;
        LinearLayout layout = (LinearLayout) mHeadView_2.findViewById(R.id.player_fans_list_layout);
        layout.removeAllViews();
        for (int i = 0; i < giftList.mGiftList.size(); i++) {
            View view = creatView(giftList.mGiftList.get(i), i);
            if (view != null) {
                layout.addView(view);
            }
        }
        if (giftList.mGiftList.size() > 0) {
            mHeadView_2.findViewById(R.id.tv_player_all_gift).setVisibility(View.VISIBLE);
            ((TextView) mHeadView_2.findViewById(R.id.player_all_fans_gift_btn)).setVisibility(View.GONE);
            mHeadView_2.findViewById(R.id.tv_player_all_gift).setOnClickListener(mHeadClick);
        } else {
            mHeadView_2.findViewById(R.id.tv_player_all_gift).setVisibility(View.GONE);
            TextView tv = (TextView) mHeadView_2.findViewById(R.id.player_all_fans_gift_btn);
            tv.setText(R.string.player_no_fans_gift_btn);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one fan row: rank badge by index, face tagged with the uid so mHeadClick can open the
     * zone, gift icon from the local catalog or else the entry's own icon, contribution value and
     * title tags. Returns null for an entry without a user, and the caller skips it.
     */
    private View creatView(Gift mGift, int index) {
        Gift.SimpleUser fanSUser = mGift.user;
        if (fanSUser == null) return null;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.item_player_super_fans, null);
        TextView red_danplayermsg = (TextView) view
                .findViewById(R.id.player_fans_gift_value);
        ImageView player_fans_img = (ImageView) view
                .findViewById(R.id.player_fans_face);
        ((ImageView) view.findViewById(R.id.icon_paiming)).setImageResource(icon_xunzhang[index]);
        player_fans_img.setTag(mGift.user.uid);
        player_fans_img.setOnClickListener(mHeadClick);
        ImageLoaderUtil.getInstance().displayImage(mGift.user.face,
                player_fans_img, options);

        Gift gift = GiftUtils.getGift(mGift.gid);
        if (gift != null) {
            Glide.with(view.getContext())
                    .load(gift.icon)
                    .apply(new RequestOptions().placeholder(R.drawable.gift_default))
                    .into((ImageView) view.findViewById(R.id.player_gift_img));
        } else {
            Glide.with(view.getContext())
                    .load(mGift.icon)
                    .apply(new RequestOptions().placeholder(R.drawable.gift_default))
                    .into((ImageView) view.findViewById(R.id.player_gift_img));
        }

        red_danplayermsg.setText("粉丝贡献:  " + mGift.giftValue);
        TitleController.getInstance("播放器礼物(简要)", view.findViewById(R.id.ll_title))
                .lowKey(fanSUser.getExtension().lowkey, fanSUser.getExtension().peerage_lowkey)
                .title(fanSUser.getFullName(), R.style.second_medium_medium_sp_text_view)
                .level(fanSUser.level)
                .auth(fanSUser.icon)
                .pendant(view.findViewById(R.id.pv_player_fans_face), mGift.user.getExtension());
        return view;
    }

    /**
     * Shared click handler for header and bottom-bar views. Fans, all-gifts, more, comment,
     * forward and gift are handled directly. Anything else needs a logged-in user, after which
     * follow buttons either toggle notification subscription (when already following) or follow.
     */
    private View.OnClickListener mHeadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click through here sets isPlay to true.
            isPlay = true;
            switch (v.getId()) {
                case R.id.player_fans_face: {
                    Account user = new Account();
                    user.uid = (String) v.getTag();
                    KShareUtil.hideSoftInputFromActivity(getActivity());
                    ZoneActivity.launch(getActivity(), user);
                }
                break;
                case R.id.tv_player_all_gift: {
                    PlayGiftActivity.launch(getActivity(), weibo);
                }
                break;
                case R.id.head_more_btn:
                    showContextDialog();
                    break;
                case R.id.rl_comment: {
                    if (Session.getCurrentAccount().isAnonymous()) {
                        KShareUtil.tipLoginDialog(getActivity());
                        LoginRecoder.on_player_comment(getContext(), false);
                        return;
                    } else {
                        LoginRecoder.on_player_comment(getContext(), true);
                        selectedWeibo = null;
                        // A top-level comment targets weibo itself. listen later compares the
                        // finished object with weibo to tell a comment from a reply.
                        selectedWeibo = weibo;
                        sendMessageDialog(null, false);
                    }

                }
                break;
                case R.id.rl_forword: {
                    // Private posts cannot be shared; a toast explains instead.
                    if (weibo.isPrivate()) {
                        ToastUtil.showShort(getActivity().getString(R.string.private_cant_share));
                        return;
                    }
                    shareDialog = new OnekeyShare(weibo, getActivity());
                    shareDialog.setShowTitle(false);
                    shareDialog.show();
                }
                break;
                case R.id.rl_gift:
                    if (Session.getCurrentAccount().isAnonymous()) {
                        LoginByThirdActivity.launch(getActivity());
                    } else {
                        sendGiftBottomDialog.show();
                        mHandler.post(activeDismissAnim);
                    }
                    break;
                default:
                    if (Session.getCurrentAccount().isAnonymous()) {
                        KShareUtil.tipLoginDialog(getActivity());
                        if (v.getId() == R.id.follow_btn || v.getId() == R.id.follow_btn_2) {
                            LoginRecoder.on_player_attention(getContext(), false);
                        }
                        return;
                    }

                    switch (v.getId()) {
                        case R.id.follow_btn:
                            // The progress dialog is scheduled before the request, and
                            // relationlistener dismisses it on finish or failure.
                            showAttentionDialogIfNeeded(userRelationship.isFollow);
                            LoginRecoder.on_player_attention(getContext(), true);
                            // Already following: toggle notification subscription. Not following:
                            // attention(true) follows weibo's author.
                            if (userRelationship != null && userRelationship.isFollow) {
                                if (userRelationship.subscribing)
                                    userRelationship.unSubscribe(weibo.uid);
                                else
                                    userRelationship.subscribe(weibo.uid);
                            } else
                                attention(true);
                            break;
                        case R.id.follow_btn_2:
                            showAttentionDialogIfNeeded(userRelationship_2.isFollow);
                            LoginRecoder.on_player_attention(getContext(), true);
                            if (userRelationship_2 != null && userRelationship_2.isFollow) {
                                if (userRelationship_2.subscribing)
                                    userRelationship_2.unSubscribe(inputWeibo.getInviteWeibo().uid);
                                else
                                    userRelationship_2.subscribe(inputWeibo.getInviteWeibo().uid);
                            } else
                                attention(false);
                            break;
                        case R.id.rl_gift:
                            PlayGiftActivity.launch(getActivity(), weibo);
                            break;
                    }
                    break;

            }

        }
    };

    /**
     * Applies a relation result to the main author's button. It sets the notification state, with
     * a toast only when the request was a subscribe or unsubscribe, and shows a subscribe popup
     * after a fresh follow. When not following it sets the plain follow label. Failures other than
     * errno -1000 and 109 show the error text.
     */
    private SimpleRequestListener relationlistener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj object) {
            if (isActivityFinishing()) return;
            dissmissAttentionDialog();
            try {
                setFollowViewSize(mHeadView_2.findViewById(R.id.follow_btn), false);
                if (object.getAPIKey() == APIKey.APIKey_USER_SUBSCRIBE ||
                        object.getAPIKey() == APIKey.APIKey_USER_UNSUBSCRIBE) {

                    //动态通知提示
                    switchWarnState(userRelationship.isFollow, userRelationship.subscribing, true, true);
                } else {
                    switchWarnState(userRelationship.isFollow, userRelationship.subscribing, false, true);
                }
                if (((UserRelationship) object).isFollow) {
                    if (object.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow) {
                        MobclickAgent.onEvent(getActivity(),
                                "FocusSuccessedInPlayer");

                        showPopupwindowForSubscrib("开启动态提醒，上麦、发歌不错过",
                                mHeadView_2.findViewById(R.id.follow_btn), 2500);
                    }
                } else {
                    ((TextView) mHeadView_2.findViewById(R.id.follow_btn)).setText("关注");
                    setFollowViewSize(mHeadView_2.findViewById(R.id.follow_btn), true);
                    mHeadView_2.findViewById(R.id.follow_btn).setBackgroundResource(R.drawable.bb_text_button_accent_bg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestFailed(RequestObj object) {
            dissmissAttentionDialog();
            if (object.getErrno() != -1000 && object.getErrno() != 109) {
                ToastUtils.show(getActivity(),
                        ContextError.getErrorString(object.getErrno(),
                                object.getErrObj()));
            }
        }

    };

    /**
     * Same as relationlistener, but for the invite author's follow_btn_2 and userRelationship_2.
     */
    private SimpleRequestListener relationlistener_2 = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj object) {
            if (isActivityFinishing()) return;
            dissmissAttentionDialog();
            try {
                setFollowViewSize(mHeadView_2.findViewById(R.id.follow_btn_2), false);
                if (object.getAPIKey() == APIKey.APIKey_USER_SUBSCRIBE ||
                        object.getAPIKey() == APIKey.APIKey_USER_UNSUBSCRIBE) {

                    //动态通知提示
                    switchWarnState(userRelationship_2.isFollow, userRelationship_2.subscribing, true, false);
                } else {
                    switchWarnState(userRelationship_2.isFollow, userRelationship_2.subscribing, false, false);
                }
                if (((UserRelationship) object).isFollow) {
                    if (object.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow) {
                        MobclickAgent.onEvent(getActivity(),
                                "FocusSuccessedInPlayer");

                        showPopupwindowForSubscrib("开启动态提醒，上麦、发歌不错过",
                                mHeadView_2.findViewById(R.id.follow_btn_2), 2500);
                    }
                } else {
                    ((TextView) mHeadView_2.findViewById(R.id.follow_btn_2)).setText("关注");
                    setFollowViewSize(mHeadView_2.findViewById(R.id.follow_btn_2), true);
                    mHeadView_2.findViewById(R.id.follow_btn_2).setBackgroundResource(R.drawable.bb_text_button_accent_bg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestFailed(RequestObj object) {
            dissmissAttentionDialog();
            if (object.getErrno() != -1000 && object.getErrno() != 109) {
                ToastUtils.show(getActivity(),
                        ContextError.getErrorString(object.getErrno(),
                                object.getErrObj()));
            }
        }
    };
    /**
     * Rebuilds the fans row when the top-gift request finishes; errors are printed.
     */
    private SimpleRequestListener superFanslistener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj object) {
            try {
                adapteFansList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * After a favorite change, syncs the app-wide favorite tid list and broadcasts a list refresh.
     */
    private SimpleRequestListener favorite = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj object) {
            if (isActivityFinishing()) return;
            setFavoriteState();
            KShareApplication.getInstance().sendBroadcast(
                    new Intent("BROADCAST_REFRESH_WEIBO_LIST"));
        }
    };

    /**
     * true follows weibo's author; false follows the invite post's author. Both pass "tid" and
     * weibo.roottid as the source.
     */
    private void attention(boolean needQuery) {
        if (needQuery) {
            if (userRelationship != null && weibo != null)
                userRelationship.follow(weibo.uid, "tid", weibo.roottid);
        } else {
            if (userRelationship_2 != null && inputWeibo != null && inputWeibo.getInviteWeibo() != null)
                userRelationship_2.follow(inputWeibo.getInviteWeibo().uid, "tid", weibo.roottid);
        }
    }

    /**
     * Keeps the application's favorite tid list in step with weibo.isfavorited, adding or removing
     * the tid once. A toast appears only when onClickFavorite was set by a menu action, and the
     * flag is cleared so refreshes do not repeat it.
     */
    private void setFavoriteState() {
        boolean isfavorited = weibo.isfavorited;
        if (isfavorited) {
            if (!KShareApplication.getInstance().getFavoriteTidList()
                    .contains(weibo.tid))
                KShareApplication.getInstance().getFavoriteTidList()
                        .add(weibo.tid);
        } else {
            if (KShareApplication.getInstance().getFavoriteTidList()
                    .contains(weibo.tid))
                KShareApplication.getInstance().getFavoriteTidList()
                        .remove(weibo.tid);
        }
        if (onClickFavorite) {
            onClickFavorite = false;
            Toaster.showShort(getActivity(),
                    weibo.isfavorited ? R.string.favorites_succeed
                            : R.string.favorites_cancel);
        }
    }

    /**
     * Clears Handler callbacks, closes the timing log, stops the gift-queue poller, detaches the
     * engine listener, uploads listening time and unregisters both receivers. It relaunches the
     * main tab host when the app is not marked running. View and player teardown happens only if
     * onCreateViewIdle ran, since those objects are created only from there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(danMuRunnable);
            mHandler.removeCallbacks(giftDanMuRunnable);
            mHandler.removeCallbacks(activeShowAnim);
            mHandler.removeCallbacks(activeDismissAnim);
            mHandler.removeCallbacksAndMessages(null);
        }
        if (weibo != null) mTimeEventList.addEvent(new TimeEvent("p_entry", "close", weibo.song_name));
        mTimeEventList.postEvents();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        KShareApplication.getInstance().setPlayerEngineListener(null);
        // Uploads only if the timer is still running; doFinish may already have stopped it and
        // uploaded.
        stopTimer();
        unregisterBroadcastReceiver();
        unregisterReceiver();
        // The main tab host is launched when the APLICATION_RUNNING preference is false or
        // missing.
        if (!PreferencesUtils.loadPrefBoolean(getActivity(), MainTabHostActivity.APLICATION_RUNNING, false)) {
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

        if (player != null)
            player.onDestroy();
        player = null;
        if (mHeadView_1 != null) {
            mHeadView_1.removeAllViews();
        }
        mHeadView_1 = null;
        if (mHeadView_2 != null) {
            mHeadView_2.removeAllViews();
        }
        mHeadView_2 = null;
        mHeadView_Child_Video = null;
        mFootView = null;
        if (dialogInfo != null && dialogInfo.dialog.isShowing()) {
            dialogInfo.dialog.dismiss();
        }
    }

    /**
     * Set in onPause and cleared in onResume.
     */
    boolean paused = false;

    /**
     * Drives the lyrics from playback progress. For a cut post (both cut times positive) progress
     * maps into the full song: while progress is under delay = min(cut_start_time, 1000) the
     * lyrics hold at cut_start_time, then run at cut_start_time + progress − delay. Example:
     * cut_start_time 30 000 and progress 4 000 give delay 1 000 and lyric time 33 000. The first
     * positive progress logs a "play" event once.
     */
    @Override
    public void onProgress(long progress) {
        if (paused) return;
        if (weibo.cut_start_time > 0 && weibo.cut_end_time > 0) {
            long delay = weibo.cut_start_time < 1000 ? (int) weibo.cut_start_time : 1000;
            if (progress - delay < 0)
                LyricController.getInstance().updateByTime(weibo.cut_start_time, false);
            else
                LyricController.getInstance().updateByTime(weibo.cut_start_time + progress - delay, false);
        } else
            LyricController.getInstance().updateByTime(progress, false);
        if (!isBegin && progress > 0) {
            mTimeEventList.addEvent(new TimeEvent("p_entry", "play", progress + ""));
            isBegin = true;
        }
    }

    /**
     * The title bar starts transparent and gone. The 300 ms alpha animator's end action sets it
     * GONE again whenever it ends at alpha 0, so hideHead leaves it hidden.
     */
    private void initHeadLayoutView() {
        rl_climax_tip2 = mContainer.findViewById(R.id.rl_climax_tip2);
        rl_climax_tip2.setVisibility(View.GONE);
        headLayout = mContainer.findViewById(R.id.head_layout);
        if (headLayout == null) return;
        headLayout.setAlpha(0);
        headLayout.setVisibility(View.GONE);
        headLayoutHelper = new AnimatorHelper(headLayout, 300, 1, new Runnable() {
            @Override
            public void run() {
                if (headLayout == null) return;
                if (headLayout.getAlpha() == 0) {
                    headLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each show can also bring up climax tip 2.
     */
    private void showHead() {
        headLayout.setVisibility(View.VISIBLE);
        showClimaxTip2IfNeed();
        headLayoutHelper.updateProp(new AnimatorHelper.PropHolder("alpha", headLayout.getAlpha(), 1));
    }

    /**
     * Closes tip 2 permanently if it is showing, then fades the bar out.
     */
    private void hideHead() {
        if (rl_climax_tip2.getVisibility() == View.VISIBLE) {
            hideClimaxTip2();
        }
        headLayoutHelper.updateProp(new AnimatorHelper.PropHolder("alpha", headLayout.getAlpha(), 0));
    }

    /**
     * The player reports control visibility here. Showing brings up the title bar. Hiding hides
     * the bar only when the list is at its very top (first header y is 0), and drops climax tip 1
     * whenever it is visible.
     */
    @Override
    public void showBottomControl(boolean isShow) {
        if (headLayout != null) {
            if (isShow) {
                showHead();
                headLayout.setEnabled(true);
            } else {
                if (mHeadView_1 != null && Math.abs(mHeadView_1.getY()) == 0) {
                    hideHead();
                    headLayout.setEnabled(false);
                }
                if (rl_climax_tip1.getVisibility() == View.VISIBLE) {
                    hideClimaxTip1();
                }
            }
        }
    }

    @Override
    public void onPauseIng() {
    }

    boolean isBegin = false;

    /**
     * Returns the video to the header when playback ends.
     */
    @Override
    public void onCompletion() {
        if (player != null) {
            player.changeVideoViewBig(rl_small_video);
        }
    }

    /**
     * Resting height of v_input_holder, 51 dp, restored when a reply box closes.
     */
    int defaultInputHolderHeight = UIUtil.getInstance().dp2px(51);

    // 发表回复、评论框
    private void sendMessageDialog(String repName, boolean reply) {
        sendMessageDialog(repName, reply, null);
    }

    /**
     * Shows the input box for selectedWeibo in reply or comment mode. Once its inner fragment
     * exists, the typed text is sent as a comment through listen. For replies to a comment,
     * v_input_holder follows the keyboard height but never drops below the fragment's extra height
     * plus 51 dp, and returns to 51 dp on dismiss. Example: extra 40 and default 153 px give a
     * floor of 193, so a keyboard of 800 stays 800 and one of 150 becomes 193.
     */
    private void sendMessageDialog(String repName, boolean reply, Comment replyTo) {
        WeiboInputFragment.TYPE chooseType = reply ? WeiboInputFragment.TYPE.REPLY : WeiboInputFragment.TYPE.COMMENT;
        inputWrapperFragment = WeiboInputWrapperFragment.getInstance(selectedWeibo, chooseType, repName);
        inputWrapperFragment.show(getChildFragmentManager(), "WeiboInputWrapperFragment");
        inputWrapperFragment.setOnRealFragmentCreated(fragment -> {
            fragment.setInputListener(content -> {
                // The text is set on selectedWeibo at send time, so the target chosen when the box
                // opened is the one written to.
                selectedWeibo.content = content;
                selectedWeibo.setListener(listen);
                selectedWeibo.writeComment();
            });
            fragment.setBoardListener(height -> {
                ULog.out("onBoardHeightChange:" + height);
                if (replyTo != null) {
                    int extraHeight = fragment.getExtraHeight();
                    if (extraHeight + defaultInputHolderHeight > height) {
                        height = extraHeight + defaultInputHolderHeight;
                    }
                    v_input_holder.getLayoutParams().height = height;
                    v_input_holder.requestLayout();
                }
            });
        });
        inputWrapperFragment.setOnDismissListener(dialog -> {
            ULog.out("onBoardHeightChange:" + "dissmiss");
            if (replyTo != null) {
                v_input_holder.getLayoutParams().height = defaultInputHolderHeight;
                v_input_holder.requestLayout();
            }
        });
    }

    public void closeInput() {
        if (inputWrapperFragment != null && inputWrapperFragment.getRealFragment() != null) {
            inputWrapperFragment.getRealFragment().closeInput();
        }
    }

    /**
     * Top gift givers for the post's author and fcid. refeshSuperGiftFans attaches the listener
     * and runs it.
     */
    private void initGiftList(WeiBo bo) {
        giftList = new GiftList(GiftList.GiftListType.FanChangGiftTopUser);
        giftList.uid = bo.uid;
        giftList.fcid = bo.fcid;
    }

    /**
     * Template gift addressed to the fanchang post's author, with its accompaniment id and fcid.
     */
    private Gift getGiftObj(WeiBo bo) {
        Gift gift = new Gift();
        gift.touser = new Gift.SimpleUser();
        gift.touser.uid = bo.getFanchangWeibo().uid;
        gift.touser.nickname = bo.getFanchangWeibo().nickname;
        gift.mBzid = bo.getFanchangWeibo().bzid;
        gift.fcid = bo.getFanchangWeibo().fcid;
        return gift;
    }

    private OnekeyShare shareDialog;
    /**
     * Handles comment results. Errno 21 is ignored silently, and other reply failures show the
     * error text. On success it shows a toast and waits 500 ms, then re-fetches the post. It posts
     * FirstCommentChanged for a comment on weibo itself and SecondCommentChanged for a reply.
     */
    private SimpleRequestListener listen = new SimpleRequestListener() {
        @Override
        public void onRequestFailed(RequestObj object) {
            if (object.getErrno() == 21) {
                return;
            }
            switch (object.getAPIKey()) {
                case APIKey_Weibo_Reply: {
                    Toaster.showLong(getActivity(),
                            ContextError.getErrorString(object.getErrno(),
                                    object.getErrObj()));
                }
                break;

                default:
                    break;
            }
        }

        @Override
        public void onRequestFinished(final RequestObj object) {
            super.onRequestFinished(object);
            if (isActivityFinishing()) return;
            switch (object.getAPIKey()) {
                case APIKey_Weibo_Reply: {
                    MobclickAgent.onEvent(getActivity(),
                            "ReplySuccessedInPlayer");
                    Toaster.showLong(getActivity(), "评论成功");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            showWeiBoInfo();
                            if (object == weibo) {
                                if (rcv != null) {
                                    EventBus.getDefault().post(new FirstCommentChanged(weibo.commentTid));
                                }
                            } else {
                                WeiBo bo = (WeiBo) object;
                                int idx = 0;
                                try {
                                    // A positive numeric ptid selects ptid as the id; otherwise
                                    // the reply's own tid is used. Example: ptid "12345" gives
                                    // "12345", while "0" or an unparsable value gives tid.
                                    idx = Integer.parseInt(bo.ptid);
                                } catch (Exception e) {

                                }
                                String id = idx > 0 ? bo.ptid : bo.tid;
                                EventBus.getDefault().post(new SecondCommentChanged(id));
                            }
                        }
                    }, 500);


                }
                break;

                default:
                    break;
            }
        }

    };

    /**
     * Forwards to SnsService first. Codes 100 and 101 pass the result and cameraFile to CameraUtil
     * and keep the returned file in scrolFile and weibo.uploadImg. Code 4, when OK and scrolFile
     * is non-empty, uploads that file as the cover. Code 1447 adds the post to the collection
     * whose id arrives as "slid".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SnsService.onActivityResult(requestCode, resultCode, data, getActivity());
        switch (requestCode) {
            case 100:
            case 101: {
                File tempFile = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, this);
                if (tempFile != null) {
                    scrolFile = tempFile;
                    weibo.uploadImg = scrolFile.getPath();
                }
            }
            break;

            case 4: {
                if (scrolFile != null && scrolFile.length() > 0 && resultCode == Activity.RESULT_OK) {
                    ImageLoaderUtil.getInstance().loadImage("file://"
                                    + scrolFile.getPath(),
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    weibo.uploadImg = scrolFile.getPath();
                                    // The upload uses a fresh WeiBo that carries only uid, fcid
                                    // and the image path.
                                    final WeiBo bo = new WeiBo();
                                    bo.uid = weibo.uid;
                                    bo.fcid = weibo.fcid;
                                    bo.uploadImg = weibo.uploadImg;
                                    bo.setListener(new SimpleRequestListener() {

                                        @Override
                                        public void onRequestStarted(RequestObj object) {
                                            super.onRequestStarted(object);
                                            ULog.out("postCoverImage.time2：" + (System.currentTimeMillis()));
                                        }

                                        @Override
                                        public void onRequestFinished(RequestObj object) {
                                            super.onRequestFinished(object);
                                            if (getActivity() == null || getActivity().isFinishing())
                                                return;
                                            ULog.out("postCoverImage.onRequestFinished");
                                            ULog.out("postCoverImage.time3：" + (System.currentTimeMillis()));
                                            KShareApplication.getInstance()
                                                    .sendBroadcast(
                                                            new Intent(
                                                                    "BROADCAST_REFRESH_WEIBO_LIST"));
                                            KShareApplication.getInstance()
                                                    .sendBroadcast(
                                                            new Intent(
                                                                    "BROADCAST_MINE_ZUOPING_COVER_CHANGED"));
                                            // On success the cover timestamp for this fcid is
                                            // updated and deletion of its webp copy is requested.
                                            ISp.BaseSp.getSp(getActivity(), CoverImgSp.class).updateTime(weibo.fcid);
                                            new WeiboDelWebpObj().delWeiboWebp(weibo.fcid);
                                        }

                                        @Override
                                        public void onRequesting(RequestObj object) {
                                            super.onRequesting(object);
                                            ULog.out("postCoverImage.onRequesting");
                                        }

                                        @Override
                                        public void onRequestFailed(RequestObj object) {
                                            super.onRequestFailed(object);
                                            KShareUtil.showToastJsonStatus(getActivity(), object);
                                            ULog.out("postCoverImage.onRequestFailed");
                                        }
                                    });
                                    bo.postCoverImage();
                                    ULog.out("postCoverImage.time1：" + (System.currentTimeMillis()));
                                    // The old cover is evicted from the image cache right after
                                    // the upload starts, without waiting for the result.
                                    ImageUtil.removeImageCacheFromMemoryDisk((weibo.cover_img));
                                    ULog.out("postCoverImage.移除缓存：" + weibo.cover_img);
                                    ULog.out("postCoverImage.uploadImg:" + weibo.uploadImg);
                                }
                            }

                    );
                }
                break;
            }
            case 1447: {
                if (data == null) return;
                if (!data.hasExtra("slid")) return;
                String slid = data.getStringExtra("slid");
                SongListUtil.addWeiboToSonglist(getContext(), slid, weibo, new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj object) {
                        super.onRequestFinished(object);
                        ToastUtil.showLong("成功添加到合集");
                    }
                });
            }
        }
    }

    /**
     * Item 0 opens the system gallery and item 1 the camera; results come back in
     * onActivityResult.
     */
    private void createUploadDialog() {
        MMAlert.showAlertListView(getActivity(),
                getString(R.string.set_cover),
                getResources().getStringArray(R.array.alert_upload_pic_item), null,
                true, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                CameraUtil.gotoSysPic(PlayerFragment.this);
                                break;
                            case 1:
                                selectCameraPic();
                                break;

                            default:
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Keeps the camera's output file so onActivityResult can pass it to CameraUtil.
     */
    public void selectCameraPic() {
        cameraFile = CameraUtil.gotoSysCamera(this);
    }

    /**
     * Cancels dismissViewTask and drops it, leaving the field null.
     */
    private void removeCallbacks() {
        if (dismissViewTask != null) {
            mHandler.removeCallbacks(dismissViewTask);
            dismissViewTask = null;
        }
    }

    private Runnable dismissViewTask = () -> dismissView();


    /**
     * Cancels the pending dismiss task, then hides the title bar if it exists.
     */
    public void dismissView() {
        //隐藏顶部标题栏
        removeCallbacks();
        if (headLayout != null) {
            hideHead();
        }
    }

    /**
     * Registered once, guarded by the null field; registration errors are ignored.
     */
    private void initFinishPlayerReceiver() {
        if (mFinishUiReceiver == null) {
            mFinishUiReceiver = new FinishUiReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.symetix.finish");
            try {
                getActivity().registerReceiver(mFinishUiReceiver, intentFilter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unregisters the finish receiver if it was created and ignores any error, for example when it
     * was never registered.
     */
    private void unregisterReceiver() {
        try {
            if (mFinishUiReceiver != null) {
                getActivity().unregisterReceiver(mFinishUiReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handle of the grid menu; needKeepSong and onDestroy check whether its dialog is showing.
     */
    private DialogManager.DialogInfo dialogInfo;


    /**
     * Fetches text and gift danmaku for the post. Each finished fetch schedules its runnable 7
     * seconds later on mHandler, and failures and cancels do nothing.
     */
    private void initDanMuAndGift() {
        danMuAdapter = new DanMuAdapter(getActivity(), R.layout.layout_dan_mu, new DanMuMultiItemTypeSupport());
        danMuList = new DanMuList();
        danMuList.id = weibo.tid;
        danMuList.setListener(new RequestObj.RequestListener() {
            @Override
            public void onRequestStarted(RequestObj object) {

            }

            @Override
            public void onRequestCancel(RequestObj object) {

            }

            @Override
            public void onRequestFinished(RequestObj object) {
                mHandler.postDelayed(danMuRunnable, 7000);
            }

            @Override
            public void onRequestFailed(RequestObj object) {

            }

            @Override
            public void onRequesting(RequestObj object) {

            }
        });
        danMuList.getDanMuList();
        giftDanMuList = new GiftDanMuList();
        giftDanMuList.fcid = weibo.fcid;
        giftDanMuList.setListener(new RequestObj.RequestListener() {
            @Override
            public void onRequestStarted(RequestObj object) {

            }

            @Override
            public void onRequestCancel(RequestObj object) {

            }

            @Override
            public void onRequestFinished(RequestObj object) {
                mHandler.postDelayed(giftDanMuRunnable, 7000);
            }

            @Override
            public void onRequestFailed(RequestObj object) {

            }

            @Override
            public void onRequesting(RequestObj object) {

            }
        });
        giftDanMuList.getGiftDanMuList();
    }

    /**
     * Hands the gift list to the player's gift danmaku handler with a 2.5 second interval from
     * position 0. It starts only when the player reports both its next-interval status and its
     * danmaku switch as on.
     */
    private Runnable giftDanMuRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.getGiftDanMuHandler().setGiftDanMuList(giftDanMuList);
                player.getGiftDanMuHandler().setInterval(2500);
                player.getGiftDanMuHandler().setCurrentPosition(0);
                if (player.getNextInterStatus() && player.danMuStatus()) {
                    player.getGiftDanMuHandler().startGiftDanMu();
                }
            }
        }
    };

    /**
     * Rebuilds the adapter data: two leading placeholders, then all messages, then three trailing
     * placeholders. The wide placeholder kind is used when the first message is wider than the
     * screen minus 136 dp; for example a 1080 px screen at density 3 gives a limit of 1080 − 408 =
     * 672 px. An empty list leaves the recycler untouched.
     */
    private Runnable danMuRunnable = new Runnable() {
        @Override
        public void run() {
            if (danMuList.danMuList.size() > 0) {
                danMuAdapter.getDataList().clear();
                if (getActivity() == null)
                    return;
                if (getActivity().isFinishing()) {
                    return;
                }
                TextView textView = new TextView(getActivity());
                int width = (int) textView.getPaint().measureText(danMuList.danMuList.get(0).content);
                if (width > DisplayUtils.getDisplayWidth(getActivity()) - DisplayUtils.dip2px(getActivity(), 136)) {
                    for (int i = 0; i < 2; i++) {
                        DanMu danMu = new DanMu();
                        danMu.type = DanMu.DanMuType.DAN_MU_PLACE_HOLDER2;
                        danMuAdapter.getDataList().add(danMu);
                    }
                } else {
                    for (int i = 0; i < 2; i++) {
                        DanMu danMu = new DanMu();
                        danMu.type = DanMu.DanMuType.DAN_MU_PLACE_HOLDER;
                        danMuAdapter.getDataList().add(danMu);
                    }
                }

                for (int i = 0; i < danMuList.danMuList.size(); i++) {
                    danMuAdapter.getDataList().add((DanMu) danMuList.danMuList.get(i));
                }
                for (int i = 0; i < 3; i++) {
                    DanMu danMu = new DanMu();
                    danMu.type = DanMu.DanMuType.DAN_MU_PLACE_HOLDER;
                    danMuAdapter.getDataList().add(danMu);
                }
                if (getContext() == null)
                    return;
                SmoothLinearLayoutManger smoothLinearLayoutManger = new SmoothLinearLayoutManger(getContext());
                smoothLinearLayoutManger.setSpeedSlow();
                if (player != null) {
                    player.getDanMuRecyclerView().setLayoutManager(smoothLinearLayoutManger);
                    player.getDanMuRecyclerView().setTimeInterval(computeTimeInterval(danMuList.danMuList.size()));
                    player.getDanMuRecyclerView().setPlayer(player);
                    player.getDanMuRecyclerView().setCurrentPosition(0);
                    player.getDanMuRecyclerView().setAdapter(danMuAdapter);
                    player.getDanMuRecyclerView().addItemDecoration(new SpacingDecoration(0, DisplayUtils.dip2px(getActivity(), 6), false));
                    if (player.getNextInterStatus() && player.danMuStatus()) {
                        player.getDanMuRecyclerView().start();
                    }
                }
            }
        }
    };

    /**
     * 根据弹幕数量动态计算时间间隔
     */
    private int computeTimeInterval(int danMuSize) {
        // Spreads the messages over the song's duration and clamps the result to 1 to 15 seconds.
        // Example: 180 000 ms with 30 messages gives 6 000; with 5 messages 36 000 becomes 15 000.
        // It is called only with a positive size.
        int time = player.getDuration() / danMuSize;
        if (time < 1000) {
            time = 1000;
        } else if (time > 15000) {
            time = 15000;
        }
        return time;
    }

    /**
     * Queues each gift event. If nothing is playing, the head of the queue plays at once.
     * Otherwise a once-a-second poller, delivered on the main thread, plays the next gift after
     * the current one ends and disposes itself when the queue is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnimateGiftEvent(AnimateGiftEvent event) {

        giftQueue.offer(event.gift);
        if (!isPlayingGift) {
            playGift(giftQueue.poll());
        } else if (disposable == null) {
            disposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (!isPlayingGift) {
                                if (!giftQueue.isEmpty()) {
                                    playGift(giftQueue.poll());
                                    return;
                                }
                                if (!disposable.isDisposed()) {
                                    disposable.dispose();
                                    disposable = null;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Pauses gift danmaku, shows the animation container and plays the gift. The end listener
     * resumes danmaku if it is switched on, hides the container and clears isPlayingGift. Without
     * a player nothing happens and the flag stays false.
     */
    private void playGift(Gift gift) {
        if (player != null) {
            isPlayingGift = true;
            player.getGiftDanMuHandler().stopGiftDanMu();
            gift_anim_container.setVisibility(View.VISIBLE);
            playerGiftView.setAnimateGiftListener(new PlayerGiftView.AnimateGiftListener() {
                @Override
                public void onAnimateEnd() {
                    if (player != null) {
                        player.setOuterAnim(false);
                        if (player.danMuStatus()) {
                            player.getGiftDanMuHandler().startGiftDanMu();
                        }
                    }
                    gift_anim_container.setVisibility(View.GONE);
                    isPlayingGift = false;
                }
            });
            playerGiftView.setType(2);
            playerGiftView.playGiftAnim(gift);
            player.setOuterAnim(true);
        }
    }

    /**
     * The poller created in onAnimateGiftEvent, or null when none runs; onDestroy disposes it.
     */
    private Disposable disposable;

}
