/*
 * Shows a slide-up profile panel for another room user over the current screen, with follow,
 * subscribe, mic-invite, message, gift, album, room-jump and moderation actions. show() builds the
 * views and starts the entry animations. It first renders what the User object already carries,
 * then fires account, album and relationship requests. Their listeners re-render the panel and the
 * follow and alert buttons. mAccount, accountAlbums, userRelationship and userRelationWithe are
 * the shared state that the requests fill and the click handlers read. finish() tears everything
 * down once and clears mActivity, so show() must run before finish().
 */
package cn.symetix.gallavia.room;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.MicMessage.MicType;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.RoomUtil.OperationType;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.IdentityView;
import cn.symetix.gallavia.widget.TurnRoomDialog;
import cn.symetix.gallavia.zone.ImageListActivity;

import com.boelroy.arrowpopwindows.lib.ArrowPopWindows;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.AlertAdapter.MenuItem;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.MMAlert.OnAlertSelectId;
import com.garretra.kshare.widget.MMAlert.onItemClickListener;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Not a View itself: it owns the full-screen FrameLayout overlay mContent and is the click
 * listener for that backdrop and for every button in the inflated panel.
 */
public class LiveUserDialog2 implements View.OnClickListener {

	private static final String TAG = "LiveUserDialog";

	/**
	 * Media choice passed to doConnectMic; together with VIDEO_CONNECTMIC (0) it selects the media
	 * string sent in the invite.
	 */
	private static final int AUDIO_CONNECTMIC = 1;

	private Activity mActivity;

    /**
     * A second Account that carries only the target uid and is used only for the album request;
     * onClick reads its albums list to decide between a toast and opening the album screen.
     */
    public Account accountAlbums;

	/**
	 * Menu built by showPopupWindow; finish() cancels it if it is still open.
	 */
	private Dialog mMoreDialog;

	private User mUser;

	private FrameLayout mContent = null;

	private ProgressLoadingDialog loadingDialog;

	/**
	 * Posts the delayed AttentionRun; dissmissAttentionDialog removes it again.
	 */
	private Handler mHandler = new Handler();

	private Dialog mConnectMicDailog;

	private DisplayImageOptions options;

	private PopupWindow popupWindow;

	/**
	 * Makes finish() run its teardown only once; showInfToView also checks it so late responses do
	 * not touch removed views.
	 */
	boolean finishing = false;

	/**
	 * Follow, subscribe and black state between the viewer and the target, filled by
	 * relationlistener responses and read by the follow, alert and menu handlers.
	 */
	private UserRelationship userRelationship;
	/**
	 * Allow-mic white-list state, only queried in doAPI when the viewer is a room admin; otherwise
	 * isAddedWhiteList keeps its default value.
	 */
	private UserRelationship userRelationWithe;

    private View infoView;

	private Account mAccount;

	private Room room;

	private TextView mFollowBtn;
    private ImageView iv_warn_btn;
    private Calendar calendar;

	/**
	 * Created on the first host-mic action and reused, so its listener is attached once.
	 */
	private UserRelationship mHostMicRelation = null;

	/**
	 * Created on the first vice-admin action and reused in the same way.
	 */
	private UserRelationship mViceAdminRelation = null;

	private static final int VIDEO_CONNECTMIC = 0;

	/**
	 * Menu item codes stored in MenuItem.itemType and dispatched in the listener inside
	 * showPopupWindow; add and delete pairs share one handler that decides the direction from
	 * current state.
	 */
	private static final int TYPE_ALLOW_MIC = 0;
	private static final int TYPE_KICK_OUT = 1;
	private static final int TYPE_ADD_VICE = 2;
	private static final int TYPE_DEL_ALLOW_MIC = 3;
	private static final int TYPE_DEL_VICE = 4;
	private static final int TYPE_SHIELDING_CANCEL = 5;
	private static final int TYPE_SHIELDING = 6;
	private static final int TYPE_ADD_BLACKED = 7;
	private static final int TYPE_DEL_BLACKED = 8;
	private static final int TYPE_ADD_HOSTMIC = 9;
	private static final int TYPE_DEL_HOSTMIC = 10;

	/**
	 * Only copies the user into mAccount; no views or requests exist until show() is called.
	 */
	public LiveUserDialog2(Activity activity, User user, Room room) {
		super();
		mActivity = activity;
		options = ImageUtil.getOvalDefaultOption();
		this.room = room;
		initAccount(user);
	}

	/**
	 * Seeds a placeholder Account from the User so name, face, gender and the low-key flag can be
	 * drawn before the network answers; its uid is what every later request is keyed on.
	 */
	private void initAccount(User user) {
		this.mUser = user;
		mAccount = new Account();
		mAccount.uid = user.mUid;
		mAccount.nickname = user.mNickname;
		mAccount.setFullName(user.getFullName());
		mAccount.gender = user.mGender;
		mAccount.setFace(user.getFace(null));
		mAccount.getExtension().roomvip_lowkey = user.getExtension().roomvip_lowkey;
	}

	/**
	 * The order matters: initView creates mContent, which initData renders into, and initAnim must
	 * create animShow before the add step starts it.
	 */
	public void show(ViewGroup viewGroup) {
		initView();
		initAnim();
		initData();
		addViewToViewGroup(viewGroup);
	}

	public void show() {
		initView();
		initAnim();
		initData();
		addViewToActivity();
	}

