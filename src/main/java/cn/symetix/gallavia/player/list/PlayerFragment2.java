package cn.symetix.gallavia.player.list;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.IJX2BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2PopupObject;
import cn.gallavia.djshow.DJKeyboardMainFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.climax.util.ClimaxHelper;
import cn.symetix.gallavia.danmaku.DanMuAdapter;
import cn.symetix.gallavia.danmaku.PlayerGiftView;
import cn.symetix.gallavia.interfaces.ISongList;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.object.UserStatusReq;
import cn.symetix.gallavia.player.PlayerFragment;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.player.PlayerPhotoFragment;
import cn.symetix.gallavia.room.gift.PlayGiftActivity;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.test.LiveGiftView;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.PlayGiftActivity2;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.SongPrivateSetFragment;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.umeng.LoginRecoder;
import cn.symetix.gallavia.widget.LinearStateSave;
import cn.symetix.gallavia.widget.PeopleTitlesView;
import cn.symetix.gallavia.widget.PlayerProgressTouchView3;
import cn.symetix.gallavia.widget.SongListTipView;
import cn.symetix.gallavia.widget.TimeLinearlayout;
import cn.symetix.gallavia.widget.Workspace;
import cn.symetix.gallavia.zone.ZoneActivity;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.DanMuList;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftDanMuList;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.OneLineLyricView;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.LinkedList;
import java.util.Timer;
import org.dortevel.fastapi.extension.SimpleObservable;
import tv.danmaku.ijk.media.PlayerStateListener;

public class PlayerFragment2 extends BaseFragment  implements View.OnClickListener,PlayerStateListener, JX2PopupObject.PopupListener ,IJX2BaseFragment{

    public WeiBo weibo;
    private String commenttid;
    private static final String TAG;
    private File cameraFile;
    private DanMuAdapter danMuAdapter;
    View danmu_container;
    private ProgressLoadingDialog dialog;
    private Disposable disposable;
    DJKeyboardMainFragment emotionMainFragment;
    private View headLayout;
    private TextView headTitle;
    private TextView headTitle2;
    public WeiBo inputWeibo;
    public ImageView iv_forword;
    public ProgressLoadingDialog loadingDialog;
    OneLineLyricView lyricView;
    public RoomBroadcastReceiver mBroadcastReceiver;
    protected ViewGroup mContainer;
    private ViewGroup mForward;
    private Handler mHandler;
    private ViewGroup mHeadView_1;
    private View mHeadView_2;
    private View mHeadView_Child_Video;
    private LiveGiftView mLiveGiftView;
    private int mPlayerExtendHeight;
    private ViewGroup mReply;
    protected boolean onClickFavorite;
    private LttPlayer3 player;
    TextView player_weibo_signature;
    public TextView playmusic_weibo_forward;
    JX2PopupObject popup_obj;
    private FrameLayout red_container_fl;
    private RelativeLayout rl_headview_1_parent;
    private View root_view;
    private File scrolFile;
    private WeiBo selectedWeibo;
    private SendGiftBottomDialog sendGiftBottomDialog;
    private OnekeyShare shareDialog;
    PlaySigtureDialog sig_dialog;
    public Song song;
    private SongPrivateSetFragment songPrivateSetFragment;
    private Timer timer;
    private PeopleTitlesView titlesView;
    private UserRelationship userRelationship;
    private UserRelationship userRelationship_2;
    private UserStatusReq user_st;
    private WebView wb_active;
    private Workspace workspace;

    private PlayerProgressTouchView3 progressTouchView;

    private PlayerPhotoFragment playerPhotoFragment;


    private TimeLinearlayout scoll_time_ll;
    private FrameLayout bigGiftAnimContainer;
    private FrameLayout giftAnimContainer;
    private Runnable attentionShowRun;
    private RelativeLayout mMidPlayContent;
    private LinearStateSave main_content_rl;
    private LinearStateSave content_list;
    private LinearLayout bottom_layout_ll;
    private View ll_hechang_parent;
    private ViewGroup rl_iwant_sing;
    private PlayerGiftView playerGiftView;
    private View v_input_holder;
    private LinearLayout app_video_start_play;
    private PlayerSeekBar3 app_video_seekBar;
    private LinearLayout compilations_ll;
    private TextView compilations_name_tv;
    private SongListTipView songlist_tip_ll;

