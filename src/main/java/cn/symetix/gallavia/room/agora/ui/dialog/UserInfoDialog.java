/*
 * Shows another user's profile card over a live room and lets the viewer act on that user: follow,
 * block, chat, send a gift, open the album or zone, invite to connect-mic, and use a
 * role-dependent management menu. The factories put a User and a Room in the arguments, and
 * onCreate reads them back. onViewCreated wires the click handlers, seeds mAccount from the User
 * through initAccount, and calls initData. initData paints the partial data at once and then
 * starts the profile, album, relationship, white-list and award-wall requests. Their listeners
 * repaint the card, so the view is drawn at least twice. Most actions post EventBus events to the
 * hosting room and then dismiss; the dialog registers with EventBus in createView and unregisters
 * in onDestroyView.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.room.game.fans.FansEvent;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.IconBarBean;
import cn.symetix.gallavia.bean.ImageBean;
import cn.symetix.gallavia.bean.TitleImageBean;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.agora.event.GiftEvent;
import cn.symetix.gallavia.room.agora.event.KickOutEvent;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.event.MuteAudioEvent;
import cn.symetix.gallavia.room.agora.event.SilentAdminBackEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.listener.OnCommunicationListener;
import cn.symetix.gallavia.room.agora.utils.ImmerseUtils;
import cn.symetix.gallavia.room.event.WebViewEvent;
import cn.symetix.gallavia.room.gift.CircleImageView;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.ui.MultiWebViewActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DialogManager.ItemInfo;
import cn.symetix.gallavia.utils.DialogManager.OnClickListener;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.NinePatchBuilder;
import cn.symetix.gallavia.utils.RelationUtils;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.AwardWallView;
import cn.symetix.gallavia.widget.DrawableCenterTextView;
import cn.symetix.gallavia.widget.IdentityView;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.PeopleTitlesView;
import cn.symetix.gallavia.widget.TurnRoomDialog;
import cn.symetix.gallavia.widget.UserDialogPendantSvgaView;
import cn.symetix.gallavia.zone.ImageListActivity;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.boelroy.arrowpopwindows.lib.ArrowPopWindows;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jakewharton.rxbinding2.view.RxView;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.AwardWallObj;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The createView hook that inflates the layout, and the status-bar helpers called in
 * onActivityCreated, come from BaseRoomDialog. The profile state lives in mUser and mAccount;
 * tapping the top-rank photo replaces both and runs initData again inside the same dialog
 * instance.
 */
public class UserInfoDialog extends BaseRoomDialog {
    public static final String TAG = "UserInfoDialog";

    /**
     * Argument keys under which newInstance stores the serializable User and Room; onCreate reads
     * them back with the same keys.
     */
    private static final String EXTRA_USER = "extra_user";
    private static final String EXTRA_ROOM = "extra_room";
    /**
     * Room taken from the arguments. Its rid is sent in the wall, white-list, admin and host-mic
     * requests, and the RoomUtils role checks consult it while the more-menu is built.
     */
    private Room mRoom;
    /**
     * Display metrics cached in onCreate; their density converts the 35 dp target height of the
     * downloaded peerage bars into pixels.
     */
    private DisplayMetrics dm;

