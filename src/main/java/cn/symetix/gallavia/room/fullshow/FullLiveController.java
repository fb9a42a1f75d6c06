/*
 * Drives the controller layer of a full-screen live room: it inflates the controller layout, keeps
 * a play or a record sub-controller according to the controller type, and fills in the first-mic
 * and second-mic user areas, the room number, the follow buttons and the mute controls. A shared
 * bottom container holds one activity panel at a time (PK bar, lottery game, TiBao game or the
 * gift-challenge panel), and adjustUi reads whatever it holds to move the lyric area and size its
 * spacer. Gift-challenge data arrives as a full snapshot through setGiftChallengeEvent, then as
 * increments through updateGiftChallenge, which picks a view state from the payload kind and may
 * show timed result and reward popups over the activity content. Most entry points return early
 * once clean has nulled the context, so clean must be the last call on an instance.
 */
package cn.symetix.gallavia.room.fullshow;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.room.game.fans.FansEvent;
import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.LyricViewVisibleListener;
import cn.symetix.gallavia.interfaces.TimerListener;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.McGameView;
import cn.symetix.gallavia.room.McPkView;
import cn.symetix.gallavia.room.RoomLiveServer;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.event.HeadPhoneEvent;
import cn.symetix.gallavia.room.tibao.TiBaoEvent;
import cn.symetix.gallavia.room.game.tibao.widget.TiBaoLayout;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeCampHelper;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeGiftHelper;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeLevelRewardPopupView;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeResultPopupView;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeSocketData;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeView;
import cn.symetix.gallavia.room.message.Banzou;
import cn.symetix.gallavia.room.message.Game;
import cn.symetix.gallavia.room.message.GameScore;
import cn.symetix.gallavia.room.message.LianMaiMuteMessage;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.savemic.SaveMicView;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.test.FullLivePlayController;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveControllerType;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LivePlayController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.room.widget.PKAnimView;
import cn.symetix.gallavia.room.widget.PKBaojiView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.RoomIDSvgaImageView;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.GiftListEvent;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.SongStudioInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Overrides onTimer and destryTimer with empty bodies, so ticks from the record controller, which
 * registers this object in initRecordView, do nothing unless a subclass overrides them.
 */
public class FullLiveController implements TimerListener{
	public static final String TAG = "FullLiveController";
	/**
	 * Set by showRoomInfo. The room-number copy click, the host-mic requests and the fans-group
	 * check in showPlayInfo read it.
	 */
	protected Room mRoom;
	/**
	 * Primary mic user, set by showPlayInfo. A null value means the mic is empty, which
	 * setNoMicView turns into the empty-mic hint.
	 */
	protected User mUser;
	/**
	 * Second mic user, set by showSecondaryPlayInfo. updateMuteLianMai shows the mute button only
	 * while this is non-null and the room's joinmode is 2.
	 */
	protected User mSecondaryUser;
	@BindView(R.id.secondary_follow_status) ImageView secondaryFollowStatus;
	protected McGameView mGameView = null;
	protected McPkView mcPkView = null;
	protected SaveMicView saveMicView = null;
	/**
	 * adjustUi takes its save-mic branch only when both this and saveMicView are non-null.
	 */
	LiveGame.DataBM saveMicData;
	protected Room.RankInfo rankInfo;
	// 晋级模式阈值配置
	protected final TreeMap<Integer,Integer> advancedLevelThresholds = new TreeMap<>();
	/**
	 * Zero until syncAdvancedLevelsUi finds advanced mode active; reset to zero when the challenge
	 * is removed.
	 */
	protected int advancedTotalLevels = 0;  // 后端下发的总阶数
	protected TiBaoLayout mTiBaoLayout = null;
	/**
	 * Set to true by setLiveGameEvent. adjustUi then takes the fixed 60dp game branch ahead of the
	 * PK, save-mic and gift-challenge branches.
	 */
	protected boolean isLiveGameInit = false;
	/**
	 * Null until the first setControllerType call. initView switches on it, so it must be set
	 * before initView runs, as setControllerType does.
	 */
	protected LiveControllerType mType = null;
	/**
	 * initPlayView discards the recorder, but initRecordView only pauses the player, so after a
	 * switch from play to record both controllers exist together.
	 */
	protected LivePlayController mPlayController = null;
	protected FullLiveRecrodController mRecordController = null;
	protected FullLiveTopUserListController mTopUserListController = null;
	/**
	 * Passed to the recorder only when it is created, so a later setMod does not reach an existing
	 * recorder.
	 */
	protected LiveSongStudio.SongStudioMod mMod = LiveSongStudio.SongStudioMod.Normal;

	/**
	 * Evaluated during construction with instanceof, so it is true for NormalLiveController and
	 * any subclass of it.
	 */
	final boolean is_normal = this instanceof NormalLiveController;

	/**
	 * Owning fragment; supplies the socket router, the live object controller, user lookup by uid
	 * and showImagePlayer.
	 */
	protected final FullShowLiveRoomFragment fragment;

	public User getUser() {
		return mUser;
	}

	public Room getRoom() {
		return mRoom;
	}

	/**
	 * Nulled by clean. Most public methods test it (and isFinishing) first, which turns them into
	 * no-ops after clean.
	 */
	protected FragmentActivity mContext;
	public ViewGroup mRootView;
	protected FrameLayout mRootTopView;
	protected FrameLayout mRootBottomView;
	/**
	 * Holds the PK intro animation; setRoomPkEvent does nothing when it is null.
	 */
	private FrameLayout room_pk_anim_layout;

	public View getRootBtmView() {
		return mRootBottomView;
	}

	/**
	 * Inflated lazily by getView; ButterKnife fields are only bound once that has happened.
	 */
	ViewGroup mLiveControllerView;
	@BindView(R.id.room_no_mic_status) View noMicView ;
	/**
	 * First assigned in the constructor from the fragment's hierarchy; the ButterKnife bind in
	 * getView later reassigns it from the inflated controller layout, while tv_room_no and
	 * iv_room_no keep the views found in the constructor.
	 */
	@BindView(R.id.room_no_container) public View room_no_container;
		/**
		 * Not bound by ButterKnife: both are looked up in the constructor and stay null when the
		 * fragment has no room-number container.
		 */
		TextView tv_room_no ;
		RoomIDSvgaImageView iv_room_no;
	@BindView(R.id.room_close) View roomCloseView ;
	/**
	 * Both clicks are only forwarded as view event messages; the handling happens wherever those
	 * EventBus messages are received.
	 */
	@OnClick({R.id.room_close,R.id.room_people_num})
	public void OnClick(View view)
	{
		switch (view.getId()) {
			case R.id.room_close:
				SendViewEventMessage(R.id.room_close);
				break;
			case R.id.room_people_num:
				SendViewEventMessage(R.id.room_people_num);
				break;

			default:
				break;
		}
	}
	/**
	 * dismissViews sets this INVISIBLE rather than GONE, so the layout keeps its space while
	 * hidden.
	 */
	@BindView(R.id.full_live_view_layout) ViewGroup fullLiveViewLayout;
	@BindView(R.id.room_people_num) TextView roomPeopleNum ;
	@BindView(R.id.iv_song_image) public ImageView iv_song_image ;
	@BindView(R.id.first_mic_nickname) public TextView firstMicNickname ;
	@BindView(R.id.first_mic_song_name) TextView firstMicSongName ;
	@BindView(R.id.first_mic_layout) public ViewGroup firstMicLayout ;
	@BindView(R.id.first_mic_head) ImageView firstMicHead ;
	@BindView(R.id.btn_mute_lianmai) public ImageView btn_mute_lianmai ;
	@BindView(R.id.audio_view_container) public ViewGroup audio_view_container ;
	@BindView(R.id.mute_container) public ViewGroup mute_container ;
	/**
	 * Built in initView from the first and second children of audio_view_container; the first gets
	 * the true flag and is bound to the primary mic user, the second to the second mic user.
	 */
	public FullLianMaiUserInfo lianmai_audio1 , lianmai_audio2 ;
	@BindView(R.id.first_mic_text_button) protected TextView firstMicTextButton ;
	@BindView(R.id.secondary_mic_layout) public ViewGroup secondaryMicLayout ;
	@BindView(R.id.secondary_mic_head) TextView secondaryMicHead ;
	@BindView(R.id.secondary_mic_down) TextView secondaryMicDown ;
	/**
	 * clean dismisses it if it is showing.
	 */
	protected Dialog mHostMicDialog;
	/**
	 * The room-number click lambda reads mRoom and mContext when it fires, so it does nothing
	 * until showRoomInfo has stored a room. btn_mute_lianmai is found on the fragment here so
	 * muteLianMai can use it before getView binds the layout.
	 */
	public FullLiveController(FullShowLiveRoomFragment fragment,FragmentActivity context, ViewGroup rootview, FrameLayout root_view_bottom,FrameLayout root_view_top,FrameLayout pk_anim_layout) {

		View room_no = fragment.findViewById(R.id.room_no_container);
		room_no_container = room_no;
		if (room_no!=null){
			tv_room_no = ((TextView) room_no .findViewById(R.id.tv_room_no));
		    iv_room_no = ((RoomIDSvgaImageView) room_no_container .findViewById(R.id.iv_room_no));
			fragment.findViewById(R.id.room_no_click).setOnClickListener(v->{
				if (mRoom!=null && mContext!=null){
					// Copies the room's liang number or room number to the clipboard through the
					// text-only ClipboardManager, then shows a short copy toast.
					ClipboardManager cm= (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(mRoom.getLiangNoOrRoomNo());
					Toast.makeText(mContext,mContext.getString(R.string.copy_tip2),Toast.LENGTH_SHORT).show();
				}
			});
		}

		mContext = context;
		this.fragment = fragment;
		mRootView = rootview;
		mRootBottomView = root_view_bottom;
		mRootTopView = root_view_top;
		room_pk_anim_layout = pk_anim_layout;
		// Static field, so it always points at the most recently constructed controller; clean
		// sets it to null whichever instance calls it.
		ctrl_ref = new WeakReference<>(this) ;

		btn_mute_lianmai = (ImageView) fragment.findViewById(R.id.btn_mute_lianmai);
	}
	/**
	 * The no-argument Handler binds to the looper of the constructing thread. It is used for popup
	 * auto-dismiss, the delayed follow-icon changes and the posted lyric-spacer updates.
	 */
	protected Handler mHandler = new Handler(){};
    /**
     * Makes initView add the controller view to mRootView only once, however many times the type
     * changes.
     */
    protected boolean hasAddView = false;

	public SaveMicView getSaveMicView() {
		return saveMicView;
	}

	public GiftChallengeView getGiftChallengeView() {
		return giftChallengeView;
	}

	// 礼物挑战：GiftChallenge
	protected GiftChallengeView giftChallengeView;  // 礼物挑战面板
	/**
	 * Remembers the last non-null mic user, so increments that carry a null user still render
	 * against the right mic.
	 */
	protected User giftChallengeMicUser;	//当前挑战麦位用户
	protected LiveGame.DataGiftChallenge giftChallengeData;	//基础数据快照，消息只带增量
	protected GiftChallengeResultPopupView giftChallengeResultPopup;
	protected GiftChallengeLevelRewardPopupView giftChallengeLevelRewardPopup;
	/**
	 * Kept so the pending five-second auto-dismiss can be cancelled before a new one is scheduled
	 * or the popup is removed.
	 */
	private Runnable giftChallengeResultPopupDismissRunnable;
	/**
	 * Entry point for a full snapshot. The panel is created once per session and mounted into the
	 * bottom container; then the result lock and the round state are reset, base info and advanced
	 * levels are applied, and the view state is chosen from data.challenge. Returns without change
	 * when the activity is gone or data is null.
	 */
	public void setGiftChallengeEvent(LiveGame.DataGiftChallenge data, User micUser) {
		ULog.d(TAG, "setGiftChallengeEvent: " + data);
		if (mContext == null || mContext.isFinishing() || data == null) return;
		giftChallengeData = data; //保存基础数据
		if (giftChallengeView == null) {
			giftChallengeView = new GiftChallengeView(mContext);
			bindGiftChallengeResurrectClickListener();
		}

		// === 布局挂载：控制器底部操作区 ===
		if (mRootBottomView != null && giftChallengeView.getParent() != mRootBottomView)
		{
			// The bottom container holds one panel at a time, so mounting the challenge clears any
			// PK, game or TiBao view first. The mcPkView and mGameView fields still reference the
			// removed views afterwards.
			mRootBottomView.removeAllViews();
			int panelHeight = mContext.getResources().getDimensionPixelSize(R.dimen.gift_challenge_panel_height);
			FrameLayout.LayoutParams params  = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT , panelHeight );
			this.mRootBottomView.addView(giftChallengeView, params) ;
		}

		// Cleared before rendering, because updateGiftChallenge drops most increments while the
		// view reports a result lock, and a fresh snapshot must start unlocked.
		giftChallengeView.clearResultLock();
		giftChallengeView.prepareForNewRound();
		applyGiftChallengeBaseInfo(data, micUser);
		syncAdvancedLevelsUi(data.challenge);

		renderGiftChallengeFromChallenge(data.challenge);
		if (mRootBottomView != null) {
			mRootBottomView.setVisibility(View.VISIBLE);
			// Posted so that it runs after layout; adjustUi then reads the panel's real height
			// instead of falling back to 54dp.
			mRootBottomView.post(this::applyLyricLayoutForGiftChallengeVisible);
		}
	}

