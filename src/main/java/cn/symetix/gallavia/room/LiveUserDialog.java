/*
 * Shows a profile card for another user in a live room: a bottom panel slides up over a
 * translucent full-screen overlay, placed either in a given ViewGroup or on the activity's
 * content. show() builds the views, renders the fields already held in the User, and then starts
 * requests for the profile, albums, relationship and, for room admins, the mic whitelist. Their
 * listeners redraw the card, the follow button and the subscription bell. The relationship flags
 * in userRelationship and the viewer's operation type toward the user decide which actions the
 * "more" menu offers. Most actions go to the hosting LiveRoomActivity, and a mic invite is posted
 * on EventBus when the card is hosted elsewhere; finish() tears everything down once.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.IdentityView;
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
import com.garretra.kshare.widget.AlertAdapter;
import com.garretra.kshare.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LiveUserDialog implements View.OnClickListener {
	private static final String TAG = "LiveUserDialog";
	/**
	 * Full-screen overlay whose only child, at index 0, is the bottom panel; finish(), show() and
	 * the animation code all reach the panel through getChildAt(0), and the field is null again
	 * after finish().
	 */
	private FrameLayout mContent = null;
	/**
	 * Bound to the looper of the thread that creates the dialog; it only carries the delayed
	 * progress runnable.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set by finish() and never reset, so a second finish() does nothing and later network
	 * callbacks stop redrawing through showInfToView.
	 */
	boolean finishing = false;

	private TextView mFollowBtn;
	private ImageView iv_warn_btn;
	private Room room;
	/**
	 * The pending delayed progress runnable, kept so dissmissAttentionDialog can remove it before
	 * it runs.
	 */
	private Runnable attentionShowRun;
	/**
	 * Source of the card; mAccount starts as a copy of its fields and is later filled in by the
	 * profile request.
	 */
	private User mUser;
	private ProgressLoadingDialog loadingDialog;
	/**
	 * The "more" menu dialog; cleared when an item is picked and cancelled by finish().
	 */
	private Dialog mMoreDialog;
	private Dialog mConnectMicDailog;
	private Activity mActivity;

	private Account mAccount;
	/**
	 * Separate Account used only for the album request; its uid follows mAccount.uid, and onClick
	 * reads its albums list.
	 */
	public Account accountAlbums;
	private PopupWindow popupWindow;
	private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
	private Calendar calendar;

	private View infoView;
	private Animation animShow;

	/**
	 * Item type codes for the "more" menu; each is stored as a MenuItem itemType and switched on
	 * in the menu's click listener. Together with TYPE_ALLOW_MIC below they are the distinct
	 * values 0 to 10.
	 */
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
	private static final int TYPE_ALLOW_MIC = 0;
	/**
	 * Media kind passed to doConnectMic; it chooses the mMedia string on the invite message.
	 */
	private static final int VIDEO_CONNECTMIC = 0;
	private static final int AUDIO_CONNECTMIC = 1;
	/**
	 * Created lazily on first use, each with its own listener, so host-mic and vice-admin replies
	 * never reach relationlistener.
	 */
	private UserRelationship mHostMicRelation = null;
	private UserRelationship mViceAdminRelation = null;

	/**
	 * Only stores references and copies the user's fields; no views or requests exist until show()
	 * is called.
	 */
	public LiveUserDialog(Activity context, User user, Room room) {
		mActivity = context;
		this.room = room;
		initAccount(user);
	}

	/**
	 * Copies uid, names, gender, face and the room-VIP low-key flag, so the card can render at
	 * once before the profile request fills in the rest.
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
	 * The order matters: initView creates mContent, initData writes into it and starts the
	 * requests, and the add step attaches it and starts animShow, so initAnim must run first.
	 */
	public void show(ViewGroup viewGroup) {
		initView();
		initAnim();
		initData();
		addViewToViewGroup(viewGroup);
	}

	/**
	 * Same sequence as show(ViewGroup), but the overlay is added with Activity.addContentView on
	 * top of the whole window.
	 */
	public void show() {
		initView();
		initAnim();
		initData();
		addViewToActivity();
	}

	/**
	 * Returns true only on the first call. It expects show() to have run, because mContent is used
	 * without a null check.
	 */
	public boolean finish() {
		boolean flag = false;
		if (!finishing) {
			finishing = true;
			// Animations on the panel and overlay are cleared before the views are removed, so no
			// running animation stays attached to detached views.
			mContent.getChildAt(0).clearAnimation();
			mContent.clearAnimation();
			mContent.removeAllViews();
			// Removes the overlay from its parent only when it is attached to a ViewGroup.
			if (mContent.getParent() instanceof ViewGroup)
				((ViewGroup) mContent.getParent()).removeView(mContent);
			mContent.setVisibility(View.GONE);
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
			// The activity reference is dropped here, so code that runs after finish() sees
			// mActivity as null.
			mActivity = null;
			System.gc();
			flag = true;
		}
		return flag;
	}

	/**
	 * Builds overlay > bottom LinearLayout > inflated card. The overlay's own click listener
	 * closes the card when the user taps outside the panel.
	 */
	private void initView() {
		calendar = Calendar.getInstance();
		loadingDialog = new ProgressLoadingDialog(mActivity, "Loading...");

		mContent = new FrameLayout(this.mActivity);
		mContent.setBackgroundResource(R.color.translucent);
		mContent.setOnClickListener(this);

		// The panel consumes every touch, so taps on empty panel space never reach the overlay and
		// do not close the card.
		LinearLayout llPage = new LinearLayout(mActivity) {

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}

		};
		llPage.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lpLl = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpLl.gravity = Gravity.BOTTOM;
		llPage.setLayoutParams(lpLl);
		mContent.addView(llPage);

		// Inflated with no parent, so the layout params are set explicitly below before it is
		// added.
		infoView = LayoutInflater.from(mActivity).inflate(
				R.layout.live_user_dialog, null);
		llPage.setBackgroundResource(R.color.white_translucent_95);
		mFollowBtn = (TextView) infoView.findViewById(R.id.follow_btn);
		mFollowBtn.setOnClickListener(this);
		infoView.findViewById(R.id.connect_mic_btn).setOnClickListener(this);
		infoView.findViewById(R.id.sms_talk_btn).setOnClickListener(this);
		infoView.findViewById(R.id.send_gift_btn).setOnClickListener(this);
		infoView.findViewById(R.id.user_photos_btn).setOnClickListener(this);
		infoView.findViewById(R.id.user_head_image).setOnClickListener(this);
		infoView.findViewById(R.id.more_btn).setOnClickListener(this);
		infoView.findViewById(R.id.close_btn).setOnClickListener(this);

		iv_warn_btn = (ImageView) infoView.findViewById(R.id.iv_warn_btn);
		iv_warn_btn.setOnClickListener(this);
		// The subscription bell stays hidden until a relationship reply shows that the viewer
		// follows this user.
		iv_warn_btn.setVisibility(View.INVISIBLE);

		LinearLayout.LayoutParams lpWg = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpWg.setMargins(0, 0, 0, 0);
		infoView.setLayoutParams(lpWg);
		llPage.addView(infoView);
	}

	/**
	 * Slides the panel up from one full panel height below its place (Y fraction 1.0 to 0.0) over
	 * 300 ms; X does not move.
	 */
	private void initAnim() {
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animShow.setDuration(300);
	}

	/**
	 * accountAlbums takes the target uid before any request is made; showInfToView draws the
	 * locally copied fields right away, and doAPI then fetches fresh data.
	 */
	private void initData() {
		RoomUtil.getOperationType(Session.getCurrentAccount().uid,
				this.mUser.mUid);
		accountAlbums = new Account();
		accountAlbums.uid = mAccount.uid;
		showInfToView(false);
		doAPI();
	}

	/**
	 * The overlay fills the parent; the panel gets the slide-in while the overlay itself fades in
	 * with the alpha_in resource.
	 */
	private void addViewToViewGroup(ViewGroup view) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.addView(mContent, params);
		mContent.getChildAt(0).clearAnimation();
		mContent.getChildAt(0).startAnimation(animShow);
		mContent.clearAnimation();
		mContent.startAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.alpha_in));
	}

	private void addViewToActivity() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mActivity.addContentView(mContent, params);
		mContent.getChildAt(0).clearAnimation();
		mContent.getChildAt(0).startAnimation(animShow);
		mContent.clearAnimation();
		mContent.startAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.alpha_in));
	}

	/**
	 * Returns early when the card is not shown or is finishing, since the profile listener can
	 * fire after finish(). Face and name are written only when not empty, so empty server values
	 * leave the earlier text or image in place.
	 */
	private void showInfToView(boolean isGone) {
		if (mContent == null || finishing)
			return;
		ImageView face_pager_head_image = (ImageView) mContent
				.findViewById(R.id.user_head_image);
		if (!TextUtils.isEmpty(mAccount.getFace())) {
			ImageLoaderUtil.getInstance().displayImage(
					mAccount.getFace(), face_pager_head_image, options);
		}

		if (!TextUtils.isEmpty(mAccount.getFullName())) {
			TextView face_pager_nickname = (TextView) mContent
					.findViewById(R.id.face_pager_nickname);
			face_pager_nickname.setText(mAccount.getFullName());
		}
		setSex(mContent);
		TextView face_pager_signature = (TextView) mContent
				.findViewById(R.id.face_pager_signature);
		// An empty personal signature falls back to the account's default_signature.
		if (TextUtils.isEmpty(mAccount.signature)) {
			face_pager_signature.setText(mAccount.default_signature);

		} else {
			face_pager_signature.setText(mAccount.signature);
		}
		//等级、VIP、身份、地区
		IdentityView mIdentityView = new IdentityView(mActivity);
		// Its result feeds the condition under which the level text is shown in the title row.
		boolean showIdetity = mIdentityView.show(IdentityView.SHOW.SHOW_ALL, User.getUser(mAccount));
		//VIP、地区、等级
		boolean showLevel = mAccount.getExtension().vip == 0 && TextUtils.isEmpty(mAccount.city);
		// Builds the title row: low-key flags, level, VIP badge, identity, city and pendant, with
		// showIfNeeded given the level condition and vip > 0.
		TitleController.getInstance("房间大头像", mContent.findViewById(R.id.ll_title))
				.lowKey(mAccount.getExtension().lowkey, mAccount.getExtension().peerage_lowkey, mAccount.getExtension().roomvip_lowkey)
				.iconSize(20)
				.level(mAccount.mLevel)
				.levelStr(mAccount.mLevelName, 12, Color.parseColor("#CCFFFFFF"))
				.showIfNeeded(!showIdetity && showLevel)
				.vip(mAccount.getExtension(), false)
				.showIfNeeded(mAccount.getExtension().vip <= 0 ? false : true)
				.identity(IdentityView.SHOW.SHOW_ALL, User.getUser(mAccount))
				.string(mAccount.city, 12, Color.parseColor("#CCFFFFFF"), 5, 0)
				.pendant(mContent.findViewById(R.id.pv), mAccount.getExtension(),RoomUtils.isVipUser(room, mAccount.uid),false);

		// When auth info exists, the auth icon and text are shown in orange and the signature is
		// hidden; without it the signature is made visible.
		if (!TextUtils.isEmpty(mAccount.auth_info)) {
			ImageView authicon = (ImageView) mContent.findViewById(R.id.face_page_user_authicon);
			TextView authtext = (TextView) mContent.findViewById(R.id.face_page_user_authtext);
			ImageLoaderUtil.displayImageBg(authicon, mAccount.authIcon, ImageUtil.getDefaultLevelOption());
			authtext.setTextColor(authtext.getContext().getResources().getColor(R.color.color_FF8A00));
			authtext .setText(mAccount.auth_info);
			authicon.setVisibility(View.VISIBLE);
			authtext.setVisibility(View.VISIBLE);
			face_pager_signature.setVisibility(View.GONE);
		}else{
			face_pager_signature.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Default entry point, used by initData.
	 */
	private void doAPI() {
		doAPI(false);
	}

	/**
	 * Relationship object for the room's mic whitelist; it shares relationlistener with
	 * userRelationship.
	 */
	private UserRelationship userRelationWithe;
	private void doAPI(boolean getCache) {
		ULog.d(TAG, "doAPI");
		// A uid of "-1" is replaced by the current session account, and the album request follows
		// that uid.
		if("-1".equals(this.mAccount.uid))
		{
			mAccount = Session.getCurrentAccount();
			accountAlbums.uid = mAccount.uid;
		}
		// The profile is always fetched from the network; its reply goes to accountListener.
		mAccount.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
		mAccount.setListener(accountListener);
		mAccount.getUserDialogInfo();

		accountAlbums.setListener(albumListener);
		// Albums are requested here and again in accountListener after the profile returns.
		accountAlbums.getUserAlbums();

		// Both relationship objects are created once and reused by later doAPI calls, so their
		// flags persist for the card's lifetime.
		if(userRelationship == null) {
			userRelationship = new UserRelationship();
			userRelationship.setListener(relationlistener);
			userRelationWithe = new UserRelationship();
			userRelationWithe.setListener(relationlistener);
		}
		// Anonymous viewers skip the relationship query, so userRelationship keeps its default
		// flags.
		if (!Session.getCurrentAccount().isAnonymous())
			userRelationship.getRelationShipWithMe(mAccount.uid);
		// The whitelist check is sent only when the viewer is a room admin; showPopupWindow later
		// reads isAddedWhiteList from this object.
		if (!Session.getCurrentAccount().isAnonymous() && RoomUtils.isAdminUser(room, Session.getCurrentAccount().uid)) {
			// 只有管理员才能设置用户为连麦用户
			userRelationWithe.checkWhiteWithMe(mAccount.uid, room.rid);
		}
	}

	private SimpleRequestListener accountListener = new SimpleRequestListener() {

		// On success the card is redrawn with the server data, and the album request is sent
		// again.
		public void onRequestFinished(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(loadingDialog);
			showInfToView(true);
			accountAlbums.getUserAlbums();
		}

		// On failure the server error is shown as a long toast and the loading dialog is closed.
		public void onRequestFailed(RequestObj rObj) {

			Toaster.showLong(mActivity, ContextError.getErrorString(
					rObj.getErrno(), rObj.getErrObj()));
			KShareUtil.dismissAlerDialog(loadingDialog);

		}
	};

	private SimpleRequestListener albumListener = new SimpleRequestListener() {

		// Album replies only close the loading dialog; onClick reads the album list when the user
		// taps the photo or album button.
		public void onRequestFinished(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(loadingDialog);
		}

		public void onRequestFailed(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(loadingDialog);

		}
	};
	/**
	 * Makes the blacklist check run only after the first non-whitelist relationship reply.
	 */
	private boolean isFirst = true;
	/**
	 * Shared by userRelationship and userRelationWithe, and told apart by APIKey. Every reply
	 * first clears any pending progress and sets bell visibility from userRelationship.isFollow.
	 */
	private SimpleRequestListener relationlistener = new SimpleRequestListener() {

		public void onRequestFinished(RequestObj rObj) {
			dissmissAttentionDialog();
			KShareUtil.dismissAlerDialog(loadingDialog);
			if (userRelationship.isFollow) {
				iv_warn_btn.setVisibility(View.VISIBLE);
			} else {
				iv_warn_btn.setVisibility(View.INVISIBLE);
			}
			// Whitelist add or delete replies only show a success toast; a whitelist check reply
			// changes nothing beyond the bell above.
			if (rObj.getAPIKey() == APIKey.APIKey_UserWhite_Add || rObj.getAPIKey() == APIKey.APIKey_UserWhite_Del)
			{
				Toaster.showLong(mActivity, "操作成功");
			}
			else if (rObj.getAPIKey() != APIKey.APIKey_UserWhite_Check)
			{
				// After a follow succeeds, the bell appears and an arrow popup about activity
				// alerts is anchored to it for 2500 ms.
				if (rObj.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow) {
					iv_warn_btn.setVisibility(View.VISIBLE);
					MobclickAgent.onEvent(mActivity, "FocusSuccessedInLiveRoom");
					showPopupwindowForSubscrib("开启动态提醒，上麦、发歌不错过", iv_warn_btn, 2500);
				} else if (rObj.getAPIKey() == APIKey.APIKey_UserRelationship_SetUnfollow) {
					iv_warn_btn.setVisibility(View.INVISIBLE);
				}
				// Subscribe and unsubscribe replies refresh the bell icon and show a toast for the
				// new state; other replies refresh the icon silently.
				if (rObj.getAPIKey() == APIKey.APIKey_USER_SUBSCRIBE || rObj.getAPIKey() == APIKey.APIKey_USER_UNSUBSCRIBE) {
					switchWarnState(userRelationship.isFollow, userRelationship.subscribing, true);
				}else
					switchWarnState(userRelationship.isFollow, userRelationship.subscribing, false);

				// Replies reaching this branch are cast to UserRelationship to redraw the follow
				// button.
				setFollowBtnStatu((UserRelationship) rObj);

				// The first such reply triggers checkBlackWithMe. Its own reply comes back here
				// with isFirst already false, so the check is not repeated.
				if (isFirst && (mActivity != null && !mActivity.isFinishing())){
					isFirst = false;
					userRelationship.checkBlackWithMe(mAccount.uid);
				}
			}
		}

		// Any failure clears pending progress and shows the server error as a long toast.
		public void onRequestFailed(RequestObj rObj) {
			dissmissAttentionDialog();
			KShareUtil.dismissAlerDialog(loadingDialog);

			Toaster.showLong(mActivity, ContextError.getErrorString(
					rObj.getErrno(), rObj.getErrObj()));

		}
	};

	private UserRelationship userRelationship;

	/**
	 * Asks the user to confirm an unfollow; only callback id 102 goes on to
	 * attentionOrCancelAttention, and any other id does nothing.
	 */
	private void showItemClick() {
		MMAlert.showMyAlertDialog(mActivity,
				mActivity.getString(R.string.alert), mActivity
						.getString(R.string.dialog_zone_cancel_attention_title),
				R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 102:
							attentionOrCancelAttention();
							break;

						default:
							break;
						}
					}
				});
	}

	/**
	 * Gender 1 gets the boy icon; every other value, including unknown ones, gets the girl icon.
	 */
	private void setSex(View view) {
		if (mAccount.gender == 1) {
			((ImageView) view.findViewById(R.id.face_pager_sex))
					.setImageResource(R.drawable.zone_image_boy);
		} else {
			((ImageView) view.findViewById(R.id.face_pager_sex))
					.setImageResource(R.drawable.zone_image_girl);
		}
	}

	/**
	 * If the user is not blacked, a confirmation dialog is shown first; if the user is already
	 * blacked, delBlack is sent at once with no prompt. The replies go to relationlistener.
	 */
	private void blackOrCancelBlack(final boolean isown) {

		if (userRelationship != null) {
			userRelationship.setListener(relationlistener);
			if (!userRelationship.isBlacked) {
				final MyDialogFragment dialog = (MyDialogFragment)MyDialogFragment.createBuilder(mActivity,((FragmentActivity)mActivity).getSupportFragmentManager()).setTitle("拉黑").setMessage(
								"确定将" + this.mUser.mNickname + "加入黑名单吗？")
						.setNegativeButtonText(R.string.cancel)
						.setPositiveButtonText(R.string.ok).show();
				dialog.setISimpleDialogListener(new ISimpleDialogListener() {

					@Override
					public void onPositiveButtonClicked(int requestCode) {
						// When isown is true, which the menu passes as "viewer is room admin",
						// confirming also kicks the user for 24*60*60 = 86400 seconds inside a
						// LiveRoomActivity.
						userRelationship.addBlack(mAccount.uid);
						if (isown && mActivity instanceof LiveRoomActivity) {
							((LiveRoomActivity) mActivity).kickOut(mUser, 24 * 60 * 60);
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
	}

	/**
	 * 连麦的操作弹出框
	 */
	public void showConnectMicPopup() {
		// Shows a short toast and stops when the shared room state does not allow a mic link now.
		if (!LiveRoomShareObject.getInstance().canDoConnectMic()) {
			Toaster.showShortAtCenter(mActivity, "不能连麦");
			return;
		}
		// A full-screen, transparent, title-less dialog; touching outside it cancels it.
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.layout_record_type, null);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setCanceledOnTouchOutside(true);
		if (dialog.isShowing()) {
			dialog.cancel();
		} else {
			// The video, audio and close buttons share this listener. It cancels the dialog first,
			// so the close button, which falls to default, only dismisses it.
			View.OnClickListener mOnClickListener = new View.OnClickListener() {
				private Song cloneSong;

				@Override
				public void onClick(View v) {
					dialog.cancel();
					switch (v.getId()) {
					case R.id.btn_video_on_mic:
						doConnectMic(VIDEO_CONNECTMIC);
						break;
					case R.id.btn_audio_on_mic:
						doConnectMic(AUDIO_CONNECTMIC);
						break;
					default:
						break;
					}
				}
			};
			view.findViewById(R.id.btn_video_on_mic).setOnClickListener(
					mOnClickListener);
			((TextView) view.findViewById(R.id.btn_video_on_mic))
					.setText(R.string.video_connectmic);
			view.findViewById(R.id.btn_audio_on_mic).setOnClickListener(
					mOnClickListener);
			((TextView) view.findViewById(R.id.btn_audio_on_mic))
			.setText(R.string.audio_connectmic);
			view.findViewById(R.id.btn_record_close).setOnClickListener(
					mOnClickListener);
			dialog.show();
		}
	}

	/**
	 * Builds a multi-invite mic message for this user, with mMedia set to "V" for video or "audio"
	 * for audio.
	 */
	private void doConnectMic(int type) {
		MicMessage mic = new MicMessage(cn.symetix.gallavia.room.message.MicMessage.MicType.MultiInviteMic, room);
		mic.mUid = mUser.mUid;
		switch (type) {
		case VIDEO_CONNECTMIC:
			mic.mMedia = "V";
			break;
		case AUDIO_CONNECTMIC:
			mic.mMedia = "audio";
			break;
		default:
			break;
		}
		if (mActivity instanceof LiveRoomActivity) {
			// The activity is captured before finish() because finish() nulls mActivity; the card
			// closes and the message is sent on the room socket.
			LiveRoomActivity ac = ((LiveRoomActivity) mActivity);
			finish();
			ac.sendSocketMessage(mic);
		} else {
			// Outside a LiveRoomActivity the invite is posted on the default EventBus.
			EventBus.getDefault().post(mic);
		}
	}

	/**
	 * Builds the "more" menu from the viewer's operation type toward the user. The blacklist
	 * item's label and code follow userRelationship.isBlacked, and the shield items follow a
	 * locally saved per-user flag that defaults to false.
	 */
	public void showPopupWindow() {
		List<AlertAdapter.MenuItem> lists = new ArrayList<AlertAdapter.MenuItem>();

		AlertAdapter.MenuItem blackItem;
		if (!userRelationship.isBlacked) {
			blackItem = new AlertAdapter.MenuItem(
					mActivity.getString(R.string.blacked), TYPE_ADD_BLACKED, 0);
		} else {
			blackItem = new AlertAdapter.MenuItem(
					mActivity.getString(R.string.blacked_cancel),
					TYPE_DEL_BLACKED, 0);
		}
		boolean isMask = PreferencesUtils.loadPrefBoolean(mActivity, PreferencesUtils.getMaskKey(mUser.mUid), false);
		RoomUtil.OperationType mOperationType = RoomUtil.getOperationType(Session.getCurrentAccount().uid, mUser.mUid);
		// Outside a LiveRoomActivity the type is forced to Vice_Owner, so only the shield and
		// blacklist items can appear after any host-mic item.
		if (!(mActivity instanceof LiveRoomActivity))
		{
			mOperationType = RoomUtil.OperationType.Vice_Owner;
		}
		boolean supportHostMic = false;
		// Host-mic items come first. Admins get add or remove depending on the user's current
		// state; a non-admin gets only remove, and only when the type is Owner_Owner and the user
		// already holds the host mic.
		if (RoomUtils.isSupportHostMic(room))
		{
			if (RoomUtils.isAdminUser(room, Session.getCurrentAccount().uid))
			{
				supportHostMic = true;
				if (RoomUtils.isHostMic(room, mUser.mUid))
				{
					lists.add(new AlertAdapter.MenuItem(mActivity.getString(R.string.del_hostmic), TYPE_DEL_HOSTMIC, 0));
				}
				else
				{
					lists.add(new AlertAdapter.MenuItem(mActivity.getString(R.string.add_hostmic), TYPE_ADD_HOSTMIC, 0));
				}
			}
			else
			{
				if (RoomUtils.isHostMic(room, mUser.mUid) && (mOperationType == RoomUtil.OperationType.Owner_Owner))
				{
					supportHostMic = true;
					lists.add(new AlertAdapter.MenuItem(mActivity.getString(R.string.del_hostmic), TYPE_DEL_HOSTMIC, 0));
				}
			}
		}
		ULog.d(TAG, "operationtype: " + mOperationType);
		switch (mOperationType) {
		case Owner_Vip:
			if (isMask) {
				lists.add(new AlertAdapter.MenuItem(mActivity
						.getString(R.string.shielding_cancel),
						TYPE_SHIELDING_CANCEL, 0));
			} else {
				lists.add(new AlertAdapter.MenuItem(mActivity
						.getString(R.string.shielding), TYPE_SHIELDING, 0));
			}
			lists.add(new AlertAdapter.MenuItem(mActivity
					.getString(R.string.kick_out), TYPE_KICK_OUT, 0));
			lists.add(new AlertAdapter.MenuItem(mActivity
					.getString(R.string.add_vice), TYPE_ADD_VICE, 0));

			lists.add(blackItem);
			break;
		case Owner_User:
			// In long-mic rooms the whitelist item is put at index 0, ahead of any host-mic item.
			// For example, an admin with Owner_User in a host-mic long-mic room gets allow-mic,
			// add-host-mic, shield, kick, add-vice, blacklist.
			if (null!= room && room.isLongMic())
			{
				if (userRelationWithe.isAddedWhiteList)
				{
					lists.add(0, new AlertAdapter.MenuItem(mActivity.getString(R.string.del_allow_mic), TYPE_DEL_ALLOW_MIC, 0));
				}
				else
				{
					lists.add(0, new AlertAdapter.MenuItem(mActivity.getString(R.string.allow_mic), TYPE_ALLOW_MIC, 0));
				}
			}
			if (isMask) {
				lists.add(new AlertAdapter.MenuItem(mActivity
						.getString(R.string.shielding_cancel),
						TYPE_SHIELDING_CANCEL, 0));
			} else {
				lists.add(new AlertAdapter.MenuItem(mActivity
						.getString(R.string.shielding), TYPE_SHIELDING, 0));
			}
			lists.add(new AlertAdapter.MenuItem(mActivity
					.getString(R.string.kick_out), TYPE_KICK_OUT, 0));
			lists.add(new AlertAdapter.MenuItem(mActivity
					.getString(R.string.add_vice), TYPE_ADD_VICE, 0));

			lists.add(blackItem);
			break;
		case Vice_Vip:
			lists.add(new AlertAdapter.MenuItem(mActivity
					.getString(R.string.kick_out), TYPE_KICK_OUT, 0));
			if (isMask) {
				lists.add(new AlertAdapter.MenuItem(mActivity
						.getString(R.string.shielding_cancel),
						TYPE_SHIELDING_CANCEL, 0));
			} else {
				lists.add(new AlertAdapter.MenuItem(mActivity
						.getString(R.string.shielding), TYPE_SHIELDING, 0));
			}
			lists.add(blackItem);
			break;
		case Vice_User:
			if (isMask) {
				lists.add(new AlertAdapter.MenuItem(mActivity
						.getString(R.string.shielding_cancel),
						TYPE_SHIELDING_CANCEL, 0));
			} else {
				lists.add(new AlertAdapter.MenuItem(mActivity
						.getString(R.string.shielding), TYPE_SHIELDING, 0));
			}
			lists.add(new AlertAdapter.MenuItem(mActivity
					.getString(R.string.kick_out), TYPE_KICK_OUT, 0));
			lists.add(blackItem);
			break;
		case User_Owner:
		case Vip_Owner:
		case Vip_Vip:
		case Vip_Vice:
		case Vip_User:
		case User_Vip:
		case User_User:
		case User_Vice:
		case Vice_Owner:
		case Vice_Vice:
			if (isMask) {
				lists.add(new AlertAdapter.MenuItem(mActivity
						.getString(R.string.shielding_cancel),
						TYPE_SHIELDING_CANCEL, 0));
			} else {
				lists.add(new AlertAdapter.MenuItem(mActivity
						.getString(R.string.shielding), TYPE_SHIELDING, 0));
			}
			lists.add(blackItem);
			break;
		// No menu opens for Owner_Owner unless a host-mic item was added above.
		case Owner_Owner:
			if (!supportHostMic)
				return;
			break;
		case Owner_Vice:
			if (isMask) {
				lists.add(new AlertAdapter.MenuItem(mActivity
						.getString(R.string.shielding_cancel),
						TYPE_SHIELDING_CANCEL, 0));
			} else {
				lists.add(new AlertAdapter.MenuItem(mActivity
						.getString(R.string.shielding), TYPE_SHIELDING, 0));
			}
			lists.add(new AlertAdapter.MenuItem(mActivity
					.getString(R.string.kick_out), TYPE_KICK_OUT, 0));
			lists.add(new AlertAdapter.MenuItem(mActivity
					.getString(R.string.del_vice), TYPE_DEL_VICE, 0));
			break;
		default:
			break;
		}
		// Any other type reaches the dialog with only the host-mic items, or with an empty list if
		// there are none.
		mMoreDialog = MMAlert.showMenuItemListView(mActivity, null, lists, null, true, new MMAlert.onItemClickListener() {

			@Override
			public void onClick(int whichButton, AlertAdapter.MenuItem item) {
				// Cleared first because the menu is gone once an item is picked, so finish() will
				// not cancel it.
				mMoreDialog = null;
				switch (item.itemType) {
				case TYPE_KICK_OUT:// 踢除房间
					confirmKickOut();
					break;
				case TYPE_ADD_VICE:
				case TYPE_DEL_VICE:
					// The flag says whether the target is already an admin, so an existing vice
					// admin is removed and anyone else is added.
					addOrDelVice(RoomUtils.isAdminUser(room, mUser.mUid, false));
					break;
				case TYPE_ADD_BLACKED:
				case TYPE_DEL_BLACKED:
					blackOrCancelBlack(RoomUtils.isAdminUser(room, Session.getCurrentAccount().uid));
					break;
				case TYPE_DEL_ALLOW_MIC:
				case TYPE_ALLOW_MIC:
					addOrDelFromWhiteList();
					break;
				case TYPE_ADD_HOSTMIC:
				case TYPE_DEL_HOSTMIC:
					addOrDelHostMic();
					break;
				// Shielding is stored only on this device, as a boolean preference keyed by the
				// user's uid; cancelling removes the key.
				case TYPE_SHIELDING:
					PreferencesUtils.savePrefBoolean(mActivity,PreferencesUtils.getMaskKey(mUser.mUid),true);
					break;
				case TYPE_SHIELDING_CANCEL:
					PreferencesUtils.removePref(mActivity, PreferencesUtils.getMaskKey(mUser.mUid));
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Refuses with a toast while the user is on the mic in the live room. Otherwise it removes or
	 * adds the host-mic role based on the room's current state, and does nothing when the room
	 * does not support host mic.
	 */
	private void addOrDelHostMic()
	{
		if (mUser != null && mActivity instanceof LiveRoomActivity)
		{
			if (((LiveRoomActivity) mActivity).isInMic(mUser.mUid))
			{
				Toaster.showLongToast(R.string.set_hostmic_error_inmic);
				return;
			}
		}

		if (mHostMicRelation == null)
		{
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

					default:
						break;
					}

				}

				@Override
				public void onRequestFailed(RequestObj rObj) {
					super.onRequestFailed(rObj);

					Toaster.showLongAtCenter(mActivity,
							ContextError.getErrorString(rObj.getErrno(),
									rObj.getErrObj()));
				}
			});
		}
		if (RoomUtils.isSupportHostMic(room))
		{
			if (RoomUtils.isHostMic(room, mUser.mUid))
				mHostMicRelation.delHostMic(mUser.mUid, room.rid);
			else
				mHostMicRelation.addHostMic(mUser.mUid, room.rid);
		}
	}

	/**
	 * @param del 是否是删除
	 */
	private void addOrDelVice(boolean del) {
		if (mViceAdminRelation == null) {
			mViceAdminRelation = new UserRelationship();
			mViceAdminRelation.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj rObj) {
					super.onRequestFinished(rObj);

					switch (rObj.getAPIKey()) {
					case APIKey_Add_Vice_Admin:
						if (mActivity != null)
							Toaster.showLongAtCenter(mActivity, mActivity.getResources().getString(R.string.succeed));
						if(LiveRoomShareObject.getInstance().mRoom.mViceAdmins == null)
							LiveRoomShareObject.getInstance().mRoom.mViceAdmins = new ArrayList<>();
						LiveRoomShareObject.getInstance().mRoom.mViceAdmins.add(mUser.mUid);
						if(room.mViceAdmins == null)
							room.mViceAdmins = new ArrayList<>();
						room.mViceAdmins.add(mUser.mUid);
						break;
					case APIKey_Del_Vice_Admin:
						if (mActivity != null)
							Toaster.showLongAtCenter(mActivity, mActivity.getResources().getString(R.string.succeed));
						if(LiveRoomShareObject.getInstance().mRoom.mViceAdmins != null)
							LiveRoomShareObject.getInstance().mRoom.mViceAdmins.remove(mUser.mUid);
						if(room.mViceAdmins != null)
							room.mViceAdmins.remove(mUser.mUid);

						break;
					default:
						break;
					}

				}

				@Override
				public void onRequestFailed(RequestObj rObj) {
					super.onRequestFailed(rObj);

					Toaster.showLongAtCenter(mActivity,
							ContextError.getErrorString(rObj.getErrno(),
									rObj.getErrObj()));
				}
			});
		}
		// Nothing is sent when there is no room.
		if (room != null) {
			if (del)
				mViceAdminRelation.delAdmin(mUser.mUid, room.rid);
			else
				mViceAdminRelation.addAdmin(mUser.mUid, room.rid);
		}
	}

	/**
	 * 踢出成员
	 */
	public void confirmKickOut() {
		final MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(mActivity,( (FragmentActivity)mActivity).getSupportFragmentManager()).setTitle("踢出房间").setMessage(
						"确定将该用户踢出房间24小时吗？").setNegativeButtonText(R.string.cancel)
				.setPositiveButtonText(R.string.ok).show();
		dialog.setISimpleDialogListener(new ISimpleDialogListener() {

			@Override
			public void onPositiveButtonClicked(int requestCode) {
				((LiveRoomActivity)mActivity).kickOut(mUser, 24*60*60);
				finish();
			}

			@Override
			public void onNegativeButtonClicked(int requestCode) {
			}
		});

	}

	/**
	 * The progress dialog appears only after 500 ms, so a reply that arrives sooner removes the
	 * runnable before anything is shown.
	 */
	private void showAttentionDialogIfNeeded(boolean isFollow) {
		this.attentionShowRun = new AttentionRun(loadingDialog).setIsFollow(isFollow);
		mHandler.postDelayed(attentionShowRun, 500);

	}

	/**
	 * Removes the delayed runnable if it has not run yet and dismisses the loading dialog in case
	 * it already showed.
	 */
	private void dissmissAttentionDialog() {
		if (mHandler != null)
			mHandler.removeCallbacks(attentionShowRun);
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	/**
	 * Static, so it holds only the progress dialog and no reference to the card; its title depends
	 * on whether an unfollow or a follow is in progress.
	 */
	public static class AttentionRun implements Runnable {
		boolean isFollow = false;
		ProgressLoadingDialog dialog;

		public AttentionRun(ProgressLoadingDialog dialog) {
			this.dialog = dialog;
		}

		/**
		 * Returns this so construction and setup can be chained.
		 */
		public Runnable setIsFollow(boolean isF) {
			isFollow = isF;
			return this;
		}

		@Override
		public void run() {
			if (dialog != null) {
				dialog.setTitle(isFollow ? "取消关注" : "处理关注");
				dialog.show();
			}
		}

	}

	/**
	 * Progress is shown for an unfollow, or for a follow inside a live room. A follow is sent only
	 * from a LiveRoomActivity, along with the user's mic slot; an unfollow also clears subscribing
	 * locally right away.
	 */
	private void attentionOrCancelAttention() {
		if (userRelationship != null) {
			userRelationship.setListener(relationlistener);
			if (userRelationship.isFollow || mActivity instanceof LiveRoomActivity)
				showAttentionDialogIfNeeded(userRelationship.isFollow);
			if (!userRelationship.isFollow) {
				if (mActivity instanceof LiveRoomActivity) {
					LiveRoomActivity activity = (LiveRoomActivity)mActivity;
					LiveObjectController.LiveObjectIndex micUser = activity.findMicUser(mAccount.uid);
					ULog.out("roommsg.关注用户(弹窗)：" + micUser);
					userRelationship.follow(mAccount.uid, "rid", room.rid, micUser);
				}
			}
			else {
				userRelationship.unFollow(mAccount.uid);
				userRelationship.subscribing = false;
			}
		}
	}

	/**
	 * Toggles the whitelist from the last known isAddedWhiteList, showing a titled loading dialog
	 * until relationlistener closes it.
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
	 * Precedence: blacked (which also forces isFollow false), then mutual follow, then not
	 * following, then one-way following.
	 */
	private void setFollowBtnStatu(UserRelationship mUserRelationship) {
		if (mFollowBtn != null) {
			if (mUserRelationship.isBlacked) {
				mUserRelationship.isFollow = false;
				mFollowBtn
						.setBackgroundResource(R.drawable.live_dialog_cancel_black);
			} else if (mUserRelationship.isFollow
					&& mUserRelationship.isFollowed) {
				mFollowBtn
						.setBackgroundResource(R.drawable.live_dialog_attention_each);
			} else if (!mUserRelationship.isFollow) {
				mFollowBtn
						.setBackgroundResource(R.drawable.live_dialog_attention);
			} else {
				mFollowBtn
						.setBackgroundResource(R.drawable.live_dialog_attentioned);
			}
		}
	}

	/**
	 * The bell shows the subscribed icon only when following and subscribing; in every other case
	 * it shows the off icon. Toasts appear only when show is true.
	 */
	private void switchWarnState(boolean isFollow, boolean subscribing, boolean show){
		if(isFollow){
			if(subscribing){
				iv_warn_btn.setImageResource(R.drawable.tuisong_has_zone);
				if(show){
					ToastUtils.show(mActivity, "已开启动态提醒，您将收到该用户的上麦和发新歌通知");
				}
			}
			else{
				iv_warn_btn.setImageResource(R.drawable.tuisong_uncan_zone);
				if(show){
					ToastUtils.show(mActivity, "已关闭动态提醒，不再收到该用户的上麦和发新歌通知");
				}
			}
		}
		else
			iv_warn_btn.setImageResource(R.drawable.tuisong_uncan_zone);
	}

	/**
	 * Anchors an arrow popup to the bell and dismisses it after 2500 ms through a new Handler.
	 */
	private void showPopupwindow(String message){
		ArrowPopWindows arrowPopWindows = new ArrowPopWindows(mActivity,
				R.layout.popup_window_subscribing, new ArrowPopWindows.OnViewCreateListener() {
			@Override
			public void onViewCreate(ViewGroup viewGroup) {

			}
		}, message, null);
		arrowPopWindows.show(iv_warn_btn, 2);
		final ArrowPopWindows popu = arrowPopWindows;
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				popu.dismiss();
			}
		}, 2500);
	}

	/**
	 * Runs only while the activity is alive; any exception while building or showing the popup is
	 * swallowed, so the relationship callback still completes.
	 */
	private void showPopupwindowForSubscrib(String message, View view, long time){
		if(mActivity != null && !mActivity.isFinishing()){
			try{
				ArrowPopWindows arrowPopWindows = new ArrowPopWindows(
						mActivity,
						R.layout.popup_window_subscribing_for_zone,
						(viewGroup) -> {},
						message, null);
				arrowPopWindows.customerViewByUserZone(R.drawable.arrow_down_red, R.drawable.arrow_bg_red,mActivity.getResources().getColor(R.color.white));
				arrowPopWindows.show(view, 2);
				new Handler().postDelayed(() -> arrowPopWindows.dismiss(), time);
			}catch (Exception e){}
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the overlay outside the panel closes the card.
		if (v.equals(mContent)) {
			finish();
			return;
		}
		// The photo and album buttons open the album list only for a non-anonymous user with at
		// least one album; an empty list only shows a toast.
		if (v.getId() == R.id.user_head_image || v.getId() == R.id.user_photos_btn ) {
			if (accountAlbums.albums.size() == 0 && !mAccount.isAnonymous()) {//如果相册张数为0
				Toaster.showLongAtCenter(mActivity, "该用户暂时未有相册..");
			} else if (accountAlbums.albums.size() > 0 && !mAccount.isAnonymous()) {
				ImageListActivity.launch(mActivity, accountAlbums.uid);
			}
		} else if (v.getId() == R.id.close_btn) {
			finish();
		} else {
			// Every remaining action needs a logged-in viewer and otherwise shows the login
			// prompt.
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(mActivity);
				return;
			}
			// The bell toggles the subscription only when the viewer follows the user; otherwise
			// the tap is ignored.
			if (v.getId() == R.id.iv_warn_btn) {
				if(userRelationship.isFollow){
					if(userRelationship.subscribing){
						userRelationship.unSubscribe(mAccount.uid);
					}
					else{
						userRelationship.subscribe(mAccount.uid);
					}
				}
				return;
			}
			// A blacked user is unblacked with no kick, a followed user gets the unfollow
			// confirmation, and anyone else is followed.
			if (v.getId() == R.id.follow_btn) {
				if (userRelationship.isBlacked) {
					blackOrCancelBlack(false);
				} else if (userRelationship.isFollow) {
					showItemClick();
				} else {
					attentionOrCancelAttention();
				}
				return;
			}
			else if (v.getId() == R.id.connect_mic_btn)
			{
				showConnectMicPopup();
			}
			else if (v.getId() == R.id.sms_talk_btn)
			{
				// Private messaging and gifting work only inside a LiveRoomActivity, and the card
				// closes after handing off.
				if (mActivity != null && mActivity instanceof LiveRoomActivity)
				{
					((LiveRoomActivity)mActivity).sendMessage(mUser, true);
					finish();
				}
			}
			else if (v.getId() == R.id.send_gift_btn)
			{
				if (mActivity != null && mActivity instanceof LiveRoomActivity)
				{
					((LiveRoomActivity)mActivity).sendGiftInMessage(R.id.container, true, mUser);
					finish();
				}
			}
			else if (v.getId() == R.id.more_btn)
			{
				showPopupWindow();
			}
		}
	}

}