    @BindView(R.id.tv_name_and_gender)
    TextView tvNameAndGender;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.face_pager_sex)
    ImageView facePagerSex;
    @BindView(R.id.dynamic_right_btn)
    TextView dynamicRightBtn;
    @BindView(R.id.face_pager_signature)
    TextView facePagerSignature;
    @BindView(R.id.awardwall_vw)
    AwardWallView awardwall_vw;
    @BindView(R.id.gift_wall_vw)
    AwardWallView gift_wall_vw;

    @BindView(R.id.gift_wall_rl)
    RelativeLayout gift_wall_rl;
    @BindView(R.id.medal_gift_wall_ll)
    LinearLayout medal_gift_wall_ll;
    @BindView(R.id.medal_wall_rl)
    RelativeLayout medal_wall_rl;
    @BindView(R.id.titles_wall_rl)
    View titles_wall_rl;
    @BindView(R.id.content_ll)
    RelativeLayout content_ll;
    /**
     * new_peer_rod_iv shows the sized icon bar when the extension carries icon size data;
     * otherwise peer_rod_iv gets a nine-patch background built from the downloaded peerage bar.
     */
    @BindView(R.id.new_peer_rod_iv)
    ImageView new_peer_rod_iv;
    @BindView(R.id.peer_rod_iv)
    ImageView peer_rod_iv;

    /**
     * Animated pendant views above and below the card. The top one reports its height back so the
     * content can be pushed down, and onDismiss stops both.
     */
    @BindView(R.id.pendant_bottom_sv)
    UserDialogPendantSvgaView pendant_bottom_sv;
    @BindView(R.id.pendant_top_sv)
    UserDialogPendantSvgaView pendant_top_sv;

    @BindView(R.id.peer_rod_bottom_iv)
    ImageView peer_rod_bottom_iv;
    /**
     * The full-screen root dismisses the dialog on any tap, while realLayout has an empty click
     * listener so that taps on the card itself are consumed and do not reach the root.
     */
    @BindView(R.id.rl_dialog_root)
    ViewGroup rootLayout;

    @BindView(R.id.iv_warn_btn)
    ImageView ivWarnBtn;

    @BindView(R.id.fl_real)
    RelativeLayout realLayout;

    @BindView(R.id.tv_connect_mic)
    TextView tvConnectMic;

    @BindView(R.id.titles_vw)
    PeopleTitlesView titles_vw;

    @BindView(R.id.private_chat_btn)
    TextView tvPrivateChat;

    @BindView(R.id.auth_icon)
    ImageView authIcon;

    @BindView(R.id.auth_text)
    TextView authText;

    @BindView(R.id.album_tv)
    TextView tvAlbum;

    @BindView(R.id.avatar_iv)
    ImageView ivAvatar;

    @BindView(R.id.follow_tv)
    DrawableCenterTextView mFollowBtn;

    @BindView(R.id.fl_fans)
    LinearLayout skip_to_rank_ll;

    @BindView(R.id.rank_info_rl)
    RelativeLayout rank_info_rl;

    @BindView(R.id.rank_photo_iv)
    CircleImageView rank_photo_iv;

    /**
     * Bottom function row. Its centering rule in the parent RelativeLayout is switched once the
     * award wall data arrives.
     */
    @BindView(R.id.ll_bottomFuncLayout)
    LinearLayout LinearLayout4;

    @BindView(R.id.ll_title)
    LinearLayout ll_title;

    @BindView(R.id.pv)
    PendantView pv;

    /**
     * More-menu dialog returned by DialogManager. It is set to null on item click or cancel, and
     * onDestroyView dismisses it if it is still showing.
     */
    private Dialog mMoreDialog;

    /**
     * True when the card was opened from the second-view mic icon. The bottom row is then hidden
     * and the right button becomes a find-rooms action instead of sending a gift.
     */
    private boolean mIsSecondMic = false;

    /**
     * Only read in the second-mic branch of the right button: when it is set, a toast is shown
     * instead of looking up the user's room.
     */
    private boolean isOnMic = false;

    /**
     * The user whose card is shown. onSilentAdminBackEvent mutates it, the gift button fills its
     * names, and the rank-photo tap replaces it.
     */
    private User mUser;

    /**
     * Profile being displayed. initAccount builds it from mUser, getUserDialogInfo fills the rest,
     * and doAPI swaps it for the session account when the uid is "-1".
     */
    private Account mAccount;

    /**
     * Separate Account used only for the album request, so album data does not overwrite the
     * profile object. The album button reads its albums list.
     */
    public Account accountAlbums;

    /**
     * Holds the title, medal and gift wall data. The wall click handlers read its urls, and its
     * listener lays out the wall views.
     */
    private AwardWallObj wallObj = new AwardWallObj();

    /**
     * Makes the black-list check in relationlistener run once, after the first relationship
     * response, rather than after every follow or subscribe change.
     */
    private boolean isFirst = true;

    /**
     * Created lazily by addOrDelVice and addOrDelHostMic. Each keeps the listener attached on
     * first use for the rest of the dialog's life.
     */
    private UserRelationship mViceAdminRelation = null;
    private UserRelationship mHostMicRelation = null;

    /**
     * Posts the delayed loading dialog (AttentionRun) and the auto-dismiss of the subscribe popup.
     * onDestroyView clears its queue and sets it to null.
     */
    private Handler mHandler = new Handler();
    /**
     * Runnable last posted by showAttentionDialogIfNeeded; dismissAttentionDialog removes it, so a
     * response that arrives within 500 ms never shows the loading dialog.
     */
    private Runnable attentionShowRun;

    /**
     * Set only when the host context implements the interface. When it is null, the menu skips the
     * mic-state items that depend on isOnMic, isSinging and getSilent.
     */
    private OnCommunicationListener onCommunicationListener;

    /**
     * Two-argument factory. The mic flags are not stored, so getBoolean in onCreate returns false
     * for both and the card opens in its normal, non-second-mic layout.
     */
    public static UserInfoDialog newInstance(User user, Room room) {
        UserInfoDialog dialog = new UserInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_USER, user);
        bundle.putSerializable(EXTRA_ROOM, room);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Argument keys for the two mic flags; only the four-argument factory writes them.
     */
    private static final String EXTRA_IS_SECOND_MIC = "extra_is_second_mic";
    private static final String EXTRA_IS_ON_MIC = "extra_is_on_mic";

    /**
     * Factory for cards opened from a mic seat: isSecondMicIcon picks the second-view layout, and
     * isOnMic blocks the find-rooms action.
     */
    public static UserInfoDialog newInstance(User user, Room room, boolean isSecondMicIcon, boolean isOnMic) {
        UserInfoDialog dialog = new UserInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_USER, user);
        bundle.putSerializable(EXTRA_ROOM, room);
        bundle.putBoolean(EXTRA_IS_SECOND_MIC, isSecondMicIcon);
        bundle.putBoolean(EXTRA_IS_ON_MIC, isOnMic);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the DialogFragment builds its Dialog, which happens after
        // onCreate, so the animated room style applies to the window.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AgoraRoomAnimDialog);
        // The dialog must be created through a newInstance factory: onViewCreated passes mUser
        // straight to initAccount, which reads its fields.
        if (getArguments() != null) {
            mUser = (User) getArguments().getSerializable(EXTRA_USER);
            mRoom = (Room) getArguments().getSerializable(EXTRA_ROOM);
            mIsSecondMic = getArguments().getBoolean(EXTRA_IS_SECOND_MIC);
            isOnMic = getArguments().getBoolean(EXTRA_IS_ON_MIC);
        }
        dm = getResources().getDisplayMetrics();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from the host Activity, so a host that does not implement
        // OnCommunicationListener just leaves it null.
        if (context instanceof OnCommunicationListener) {
            onCommunicationListener = (OnCommunicationListener) context;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // EventBus registration is paired with the unregister in onDestroyView. EventBus throws if
        // an object registers twice, so registration must stay out of repeated paths such as
        // onViewCreated refreshes.
        View view = inflater.inflate(R.layout.fragment_user_info_dialog, container, false);
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the window to full screen on a transparent background and lets the content
        // extend under the status bar; the dark or light status-bar font comes from the base
        // class.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImmerseUtils.immerse21(getDialog().getWindow());
            setStatusBarDarkFont(getBarDarkFont());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Reads the current window attributes and writes them back, so only the dim amount
                // changes and the size set in onActivityCreated is kept.
                WindowManager.LayoutParams params = window.getAttributes();
                //设置背景窗口的透明度
                params.dimAmount = 0f;
                window.setAttributes(params);
            }
        }
    }

    /**
     * Order matters here: the layout switches come first, then initAccount must run before any
     * handler or initData can read mAccount, and loadingDialog must exist before initData starts
     * requests whose listeners dismiss it. The connect-mic button and its divider are shown only
     * while the shared room object allows connect-mic.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化语音聊天连麦按钮
        if (LiveRoomShareObject.getInstance().canDoConnectMic()) {
            tvConnectMic.setVisibility(View.VISIBLE);
            view.findViewById(R.id.connect_mic_btn_divider).setVisibility(View.VISIBLE);

        } else {
            tvConnectMic.setVisibility(View.GONE);
            view.findViewById(R.id.connect_mic_btn_divider).setVisibility(View.GONE);
        }

        // 如果是第二视角麦
        if (mIsSecondMic) {
            // Second-view layout: the bottom action row is hidden, the right button loses its gift
            // icon and shows centered find-rooms text, and the wall block gets an 8 dp bottom
            // margin. The else branch restores the gift icon and a zero margin.
            view.findViewById(R.id.bottomFuncLayout).setVisibility(View.GONE);
            dynamicRightBtn.setText(getResources().getString(R.string.find_rooms));
            dynamicRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            dynamicRightBtn.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) medal_gift_wall_ll.getLayoutParams();
            lp.bottomMargin = DisplayUtils.dip2px(getContext(), 8);
            medal_gift_wall_ll.setLayoutParams(lp);
        } else {
            view.findViewById(R.id.bottomFuncLayout).setVisibility(View.VISIBLE);
            dynamicRightBtn.setText(getResources().getString(R.string.room_gift));
            dynamicRightBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nrm_gift_send, 0, 0, 0);
            dynamicRightBtn.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) medal_gift_wall_ll.getLayoutParams();
            lp.bottomMargin = 0;
            medal_gift_wall_ll.setLayoutParams(lp);
        }

        initAccount(mUser);

        loadingDialog = new ProgressLoadingDialog(getActivity(), "Loading...");

        ivClose.setOnClickListener(v -> dismissAllowingStateLoss());

        // An anonymous viewer never gets a relationship response, because doAPI skips the request,
        // so the follow button is put into its not-followed look here; tapping it sends the viewer
        // to login.
        if (Session.getCurrentAccount().isAnonymous()) {
            if (null != getActivity()) {
                mFollowBtn.setText(getActivity().getResources().getString(R.string.do_follow));
                mFollowBtn.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getActivity(), R.drawable.nrm_attention_plus), null, null, null);
            }
            mFollowBtn.setBackgroundResource(R.drawable.bb_medium_accent_btn_bg_shape);

        }

        //--------------------以下是我和他的关系-----------------------------------------
        RxView.clicks(skip_to_rank_ll).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                // Dismisses first; showRankFragment reads only mRoom and the session, so it still
                // works after dismissal. Like the handlers below, clicks are throttled so that
                // only the first tap in each one-second window passes.
                dismissAllowingStateLoss();
                showRankFragment();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        // The Disposable from onSubscribe is not kept, so each RxView subscription stays until the
        // view's click listener is replaced; anonymous viewers are sent to login instead of the
        // menu.
        RxView.clicks(tvMore).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                if (Session.getCurrentAccount().isAnonymous()) {
                    dismissAllowingStateLoss();
                    LoginByThirdActivity.launch(getActivity(), TAG);
                    return;
                }
                showPopupWindow();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // Three-way follow button. A blacked user is unblacked (false means no kick), a followed
        // user gets a confirm dialog before unfollowing, and anyone else is followed at once.
        // userRelationship is created in doAPI during onViewCreated, before any tap can arrive.
        RxView.clicks(mFollowBtn).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                if (Session.getCurrentAccount().isAnonymous()) {
                    dismissAllowingStateLoss();
                    LoginByThirdActivity.launch(getActivity(), TAG);
                    return;
                }
                if (userRelationship.isBlacked) {
                    blackOrCancelBlack(false);
                } else if (userRelationship.isFollow) {// 点击取消关注
                    showItemClick();
                } else {
                    attentionOrCancelAttention();
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // Toggles the activity reminder only while following. relationlistener then updates the
        // icon through switchWarnState with showToast true, because the response key is a
        // subscribe or unsubscribe.
        RxView.clicks(ivWarnBtn).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                if (userRelationship.isFollow) {
                    if (userRelationship.subscribing) {
                        userRelationship.unSubscribe(mAccount.uid);
                    } else {
                        userRelationship.subscribe(mAccount.uid);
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
        // Decided by the album response. For example, an empty list for a non-anonymous target
        // shows the no-album toast, and a non-empty list opens ImageListActivity. If the response
        // has not arrived, the list may still be empty, and the dialog is dismissed in every case.
        RxView.clicks(tvAlbum).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                if (accountAlbums != null && mAccount != null) {
                    if (accountAlbums.albums.size() == 0 && !mAccount.isAnonymous()) {
                        Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.user_no_album));
                    } else {
                        if (accountAlbums.albums.size() > 0 && !mAccount.isAnonymous()) {
                            ImageListActivity.launch(getActivity(), accountAlbums.uid);
                        }
                    }
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // Hands the target account to the room's chat as a ChatEvent of type 3 and closes the
        // card; anonymous viewers go to login first.
        RxView.clicks(tvPrivateChat).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                if (Session.getCurrentAccount().isAnonymous()) {
                    dismissAllowingStateLoss();
                    LoginByThirdActivity.launch(getActivity(), TAG);
                    return;
                }
                EventBus.getDefault().post(new ChatEvent(3, mAccount));
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // In second-view mode this is find rooms: it uses the right-mic user's rid when the shared
        // object already knows it, otherwise it refreshes the target account and waits for its
        // room. In normal mode it posts a GiftEvent for mUser.
        RxView.clicks(dynamicRightBtn).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                if (mIsSecondMic) {
                    if (isOnMic) { // 判断用户是否在麦上。如果在麦上就toast一下，并且return
                        Toaster.showLongToast(R.string.is_on_mic);
                        return;
                    }
                    // 如果用户不是在麦上，则拿到该用户的ID发送到房间列表
                    User user = LiveRoomShareObject.getInstance().mMicRightUser;
                    // Opens TurnRoomDialog with the known rid right away, with no network round
                    // trip.
                    if (user != null && !TextUtils.isEmpty(user.mRid)) {
                        TurnRoomDialog turnRoomDialog = new TurnRoomDialog(getActivity());
                        turnRoomDialog.setRid(user.mRid).show();
                        dismissAllowingStateLoss();
                    } else {
                        // The refreshed account is read in the callback, which can fire after the
                        // card is gone; the getActivity check keeps TurnRoomDialog from opening
                        // without a host.
                        Account account = mUser.getAccount();
                        account.refresh();
                        account.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFinished(RequestObj request) {
                                if (getActivity() != null && account.mRoom != null) {
                                    TurnRoomDialog turnRoomDialog = new TurnRoomDialog(getActivity());
                                    turnRoomDialog.setRid(account.mRoom.rid).show();
                                    dismissAllowingStateLoss();
                                }
                            }
                        });
                    }
                } else {
                    if (Session.getCurrentAccount().isAnonymous()) {
                        dismissAllowingStateLoss();
                        LoginByThirdActivity.launch(getActivity(), TAG);
                        return;
                    }
                    if (null != mAccount) {
                        // Only empty name fields are filled from the loaded profile, so values the
                        // caller already placed in mUser are kept for the GiftEvent.
                        if (TextUtils.isEmpty(mUser.mNickname)) //main 的时候信息完整，度头像的时候不完整，赠送礼物动画的时候需要昵称
                            mUser.mNickname = mAccount.nickname;
                        if (TextUtils.isEmpty(mUser.getFullName()))
                            mUser.setFullName(mAccount.getFullName());
                    }

                    EventBus.getDefault().post(new GiftEvent(1, mUser, true));
                    dismissAllowingStateLoss();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // Opens the target's zone. Unlike the other login redirects, an anonymous viewer is sent
        // to login without the card being dismissed.
        RxView.clicks(ivAvatar).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                if (Session.getCurrentAccount().isAnonymous()) {
                    LoginByThirdActivity.launch(getActivity(), TAG);
                    return;
                }
                if (mAccount != null) {
                    ZoneActivity.launch(getActivity(), mAccount);
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // Uses NoDoubleClickListener instead of RxView throttling; the actual choice between video
        // and audio happens in showConnectMicPopup.
        tvConnectMic.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (Session.getCurrentAccount().isAnonymous()) {
                    dismissAllowingStateLoss();
                    LoginByThirdActivity.launch(getActivity(), TAG);
                    return;
                }
                showConnectMicPopup();

            }
        });
        // With no title wall url the tap does nothing and the card stays open; otherwise the url
        // is parsed into a square item and opened through the shared entry helper.
        titles_wall_rl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                if (wallObj.getTitle() == null || TextUtils.isEmpty(wallObj.getTitle().getUrl()))
                    return;
                dismissAllowingStateLoss();
                GuangChang.Item item = URLUtils.parseUrlToItem(wallObj.getTitle().getUrl());
                UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false);
            }
        });

        medal_wall_rl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                if (wallObj.getMedal() == null || TextUtils.isEmpty(wallObj.getMedal().getUrl()))
                    return;
                dismissAllowingStateLoss();
                GuangChang.Item item = URLUtils.parseUrlToItem(wallObj.getMedal().getUrl());
                UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false);
            }
        });

        // If gift_lowkey is non-zero and the viewer is not the profile owner, a privacy notice is
        // shown and the card stays open. For example, the owner viewing their own card with
        // gift_lowkey set to 1 still opens the gift wall.
        gift_wall_rl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                if (mAccount.giftWall == null)
                    return;
                if (null != mAccount &&
                        null != mAccount.getExtension() &&
                        mAccount.getExtension().gift_lowkey != 0
                        && !TextUtils.equals(mAccount.uid, Session.getCurrentAccount().uid)) {
                    SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                            .setMessage(R.string.tip_privacy_forbidden)
                            .setPositiveButtonText(R.string.knowed)
                            .show();
                    return;
                }
                dismissAllowingStateLoss();

                GuangChang.Item item = URLUtils.parseUrlToItem(mAccount.giftWall.getUrl());
                UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false);
            }
        });
        // Items from titles_vw are cast to TitleImageBean, so the view must only be fed title
        // beans, which doAPI does from wallObj.getTitle().
        titles_vw.setItemClick(new PeopleTitlesView.ItemClick() {
            @Override
            public void onItemClick(View view, ImageBean bean) {
                TitleImageBean titleImageBean = (TitleImageBean) bean;
                SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().title(titleImageBean.getFullname()).url(titleImageBean.getDetail_url()));
            }
        });

        rootLayout.setOnClickListener(v -> dismissAllowingStateLoss());
        realLayout.setOnClickListener(v -> {
        });

        // Runs last so that every click handler and loadingDialog exist before any request
        // listener can fire.
        initData();
    }

    /**
     * Shows a title bubble above the titles row; isRight picks the right-anchored background and x
     * position. Worked example: anchor x 100, anchor width 40, bubble width 120 gives a centered
     * leftX of 100 + 20 - 60 = 60 and a right-aligned rightX of 100 + 40 - 120 = 20.
     */
    public void showPopup(ImageBean bean, int[] benchLocation, int benchWidth, boolean isRight) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_title_bubble, null, false);
        // true makes the popup focusable.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        TextView linkTV = contentView.findViewById(R.id.link_tv);
        linkTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        TitleImageBean titleImageBean = (TitleImageBean) bean;

        contentView.setBackgroundResource(isRight ? R.drawable.right_title_bubble : R.drawable.center_title_bubble);
        int leftRightPadding = UIUtil.getInstance().dp2px(12);
        int topPadding = UIUtil.getInstance().dp2px(6);
        int bottomPadding = UIUtil.getInstance().dp2px(13);
        contentView.setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);
        TextView textView = contentView.findViewById(R.id.content_tv);
        textView.setText(titleImageBean.getFullname());


        // Tapping the bubble opens the title rule page. The url is encoded first, and an empty
        // result opens nothing.
        contentView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {

                String urlStr = titleImageBean.getRule_url();

                urlStr = URLUtils.URLEncode(urlStr, null);
                if (!TextUtils.isEmpty(urlStr)) {
                            SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("头衔墙").url(UIUtils.addSigToUrl(urlStr)));
                }
            }
        });
        // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth below is the bubble's
        // natural width, which is needed to center it before it is shown.
        contentView.measure(0, 0);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            boolean hasNavBar = UIUtil.getInstance().isShowNavBar(getContext());
            int navBarHeight = UIUtil.getInstance().getNavigationBarHeight();
            int bottomHeight = UIUtil.getInstance().dp2px(144);
            int itemWidth = contentView.getMeasuredWidth();

            int leftX = benchLocation[0] + benchWidth / 2 - itemWidth / 2;
            int rightX = benchLocation[0] + benchWidth - itemWidth;
            ULog.d(TAG, "navHeight:" + navBarHeight + "  hasNav:" + hasNavBar);
            // The y value is measured up from the bottom edge: 144 dp normally, plus the
            // navigation bar height when one is shown. For example, with 3x density and a 126 px
            // bar, the offset is 432 + 126 = 558 px.
            popupWindow.showAtLocation(titles_vw, Gravity.BOTTOM | Gravity.LEFT, isRight ? rightX : leftX, hasNavBar ? navBarHeight + bottomHeight : bottomHeight);
        }
    }

    //显示排行榜
    private void showRankFragment() {
        // Builds the room gift ranking url. rid is joined with "?" unless the base already has a
        // query, for example ".../rank" becomes ".../rank?rid=R" and ".../rank?a=1" becomes
        // ".../rank?a=1&rid=R". uid can then always use "&" because rid has already opened the
        // query.
        if (mRoom != null) {
            String urlStr = UrlConfig.urlForApiKey(APIKey.APIKey_Room_RoomGift);
            if (urlStr.indexOf("?") > 0)
                urlStr += "&rid=" + mRoom.rid;
            else
                urlStr += "?rid=" + mRoom.rid;

            if (!TextUtils.isEmpty(Session.getCurrentAccount().uid)) {
                urlStr += "&uid=" + Session.getCurrentAccount().uid;
            }
            EventBus.getDefault().post(new WebViewEvent(1, urlStr));
        }
    }

    /**
     * Stops both SVGA pendants when the dialog closes; the null checks cover a dismiss that
     * happens when the views were never bound.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (pendant_top_sv != null) {
            pendant_top_sv.stopSvgaAnim(true);
        }
        if (pendant_bottom_sv != null) {
            pendant_bottom_sv.stopSvgaAnim(true);
        }
    }

    /**
     * Also removes the pending AttentionRun and the popup auto-dismiss, so neither fires after the
     * view is gone. Afterwards mHandler is null, which dismissAttentionDialog checks for.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMoreDialog != null && mMoreDialog.isShowing())
            mMoreDialog.dismiss();
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }


    /**
     * Only updates the silent flag when the event is about the user on this card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSilentAdminBackEvent(SilentAdminBackEvent event) {
        if (event.user != null && event.user.mUid.equals(mUser.mUid)) {
            mUser.silent = event.silent;
        }
    }

    /**
     * An event of type 6 closes the card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent event) {
        if (event.type == 6) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Item type codes for the more-menu; the click switch dispatches on them. TYPE_ALLOW_MIC is 0,
     * matching the literal case 0, and host-mic uses the literals 9 and 10, vip-mic 1000 and 1001.
     */
    private static final int TYPE_KICK_OUT = 1;
    private static final int TYPE_ADD_VICE = 2;
    private static final int TYPE_DEL_ALLOW_MIC = 3;
    private static final int TYPE_DEL_VICE = 4;
    private static final int TYPE_SHIELDING_CANCEL = 5;
    private static final int TYPE_SHIELDING = 6;
    private static final int TYPE_ADD_BLACKED = 7;
    private static final int TYPE_DEL_BLACKED = 8;
    private static final int TYPE_CANCEL_MUTE_AUDIO = 14;
    private static final int TYPE_MUTE_AUDIO = 13;
    private static final int TYPE_FORCE_DOWN_MIC = 12;
    private static final int TYPE_INVITE_MIC = 11;
    private static final int TYPE_ADD_SUPER_ADMIN = 16;
    private static final int TYPE_DEL_SUPER_ADMIN = 17;

    private static final int TYPE_CANCEL = 100;
    private static final int TYPE_DOWN_MIC = 15;
    private static final int TYPE_ALLOW_MIC = 0;

    /**
     * Asks for confirmation first; only button id 102 posts a MicEvent of type 3 with the
     * OnLineByAdmin action for the target's mic id and uid.
     */
    private void downMicForce() {
        String sConfirmMessage = getResources().getString(R.string.admin_force_down_mic);
        MMAlert.showMyAlertDialog(getActivity(), getResources().getString(R.string.ensure), sConfirmMessage, R.string.ensure, R.string.cancel, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                if (whichButton == 102) {
                    MicEvent event = new MicEvent(3, mUser.mMicId, MicMessage.CannelMicAction.OnLineByAdmin, mUser.mUid);
                    EventBus.getDefault().post(event);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    //---------UserInfo-----------------

    /**
     * 初始化用户数据
     *
     * @param user
     */
    private void initAccount(User user) {
        // Copies only uid, names, gender and face. The card can paint these at once, and the
        // remaining fields stay unset until getUserDialogInfo returns. A new Account is created on
        // each call, so rank-photo navigation starts from a clean profile.
        mUser = user;
        mAccount = new Account();
        mAccount.uid = user.mUid;
        mAccount.nickname = user.mNickname;
        mAccount.setFullName(user.getFullName());
        mAccount.gender = user.mGender;
        mAccount.setFace(user.getFace(null));
    }

    /**
     * 初始化其他数据
     */
    private void initData() {
        // A fresh album Account per call, so after navigating to another user the album button
        // never shows the previous user's albums.
        accountAlbums = new Account();
        accountAlbums.uid = mAccount.uid;
        // Paints the partial data first; doAPI's listeners call showInfoToView again once the full
        // profile arrives.
        showInfoToView();
        doAPI();
    }

    /**
     * 让view显示用户信息信息
     */
    private void showInfoToView() {
        // Listener callbacks can arrive after the fragment is detached, and the Glide and resource
        // calls below need an attached Activity.
        if (!isAdded() || getActivity() == null)
            return;

        showPendantLogic();

        //显示头像
        GlideApp.with(getActivity()).load(mAccount.getFace()).placeholder(R.drawable.default_ovaled).circleCrop().into(ivAvatar);

        // An empty full name leaves the previous text, which matters when the card is repainted
        // for another user.
        if (!TextUtils.isEmpty(mAccount.getFullName()))
            tvNameAndGender.setText(mAccount.getFullName());

        //显示性别
        if (mAccount.gender == 1)
            facePagerSex.setImageDrawable(ActivityCompat.getDrawable(getActivity(), R.drawable.zone_image_boy));
        else
            facePagerSex.setImageDrawable(ActivityCompat.getDrawable(getActivity(), R.drawable.zone_image_girl));

        //显示个性标签
        if (TextUtils.isEmpty(mAccount.signature)) {
            // Gender 1 shows the boy icon and any other value the girl icon. An empty signature
            // falls back to the server-provided default_signature.
            facePagerSignature.setText(mAccount.default_signature);
        } else {
            facePagerSignature.setText(mAccount.signature);
        }
        // The top-rank photo appears only when the target is a room admin in a FullShow room and
        // has a top rank user. Tapping it re-initializes this same dialog for that user, unless
        // that user is the viewer.
        if (RoomUtils.isAdminUser(mRoom, mAccount.uid) && mRoom.getRoomClass() == Room.RoomClass.FullShow) {
            if (mAccount.top_rank_user != null) {
                rank_info_rl.setVisibility(View.VISIBLE);
                GlideApp.with(getActivity()).load(mAccount.top_rank_user.getFace()).placeholder(R.drawable.default_ovaled).into(rank_photo_iv);
                RxView.clicks(rank_photo_iv).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // Replaces mUser and mAccount and re-runs initData, so the album,
                        // relationship and wall requests all restart for the new uid while reusing
                        // the relationship objects.
                        if (!Session.isMe(mAccount.top_rank_user.uid)) {
                            mUser = new User().getUser(mAccount.top_rank_user);
                            initAccount(mUser);
                            initData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        } else {
            rank_info_rl.setVisibility(View.GONE);
        }

        //显示标题以及（vip、姓名颜色、显示地区）
        boolean showIdentity = new IdentityView(getActivity()).show(IdentityView.SHOW.SHOW_ALL, User.getUser(mAccount));
        // showLevelStr is true only for a non-VIP user with no city.
        boolean showLevelStr = mAccount.getExtension().vip == 0 && TextUtils.isEmpty(mAccount.city);
        // The row label passed to TitleController is the localized room big-avatar string; the
        // builder writes the level, VIP, identity, icon list, city and pendant into ll_title and
        // pv.
        String uItem = getResources().getString(R.string.room_big_avatar);
        TitleController.getInstance(uItem, ll_title).
                lowKey(mAccount.getExtension().lowkey, mAccount.getExtension().peerage_lowkey, mAccount.getExtension().roomvip_lowkey).
                iconSize(20).
                hongren(mAccount).
                level(mAccount.mLevel).levelStr(mAccount.mLevelName, 12, Color.parseColor("#CCFFFFFF")).
                showIfNeeded(!showIdentity && showLevelStr).
                vip(mAccount.getExtension(), false).
                showIfNeeded(mAccount.getExtension().vip > 0).
                identity(IdentityView.SHOW.SHOW_ALL, User.getUser(mAccount)).
                extensionImage(mAccount.getExtension().iconlist, true).
                string(mAccount.city, 12, Color.parseColor("#CCFFFFFF"), 5, 0).
                pendant(pv, mAccount.getExtension(),
                        RoomUtils.isVipUser(mRoom, mAccount.uid), false);

        // When an auth label exists it replaces the signature line. The else branch only brings
        // the signature back, so the auth views keep whatever visibility they already had.
        if (!TextUtils.isEmpty(mAccount.auth_info)) {
            GlideApp.with(getActivity()).load(mAccount.authIcon).placeholder(R.drawable.default_ovaled).into(authIcon);
            authText.setTextColor(authText.getContext().getResources().getColor(R.color.color_FF8A00));
            authText.setText(mAccount.auth_info);
            authIcon.setVisibility(View.VISIBLE);
            authText.setVisibility(View.VISIBLE);
            facePagerSignature.setVisibility(View.GONE);
        } else {
            facePagerSignature.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示挂件逻辑
     */
    private void showPendantLogic() {
        // Everything below reads the extension, so without one no pendant or bar is drawn.
        if (mAccount.getExtension() == null) return;
        IconBarBean iconBarBean = mAccount.getExtension().iconBarBean;
        // Sized icon bar. iconsize is "WxH" and icon_horizontal_x_top is "AxB" in dp, with B used
        // as the upward offset. Both must split on "x" into numbers, or Integer.valueOf or the
        // index access throws.
        if (iconBarBean != null && !TextUtils.isEmpty(iconBarBean.getIconsize()) && !TextUtils.isEmpty(iconBarBean.getIcon_horizontal_x_top())) {
            String iconsize = iconBarBean.getIconsize();
            String icon_horizontal_x_top = iconBarBean.getIcon_horizontal_x_top();
            String[] iconsizes = iconsize.split("x");
            String[] icon_horizontal_x_tops = icon_horizontal_x_top.split("x");

            // Scales down only. For example, at 3x density on a 1080 px screen, iconsize "400x120"
            // gives 1200 px, so ration is 0.9, the height is 360 x 0.9 = 324 and a top value of 80
            // gives y = 216.
            float ration = 1f;
            int screenWidth = UIUtil.getInstance().getmScreenWidth();
            int width = UIUtil.getInstance().dp2px(Integer.valueOf(iconsizes[0]));
            int height;
            if (width > screenWidth) {
                ration = screenWidth * 1.0f / width;
                height = (int) (UIUtil.getInstance().dp2px(Integer.valueOf(iconsizes[1])) * ration);
            } else {
                height = UIUtil.getInstance().dp2px(Integer.valueOf(iconsizes[1]));
            }
            int y = (int) (UIUtil.getInstance().dp2px(Integer.valueOf(icon_horizontal_x_tops[1])) * ration);
            RelativeLayout.LayoutParams peerRodParams = (RelativeLayout.LayoutParams) new_peer_rod_iv.getLayoutParams();
            peerRodParams.width = width;
            peerRodParams.height = height;
            // The negative top margin lifts the bar above its anchor by y pixels.
            peerRodParams.topMargin = -y;
            new_peer_rod_iv.setLayoutParams(peerRodParams);
            // If the bar reaches above 60 dp, the card content is pushed down by the excess.
            // Continuing the example, 216 - 180 moves content_ll down another 36 px. The margin is
            // added to, not replaced.
            if (UIUtil.getInstance().dp2px(60) < y) {
                RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) content_ll.getLayoutParams();
                contentParams.topMargin += y - UIUtil.getInstance().dp2px(60);
                content_ll.setLayoutParams(contentParams);
            }
            GlideApp.with(getActivity()).load(iconBarBean.getIconpath()).into(new_peer_rod_iv);

        } else {
            // Fallback peerage bar: downloaded as a file, decoded and scaled to 35 dp tall, then
            // wrapped in a nine-patch so the background can stretch horizontally.
            GlideApp.with(getActivity()).download(mAccount.getExtension().peerage_bar).listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    peer_rod_iv.setImageBitmap(null);
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    try {
                        // The download can finish after the card is closed; getResources below
                        // needs the fragment still attached to its Activity.
                        if (getActivity() == null || getActivity().isFinishing()) return false;
                        FileInputStream in = new FileInputStream(resource);
                        Bitmap bitmap;
                        // The finally block closes the stream even when decoding throws; a null
                        // bitmap only clears the image.
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                        if (bitmap != null) {
                            ULog.d("图片", "下载宽=" + bitmap.getWidth() + "  下载高==" + bitmap.getHeight());
                            // Keeps the aspect ratio. For example, a 200x50 bitmap at 3x density
                            // gives scale 105 / 50 = 2.1 and a 420x105 result.
                            float scale = (dm.density * 35f) / bitmap.getHeight();
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (dm.density * 35f), true);
                            NinePatchBuilder builder = new NinePatchBuilder(getResources(), bitmap);
                            ULog.d("图片", "缩放后宽=" + bitmap.getWidth() + "  缩放后高==" + bitmap.getHeight());
                            // Stretch columns are taken from the middle of the scaled width and
                            // the stretch rows cover the full height, so the ends of the bar keep
                            // their shape when the view is wider.
                            NinePatchDrawable chunk = builder.addXRegion(bitmap.getWidth() / 2, 2).addYRegion(0, bitmap.getHeight()).build();
                            peer_rod_iv.setBackground(chunk);
                        } else {
                            peer_rod_iv.setImageBitmap(null);
                        }
                    } catch (Exception e) {
                        // Any IO or decode error is only logged and the view keeps its previous
                        // background. Returning false lets Glide finish its own delivery to the
                        // submitted request.
                        e.printStackTrace();
                    }
                    return false;
                }
            }).submit();
        }

        // The bottom bar is fetched on both branches, with the same 35 dp scaling and nine-patch
        // setup as the top bar.
        GlideApp.with(getActivity())
                .download(mAccount.getExtension().peerage_bottom_bar)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        peer_rod_bottom_iv.setImageBitmap(null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            if (getActivity() == null || getActivity().isFinishing()) return false;
                            FileInputStream in = new FileInputStream(resource);
                            Bitmap bitmap;
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                in.close();
                            }
                            if (bitmap != null) {
                                ULog.d("图片", "下载宽=" + bitmap.getWidth() + "  下载高==" + bitmap.getHeight());
                                float scale = (dm.density * 35f) / bitmap.getHeight();
                                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (dm.density * 35f), true);
                                NinePatchBuilder builder = new NinePatchBuilder(getResources(), bitmap);
                                ULog.d("图片", "缩放后宽=" + bitmap.getWidth() + "  缩放后高==" + bitmap.getHeight());
                                NinePatchDrawable chunk = builder.addXRegion(bitmap.getWidth() / 2, 2).addYRegion(0, bitmap.getHeight()).build();
                                peer_rod_bottom_iv.setBackground(chunk);
                            } else {
                                peer_rod_bottom_iv.setImageBitmap(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }).submit();

        if (mAccount.getExtension().top_svga_bar != null) {
            SvgaMessage top_svga_bar = mAccount.getExtension().top_svga_bar;
            // The SVGA pendant reports its y extent once it is laid out; as with the static bar,
            // any part above 60 dp is added to the content's top margin.
            pendant_top_sv.setCallBack(new UserDialogPendantSvgaView.CallBack() {
                @Override
                public void backY(int y) {
                    if (UIUtil.getInstance().dp2px(60) < y) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content_ll.getLayoutParams();
                        lp.topMargin += (y - UIUtil.getInstance().dp2px(60));
                        content_ll.setLayoutParams(lp);
                    }
                }
            });
            pendant_top_sv.show(top_svga_bar);
        }

        if (mAccount.getExtension().bottom_svga_bar != null) {
            SvgaMessage bottom_svga_bar = mAccount.getExtension().bottom_svga_bar;
            pendant_bottom_sv.show(bottom_svga_bar);
        }
    }

    /**
     * On success the whole card is repainted from the loaded profile. On failure an error toast is
     * shown and the partial data from initAccount stays on screen.
     */
    private SimpleRequestListener accountListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj request) {
            KShareUtil.dismissAlerDialog(loadingDialog);
            showInfoToView();
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            Toaster.showLong(getActivity(), ContextError.getErrorString(request.getErrno(),
                    request.getErrObj()));
            KShareUtil.dismissAlerDialog(loadingDialog);
        }
    };

    /**
     * The album response only closes the loading dialog; the album button reads
     * accountAlbums.albums when it is tapped.
     */
    private SimpleRequestListener albumListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj request) {
            KShareUtil.dismissAlerDialog(loadingDialog);
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            KShareUtil.dismissAlerDialog(loadingDialog);
        }
    };

    private void doAPI() {
        // A uid of "-1" is swapped for the session account before any request is sent, and the
        // album request follows that uid.
        if ("-1".equals(mAccount.uid)) {
            mAccount = Session.getCurrentAccount();
            accountAlbums.uid = mAccount.uid;
        }
        // Never uses the HTTP cache, so the card shows current profile data.
        mAccount.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
        mAccount.setListener(accountListener);
        mAccount.getUserDialogInfo();

        accountAlbums.setListener(albumListener);
        accountAlbums.getUserAlbums();

        // Both relationship objects are created once and reused when the card switches users.
        // userRelationship answers follow, black and subscribe calls, and userRelationWithe
        // answers the white-list calls; both share relationlistener.
        if (userRelationship == null) {
            userRelationship = new UserRelationship();
            userRelationship.setListener(relationlistener);
            userRelationWithe = new UserRelationship();
            userRelationWithe.setListener(relationlistener);
        }
        // Anonymous viewers send no relationship request, so userRelationship keeps its default
        // flags.
        if (!Session.getCurrentAccount().isAnonymous()) {
            userRelationship.getRelationShipWithMe(mAccount.uid);
        }
        // The white-list status is only fetched for viewers who are admins of the room, which are
        // the ones whose menu can show allow-mic items.
        if (!Session.getCurrentAccount().isAnonymous() && RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid)) {
            userRelationWithe.checkWhiteWithMe(mAccount.uid, mRoom.rid);
        }

        wallObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                // The layout is only updated while the dialog is still showing and the response
                // errno equals -1000; otherwise the walls keep their initial state.
                if (getDialog() != null && getDialog().isShowing() && request.getErrno() == -1000) {
                    int dp = UIUtil.getInstance().dp2px(24);
                    int mDp = UIUtil.getInstance().dp2px(14);
                    // The flag is true when the title list has at least one entry. The title wall
                    // is then shown, and the bottom row drops CENTER_IN_PARENT in favour of
                    // CENTER_HORIZONTAL; the reverse happens when the list is empty.
                    boolean allEmpty = wallObj.getTitle().getData() != null && wallObj.getTitle().getData().size() > 0;
                    titles_wall_rl.setVisibility(allEmpty ? View.VISIBLE : View.GONE);
                    titles_vw.show(wallObj.getTitle().getData(), mDp);
                    awardwall_vw.show(wallObj.getMedal().getData(), dp, dp);
                    gift_wall_vw.show(wallObj.getGift().getData(), dp, dp);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) LinearLayout4.getLayoutParams();
                    // addRule with 0 as the subject clears that verb, so the two calls swap one
                    // centering rule for the other rather than keeping both.
                    lp.addRule(allEmpty ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.CENTER_HORIZONTAL, 0);
                    lp.addRule(allEmpty ? RelativeLayout.CENTER_HORIZONTAL : RelativeLayout.CENTER_IN_PARENT);
                    LinearLayout4.setLayoutParams(lp);
                }
            }
        });
        wallObj.requestAwardWallData(mAccount.uid, mRoom.rid);
    }

    // 合唱房间：给合唱双方加上强制下麦选项
    private void checkHCMenu(RoomUtil.OperationType operationType, List<ItemInfo> itemList) {
        // Returns early when the viewer is the target, when the room is not a chorus room, when
        // the viewer is neither the left singer nor an admin, or when the target is not one of the
        // two singers. For example, a left-side viewer looking at the right singer gets force-down
        // inserted at the top.
        if (TextUtils.equals(mUser.mUid, Session.getCurrentAccount().uid))
            return;
        RoomHCInfo hcInfo = RoomHCInfo.get();
        if (!hcInfo.isHC())
            return;
        boolean isAdmin = RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false, true);
        if (!hcInfo.isLeft() && !isAdmin)
            return;
        if (!hcInfo.isLeft(mUser.mUid) && !hcInfo.isRight(mUser.mUid))
            return;
        if ((hcInfo.isLeft() && hcInfo.isRight(mUser.mUid))
                || operationType == RoomUtil.OperationType.Owner_User
                || operationType == RoomUtil.OperationType.Vice_User) {
            itemList.add(0, new ItemInfo(getResources().getString(R.string.force_down_mic), TYPE_FORCE_DOWN_MIC, 0));
        }
    }

    //-----------他与我的关系-----------------------------------
    public void showPopupWindow() {
        // Builds the menu in a fixed order: mic items, host-mic, vip-mic, long-mic down, then a
        // role block chosen by operationType, then chorus force-down and a closing cancel row.
        // Some role cases return without showing any menu.
        if (mUser == null)
            return;

        List<ItemInfo> itemList = new ArrayList<ItemInfo>();

        //判断是否在管理员权限下，是的话，就多一个邀请上麦（其它情况需要在挂下麦的）
        if (null != mRoom && mRoom.getRoomClass() == Room.RoomClass.Multi && RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false) && !isHostMic(mUser.mUid)) {
            // In Multi rooms an admin viewer gets force-down for someone on mic and invite-up
            // otherwise, except when the target holds the host mic.
            if (onCommunicationListener != null && onCommunicationListener.isOnMic(mUser)) {
                itemList.add(new ItemInfo(getResources().getString(R.string.force_down_mic), TYPE_FORCE_DOWN_MIC, 0));
            } else {
                itemList.add(new ItemInfo(getResources().getString(R.string.invite_up_mic), TYPE_INVITE_MIC, 0));
            }
        }

        //如果是执行权限且是管理员就可以禁言或者取消上麦
        if (null != mRoom && mRoom.getRoomClass() == Room.RoomClass.Multi && RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false)) {
            if (onCommunicationListener != null && onCommunicationListener.isOnMic(mUser)) {
                if (!onCommunicationListener.isSinging(mUser)) {
                    // Bit 2 of the silent flags marks muted audio. For example, a value of 3 gives
                    // 3 & 2 = 2 and offers unmute, while 1 gives 0 and offers mute. Singers get
                    // neither item.
                    if ((onCommunicationListener.getSilent(mUser) & 2) == 2) {
                        itemList.add(new ItemInfo(getResources().getString(R.string.cancel_mute_audio), TYPE_CANCEL_MUTE_AUDIO, 0));
                    } else {
                        itemList.add(new ItemInfo(getResources().getString(R.string.mute_audio), TYPE_MUTE_AUDIO, 0));
                    }
                }
            }
        }

        String itemName;
        int itemType;
        //是否黑名单
        if (!userRelationship.isBlacked) {
            // The black or unblack item is built here but only appended by the role cases that end
            // with itemInfo.
            itemName = getResources().getString(R.string.blacked);
            itemType = TYPE_ADD_BLACKED;
        } else {
            itemName = getResources().getString(R.string.blacked_cancel);
            itemType = TYPE_DEL_BLACKED;
        }
        ItemInfo itemInfo = new ItemInfo(itemName, itemType, 0);

        // Per-user shield flag kept in local preferences; the shield and unshield items write and
        // remove this same key.
        boolean isExist = PreferencesUtils.loadPrefBoolean(getActivity(), PreferencesUtils.getMaskKey(mUser.mUid), false);

        // Outside a live room activity the type is forced to Vice_Owner, which falls into the
        // group offering only shield and black.
        RoomUtil.OperationType operationType = RoomUtil.getOperationType(Session.getCurrentAccount().uid, mUser.mUid);
        if (!(getActivity() instanceof ILiveRoomActivity)) {
            operationType = RoomUtil.OperationType.Vice_Owner;
        }
        boolean hostMic = false;

        // hostMic records that a host-mic item was added, which stops the Owner_Owner case from
        // returning early and so keeps the menu alive.
        if (isSupportHostMic()) {
            if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false, true)) {
                if (isHostMic(mUser.mUid)) {
                    hostMic = true;
                    itemList.add(new ItemInfo(getResources().getString(R.string.del_hostmic), 10, 0));
                } else {
                    hostMic = true;
                    itemList.add(new ItemInfo(getResources().getString(R.string.add_hostmic), 9, 0));
                }
            } else if (isHostMic(mUser.mUid) && operationType == RoomUtil.OperationType.Owner_Owner) {
                itemList.add(new ItemInfo(getResources().getString(R.string.del_hostmic), 10, 0));
                hostMic = true;
            }
        }

        // Vip-mic items use the literal codes 1000 (add) and 1001 (remove) and are forwarded to
        // RelationUtils with the chosen code.
        if (isSupportGuestMic()) {
            if (!TextUtils.equals(Session.getCurrentAccount().uid, mUser.mUid)) {
                if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false, true)) {
                    if (RoomUtils.isVipMic(mRoom, mUser.mUid)) {
                        itemList.add(new ItemInfo(getString(R.string.del_vipmic), 1001, 0));
                    } else {
                        itemList.add(new ItemInfo(getString(R.string.add_vipmic), 1000, 0));

                    }
                } else if (mUser.mUid.equals(Session.getCurrentAccount().uid)) {
                    if (RoomUtils.isVipMic(mRoom, mUser.mUid)) {
                        itemList.add(new ItemInfo(getString(R.string.del_vipmic), 1001, 0));
                    } else {
                        itemList.add(new ItemInfo(getString(R.string.add_vipmic), 1000, 0));
                    }
                }
            }
        }

        // Long-mic rooms: an admin viewer gets a down-mic item at the top for a target other than
        // themselves who holds a mic id, unless the pair is Owner_Owner.
        if (operationType != RoomUtil.OperationType.Owner_Owner && mRoom != null && mRoom.isLongMic()) {
            if (LiveRoomShareObject.getRoomRef() != null) {
                if (mRoom != null) {
                    boolean isAdmin = RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false);
                    if (isAdmin && !User.isMe(mUser) && !TextUtils.isEmpty(mUser.mMicId)) {
                        itemList.add(0, new ItemInfo(getResources().getString(R.string.room_down_mic), TYPE_DOWN_MIC, 0));
                    }
                }
            }
        }

        switch (operationType) {
            case Owner_Owner:
                // For Owner_Owner without a host-mic item, an admin target other than the viewer
                // gets only shield; for the viewer's own card the method returns and no menu is
                // shown.
                if (!hostMic) {
                    if (RoomUtils.isAdminUser(mRoom, mUser.mUid) && !User.isMe(mUser)) {
                        if (isExist) {
                            itemList.add(new ItemInfo(getResources().getString(R.string.shielding_cancel), TYPE_SHIELDING_CANCEL, 0));

                        } else {
                            itemList.add(new ItemInfo(getResources().getString(R.string.shielding), TYPE_SHIELDING, 0));
                        }
                    } else {
                        //自己的话，不显示
                        return;
                    }
                }
                break;
            // The owner acting on a super admin can shield, kick and remove super admin, with no
            // black item.
            case Owner_SuperAdmin:
                if (isExist) {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding_cancel), TYPE_SHIELDING_CANCEL, 0));
                } else {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding), TYPE_SHIELDING, 0));
                }

                itemList.add(new ItemInfo(getResources().getString(R.string.kick_out), TYPE_KICK_OUT, 0));
                itemList.add(new ItemInfo(getResources().getString(R.string.del_super_vice), TYPE_DEL_SUPER_ADMIN, 0));
                break;
            //房主对副管理员有所有权限
            case Owner_Vice:
                if (isExist) {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding_cancel), TYPE_SHIELDING_CANCEL, 0));
                } else {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding), TYPE_SHIELDING, 0));
                }

                itemList.add(new ItemInfo(getResources().getString(R.string.kick_out), TYPE_KICK_OUT, 0));
                itemList.add(new ItemInfo(getResources().getString(R.string.del_vice), TYPE_DEL_VICE, 0));
                itemList.add(new ItemInfo(getResources().getString(R.string.add_super_vice), TYPE_ADD_SUPER_ADMIN, 0));
                break;
            //房主对VIP用户有所有权限
            case Owner_Vip:
                if (isExist) {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding_cancel), TYPE_SHIELDING_CANCEL, 0));
                } else {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding), TYPE_SHIELDING, 0));
                }
                itemList.add(new ItemInfo(getResources().getString(R.string.kick_out), TYPE_KICK_OUT, 0));
                itemList.add(new ItemInfo(getResources().getString(R.string.add_vice), TYPE_ADD_VICE, 0));
                itemList.add(new ItemInfo(getResources().getString(R.string.add_super_vice), TYPE_ADD_SUPER_ADMIN, 0));
                itemList.add(itemInfo);
                break;
            //房主对闲杂人没有禁言、禁说话的权限
            case Owner_User:
                // The owner acting on a plain user in a long-mic room also gets allow-mic or
                // remove-allow-mic at the top, chosen by the white-list state from
                // checkWhiteWithMe.
                if (mRoom != null && mRoom.isLongMic()) {
                    if (!userRelationWithe.isAddedWhiteList) {
                        itemList.add(0, new ItemInfo(getResources().getString(R.string.allow_mic), TYPE_ALLOW_MIC, 0));
                    } else {
                        itemList.add(0, new ItemInfo(getResources().getString(R.string.del_allow_mic), TYPE_DEL_ALLOW_MIC, 0));
                    }
                }
                if (isExist) {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding_cancel), TYPE_SHIELDING_CANCEL, 0));
                } else {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding), TYPE_SHIELDING, 0));
                }
                itemList.add(new ItemInfo(getResources().getString(R.string.kick_out), TYPE_KICK_OUT, 0));
                itemList.add(new ItemInfo(getResources().getString(R.string.add_vice), TYPE_ADD_VICE, 0));
                itemList.add(new ItemInfo(getResources().getString(R.string.add_super_vice), TYPE_ADD_SUPER_ADMIN, 0));
                itemList.add(itemInfo);
                break;
            //副管理员、普通用户 对普通用户有各自的操作权限
            case Vice_Vip:
                itemList.add(new ItemInfo(getResources().getString(R.string.kick_out), TYPE_KICK_OUT, 0));
                if (isExist) {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding_cancel), TYPE_SHIELDING_CANCEL, 0));
                } else {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding), TYPE_SHIELDING, 0));
                }
                itemList.add(itemInfo);
                break;
            case SuperAdmin_Vip:
                if (isExist) {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding_cancel), TYPE_SHIELDING_CANCEL, 0));
                } else {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding), TYPE_SHIELDING, 0));
                }
                itemList.add(new ItemInfo(getResources().getString(R.string.kick_out), TYPE_KICK_OUT, 0));
                itemList.add(new ItemInfo(getResources().getString(R.string.add_vice), TYPE_ADD_VICE, 0));
                itemList.add(itemInfo);
                break;
            case SuperAdmin_User:
                if (mRoom != null && mRoom.isLongMic()) {
                    if (!userRelationWithe.isAddedWhiteList) {
                        itemList.add(0, new ItemInfo(getResources().getString(R.string.allow_mic), TYPE_ALLOW_MIC, 0));
                    } else {
                        itemList.add(0, new ItemInfo(getResources().getString(R.string.del_allow_mic), TYPE_DEL_ALLOW_MIC, 0));
                    }
                }
                if (isExist) {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding_cancel), TYPE_SHIELDING_CANCEL, 0));
                } else {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding), TYPE_SHIELDING, 0));
                }
                itemList.add(new ItemInfo(getResources().getString(R.string.kick_out), TYPE_KICK_OUT, 0));
                itemList.add(new ItemInfo(getResources().getString(R.string.add_vice), TYPE_ADD_VICE, 0));
                itemList.add(itemInfo);
                break;
            case SuperAdmin_Vice:
                if (isExist) {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding_cancel), TYPE_SHIELDING_CANCEL, 0));
                } else {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding), TYPE_SHIELDING, 0));
                }

                itemList.add(new ItemInfo(getResources().getString(R.string.kick_out), TYPE_KICK_OUT, 0));
                itemList.add(new ItemInfo(getResources().getString(R.string.del_vice), TYPE_DEL_VICE, 0));
                break;
            //副管理员、VIP 对VIP有各自的操作权限
            case Vice_Vice:
            case Vip_Owner:
            case Vip_SuperAdmin:
            case Vip_Vice:
            case Vip_Vip:
            case Vip_User:
            case User_Owner:
            case User_SuperAdmin:
            case User_Vice:
            case User_Vip:
            case User_User:
            case SuperAdmin_Owner:
            case SuperAdmin_SuperAdmin:
            case Vice_Owner:
            case Vice_SuperAdmin:
                // Every pair in this group gets only shield or unshield plus the black item.
                if (isExist) {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding_cancel), TYPE_SHIELDING_CANCEL, 0));
                } else {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding), TYPE_SHIELDING, 0));
                }
                itemList.add(itemInfo);
                break;

            // A vice admin acting on a plain user can shield, kick and black, but cannot promote.
            case Vice_User:
                if (isExist) {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding_cancel), TYPE_SHIELDING_CANCEL, 0));
                } else {
                    itemList.add(new ItemInfo(getResources().getString(R.string.shielding), TYPE_SHIELDING, 0));
                }
                itemList.add(new ItemInfo(getResources().getString(R.string.kick_out), TYPE_KICK_OUT, 0));
                itemList.add(itemInfo);
                break;
            default:

                break;
        }

        // Runs after the role block, so a chorus force-down item inserted at index 0 ends up
        // first.
        checkHCMenu(operationType, itemList);

        // Checked after all the getResources calls above and just before DialogManager needs an
        // Activity to show the dialog.
        if (getActivity() == null)
            return;

        // A null entry and a cancel item are always appended last; DialogManager receives the list
        // as built.
        itemList.add(null);
        itemList.add(new ItemInfo(TYPE_CANCEL, getString(R.string.cancel)));
        // which is the ItemInfo type code, not a list position, so reordering items never changes
        // which action runs.
        mMoreDialog = DialogManager.showSelectGroupDialog(getActivity(), itemList, 1, new OnClickListener() {
            @Override
            public void onItemClick(int which, String strName, ItemInfo item) {
                mMoreDialog = null;
                switch (which) {
                    // Both allow-mic codes go to one method, which chooses add or remove from the
                    // current white-list flag rather than from the item tapped.
                    case 0:
                    case TYPE_DEL_ALLOW_MIC:
                        addOrDelFromWhiteList();
                        break;
                    case TYPE_KICK_OUT:
                        KickOutEvent event = new KickOutEvent(mUser);
                        EventBus.getDefault().post(event);
                        dismissAllowingStateLoss();
                        break;
                    // Host-mic add and remove share one path, which picks the request from
                    // isHostMic at tap time.
                    case 9:
                    case 10:
                        addOrDelHostMic();
                        break;
                    case TYPE_ADD_VICE:
                    case TYPE_DEL_VICE:
                        // The current role picks the request: a target who already holds the role
                        // is removed, anyone else is added. The second argument marks super admin.
                        addOrDelVice(RoomUtils.isViceUser(mRoom, mUser.mUid), false);
                        break;
                    case TYPE_ADD_SUPER_ADMIN:
                    case TYPE_DEL_SUPER_ADMIN:
                        addOrDelVice(RoomUtils.isSuperAdmin(mRoom, mUser.mUid), true);
                        break;
                    case TYPE_SHIELDING_CANCEL: // 取消屏蔽
                        PreferencesUtils.removePref(getActivity(), PreferencesUtils.getMaskKey(mUser.mUid));
                        break;
                    case TYPE_SHIELDING: // 加入屏蔽
                        PreferencesUtils.savePrefBoolean(getActivity(), PreferencesUtils.getMaskKey(mUser.mUid), true);
                        break;
                    case TYPE_ADD_BLACKED:
                    case TYPE_DEL_BLACKED:
                        // Admins who black a user also kick them, through the flag passed to
                        // blackOrCancelBlack.
                        blackOrCancelBlack(RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false, true));
                        break;

                    case TYPE_FORCE_DOWN_MIC:
                        downMicForce();
                        break;
                    // Posts the local MicEvent and sends a CancelMic socket message with the
                    // OnList action for the target's mic. Nothing happens without a room or socket
                    // router, and the dialog then stays open.
                    case TYPE_DOWN_MIC:
                        ILiveRoomActivity roomRef = LiveRoomShareObject.getRoomRef();
                        if (roomRef == null || roomRef.getSocketRouter() == null) {
                            break;
                        }
                        MicEvent e = new MicEvent(3, mUser.mMicId, MicMessage.CannelMicAction.OnLineByAdmin, mUser.mUid);
                        EventBus.getDefault().post(e);
                        MicMessage message = new MicMessage(MicMessage.MicType.CancelMic, mRoom);
                        message.mUid = mUser.mUid;
                        message.mMicId = mUser.mMicId;
                        message.mAction = MicMessage.CannelMicAction.OnList;
                        roomRef.getSocketRouter().sendMessage(message.getSocketMessage(), false);
                        dismissAllowingStateLoss();
                        break;
                    case TYPE_MUTE_AUDIO:
                        MuteAudioEvent audioEvent = new MuteAudioEvent(1, mUser);
                        EventBus.getDefault().post(audioEvent);
                        break;
                    case TYPE_CANCEL_MUTE_AUDIO:
                        MuteAudioEvent cancelAudioEvent = new MuteAudioEvent(2, mUser);
                        EventBus.getDefault().post(cancelAudioEvent);
                        break;
                    case TYPE_INVITE_MIC:
                        MicEvent micEvent = new MicEvent(9, mUser);
                        EventBus.getDefault().post(micEvent);
                        dismissAllowingStateLoss();
                        break;
                    case TYPE_CANCEL:
                        break;
                    // The tapped code itself (1000 add, 1001 remove) is passed to RelationUtils,
                    // which performs the vip-mic change.
                    case 1000:
                    case 1001:
                        RelationUtils.addOrDelHostMic(which, getActivity(), mRoom, mUser, mRoom.rid);
                        break;
                }
            }

            @Override
            public void onCancel() {
                mMoreDialog = null;
            }
        }).dialog;
    }

    /**
     * Null-safe wrapper: no room means host mic is not supported, so no host-mic items or
     * requests.
     */
    public boolean isSupportHostMic() {
        if (mRoom == null)
            return false;
        return mRoom.isSupportHostMic();
    }

    public boolean isSupportGuestMic() {
        if (mRoom == null)
            return false;
        return mRoom.isSupportGuestMic();
    }

    /**
     * Compares uids ignoring case; it is false when the room, the uid or the host micer is missing
     * or empty.
     */
    public boolean isHostMic(String uid) {
        if (mRoom != null && uid != null && mRoom.hostMicer != null && !TextUtils.isEmpty(mRoom.hostMicer.mUid))
            return mRoom.hostMicer.mUid.equalsIgnoreCase(uid);

        return false;
    }

    /**
     * The loading title is set before the request so the user sees which action is pending;
     * relationlistener closes it and toasts success for both the add and delete keys.
     */
    private void addOrDelFromWhiteList() {
        if (userRelationWithe == null)
            return;
        if (mRoom == null)
            return;
        userRelationWithe.setListener(relationlistener);
        if (!userRelationWithe.isAddedWhiteList) {
            loadingDialog.setTitle(getResources().getString(R.string.deal_with_allow_mic));
            loadingDialog.show();
            userRelationWithe.addWhite(mAccount.uid, mRoom.rid);
        } else {
            loadingDialog.setTitle(getResources().getString(R.string.cancel_allow_mic));
            loadingDialog.show();
            userRelationWithe.delWhite(mAccount.uid, mRoom.rid);
        }
    }

    /**
     * The listener is attached on the first call only and captures that call's isSuperAdmin. Each
     * later call just sends add or delete through the same object.
     */
    private void addOrDelVice(boolean isAutority, boolean isSuperAdmin) {
        if (mViceAdminRelation == null) {
            mViceAdminRelation = new UserRelationship();
            mViceAdminRelation.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj request) {
                    super.onRequestFinished(request);
                    // On success the uid is added to or removed from both the shared room object
                    // and this dialog's mRoom. Role checks elsewhere and in this card then agree
                    // without another fetch, and the lists are created on demand.
                    switch (request.getAPIKey()) {
                        case APIKey_Add_Vice_Admin:
                            Toaster.showLongAtCenter(KShareApplication.getInstance(), KShareApplication.getInstance().getResources().getString(R.string.succeed));
                            if (isSuperAdmin) {
                                if (LiveRoomShareObject.getInstance().mRoom.mSuperAdmins == null) {
                                    LiveRoomShareObject.getInstance().mRoom.mSuperAdmins = new ArrayList<>();
                                }
                                LiveRoomShareObject.getInstance().mRoom.mSuperAdmins.add(mUser.mUid);
                                if (mRoom.mSuperAdmins == null) {
                                    mRoom.mSuperAdmins = new ArrayList<>();
                                }
                                mRoom.mSuperAdmins.add(mUser.mUid);
                            } else {
                                if (LiveRoomShareObject.getInstance().mRoom.mViceAdmins == null) {
                                    LiveRoomShareObject.getInstance().mRoom.mViceAdmins = new ArrayList<>();
                                }
                                LiveRoomShareObject.getInstance().mRoom.mViceAdmins.add(mUser.mUid);
                                if (mRoom.mViceAdmins == null) {
                                    mRoom.mViceAdmins = new ArrayList<>();
                                }
                                mRoom.mViceAdmins.add(mUser.mUid);
                            }
                            break;
                        case APIKey_Del_Vice_Admin:
                            Toaster.showLongAtCenter(KShareApplication.getInstance(), KShareApplication.getInstance().getResources().getString(R.string.succeed));
                            if (isSuperAdmin) {
                                if (LiveRoomShareObject.getInstance().mRoom.mSuperAdmins != null) {
                                    LiveRoomShareObject.getInstance().mRoom.mSuperAdmins.remove(mUser.mUid);
                                }
                                if (mRoom.mSuperAdmins != null) {
                                    mRoom.mSuperAdmins.remove(mUser.mUid);
                                }
                            } else {
                                if (LiveRoomShareObject.getInstance().mRoom.mViceAdmins != null) {
                                    LiveRoomShareObject.getInstance().mRoom.mViceAdmins.remove(mUser.mUid);
                                }
                                if (mRoom.mViceAdmins != null) {
                                    mRoom.mViceAdmins.remove(mUser.mUid);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onRequestFailed(RequestObj request) {
                    super.onRequestFailed(request);
                    // Error 540 shows a dialog whose confirm button opens a five-tab web view of
                    // VIP, peerage, VIP-list, level and fortune pages; any other error just shows
                    // a toast.
                    if (request.getErrno() == 540) {
                        MyDialogFragment fragment = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                                .setTitle(getResources().getString(R.string.tip_excess_super_vice))
                                .setMessage(getString(R.string.super_vice_buy_tip))
                                .setNegativeButtonText(R.string.cancel)
                                .setPositiveButtonText(R.string.dredge)
                                .show();
                        fragment.setISimpleDialogListener(new ISimpleDialogListener() {
                            @Override
                            public void onPositiveButtonClicked(int requestCode) {
                                // Each page url gets the signature added first, then the viewer's
                                // uid appended with "&".
                                String uidStr = "&uid=" + Session.getCurrentAccount().uid;
                                String vipUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Vip_Detail)) + uidStr;
                                String peeraageUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Peerage_Detail)) + uidStr;
                                String vipListUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_GetVipList)) + uidStr;
                                String levelUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Level_UserDetail)) + uidStr;
                                String fortuneUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Fortune_Detail)) + uidStr;
                                MultiWebViewActivity.launch(getContext(), new MultiWebViewActivity.WebPageInfo[]{
                                        new MultiWebViewActivity.WebPageInfo("VIP", vipUrl),
                                        new MultiWebViewActivity.WebPageInfo("贵族", peeraageUrl),
                                        new MultiWebViewActivity.WebPageInfo("贵宾", vipListUrl),
                                        new MultiWebViewActivity.WebPageInfo("等级", levelUrl),
                                        new MultiWebViewActivity.WebPageInfo("财富", fortuneUrl)
                                });
                            }

                            @Override
                            public void onNegativeButtonClicked(int requestCode) {

                            }
                        });
                    } else {
                        Toaster.showLongAtCenter(KShareApplication.getInstance(), ContextError.getErrorString(request.getErrno(),
                                request.getErrObj()));
                    }
                }
            });
        }
        // With no room nothing is sent, but the listener has still been created.
        if (mRoom != null) {
            if (isAutority) {
                mViceAdminRelation.delAdmin(mUser.mUid, mRoom.rid, isSuperAdmin);
            } else {
                mViceAdminRelation.addAdmin(mUser.mUid, mRoom.rid, isSuperAdmin);
            }
        }
    }

    private void addorDelSuperResult(RequestObj request) {
        if (request.getAPIKey() == APIKey.APIKey_Add_Vice_Admin &&
                request.getErrno() == 540) {
            MyDialogFragment fragment = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                    .setTitle(getResources().getString(R.string.tip_excess_super_vice))
                    .setMessage(getString(R.string.super_vice_buy_tip))
                    .setNegativeButtonText(R.string.cancel)
                    .setPositiveButtonText(R.string.dredge)
                    .show();
            fragment.setISimpleDialogListener(new ISimpleDialogListener() {
                @Override
                public void onPositiveButtonClicked(int requestCode) {
                    String uidStr = "&uid=" + Session.getCurrentAccount().uid;
                    String vipUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Vip_Detail)) + uidStr;
                    String peeraageUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Peerage_Detail)) + uidStr;
                    String vipListUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_GetVipList)) + uidStr;
                    String levelUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Level_UserDetail)) + uidStr;
                    String fortuneUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Fortune_Detail)) + uidStr;
                    MultiWebViewActivity.launch(getContext(), new MultiWebViewActivity.WebPageInfo[]{
                            new MultiWebViewActivity.WebPageInfo("VIP", vipUrl),
                            new MultiWebViewActivity.WebPageInfo("贵族", peeraageUrl),
                            new MultiWebViewActivity.WebPageInfo("贵宾", vipListUrl),
                            new MultiWebViewActivity.WebPageInfo("等级", levelUrl),
                            new MultiWebViewActivity.WebPageInfo("财富", fortuneUrl)
                    });
                }

                @Override
                public void onNegativeButtonClicked(int requestCode) {

                }
            });
        }
    }

    /**
     * Blacking needs confirmation in a dialog and unblacking is sent at once. relationlistener
     * handles both responses and updates the follow button.
     */
    private void blackOrCancelBlack(boolean isAdmin) {
        if (null == userRelationship) {
            return;
        }

        userRelationship.setListener(relationlistener);

        if (!userRelationship.isBlacked) {
            MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                    .setTitle(getResources().getString(R.string.blacked))
                    .setMessage(getResources().getString(R.string.put_somebody_blacked, mUser.mNickname))
                    .setNegativeButtonText(R.string.cancel)
                    .setPositiveButtonText(R.string.ok)
                    .show();
            dialog.setISimpleDialogListener(new ISimpleDialogListener() {
                @Override
                public void onPositiveButtonClicked(int requestCode) {
                    userRelationship.addBlack(mAccount.uid);
                    // When isAdmin is true the user is also kicked through KickOutEvent with its
                    // second flag set to true, posted right after the black request without
                    // waiting for its result.
                    if (isAdmin) {
                        KickOutEvent event = new KickOutEvent(mUser, true);
                        EventBus.getDefault().post(event);
                    }
                }

                @Override
                public void onNegativeButtonClicked(int requestCode) {

                }
            });

        } else {
            userRelationship.delBlack(mAccount.uid);
        }

    }

    /**
     * Only acts when the room supports host mic; the toast strings for success come from the API
     * key of the response.
     */
    private void addOrDelHostMic() {
        if (mUser == null)
            return;
        if (mHostMicRelation == null) {
            mHostMicRelation = new UserRelationship();
            mHostMicRelation.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj request) {
                    super.onRequestFinished(request);
                    switch (request.getAPIKey()) {
                        case APIKey_Add_HostMic:
                            Toaster.showLongToast(R.string.add_success);
                            break;
                        case APIKey_Del_HostMic:
                            Toaster.showLongToast(R.string.delete_success);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onRequestFailed(RequestObj request) {
                    super.onRequestFailed(request);
                    Toaster.showLongAtCenter(getActivity(), ContextError.getErrorString(request.getErrno(),
                            request.getErrObj()));
                }
            });
        }
        if (isSupportHostMic()) {
            if (isHostMic(mUser.mUid)) {
                mHostMicRelation.delHostMic(mUser.mUid, mRoom.rid);
            } else {
                mHostMicRelation.addHostMic(mUser.mUid, mRoom.rid);
            }
        }
    }

    // -------------- attention api -------------------------------

    private ProgressLoadingDialog loadingDialog;

    private UserRelationship userRelationship;
    private UserRelationship userRelationWithe;

    /**
     * Shared by both relationship objects, so it branches on the API key. White-list responses
     * only toast, the white check updates nothing specific, and the remaining keys update the
     * reminder and follow button.
     */
    private SimpleRequestListener relationlistener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj request) {
            dismissAttentionDialog();
            KShareUtil.dismissAlerDialog(loadingDialog);
            // The reminder button is visible only while following. It uses INVISIBLE rather than
            // GONE so the layout keeps its space.
            if (userRelationship.isFollow) {
                ivWarnBtn.setVisibility(View.VISIBLE);
            } else {
                ivWarnBtn.setVisibility(View.INVISIBLE);
            }
            if (request.getAPIKey() == APIKey.APIKey_UserWhite_Add || request.getAPIKey() == APIKey.APIKey_UserWhite_Del) {
                Toaster.showLong(getActivity(), getResources().getString(R.string.succeed));
            } else if (request.getAPIKey() != APIKey.APIKey_UserWhite_Check) {
                // A new follow shows a hint bubble on the reminder button for 2500 ms; an unfollow
                // hides the button.
                if (request.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow) {
                    ivWarnBtn.setVisibility(View.VISIBLE);
                    showPopupwindowForSubscrib(getResources().getString(R.string.dynamic_warn), ivWarnBtn, 2500);
                } else if (request.getAPIKey() == APIKey.APIKey_UserRelationship_SetUnfollow) {
                    ivWarnBtn.setVisibility(View.INVISIBLE);
                }
                // The toast in switchWarnState is only shown when the response came from a
                // subscribe or unsubscribe the user just made.
                if (request.getAPIKey() == APIKey.APIKey_USER_SUBSCRIBE || request.getAPIKey() == APIKey.APIKey_USER_UNSUBSCRIBE) {
                    switchWarnState(userRelationship.isFollow, userRelationship.subscribing, true);
                } else {
                    switchWarnState(userRelationship.isFollow, userRelationship.subscribing, false);
                }

                // Only follow-type responses reach here, so request is userRelationship and its
                // flags describe the target.
                setFollowBtnStatu((UserRelationship) request);
                // After the first relationship response, one black-list check is sent; its own
                // response passes through here again with isFirst already false.
                if (isFirst && getActivity() != null && !getActivity().isFinishing()) {
                    isFirst = false;
                    userRelationship.checkBlackWithMe(mAccount.uid);
                }
            }

            // When the target is on a mic seat, or is the admin of a Multi room, a refresh event
            // is posted so the live info follows the follow change.
            if(LiveRoomShareObject.getInstance().isMicUser(mAccount.uid) || LiveRoomShareObject.getInstance().isRightMicUser(mAccount.uid)) {
                EventBus.getDefault().post(FansEvent.REFRESH_LIVE_INFO);
            }

            if(RoomUtils.isAdminUser(mRoom, mAccount.uid) && mRoom.getRoomClass() == Room.RoomClass.Multi) {
                EventBus.getDefault().post(FansEvent.REFRESH_LIVE_INFO);
            }
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            // Failure clears both loading dialogs and shows the server error text; the button
            // states are left as they were.
            dismissAttentionDialog();
            KShareUtil.dismissAlerDialog(loadingDialog);
            Toaster.showLong(getActivity(), ContextError.getErrorString(request.getErrno(),
                    request.getErrObj()));
        }

    };

    /**
     * Cancels the delayed AttentionRun before closing the dialog, so a response within 500 ms
     * never shows it at all.
     */
    private void dismissAttentionDialog() {
        if (mHandler != null) {
            mHandler.removeCallbacks(attentionShowRun);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The popup is dismissed by mHandler after delayMills. Any exception from building or showing
     * it is swallowed and the popup is simply not shown.
     */
    private void showPopupwindowForSubscrib(String str, View view, long delayMills) {
        if (getActivity() == null)
            return;
        if (getActivity().isFinishing())
            return;
        try {
            ArrowPopWindows popWindows = new ArrowPopWindows(getActivity(), R.layout.popup_window_subscribing_for_zone, groupId -> {

            }, str, null);
            popWindows.customerViewByUserZone(R.drawable.arrow_down, R.drawable.arrow_bg, getActivity().getResources().getColor(R.color.white));
            popWindows.show(view, 2);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popWindows.dismiss();
                }
            }, delayMills);
        } catch (Exception e) {

        }
    }

    /**
     * Not following always shows the off icon. While following, the icon follows the subscription,
     * and showToast adds the matching toast text.
     */
    private void switchWarnState(boolean isFollow, boolean isSubscribe, boolean showToast) {
        if (!isFollow) {
            ivWarnBtn.setImageResource(R.drawable.tuisong_uncan_zone);
        } else {
            if (isSubscribe) {
                ivWarnBtn.setImageResource(R.drawable.tuisong_has_zone);
                if (showToast)
                    ToastUtils.show(getActivity(), "已开启动态提醒，您将收到该用户的上麦和发新歌通知");
            } else {
                ivWarnBtn.setImageResource(R.drawable.tuisong_uncan_zone);
                if (showToast)
                    ToastUtils.show(getActivity(), "已关闭动态提醒，不再收到该用户的上麦和发新歌通知");
            }
        }
    }

    /**
     * Four looks: blacked, mutual follow, not followed (accent background with a plus icon) and
     * one-way follow. The method returns when the button is not bound.
     */
    private void setFollowBtnStatu(UserRelationship request) {
        if (mFollowBtn == null)
            return;
        // Forcing isFollow to false on the relationship makes the next tap on the follow button go
        // to the unblack path instead of unfollow.
        if (request.isBlacked) {
            request.isFollow = false;
            if (null != getActivity()) {
                mFollowBtn.setText(getResources().getString(R.string.cancel_blcaked));
                mFollowBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mFollowBtn.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                mFollowBtn.setGravity(Gravity.CENTER);
            }
        } else {
            if (request.isFollow && request.isFollowed) {
                if (null != getActivity()) {
                    mFollowBtn.setText(getResources().getString(R.string.follow_followed));
                    mFollowBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mFollowBtn.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    mFollowBtn.setGravity(Gravity.CENTER);
                }
                mFollowBtn.setBackgroundResource(R.drawable.bb_medium_light_btn_bg_shape);
            } else if (!request.isFollow) {
                if (null != getActivity()) {
                    mFollowBtn.setText(getResources().getString(R.string.do_follow));
                    mFollowBtn.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getActivity(), R.drawable.nrm_attention_plus), null, null, null);
                    mFollowBtn.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                    mFollowBtn.setGravity(Gravity.CENTER_VERTICAL);
                }
                mFollowBtn.setBackgroundResource(R.drawable.bb_medium_accent_btn_bg_shape);
            } else {
                if (null != getActivity()) {
                    mFollowBtn.setText(getResources().getString(R.string.isfollowed));
                    mFollowBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mFollowBtn.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    mFollowBtn.setGravity(Gravity.CENTER);
                }
                mFollowBtn.setBackgroundResource(R.drawable.bb_medium_light_btn_bg_shape);
            }
        }
    }

    /**
     * Null-safe room VIP check; no room means false.
     */
    public boolean isVipUser(String uid) {
        if (mRoom != null) {
            return mRoom.isVip(uid);
        }
        return false;
    }

    /**
     * Follows or unfollows depending on the current flag; the loading dialog only appears if the
     * response takes longer than 500 ms.
     */
    private void attentionOrCancelAttention() {
        if (userRelationship == null) {
            return;
        }
        userRelationship.setListener(relationlistener);

        showAttentionDialogIfNeeded(userRelationship.isFollow);

        if (!userRelationship.isFollow) {
            // The follow is tagged with where the user sits: Primary for a room admin, Secondary
            // for the second-view mic, HostMic for the host mic, and null otherwise. The check
            // order decides which wins when several apply.
            LiveObjectController.LiveObjectIndex index = null;
            if (RoomUtils.isAdminUser(mRoom, mUser.mUid)) {
                index = LiveObjectController.LiveObjectIndex.Primary;
            } else if (mIsSecondMic) {
                index = LiveObjectController.LiveObjectIndex.Secondary;
            } else if (isHostMic(mUser.mUid)) {
                index = LiveObjectController.LiveObjectIndex.HostMic;
            }
            userRelationship.follow(mAccount.uid, "rid", mRoom.rid, index);
        } else {
            // subscribing is cleared locally because unfollowing also ends the reminder, and the
            // button then shows the off icon.
            userRelationship.unFollow(mAccount.uid);
            userRelationship.subscribing = false;
        }
    }

    /**
     * Replaces the stored runnable each time, so dismissAttentionDialog always cancels the latest
     * one.
     */
    private void showAttentionDialogIfNeeded(boolean isFollow) {
        attentionShowRun = new AttentionRun(loadingDialog).setIsFollow(isFollow);
        mHandler.postDelayed(attentionShowRun, 500);
    }

    /**
     * Static, so the delayed post holds only the loading dialog and not the fragment.
     */
    public static class AttentionRun implements Runnable {
        ProgressLoadingDialog dialog;
        boolean isFollow = false;

        public AttentionRun(ProgressLoadingDialog dialog) {
            this.dialog = dialog;
        }

        public Runnable setIsFollow(boolean isFollow) {
            this.isFollow = isFollow;
            return this;
        }

        /**
         * isFollow true means an unfollow is in progress, so the title string is chosen for that
         * case; false picks the follow text.
         */
        @Override
        public void run() {
            if (dialog == null)
                return;
            dialog.setTitle(isFollow ? dialog.getContext().getResources().getString(R.string.zone_confirmAttention) : dialog
                    .getContext().getResources().getString(R.string.deal_with_attention));
            dialog.show();
        }

    }

    /**
     * Only button id 102 continues to the unfollow; any other choice leaves the relationship
     * unchanged.
     */
    private void showItemClick() {
        MMAlert.showMyAlertDialog(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.dialog_zone_cancel_attention_title), R.string.ok, R.string.cancel,
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 102) {
                            attentionOrCancelAttention();
                        }
                    }
                });
    }

    /**
     * Re-checks connect-mic permission because the shared state can change after the button was
     * shown.
     */
    public void showConnectMicPopup() {
        if (getActivity() == null) return;
        if (!LiveRoomShareObject.getInstance().canDoConnectMic()) {
            Toaster.showShortAtCenter(getActivity(), getResources().getString(R.string.can_not_connect_mic));
            return;
        }

        // A new full-screen dialog is built on every call.
        final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_record_type, null);
        dialog.setContentView(inflate);

        dialog.setCanceledOnTouchOutside(true);

        if (dialog.isShowing()) {
            dialog.cancel();
        } else {
            // Every button cancels the popup first. The close button matches neither id, so it
            // only closes.
            View.OnClickListener itemsOnClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    int id = v.getId();
                    if (id == R.id.btn_video_on_mic) {
                        doConnectMic(VIDEO_CONNECT_MIC);
                    } else if (id == R.id.btn_audio_on_mic) {
                        doConnectMic(AUDIO_CONNECT_MIC);
                    }
                }
            };

            // 设置按钮监听
            inflate.findViewById(R.id.btn_video_on_mic).setOnClickListener(itemsOnClick);
            ((TextView) inflate.findViewById(R.id.btn_video_on_mic)).setText(R.string.video_connectmic);

            inflate.findViewById(R.id.btn_audio_on_mic).setOnClickListener(itemsOnClick);
            ((TextView) inflate.findViewById(R.id.btn_audio_on_mic)).setText(R.string.audio_connectmic);

            inflate.findViewById(R.id.btn_record_close).setOnClickListener(itemsOnClick);

            dialog.show();
        }
    }

    /**
     * Media choices passed from the popup into doConnectMic.
     */
    private static final int VIDEO_CONNECT_MIC = 0;
    private static final int AUDIO_CONNECT_MIC = 1;

    /**
     * Builds a multi-invite mic message for the target: video sets media to "V" and audio to
     * "audio". It posts the message as a MicEvent of type 19 and closes the card.
     */
    private void doConnectMic(int type) {
        MicMessage message = new MicMessage(MicMessage.MicType.MultiInviteMic, mRoom);
        message.mUid = mUser.mUid;

        if (type == VIDEO_CONNECT_MIC) {
            message.mMedia = "V";
        } else if (type == AUDIO_CONNECT_MIC) {
            message.mMedia = "audio";
        }
        EventBus.getDefault().post(new MicEvent(19, message));
        dismissAllowingStateLoss();
    }
}