    private TextView climax_tip_tv;
    ClimaxHelper climaxHelper ;
    private RedBagViewContainer redBagViewContainer = null;
    private FinishUiReceiver mFinishUiReceiver;
    private class FinishUiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Needs the fragment to still be attached when the broadcast arrives.
            getActivity().finish();
        }
    }

    /**
     * Three entries each, indices 0 to 2, for the first three ranks. Any other index is out of
     * bounds.
     */
    private int[] icon_xunzhang = new int[]{R.drawable.bb_rank_small_1_icon,
            R.drawable.bb_rank_small_2_icon,
            R.drawable.bb_rank_small_3_icon};
    private int[] icon_resAttr = {R.attr.icon_rank_one, R.attr.icon_rank_two, R.attr.icon_rank_three};

    private boolean isPlayingGift = false;
    private LinkedList<Gift> giftQueue = new LinkedList<Gift>();

    private GiftList giftList;
    private DanMuList danMuList;
    private GiftDanMuList giftDanMuList;
    private TimeEventList mTimeEventList = new TimeEventList();
    public PlayerListAdapter adapter = null;
    public PlayerViewHolder pvh  = null;
    public WeiBo orig_weibo = null;




    private boolean isRecovered = false;
    private boolean hasCallCreateViewIdle = false;
    private SimpleObservable redBagObservable = null;
    private SimpleObservable redBagInfoObservable = null;

    private int v_w = 0;
    private int v_h = 0;
    boolean paused = false;
    boolean atSecondCommentPage = false;

    // Clicks on the head area: comment, gifts, fans, sharing and follow buttons
    final View.OnClickListener mHeadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == null)
                return;
            // Set on every head click, before the id is even known.
            PlayerFragment.isPlay = true;
            // Cases that return are handled here without a login check. Only those that break go
            // on to the login-gated handling below.
            switch (v.getId()) {
                case R.id.iv_icon:
                case R.id.rl_comment:{
                    if(Session.getCurrentAccount().isAnonymous()){
                        KShareUtil.tipLoginDialog(getActivity());
                        LoginRecoder.on_player_comment(getContext(),false);
                        return;
                    } else {
                        LoginRecoder.on_player_comment(getContext(),true);
                    }
                    selectedWeibo = null;
                    // The comment targets the song itself, not a selected reply. The last argument
                    // is true only for the avatar icon.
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
                case R.id.player_fans_list_layout:{
                    // Only a loaded but empty gift list opens the gift dialog instead. A null list
                    // goes to the ranking page, and the break then leads on to the login check.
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
                    // The uid comes from the view tag, which must be a String.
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
                case R.id.rl_comment2:{
                    pvh.showComment(true);
                }
                break;
                default:{
                    break;
                }
            }

            // Everything below needs a logged-in account. Anonymous follow taps are still recorded
            // as attempts.
            if(Session.getCurrentAccount().isAnonymous()){
                KShareUtil.tipLoginDialog(getActivity());
                if(v.getId() == R.id.follow_btn || v.getId() == R.id.follow_btn_2)
                    LoginRecoder.on_player_attention(getContext(), false);
                return;
            }
            switch (v.getId()) {
                case R.id.follow_btn:{
                    showAttentionDialogIfNeeded(userRelationship.isFollow);
                    LoginRecoder.on_player_attention(getContext(), true);
                    if(userRelationship != null && userRelationship.isFollow){
                        // The user is already followed, so the button is hidden instead of sending
                        // another follow.
                        v.setVisibility(View.GONE);
                    }else{
                        attention(true);
                    }
                }
                break;
                case R.id.follow_btn_2:{
                    showAttentionDialogIfNeeded(userRelationship_2.isFollow);
                    LoginRecoder.on_player_attention(getContext(), true);
                    if(userRelationship_2 != null && userRelationship_2.isFollow){
                        // The user is already followed, so the button toggles subscription to the
                        // inviter's uid instead.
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
    private Runnable titleDissmissRun = new Runnable() {

        @Override
        public void run() {
            // getContext is checked first, because getActivity is null once the fragment is
            // detached.
            if(getContext() == null || getActivity().isFinishing()){

            }else
                hideHead();
        }
    };

    WeiBo weiboshow = null;
    // Refreshes the player screen once the song's details have been loaded
    private SimpleRequestListener weiboShowListen = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            try {

                // instanceof also rejects null. A finished holder means the page is gone, so
                // nothing is touched.
                if (pvh == null || pvh.isFinished() || obj == null || !(obj instanceof WeiBo)) {
                    return;
                }
                bottom_layout_ll.setVisibility(View.VISIBLE);

                showTitlesInfo();
                showInviterInfo();
                showPlayer_weibo_signature();

                // Compared by identity, so a repeated callback with the same object skips
                // re-initialising comments, climax, danmaku, gifts and user status.
                final boolean update = weiboshow != obj;
                if(update)
                    weiboshow = (WeiBo) obj;
                // 如果是回复评论，则显示该评论效果。
                if (null != pvh.rcv && update) {
                    // A reply is replaced by the weibo it answers, so all later checks use that
                    // one. A later callback with the same reply object then counts as an update
                    // again.
                    if (weiboshow.replyTo != null) {
                        weiboshow = weiboshow.replyTo;
                    }
                    pvh.rcv.init(pvh.refresh_layout, weiboshow,commenttid);
                }

                boolean isSixinId = TextUtils.equals(PlayerFragmentActivity.sixinWeiboId, weiboshow.fcid);
                // The uid is compared case-insensitively. An empty or null uid never counts as the
                // current user.
                boolean isCurrentUser = weiboshow != null && !TextUtils.isEmpty(weiboshow.uid) && Session.getCurrentAccount().uid.equalsIgnoreCase(weiboshow.uid)?true:false;

                boolean isPrivate = weiboshow.is_private == 1;
                // This local shadows the field on purpose. The deleted check and the song-list
                // banner use the fragment's weibo, not the loaded one.
                WeiBo weibo = PlayerFragment2.this.weibo;

                // A private song plays only for its owner or when its fcid matches
                // PlayerFragmentActivity.sixinWeiboId. Otherwise it is removed from the list.
                if (isPrivate && !isCurrentUser && !isSixinId) {
                    KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), getString(R.string.song_have_private2));
                    removeCurrentWeiBo();
                    return;
                }

                // Checked before super and any view update, so nothing runs against a finishing
                // activity.
                if(isActivityFinishing())
                    return;
                super.onRequestFinished(obj);
                // An fcid of "-1" marks a deleted song. It is dropped from the list and playback
                // is not started.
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
                    if(player != null){
                        player.danMuSwitch(weiboshow.enableDanMu);
                        // The danmaku switch is applied on every callback. Initialisation happens
                        // once, and only when enableDanMu is positive.
                        if(!player.isInitDanMu() && weiboshow.enableDanMu > 0){
                            player.initDanMu();
                        }
                    }

                    showWeiboInfoView(weiboshow);

                    // A count of "0" leaves the button's existing label in place.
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

                    // Posted so it runs after this callback. The lambda reads weiboshow when it
                    // runs, so a newer result loaded in between wins.
                    mHandler.post(()->{
                        if(playerPhotoFragment != null){
                            playerPhotoFragment.initSongData(weiboshow);
                        }
                    });

                    if(update)
                        checkUserStatus();
                    // Bottom margin of the comment list: 24dp base, plus 51dp when the title bar
                    // shows (75), plus 34dp for the compilation banner (58), and both together 109
                    // = 24 + 51 + 34.
                    View v = mContainer.findViewById(R.id.content_list);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                    View container1 = root_view.findViewById(R.id.player_title_container);
                    boolean titleVissible = container1 != null && container1.getVisibility()!= View.GONE;

                    boolean compilation = false;
                    // The banner is shown only when the host is a song list without its own slid
                    // and this weibo belongs to a song list that has one.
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
                        // Both the banner and its text are cleared, so a recycled page does not
                        // keep an old song-list name.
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
    private boolean isCommentMe = false;
}
