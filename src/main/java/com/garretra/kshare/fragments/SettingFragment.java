/*
 * Builds the settings screen: it shows rows and toggles that depend on the current account and on
 * stored preferences, and sends each tap to another screen or to a local action. onCreate binds
 * the MessageCenter service and creates the loading dialog. onCreateView binds the views, then
 * initView wires listeners and sets the toggles from RecordParams, VideoUtils and ThemeUtils.
 * onResume redraws the layout for the logged-in or anonymous state. Taps are dispatched in
 * onClick. Logout resets the session's notify counters and tells the message center binder about
 * the user change. Cache clearing runs on a worker thread that reports to the main-thread handler.
 */
package com.garretra.kshare.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.AccountManagerActivity;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.hepai.HePaiFragment;
import cn.symetix.gallavia.record.realtime.theme.ThemeConstant;
import cn.symetix.gallavia.record.realtime.theme.ThemeResDownload;
import cn.symetix.gallavia.ui.AboutActivity;
import cn.symetix.gallavia.ui.ManagerStorageActivity;
import cn.symetix.gallavia.ui.SettingAboutActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.MyToggleButtonRed;
import cn.symetix.gallavia.zone.EditProfileActivity;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.EggsActivity;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.NetworkCheckActivity;
import com.garretra.kshare.Session;
import com.garretra.kshare.childmode.ChildModeSettingActivity;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.ProgressTextBar;

import tv.danmaku.ijk.media.IJKCacheUtil;