	/**
	 * Returns true on the first call and false afterwards. It needs a prior show(), because
	 * mContent and its first child are dereferenced without a null check. After it runs, mActivity
	 * is null, and later listener callbacks that use it receive null.
	 */
	public boolean finish() {
		if (!finishing) {
			finishing = true;
			mContent.getChildAt(0).clearAnimation();
			mContent.clearAnimation();
			mContent.removeAllViews();
			mContent.setVisibility(View.GONE);
			// The parent is either the ViewGroup given to show(ViewGroup) or the activity content
			// frame from show().
			if (mContent.getParent() instanceof ViewGroup) {
				((ViewGroup) mContent.getParent()).removeView(mContent);
			}
			mContent = null;
			if (mMoreDialog != null) {
				if (mMoreDialog.isShowing()) {
					mMoreDialog.cancel();
				}
				mMoreDialog = null;
			}
			if (mConnectMicDailog != null) {
				if (mConnectMicDailog.isShowing()) {
					mConnectMicDailog.cancel();
				}
				mConnectMicDailog = null;
			}
			mActivity = null;
			System.gc();
			return true;
		}
		return false;
	}

	private void initView() {
		calendar = Calendar.getInstance();
		// One loading dialog shared by all listeners; each success and failure path dismisses it,
		// and AttentionRun and the white-list actions show it.
		loadingDialog = new ProgressLoadingDialog(mActivity, "Loading...");
		mContent = new FrameLayout(mActivity);
		// A translucent full-screen backdrop; because its listener is this, onClick treats a click
		// on mContent itself as a dismiss.
		mContent.setBackgroundResource(R.color.translucent);
		mContent.setOnClickListener(this);

        // consumes touches so taps on the panel do not close the dialog
        LinearLayout llPage = new LinearLayout(mActivity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };

        llPage.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lpLl = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pins the panel to the bottom edge, so the rest of the backdrop stays tappable for
        // closing.
        lpLl.gravity = Gravity.BOTTOM;
		llPage.setLayoutParams(lpLl);
		mContent.addView(llPage);

		infoView = LayoutInflater.from(mActivity).inflate(R.layout.live_user_dialog2, null);
        llPage.setBackgroundResource(R.color.white_translucent_95);

		mFollowBtn = ((TextView)infoView.findViewById(R.id.follow_btn));
        mFollowBtn.setOnClickListener(this);
        infoView.findViewById(R.id.connect_mic_btn).setOnClickListener(this);
        infoView.findViewById(R.id.turn_room).setOnClickListener(this);
        infoView.findViewById(R.id.sms_talk_btn).setOnClickListener(this);
        infoView.findViewById(R.id.send_gift_btn).setOnClickListener(this);
        infoView.findViewById(R.id.user_photos_btn).setOnClickListener(this);
        infoView.findViewById(R.id.user_head_image).setOnClickListener(this);
        infoView.findViewById(R.id.more_btn).setOnClickListener(this);

		infoView.findViewById(R.id.close_btn).setOnClickListener(this);
        iv_warn_btn = (ImageView) infoView.findViewById(R.id.iv_warn_btn);
        iv_warn_btn.setOnClickListener(this);
        iv_warn_btn.setVisibility(View.INVISIBLE);

        LinearLayout.LayoutParams lpWg = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpWg.setMargins(0, 0, 0, 0);
        infoView.setLayoutParams(lpWg);

        llPage.addView(infoView);
	}