	/**
	 * 收到 gc_status 增量后更新 UI
	 */
	public void updateGiftChallenge(GiftChallengeSocketData data, User micUser) {
		if (data == null) return;

		if (data.isSessionEnded()) {
			removeGiftChallengeEvent();
			return;
		}

		// Rebuilds the panel when an increment arrives before any snapshot. It reuses the stored
		// snapshot object, changing its challenge in place, or an empty one, and then goes through
		// setGiftChallengeEvent so mounting and reset run as usual.
		if (giftChallengeView == null && data.hasChallengeState()) {
			LiveGame.DataGiftChallenge base = giftChallengeData != null ? giftChallengeData : new LiveGame.DataGiftChallenge();
			base.challenge = data.state;
			if (data.challengeMode != null) {
				base.challenge_mode = data.challengeMode;
			}
			setGiftChallengeEvent(base, micUser);
		}
		// With no panel and no challenge state in the increment there is nothing to show, so the
		// message is ignored.
		if (giftChallengeView == null) return;
		applyGiftChallengeBaseInfo(giftChallengeData, micUser);
		syncAdvancedLevelsUi(data.state);

		if (data.isRoundResult()) {
			showGiftChallengeRoundResult(data, micUser);
			return;
		}

		// While the result is on screen, progress and revive increments are dropped so they cannot
		// overwrite it; only setGiftChallengeEvent clears the lock.
		if (giftChallengeView.isResultLocked()) return;

		// 根据快照 payload 判断走哪个 view
		if (data.isRevive()) {
			showGiftChallengeReviveUi(data);
			return;
		}
		if (data.isAdvancedEntered()) {
			// A missing state counts as zero progress.
			int val = data.state != null ? data.state.progress_value : 0;
			syncAdvancedLevelsUi(data.state);
			giftChallengeView.showAdvanced(val);
			return;
		}
		if (data.isAdvancedLevelReached()) {
			// 记录服务端下发的新档位
			if (data.advancedLevel > 0 && data.requiredScore > 0) {
				advancedLevelThresholds.put(data.advancedLevel, data.requiredScore);
			}
			syncAdvancedLevelsUi(data.state);
			int val = data.state != null ? data.state.progress_value : 0;
			giftChallengeView.setAdvancedGiftScore(val);
			return;
		}
		if (data.isProgress()) {
			int val = data.state != null ? data.state.progress_value : 0;
			// The stage flag in the payload or advanced_mode_active in the state is enough to send
			// the value to the advanced score bar instead of the basic progress bar.
			boolean isAdvanced = data.isAdvancedStage();
			if (!isAdvanced && data.state != null && data.state.advanced_mode_active) {
				isAdvanced = true;
			}
			if (isAdvanced) {
				giftChallengeView.setAdvancedGiftScore(val);
			} else {
				giftChallengeView.setBasicChallengeProgress(val);
			}
			return;
		}

		// No specific kind matched; fall back to rendering the whole state.
		if (data.hasChallengeState()) {
			renderGiftChallengeFromChallenge(data.state);
		}
	}

	/**
	 * Does nothing unless advanced mode is active. An explicit level list wins: it is copied,
	 * sorted by level and turned into a threshold array; e.g. entries {level 2: 300, level 1: 100}
	 * with total_levels 0 give [100, 300] and 2 levels. With no list but a positive total_levels,
	 * the thresholds collected in advancedLevelThresholds are pushed instead.
	 */
	private void syncAdvancedLevelsUi(LiveGame.DataGiftChallenge.Challenge ch) {
		if (giftChallengeView == null || ch == null || !ch.advanced_mode_active) return;
		int totalLevels = ch.advanced_phase != null ? ch.advanced_phase.total_levels : 0;
		List<LiveGame.DataGiftChallenge.AdvancedLevelEntry> levels = ch.advanced_levels;
		if (levels != null && !levels.isEmpty()) {
			// Sorting a copy leaves the order of the server's list untouched.
			ArrayList<LiveGame.DataGiftChallenge.AdvancedLevelEntry> sorted = new ArrayList<>(levels);
			Collections.sort(sorted, (first, second) -> Integer.compare(first.level, second.level));
			int[] thresholds = new int[sorted.size()];
			for (int i = 0; i < sorted.size(); i++) {
				thresholds[i] = sorted.get(i).required_score;
			}
			advancedTotalLevels = totalLevels > 0 ? totalLevels : sorted.size();
			giftChallengeView.setAdvanceLevelsDynamic(advancedTotalLevels, thresholds);
		} else if (totalLevels > 0) {
			advancedTotalLevels = totalLevels;
			pushDynamicAdvancedThresholdsToView();
		}
	}

	/**
	 * 根据快照终态展示结果 UI。
	 */
	private void showGiftChallengeRoundResult(GiftChallengeSocketData data, User micUser) {
		// The revive confirm dialog is dismissed first, so it does not stay open over a round that
		// has already ended.
		GiftChallengeGiftHelper.dismissReviveConfirmDialog();
		if (giftChallengeView == null || data == null) return;
		LiveGame.DataGiftChallenge.Challenge ch = data.state;
		int progress = ch != null ? ch.progress_value : 0;
		int target = ch != null ? ch.target_value : 0;
		boolean success = data.isSuccess();
		// The result capsule uid depends on both the state and the outcome; its nickname falls
		// back to the mic user's when the uid cannot be resolved.
		int capsuleUid = GiftChallengeCampHelper.resolveResultCapsuleUid(ch, success);
		String finalTopNick = resolveGiftChallengeNickname(capsuleUid, micUser);
		if (success) {
			giftChallengeView.showChallengeSuccess(progress, finalTopNick);
		} else {
			giftChallengeView.showChallengeFailed(target, progress, finalTopNick);
		}
		giftChallengeView.bindResultCapsuleUser(capsuleUid, uid -> fragment != null ? fragment.findUserByUidInt(uid) : null);
		GiftChallengeCampHelper.ResultRoles resultRoles = GiftChallengeCampHelper.resolveResultRoles(ch);
		showGiftChallengeResultPopup(success, resultRoles, micUser);
		if (success) {
			// The level-reward popup is only considered on success.
			maybeShowLevelRewardPopup(data);
		}
	}

	/**
	 * 解析结果区 uid 对应的可展示昵称；无法解析时回退麦位昵称。
	 */
	private String resolveGiftChallengeNickname(int uid, User micUser) {
		String name = "";
		if (uid > 0 && fragment != null) {
			User u = fragment.findUserByUidInt(uid);
			if (u != null && !TextUtils.isEmpty(u.mNickname)) {
				return u.mNickname;
			}
		}
		if (micUser != null && !TextUtils.isEmpty(micUser.mNickname)) {
			return micUser.mNickname;
		}
		return name;
	}