/**
 * 系统设置
 *
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, RequestObj.RequestListener {

    public  static final int REQ_VIP = 1122;

    private View root_view;

    @BindView(R.id.btnToLogin)
    RelativeLayout btnLogin;

    @BindView(R.id.btnToAccountManager)
    RelativeLayout btnAccountManager;

    /**
     * Holds the binder only while the MessageCenter service is connected, and is null otherwise.
     * Every use is guarded by a null check, so a tap made before the connection arrives skips the
     * ChangeUser call.
     */
    private MessageCenter.MessageCenterBinder mMessageCenterBinder;

    /**
     * Created once in onCreate. It is shown when a request reports to this fragment as its
     * listener, and cancelled when that request finishes or fails.
     */
    private ProgressLoadingDialog progressLoading;

    /**
     * Sets and clears mMessageCenterBinder as the service connects and disconnects. The cast
     * assumes MessageCenter returns a MessageCenterBinder from onBind.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMessageCenterBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMessageCenterBinder = (MessageCenter.MessageCenterBinder) service;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built before the service bind and is not guarded by the getActivity() null
        // check below.
        this.progressLoading = new ProgressLoadingDialog(getActivity(), "loading");
        if (null != getActivity()) {
            Intent messageService = new Intent(getActivity(), MessageCenter.class);
            // BIND_AUTO_CREATE starts the service if it is not running. The matching unbindService
            // is in onDestroy, and both calls are skipped when the fragment has no activity.
            getActivity().bindService(messageService, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's layout params from the XML are not
        // applied against a container. preContentView supplies the layout id.
        root_view = (ViewGroup) inflater.inflate(preContentView(), null);
        // Binding has to happen before initView and initData, because both read @BindView fields
        // such as btnLogin, uiSetBtn and vipLayout. Those fields are null until bind runs.
        ButterKnife.bind(this, root_view);
        initView(root_view);
        initData();
        return root_view;
    }

    @Override
    public void onDestroy() {
        if (null != getActivity()) {
            getActivity().unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    @BindView(R.id.manager_storage_layout)
    ViewGroup manager_storage_layout;

    protected void initView(View root) {
        account_no_bound_phone_tip = root.findViewById(R.id.account_no_bound_phone_tip);
        //通用TittleBar
        btnBack = root.findViewById(R.id.id_common_tittle_bar_back_btn);
        btnConfirm = (Button) root.findViewById(R.id.id_common_tittle_bar_confirm_btn);
        tvTitle = (TextView) root.findViewById(R.id.id_common_tittle_bar_title_tv);
        tvTitle.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnAccountManager.setOnClickListener(this);
        root.findViewById(R.id.setting_layout_use_deal_with).setOnClickListener(this);
        root.findViewById(R.id.setting_layout_clearcache).setOnClickListener(this);
        root.findViewById(R.id.setting_layout_playing).setOnClickListener(this);

        root.findViewById(R.id.setting_layout_net_check).setOnClickListener(this);

        root.findViewById(R.id.setting_layout_about).setOnClickListener(this);
        root.findViewById(R.id.setting_layout_privacy).setOnClickListener(this);
        root.findViewById(R.id.setting_layout_agreement).setOnClickListener(this);
        root.findViewById(R.id.setting_layout_grade).setOnClickListener(this);
        root.findViewById(R.id.setting_uiset_btn_bg).setOnClickListener(this);
        root.findViewById(R.id.setting_echo_btn_bg).setOnClickListener(this);
        root.findViewById(R.id.setting_faceu_btn_bg).setOnClickListener(this);

        root.findViewById(R.id.setting_video_animal_btn_bg).setOnClickListener(this);

        root.findViewById(R.id.setting_tuisong_btn_bg).setOnClickListener(this);
        root.findViewById(R.id.setting_layout_manager_storage).setOnClickListener(this);
        // The "evaluationed" flag stays false until the rating row is tapped. It selects the
        // new-badge mode: 0 once the app has been rated, and 1 before that.
        if (PreferencesUtils.loadPrefBoolean(getActivity(), "evaluationed", false)) {
            KShareUtil.setNewIcon(0, mSettingNewView);
        } else {
            KShareUtil.setNewIcon(1, mSettingNewView);
        }

        root.findViewById(R.id.setting_layout_suggest).setOnClickListener(this);
        setting_layout_tuisong = root.findViewById(R.id.setting_layout_tuisong);
        // tuiSongSetting is created here when this first pass sees a logged-in account, otherwise
        // in onResume once logged in. The push row it backs is hidden for anonymous users in onResume.
        if (!Session.getCurrentAccount().isAnonymous()) {
            setting_layout_tuisong.setVisibility(View.VISIBLE);
            tuiSongSetting = new UserRelationship();
            tuiSongSetting.setListener(relationlistener);
            tuiSongSetting.getTuiSongSetting();
        }
        // The theme toggle is checked when the current theme is not the light one, and the same
        // rule is used after a theme switch in onClick.
        uiSetBtn.setChecked(!ThemeUtils.getInstance().isLightTheme());
        echoBtn.setChecked(RecordParams.getInstance().isSupportOpenSL());
        if (VideoUtils.isSupportNewFaceU()) {
            setting_faceu_layout.setVisibility(View.VISIBLE);
        } else {
            setting_faceu_layout.setVisibility(View.GONE);
        }
        // When only OpenSL is supported, the echo row and its tap target are both hidden, so the
        // echo toggle cannot be changed from here.
        if (RecordParams.getInstance().isOnlySupportOpenSL()) {
            setting_layout_echo.setVisibility(View.GONE);
            root.findViewById(R.id.setting_echo_btn_bg).setVisibility(View.GONE);
        }
        faceuBtn.setChecked(VideoUtils.isUseNewFaceU());
        coverAnimalBtn.setChecked(VideoUtils.isUseCoverAnimal());

        root.findViewById(R.id.privateLayout).setOnClickListener(this);

        root.findViewById(R.id.setting_child_mode).setOnClickListener(this);

        vipLayout.setOnClickListener(this);

        if (getActivity() != null) {
            // The VIP icon URL comes from the account extension. It is loaded only while the
            // fragment is attached, because Glide needs a live activity.
            GlideApp.with(getActivity()).load(Session.getCurrentAccount().getExtension().vip_icon).into(iv_vip_level);
        }
        iv_feedback_notify_count = root.findViewById(R.id.iv_feedback_notify_count);

        setting_lagout.setOnClickListener(this);

        // Keeps the rule that the echo toggle on means the new FaceU toggle is on too. If a stored
        // state breaks it, FaceU is switched on and saved through VideoUtils. onClick keeps the
        // same rule when either toggle is tapped.
        if (echoBtn.isChecked() && !faceuBtn.isChecked()) {
            VideoUtils.setUseFaceU(true);
            faceuBtn.setChecked(true);
        }

        // SDK_INT > Q (29) means API 30 or later, and targetSdkVersion > P (28) means 29 or later. The
        // storage manager row appears only when both hold.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q && getContext().getApplicationInfo().targetSdkVersion > android.os.Build.VERSION_CODES.P) {
            manager_storage_layout.setVisibility(View.VISIBLE);
        } else {
            manager_storage_layout.setVisibility(View.GONE);
        }
    }

    /**
     * The private-message row is shown only when all three hold: the account is not anonymous,
     * SimpleUserList.roomProperty is loaded, and its privacy_switch equals 1. In every other case,
     * including a null roomProperty, the row is hidden. Its click listener is attached only when
     * the row is shown.
     */
    void checkPrivacySetting() {
        if (!Session.getCurrentAccount().isAnonymous() && SimpleUserList.roomProperty != null) {
            if (SimpleUserList.roomProperty.privacy_switch == 1) {
                setting_privacy_msg.setVisibility(View.VISIBLE);
                setting_privacy_msg.setOnClickListener(this);
            } else {
                setting_privacy_msg.setVisibility(View.GONE);
            }
        } else {
            setting_privacy_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the shared title bar: the back button is shown and the confirm button is hidden. It
     * also resets the hidden title-tap counter to 0, so the count starts over each time the view
     * is created.
     */
    protected void initData() {
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        btnConfirm.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.setting));
        mEggsClickNum = 0;
        updateFeedBackNotify();
    }

    /**
     * Asks for a refresh of the feedback notify count, but only for a logged-in account. When the
     * request finishes, the badge reads count_feedback from the shared session's notify numbers,
     * not from the request object. A count above 0 shows the badge. Zero or a negative count hides
     * it with INVISIBLE, which keeps its layout space.
     */
    private void updateFeedBackNotify() {
        Account current_account = Session.getCurrentAccount();

        if (!current_account.isAnonymous()) {
            current_account.updateFeedBackNotifyNum();
            current_account.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    int feedback_notify_num = Session.getSharedSession().getNotifyNum().count_feedback;
                    ULog.out("feedback_notify_num:" + feedback_notify_num);
                    if (feedback_notify_num > 0) {
                        iv_feedback_notify_count.setVisibility(View.VISIBLE);
                    } else {
                        iv_feedback_notify_count.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Runs on every return to the screen, so a login or logout made in another activity is
     * reflected here. The account field is refreshed first because the VIP click later reads
     * account.uid from it.
     */
    @Override
    public void onResume() {
        super.onResume();
        account = Session.getCurrentAccount();
        showDefaultStadus(account);
        // Anonymous users get the login row only. The user info, account manager, push, VIP and
        // logout rows are all hidden.
        if (Session.getCurrentAccount().isAnonymous()) {
            setting_userinfo.setVisibility(View.GONE);
            tvLogin.setText(R.string.setting_login);
            btnLogin.setVisibility(View.VISIBLE);
            btnAccountManager.setVisibility(View.GONE);
            setting_layout_tuisong.setVisibility(View.GONE);
            vipLayout.setVisibility(View.GONE);
            setting_lagout_layout.setVisibility(View.GONE);
        } else {
            setting_userinfo.setVisibility(View.VISIBLE);
            setting_userinfo.setOnClickListener(this);
            btnAccountManager.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
            setting_layout_tuisong.setVisibility(View.VISIBLE);
            // Creates the push-setting request only once per fragment instance. It is created here
            // if initView ran while the user was anonymous, and its result updates tuisongBtn
            // through relationlistener.
            if (null == tuiSongSetting) {
                tuiSongSetting = new UserRelationship();
                tuiSongSetting.setListener(relationlistener);
                tuiSongSetting.getTuiSongSetting();
            }
            // The tip about binding a phone number appears when the account's phone is null or
            // empty.
            if (TextUtils.isEmpty(Session.getCurrentAccount().phone)) {
                account_no_bound_phone_tip.setVisibility(View.VISIBLE);
            } else {
                account_no_bound_phone_tip.setVisibility(View.GONE);
            }
            vipLayout.setVisibility(View.VISIBLE);
            setting_lagout_layout.setVisibility(View.VISIBLE);
        }
        checkPrivacySetting();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_common_tittle_bar_back_btn:
                if (null != getActivity()) {
                    getActivity().finish();
                }
                break;
            case R.id.id_common_tittle_bar_title_tv:
                // Uses a post-increment, so taps 1 to 6 compare 0 to 5 and do nothing. Tap 7
                // compares 6 against 5 and opens EggsActivity, and every later tap opens it again.
                // The counter is reset only in initData.
                if ((mEggsClickNum++) > 5) {
                    EggsActivity.launch(getActivity());
                }
                break;
            case R.id.setting_userinfo:
                if (!Session.getCurrentAccount().isAnonymous()) {
                    EditProfileActivity.launch(getActivity(), Session.getCurrentAccount());
                }
                break;
            case R.id.setting_layout_account_manager:
                AccountManagerActivity.launch(getActivity());
                break;
            case R.id.setting_layout_use_deal_with:
                GuangChang.Item it = new GuangChang.Item();
                it.url = UrlConfig.getConfigUrl("common_help_and_feedback");
                // The help URL is built from the config key, and then its access URL is signed
                // before the web view opens it.
                String url = it.getAccessUrl();
                // 为url附加签名
                url = UIUtils.addSigToUrl(url);
                SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("意见反馈").url(url));
                break;
            case R.id.setting_layout_agreement:
                // The last argument is a bundled asset page. It is passed together with the
                // configured URL, presumably for SettingAboutActivity to use in place of that URL.
                SettingAboutActivity.launch(getActivity(), getString(R.string.setting_default_agreement), UrlConfig.getConfigUrl("common_acallow"), false, "file:///android_asset/html/agreement.html");
                break;
            case R.id.setting_layout_privacy:
                SettingAboutActivity.launch(getActivity(), getString(R.string.setting_privacy_tip), UrlConfig.getConfigUrl("common_privacy"), false, "file:///android_asset/html/privacy.html");
                break;

            case R.id.setting_layout_playing:
                CommonFragmentActivity.launch(getContext(), PlaySetFragment.class);
                break;

            case R.id.setting_layout_net_check:
                NetworkCheckActivity.launch(getActivity());
                break;

            case R.id.setting_layout_about:
                AboutActivity.launch(getActivity());
                break;
            case R.id.setting_layout_recomend:
                SettingAboutActivity.launch(getActivity(), getResources().getString(R.string.setting_default_recommend), recommendUrl);
                break;
            case R.id.setting_layout_clearcache:
                this.clearCacheDialog();
                break;
            case R.id.setting_layout_grade:
                try {
                    // Opens the store listing for this app through the market scheme. If no app
                    // can handle the intent, the exception is caught and printed. The
                    // "evaluationed" flag is still saved and the badge still switched to mode 0,
                    // so the badge clears whether or not the store opened.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PreferencesUtils.savePrefBoolean(getActivity(), "evaluationed", true);
                KShareUtil.setNewIcon(0, mSettingNewView);
                break;
            case R.id.setting_layout_loginorlogout:
                // This path removes the account right away, with no confirmation dialog. It also
                // does not reset the notify counters or clear cookies the way logout() does, and
                // it notifies the message center only if the binder is connected.
                if (Session.getCurrentAccount().isAnonymous()) {
                    LoginByThirdActivity.launch(getActivity(), "设置");
                } else {
                    KShareUtil.showToast(getActivity(), "您退出了!");
                    Session.getSharedSession().deleteAccount();
                    account = Session.getSharedSession().getAccount();
                    showDefaultStadus(account);
                    if (null != mMessageCenterBinder) {
                        mMessageCenterBinder.ChangeUser();
                    }

                }
                break;
            case R.id.setting_tuisong_btn_bg:
                // Depends on tuiSongSetting having been created, which happens only for a
                // logged-in account. The push row is visible only in that state. The request's
                // listener, relationlistener, refreshes the toggle when it finishes.
                if (tuiSongSetting.receive_subscription) {
                    tuiSongSetting.closeTuiSong();
                } else {
                    tuiSongSetting.openTuiSong();
                }
                break;
            case R.id.setting_uiset_btn_bg:
                boolean lightTheme = ThemeUtils.getInstance().isLightTheme();
                // Switches the theme colour index between 1 and 0 based on whether the theme is
                // light now. The activity is then recreated so the new colours are applied to
                // every view.
                if (ThemeUtils.getInstance().isLightTheme()) {
                    ThemeUtils.getInstance().setCurrentThemeColor(1);
                } else {
                    ThemeUtils.getInstance().setCurrentThemeColor(0);
                }
                uiSetBtn.setChecked(!ThemeUtils.getInstance().isLightTheme());
                getActivity().recreate();
                break;
            case R.id.setting_echo_btn_bg: {
                // Flips the OpenSL echo setting in RecordParams and saves the new value under
                // "record_opensl_v2", so it survives a restart. The toggle then reads the value
                // back from RecordParams and is not set directly.
                boolean isOpenSL = RecordParams.getInstance().isSupportOpenSL();
                RecordParams.getInstance().setEchoSet(!isOpenSL);
                if (getActivity() != null) {
                    PreferencesUtils.savePrefBooleanWriteable(getActivity(), "record_opensl_v2", !isOpenSL);
                }
                echoBtn.setChecked(RecordParams.getInstance().isSupportOpenSL());
                // Turning echo on while FaceU is off shows a tip and then runs the FaceU case
                // through onClick. Because isUseNewFaceU is false, that case does not return
                // early, so FaceU is switched on.
                if (echoBtn.isChecked() && !faceuBtn.isChecked()) {
                    KShareUtil.showToast(getActivity(), getContext().getString(R.string.setting_default_newversion_tip));
                    onClick(root_view.findViewById(R.id.setting_faceu_btn_bg));
                }
                break;
            }
            case R.id.setting_faceu_btn_bg: {
                boolean isUseNewFaceU = VideoUtils.isUseNewFaceU();
                // FaceU cannot be turned off while echo is on. The method returns before changing
                // anything, which keeps the rule that echo on means FaceU on.
                if (isUseNewFaceU && echoBtn.isChecked()) {
                    KShareUtil.showToast(getActivity(), getContext().getString(R.string.setting_default_newversion_tip));
                    return;
                }
                VideoUtils.setUseFaceU(!isUseNewFaceU);
                faceuBtn.setChecked(VideoUtils.isUseNewFaceU());
                break;
            }
            case R.id.setting_video_animal_btn_bg:
                VideoUtils.setUserCoverAnimal(!VideoUtils.isUseCoverAnimal());
                coverAnimalBtn.setChecked(VideoUtils.isUseCoverAnimal());
                break;
            case R.id.setting_logout:
                logout();
                break;
            case R.id.privateLayout:
                CommonFragmentActivity.launch(getContext(), PrivateSettingFragment.class);
                break;
            case R.id.vipLayout:
                // The VIP detail URL is signed first, and then the uid from the account field set
                // in onResume is appended with "&".
                String vipUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Vip_Detail));
                vipUrl += "&uid=" + account.uid;
                SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().url(vipUrl));
                break;
            case R.id.setting_layout_manager_storage:
                ManagerStorageActivity.lanuch(getActivity());
                break;
            case R.id.setting_child_mode:
                // Anonymous users are sent to login. Logged-in users open the child-mode settings
                // with the argument 1.
                if (Session.getCurrentAccount().isAnonymous()) {
                    LoginByThirdActivity.launch(getActivity());
                } else {
                    ChildModeSettingActivity.launch(getActivity(), 1);
                }
                break;
            case R.id.setting_privacy_msg:
                PrivateMsgFragment.launch(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before logging out. Only the button value 102 goes ahead, and only
     * when the current account is not anonymous. Any other button does nothing.
     */
    private void logout() {
        MMAlert.showMyAlertDialog(getActivity(), getString(R.string.alert), getString(R.string.alert_logout_title), R.string.alert_logout,
                R.string.cancel, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 102) {
                            if (!Session.getCurrentAccount().isAnonymous()) {
                                KShareUtil.showToast(getActivity(), "您退出了!");
                                // Sets every notify counter in the shared session to zero and the
                                // notify uid to "-1". This stops the previous user's badge counts
                                // from showing after logout.
                                Session.getSharedSession().getNotifyNum().notifyReply = 0;
                                Session.getSharedSession().getNotifyNum().notifyat = 0;
                                Session.getSharedSession().getNotifyNum().notifyFans = 0;
                                Session.getSharedSession().getNotifyNum().notifyFanchang = 0;
                                Session.getSharedSession().getNotifyNum().notifyMessage = 0;
                                Session.getSharedSession().getNotifyNum().notifyInterval = 0;
                                Session.getSharedSession().getNotifyNum().notifySnsSina = 0;
                                Session.getSharedSession().getNotifyNum().notifySnsQQWeiBo = 0;
                                Session.getSharedSession().getNotifyNum().notifyRecevingGift = 0;
                                Session.getSharedSession().getNotifyNum().notifyClubApply = 0;
                                Session.getSharedSession().getNotifyNum().friend_topic = 0;
                                Session.getSharedSession().getNotifyNum().friend_first_topic = 0;
                                Session.getSharedSession().getNotifyNum().family_topic = 0;
                                Session.getSharedSession().getNotifyNum().sysytemMessage_Lixian = 0;
                                Session.getSharedSession().getNotifyNum().count_GiftUnRead = 0;
                                Session.getSharedSession().getNotifyNum().count_FanWenUnRead = 0;
                                Session.getSharedSession().getNotifyNum().uid = "-1";// 未登陆设置
                                // The broadcasts, the account logout and deletion, the cookie
                                // clearing and the ChangeUser call all need an attached activity,
                                // and all are skipped when the fragment is detached. The counter
                                // reset above and the IM logout below run either way. Logout is
                                // called on the account before deleteAccount removes it from the
                                // session.
                                if (null != getActivity()) {
                                    getActivity().sendBroadcast(new Intent("tuichuzhanghao"));
                                    Session.getSharedSession().getAccount().logout();
                                    Session.getSharedSession().deleteAccount();
                                    clearWebViewCache();
                                    if (null != mMessageCenterBinder)
                                        mMessageCenterBinder.ChangeUser();
                                    getActivity().sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                                }
                                TxImManager.getInstance().outLogintxIm();
                                // Calls onResume directly to redraw the screen in its anonymous
                                // state without waiting for a lifecycle event.
                                onResume();

                            }
                        }
                    }
                });
    }

    /**
     * CookieSyncManager.createInstance is called before CookieManager is used. removeSessionCookie
     * removes only session cookies and leaves persistent cookies in place.
     */
    private void clearWebViewCache() {
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
    }

    @Override
    public void onRequesting(RequestObj request) {


    }

    /**
     * Shows the loading dialog created in onCreate.
     */
    @Override
    public void onRequestStarted(RequestObj request) {
        this.progressLoading.show();

    }

    @Override
    public void onRequestFinished(RequestObj request) {
        this.progressLoading.cancel();
        KShareUtil.showToastJsonStatus(getActivity(), request);
        showDefaultStadus((Account) request);

    }

    @Override
    public void onRequestCancel(RequestObj request) {
    }

    @Override
    public void onRequestFailed(RequestObj request) {
        this.progressLoading.cancel();
        KShareUtil.showToastJsonStatus(getActivity(), request);
    }

    /**
     * Picks the login or logout label by whether userName is empty. It then loads the avatar,
     * using default_ovaled when loading fails, and sets the full name. An OutOfMemoryError from
     * the image load is caught and answered with System.gc(), so the screen stays up without the
     * avatar.
     */
    private void showDefaultStadus(Account account) {
        if (CommonUtil.stringIsNull(account.userName)) {
            tvLogin.setText(R.string.setting_login);
        } else {
            tvLogin.setText(R.string.setting_logout);
        }
        try {
            GlideApp.with(getActivity()).load(account.getFace()).error(R.drawable.default_ovaled).into(setting_user_face);
            setting_user_name.setText(account.getFullName());
        } catch (OutOfMemoryError error) {
            System.gc();
        }
    }

    /**
     * Receives the push-setting results. The toggle is checked when receive_subscription is false,
     * and the same mapping is used whether the setting was fetched, opened or closed. A failed
     * request shows its error text in a long toast and leaves the toggle unchanged.
     */
    private SimpleRequestListener relationlistener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj request) {
            if (null != tuisongBtn) {
                tuisongBtn.setChecked(!tuiSongSetting.receive_subscription);
            }
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            Toaster.showLong(getActivity(), ContextError.getErrorString(request.getErrno(), request.getErrObj()));
        }

    };

    private Thread clearImageCache;
    private Dialog dialog;


    /**
     * A new dialog is created and shown on every tap. A new worker thread starts only when none
     * exists or the previous one has ended, so a tap during an ongoing clear opens a dialog
     * without starting a second clear. The content view is set after show(), once the dialog's
     * window is available.
     */
    private void clearCacheDialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.progressbar_cache_clear_image, null);
        ptb = (ProgressTextBar) view.findViewById(R.id.progressbar_notify_preload);
        dialog.getWindow().setContentView(view);
        if (null == clearImageCache || !clearImageCache.isAlive()) {
            clearImageCache = new Thread(new ClearImageCache());
            clearImageCache.start();
        }
    }

    /**
     * Runs off the main thread and reports back only through handler messages 999 (progress) and
     * 1000 (done). The outer catch sends 1000 on any failure so the dialog does not stay open.
     */
    private class ClearImageCache implements Runnable {
        @Override
        public void run() {
            try {
                // The handler is passed in so the clear can post progress and completion messages
                // to the main thread.
                KShareUtil.clearCache(getActivity(), handler);

                String kshare_theme_dir = ThemeConstant.getThemeTopDir(false);
                // The theme directory is first deleted through FileUtils and then with rm -rf.
                // Each shell call sits in its own empty catch, so a failed command does not skip
                // the steps after it.
                FileUtils.delete(kshare_theme_dir);
                try {
                    Runtime.getRuntime().exec("rm -rf " + kshare_theme_dir).waitFor();
                } catch (Exception e) {

                }
                try {
                    Runtime.getRuntime().exec("rm -rf " + HePaiFragment.getHePaiTmpFile()).waitFor();
                } catch (Exception e) {

                }
                // The stored theme key is removed and the default theme is extracted again after
                // the theme directory is deleted. If the extract ran first, the delete would
                // remove the files it had just written.
                SharedPreferencesUtil.removeSimpleString(KShareApplication.getInstance(), "__theme_powerpoint__");
                ThemeResDownload.extractDefaultTheme();
                IJKCacheUtil.clearAllCache();
                // 清除视频缓存
                KShareApplication.getProxy().clearCache();
            } catch (Exception e) {
                // Any exception in the steps above ends the run here. The message carries no obj,
                // so the handler dismisses the dialog and its unboxing of the null obj throws,
                // which the handler catches, so no size toast is shown.
                handler.sendEmptyMessage(1000);
            }
        }
    }

    private ProgressTextBar ptb;
    private int mEggsClickNum = 0;
    /**
     * Created on the main thread, so its messages are handled on that looper and can update the
     * dialog and progress bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            float totalMemory = 0f;
            switch (msg.what) {
                case 1000:
                    // Completion dismisses the dialog only if it is still showing. msg.obj is
                    // expected to be a Float holding the number of megabytes freed. A null obj or
                    // any other type throws inside the try and is ignored, so the toast is
                    // skipped.
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    try {
                        totalMemory = (Float) msg.obj;
                        KShareUtil.showToast(getActivity(), "本次清理" + totalMemory + "M空间");
                    } catch (Exception e) {

                    }
                    break;
                case 999:
                    // Progress messages carry the maximum in arg1 and the current value in arg2.
                    // For example, arg1 = 40 and arg2 = 10 show the bar a quarter full. The update
                    // is skipped when ptb is null, that is, when the dialog view has not been
                    // inflated yet.
                    int max = msg.arg1;
                    int progress = msg.arg2;
                    if (ptb != null) {
                        ptb.setMax(max);
                        ptb.setProgress(progress);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @BindView(R.id.setting_faceu_layout)
    View setting_faceu_layout;
    ImageView iv_feedback_notify_count;

    /**
     * The account as of the last onResume, or as of a login-or-logout tap, which replaces it with
     * the session's account after deletion.
     */
    private Account account;
    @BindView(R.id.setting_user_profile)
    TextView setting_user_profile;

    @BindView(R.id.setting_userinfo)
    View setting_userinfo;

    @BindView(R.id.setting_lagout_layout)
    ViewGroup setting_lagout_layout;

    @BindView(R.id.setting_lagout)
    View setting_lagout;
    @BindView(R.id.account_no_bound_phone_tip)
    View account_no_bound_phone_tip;
    private View btnBack;
    private Button btnConfirm;
    private TextView tvTitle;
    @BindView(R.id.login_to)
    TextView tvLogin;
    @BindView(R.id.setting_user_face)
    ImageView setting_user_face;
    @BindView(R.id.setting_user_name)
    TextView setting_user_name;
    @BindView(R.id.setting_suggest_new)
    TextView mSettingNewView;
    @BindView(R.id.btn_tuisong)
    MyToggleButtonRed tuisongBtn;
    @BindView(R.id.setting_layout_tuisong)
    View setting_layout_tuisong;
    @BindView(R.id.setting_layout_echo)
    View setting_layout_echo;
    @BindView(R.id.btn_theme_set)
    MyToggleButtonRed uiSetBtn;
    @BindView(R.id.setting_echo_btn)
    MyToggleButtonRed echoBtn;

    @BindView(R.id.setting_faceu_btn)
    MyToggleButtonRed faceuBtn;
    @BindView(R.id.setting_video_animal_btn)
    MyToggleButtonRed coverAnimalBtn;

    @BindView(R.id.iv_vip_level)
    ImageView iv_vip_level;
    @BindView(R.id.vipLayout)
    View vipLayout;

    @BindView(R.id.setting_privacy_msg)
    View setting_privacy_msg;

    /**
     * Opened by the recommend case in onClick.
     */
    private String recommendUrl = "http://www.musicapp.example/apptuijian.php?platform=android";

    /**
     * Null until a logged-in state is first seen in initView or onResume. After that it is kept
     * for the life of the fragment and backs the push toggle.
     */
    private UserRelationship tuiSongSetting;

    /**
     * Supplies the layout id that onCreateView inflates.
     */
    protected int preContentView() {
        return R.layout.frag_setting;
    }


}