	/**
	 * Moves the panel from one own-height below its place (Y fraction 1 to 0) up into position
	 * over 300 ms.
	 */
	private void initAnim() {
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				1f, Animation.RELATIVE_TO_SELF, 0f);
		animShow.setDuration(300);
	}

	/**
	 * Every case of the switch only breaks, so the operation type changes nothing here; the
	 * per-role choices are made in showPopupWindow.
	 */
	private void initData() {
		OperationType type = RoomUtil.getOperationType(Session
				.getCurrentAccount().uid, mUser.mUid);
		switch (type) {
		case Vice_Owner:
		case Vice_Vice:
		case Vice_Vip:
		case Owner_Owner:
		case Vip_Owner:
		case Vip_Vice:
		case User_Owner:
		case User_Vip:
		case User_Vice:
			break;

		case Vip_Vip:
		case Owner_Vip:
			break;

		case Vip_User:
		case Vice_User:
		case Owner_Vice:
		case User_User:
		case Owner_User:
			break;
		}

        // Must exist before doAPI, which attaches albumListener to it and starts the album
        // request.
        accountAlbums = new Account();
        accountAlbums.uid = mAccount.uid;

		// Draws the seeded data right away; accountListener draws again once full account info
		// arrives.
		showInfToView(false);
		doAPI();
	}

	private Animation animShow;

	/**
	 * Child 0 is the panel, so it slides up while the backdrop fades in with alpha_in.
	 */
	private void addViewToViewGroup(ViewGroup view) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		view.addView(mContent, params);
		mContent.getChildAt(0).clearAnimation();
		mContent.getChildAt(0).startAnimation(animShow);
		mContent.clearAnimation();
		mContent.startAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.alpha_in));
	}

	/**
	 * Same as addViewToViewGroup, but the overlay is attached to the activity's content area.
	 */
	private void addViewToActivity() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mActivity.addContentView(mContent, params);
		mContent.getChildAt(0).clearAnimation();
		mContent.getChildAt(0).startAnimation(animShow);
		mContent.clearAnimation();
		mContent.startAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.alpha_in));
	}

    /**
     * Renders mAccount into the panel and is a no-op once finish() has run. Face and name are set
     * only when non-empty, so seeded values stay if the response lacks them. An empty signature
     * falls back to default_signature.
     */
    private void showInfToView(boolean isGone)
    {
        if (mContent != null && !finishing)
        {
            ImageView face_pager_head_image = (ImageView) mContent.findViewById(R.id.user_head_image);
            if (!TextUtils.isEmpty(mAccount.getFace()))
            {
                ImageLoaderUtil.getInstance().displayImage(mAccount.getFace(), face_pager_head_image, options);
            }
            if(!TextUtils.isEmpty(mAccount.getFullName()))
            {
                ((TextView) mContent.findViewById(R.id.face_pager_nickname)).setText(mAccount.getFullName());
            }
            setSex(mContent);
            TextView face_pager_signature = ((TextView) mContent.findViewById(R.id.face_pager_signature));
			if (TextUtils.isEmpty(mAccount.signature)) {
				face_pager_signature.setText(mAccount.default_signature);
			} else {
				face_pager_signature.setText(mAccount.signature);
			}

			// Example: vip 0, empty city and no identity badge gives true, so the level string is
			// shown; with a city set or vip 1, it is not.
			boolean showIdentity = new IdentityView(mActivity).show(IdentityView.SHOW.SHOW_ALL, User.getUser(mAccount));
			boolean showLevelStr = mAccount.getExtension().vip == 0 && TextUtils.isEmpty(mAccount.city);

			// Builds the title row under ll_title: low-key flags, level, VIP badge when vip is
			// above 0, identity, city, and the pendant view, whose room-VIP flag comes from the
			// room.
			TitleController.getInstance("房间大头像2", mContent.findViewById(R.id.ll_title))
					.lowKey(mAccount.getExtension().lowkey, mAccount.getExtension().peerage_lowkey, mAccount.getExtension().roomvip_lowkey).iconSize(20f)
					.level(mAccount.mLevel).levelStr(mAccount.mLevelName, 12, Color.parseColor("#CCFFFFFF"))
					.showIfNeeded(!showIdentity && showLevelStr)
					.vip(mAccount.getExtension(), false).showIfNeeded(mAccount.getExtension().vip > 0)
					.identity(IdentityView.SHOW.SHOW_ALL, User.getUser(mAccount))
					.string(mAccount.city, 12, Color.parseColor("#CCFFFFFF"), 5, 0)
					.pendant(mContent.findViewById(R.id.pv), mAccount.getExtension(), RoomUtils.isVipUser(room, mAccount.uid), false);


			// Auth info, when present, takes the signature's place: icon and orange text are shown
			// and the signature is hidden.
			if (!TextUtils.isEmpty(mAccount.auth_info))
			{
			    ImageView authicon = (ImageView)mContent.findViewById(R.id.face_page_user_authicon);
			    TextView authtext = (TextView)mContent.findViewById(R.id.face_page_user_authtext);
			    ImageLoaderUtil.displayImageBg(authicon, mAccount.authIcon, ImageUtil.getDefaultLevelOption());
			    authtext.setTextColor(authtext.getContext().getResources().getColor(R.color.color_FF8A00));
			    authtext.setText(mAccount.auth_info);

			    authicon.setVisibility(View.VISIBLE);
			    authtext.setVisibility(View.VISIBLE);
			    face_pager_signature.setVisibility(View.GONE);
			}
			else
			{
				face_pager_signature.setVisibility(View.VISIBLE);
			}
        }
    }

	private void doAPI() {
		doAPI(false);
	}

	/**
	 * A uid of "-1" stands for the viewer, so the session account replaces mAccount and the album
	 * uid follows. Account info always bypasses the cache. The relationship objects are created
	 * once and share relationlistener. The follow query is skipped for anonymous viewers, and the
	 * white-list query runs only for admins.
	 */
	private void doAPI(boolean isNew) {
		ULog.d(TAG, "doAPI");
		if ("-1".equals(this.mAccount.uid)) {
			this.mAccount = Session.getCurrentAccount();
			accountAlbums.uid = this.mAccount.uid;
		}
		mAccount.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
		mAccount.setListener(accountListener);
        // On success, accountListener starts a second album request for the same uid.
        mAccount.getUserDialogInfo();
        accountAlbums.setListener(albumListener);
        accountAlbums.getUserAlbums();
		if (userRelationship == null) {
			userRelationship = new UserRelationship();
			userRelationship.setListener(relationlistener);
			userRelationWithe = new UserRelationship();
			userRelationWithe.setListener(relationlistener);
		}

		if (!Session.getCurrentAccount().isAnonymous()) {
			userRelationship.getRelationShipWithMe(mAccount.uid);
		}

		if (!Session.getCurrentAccount().isAnonymous() && RoomUtils.isAdminUser(room, Session.getCurrentAccount().uid)) {
			userRelationWithe.checkWhiteWithMe(mAccount.uid, room.rid);
		}
	}

	/**
	 * Only gender 1 gets the boy icon; any other value, including 0 or unset, gets the girl icon.
	 */
	private void setSex(View view) {
		if (mAccount.gender == 1)
			((ImageView) view.findViewById(R.id.face_pager_sex))
					.setImageResource(R.drawable.zone_image_boy);
		else
			((ImageView) view.findViewById(R.id.face_pager_sex))
					.setImageResource(R.drawable.zone_image_girl);
	}

    /**
     * Re-renders the panel from the filled mAccount and refreshes the albums; on failure it only
     * toasts the server error.
     */
    private SimpleRequestListener accountListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj rObj) {
            KShareUtil.dismissAlerDialog(loadingDialog);
            showInfToView(true);
            accountAlbums.getUserAlbums();
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
            Toaster.showLong(
                    mActivity,
                    ContextError.getErrorString(rObj.getErrno(),
                            rObj.getErrObj()));
            KShareUtil.dismissAlerDialog(loadingDialog);
        }
    };

    /**
     * Only closes the loading dialog; album data is read later from accountAlbums.albums in
     * onClick.
     */
    private SimpleRequestListener albumListener = new SimpleRequestListener()
    {

        @Override
        public void onRequestFinished(RequestObj rObj)
        {
            KShareUtil.dismissAlerDialog(loadingDialog);
        }

        @Override
        public void onRequestFailed(RequestObj rObj)
        {
            KShareUtil.dismissAlerDialog(loadingDialog);
        }

    };

	/**
	 * Ensures the black-status check is requested only once, after the first non-white-list
	 * relationship response.
	 */
	private boolean isFirst = true;

	/**
	 * Shared by both relationship objects, so it branches on the API key. White-list add or delete
	 * shows a success toast. A white-list check only updates the loading state and alert
	 * visibility. Every other key updates follow, alert and follow-button state. The first such
	 * response also requests black status; that reply returns here with isFirst already false, so
	 * it does not loop.
	 */
	private SimpleRequestListener relationlistener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			dissmissAttentionDialog();
			KShareUtil.dismissAlerDialog(loadingDialog);

			// The alert button is visible only while the viewer follows the target, and this is
			// re-evaluated on every response.
			if (userRelationship.isFollow) {
				iv_warn_btn.setVisibility(View.VISIBLE);
			} else {
				iv_warn_btn.setVisibility(View.INVISIBLE);
			}

			if (rObj.getAPIKey() == APIKey.APIKey_UserWhite_Add
					|| rObj.getAPIKey() == APIKey.APIKey_UserWhite_Del) {
				Toaster.showLong(mActivity, "操作成功");
			} else if (rObj.getAPIKey() != APIKey.APIKey_UserWhite_Check) {
				// A new follow also pops a hint bubble above the alert button for 2500 ms.
				if (rObj.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow) {
					iv_warn_btn.setVisibility(View.VISIBLE);

					MobclickAgent.onEvent(mActivity,
							"FocusSuccessedInLiveRoom");
					showPopupwindowForSubscrib("开启动态提醒，上麦、发歌不错过", iv_warn_btn, 2500);
				} else if (rObj.getAPIKey() == APIKey.APIKey_UserRelationship_SetUnfollow) {
					iv_warn_btn.setVisibility(View.INVISIBLE);
				}

				// Only subscribe and unsubscribe responses toast the new alert state; other keys
				// just redraw the icon.
				if (rObj.getAPIKey() == APIKey.APIKey_USER_SUBSCRIBE
						|| rObj.getAPIKey() == APIKey.APIKey_USER_UNSUBSCRIBE) {
					switchWarnState(userRelationship.isFollow,
							userRelationship.subscribing, true);
				} else {
					switchWarnState(userRelationship.isFollow,
							userRelationship.subscribing, false);
				}

				setFollowBtnStatu((UserRelationship) rObj);
				if (isFirst && mActivity != null && !mActivity.isFinishing()) {
					isFirst = false;
					userRelationship.checkBlackWithMe(mAccount.uid);
				}
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			dissmissAttentionDialog();
			KShareUtil.dismissAlerDialog(loadingDialog);
			Toaster.showLong(
					mActivity,
					ContextError.getErrorString(rObj.getErrno(),
							rObj.getErrObj()));
		}
	};

	/**
	 * Confirmation before unfollowing; 102 is the id MMAlert passes for the OK button, and any
	 * other id does nothing.
	 */
	private void showItemClick() {
		MMAlert.showMyAlertDialog(mActivity, mActivity
				.getString(R.string.alert), mActivity
				.getString(R.string.dialog_zone_cancel_attention_title),
				R.string.ok, R.string.cancel, new OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 102:// OK button
							attentionOrCancelAttention();
							break;
						}
						
					}
				});
	}

	/**
	 * Blacking needs confirmation, while un-blacking is sent at once. When isown is true and the
	 * host is a LiveRoomActivity, a confirmed black also kicks the user for 86400 s, which is 24
	 * hours. The result comes back through relationlistener, which redraws the follow button.
	 * mActivity must be a FragmentActivity for the dialog.
	 */
	private void blackOrCancelBlack(final boolean isown) {
		if(userRelationship != null) {
			userRelationship.setListener(relationlistener);
			if(!userRelationship.isBlacked) {
				MyDialogFragment df = (MyDialogFragment) MyDialogFragment.createBuilder(mActivity, ((FragmentActivity)mActivity).getSupportFragmentManager()).
						setTitle("拉黑").setMessage("确定将" + mUser.mNickname + "加入黑名单吗？").
						setNegativeButtonText(R.string.cancel).setPositiveButtonText(R.string.ok).show();
				df.setISimpleDialogListener(new ISimpleDialogListener() {
					@Override
					public void onPositiveButtonClicked(int requestCode) {
						userRelationship.addBlack(mAccount.uid);
						if(isown && mActivity instanceof LiveRoomActivity)
							((LiveRoomActivity)mActivity).kickOut(mUser, 86400);
					}

					@Override
					public void onNegativeButtonClicked(int requestCode) {

					}
				});

			} else {
				userRelationship.delBlack(mAccount.uid);
			}
		}
	}

	/**
	 * Gated by LiveRoomShareObject before anything is built; a new dialog is created on every
	 * call.
	 */
	public void showConnectMicPopup() {
		if (!LiveRoomShareObject.getInstance().canDoConnectMic()) {
			Toaster.showShortAtCenter(mActivity, "不能连麦");
			return;
		}
		Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null){
			dialog.getWindow().setBackgroundDrawableResource(
					R.color.transparent);
		}
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.layout_record_type, null);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.setCanceledOnTouchOutside(true);
		if (dialog.isShowing())
			dialog.cancel();
		else {
			View.OnClickListener mOnClickListener = new View.OnClickListener() {

				private Song cloneSong;

				@Override
				public void onClick(View v) {
					// Every button, including close, dismisses the dialog first; only the video
					// and audio ids go on to send an invite.
					dialog.cancel();
					switch (v.getId()) {
					case R.id.btn_video_on_mic:
						doConnectMic(VIDEO_CONNECTMIC);
						break;
					case R.id.btn_audio_on_mic:
						doConnectMic(AUDIO_CONNECTMIC);
					default:
						break;
					}

				}
			};

			View btnVideoConnect = view
					.findViewById(R.id.btn_video_on_mic);
			btnVideoConnect.setOnClickListener(mOnClickListener);
			((TextView) btnVideoConnect).setText(R.string.video_connectmic);

			View btnAudioConnect = view
					.findViewById(R.id.btn_audio_on_mic);
			btnAudioConnect.setOnClickListener(mOnClickListener);
			((TextView) btnAudioConnect).setText(R.string.audio_connectmic);

			view.findViewById(R.id.btn_record_close).setOnClickListener(
					mOnClickListener);

			dialog.show();
		}
	}

	/**
	 * Keeps the activity in a local before finish(), which clears mActivity. It then sends a
	 * MultiInviteMic for the target with media "V" for video or "audio". Outside a
	 * LiveRoomActivity, nothing happens.
	 */
	private void doConnectMic(int type) {
		if (mActivity instanceof LiveRoomActivity) {
			LiveRoomActivity ac = (LiveRoomActivity) mActivity;
			this.finish();
			MicMessage mic = new MicMessage(MicType.MultiInviteMic, room);
			mic.mUid = mUser.mUid;
			switch (type) {
			case VIDEO_CONNECTMIC:
				mic.mMedia = "V";
				break;
			case AUDIO_CONNECTMIC:
				mic.mMedia = "audio";
				break;
			}
			ac.sendSocketMessage(mic);
		}
	}

	/**
	 * Shows the "more" menu with the operations allowed for the current user.
	 */
	public void showPopupWindow() {
		// The black or unblack item is built up front, but only some roles add it.
		final List<MenuItem> lists = new ArrayList<MenuItem>();
		MenuItem blackItem;
		if(!userRelationship.isBlacked) {
			blackItem = new MenuItem(mActivity.getString(R.string.blacked), TYPE_ADD_BLACKED, 0);
		} else {
			blackItem = new MenuItem(mActivity.getString(R.string.blacked_cancel), TYPE_DEL_BLACKED, 0);
		}
		// 是否被屏蔽
		boolean isMask = PreferencesUtils.loadPrefBoolean(mActivity,
				PreferencesUtils.getMaskKey(mUser.mUid), false);
		// Hosts other than LiveRoomActivity are treated as Vice_Owner, which yields only shielding
		// and black items and never kick or vice options.
		OperationType mOperationType = RoomUtil.getOperationType(Session
				.getCurrentAccount().uid, mUser.mUid);

		if (!(mActivity instanceof LiveRoomActivity)) {
			mOperationType = OperationType.Vice_Owner;
		}

		// The host-mic item goes first. An admin can add or remove it, and a non-admin can only
		// remove their own (Owner_Owner) host-mic role. supportHostMic lets Owner_Owner still show
		// a menu.
		boolean supportHostMic = false;
		if (RoomUtils.isSupportHostMic(room)) {
			if(RoomUtils.isAdminUser(room, Session.getCurrentAccount().uid)) {
				supportHostMic = true;
				if(RoomUtils.isHostMic(room, mUser.mUid)) {
					lists.add(new MenuItem(mActivity.getString(R.string.del_hostmic), TYPE_DEL_HOSTMIC, 0));
				} else {
					lists.add(new MenuItem(mActivity.getString(R.string.add_hostmic), TYPE_ADD_HOSTMIC, 0));
				}
			} else if(RoomUtils.isHostMic(room, mUser.mUid)
					&& mOperationType == OperationType.Owner_Owner) {// 主持可以取消自身的主持
				supportHostMic = true;
				lists.add(new MenuItem(mActivity.getString(R.string.del_hostmic), TYPE_DEL_HOSTMIC, 0));
			}
		}

		ULog.d(TAG, "operationtype: " + mOperationType);
		switch (mOperationType) {

		case Owner_Owner:
			if(supportHostMic) {
				break;
			}
			// Owner_Owner with no host-mic item returns before any dialog is created.
			return;

		case Owner_Vice:
			if (isMask) {
				lists.add(new MenuItem(mActivity
						.getString(R.string.shielding_cancel),
						TYPE_SHIELDING_CANCEL, 0));
			} else {
				lists.add(new MenuItem(mActivity.getString(R.string.shielding),
						TYPE_SHIELDING, 0));
			}
			lists.add(new MenuItem(mActivity.getString(R.string.kick_out),
					TYPE_KICK_OUT, 0));
			lists.add(new MenuItem(mActivity.getString(R.string.del_vice),
					TYPE_DEL_VICE, 0));
			break;

		case Owner_Vip:
			if (isMask) {
				lists.add(new MenuItem(mActivity
						.getString(R.string.shielding_cancel),
						TYPE_SHIELDING_CANCEL, 0));
			} else {
				lists.add(new MenuItem(mActivity.getString(R.string.shielding),
						TYPE_SHIELDING, 0));
			}
			lists.add(new MenuItem(mActivity.getString(R.string.kick_out),
					TYPE_KICK_OUT, 0));
			lists.add(new MenuItem(mActivity.getString(R.string.add_vice),
					TYPE_ADD_VICE, 0));
			lists.add(blackItem);
			break;

		case Owner_User:
			// Example: an admin in a long-mic, host-mic room viewing an unmasked, non-white-listed
			// user. The list starts as [add host mic]. Allow mic is inserted at index 0, then
			// shielding, kick out, add vice and black are appended, for six items.
			if( room != null && room.isLongMic()) {// 常麦房间才有允许排麦按钮
				if(!userRelationWithe.isAddedWhiteList) {
					lists.add(
							0, new MenuItem(mActivity
									.getString(R.string.allow_mic),
									TYPE_ALLOW_MIC, 0));
				} else {
					lists.add(
							0, new MenuItem(
							(mActivity.getString(R.string.del_allow_mic)),
							TYPE_DEL_ALLOW_MIC, 0));
				}
			}
			if (isMask) {
				lists.add(new MenuItem(mActivity
						.getString(R.string.shielding_cancel),
						TYPE_SHIELDING_CANCEL, 0));
			} else {
				lists.add(new MenuItem(mActivity.getString(R.string.shielding),
						TYPE_SHIELDING, 0));
			}
			lists.add(new MenuItem(mActivity.getString(R.string.kick_out),
					TYPE_KICK_OUT, 0));
			lists.add(new MenuItem(mActivity.getString(R.string.add_vice),
					TYPE_ADD_VICE, 0));
			lists.add(blackItem);
			break;

		case Vice_Vip:
			lists.add(new MenuItem(mActivity.getString(R.string.kick_out),
					TYPE_KICK_OUT, 0));
			if (isMask) {
				lists.add(new MenuItem(mActivity
						.getString(R.string.shielding_cancel),
						TYPE_SHIELDING_CANCEL, 0));
			} else {
				lists.add(new MenuItem(mActivity.getString(R.string.shielding),
						TYPE_SHIELDING, 0));
			}
			lists.add(blackItem);
			break;

		case Vice_Owner:
		case Vice_Vice:
		case Vip_Owner:
		case Vip_Vice:
		case Vip_Vip:
			if (isMask) {
				lists.add(new MenuItem(mActivity
						.getString(R.string.shielding_cancel),
						TYPE_SHIELDING_CANCEL, 0));
			} else {
				lists.add(new MenuItem(mActivity.getString(R.string.shielding),
						TYPE_SHIELDING, 0));
			}
			lists.add(blackItem);
			break;

		case Vice_User:
		case Vip_User:
			if (isMask) {
				lists.add(new MenuItem(mActivity
						.getString(R.string.shielding_cancel),
						TYPE_SHIELDING_CANCEL, 0));
			} else {
				lists.add(new MenuItem(mActivity.getString(R.string.shielding),
						TYPE_SHIELDING, 0));
			}
			lists.add(new MenuItem(mActivity.getString(R.string.kick_out),
					TYPE_KICK_OUT, 0));
			lists.add(blackItem);
			break;

		case User_Owner:
		case User_Vice:
		case User_User:
		case User_Vip:
			if (isMask) {
				lists.add(new MenuItem(mActivity
						.getString(R.string.shielding_cancel),
						TYPE_SHIELDING_CANCEL, 0));
			} else {
				lists.add(new MenuItem(mActivity.getString(R.string.shielding),
						TYPE_SHIELDING, 0));
			}
			lists.add(blackItem);
			break;

		default:
			break;
		}

		mMoreDialog = MMAlert.showMenuItemListView(mActivity, null, lists,
				null, true, new onItemClickListener() {

					@Override
					public void onClick(int whichButton, MenuItem item) {
						// The menu has already closed, so the stored reference is dropped before
						// acting.
						mMoreDialog = null;
						switch (item.itemType) {
						case TYPE_ADD_VICE:
						case TYPE_DEL_VICE:
							// The del flag is whether the target is already an admin, so the same
							// item removes an existing vice and adds a new one.
							addOrDelVice(RoomUtils.isAdminUser(room, mUser.mUid, false));
							break;
						case TYPE_ADD_BLACKED:
						case TYPE_DEL_BLACKED:
							// Passes whether the viewer is an admin, which decides whether a
							// confirmed black also kicks the target.
							blackOrCancelBlack(RoomUtils.isAdminUser(room, Session.getCurrentAccount().uid));
							break;
						case TYPE_KICK_OUT:
							confirmKickOut();
							break;
						case TYPE_ALLOW_MIC:
						case TYPE_DEL_ALLOW_MIC:
							addOrDelFromWhiteList();
							break;
						case TYPE_ADD_HOSTMIC:
						case TYPE_DEL_HOSTMIC:
							addOrDelHostMic();
							break;
						// Shielding is only a local preference keyed by the target uid; no request
						// is sent.
						case TYPE_SHIELDING_CANCEL:
							PreferencesUtils.removePref(mActivity,
									PreferencesUtils.getMaskKey(mUser.mUid));
							break;
						case TYPE_SHIELDING:
							PreferencesUtils.savePrefBoolean(mActivity,
									PreferencesUtils.getMaskKey(mUser.mUid),
									true);
							break;
						}
					}

				});
	}

	/**
	 * Refuses while the target is on a mic in the live room; otherwise it toggles host-mic by
	 * current state, and only in rooms that support host mic.
	 */
	private void addOrDelHostMic() {
		if(mUser != null && mActivity instanceof LiveRoomActivity && ((LiveRoomActivity)mActivity).isInMic(mUser.mUid)) {
			Toaster.showLongToast(R.string.set_hostmic_error_inmic);
		} else {
			if(mHostMicRelation == null) {
				mHostMicRelation = new UserRelationship();
				mHostMicRelation.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj rObj) {
						super.onRequestFinished(rObj);
						switch (rObj.getAPIKey()) {
							case APIKey_Add_HostMic:
								Toaster.showLongAtCenter(mActivity, "添加操作成功");
								break;
							case APIKey_Del_HostMic:
								Toaster.showLongAtCenter(mActivity, "删除操作成功");
								break;
						}
					}

					@Override
					public void onRequestFailed(RequestObj rObj) {
						super.onRequestFailed(rObj);
						Toaster.showLongAtCenter(mActivity,
								ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
					}
				});
			}

			if(RoomUtils.isSupportHostMic(room)) {
				if(RoomUtils.isHostMic(room, mUser.mUid)) {
					mHostMicRelation.delHostMic(mUser.mUid, room.rid);
				} else {
					mHostMicRelation.addHostMic(mUser.mUid, room.rid);
				}
			}
		}
	}

	/**
	 * On success it updates both the shared room and the dialog's room, creating the list on the
	 * first add. Add appends the uid and delete removes one occurrence. Nothing is sent when room
	 * is null.
	 */
	private void addOrDelVice(boolean del) {
		if(mViceAdminRelation == null) {
			mViceAdminRelation = new UserRelationship();
			mViceAdminRelation.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj rObj) {
					super.onRequestFinished(rObj);
					switch (rObj.getAPIKey()) {
					case APIKey_Add_Vice_Admin:
						if (mActivity != null)
							Toaster.showLongAtCenter(mActivity,
									mActivity.getResources().getString(R.string.succeed));
						if(LiveRoomShareObject.getInstance().mRoom.mViceAdmins == null) {
							LiveRoomShareObject.getInstance().mRoom.mViceAdmins = new ArrayList<String>();
						}
						LiveRoomShareObject.getInstance().mRoom.mViceAdmins.add(mUser.mUid);
						if(room.mViceAdmins == null) {
							room.mViceAdmins = new ArrayList<String>();
						}
						room.mViceAdmins.add(mUser.mUid);
						break;
					case APIKey_Del_Vice_Admin:
						if (mActivity != null)
							Toaster.showLongAtCenter(mActivity,
									mActivity.getResources().getString(R.string.succeed));
						if(LiveRoomShareObject.getInstance().mRoom.mViceAdmins != null) {
							LiveRoomShareObject.getInstance().mRoom.mViceAdmins.remove(mUser.mUid);
						}
						if (room.mViceAdmins != null) {
							room.mViceAdmins.remove(mUser.mUid);
						}
						
						break;
					}
				}

				@Override
				public void onRequestFailed(RequestObj rObj) {
					super.onRequestFailed(rObj);
					Toaster.showLongAtCenter(mActivity,
							ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
				}
			});
		}

		if(room != null) {
			if(del) {
				mViceAdminRelation.delAdmin(mUser.mUid, room.rid);
			} else {
				mViceAdminRelation.addAdmin(mUser.mUid, room.rid);
			}
		}
	}

	/**
	 * The positive button casts mActivity to LiveRoomActivity and kicks for 86400 s, then closes
	 * the panel. The menu only offers kick items to roles that need a LiveRoomActivity host.
	 */
	public void confirmKickOut() {
		MyDialogFragment df = (MyDialogFragment) MyDialogFragment
				.createBuilder(mActivity,
						((FragmentActivity) mActivity)
								.getSupportFragmentManager())
				.setTitle("踢出房间")
				.setMessage("确定将该用户踢出房间24小时吗？")
				.setNegativeButtonText(R.string.cancel)
				.setPositiveButtonText(R.string.ok).show();
		df.setISimpleDialogListener(new ISimpleDialogListener() {

			@Override
			public void onPositiveButtonClicked(int requestCode) {
				((LiveRoomActivity) mActivity).kickOut(mUser, 86400);
				finish();
			}

			@Override
			public void onNegativeButtonClicked(int requestCode) {
			}

		});
	}

	/**
	 * The 500 ms delay lets a fast response cancel the run in dissmissAttentionDialog before the
	 * loading dialog appears.
	 */
	private void showAttentionDialogIfNeeded(boolean isFollow) {
		attentionShowRun = new AttentionRun(loadingDialog).setIsFollow(isFollow);
		mHandler.postDelayed(attentionShowRun, 500);
	}
	
	private void dissmissAttentionDialog() {
		if (mHandler != null) {
			mHandler.removeCallbacks(attentionShowRun);
		}
		if (loadingDialog != null)
			loadingDialog.dismiss();
		
	}
	
	/**
	 * Static, holding only the dialog, so the posted runnable does not reference the panel;
	 * isFollow picks the unfollow or follow title.
	 */
	public static class AttentionRun implements Runnable {
		ProgressLoadingDialog dialog;
		boolean isFollow = false;
		public AttentionRun(ProgressLoadingDialog dialog) {
			this.dialog = dialog;
		}
		
		public Runnable setIsFollow(boolean isF) {
			isFollow = isF;
			return this;
		}
		
		@Override
		public void run() {
			if(dialog != null) {
				dialog.setTitle(isFollow ? "取消关注" : "处理关注");
				dialog.show();
			}
		}
	}
	
	private Runnable attentionShowRun;
	/**
	 * Follow sends the room id and the target's mic slot from findMicUser. Outside a
	 * LiveRoomActivity, it only cancels the pending dialog and sends nothing. Unfollow clears
	 * subscribing locally before the response arrives.
	 */
	private void attentionOrCancelAttention() {
		if (userRelationship != null) {
			userRelationship.setListener(relationlistener);
			showAttentionDialogIfNeeded(userRelationship.isFollow);
			if (!userRelationship.isFollow) {
				if (mActivity instanceof LiveRoomActivity) {
					LiveRoomActivity activity = (LiveRoomActivity)mActivity;
					LiveObjectController.LiveObjectIndex loi = activity.findMicUser(mAccount.uid);
					ULog.out("roommsg.关注用户(弹窗)：" + loi);
					userRelationship.follow(mAccount.uid, "rid", room.rid, loi);
				} else {
					dissmissAttentionDialog();
				}
			} else {
				userRelationship.unFollow(mAccount.uid);
				userRelationship.subscribing = false;
			}
		}
	}

	/**
	 * Shows the loading dialog right away, without the delay; relationlistener dismisses it and
	 * toasts success.
	 */
	private void addOrDelFromWhiteList() {
		if (userRelationWithe != null && room != null) {
			userRelationWithe.setListener(relationlistener);
			if (!userRelationWithe.isAddedWhiteList) {
				loadingDialog.setTitle("处理允许排麦");
				loadingDialog.show();
				userRelationWithe.addWhite(mAccount.uid, room.rid);
			} else {
				loadingDialog.setTitle("取消允许排麦");
				loadingDialog.show();
				userRelationWithe.delWhite(mAccount.uid, room.rid);
			}
		}
	}

	/**
	 * Backdrop or close dismisses. Head and photo open the album list without needing a login, but
	 * do nothing for an anonymous target. Every other button first sends anonymous viewers to the
	 * login prompt.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(mContent)) {
			finish();
		} else {
			switch (v.getId()) {
            case R.id.close_btn:
				finish();
				break;
            case R.id.user_head_image:
            case R.id.user_photos_btn:
				if (accountAlbums.albums.size() == 0  && !mAccount.isAnonymous()) {
					Toaster.showLongAtCenter(mActivity, "该用户暂时未有相册..");
				}
                else if (accountAlbums.albums.size() > 0  && !mAccount.isAnonymous()) {
					ImageListActivity.launch(mActivity, accountAlbums.uid);
				}
				break;
			default:
				if (Session.getCurrentAccount().isAnonymous()) {
					KShareUtil.tipLoginDialog(mActivity);
					return;
				}
				switch (v.getId()) {
				case R.id.iv_warn_btn:
					// The alert toggle only acts while following; it flips between subscribe and
					// unsubscribe.
					if(userRelationship.isFollow){
						if (userRelationship.subscribing) {
							userRelationship.unSubscribe(mAccount.uid);
						} else {
							userRelationship.subscribe(mAccount.uid);
						}
					}
					break;
				case R.id.follow_btn:
					// Three states in priority order: blacked unblacks, following asks to confirm
					// an unfollow, and otherwise it follows directly.
					if (userRelationship.isBlacked) {// 取消拉黑
						blackOrCancelBlack(false);
					} else if (userRelationship.isFollow) {// 关注后取消关注
						showItemClick();
					} else {// 直接关注
						attentionOrCancelAttention();
					}
					break;

				case R.id.connect_mic_btn:
					showConnectMicPopup();
					break;

				case R.id.sms_talk_btn:
					if(mActivity != null && mActivity instanceof LiveRoomActivity) {
						((LiveRoomActivity)mActivity).sendMessage(mUser, true);
						finish();
					}
					break;
				case R.id.send_gift_btn:
					if(mActivity != null && mActivity instanceof LiveRoomActivity) {
						((LiveRoomActivity)mActivity).sendGiftInMessage(R.id.container, true, mUser);
						finish();
					}
					break;

				case R.id.more_btn:
					showPopupWindow();
					break;
				// Refreshes the target's account and, once a room is known, opens a TurnRoomDialog
				// for it and closes the panel; with no room, nothing happens.
				case R.id.turn_room:// 去该用户所在的房间
					Account account = mUser.getAccount();
					account.refresh();
					account.setListener(new SimpleRequestListener() {
						@Override
						public void onRequestFinished(RequestObj rObj) {
							if (mActivity != null && account.mRoom != null) {
								TurnRoomDialog trd = new TurnRoomDialog(mActivity);
								trd.setRid(account.mRoom.rid).show();
								finish();
							}
						}
					});
					break;
				}
				break;
			}
		}

	}

    /**
     * Precedence is blacked, then mutual follow, then not following, then following. Blacked also
     * clears isFollow on the passed object, so the follow button and the follow check agree.
     */
    private void setFollowBtnStatu(UserRelationship userRelationship)
    {
        if (mFollowBtn != null)
        {
            if (userRelationship.isBlacked)
            {
                if (userRelationship.isBlacked)
                {
                    userRelationship.isFollow = false;
                }
                mFollowBtn.setBackgroundResource(R.drawable.live_dialog_cancel_black);
            }
            else if (userRelationship.isFollow && userRelationship.isFollowed)
            {
                mFollowBtn.setBackgroundResource(R.drawable.live_dialog_attention_each);
            }
            else if (!userRelationship.isFollow)
            {
                mFollowBtn.setBackgroundResource(R.drawable.live_dialog_attention);
            }
            else{
                mFollowBtn.setBackgroundResource(R.drawable.live_dialog_attentioned);
            }
        }
    }

	/**
	 * The alert icon shows "on" only when following and subscribed; a not-following state always
	 * shows "off" with no toast.
	 */
	private void switchWarnState(boolean isFollow, boolean subscribing, boolean shouldShowToast) {
		if(isFollow) {
			if(subscribing) {
				iv_warn_btn.setImageResource(R.drawable.tuisong_has_zone);
				if (shouldShowToast) {
					ToastUtils.show(mActivity, "已开启动态提醒，您将收到该用户的上麦和发新歌通知");
				}
			} else {
				iv_warn_btn.setImageResource(R.drawable.tuisong_uncan_zone);
				if (shouldShowToast) {
					ToastUtils.show(mActivity, "已关闭动态提醒，不再收到该用户的上麦和发新歌通知");
				}
			}
		} else {
			iv_warn_btn.setImageResource(R.drawable.tuisong_uncan_zone);
		}
	}
	
	/**
	 * Shows a bubble anchored to the alert button and dismisses it after 2500 ms.
	 */
	private void showPopupwindow(String str){
		ArrowPopWindows arrowPopWindows = new ArrowPopWindows(mActivity, R.layout.popup_window_subscribing, 
				new ArrowPopWindows.OnViewCreateListener() {
			
			@Override
			public void onViewCreate(ViewGroup viewGroup) {
			}
		}, str, null);
		arrowPopWindows.show(iv_warn_btn, 2);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				arrowPopWindows.dismiss();
			}
		}, 2500);
	}
	
	/**
	 * Skipped once the activity is finishing. Any exception while building or showing the bubble
	 * is swallowed, so the follow handling that called it carries on.
	 */
	private void showPopupwindowForSubscrib(String str, View view, final long time){
		if (mActivity != null && !mActivity.isFinishing()) {
			try {
				ArrowPopWindows arrowPopWindows = new ArrowPopWindows(mActivity, R.layout.popup_window_subscribing_for_zone, 
						viewGroup -> {}, str, null);
				arrowPopWindows.customerViewByUserZone(R.drawable.arrow_down_red, R.drawable.arrow_bg_red, 
						mActivity.getResources().getColor(R.color.white));
				arrowPopWindows.show(view, 2);
				new Handler().postDelayed(() -> arrowPopWindows.dismiss(), time);
			} catch (Exception e) {
				
			}
		}
	}
}