	/**
	 * 结果弹窗在屏幕顶部浮层展示。
	 */
	private void showGiftChallengeResultPopup(boolean success, GiftChallengeCampHelper.ResultRoles roles,
			User micUser) {
		if (giftChallengeResultPopup != null && giftChallengeResultPopup.getParent() != null) {
			return;
		}
		dismissGiftChallengeResultPopup();
		ViewGroup overlay = resolveGiftChallengeScreenOverlay();
		if (overlay == null || roles == null) return;
		if (overlay instanceof ViewGroup) {
			ViewGroup overlayGroup = (ViewGroup) overlay;
			// Turning off clipping lets the popup draw outside the overlay's padding and child
			// bounds.
			overlayGroup.setClipChildren(false);
			overlayGroup.setClipToPadding(false);
		}
		giftChallengeResultPopup = new GiftChallengeResultPopupView(mContext);
		giftChallengeResultPopup.bind(success, roles, micUser,
				uid -> fragment != null ? fragment.findUserByUidInt(uid) : null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.topMargin = UIUtil.getInstance().dp2px(130.0F);
		overlay.addView(giftChallengeResultPopup, params);
		giftChallengeResultPopup.bringToFront();
		// Posted because its height and on-screen position are only known after the first layout.
		giftChallengeResultPopup.post(() -> adjustGiftChallengeResultPopupPosition(overlay));
		scheduleGiftChallengeResultPopupDismiss();
	}

	/**
	 * New top margin = lyric top relative to the overlay − popup height − 8dp, at most the 130dp
	 * default and at least 24dp. E.g. at density 3 with the lyric top at 700px and a 400px popup:
	 * 700 − 400 − 24 = 276px, min(390, 276) = 276, above the 72px floor, so the margin becomes
	 * 276px. A lyric low enough to give more than 390px leaves the default margin in place.
	 */
	private void adjustGiftChallengeResultPopupPosition(ViewGroup overlay) {
		if (giftChallengeResultPopup == null || giftChallengeResultPopup.getParent() == null || overlay == null) {
			return;
		}
		View lyricView = resolveGiftChallengeVisibleLyricView();
		if (lyricView == null || !lyricView.isShown()) {
			return;
		}
		int popupHeight = giftChallengeResultPopup.getHeight();
		if (popupHeight <= 0) {
			// The popup has not been laid out yet, so it is measured at the overlay's exact width
			// with unbounded height.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(overlay.getWidth(), View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			giftChallengeResultPopup.measure(widthSpec, heightSpec);
			popupHeight = giftChallengeResultPopup.getMeasuredHeight();
		}
		if (popupHeight <= 0) {
			return;
		}
		int[] overlayLoc = new int[2];
		int[] lyricLoc = new int[2];
		overlay.getLocationOnScreen(overlayLoc);
		lyricView.getLocationOnScreen(lyricLoc);
		int lyricTopInOverlay = lyricLoc[1] - overlayLoc[1];
		// A lyric view at or above the overlay's top edge gives no usable space, so the default
		// position is kept.
		if (lyricTopInOverlay <= 0) {
			return;
		}
		int margin = UIUtil.getInstance().dp2px(8.0F);
		int minTopMargin = UIUtil.getInstance().dp2px(24.0F);
		int defaultTopMargin = UIUtil.getInstance().dp2px(130.0F);
		int adjustedTopMargin = lyricTopInOverlay - popupHeight - margin;
		adjustedTopMargin = Math.min(defaultTopMargin, adjustedTopMargin);
		if (adjustedTopMargin < minTopMargin) {
			adjustedTopMargin = minTopMargin;
		}
		if (adjustedTopMargin == defaultTopMargin) {
			return;
		}
		ViewGroup.LayoutParams lp = giftChallengeResultPopup.getLayoutParams();
		if (!(lp instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
		if (params.topMargin == adjustedTopMargin) {
			return;
		}
		params.topMargin = adjustedTopMargin;
		giftChallengeResultPopup.setLayoutParams(params);
	}

	/**
	 * Tries the recorder's full lyric view, then the player's lyric view, whichever is shown; when
	 * neither is shown it returns the full lyric view anyway (possibly null), and the caller
	 * rejects it through isShown.
	 */
	private View resolveGiftChallengeVisibleLyricView() {
		View fullLyricView = getFullLyricView();
		if (fullLyricView != null && fullLyricView.isShown()) {
			return fullLyricView;
		}
		if (mPlayController != null && mPlayController.getLyricView() != null
				&& mPlayController.getLyricView().isShown()) {
			return mPlayController.getLyricView();
		}
		return fullLyricView;
	}

	private void scheduleGiftChallengeResultPopupDismiss() {
		cancelGiftChallengeResultPopupDismiss();
		// The runnable clears its own field before dismissing, so the cancel inside
		// dismissGiftChallengeResultPopup has nothing left to remove.
		giftChallengeResultPopupDismissRunnable = () -> {
			giftChallengeResultPopupDismissRunnable = null;
			dismissGiftChallengeResultPopup();
		};
		mHandler.postDelayed(giftChallengeResultPopupDismissRunnable, 5000L);
	}

	private void cancelGiftChallengeResultPopupDismiss() {
		if (giftChallengeResultPopupDismissRunnable != null) {
			mHandler.removeCallbacks(giftChallengeResultPopupDismissRunnable);
			giftChallengeResultPopupDismissRunnable = null;
		}
	}

	/**
	 * Two filters apply: the round must have rewards, and after filtering for the current user
	 * some must remain. The threshold shown is the required score of the level the user reached.
	 */
	private void maybeShowLevelRewardPopup(GiftChallengeSocketData data) {
		if (data == null || data.roundRewards == null || !data.roundRewards.hasItems()) {
			return;
		}
		GiftChallengeSocketData.RoundRewards rewards =
				GiftChallengeCampHelper.filterRoundRewardsForCurrentUser(data);
		if (rewards == null || !rewards.hasItems()) {
			return;
		}
		int requiredScore = GiftChallengeCampHelper.resolveAdvancedLevelRequiredScore(data.state,
				rewards.levelReached);
		showGiftChallengeLevelRewardPopup(rewards, requiredScore);
	}

	/**
	 * Prefers the activity's content view so popups sit above every room container and are
	 * untouched when the bottom container is cleared; falls back to mRootView.
	 */
	private ViewGroup resolveGiftChallengeScreenOverlay() {
		if (mContext != null) {
			View content = mContext.findViewById(android.R.id.content);
			if (content instanceof ViewGroup) {
				return (ViewGroup) content;
			}
		}
		return mRootView;
	}

	/**
	 * Any reward popup already shown is replaced. It sits at the bottom of the overlay and removes
	 * itself through the dismiss listener.
	 */
	private void showGiftChallengeLevelRewardPopup(GiftChallengeSocketData.RoundRewards rewards,
			int requiredScore) {
		dismissGiftChallengeLevelRewardPopup();
		ViewGroup overlay = resolveGiftChallengeScreenOverlay();
		if (overlay == null || rewards == null || !rewards.hasItems()) return;
		giftChallengeLevelRewardPopup = new GiftChallengeLevelRewardPopupView(mContext);
		giftChallengeLevelRewardPopup.setOnDismissListener(() -> dismissGiftChallengeLevelRewardPopup());
		giftChallengeLevelRewardPopup.bind(requiredScore, rewards);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		overlay.addView(giftChallengeLevelRewardPopup, params);
		giftChallengeLevelRewardPopup.bringToFront();
	}

	/**
	 * Can be called repeatedly: with no popup it only nulls the field.
	 */
	private void dismissGiftChallengeLevelRewardPopup() {
		if (giftChallengeLevelRewardPopup != null) {
			ViewGroup parent = (ViewGroup) giftChallengeLevelRewardPopup.getParent();
			if (parent != null) {
				parent.removeView(giftChallengeLevelRewardPopup);
			}
		}
		giftChallengeLevelRewardPopup = null;
	}

	/**
	 * Cancels the pending auto-dismiss first so a stale timer cannot act later.
	 */
	private void dismissGiftChallengeResultPopup() {
		cancelGiftChallengeResultPopupDismiss();
		if (giftChallengeResultPopup != null) {
			ViewGroup parent = (ViewGroup) giftChallengeResultPopup.getParent();
			if (parent != null) {
				parent.removeView(giftChallengeResultPopup);
			}
		}
		giftChallengeResultPopup = null;
	}

	/**
	 * Builds the thresholds in ascending level order, so gaps between levels collapse; e.g.
	 * {1:100, 3:400} becomes [100, 400], sent with advancedTotalLevels as the level count.
	 */
	private void pushDynamicAdvancedThresholdsToView() {
		if (giftChallengeView == null || advancedLevelThresholds.isEmpty()) return;
		int[] thresholds = new int[advancedLevelThresholds.size()];
		int idx = 0;
		for (Integer score : advancedLevelThresholds.values()) {
			thresholds[idx++] = score != null ? score : 0;
		}
		giftChallengeView.setAdvanceLevelsDynamic(advancedTotalLevels, thresholds);
	}

	/**
	 * 复活阶段（REVIVING）：展示复活倒计时与门槛。
	 */
	private void showGiftChallengeReviveUi(GiftChallengeSocketData data) {
		if (giftChallengeView == null || data == null) return;
		LiveGame.DataGiftChallenge.Challenge ch = data.state;
		LiveGame.DataGiftChallenge.RevivePhase rv =
				ch != null ? ch.revive_phase : null;
		int windowSeconds = data.reviveWindowSeconds > 0
				? data.reviveWindowSeconds
				: rv != null && rv.remaining_seconds > 0 ? rv.remaining_seconds
				: (rv != null ? rv.window_seconds : 0);
		int pointsNeeded = data.revivePointsNeeded > 0
				? data.revivePointsNeeded
				: rv != null && rv.points_needed > 0 ? rv.points_needed
				: ch != null ? ch.target_value : 0;
		int giftsNeeded = data.reviveGiftsNeeded > 0
				? data.reviveGiftsNeeded
				: rv != null ? rv.gifts_needed : 0;
		int giftPoints = data.reviveGiftPoints > 0 ? data.reviveGiftPoints : 0;
		giftChallengeView.showResurrectionRequest(windowSeconds, pointsNeeded,
				giftsNeeded, giftPoints);
	}

	/**
	 * 已处于 REVIVING 时，仅按 challenge 数据展示复活 UI。
	 */
	private void showGiftChallengeReviveUiFromChallenge(LiveGame.DataGiftChallenge.Challenge ch) {
		if (giftChallengeView == null || ch == null) return;
		LiveGame.DataGiftChallenge.RevivePhase rv = ch.revive_phase;
		int windowSeconds = rv != null && rv.remaining_seconds > 0
				? rv.remaining_seconds
				: rv != null ? rv.window_seconds : 0;
		int pointsNeeded = rv != null && rv.points_needed > 0
				? rv.points_needed
				: ch.target_value;
		int giftsNeeded = rv != null ? rv.gifts_needed : 0;
		giftChallengeView.showResurrectionRequest(windowSeconds, pointsNeeded,
				giftsNeeded, 0);
	}

	/**
	 * The click reads the primary mic user from the live object controller at tap time, not
	 * giftChallengeMicUser, and shows a toast when nobody is on the mic. Gift count, coin cost and
	 * unit come from the view's last resurrection request.
	 */
	private void bindGiftChallengeResurrectClickListener() {
		if (giftChallengeView == null || fragment == null) return;
		giftChallengeView.setOnResurrectClickListener(view -> {
			LiveObjectController controller = fragment.mLiveObjectController;
			User micUser = controller == null ? null
					: controller.getUser(LiveObjectController.LiveObjectIndex.Primary);
			if (micUser == null) {
				Toaster.showShortToast(mContext.getString(R.string.room_not_user_on_mic));
				return;
			}
			int giftNum = giftChallengeView.getResurrectionGiftsNeeded();
			int coinCost = giftChallengeView.getResurrectionCoinCost();
			String coinUnit = giftChallengeView.getResurrectionCoinUnit();
			fragment.sendGiftForGiftChallengeRevive(micUser, giftNum, coinCost, coinUnit);
		});
	}

	/**
	 * 关闭 Giftpk 场景，恢复歌词区域；
	 * 若有麦位仍显示歌词区。
	 */
	public void removeGiftChallengeEvent() {
		if (mContext == null || mContext.isFinishing()) return;
		ULog.d(TAG, "removeGiftChallengeEvent");
		GiftChallengeGiftHelper.dismissReviveConfirmDialog();
		dismissGiftChallengeResultPopup();
		dismissGiftChallengeLevelRewardPopup();
		if (giftChallengeView != null) {
			giftChallengeView.stopTimers();  // 一定要释放倒计时
		}
		// The panel is only removed while it is still the container's child; if a PK or game panel
		// replaced it, that panel stays.
		if (mRootBottomView != null && giftChallengeView != null && giftChallengeView.getParent() == mRootBottomView) {
			mRootBottomView.removeView(giftChallengeView);
		}
		giftChallengeView = null;
		giftChallengeData = null;
		giftChallengeMicUser = null;
		advancedLevelThresholds.clear();
		advancedTotalLevels = 0;
		if (mRootBottomView != null) {
			// Posted so the lyric layout is recomputed after the removal has gone through layout.
			mRootBottomView.post(this::resetLyricLayoutAfterGiftChallengeRemoved);
		} else {
			resetLyricLayoutAfterGiftChallengeRemoved();
		}
	}
	 /** GiftChallenge 占据 bottom 时，调整歌词位置并保留底部空间。 */
	private void applyLyricLayoutForGiftChallengeVisible() {
		adjustUi();
		showOrHindControllerSpace(true);
	}
	/** GiftChallenge 隐藏后恢复歌词位置（若有麦位则保留底部空间） */
	private void resetLyricLayoutAfterGiftChallengeRemoved() {
		adjustUi();
		boolean hasPlayOrRecord = (isPlayOrNoneController() || isRecordController())
				&& LiveRoomShareObject.getInstance().hasMicUser();
		showOrHindControllerSpace(hasPlayOrRecord);
	}


	 /**布局+基础字段*/
	protected void applyGiftChallengeBaseInfo(LiveGame.DataGiftChallenge data, User micUser) {
		syncGiftChallengeView(data, micUser);
	}

	// 把麦位/基础字段推进view
	protected void syncGiftChallengeView(LiveGame.DataGiftChallenge data,
										 User micUser) {
		if (giftChallengeView == null || data == null) return;
		if (micUser != null) giftChallengeMicUser = micUser;
		giftChallengeView.applyRoomState(data,
				micUser == null ? giftChallengeMicUser : micUser,
				uid -> fragment != null ? fragment.findUserByUidInt(uid) : null);
	}

	// 按 challenge 状态刷新 view
	protected void renderGiftChallengeFromChallenge(LiveGame.DataGiftChallenge.Challenge ch) {
		if (giftChallengeView == null) return;
		if (ch == null) {
			syncGiftChallengeView(giftChallengeData, giftChallengeMicUser);
			giftChallengeView.showIdle();
			return;
		}
		switch (ch.state) {
			case REVIVING:
				showGiftChallengeReviveUiFromChallenge(ch);
				break;
			case RUNNING:
			case READY:
			case INIT:
				if (ch.advanced_mode_active) {
					syncAdvancedLevelsUi(ch);
					giftChallengeView.showAdvanced(ch.progress_value);
				} else {
					giftChallengeView.showChallenging(ch.progress_value);
				}
				break;
			// Used when a snapshot already holds a final state and no round-result increment was
			// seen; the level-reward popup is not shown on this path.
			case SUCCESS: {
				// 无回合快照时兜底：按 challenge 解析结果仓位
				int capsuleUid = GiftChallengeCampHelper.resolveResultCapsuleUid(ch, true);
				String topNick = resolveGiftChallengeNickname(capsuleUid, giftChallengeMicUser);
				giftChallengeView.showChallengeSuccess(ch.progress_value, topNick);
				giftChallengeView.bindResultCapsuleUser(capsuleUid,
						uid -> fragment != null ? fragment.findUserByUidInt(uid) : null);
				showGiftChallengeResultPopup(true,
						GiftChallengeCampHelper.resolveResultRoles(ch), giftChallengeMicUser);
				break;
			}
			case FAILED:
			// A cancelled challenge is shown with the same failed result as a failure.
			case CANCELLED: {
				int capsuleUid = GiftChallengeCampHelper.resolveResultCapsuleUid(ch, false);
				String failNick = resolveGiftChallengeNickname(capsuleUid, giftChallengeMicUser);
				giftChallengeView.showChallengeFailed(ch.target_value, ch.progress_value, failNick);
				giftChallengeView.bindResultCapsuleUser(capsuleUid,
						uid -> fragment != null ? fragment.findUserByUidInt(uid) : null);
				showGiftChallengeResultPopup(false,
						GiftChallengeCampHelper.resolveResultRoles(ch), giftChallengeMicUser);
				break;
			}
			default:
				syncGiftChallengeView(giftChallengeData, giftChallengeMicUser);
				giftChallengeView.showIdle();
				break;
		}
		// 跟随状态变化时，更新麦位信息
		if (ch.state != LiveGame.DataGiftChallenge.State.REVIVING && !ch.isFinished()) {
			syncGiftChallengeView(giftChallengeData, giftChallengeMicUser);
		}
	}

	public FullShowLiveRoomFragment getFragment() {
		return fragment;
	}

	protected int getViewRes(){
		return R.layout.view_fulllive_live_controller;
	}

    /**
     * Factory hook. It uses the current mMod and getView(), which inflates the layout if needed.
     */
    protected FullLiveRecrodController createRecorderController() {
		return new FullLiveRecrodController(this,mContext,mMod,getView());
	}
    
    /**
     * Adds the controller view once, then sets up the play, record or none case for mType. Each
     * call builds new FullLianMaiUserInfo objects and a new mute-button listener, replacing the
     * earlier ones.
     */
    protected void initView() {
		ULog.d(TAG, "initView type: " + mType);
		
		if (mRootView != null && !hasAddView) {
			ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mRootView.addView(getView(),vlp);
			hasAddView = true;
		}
		
		switch (mType) {
			case AudioPlay:
				initAudioPlayView();
				break;
			case AudioRecord:
				initAudioRecordView();
				break;
			case VideoPlay:
				initVideoPlayView();
				break;
			case VideoRecord:
				initVideoRecordView();
				break;
			case None:
				initNoneView();
				break;
	
			default:
				break;
		}
		if (audio_view_container != null) {
			// Assumes audio_view_container has at least two children.
			lianmai_audio1 = new FullLianMaiUserInfo(audio_view_container.getChildAt(0),this ,true);
			lianmai_audio2 = new FullLianMaiUserInfo(audio_view_container.getChildAt(1),this ,false);
		}

		// 连麦静音按钮
		if (btn_mute_lianmai != null && !RoomHCInfo.get().isHC()) {
			btn_mute_lianmai.setOnClickListener(v -> {
				//当前的麦位，不是自己就return掉；
				if (!isMe(LiveRoomShareObject.getInstance().getMicUser())) {
					return;
				}
				if (!isRoomConnect()) {
					return;
				}
				// Disabled until the dialog is answered or muteLianMai runs, so repeated taps
				// cannot open several dialogs.
				btn_mute_lianmai.setEnabled(false);
				// Muting asks for confirmation first; unmuting is applied at once.
				if (!LiveRoomShareObject.getInstance().lianmai_mute) {
					MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(mContext, mContext.getSupportFragmentManager())
							.setMessage(mContext.getString(R.string.tip_sure_mute_lianmai))
							.setCancelable(false)
							.setRequestCode(102)
							.setNegativeButtonText(R.string.cancel)
							.setCancelableOnTouchOutside(false)
							.setPositiveButtonText(R.string.str_cn_close).show();

					dialog.setISimpleDialogListener(new MyDialogFragment.SimpleDialogListener() {
						@Override
						public void onPositiveButtonClicked(int requestCode) {
							btn_mute_lianmai.setEnabled(true);
							dialog.dismiss();
							muteLianMai(true , true);
						}

						@Override
						public void onNegativeButtonClicked(int requestCode) {
							btn_mute_lianmai.setEnabled(true);
							dialog.dismiss();
						}
					});
				} else {
					muteLianMai(false , true);
				}
			});
		}
    }

	/**
	 * Returns null before getView has inflated the layout.
	 */
	public View findViewById(int id) {
		return mLiveControllerView == null ? null : mLiveControllerView.findViewById(id);
	}

	/**
	 * Inflates once with no parent, so the caller supplies the layout params, binds the
	 * ButterKnife fields, and creates and fills the top user list controller; later calls return
	 * the same view.
	 */
	public View getView()
	{
		if (null != mLiveControllerView) 
		{
			return mLiveControllerView;
		}
		mLiveControllerView = (ViewGroup) ViewGroup.inflate(mContext, getViewRes(), null);
		ButterKnife.bind(this, mLiveControllerView);
		noMicView = mLiveControllerView.findViewById(R.id.room_no_mic_status);
		mTopUserListController = new FullLiveTopUserListController(mContext,
				mLiveControllerView.findViewById(R.id.full_live_one_layout),LiveRoomShareObject.getInstance().getRoom());
		mTopUserListController.setSpecialUserView((PendantView) mLiveControllerView.findViewById(R.id.pv));
		mTopUserListController.refreshUserList();  // 初始化用户列表
		return mLiveControllerView;
	}

	public FullLiveRecrodController getRecorderController()
	{
		return mRecordController;
	}

    /**
     * The player is only paused, not removed. The recorder is created once and registered for
     * timer callbacks and lyric visibility; the fragment is told about it on every call, and the
     * top child fragment gets it when it is the user list fragment.
     */
    protected void initRecordView() {
		if (null != mPlayController) 
		{
			mPlayController.Pause();
		}
		if (null == mRecordController) {
			mRecordController = createRecorderController();
			mRecordController.addTimerListener(this);
			mRecordController.setRootView(mRootView);
			mRecordController.setiBanzhouListener(lyricViewVisibleListener);
		}
		if (this.fragment!=null){
			this.fragment.onCreateRecorderController(mRecordController);
		}

		if(getRecorderController() != null){
			// Only the last child fragment is checked.
			List<Fragment> list =fragment.getChildFragmentManager().getFragments();
			if (list!=null && !list.isEmpty() && list.get(list.size()-1)!=null){
					Fragment f =list.get(list.size()-1);
					if (f instanceof FullLiveUserListFragment ){
						FullLiveUserListFragment fullLiveUserListFragment = (FullLiveUserListFragment) f;
						fullLiveUserListFragment.setRecordController(getRecorderController());
					}
			}
		}
	}
    
    /**
     * In a ZhuBo full live room no player is created, and the method returns before notifying the
     * fragment. On later calls the existing player is resumed. The lyric listener is read only
     * here, so setLyricViewVisibleListener must come first.
     */
    protected void createLivePlayer() {
		if (null == mPlayController) {
			if(LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()){
				return;
			}
			mPlayController = new FullLivePlayController(mContext, false, this);
			mPlayController.setiBanzhouListener(lyricViewVisibleListener);
			mPlayController.setRoom(mRoom);
			ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mRootView.addView(mPlayController.getView(), vlp);
		}else {
			mPlayController.Play();
		}

		if (this.fragment!=null){
			this.fragment.onCreatePlayerController(mPlayController);
		}
	}

    /**
     * The player is set up before the recorder is cleaned and dropped.
     */
    protected void initPlayView() {
		createLivePlayer();
		if (null != mRecordController) {
			mRecordController.clean();
			mRecordController = null;
		}
	}

    protected void initVideoRecordView() 
	{
		initRecordView();
	}

    protected void initVideoPlayView() 
	{
		initPlayView();
	}
	/**
	 * Passed to the play and record controllers only when they are created.
	 */
	protected LyricViewVisibleListener lyricViewVisibleListener;

	public void setLyricViewVisibleListener(LyricViewVisibleListener lyricViewVisibleListener){
		this.lyricViewVisibleListener = lyricViewVisibleListener;
	}



    /**
     * Removes the player's view and releases both controllers; it does nothing without mRootView.
     */
    protected void initNoneView() 
	{
		if (null == mRootView) 
		{
			return;
		}
		if (null != mPlayController) 
		{
			mRootView.removeView(mPlayController.getView());
			mPlayController.clean();
			mPlayController = null;
		}
		if (null != mRecordController)
		{
			mRecordController.clean();
			mRecordController = null;
		}
	}

    protected void initAudioRecordView() 
	{
		initRecordView();
	}
    
    protected void initAudioPlayView() 
	{
		initPlayView();
	}
    
    /**
     * 设置当前界面类型
     * @param type
     */
	public void setControllerType(LiveControllerType type) 
	{
		ULog.out(TAG, "setControllerType: " + type);
		if (type == null) 
		{
			return;
		}
		if (type != mType) 
		{
			mType = type ;
			if (null != mContext) 
			{
				initView();
			}
			if (isPlayOrNoneController()) 
			{
				if (mType == LiveControllerType.None || !RoomHCInfo.get().isHC()) {
					stopTimer();
				}
			} else {
				if (null != noMicView) 
				{
					noMicView.setVisibility(View.GONE);
				}
			}
			if (null != mGame)
			{
				setRoomGameEvent(mGame, mGameUser);
			}
			if (null != mRecordController) {
				mRecordController.setControllerType(mType);
			}
		}
	}
    
    /**
     * Releases the PK crit view, both controllers, the host-mic dialog, the root and bottom views,
     * the top user list and the PK view, then nulls the root view, the context and ctrl_ref. After
     * this, methods that test mContext return early.
     */
    public void clean()
    {
    	ULog.d(TAG, "clean");
        if (mPkBaojiView != null) {
            mPkBaojiView.stop();
            mPkBaojiView = null;
        }
		if (null != mPlayController) 
		{
			mPlayController.clean();
			mPlayController = null;
		}
		if (null != mRecordController)
		{
			mRecordController.clean();
			mRecordController = null;
		}
		if (null != mHostMicDialog) 
		{
			if (mHostMicDialog.isShowing()) 
			{
				mHostMicDialog.dismiss();
			}
		}

		if(mRootView != null){
			mRootView.removeAllViews();
		}
		 
		if (mRootBottomView != null) {
			mRootBottomView.removeAllViews();
		}

		if (mTopUserListController!=null){
			mTopUserListController.onDestory();
		}

		if (mcPkView!=null){
			mcPkView.onDestory();
		}

    	mRootView = null;
    	mContext = null;
		ctrl_ref = null;
	}

	
	public void closeView()
	{
		ULog.d(TAG, "closeView");
		if (null != mRecordController) 
        {
			mRecordController.closeView();
        }
	}

	public LiveSongStudio.SongStudioMod getMod() {
		return mMod;
	}

	public void setMod(LiveSongStudio.SongStudioMod mod) {
		mMod = mod;
	}

	/**
	 * Sent to whichever of the recorder and the player exist; changeSong below reaches only the
	 * recorder.
	 */
	public void setSong(Song song) 
	{
		ULog.d(TAG, "setSong: " + song);
		if (null != mRecordController) 
		{
			mRecordController.SetSong(song);
		}
		if (null != mPlayController) 
		{
			mPlayController.SetSong(song);
		}
	}
	
	public void changeSong(Song song) 
	{
		ULog.d(TAG, "changeSong: " + song);
		if (mRecordController != null) 
		{
			mRecordController.ChangeSong(song);
		}
	}

	/**
	 * Applied only for record types with a recorder present.
	 */
	public void setSongStudio(SongStudioInterface ssi) {
		ULog.d(TAG, "setSongStudio: " + ssi);
		if (isRecordController())
		{
			if (null != mRecordController) 
			{
				mRecordController.SetSongStudio(ssi);
			}
		}
	}
	
	/**
	 * The recorder takes precedence; the player is used only when no recorder exists.
	 */
	public void showOrDismissAudioProcess() 
	{	
		if (null != mRecordController) 
		{
			mRecordController.showOrDismissAudioProcess();
		} 
		else if (null != mPlayController)
		{
			mPlayController.showOrDismissAudioProcess();
		}

	} 

	public void dismissViews() 
	{
		if (fullLiveViewLayout != null) 
		{
			fullLiveViewLayout.setVisibility(View.INVISIBLE);
		}
		if (roomCloseView != null)
		{
			roomCloseView.setVisibility(View.INVISIBLE);
		}

	}

	public void showViews()
	{
		if (fullLiveViewLayout != null)
		{
			fullLiveViewLayout.setVisibility(View.VISIBLE);
		}
		if (roomCloseView != null) 
		{
			roomCloseView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 无人上麦时显示空麦提示
	 */
	protected void setNoMicView()
	{
		if(noMicView == null){
			return ;
		}

		boolean showTipNoMic = (mUser == null );
		noMicView.setVisibility(showTipNoMic?View.VISIBLE: View.GONE);
		EventBus.getDefault().post(new LiveRoomShareObject.ZhuBoRoomUpdateEvent());
	}


	protected UserRelationship mHostMicRelation = null;
	/**
	 * Builds the request object and its toast listener once and reuses them. micid 10 calls
	 * delHostMic and 1001 calls delVIPMic; any other id sends nothing. mRoom must be non-null.
	 */
	protected void addOrDelHostMic(int micid, String nickName)
	{
		if (mHostMicRelation == null) 
		{
			mHostMicRelation = new UserRelationship();
			mHostMicRelation.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj reqObj) {
					super.onRequestFinished(reqObj);
					switch(reqObj.getAPIKey()) {
						case APIKEY_invite_guest_mic:
						case APIKey_Add_HostMic:
							Toaster.showLongAtCenter(mContext, "添加操作成功");
							break;
						case APIKEY_delete_guest_mic:
						case APIKey_Del_HostMic:
							Toaster.showLongAtCenter(mContext, "删除操作成功");
							break;
						default:
							break;
					}
				}

				@Override
				public void onRequestFailed(RequestObj reqObj) {
					super.onRequestFailed(reqObj);
					Toaster.showLongAtCenter(mContext, ContextError.getErrorString(reqObj.getErrno(), reqObj.getErrObj()));
				}
			});
		}
		
		if (10 == micid) 
		{
			mHostMicRelation.delHostMic(nickName, mRoom.rid);
		} 
		else if (1001 == micid) 
		{
			mHostMicRelation.delVIPMic(fragment.getActivity(), nickName, mRoom.rid);
		} 
		
	}
	
	/**
	 * The user and needShow are not used; only the empty-mic hint is refreshed.
	 */
	public void setHostMic(User user, boolean needShow)
	{
		setHostMic(user , LiveObjectController.LiveObjectIndex.HostMic);
	}

	protected void setHostMic(User user, LiveObjectController.LiveObjectIndex index){
		if(index != LiveObjectController.LiveObjectIndex.HostMic){
			return;
		}

		setNoMicView();
	}

	/**
	 * Needs a mic user and a shared room. A ZhuBo full live room shows today's gift total with a
	 * gift icon; otherwise it shows the recorder's song name, then the player's accompaniment
	 * name, then a live label with a green dot when neither has a name.
	 */
	public void updateRoomHotInfo(){
		if(mUser == null){
			return ;
		}

		Room room = LiveRoomShareObject.getInstance().getRoom();
		// 显示热力值
		if (firstMicSongName == null || room == null) {
			return;
		}
		boolean isZhuBoFullLive = LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom();
		if(iv_song_image!=null){
			iv_song_image.setVisibility(View.VISIBLE);
		}

		if(isZhuBoFullLive){
			firstMicSongName.setText(RoomUtils.getDisplayNumber(room.today_gift));
			if(iv_song_image!=null){
				iv_song_image.setImageResource(R.drawable.gift_icon_small);
			}
		}
		else {
			String songName = mRecordController == null ? null : mRecordController.getSongName();
			// 录制端取不到歌名时，再取播放端的伴奏名
			if (TextUtils.isEmpty(songName)) {
				songName = mPlayController == null ? null : mPlayController.getBanzouName();
			}
			if (!TextUtils.isEmpty(songName))
			{
				firstMicSongName.setText(songName);
				if(iv_song_image!=null){
					iv_song_image.setImageResource(R.drawable.ic_mic_small);
				}
			} else {
				firstMicSongName.setText("直播中");
				if(iv_song_image!=null){
					iv_song_image.setImageResource(R.drawable.ic_green_dot);
				}
			}
		}
	}

	/**
	 * 处理房间信息显示
	 * 
	 * @param room
	 *            房间信息
	 */
	public void showRoomInfo(Room room)
	{
		ULog.d(TAG, "showRoomInfo: " + room);
		Room lastRoom = mRoom;
		mRoom = room;
		if (null != room)
		{
			if (room_no_container != null ){
				// Shown again only after a null room hid it; the screen hides it itself while
				// previewing or typing.
				if (lastRoom == null) room_no_container.setVisibility(View.VISIBLE);
				if(room.room_id!=null){
					iv_room_no.setVisibility(View.VISIBLE);
					iv_room_no.show(room.room_id.getSvgaMessage());
					tv_room_no.setText(room.room_id.txt_text);
					tv_room_no.setTextColor(room.room_id.txt_color);
					tv_room_no.setTextSize(room.room_id.txt_size);
					// Any exception while reading the animation size, including unboxing a null
					// value, leaves the view at its layout size.
					try{
						Pair<Integer,Integer> wh =room.room_id.getSvgaMessage().getSize2();
						int w =wh.first;
						int h =wh.second;
						// A zero width or height also keeps the layout size.
						if (w!=0&&h!=0){
							ViewGroup.LayoutParams params= iv_room_no.getLayoutParams();
							params.width= w;
							params.height=h;
							iv_room_no.setLayoutParams(params);
						}
					}catch (Exception e){
						//此处捕获异常，忽略
					}
				}else {
					iv_room_no.setVisibility(View.GONE);
					tv_room_no.setText(null);
				}
			}

			roomPeopleNum.setText(UIUtils.numberChange2(room.onlineusers) ) ;
		} else {
			if (room_no_container != null ){
				room_no_container.setVisibility(View.INVISIBLE);
			}

			if (firstMicSongName != null ) {
				firstMicSongName.setText("");
			}

			roomPeopleNum.setText(("0")) ;
		}

		updateRoomHotInfo();

		if(isPlayOrNoneController()){
			if (null != mPlayController)
			{
				mPlayController.ShowRoomInfo(mRoom);
			}
		}

		setNoMicView();
	}

	public boolean isPlayOrNoneController()
	{
		return mType == LiveControllerType.AudioPlay || mType == LiveControllerType.VideoPlay || mType == LiveControllerType.None ;
	}

	/**
	 * Same test as isRecordController without the log call; isPlayClient likewise matches
	 * isPlayController.
	 */
	public boolean isRecordClient() {
		return mType == LiveControllerType.AudioRecord || mType == LiveControllerType.VideoRecord;
	}

	public boolean isPlayClient() {
		return mType == LiveControllerType.AudioPlay || mType == LiveControllerType.VideoPlay;
	}

	public boolean isPlayAudio()
	{
		ULog.d(TAG, "isPlayVideo");
		return mType == LiveControllerType.AudioPlay;
	}
	
	public boolean isPlayVideo() 
	{
		ULog.d(TAG, "isPlayVideo");
		return mType == LiveControllerType.VideoPlay;
	}

	public boolean isRecordVideo() {
		return mType == LiveControllerType.VideoRecord;
	}

	public boolean isRecordAudio() {
		return mType == LiveControllerType.AudioRecord;
	}

	public void ClosePlayLyric()
	{
		ULog.d(TAG, "ClosePlayLyric");
	}
	
	public void updateEmptyLyric() 
	{
		ULog.d(TAG, "updateEmptyLyric");
		if(null != mRecordController) 
		{
			mRecordController.cleanLyric();
		}
	}

	public void adjustHCBottom() 
	{
		if (null != mPlayController) 
		{
			mPlayController.adjustHCBottom();
		}
	}

	/**
	 * Re-enables the mute button even when there is no room. With isSendSocket true it stores the
	 * flag and only sends the mute message; with false it pauses or resumes the second mic's audio
	 * locally and refreshes the button.
	 */
	public void muteLianMai(boolean lianmai_mute,boolean isSendSocket){
		btn_mute_lianmai.setEnabled(true);
		Room room=  LiveRoomShareObject.getInstance().getRoom();
		if (room==null){
			return ;
		}

		LiveRoomShareObject.getInstance().lianmai_mute = lianmai_mute;

		if(isSendSocket){
			SocketRouter router = fragment.getSocketRouter();
			if (router!=null){
				LianMaiMuteMessage message =new LianMaiMuteMessage(room);
				message.silent = lianmai_mute;
				router.sendMessage(message.getSocketMessage(),false);
			}

		}else {
			LiveObjectController lico =  fragment.mLiveObjectController;
			LiveObject liveObject =  lico == null? null :lico.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary) ;
			if (liveObject!=null){
				if (!lianmai_mute){
					liveObject.resumeAudio();
				}else {
					liveObject.pauseAudio();
				}
			}

			updateMuteLianMai();
		}

	}

	/**
	 * The button appears only in joinmode 2 with a second mic user. The mic holder sees a toggle
	 * icon for both states; other users see it only while muted.
	 */
	private void updateMuteLianMai(){
		ILiveRoomActivity roomref = LiveRoomShareObject.getRoomRef();
		Room room =  roomref == null ? null : roomref.getRoom();
		if (room==null || btn_mute_lianmai==null){
			return ;
		}
		// 多主播连麦
		if (room.joinmode == 2 && mSecondaryUser!=null ){
			if (btn_mute_lianmai.getVisibility()!= View.VISIBLE){
				btn_mute_lianmai.setVisibility(View.VISIBLE);
			}
			boolean mute = LiveRoomShareObject.getInstance().lianmai_mute ;

			if (isMe(LiveRoomShareObject.getInstance().getMicUser())){
				btn_mute_lianmai.setImageResource( mute? R.drawable.live_room_mute_audio2: R.drawable.live_room_cancel_mute_audio2);
			}else {  //观众
				if (mute){
					btn_mute_lianmai.setImageResource(R.drawable.live_room_mute_audio2);
				}else {
					btn_mute_lianmai.setVisibility(View.GONE);
				}
			}

		}else {
			btn_mute_lianmai.setVisibility(View.GONE);
		}

	}
	
	/**
	 * The finally block runs on every path, including the early returns for a finishing activity
	 * or chorus mode, so the mute button and image player are always refreshed.
	 */
	public void showSecondaryPlayInfo(User secondaryUser) 
	{
		try {


			ULog.d(TAG, "showSecondaryPlayInfo: " + secondaryUser);

			if (null == mContext || mContext.isFinishing()) {
				return ;
			}

			if (RoomHCInfo.get().isHC()) {
				return;
			}

			if (mPlayController != null && (!LiveRoomShareObject.getInstance().hasRecorder())) {
				mPlayController.on2ndUser(null != secondaryUser);
			}

			//确保 UI 完全的被刷新；
			boolean uiNeedRefresh = false;
			// A refresh is needed when either user is null or the uids differ; e.g. going from uid
			// "a" to "A" counts as the same user because the comparison ignores case.
			uiNeedRefresh = secondaryUser == null || mSecondaryUser == null;
			if (secondaryUser != null && mSecondaryUser != null) {
				uiNeedRefresh = !secondaryUser.mUid.equalsIgnoreCase(mSecondaryUser.mUid);
			}

			mSecondaryUser = secondaryUser;
			if (null == mSecondaryUser) {

				secondaryMicLayout.setVisibility(View.GONE);

				if (lianmai_audio1 != null) {
					lianmai_audio1.show(false);
				}
				if (lianmai_audio2 != null) {
					lianmai_audio2.show(false);
				}

				if (mute_container != null) {
					mute_container.findViewById(R.id.iv_p1).setVisibility(View.GONE);
					mute_container.findViewById(R.id.iv_p2).setVisibility(View.GONE);
				}

			} else {

				// An audio-only stream on either side shows a FullLianMaiUserInfo card instead of
				// the video overlay; an audio-only second stream hides secondaryMicLayout.
				boolean audio2 = fragment != null && fragment.mRightAudRtmpUrl != null ? fragment.mRightAudRtmpUrl.isAudio() : false;
				boolean audio1 = fragment != null && fragment.mAudRtmpUrl != null ? fragment.mAudRtmpUrl.isAudio() : false;
				secondaryMicLayout.setVisibility(View.VISIBLE);
				if (audio2) {
					secondaryMicLayout.setVisibility(View.GONE);
				}

				if (audio2) {
					if (lianmai_audio2 != null) {
						lianmai_audio2.show(true);
					}
					if (lianmai_audio2 != null) {
						lianmai_audio2.bind(mSecondaryUser);
					}
				} else {
					lianmai_audio2.show(false);
				}

				if (audio1) {
					if (lianmai_audio1 != null) {
						lianmai_audio1.show(true);
					}
					if (lianmai_audio1 != null) {
						lianmai_audio1.bind(LiveRoomShareObject.getInstance().getMicUser());
					}
				} else {
					if (lianmai_audio1 != null) {
						lianmai_audio1.show(false);
					}
				}

				if (audio_view_container != null) {
					// Both FullLianMaiUserInfo objects must exist here; the container is hidden
					// when neither card is shown.
					audio_view_container.setVisibility(!lianmai_audio1.isShow() && !lianmai_audio2.isShow() ? View.GONE : View.VISIBLE);
				}
				// 隐藏蒙板
				if (LiveRoomManager.get().isZhuYe()) {
					secondaryMicLayout.setVisibility(View.INVISIBLE);
				}

				// On a user change the follow icon is hidden and tagged false, so the follow
				// callback can decide whether to show it again.
				if (uiNeedRefresh) {
					secondaryFollowStatus.setVisibility(View.GONE);
					secondaryFollowStatus.setTag(new Boolean(false));
				}
				secondaryMicHead.setText(mSecondaryUser.mNickname);

				ILiveRoomActivity roomref = LiveRoomShareObject.getRoomRef();
				Room room = roomref == null ? null : roomref.getRoom();
				// The mute bar is shown only to non-record types in rooms whose joinmode is not 2.
				if (isRecordController() || room == null || room.joinmode == 2) {
					if (mute_container != null) {
						mute_container.findViewById(R.id.iv_p1).setVisibility(View.GONE);
						mute_container.findViewById(R.id.iv_p2).setVisibility(View.GONE);
					}
				} else {   //连麦人的静麦管理条；

					if (mute_container != null) {
						ImageView iv_p1 = ((ImageView) mute_container.findViewById(R.id.iv_p1));
						ImageView iv_p2 = ((ImageView) mute_container.findViewById(R.id.iv_p2));

						iv_p1.setVisibility(View.VISIBLE);
						iv_p2.setVisibility(View.VISIBLE);
						// Each icon's tag means the next tap mutes that side. A missing tag starts
						// as true; a tag that is not a Boolean falls back to true.
						boolean mute1 = true, mute2 = true;
						try {
							if (iv_p1.getTag() != null) {
								mute1 = (Boolean) iv_p1.getTag();
							} else {
								iv_p1.setTag(true);
							}
						} catch (Exception e) {
							mute1 = true;
						}
						try {
							if (iv_p2.getTag() != null) {
								mute2 = (Boolean) iv_p2.getTag();
							} else {
								iv_p2.setTag(true);
							}
						} catch (Exception e) {

						}

						iv_p1.setImageResource(mute1 ? R.drawable.live_room_cancel_mute_audio2 : R.drawable.live_room_mute_audio2);
						iv_p2.setImageResource(mute2 ? R.drawable.live_room_cancel_mute_audio2 : R.drawable.live_room_mute_audio2);
						// One listener serves both icons and picks the primary or second live
						// object by view id. A true tag pauses audio and flips the tag to false,
						// so the next tap resumes.
						RxViewUtils.OnClickListener listener = new RxViewUtils.OnClickListener() {
							@Override
							public void OnClick(View v) {
								LiveObjectController liveObjController = getLiveObjController();
								if (liveObjController == null) {
									return;
								}

								ImageView iv = (ImageView) v;
								Boolean mute = (Boolean) iv.getTag();

								if (mute == null) {
									mute = true;
								}

								LiveObject liveObject;
								if (v.getId() == R.id.iv_p1) {
									liveObject = liveObjController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
								} else {
									liveObject = liveObjController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
								}

								if (liveObject == null) {
									return;
								}

								if (mute) {
									liveObject.pauseAudio();
									iv.setImageResource(R.drawable.live_room_mute_audio2);
								} else {
									liveObject.resumeAudio();
									iv.setImageResource(R.drawable.live_room_cancel_mute_audio2);
								}
								iv.setTag(!mute);
							}
						};
						RxViewUtils.throttleClick(iv_p1, listener);
						RxViewUtils.throttleClick(iv_p2, listener);
					}
				}
				// When the second mic is the current user on a record type, a down-mic button
				// replaces the follow icon.
				if (isRecordController() && mSecondaryUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
					secondaryFollowStatus.setVisibility(View.GONE);
					secondaryMicDown.setVisibility(View.VISIBLE);
					RxViewUtils.throttleClick(secondaryMicDown, new RxViewUtils.OnClickListener() {

						@Override
						public void OnClick(View v) {
							showSecondDownloadMicDialog();
						}
					});
					stopTimer();
					beginTimer(-1L, 0L, 0L);
				} else {
					secondaryMicDown.setVisibility(View.GONE);
					RxViewUtils.throttleClick(secondaryMicHead, new RxViewUtils.OnClickListener() {
						@Override
						public void OnClick(View v) {
							if(isMe(mSecondaryUser)){
								return ;
							}

							LiveDialogUtil.showUserDialog(mContext, mSecondaryUser, mRoom);
						}
					});

					// The follow state is fetched only for other users.
					if (!mSecondaryUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
						runAfterFollowInfo(mSecondaryUser, new Run() {
							@Override
							public void run(UserRelationship relationship) {
								Object objStatus = secondaryFollowStatus.getTag();
								// A Boolean tag decides; with no tag, a hidden icon counts as
								// already followed.
								boolean alreadyFollowed = (objStatus == null && !(objStatus instanceof Boolean)) ? secondaryFollowStatus.getVisibility() != View.VISIBLE : (Boolean) objStatus;
								// A followed user whose icon has not yet shown that state gets the
								// followed icon for one second and is then hidden; an unfollowed
								// user keeps a visible follow icon.
								if (relationship.isFollow) {
									// 已经关注或显示已关注状态
									if (alreadyFollowed) {
										// 不再显示icon
										return;
									}

									secondaryFollowStatus.setImageResource(R.drawable.icon_status_followed);
									secondaryFollowStatus.setTag(new Boolean(true));
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											secondaryFollowStatus.setVisibility(View.GONE);
											secondaryFollowStatus.setTag(new Boolean(true));
										}
									}, 1000L);
								} else {
									secondaryFollowStatus.setVisibility(View.VISIBLE);
									secondaryFollowStatus.setImageResource(R.drawable.icon_status_unfollowed);
									secondaryFollowStatus.setTag(new Boolean(false));
								}

								// Toggles the relationship and then updates the icon after 500ms:
								// unfollowing shows it again, following hides it.
								View.OnClickListener listener = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (relationship.isFollow) {
											relationship.unFollow(mSecondaryUser.mUid);
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													secondaryFollowStatus.setVisibility(View.VISIBLE);
													secondaryFollowStatus.setImageResource(R.drawable.icon_status_unfollowed);
													secondaryFollowStatus.setTag(new Boolean(false));
												}
											}, 500);
										} else {
											relationship.follow(mSecondaryUser.mUid);
											secondaryFollowStatus.setImageResource(R.drawable.icon_status_followed);
											secondaryFollowStatus.setTag(new Boolean(true));
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													secondaryFollowStatus.setVisibility(View.GONE);
												}
											}, 500);
										}
									}
								};

								secondaryFollowStatus.setOnClickListener(listener);
							}
						});
					}

				}

			}
		}finally {
			updateMuteLianMai();

			fragment.showImagePlayer();
		}
		
	}
	
	/**
	 * False for null; otherwise compares uids without case against the current account, so
	 * user.mUid must be non-null.
	 */
	protected boolean isMe(User user) 
	{
		return null != user && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
	}
	
	/**
	 * For a null user or an anonymous account the callback runs at once with a fresh relationship.
	 * Otherwise it runs after the relationship request, on success and on failure alike, unless
	 * the activity has gone.
	 */
	protected void runAfterFollowInfo(User user  , Run runnable) 
	{
		if (runnable == null) 
		{
			return;
		}
		final UserRelationship relationship = new UserRelationship();
		if (null == user || Session.getCurrentAccount().isAnonymous()) 
		{
			runnable.run(relationship);
		} 
		else 
		{
			relationship.getRelationShipWithMe(user.mUid);
			relationship.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj reqObj) {
					if (null == mContext || mContext.isFinishing()) {
						return ;
					}
					runnable.run(relationship);
				}
				@Override
				public void onRequestFailed(RequestObj reqObj) {
					if (null == mContext || mContext.isFinishing()) {
						return ;
					}
					runnable.run(relationship);
				}
			});
		}
	}
	
	/**
	 * 无人上麦时的显示
	 */
	protected void setNullUser()
	{
		setNoMicView();

		if (lianmai_audio1 != null) {
			lianmai_audio1.show(false);
		}
		if (lianmai_audio2 != null) {
			lianmai_audio2.show(false);
		}
		if (audio_view_container != null) {
			audio_view_container.setVisibility(View.GONE);
		}
		if (mute_container != null) {
			mute_container.findViewById(R.id.iv_p1).setVisibility(View.GONE);
			mute_container.findViewById(R.id.iv_p2).setVisibility(View.GONE);
		}

		secondaryMicLayout.setVisibility(View.GONE);
		firstMicLayout.setVisibility(View.VISIBLE);
		// 没人抢麦
		firstMicTextButton.setVisibility(View.GONE);//没人抢麦时，（抢麦/下麦）按钮要隐藏
		firstMicHead.setImageResource(R.drawable.icon_sofa);
		firstMicNickname.setText("虚位以待");
		firstMicSongName.setText("等待中...");
		if (iv_song_image != null) {
			iv_song_image.setVisibility(View.GONE);
		}
		firstMicLayout.setOnClickListener(v -> {
			EventBus.getDefault().post(new UIEvent(9));
		});

		fragment.showImagePlayer();
	}

	/**
	 * Returns early once the activity is gone. A null user switches to the empty-seat view and
	 * stops the timer. Otherwise it fills the first-mic area, then sets the action button to
	 * down-mic for the current user on a record type, or to follow or join-fans-group from the
	 * relationship. Player info is passed on only for play types.
	 */
	public void showPlayInfo(User user, boolean needTimers)
	{
		ULog.d(TAG, "showPlayInfo: " + user + "; timer: " + needTimers);
		
		if (null == mContext || mContext.isFinishing()) {
			return ;
		}
		
		//确保 UI 完全的被刷新；
		boolean uiNeedRefresh = false;
		uiNeedRefresh = user == null || mUser == null ;
		if (user != null && mUser != null) {
			uiNeedRefresh = !user.mUid.equalsIgnoreCase(mUser.mUid);
		}

		mUser = user;
		if (null == mUser)
		{
			setNullUser();
			stopTimer();
		} 
		else 
		{
			// 显示抢麦
			firstMicTextButton.setVisibility(View.VISIBLE) ;
			firstMicLayout.setOnClickListener(null);
			firstMicLayout.setVisibility(View.VISIBLE);
			
			GlideApp.with(mContext)
					.load(mUser.mFace)
					.error(R.drawable.default_ovaled)
					.into(firstMicHead);
			
			firstMicNickname.setText(mUser.getFullName());

			if (noMicView != null) {
				noMicView.setVisibility(View.GONE);
			}

			firstMicHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (RxViewUtils.isDoubleClick(System.currentTimeMillis())) {
						return ;
					}

					// The click reads mUser when it fires, so it handles the field having been
					// cleared after the listener was set.
					if (isMe(mUser)) {
						return;
					} else {
						if (mUser == null) {
							EventBus.getDefault().post(new UIEvent(9));
						} else {
							LiveDialogUtil.showUserDialog(mContext, mUser, mRoom);
						}
					}
				}
			});
			
			// A new user resets the button to the follow style before the relationship answer
			// arrives.
			if(uiNeedRefresh) {
				firstMicTextButton.setBackgroundResource(R.drawable.bb_text_mini_button_accent_bg) ;
				firstMicTextButton.setText(mContext.getText(R.string.zone_attention)) ;
			}

			
			if (isRecordController() && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {

				firstMicTextButton.setBackgroundResource(R.drawable.bb_text_mini_button_dark_bg) ;
				// The down-mic label depends on whether a room or normal connection is active;
				// updateFirstConnectButton applies the same rule later.
				if (!roomConnect && ! isNormalConnect) {
					firstMicTextButton.setText(mContext.getText(R.string.room_down_mic)) ;
				}else {
					firstMicTextButton.setText(mContext.getText(R.string.room_down_invite_mic_full)) ;
				}

				RxViewUtils.throttleClick(firstMicTextButton, new RxViewUtils.OnClickListener() {

					@Override
					public void OnClick(View v) {
						showFirstDownloadMicDialog();
					}
				});
				
				// needTimers restarts the timer with an unbounded total of -1.
				if (needTimers) {
					stopTimer();
					beginTimer(-1L, 0L, 0L);
				}
			} else {

				// 设置follow 状态
				if (firstMicTextButton.getTag() == null) {
					firstMicTextButton.setVisibility(View.GONE);
					firstMicTextButton.setTag(new Object()) ;
				}

				//房间自己是否就是台上主持人
				boolean roomOnwerOnMic = LiveGameUtil.isZhuboOnPrimary(mContext);
				//房间的粉丝团信息
				boolean hasFansGroup = mRoom.fansGroup != null;
				if (!user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
					runAfterFollowInfo(mUser , new Run() {
						
						@Override
						public void run(UserRelationship relationship) {
							firstMicTextButton.setVisibility(View.VISIBLE);
							if (relationship.isFollow) {
								// The fans-group button returns before the follow toggle is
								// installed, so tapping it posts FansEvent.ON_ATTENTION_CLICK
								// instead of unfollowing.
								if (mRoom.isLongMic() && roomOnwerOnMic && hasFansGroup) {
									//加入粉丝团按钮
									firstMicTextButton.setBackgroundResource(R.drawable.icon_fans_join);
									firstMicTextButton.setText("");
									firstMicTextButton.setOnClickListener(v -> EventBus.getDefault().post(FansEvent.ON_ATTENTION_CLICK));
									return;
								} else {
									firstMicTextButton.setTag(R.id.key_attation_status , true);
									firstMicTextButton.setBackgroundResource(R.drawable.bb_text_mini_button_dark_bg);
									firstMicTextButton.setText(mContext.getText(R.string.isfollowed)) ;
								}
							} else {
								firstMicTextButton.setTag(R.id.key_attation_status , false);
								firstMicTextButton.setBackgroundResource(R.drawable.bb_text_mini_button_accent_bg) ;
								firstMicTextButton.setText(mContext.getText(R.string.zone_attention)) ;
							}
							
							View.OnClickListener listener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (relationship.isFollow) {
										relationship.unFollow(mUser.mUid);
										firstMicTextButton.setTag(R.id.key_attation_status , false);
										firstMicTextButton.setBackgroundResource(R.drawable.bb_text_mini_button_accent_bg);
										firstMicTextButton.setText(mContext.getText(R.string.zone_attention));
									} else {
										relationship.follow(mUser.mUid);
										firstMicTextButton.setTag(R.id.key_attation_status , true);
										firstMicTextButton.setBackgroundResource(R.drawable.bb_text_mini_button_dark_bg);
										firstMicTextButton.setText(mContext.getText(R.string.isfollowed));
										
									}
								}
							};
							
							firstMicTextButton.setOnClickListener(listener);
							
							// Subclasses get the listener once the relationship is known; they
							// also get null earlier, right after the button is set up.
							onUserAttentionChanged(listener);
						}
					});
				}
			}
			onUserAttentionChanged(null);
		}
		
		if(isPlayController())
		{
			if (null != mPlayController) 
			{
				mPlayController.ShowUserInfo(mUser, needTimers);
			}
		}

		updateRoomHotInfo();
	}

	// 关注改变时执行
	protected void onUserAttentionChanged(View.OnClickListener listener) {

	}

	public void showMedia(boolean show,int type) {

	}


	public void setHostMic2(NormalLiveRoomFragment.MicerViewHolder holder, User hostUser, boolean bOnMic, boolean enabled) {}

	protected interface Run 
	{
		void run(UserRelationship relationship);
	}
	
	@Override
	public void onTimer(long timerTotal, String timeStamp) 
	{
		
	}

	@Override
	public void destryTimer() 
	{
		
	}

	public void onChangeMic(MicMessage message)
	{
		
	}

	public void onReJoinRoom(RoomLiveServer server) {

	}

	 /**
	  * 房间礼物、热力
	  */
	 protected GiftListEvent giftListEvent = null ;
	 /**
	  * Clearing mGame also stops setControllerType from rebuilding the game panel.
	  */
	 public void removeActivityEvent(){
		 ULog.d(TAG, "removeActivityEvent");
		 giftListEvent = null;
		 mGame = null ;
	 }

	 /**
	  * Only stores the event; removePkEvent passes it back here when PK ends.
	  */
	 public void setRoomActivityEvent(GiftListEvent event){
		 ULog.d(TAG, "setRoomActivityEvent: " + event);
		 if(event == null ){
			 return ;
		 }
		 giftListEvent = event ;

		 if(isPking()){
			 return ;
		 }

		 if (null == mContext || mContext.isFinishing()) {
			 return ;
		 }
	 }

	// 直播 pk
	protected boolean roomPking = false ;
	protected PKBaojiView mPkBaojiView = null;
	
	public boolean isPking(){
		return roomPking ;
	}

	/**
	 * Sets the PK flag first so setActualRoomPkEvent accepts the call. With joinPk the PK bar is
	 * built at once; otherwise a square intro animation as wide as the screen plays, and a 37dp
	 * spacer reserves bottom space until the bar, which clears the bottom container, replaces it.
	 * JX2ZhiboModeEvt is posted now and again when the animation ends.
	 */
	public void setRoomPkEvent(final User user1, final User user2, final int timepk, boolean joinPk){
		if(room_pk_anim_layout == null ){
			return ;
		}

		if (null == mContext || mContext.isFinishing()) {
			return ;
		}

		ULog.d(TAG , "setRoomPkEvent: " + user1 + "; " + user2 + "; " + "duration: " + timepk + "; " + "join: " + joinPk );
		roomPking = true;

		room_pk_anim_layout.removeAllViews() ;
		if (joinPk){
			setActualRoomPkEvent(user1, user2, timepk);
		}else {
				//房间PK 动画
				if (null == mContext) {
					return;
				}
				if (mContext.isFinishing()) {
					return;
				}

				PKAnimView pkAnimView = new PKAnimView(mContext);
				pkAnimView.setPKUser(user1, user2);
				FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
						DisplayUtils.getDisplayWidth(mContext),
						DisplayUtils.getDisplayWidth(mContext));
				vlp.gravity = Gravity.BOTTOM;
				pkAnimView.setLayoutParams(vlp);
				mRootBottomView.addView(new View(mContext), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(mContext, 37.0F))) ;
				room_pk_anim_layout.addView(pkAnimView);
				room_pk_anim_layout.setVisibility(View.VISIBLE);

				pkAnimView.setOnPKAnimFinishListener(new PKAnimView.OnPKAnimFinishListener() {
					@Override
					public void onPKAnimFinish() {
						setActualRoomPkEvent(user1, user2, timepk);
						EventBus.getDefault().post(new LiveRoomManager.JX2ZhiboModeEvt());
					}
				});

			pkAnimView.startAnim();
		}

		adjustUi();
		showOrHindControllerSpace(true);

		EventBus.getDefault().post(new LiveRoomManager.JX2ZhiboModeEvt());

	}
	
	/**
	 * Acts only during PK. The crit view is created once and tells mcPkView when crit starts and
	 * stops. Clearing the top container first detaches the view from its previous add, since a
	 * view with a parent cannot be added again.
	 */
	public void setRoomPkStatus(McPkMessage.Prop prop) 
	{
		if (roomPking && null != mContext && !mContext.isFinishing()) 
		{
			mRootTopView.removeAllViews();
			// pk 暴击
			if (null == mPkBaojiView)
			{
				mPkBaojiView = new PKBaojiView(mContext) {
					@Override
					public void stop() {
						super.stop();
						if (mcPkView !=null){
							mcPkView.onBaoji(this, false);
						}
					}
					@Override
					protected void beginBaoji() {
						super.beginBaoji();
						if (mcPkView !=null){
							mcPkView.onBaoji(this, true);
						}
					}
				};
			}

			FrameLayout.LayoutParams vlp = (FrameLayout.LayoutParams)mPkBaojiView.getLayoutParams();
			if (vlp == null) {
				vlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
			}
			vlp.bottomMargin = UIUtil.getInstance().dp2px(16.0F);
			mRootTopView.addView(mPkBaojiView, vlp);
			mRootTopView.setVisibility(View.VISIBLE);
			mPkBaojiView.setPropAndStart(prop);
		}
	}

	 protected boolean isUserInfoShow(){
		return firstMicLayout.getVisibility() == View.VISIBLE ;
	 }

	/**
	 * Returns if PK ended during the intro animation. Otherwise it replaces the bottom content
	 * with a new PK bar holding the duration and both users.
	 */
	protected void setActualRoomPkEvent(User user1, User user2, int durationSeconds) {
		if (null == mContext || mContext.isFinishing()) {
			return;
		}
		if (!isPking()) {
			return;
		}
		mcPkView = new McPkView(mContext);
		mRootBottomView.removeAllViews();
		FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		vlp.gravity = Gravity.BOTTOM;
		mcPkView.setLayoutParams(vlp);
		mcPkView.setDurationSeconds(durationSeconds);
		mcPkView.setData(user1, user2);
		mRootBottomView.addView(mcPkView);
		mRootBottomView.setVisibility(View.VISIBLE);
		adjustUi();
		showOrHindControllerSpace(true);
	}
	 
	public void updatePkScore(McPkMessage.PK.Score score, McPkMessage.PK.Score scoreRight) 
	{
		ULog.d(TAG, "updatePkScore: " + score + "; scoreRight: " + scoreRight);
		if (mcPkView != null)
		{
			mcPkView.updateData(score, scoreRight);
		}
	}
	
	/**
	 * Clears the bottom container and the crit view, ends PK, re-applies any stored activity
	 * event, and removes the lyric spacer.
	 */
	public void removePkEvent() 
	{
		ULog.d(TAG, "removePkEvent");
		
		if (null == mContext || mContext.isFinishing()) 
		{
			return ;
		}
		
		if (mRootBottomView != null) 
		{
			mRootBottomView.removeAllViews();
		}

		if (mPkBaojiView != null) {
			mPkBaojiView.stop();
			mPkBaojiView = null ;
		}

		roomPking = false;

		if (giftListEvent != null) {
			setRoomActivityEvent(giftListEvent);
		}
		adjustUi();

		showOrHindControllerSpace(false);
	}
	
	/**
	 * The recorder takes precedence over the player.
	 */
	public void showDelayDownMicTime(boolean show) 
	{
		if (null != mRecordController) 
		{
			mRecordController.showDelayDownMicTime(show);
		} 
		else if (null != mPlayController) 
		{
			mPlayController.showDelayDownMicTime(show);
		}
	}
	
	 /**
	  * 房间游戏
	  */
	 protected Game mGame = null;
	 protected User mGameUser = null;
	 /**
	  * In chorus mode the same game object is ignored. Only the previous game view is removed, so
	  * other bottom children stay. Level scores are set only when there are exactly three lottery
	  * levels, which needs a non-null mGameUser; a missing status shows 0.
	  */
	 public void setRoomGameEvent(Game game, User user){
		 if (null == mContext || mContext.isFinishing()) {
			 return ;
		 }
		 ULog.d(TAG, "setRoomGameEvent: " + game + "; user: " + user);
		 if (null == game) {
			 return ;
		 }
		if (RoomHCInfo.get().isHC()
				&& game == mGame) {
			return;
		}
		 mGame = game;
		 mGameUser = user ;
		   
		if (mGameView != null && mGameView.getParent() == mRootBottomView) {
			mRootBottomView.removeView(mGameView);
		}
		mGameView = new McGameView(mContext);
		mRootBottomView.addView(mGameView);
		if (null != mGame.mLottery && null != mGame.mLottery.mLevels) {
			ULog.d(TAG, "level: " + mGame.mLottery.mLevels + "; length: " + mGame.mLottery.mLevels.length);
		}
		if (null != mGame.mLottery && null != mGame.mLottery.mLevels && mGame.mLottery.mLevels.length == 3) {
			mGameView.setData(mGameUser.getFace(User.FACE_SIZE.SIM), mGame.mLottery.mLevels[0].mScore, mGame.mLottery.mLevels[1].mScore, mGame.mLottery.mLevels[2].mScore);
		}

		if (null != mGame.mStatus) {
			ULog.d(TAG, "game status: " + mGame.mStatus.mScore);
			mGameView.updateData(mGame.mStatus.mScore);
		} else {
			mGameView.updateData(0);
		}
	
		// Record types always show the bottom area; others show it only while someone is on the
		// mic.
		if (isRecordController()) {
			mRootBottomView.setVisibility(View.VISIBLE);
		} else {
			mRootBottomView.setVisibility(LiveRoomShareObject.getInstance().hasMicUser() ? View.VISIBLE : View.GONE);
		}

		adjustUi();

		showOrHindControllerSpace(true); // 游戏
	}

	 /**
	  * Resets the bottom container's margin, which requires RelativeLayout params, then picks one
	  * lyric offset in order: live game 60dp (0 if empty), PK bar height (53dp before layout),
	  * save-mic height (54dp fallback, 0 if empty), gift-challenge height (54dp fallback), or the
	  * default position with a zero spacer.
	  */
	 public void adjustUi() {
		 if (null == mContext || mContext.isFinishing()) {
		 	return ;
		 }


		 if (null == mRootBottomView) {
			 return ;
		 }

		RelativeLayout.LayoutParams param = ((RelativeLayout.LayoutParams) mRootBottomView.getLayoutParams());
		param.bottomMargin = 0;
		mRootBottomView.setLayoutParams(param);

		mRootBottomView.startLayoutAnimation();


		if (isLiveGameInit) {
			int gameheight = DisplayUtils.dip2px(mContext, 60.0F);
			if(mRootBottomView.getChildCount() == 0){
				gameheight = 0;
			}
			if (null != mRecordController) {
				// The recorder's lyric is moved in this branch only when a TiBao layout exists.
				if (mTiBaoLayout != null) {
					mRecordController.adjustLyricPosition(gameheight);
				}
			}
			if (null != mPlayController) {
				mPlayController.adjustLyricPosition(gameheight);
			}
		}else {
			if (roomPking && mcPkView!= null) {
				int height = 0 ;
				if(mcPkView.getHeight() > 0){
					height = mcPkView.getHeight();
				}else {
					height = DisplayUtils.dip2px(mContext , 53.0F);
				}

				if (null != mRecordController) {
					mRecordController.adjustLyricPosition(height);
				}
				if (null != mPlayController) {
					mPlayController.adjustLyricPosition(height);
				}
				final int mchPkHeight = height;
				// Posted so it runs after layout; the lyric_bottom spacer must exist in the layout
				// with LinearLayout params and is set to the PK bar's height.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (getView() != null) {
							View lyric_bottom = getView().findViewById(R.id.lyric_bottom);
							lyric_bottom.setVisibility(View.VISIBLE);
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyric_bottom.getLayoutParams();
							layoutParams.height = mchPkHeight;
							lyric_bottom.setLayoutParams(layoutParams);
						}
					}
				});
			}else if(saveMicData != null && saveMicView != null){
				int height = 0 ;
				if(saveMicView.getHeight() > 0){
					height = saveMicView.getHeight();
				}else {
					height = DisplayUtils.dip2px(mContext , 54.0F);
				}
				if(mRootBottomView.getChildCount() == 0){
					height = 0;
				}
				if (null != mRecordController) {
					mRecordController.adjustLyricPosition(height);
				}
				if (null != mPlayController) {
					mPlayController.adjustLyricPosition(height);
				}
			} else if (mRootBottomView != null
					&& mRootBottomView.getChildCount() > 0
					&& mRootBottomView.getChildAt(0) instanceof GiftChallengeView) {
				// 礼物挑战：GiftChallenge 占位
				View giftChallengeChild = mRootBottomView.getChildAt(0);
				int height = 0;
				if(giftChallengeChild.getHeight() > 0){
					height = giftChallengeChild.getHeight();
				}else {
					height = DisplayUtils.dip2px(mContext , 54.0F);
				}
				if (null != mRecordController) {
					mRecordController.adjustLyricPosition(height);
				}
				if (null != mPlayController) {
					mPlayController.adjustLyricPosition(height);
				}
			} else {
				if (null != mRecordController) {
						mRecordController.adjustLyricPosition();
				}
				if (null != mPlayController) {
					mPlayController.adjustLyricPosition();
				}

				// With no panel the spacer is shown at zero height, which returns the lyric to its
				// default position.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (getView() != null) {
							View lyric_bottom = getView().findViewById(R.id.lyric_bottom);
							lyric_bottom.setVisibility(View.VISIBLE);
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyric_bottom.getLayoutParams();
							layoutParams.height = 0;
							lyric_bottom.setLayoutParams(layoutParams);
						}
					}
				});
			}


		}
	 }

	 public void updateGameScore(GameScore gameScore){
		 ULog.d(TAG, "updateGameScore: " + gameScore);
		 if (null != mGameView && null != gameScore) {
			 mGameView.updateData(gameScore.mScore);
		 }
	 }


	 public void setSaveMicEvent(LiveGame.DataBM data) {
	 }

	 /**
	  * Needs a saveMicView set by a subclass; otherwise the data is ignored.
	  */
	 public void updateSaveMicData(LiveGame.DataBM data) {
		ULog.d(TAG, "updateSaveMicData: " + data);
		if(null == saveMicView || null == data) {
			return;
		}

		saveMicView.updateData(data);
	}


	public void removeSaveMicEvent(){
	}
	 
	/**
	   * 房间游戏1
	  */
	 public void setLiveGameEvent(LiveGame liveGame, boolean isHost){
		 if (null == mContext || mContext.isFinishing()) {
			 return ;
		 }
		ULog.d(TAG, "setLiveGameEvent: " + liveGame + "; isHost: " + isHost);
		 
		 
		 isLiveGameInit = true ;

		 mTiBaoLayout = new TiBaoLayout(mContext);
		 ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT);
		 
		 
		 mRootBottomView.addView(mTiBaoLayout, vlp);
		 mRootBottomView.setVisibility(View.VISIBLE);
		 adjustUi();
		 showOrHindControllerSpace(true);
		 
		 tiBaoUI(liveGame, isHost) ;
		 
		 mTiBaoLayout.updateHost(liveGame.dataTb.mode);
		 if (null != mPlayController) 
		 {
			 mPlayController.dismissView();
		 }
	}



	public void showOrHideOldHostMicControl(boolean shouldHide)
	{
		ULog.d(TAG, "showOrHideOldHostMicControl: " + shouldHide);
	}

	public void showHostMicNextRoundUI() {
		ULog.d(TAG, "showHostMicNextRoundUI");
	}

	public boolean isOneRoundFinished(){
		ULog.d(TAG, "isOneRoundFinished");
		return null != mTiBaoLayout ? mTiBaoLayout.isOneRoundFinished() : false;
	}

	 public void removeLiveGameEvent(boolean isHost){
		 ULog.d(TAG, "removeLiveGameEvent: " + isHost);
	 }

	public void resetLiveGameInit() {
		ULog.d(TAG, "resetLiveGameInit");
	}

	/**
	 * Progress uses both highest totals when present, 0 for a missing one, and the inner progress
	 * when neither exists. When the current total beats the highest, or no highest exists, the
	 * current users become the highest avatars and the current list is emptied; e.g. ti 500 over
	 * ti_highest 300 shows ti.users as highest.
	 */
	protected void tiBaoUI(LiveGame liveGame, boolean isHost) {
		mTiBaoLayout.updateTiBaoMode(liveGame.dataTb.mode);

		if (liveGame.dataTb.ti != null && liveGame.dataTb.bao != null) {
			if (liveGame.dataTb.ti_highest != null && liveGame.dataTb.bao_highest != null) {
				mTiBaoLayout.updateTiBaoProgress(liveGame.dataTb.ti.score_total, liveGame.dataTb.bao.score_total,
						liveGame.dataTb.ti_highest.score_total, liveGame.dataTb.bao_highest.score_total);
			}else if (liveGame.dataTb.ti_highest != null) {
				mTiBaoLayout.updateTiBaoProgress(liveGame.dataTb.ti.score_total, liveGame.dataTb.bao.score_total,
						liveGame.dataTb.ti_highest.score_total, 0);
			}else if (liveGame.dataTb.bao_highest != null) {
				mTiBaoLayout.updateTiBaoProgress(liveGame.dataTb.ti.score_total, liveGame.dataTb.bao.score_total,
						0, liveGame.dataTb.bao_highest.score_total);
			}else {
				mTiBaoLayout.updateTiBaoInnerProgress(liveGame.dataTb.ti.score_total, liveGame.dataTb.bao.score_total);
			}

			mTiBaoLayout.setTiTag(liveGame.dataTb.ti);
			mTiBaoLayout.setBaoTag(liveGame.dataTb.bao);
			// The tax event is posted only when both sides are present.
			EventBus.getDefault().post(new TiBaoEvent(13, liveGame.dataTb.user_tax, liveGame.dataTb.tax_limit));
		}

		mTiBaoLayout.setHostControlVisible(isHost);

		if (liveGame.dataTb.ti_highest == null) {
			if(liveGame.dataTb.ti != null){
				mTiBaoLayout.updateTiHighestAvatar(liveGame.dataTb.ti.users);
			}
		} else if (liveGame.dataTb.ti != null) {
			if (liveGame.dataTb.ti.score_total > liveGame.dataTb.ti_highest.score_total) {
				mTiBaoLayout.updateTiHighestAvatar(liveGame.dataTb.ti.users);
				ArrayList<User> user = new ArrayList<User>();
				mTiBaoLayout.updateTiAvatar(user);
			} else {
				mTiBaoLayout.updateTiHighestAvatar(liveGame.dataTb.ti_highest.users);
				mTiBaoLayout.updateTiAvatar(liveGame.dataTb.ti.users);
			}
		}

		if (liveGame.dataTb.bao_highest == null) {
			if(liveGame.dataTb.bao != null) {
				mTiBaoLayout.updateBaoHighestAvatar(liveGame.dataTb.bao.users);
			}
		} else if (liveGame.dataTb.bao != null) {
			if (liveGame.dataTb.bao.score_total > liveGame.dataTb.bao_highest.score_total) {
				mTiBaoLayout.updateBaoHighestAvatar(liveGame.dataTb.bao.users);
				ArrayList<User> user = new ArrayList<User>();
				mTiBaoLayout.updateBaoAvatar(user);
			} else {
				mTiBaoLayout.updateBaoHighestAvatar(liveGame.dataTb.bao_highest.users);
				mTiBaoLayout.updateBaoAvatar(liveGame.dataTb.bao.users);
			}
		}
	}

	public void hideHostMicUI(){
		ULog.d(TAG, "hideHostMicUI");
	}
	 
	 public void updateLiveGameEvent(LiveGame liveGame, boolean isHost){
		 ULog.d(TAG, "updateLiveGameEvent: " + liveGame + "; isHost: " + isHost);
	 }

	/**
	 * Null when there is no recorder.
	 */
	public FullShowKalaOKLyricView getFullLyricView(){
		if(mRecordController == null){
			return null;
		}
		return mRecordController.mLyricView;
	}

	// 刷新顶栏用户列表
	public void refreshTopUserList(){
		if (null != mTopUserListController) {
			mTopUserListController.refreshUserList();
		}
	}

	// 轮播
	public void userlistStartLoop(){
		if (null != mTopUserListController) {
			mTopUserListController.startLoop();
		}
	}


	public void enterRoomUpdataUserList(SimpleMessage message) {
		if (null != mTopUserListController) {
			mTopUserListController.enterRoomUpdataUserList(message);
		}
	}

	protected void onReceiveHeadPhoneEvent(HeadPhoneEvent event){
		FullLiveRecrodController full_live_record_controller = getRecorderController();
		if( full_live_record_controller!=null){
			full_live_record_controller.onReceiveHeadPhoneEvent(event);
		}
	}

	/**
	 * Hot info is not refreshed in a ZhuBo full live room, where it shows the gift total instead
	 * of a song name.
	 */
	public void changeBanzou(Banzou banzou){
		if (null != mPlayController){
			mPlayController.ChangeBanzou(banzou);
		}

		if(null != mRecordController) {
			mRecordController.ChangeBanzou(banzou) ;
		}

		if (!LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()) {
			updateRoomHotInfo();
		}
	}

	public LiveObjectController getLiveObjController() {
		return fragment == null ? null : fragment.mLiveObjectController;
	}

	protected void onHostMicChanged(MicMessage message){
	}

	public FullLiveRecrodController getRecordController() {
		return mRecordController;
	}

	/**
	 * 房间连麦状态
	 */
	protected boolean roomConnect = false;
	public void roomConnect(){
		ULog.d(TAG, "roomConnect");
		roomConnect = true;
		updateFirstConnectButton();
	}

	public boolean isRoomConnect(){
		return roomConnect;
	}


	/**
	 * 普通连麦状态
	 */
	public boolean isNormalConnect = false;
	/**
	 * Chorus mode always leaves the normal-connection flag false.
	 */
	public void normalConnect(){
		if (RoomHCInfo.get().isHC()) { //合唱
			isNormalConnect = false;
		}else {
			isNormalConnect = true;
		}
		updateFirstConnectButton();
	}

	public void disNormalConnect(){
		isNormalConnect = false;
		updateFirstConnectButton();
	}

	/**
	 * Applies only when the current user holds the mic on a record type; firstMicTextButton must
	 * be bound.
	 */
	protected void updateFirstConnectButton() {
		if (isRecordController() && isMe(mUser)) {

			firstMicTextButton.setBackgroundResource(R.drawable.bb_text_mini_button_dark_bg) ;
			if (!roomConnect && ! isNormalConnect) {
				firstMicTextButton.setText(mContext.getText(R.string.room_down_mic)) ;
			}else {
				firstMicTextButton.setText(mContext.getText(R.string.room_down_invite_mic_full)) ;
			}
		}
	}

	public void roomDisConnect(){
		ULog.d(TAG, "roomDisConnect");
		roomConnect = false;
		updateFirstConnectButton();
	}

	public void OpenPlayLyric(){
		ULog.d(TAG, "OpenPlayLyric");

		if(isPlayOrNoneController())
		{
			if (null != mPlayController)
			{
				mPlayController.OpenLyric();
			}
		}
	}

	/**
	 * Returns false whatever the isLiveGameInit field holds; only adjustUi reads that field.
	 */
	public boolean isLiveGameInit(){
		ULog.d(TAG, "isLiveGameInit");
		return false;
	}

	public boolean isRecordController() {
		ULog.d(TAG, "isRecordController");
		return mType == LiveControllerType.AudioRecord || mType == LiveControllerType.VideoRecord;
	}

	public boolean isPlayController() {
		return mType == LiveControllerType.AudioPlay || mType == LiveControllerType.VideoPlay;
	}

	/**
	 * Sent to whichever of the player and recorder exist.
	 */
	protected void showOrHindControllerSpace(boolean show){

		if (null != mPlayController) {
			mPlayController.showOrHindLyricBottom( show);
		}

		if (null != mRecordController) {
			mRecordController.showOrHindLyricBottom( show);
		}
	}

	/**
	 * Only play and none types reach the player timer; for record types this only logs.
	 */
	public void stopTimer() {
		ULog.d(TAG, "stopTimer");
		if(isPlayOrNoneController())
		{
			if (null != mPlayController)
			{
				mPlayController.stopTimer();
			}
		}
	}

	/**
	 * Record types go through the four-argument overload with start true, which only starts the
	 * player timer for play or none types with a mic user.
	 */
	public void beginTimer(long l, long timerStep, long timer_delay) {
		if (null == mContext || mContext.isFinishing()) {
			return ;
		}

		ULog.d(TAG, "beginTimer: " + l + "; " + timerStep + "; " + timer_delay);

		if (isRecordController()) {
			beginTimer(l, timerStep, true, timer_delay);
		}else if (isPlayOrNoneController()) {
			if (null != mPlayController) {
				mPlayController.beginTimer(l, timerStep, timer_delay);
			}
		}
	}

	public void beginTimer(long timerTotal, long timeStamp, boolean start, long timer_delay) {
		if (null == mContext || mContext.isFinishing()) {
			return ;
		}
		ULog.d(TAG, "beginTimer: " + mUser + "; total: " + timerTotal);
		if (null != mUser) {
			if (start) {
				if(isPlayOrNoneController())
				{
					if (null != mPlayController)
					{
						mPlayController.beginTimer(timerTotal, timeStamp, timer_delay);
					}
				}

			}
		}
	}
  
	/**
	 * The message is the plain down-mic tip in chorus mode or without any connection, and the
	 * invite tip otherwise. Only selection id 102 acts: it runs downMic and closes the dialog.
	 */
	public void showFirstDownloadMicDialog() {
		mDownMicDialog =
				MMAlert.showMyAlertDialog(
						mContext,
						mContext.getString(R.string.alert),
						RoomHCInfo.get().isHC() || (!isNormalConnect && ! roomConnect)? mContext.getString(R.string.room_down_mic_dialog_tip): mContext.getString(R.string.room_down_invite_mic_dialog_tip),
						R.string.ok,
						R.string.cancel,
						new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int which) {
								switch (which) {
									case 102:
										downMic();
										if (mDownMicDialog!=null && mDownMicDialog.isShowing()) {
											mDownMicDialog.dismiss();
										}
										break;
								}
							}
						});
	}

	/**
	 * Chorus sends btn_down_mic with false; a normal connection sends dis_normal_connect;
	 * otherwise btn_down_mic carries the roomConnect flag.
	 */
	public void downMic(){
		if (RoomHCInfo.get().isHC()) {  //合唱
			SendViewEventMessage(R.id.btn_down_mic ,false);
		}else {
			if (isNormalConnect){ // 普通连麦
				SendViewEventMessage(R.id.dis_normal_connect ,isNormalConnect);
			}else {
				SendViewEventMessage(R.id.btn_down_mic ,roomConnect);
			}
		}
	}

	/**
	 * Shared by both down-mic dialogs; opening one replaces the reference to the other.
	 */
	protected Dialog mDownMicDialog;
	public void showSecondDownloadMicDialog() {
		mDownMicDialog =
				MMAlert.showMyAlertDialog(
						mContext,
						mContext.getString(R.string.alert),
						mContext.getString(R.string.room_down_mic_dialog_tip),
						R.string.ok,
						R.string.cancel,
						new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int which) {
								switch (which) {
									case 102:
										SendViewEventMessage(R.id.btn_down_mic ,false);
										if (mDownMicDialog!=null && mDownMicDialog.isShowing()) {
											mDownMicDialog.dismiss();
										}
										break;
								}
							}
						});
	}
  	protected void SendViewEventMessage(int viewID) {
		SendViewEventMessage(viewID,null);
		
	}

	/**
	 * Posts only when the context implements ILiveRoomActivity, so after clean nulls the context
	 * nothing is sent.
	 */
	public void SendViewEventMessage(int viewID , Object obj) {
		if(mContext instanceof ILiveRoomActivity){
			EventMessage msg =new EventMessage(EventMessage.EventMessageType.ViewMessage, viewID);
			msg.mObject = obj;
			EventBus.getDefault().post(msg);
		}
	}

	public static WeakReference<FullLiveController> ctrl_ref;

}
