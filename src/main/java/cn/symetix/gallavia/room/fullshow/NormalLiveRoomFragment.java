/*
 * Runs one live singing room screen on top of FullShowLiveRoomFragment. It lays out the three
 * fixed mic seats (host, guest, owner), the room header, the background image or video, the score
 * view and the record-result dialog, and routes socket messages, EventBus events and handler
 * messages to them. Chorus state is kept in the RoomHCInfo singleton. A RoomHCController is
 * created on demand by prepareHC, and it is driven by the chorus processors added in
 * registerMessageController and by every LiveMessage passing through postMessageHandler. Code
 * elsewhere reaches the fragment through the static sendMessage, whose SubHandler forwards numeric
 * codes to the newest fragment through a weak reference. Views are looked up in initView, and most
 * later handlers use them without null checks, so initView must have run first.
 */
package cn.symetix.gallavia.room.fullshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.base.bean.AbsReqParserObj;
import cn.gallavia.blackbeauty.main.jingxuan.utils.GlideBlurTransformation;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.bean.PicViewObj;
import cn.symetix.gallavia.event.PlayImageViewEvent;
import cn.symetix.gallavia.interfaces.IRoomScoreviewLayout;
import cn.symetix.gallavia.interfaces.LyricViewVisibleListener;
import cn.symetix.gallavia.room.SimpleUserListFragment;
import cn.symetix.gallavia.room.agora.event.RoomGameBtEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.room.event.ImageEvent;
import cn.symetix.gallavia.room.event.RoomNameChangeEvent;
import cn.symetix.gallavia.room.event.SkipOtherPagerEvent;
import cn.symetix.gallavia.room.event.VideoResolutionEvent;
import cn.symetix.gallavia.room.game.match.MatchEvent;
import cn.symetix.gallavia.room.game.match.MatchOperater;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.GameMessage;
import cn.symetix.gallavia.room.message.GameStatus;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.InviteHosterMsg;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.Lottery;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.savemic.SaveMicSelectFragment;
import cn.symetix.gallavia.room.tencent.SEIEvent;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectControallerView;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex;
import cn.symetix.gallavia.room.test.LivePlayController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.NormalLivePlayController;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.CancelChorusMessage;
import cn.symetix.gallavia.room.test.room_hechang.ChorusCloseMessage;
import cn.symetix.gallavia.room.test.room_hechang.ChorusMessage;
import cn.symetix.gallavia.room.test.room_hechang.ChorusOpenMicMessage;
import cn.symetix.gallavia.room.test.room_hechang.ConfirmChorusMessage;
import cn.symetix.gallavia.room.test.room_hechang.HCEvent;
import cn.symetix.gallavia.room.test.room_hechang.ReqChorusMessage;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCController;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.test.room_hechang.StartChorusMessage;
import cn.symetix.gallavia.room.test.room_hechang.WaitChorusMessage;
import cn.symetix.gallavia.room.utils.HeadsetManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.FirstMicRelativeLayout;
import cn.symetix.gallavia.widget.NormalRoomScoeView;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.RecordResultViewDialog;
import cn.symetix.gallavia.widget.RoomBgPhotoView;
import cn.symetix.gallavia.widget.RoomReommentSongRcv;
import cn.symetix.gallavia.widget.SpeakWaveView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.RecordSaveTipDialog;
import com.garretra.kshare.dialog.SetHostMicTipDialog;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.Parser;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.SongStudioInterface;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Many overrides here call the parent first and then adjust this screen's own views, so the
 * parent's behaviour is kept and extended rather than replaced.
 */
public class NormalLiveRoomFragment extends FullShowLiveRoomFragment {
	public static String TAG = "NormalLiveRoomFragment";
	protected RoomBgPhotoView room_bg_photo_vw;
	public View btn_record_setting;
	/**
	 * Found in initView. It receives gift, song-end, SEI, pitch, mic-change and lifecycle
	 * notifications from this fragment, and SubLyricViewVisibleListener shifts its bottom margin
	 * to make room for lyrics.
	 */
	protected NormalRoomScoeView room_score_vw;
	/**
	 * Static, so the static sendMessage can reach it. Each onCreateView replaces it with a handler
	 * bound to the newest fragment, and that fragment's onDestroyView clears it.
	 */
	private static SubHandler handler;
	/**
	 * Shared by the 3-second timer and the two network callbacks started in reqMic. Whichever path
	 * sets it to true first makes the super.reqMic call, and the later paths return without
	 * requesting again. Local songs do not use it.
	 */
	private boolean hasResult;
	/**
	 * Turns numeric codes into fragment callbacks on the looper it was created on (the thread that
	 * ran onCreateView). 1000 carries pitch data, 1002 a note-state Boolean, 1003 shows the save
	 * tip, 1004 reports the end of the client backing track, 1005 and 1008 carry new recorder and
	 * player controllers, 1006 a String value and 1007 a Boolean. Any other code is ignored.
	 */
	public static class SubHandler extends Handler {
		/**
		 * Weak, so a queued message cannot keep a destroyed fragment alive.
		 */
		protected WeakReference<NormalLiveRoomFragment> ref;
		public SubHandler(NormalLiveRoomFragment fragment) {
			ref = new WeakReference<NormalLiveRoomFragment>(fragment);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Once the fragment has been collected, the message is dropped.
			NormalLiveRoomFragment fragment = ref.get();
			if(fragment == null) 
				return;

			switch (msg.what) {
			// The casts below rely on msg.obj matching the code: Boolean for 1002 and 1007, String
			// for 1006. A wrong type throws ClassCastException, and a null Boolean throws on
			// unboxing.
			case 1000:
				fragment.onReqSongPitchSucc(msg.obj);
				break;
			case 1002:
				fragment.onNoteState((Boolean)msg.obj);
				break;
			case 1003:
				fragment.showRecordSaveTipDialog();
				break;
			case 1004:
				fragment.onPlayClientBanZhouFinish();
				break;
			case 1005:
				fragment.onCreateRecorderController(msg.obj);
				break;
			case 1006:
				fragment.onRenShengValue((String)msg.obj);
				break;
			case 1007:
				fragment.onOriginalValue((Boolean)msg.obj);
				break;
			case 1008:
				fragment.onCreatePlayerController(msg.obj);
				break;
			}
		}
	}
	/**
	 * Set to true when the user presses the down-mic button (onBtnDownMicAndEnsure) and to false
	 * on the leave confirmation (code 101). showRecordSaveTipDialog exits the room after its tip
	 * only when this is false.
	 */
	protected boolean isSelfClickDownMic = true;
	/**
	 * Cleared by onSkipOtherPager. Nothing in this class sets it back, so after a page jump
	 * showRecordSaveTipDialog does nothing.
	 */
	private boolean downMicShowResult = true;

	public ViewGroup mic_container;
	View mic_user_container;
	public View full_live_shade_bottom;
	public View top_shadow;
	public View room_bg_parent_fl;
	private PlayerImageView normal_room_bg;
	private ImageView normal_room_down_dim_bg;

	/**
	 * Null outside chorus. prepareHC creates it at most once, and the wait-chorus processor
	 * destroys and nulls it before building a new one.
	 */
	public RoomHCController hc_controller;
	public RecordResultViewDialog recordResultDialog;
	protected View rsr_associated_vw;

	protected RoomReommentSongRcv room_recomment_song_rcv;

	/**
	 * The seat holders are created in initMicLayout and stay null until then. updateDivider and
	 * getMicViewHolder tolerate null values.
	 */
	public MicerViewHolder vh_hostmic;
	public MicerViewHolder vh_guestmic;

	public MicerViewHolder vh_ownermic;
	/**
	 * Raises the score view by the space the lyric area takes and remembers the added pixels in
	 * addbottomMargin, so it can later subtract exactly that amount. The path that adds an offset
	 * first removes the previous one, so repeated calls do not stack up.
	 */
	class SubLyricViewVisibleListener implements LyricViewVisibleListener {

		private boolean mHasLyric;
		private boolean lyricHasShowed = false;
		/**
		 * Pixels this listener has currently added to room_score_vw's bottomMargin. It is zero
		 * when nothing is added.
		 */
		private int addbottomMargin = 0;

		/**
		 * Called when the first-mic strip changes visibility. With lyrics it reruns hasLyric,
		 * which recomputes the offset from the current state. Without lyrics it removes whatever
		 * offset is still applied.
		 */
		public void reCalculate() {
			if(mHasLyric) {
				hasLyric(mHasLyric);
			} else {
				ULog.d("高度", "hao no lyric =" + addbottomMargin);
				lyricHasShowed = false;
				RelativeLayout.LayoutParams lp = 
						(RelativeLayout.LayoutParams)room_score_vw.getLayoutParams();
				lp.bottomMargin -= addbottomMargin;
				room_score_vw.setLayoutParams(lp);
				addbottomMargin = 0;
			}
		}

		@Override
		public void isVisiable(boolean isvisible) {
		}

		@Override
		public void hasLyric(boolean hasLyric) {
			mHasLyric = hasLyric;
			if(mHasLyric) {
				RelativeLayout.LayoutParams lp = 
						(RelativeLayout.LayoutParams)room_score_vw.getLayoutParams();
				// The old offset is removed before the new one is computed, so the margin never
				// drifts across repeated calls.
				lp.bottomMargin -= addbottomMargin;
				addbottomMargin = 0;

				int extraHeight = 0;
				// Chorus adds 18dp, but only when one of the two lyric branches below applies.
				if (RoomHCInfo.get().isHC()) {
					extraHeight = DisplayUtils.dip2px(getActivity(),18);
				}

				LiveObject recorder = mLiveObjectController == null ? null : mLiveObjectController.findRecorder();
				LiveObjectIndex index = 
						recorder == null ? null : recorder.getIndex();
				// The local recorder sits on Primary or Secondary while singing, so the taller
				// recording lyric area is reserved.
				if(index != null && (
						index == LiveObjectIndex.Primary
						|| index == LiveObjectIndex.Secondary)) {// 录制

					lyricHasShowed = true;
					addbottomMargin = DisplayUtils.dip2px(getActivity(), 83) + extraHeight;

				} else { // 播放
					// For a listener, one lyric line is reserved only while the Primary object is
					// running. Otherwise this step adds nothing.
					LiveObject playerObj = mLiveObjectController == null ? null : mLiveObjectController
							.getLiveObject(LiveObjectIndex.Primary);

					if(playerObj != null && playerObj.isRunning()) {
						lyricHasShowed = true;
						addbottomMargin = getOneLineLyricHeight() + extraHeight;
					}
				}

				if(mController != null && mController.firstMicLayout != null
						&& mController.firstMicLayout.getVisibility() == View.VISIBLE) {
					// The strip is shorter (40dp) when the primary is recording or in chorus, and
					// 50dp otherwise. It is added even when no lyric height was reserved above.
					LiveObject primaryObj = mLiveObjectController.getLiveObject(
							LiveObjectIndex.Primary);
					boolean isRecord = primaryObj == null ? false : primaryObj.isRecorder();
					int firstMicLayoutHeight = isRecord || RoomHCInfo.get().isHC() ?
							DisplayUtils.dip2px(getActivity(), 40):
								DisplayUtils.dip2px(getActivity(), 50);
					// Example: a listener outside chorus, with a running primary player and the
					// strip visible: 36dp + 50dp = 86dp is added to the bottom margin.
					addbottomMargin += firstMicLayoutHeight;
					lyricHasShowed = true;
				}
				ULog.d("高度", "lp.bottomMargin=" + lp.bottomMargin + " addbottomMargin=" + addbottomMargin);
				lp.bottomMargin += addbottomMargin;
				room_score_vw.setLayoutParams(lp);
			} else {
				// Only an offset that this listener applied is undone. Without the flag the margin
				// is left as it is.
				if (lyricHasShowed) {
					ULog.d("高度", "hao no lyric =" + addbottomMargin);
					lyricHasShowed = false;
					RelativeLayout.LayoutParams lp = 
							(RelativeLayout.LayoutParams)room_score_vw.getLayoutParams();
					lp.bottomMargin -= addbottomMargin;
					room_score_vw.setLayoutParams(lp);
					addbottomMargin = 0;
				}
			}

			// Room hot info is refreshed after every lyric change, whether lyrics were shown or
			// hidden.
			if(mController != null) {
				mController.updateRoomHotInfo();
			}
		}

		public void onChorusCloseMic() {
		}
	}

	private SubLyricViewVisibleListener mLyricViewVisibleListener;

	/**
	 * The one-line lyric height used by hasLyric for listeners. Subclasses can override it to
	 * change how far the score view moves.
	 */
	protected int getOneLineLyricHeight() {
		int ret = DisplayUtils.dip2px(getActivity(), 36);
		return ret;
	}

	/**
	 * Holds the views of one fixed mic seat, found by id inside its root layout. The index ties
	 * the seat to a LiveObjectController slot. Views missing from the layout stay null, and show
	 * only guards root.
	 */
	public static class MicerViewHolder
	{
		public final PendantView pv_head;
		public final View line;
		public final ImageView hostmic_img;
		public final View hostmic_status;
		public final TextView hostmic_text;
		public final View ivDisableAudio;
		public final SpeakWaveView outerCircle;
		public final ViewGroup root;
		public final LiveObjectController.LiveObjectIndex index;

		public MicerViewHolder(ViewGroup viewGroup, LiveObjectController.LiveObjectIndex idx) {
			index = idx;
			root = viewGroup;
			pv_head = (PendantView) root.findViewById(R.id.pv_head);
			line = root.findViewById(R.id.line);
			hostmic_img = (ImageView) root.findViewById(R.id.hostmic_img);
			hostmic_status = root.findViewById(R.id.hostmic_status);
			hostmic_text = (TextView) root.findViewById(R.id.hostmic_text);
			ivDisableAudio = viewGroup.findViewById(R.id.ivDisableAudio);
			outerCircle = (SpeakWaveView) root.findViewById(R.id.outerCircle);
		}

		/**
		 * GONE rather than INVISIBLE, so a hidden seat gives up its space and updateDivider sees
		 * it as not visible.
		 */
		public void show(boolean show) {
			if (root != null) {
				root.setVisibility(show ? View.VISIBLE: View.GONE);
			}
		}
	}

	@Override
	protected int getViewRes() {
		return R.layout.activity_room_normal;
	}

	@Override
	public void onLiveObjectChanged() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (messageProcessMap != null) {
			messageProcessMap.remove(MessageKey.Message_Gift_Wish);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The handler is set before super.onCreateView runs, so anything sent through the static
		// sendMessage while the parent builds the view already reaches this instance. A handler
		// bound to an older fragment is simply replaced.
		handler = new NormalLiveRoomFragment.SubHandler(this);
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	/**
	 * The video area and the live control layout get the same height from the smart scale type:
	 * the screen width for TypeOne and TypeTwo, three quarters of it for TypeThree, and 0 for any
	 * other type. Example: a 1080px-wide screen with TypeThree gives 1080 * 3 / 4 = 810px.
	 */
	@Override
	protected void initRoomVideolayout() {
		View room_video_layout = (View)findViewById(R.id.room_video_layout);
		ViewGroup.LayoutParams lp = room_video_layout.getLayoutParams();
		int scaleH = 0;
		switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
		case TypeOne:
			scaleH = UIUtil.getInstance().getmScreenWidth();
			break;
		case TypeTwo:
			scaleH = UIUtil.getInstance().getmScreenWidth();
			break;
		case TypeThree:
			scaleH = UIUtil.getInstance().getmScreenWidth() * 3 / 4;
			break;
		default:
			break;
		}
		lp.height = scaleH;
		room_video_layout.setLayoutParams(lp);

		ViewGroup.LayoutParams lp2 = mLiveControlLayout.getLayoutParams();
		lp2.height = scaleH;
		mLiveControlLayout.setLayoutParams(lp2);
	}

	@Override
	public void joinAck(SimpleMessage message) {
		super.joinAck(message);
	}

	/**
	 * A no-op here. The live control layout's height is set by initRoomVideolayout instead.
	 */
	@Override
	protected void setLiveControllerHeight(int mScaleHeight) {}

	/**
	 * Always reports 0 and does no scaling work.
	 */
	@Override
	protected int initSmartScaleUI(boolean is_phone) { return 0; }

	/**
	 * The controller view is built over the head, right and host-show video views, with null as
	 * the last view argument.
	 */
	@Override
	public LiveObjectController createLiveObjectController() {
		LiveObjectController controller = new LiveObjectController(new LiveObjectControallerView(
				this, getActivity(), mHeadVideoView, mRightVideoView, mHostShowView, null));
		return controller;
	}

	/**
	 * Does nothing when no room is loaded. Otherwise it stores the day's gift total on the room,
	 * shows it in the header title through RoomUtils.getDisplayNumber, and forwards the message to
	 * the score view.
	 */
	@Override
	public void onGiftMessage(GiftMessage msg) {
		Room room = getRoom();
		if(room == null)
			return;		

		room.today_gift = msg.today_gift;
		tv_room_title.setText(RoomUtils.getDisplayNumber(room.today_gift));
		room_score_vw.onGiftMessage(msg);
	}

	/**
	 * Delegates to the three-argument form with null as the last argument.
	 */
	public void sendMessage(User user, boolean b) {
		sendMessage(user, b, null);
	}

	/**
	 * After the parent puts the user on mic, the mute button is asked to hide (type 1).
	 * setGetMicBtnStatus ignores that type when the user holds the owner slot.
	 */
	@Override
	protected void upMic(boolean record, Song song, LiveSongStudio.SongStudioMod mods, String mEnhcpath) {
		super.upMic(record, song, mods, mEnhcpath);
		setGetMicBtnStatus(1);
	}

	/**
	 * 更新上麦按钮状态
	 * @param type	 1：隐藏按钮，2：静音关闭，3：静音开启
	 */
	@Override
	public void setGetMicBtnStatus(int type) {
		// Nothing happens before a room and the button exist. The tag written next is what onClick
		// reads back to decide the mute toggle.
		if(getRoom() == null || room_hostmic_btn == null) {
			return;
		}

		room_hostmic_btn.setTag(Integer.valueOf(type));
		int resID = R.drawable.live_room_use_audio_normal;
		LiveObjectIndex hostIndex = getHostIndex();
		// When getHostIndex reports OwnerMic, type is ignored. The button hides while the user
		// also sings on Primary or Secondary. Otherwise it shows the selected icon if an OwnerMic
		// live object exists, and the normal icon if not.
		if (LiveObjectIndex.OwnerMic == hostIndex) {
			String mUid = Session.getCurrentAccount().uid;
			LiveObjectIndex findex = mLiveObjectController.findUserIndex(mUid);
			if (findex == LiveObjectIndex.Primary || findex == LiveObjectIndex.Secondary) {
				room_hostmic_btn.setVisibility(View.GONE);
			} else {
				room_hostmic_btn.setVisibility(View.VISIBLE);
				LiveObject object = mLiveObjectController.getLiveObject(LiveObjectIndex.OwnerMic);
				resID = object != null ? R.drawable.live_room_use_audio_selected : R.drawable.live_room_use_audio_normal;
				room_hostmic_btn.setImageResource(resID);
			}
			return;
		}

		// Types other than 1, 2 or 3 show the button but keep its current icon.
		if(type == 1) {
			room_hostmic_btn.setVisibility(View.GONE);
		} else {
			room_hostmic_btn.setVisibility(View.VISIBLE);
			switch (type) {
			case 2:
				resID = R.drawable.live_room_use_audio_selected;
				room_hostmic_btn.setImageResource(resID);
				break;
			case 3:
				resID = R.drawable.live_room_use_audio_normal;
				room_hostmic_btn.setImageResource(resID);
				break;
			}
			room_hostmic_btn.setTag(Integer.valueOf(type));
		}
	}

	@Override
	protected FullLiveUserListFragment createUserList(SimpleUserListFragment.UserListType type) {				
		return new NormalLiveUserListFragment(this, getSocketRouter(), getRoom());
	}

	/**
	 * Wraps the three seat layouts after the parent's setup. Binding each holder to its
	 * LiveObjectIndex lets getMicViewHolder and the silent and speaking handlers pick the right
	 * seat.
	 */
	@Override
	protected void initMicLayout() {
		super.initMicLayout();

		vh_hostmic = new MicerViewHolder((ViewGroup) findViewById(R.id.hostmic_layout), LiveObjectController.LiveObjectIndex.HostMic);
		vh_guestmic = new MicerViewHolder((ViewGroup) findViewById(R.id.guestmic_layout), LiveObjectController.LiveObjectIndex.GuestMic);
		vh_ownermic	= new MicerViewHolder((ViewGroup) findViewById(R.id.ownermic_layout), LiveObjectController.LiveObjectIndex.OwnerMic);
	}
	
	/**
	 * The last room passed to showRoomInfo. It is compared by identity to skip repeated updates,
	 * and getRoomUID reads it.
	 */
	Room room;
	/**
	 * Each divider follows the seat after it. The guest divider shows only when the owner seat is
	 * visible, and the host divider only when the guest seat is visible. A null owner or guest
	 * holder counts as visible here. Example: host and guest shown, owner hidden: the host divider
	 * is visible and the guest divider is gone.
	 */
	public void updateDivider() {
		if(vh_ownermic != null && vh_ownermic.root.getVisibility() != View.VISIBLE) {
			if(vh_guestmic != null && vh_guestmic.line != null) {
				vh_guestmic.line.setVisibility(View.GONE);
			}
		} else {
			if(vh_guestmic != null && vh_guestmic.line != null) {
				vh_guestmic.line.setVisibility(View.VISIBLE);
			}
		}
		if(vh_guestmic != null && vh_guestmic.root.getVisibility() != View.VISIBLE) {
			if(vh_hostmic != null && vh_hostmic.line != null) {
				vh_hostmic.line.setVisibility(View.GONE);
			}
		} else {
			if(vh_hostmic != null && vh_hostmic.line != null) {
				vh_hostmic.line.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Dividers are refreshed after the parent updates a seat. In chorus, the chorus controller's
	 * player info is refreshed as well.
	 */
	@Override
	protected void showPlayerInfo(User user, boolean usericon) {
		super.showPlayerInfo(user, usericon);
		updateDivider();	
		
		if (hc_controller != null) {
			if (RoomHCInfo.get().isHC()) {
				hc_controller.showPlayerInfo();
			}
		}
	}

	ImageView iv_room_face;
	ImageView iv_room_icon;
	ImageView room_hostmic_btn;
	TextView tv_room_title;
	TextView tv_room_name;
	View room_info;

	/**
	 * The parent's update always runs. Here, only a different Room instance refreshes the header.
	 * A room without an owner hides the header. The face image loads the small room picture, with
	 * a placeholder until it arrives.
	 */
	@Override
	protected void showRoomInfo(Room room, boolean showenter, boolean userlist) {
		super.showRoomInfo(room, showenter, userlist);
		if(this.room == room){
			return;
		}
		this.room = room;
		if(room_info == null){
			return;
		}
		if (room != null && room.owner != null) {
			if (room_info.getVisibility() != View.VISIBLE) {
				room_info.setVisibility(View.VISIBLE);
			}

			tv_room_title.setText(RoomUtils.getDisplayNumber(room.today_gift));
			tv_room_name.setText(room.name);

			GlideApp.with(getContext()).load(room.pic_small).placeholder(R.drawable.default_my_icon_fang).into(iv_room_face);
		} else {
			room_info.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		room_recomment_song_rcv = (RoomReommentSongRcv) findViewById(R.id.room_recomment_song_rcv);
		rsr_associated_vw = findViewById(R.id.rsr_associated_vw);
		// Recommended songs load once. The callback reads the live config from this fragment each
		// time it is asked.
		room_recomment_song_rcv.loadDta(false, getRoom(),new RoomReommentSongRcv.ICallBack() {
			
			@Override
			public LiveConfig getLiveConfig() {
				return NormalLiveRoomFragment.this.getLiveConfig();
			}
		});
		recordResultDialog = (RecordResultViewDialog) findViewById(R.id.record_result_vw);
		room_score_vw = (NormalRoomScoeView) findViewById(R.id.room_score_vw);
		normal_room_bg = (PlayerImageView) findViewById(R.id.normal_room_bg);
		mic_user_container = findViewById(R.id.mic_user_container);
		btn_record_setting = mic_user_container.findViewById(R.id.btn_record_setting);
		btn_record_setting.setOnClickListener(this);
		room_hostmic_btn = (ImageView) findViewById(R.id.room_hostmic_btn);
		room_hostmic_btn.setOnClickListener(this);
		// The mute button starts hidden until a mic state sets it.
		setGetMicBtnStatus(1);

		mic_container =  (ViewGroup) findViewById(R.id.mic_container);
		top_shadow = (View) findViewById(R.id.top_shadow);
		full_live_shade_bottom = (View) findViewById(R.id.full_live_shade_bottom);

		room_bg_parent_fl = (FrameLayout) findViewById(R.id.room_bg_parent_fl);
		normal_room_down_dim_bg = (ImageView) findViewById(R.id.normal_room_down_dim_bg);

		room_bg_photo_vw = (RoomBgPhotoView) findViewById(R.id.room_bg_photo_vw);
		room_bg_photo_vw.setTimeTvState(View.GONE);

		// The header is inflated into the controller's first-mic width layout at index 0 and stays
		// hidden until showRoomInfo has a room with an owner. mController must already exist at
		// this point.
		final ViewGroup ll = (ViewGroup)mController.findViewById(R.id.first_mic_layout_width_contral_ll);
		room_info = View.inflate(getContext(), R.layout.activity_room_normal_roominfo, null);
		room_info.setVisibility(View.GONE);
		ll.addView(room_info, 0);


		tv_room_name = (TextView) room_info.findViewById(R.id.tv_name);
		tv_room_title = (TextView) room_info.findViewById(R.id.tv_title);
		iv_room_face = (ImageView) room_info.findViewById(R.id.iv_room_face);
		iv_room_icon = (ImageView) room_info.findViewById(R.id.iv_icon);

		// Tapping the header opens room info for the room held by LiveRoomShareObject rather than
		// this.room. Nothing happens when there is none.
		room_info.setOnClickListener((view) -> {
			Room room = LiveRoomShareObject.getInstance().getRoom();
			if(room == null) 
				return;
			LiveRoomShareObject.enterRoomInfo(room, getActivity());
		});

		// The play controller shows its song time in the first-mic song name view.
		if (mController.mPlayController != null) {
			mController.mPlayController.room_song_time = mController.firstMicSongName;
		}

		mController.firstMicTextButton.setVisibility(View.GONE);

		updateDivider();

		View room_gift_btn = mView.findViewById(R.id.room_gift_btn);
		// Keeps the send-gift tip's right edge next to the gift button's right edge. The anonymous
		// field remembers the last right position, so only horizontal moves trigger a relayout.
		// Example: a 1080px screen with the button ending at 1000px gives a rightMargin of 80px
		// plus 2dp.
		room_gift_btn.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			int right = 0;
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int left2,
					int top2, int right2, int bottom2) {
				if (right == this.right) {
					return;
				}
				this.right = right;
				View tv = mView.findViewById(R.id.sendgift_tip_tv);
				if (tv != null) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
					params.rightMargin = UIUtil.getInstance().getmScreenWidth() - right + UIUtil.getInstance().dp2px(2);
					tv.setLayoutParams(params);
				}
			}
		});

		// Must run after recordResultDialog and room_score_vw are found above.
		initScoreView();


		// Users who have not tried the feature get a tip after 60 seconds unless the room is being
		// exited by then. It is sent to mHandler as what 13 with a GuangChang item holding the tip
		// title and the duration string "2".
		if(!PreferencesUtils.triedShiChang()) {
			mHandler.postDelayed(() -> {
				if(exitClean)
					return;

				Message msg = mHandler.obtainMessage();
				msg.what = 13;
				GuangChang.Item item = 
						new GuangChang.Item();
				item.duration = "2";
				item.title = getString(R.string.tip_shichang);
				msg.obj = item;
				mHandler.sendMessage(msg);

			}, 60000);
		}
		// Queries this room's mic list, so getRoom() must be non-null here. On finish it records
		// whether mic control is on. If no Primary live object exists yet and a host micer is
		// known, it posts a show-player-picture UIEvent for that user one second later, skipped if
		// the activity is gone.
		RoomUserList users_list = 
				new RoomUserList(RoomUserList.UserListType.GetMics);
		users_list.roomid = getRoom().rid;
		users_list.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFailed(RequestObj reqobj) {
				super.onRequestFailed(reqobj);
			}
			@Override
			public void onRequestCancel(RequestObj reqobj) {
				super.onRequestCancel(reqobj);
			}
			@Override
			public void onRequestFinished(RequestObj reqobj) {
				Room room = getRoom();
				is_mic_control = users_list.isControlMic;
				if (mLiveObjectController != null && mLiveObjectController.getLiveObject(LiveObjectIndex.Primary) != null) {
					return;
				}
				if (users_list.isControlMic && room != null && room.hostMicer != null) {
					final UIEvent event = new UIEvent(UIEvent.TYPE_SHOW_PLAYER_PIC);
					event.data = room.hostMicer.mUid;
					mHandler.postDelayed(() -> {
						if(getActivity() == null || getActivity().isFinishing())
							return;

						EventBus.getDefault().post(event);
					}, 1000);
				}
			}
		});
		users_list.refreshPage();
	}

	/**
	 * Without a configured background the container stays hidden whatever isShow says.
	 */
	@Override
	protected void showRoomBg(boolean isShow) {
		if(!RoomUtils.hasRoomBg(getRoom())) {
			isShow = false;
		}
		room_bg_parent_fl.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns an empty string when the cached room or its owner is missing.
	 */
	private String getRoomUID(){			
		if(room != null && room.owner != null ){
			return room.owner.mUid;
		}
		return "";
	}

	/**
	 * Without a background, the video area gets a plain dark color and the image and video are
	 * cleared. With one, the video for the room's class is preferred over the image. The image is
	 * loaded as a bitmap and rescaled by half the screen density. Example: density 3 and a
	 * 1080x1920 image give 540*3 by 960*3, that is 1620x2880.
	 */
	@Override
	protected void setRoomBg() {
		if (getRoom() == null) {
			return;
		}
		if (!RoomUtils.hasRoomBg(getRoom())) {
			findViewById(R.id.room_video_layout).setBackgroundColor(getResources().getColor(R.color.color_151e3f));
			normal_room_bg.getImageView().setImageDrawable(null);
			normal_room_bg.setVideo(false);
			showRoomBg(false);
		} else {
			showRoomBg(true);
			normal_room_down_dim_bg.setVisibility(View.GONE);
			findViewById(R.id.room_video_layout).setBackground(null);
			final ImageView bg_iv = normal_room_bg.getImageView();
			// Both maps are keyed by the room class value. A missing or empty entry falls through
			// to the image, and with neither set nothing new is drawn.
			String bg_mp4 = getRoom().bg_mp4_conf.get(getRoom().getRoomClass().getValue());
			if (!TextUtils.isEmpty(bg_mp4)) {
				normal_room_bg.playVideo(bg_mp4);
			} else {
				String bg_img = getRoom().bg_img_conf.get(getRoom().getRoomClass().getValue());
				if (!TextUtils.isEmpty(bg_img)) {
					normal_room_bg.setVideo(false);
					GlideApp.with(getActivity()).asBitmap().load(bg_img).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							// The load is asynchronous, so a fragment that has been detached in
							// the meantime skips setting the bitmap.
							if (mHandler == null) return;
							if(!isAdded())
								return;
							float scale = getResources().getDisplayMetrics().density;
							Bitmap smallBitmap = Bitmap.createScaledBitmap(resource, (int) (resource.getWidth()/2*scale), 
									(int) (resource.getHeight()/2*scale), true);
							bg_iv.setImageBitmap(smallBitmap);
						}
					});
				}
			}
		}
	}

	@Override
	protected void onSongEnd(){
		super.onSongEnd();
		room_score_vw.onSongEnd();
	}

	/**
	 * Local songs request the mic at once with a 10-second down-mic delay. For other songs three
	 * paths race through hasResult: a 3-second timer using the two-argument request, a refresh of
	 * a cloned song, and the lyric download that refresh triggers. The download path computes the
	 * delay from the gap between the backing length and the lyric length.
	 */
	@Override
	protected void reqMic(final Song song, final String media) {
		ULog.d(TAG, "reqMic: song="+song.toString());
		try {
			hasResult = false;
			if (song.isLocal == true) {
				super.reqMic(song, media, 10);
				room_score_vw.setDelayDownMicTime(10);
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!hasResult) {
							NormalLiveRoomFragment.super.reqMic(song, media); 
						} 
						hasResult = true;
					}
				}, 3*1000);

				// A clone is refreshed so the original is not touched. Only enhcpath is copied
				// back, and only when the original lacks it.
				final Song cloneSong = (Song)song.clone();
				cloneSong.refresh();
				cloneSong.setListener(new SimpleRequestListener(){
					@Override
					public void onRequestFinished(RequestObj reqobj) {
						super.onRequestFinished(reqobj);
						ULog.d(TAG, "reqMic cloneSong=="+String.valueOf(cloneSong));
						if (TextUtils.isEmpty(song.enhcpath)) {
							song.enhcpath = cloneSong.enhcpath;
						}
						if (!TextUtils.isEmpty(cloneSong.lyric_path)) {
							// The lyric file is fetched to the song-lyric path. hasResult is
							// checked on completion, so a timer that already fired wins.
							KShareUtil.runAsyncTask(cloneSong.lyric_path, new OnKHttpRequestListener(){
								@Override
								public void requestFinished(KHttpRequest req) {
									super.requestFinished(req);
									if (hasResult) {
										return;
									} 
									hasResult = true;

									try {
										byte[] data = req.getResponseData();
										// Empty lyric data falls back to the two-argument request.
										if(data == null || data.length == 0) {
											NormalLiveRoomFragment.super.reqMic(song, media); 
											return;
										}
										
										Parser parser = new Parser();
										String res = null;
										// Encoded lyric files go through ACDec, and the others are
										// read as UTF-8.
										if(cloneSong.isEncode())
											res = ACDec.decodeLyric(data);
										else
											res = new String(data, 0, data.length, "UTF-8");
										Lyric lyric = parser.parseLyric(res);
										// Invited songs take their length in seconds from
										// mDuration, and others from bztime. A non-numeric
										// mDuration throws, and the catch below falls back.
										int songTime = cloneSong.is_invite ? Integer.parseInt(cloneSong.mDuration) : cloneSong.bztime;
										songTime = songTime * 1000;
										int lyricTime = lyric.getTotalTimespan();
										// The delay in seconds is 15 when the lyrics run as long
										// as the backing or longer, (15000 - gap) / 1000 when the
										// gap is under 15 s, and 0 otherwise. Example: a 200 s
										// backing with lyrics ending at 190 s gives a gap of 10000
										// ms and a delay of (15000 - 10000) / 1000 = 5.
										int difftime = songTime - lyricTime;
										int delaytime = 0;
										if (difftime <= 0) {
											delaytime = 15;
										} else if (difftime < 15000) {
											delaytime = (15000 - difftime) / 1000;
										}
										ULog.d(TAG, "cloneSong.is_invite="+cloneSong.is_invite + " song.bztime="+songTime + "  "+UIUtil.getInstance().toTime(songTime) + "  lyricTime="+lyricTime + " difftime="+difftime+" delaytime="+delaytime);
										NormalLiveRoomFragment.super.reqMic(song, media, delaytime); 
										// The same delay is stored on the score view, where
										// setUpMicModel reads it back for the live object.
										room_score_vw.setDelayDownMicTime(delaytime);
									} catch (Exception e) {
										ULog.d(TAG, "reqMic 111 e=="+e.toString());
										NormalLiveRoomFragment.super.reqMic(song, media); 
									}
								}
							}, CommonUtil.getSongLyricPath());
						} else {
							if (hasResult) {
								return;
							}
							hasResult = true;
							NormalLiveRoomFragment.super.reqMic(song, media); 
						}
					}
				});
			}
		} catch (Exception e) {
			// An exception before the callbacks are set up marks the request as done and falls
			// back to the two-argument request.
			ULog.d(TAG, "reqMic 222 e=="+e.toString());
			hasResult = true;
			NormalLiveRoomFragment.super.reqMic(song, media); 
		}
	}

	/**
	 * Once its record view exists and a recorder controller is present, the effects tip is posted
	 * to the main handler. When the first-mic layout becomes visible, the lyric bottom moves up
	 * 40dp. When it hides, the lyric bottom resets to 0. In both cases a visible score view has
	 * its lyric offset recalculated.
	 */
	@Override
	protected FullLiveController createLiveController() {
		return new NormalLiveController(this, getActivity(), mLiveControlLayout, mLiveControlBottomLayout, (FrameLayout)findViewById(R.id.room_activity_top_layout)) {
			@Override
			protected void initRecordView() {
				super.initRecordView();
				if (NormalLiveRoomFragment.this.mController != null && 
						NormalLiveRoomFragment.this.mController.getRecorderController() != null) {
					mHandler.post(() -> NormalLiveRoomFragment.this.showYinXiaoTip());
				}
			}
			@Override
			protected void initView() {
				super.initView();
				FirstMicRelativeLayout layout = (FirstMicRelativeLayout) firstMicLayout;
				layout.setIVisibilityListener(new FirstMicRelativeLayout.IVisibilityListener() {
					@Override
					public void onVisibility(int visibility) {
						if (visibility == View.VISIBLE) {
							if (NormalLiveRoomFragment.this.mController.mPlayController != null) {
								NormalLiveRoomFragment.this.mController.mPlayController.initDefaultLyricBottom(UIUtil.getInstance().dp2px(40));
							}
							if (NormalLiveRoomFragment.this.room_score_vw.getVisibility() == View.VISIBLE) {
								NormalLiveRoomFragment.this.mLyricViewVisibleListener.reCalculate();
							}
						} else {
							if (NormalLiveRoomFragment.this.mController.mPlayController != null) {
								NormalLiveRoomFragment.this.mController.mPlayController.initDefaultLyricBottom(0);
							}
							if (NormalLiveRoomFragment.this.room_score_vw.getVisibility() == View.VISIBLE) {
								NormalLiveRoomFragment.this.mLyricViewVisibleListener.reCalculate();
							}
						}
					}
				});
			}
		};
	}

	/**
	 * A hook for subclasses, called from the score view's create callback before the controller is
	 * told.
	 */
	protected void onScoreViewHasShow() {}

	/**
	 * The controller can refuse to leave. The parent's back handling runs only when it returns
	 * true.
	 */
	@Override
	protected void backAffirm() {
		if(mController != null && !((NormalLiveController)mController).backAffirm()) {
			return;
		}
		super.backAffirm();
	}

	/**
	 * With hide set, the screen switches to a message-only mode: sliding is off, the room number
	 * and bottom buttons are hidden, the message layout is released from under the mic area with
	 * zero margins, the input holder is pinned to the bottom, and rank, slot animation and score
	 * view are hidden. Showing reverses these steps, but the room number returns only when
	 * LiveRoomManager.get().isZhuYe() is false.
	 */
	@Override
	public void showOrHideMessage(final boolean hide) {
		boolean isMianMai = LiveRoomManager.get().isZhuYe();
		LiveRoomShareObject.enableSlide(getActivity(), !hide);
		if (hide) {
			if (mController != null && mController.room_no_container != null) {
				mController.room_no_container.setVisibility(View.INVISIBLE);
			}
			RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.room_message_layout);
			RelativeLayout.LayoutParams messageLayoutParmas = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
			// Dropping the BELOW rule lets the message area take the space the mic area used.
			messageLayoutParmas.removeRule(RelativeLayout.BELOW);
			messageLayoutParmas.setMargins(0, 0, 0, 0);
			mLayout.setLayoutParams(messageLayoutParmas);
			findViewById(R.id.shade_vw_two).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_buttons).setVisibility(View.GONE);
			View v_input_holder = findViewById(R.id.v_input_holder);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v_input_holder.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.removeRule(RelativeLayout.ABOVE);
			v_input_holder.setLayoutParams(lp);
			if (mController != null) {
				mController.dismissViews();
			}
			if (anchor_rank_vw != null) {
				anchor_rank_vw.setVisibility(View.GONE);
			}
			if (gift_slot_anim_vw != null) {
				gift_slot_anim_vw.isShow(false);
			}
			View room_message_layout = findViewById(R.id.room_message_layout);
			if (room_message_layout != null) {
				room_message_layout.setBackgroundResource(R.drawable.full_room_msg_shade_up);
			}

			if (room_score_vw != null) {
				room_score_vw.setSelfVisibility(View.GONE);
			}
		} else {
			if (!isMianMai) {
				if (mController != null && mController.room_no_container != null) {
					mController.room_no_container.setVisibility(View.VISIBLE);
				}
			}
			RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.room_message_layout);
			RelativeLayout.LayoutParams messageLayoutParmas = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
			messageLayoutParmas.addRule(RelativeLayout.BELOW, R.id.mic_user_container);
			// The top margin is reset to 0 while the left and right margins are kept.
			messageLayoutParmas.setMargins(messageLayoutParmas.leftMargin, 0, messageLayoutParmas.rightMargin, 0);
			mLayout.setLayoutParams(messageLayoutParmas);
			findViewById(R.id.shade_vw_two).setVisibility(View.GONE);
			findViewById(R.id.bottom_buttons).setVisibility(View.VISIBLE);
			View v_input_holder = findViewById(R.id.v_input_holder);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v_input_holder.getLayoutParams();
			lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.ABOVE, R.id.bottom_buttons);
			// The input holder's height is reset to 0 in this mode.
			lp.height = 0;
			v_input_holder.setLayoutParams(lp);
			if (mController != null) {
				mController.showViews();
			}
			// This branch only ever shows the rank view. A user who is neither a play client nor
			// an admin keeps its current visibility.
			if (anchor_rank_vw != null) {
				if (mController.isPlayClient()) {
					anchor_rank_vw.setVisibility(View.VISIBLE);
				} else {
					if(RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid)) {
						anchor_rank_vw.setVisibility(View.VISIBLE);
					}
				}
			}

			if (gift_slot_anim_vw != null) {
				gift_slot_anim_vw.isShow(true);
			}
			View room_message_layout = findViewById(R.id.room_message_layout);
			if (room_message_layout != null) {
				room_message_layout.setBackground(null);
			}

			if (room_score_vw != null) {
				room_score_vw.setSelfVisibility(View.VISIBLE);
			}
		}

		// The center gift view follows only when the screen is not cleared.
		if (mCenterGiftView != null && !mClearScreen) {
			mCenterGiftView.showOrHideMessage(hide);
		}

		selectEnd();

		// The live control layout and mic area are hidden with GONE, so in message-only mode the
		// message list takes their space.
		if (mLiveControlLayout != null) {
			mLiveControlLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
		}

		if (mic_user_container != null) {
			mic_user_container.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	}



	/**
	 * The effects tip popup from showYinXiaoTip. It is dismissed after 5 s or in onDestroyView.
	 */
	private PopupWindow yinxiao_popup  = null; 

	/**
	 * Type 0 starts matching, and type 1 asks for confirmation before stopping. Other types only
	 * create the operator. A start that fails with error 538 shows the server's message in a
	 * dialog that retries with force "1". Other failures, and any failure when type is not 0, just
	 * show the JSON status as a toast.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMatchEvent(final MatchEvent event) {
		final MatchOperater op = new MatchOperater();
		op.rid = getRoom().rid;
		op.setListener(new SimpleRequestListener(){
			@Override
			public void onRequestFailed(RequestObj reqobj) {
				super.onRequestFailed(reqobj);
				if (event.type != 0) {
					KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), reqobj);
				} else {
					if (reqobj != null && reqobj.mErrobj != null && reqobj.mErrobj.mError == 538) {
						MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(
								getActivity(), getFragmentManager())
								.setTitle(getResources().getString(R.string.tip))
								.setMessage(reqobj.mErrobj.mErrorMsg)
								.setNegativeButtonText(R.string.cancel)
								.setPositiveButtonText(R.string.ok)
								.show();
						dialog.setISimpleDialogListener(new ISimpleDialogListener() {
							@Override
							public void onPositiveButtonClicked(int requestCode) {
								op.force = "1";
								op.startMatch();
							}
							@Override
							public void onNegativeButtonClicked(int requestCode) {
							}
						});
					} else {
						KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), reqobj);
					} 
				}
			}
		});

		switch (event.type) {
		case 0:
			op.startMatch();
			break;
		case 1:
			//设置dialog的参数
			MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(
					getActivity(), getFragmentManager())
					.setTitle(KShareApplication.getInstance().getString(R.string.tip))
					.setMessage(KShareApplication.getInstance().getString(R.string.close_game))
					.setNegativeButtonText(R.string.cancel)
					.setPositiveButtonText(R.string.ok)
					.show();
			dialog.setISimpleDialogListener(new ISimpleDialogListener() {
				@Override
				public void onPositiveButtonClicked(int requestCode) {
					op.stopMatch();
				}
				@Override
				public void onNegativeButtonClicked(int requestCode) {
				}
			});
			break;
		}
	}

	/**
	 * The record settings button is passed to the controller. The mute button works in two modes,
	 * chosen by getHostIndex. Every other click goes to the parent.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btn_record_setting) {
			if (mController != null) {
				((NormalLiveController)mController).onClick(v);
			}
		}
		else if(id == R.id.room_hostmic_btn){
			LiveObjectIndex hostIndex = getHostIndex();
			boolean isOwner = LiveObjectIndex.OwnerMic == hostIndex;
			if (isOwner) {
				// Disabled for one second so a double tap cannot send two toggles.
				v.setEnabled(false);
				v.postDelayed(() -> v.setEnabled(true), 1000);
				
				// The owner mic opens when no OwnerMic live object exists and closes otherwise. On
				// opening, the owner seat is drawn 500 ms after the socket message is sent.
				boolean open = false;
				if (null == mLiveObjectController.getLiveObject(LiveObjectIndex.OwnerMic)) {
					open = true;
				} else {
					open = false;
				}

				LiveMessage msg = new LiveMessage();
				msg.mKey = open ? MessageKey.Message_Open_OwnerMic : MessageKey.Message_Close_OwnerMic;
				SocketMessage smsg = msg.getSocketMessage();
				smsg.pushCommend("uid", Session.getCurrentAccount().uid);
				smsg.pushCommend("room", getRoom().rid);
				getSocketRouter().sendMessage(smsg,false);
				if (open) {
					v.postDelayed(() -> {
						mController.setHostMic2(vh_ownermic ,getRoom().owner, true, false);
						updateDivider();
					}, 500);
				} 
				return;
			}

			// Reads the status last written by setGetMicBtnStatus. Status 2 becomes 3 and the host
			// mic is silenced; status 3 becomes 2 and it is unsilenced.
			int status = (Integer) v.getTag();
			switch (status) {
			case 2:
				setGetMicBtnStatus(3);
				setHostMicStatus(false);
				break;
			case 3:
				setGetMicBtnStatus(2);
				setHostMicStatus(true);
				break;
			}

			MicMessage msg= new MicMessage(MicMessage.MicType.Silent,getRoom());
			msg.mUid = Session.getCurrentAccount().uid;
			// state comes from the old status: 1 when leaving status 2, and 0 otherwise. Example:
			// status 3 turns the button to 2 and sends state 0. Status 1 changes nothing locally
			// but still sends state 0.
			msg.state = status == 2 ? 1 : 0;
			sendSocketMessage(msg);
			return;
		}
		super.onClick(v);
	}

	/**
	 * An existing controller is kept. Otherwise a controller is created over the video layout, the
	 * no-mic view is hidden, and it starts waiting.
	 */
	protected void prepareHC() {
		if (hc_controller != null) {
			return;
		}
		
		ViewGroup parent = (ViewGroup) findViewById(R.id.room_video_layout);
		hc_controller = new RoomHCController(this, getMessageRouter(), parent);
		if (mController != null && mController.noMicView != null) {
			mController.noMicView.setVisibility(View.GONE);
		}
		hc_controller.startWatting();
	}

	/**
	 * Adds the chorus and silent processors, and then runs the parent's registration.
	 */
	@Override
	protected void registerMessageController() {
		// Any previous controller is destroyed with the false flag and dropped. The singleton is
		// then marked as chorus and filled from the message, and a fresh controller starts
		// waiting.
		messageProcessMap.put(MessageKey.Message_Wait_Chorus, new LiveMessageProcessV2<WaitChorusMessage>() {
			@Override
			public void onCommonProcess(WaitChorusMessage msg) {
				if (hc_controller != null) {
					hc_controller.destory(false);
					hc_controller = null;
				}
				RoomHCInfo hcInfo = RoomHCInfo.get();
				hcInfo.setHC(true);
				hcInfo.parse(msg, msg.json);
				prepareHC();
			}
		});
		messageProcessMap.put(MessageKey.Message_Start_Chorus, new LiveMessageProcessV2<StartChorusMessage>() {
			@Override
			public void onCommonProcess(StartChorusMessage msg) {
				RoomHCInfo hcInfo = RoomHCInfo.get();
				hcInfo.isWatting();
				hcInfo.parse(msg, msg.json);

				// When the local user is the right singer, check() frees their guest or owner slot
				// and may return an 800 ms delay. The chorus start then waits, and is skipped if
				// the activity is finishing by then.
				final boolean show_result = hcInfo.isRight();
				if (show_result) {
					// Cleared before check(), which sets it again only when the local owner seat
					// is released.
					restore_owner = false;
				}
				String mUid = hcInfo.user_right == null ? null : hcInfo.user_right.mUid;
				long delay = check(show_result, mUid);
				final StartChorusMessage fmsg = msg;
				final Runnable task = new Runnable() {
					@Override
					public void run() {
						if (hc_controller != null) {
							hc_controller.startHC(fmsg.msgtimes);
						}
						if (mController != null) {
							((NormalLiveController)mController).onChorusStarHc();
						}
						if (NormalLiveRoomFragment.this.recordResultDialog != null) {
							NormalLiveRoomFragment.this.recordResultDialog.onChorusStarHc(fmsg);
						}
					}
				};
				// 延时执行
				if (delay <= 0) {
					task.run();
				} else {
					mHandler.postDelayed(() -> {
						
						if(getActivity() == null || getActivity().isFinishing())
							return;
						
						task.run();
					}, delay);
				}
			}
		});
		// Only messages with chorus 1 and op "down" act, meaning a singer left. The right seat is
		// rebound. If the leaver is the recorded right user, the local user drops the mic when it
		// is them, the multi-change is applied, the right user is cleared, the controller is told,
		// and a stream-switch event is posted.
		messageProcessMap.put(MessageKey.Message_Chorus, new LiveMessageProcessV2<ChorusMessage>() {
			@Override
			public void onCommonProcess(ChorusMessage chorus) {
				RoomHCInfo hcInfo = RoomHCInfo.get();
				if (!hcInfo.isHC()) {
					return;
				}

				JSONObject c = chorus.json;
				ULog.d("room_hc", c.toString());
				if (c.optInt("chorus",-1) != 1) {
					return;
				}

				String op = c.optString("op");
				// optString returns an empty string for a missing key, so an absent op fails the
				// "down" test below rather than this check.
				if (op == null) {
					return;
				}

				String uid = c.optString("chorusuid");
				if (uid  == null) {
					return;
				}

				if ("down".equals(op)) {//原来上麦的人下麦
					if (hc_controller != null) {
						hc_controller.bindRight();
					}

					if (hcInfo.isRight(uid)) {
						boolean is_self = TextUtils.equals(uid, Session.getCurrentAccount().uid);
						MicMessage msg = new MicMessage(MicMessage.MicType.MultiChangeMic,getRoom());
						msg.mDownUser = hcInfo.user_right;
						if (is_self) {
							downMic();
						}
						multiChangeMicHandler(msg);
						// A remote guest's stream is reopened only when a VIP RTMP URL exists. The
						// guest live object is removed before the player reopens on the same
						// index.
						if (mVIPMicRtmpUrl != null && isGuestMic(msg.mDownUser.mUid) && 
								!TextUtils.equals(msg.mDownUser.mUid, Session.getCurrentAccount().uid)) {//恢复嘉宾麦
							LiveObjectIndex index = LiveObjectIndex.GuestMic;
							ULog.d("devtester", "恢复" + index.name());
							mLiveObjectController.removeLiveObject(index);
							openMediaPlayer(mVIPMicRtmpUrl, index);
						}

						hcInfo.user_right = null;
						if (hc_controller != null) {
							hc_controller.onRightDown(is_self);
						}
						EventBus.getDefault().post(new HCEvent(HCEvent.EvtType.switch_stream));
					}
				}
			}
		});

		// Messages the singleton refuses to parse are ignored. With no right singer the right seat
		// is rebound, and the left singer sees the waiting user.
		messageProcessMap.put(MessageKey.Message_Req_Chorus, new LiveMessageProcessV2<ReqChorusMessage>() {
			@Override
			public void onCommonProcess(ReqChorusMessage msg) {
				final RoomHCInfo hcInfo = RoomHCInfo.get();
				if (!hcInfo.parse(msg, msg.json)) {
					return;
				}

				if (hc_controller == null) {
					return;
				}

				if (hcInfo.user_right == null) {
					hc_controller.bindRight();
				}
				if (hcInfo.isLeft()) {
					hc_controller.showWaittingUser();
				}
			}
		});
		messageProcessMap.put(MessageKey.Message_Chorus_OpenMic, new LiveMessageProcessV2<ChorusOpenMicMessage>() {
			@Override
			public void onCommonProcess(ChorusOpenMicMessage msg) {
				// The singleton is always updated. The embedded open-mic message is processed only
				// for the local user and only while a controller exists.
				RoomHCInfo.get().parse(msg, msg.json);

				if (hc_controller == null) {
					return;
				}

				String uid = msg.json.optString("uid");
				if (!TextUtils.equals(uid, Session.getCurrentAccount().uid)) {
					return;
				}

				if (msg.mic_msg != null) {
					processOpenMic(msg.mic_msg);
				}
			}
		});
		messageProcessMap.put(MessageKey.Message_Confirm_Chorus, new LiveMessageProcessV2<ConfirmChorusMessage>() {
			@Override
			public void onCommonProcess(ConfirmChorusMessage msg) {
				// Confirm and cancel both refresh the request list when it is visible. Cancel also
				// rebinds the right seat.
				RoomHCInfo.get().parse(msg, msg.json);

				if (hc_controller == null) {
					return;
				}

				if (hc_controller.req_list_fag != null && hc_controller.req_list_fag.isVisible()) {
					hc_controller.req_list_fag.refreshData();
				}
			}
		});
		messageProcessMap.put(MessageKey.Message_Cancel_Chorus, new LiveMessageProcessV2<CancelChorusMessage>() {
			@Override
			public void onCommonProcess(CancelChorusMessage msg) {
				RoomHCInfo.get().parse(msg, msg.json);

				if (hc_controller == null) {
					return;
				}

				if (hc_controller.req_list_fag != null && hc_controller.req_list_fag.isVisible()) {
					hc_controller.req_list_fag.refreshData();
				}

				hc_controller.bindRight();
			}
		});
		messageProcessMap.put(MessageKey.Message_Chorus_Closemic, new LiveMessageProcessV2<ChorusCloseMessage>() {
			@Override
			public void onCommonProcess(ChorusCloseMessage socketMessage) {
				// Only the local user's close-mic notice is fanned out to the controller, the
				// score view, the lyric listener, the chorus controller and the result dialog.
				if (Session.isMe(socketMessage.uid)) {
					if (mController != null) {
						((NormalLiveController)mController).onChorusCloseMic();
					}

					if (room_score_vw != null) {
						room_score_vw.onChorusCloseMic(socketMessage);
					}

					if (mLyricViewVisibleListener != null) {
						mLyricViewVisibleListener.onChorusCloseMic();
					}

					if (hc_controller != null) {
						hc_controller.onChourCloseMic();
					}
					
					if (recordResultDialog != null) {
						recordResultDialog.onChorusCloseMic();
					}
				}
			}
		});
		// Host, guest and owner are checked in that order. The first seat whose user matches the
		// target uid is marked as on mic, gets the message's silent value, and is redrawn. A
		// target in no seat is ignored.
		messageProcessMap.put(MessageKey.Message_Silent, new LiveMessageProcessV2<MicMessage>() {
			@Override
			public void onCommonProcess(MicMessage msg) {
				Room room = getRoom();
				if (room == null || msg == null || msg.to == null) {
					return;
				}
				String uid = msg.to.mUid;
				if (room.hostMicer != null && TextUtils.equals(room.hostMicer.mUid, uid)) {
					room.hostMicer.isOnHostMic = true;
					room.hostMicer.silent =  msg.silent;

					if(mController != null) {
						mController.setHostMic(room.hostMicer, LiveObjectIndex.HostMic);
					}
				} else if (room.guestMicer != null && TextUtils.equals(room.guestMicer.mUid, uid)) {
					room.guestMicer.isOnHostMic = true;
					room.guestMicer.silent =  msg.silent;

					if(mController != null) {
						mController.setHostMic(room.guestMicer, LiveObjectIndex.GuestMic);
					}
				} else if (room.ownerMicer != null && TextUtils.equals(room.ownerMicer.mUid, uid)) {
					room.ownerMicer.isOnHostMic = true;
					room.ownerMicer.silent =  msg.silent;

					if(mController != null) {
						mController.setHostMic(room.ownerMicer, LiveObjectIndex.OwnerMic);
					}
				}
			}
		});

		super.registerMessageController();
	}

	private void handleHCMessage(LiveMessage msg) {
		// Only broadcast and server messages pass, plus join and room-data messages of any flag
		// and open-mic acks. Everything else returns at the pause check.
		boolean is_hc_paused = msg.mFlag != BaseMessage.Message_Flag.Message_Broadcast && msg.mFlag != BaseMessage.Message_Flag.Message_Server;
		if (msg != null && (msg.mKey == MessageKey.Message_Join || msg.mKey == MessageKey.Message_Room_Data)) {
			is_hc_paused = false;
		}

		if (msg != null && msg.mKey == MessageKey.Message_OpenMic && msg.mFlag == BaseMessage.Message_Flag.Message_ACK) {
			is_hc_paused = false;
		}

		if (is_hc_paused) {
			return;
		}
		ULog.d("room_hc", "handleHCMsg: " + msg.mKey);

		MessageKey key = msg.getKey();
		final RoomHCInfo hcInfo = RoomHCInfo.get();
		if (key == MessageKey.Message_Join || key == MessageKey.Message_Room_Data) {//加入
			// Join and room data act only on acks: the chorus state is reset and rebuilt from
			// micinfo.
			if (msg.mFlag != BaseMessage.Message_Flag.Message_ACK) {
				return;
			}

			RoomHCInfo.get().reset();

			// Join and room-data messages are expected to be SimpleMessage here, and open, close
			// and cancel mic messages to be MicMessage. Another type throws ClassCastException.
			SimpleMessage smsg = (SimpleMessage)msg;
			if (smsg.micinfo == null) {
				return;
			}

			hcInfo.parse(smsg, smsg.micinfo);//解析合唱信息

			if (!hcInfo.isHC()) {//数据中未检测到合唱
				return;
			}

			prepareHC();
			// A chorus already past the waiting stage is bound and started with startHC(1).
			if (!hcInfo.isWatting()) {
				hc_controller.bind();
				hc_controller.startHC(1);
			}
		} else if (key == MessageKey.Message_OpenMic) {//上麦
			if (!TextUtils.equals(msg.mUid, Session.getCurrentAccount().uid)) {
				return;
			}

			// The open-mic chorus flag is recorded only for the local user and only before a
			// chorus is running.
			if (hcInfo.isHC()) {//已在合唱中
				return;
			}

			MicMessage mmsg = (MicMessage)msg;
			if (mmsg.isChorus()) {
				hcInfo.openmic_chorus = 1;
			} else {
				hcInfo.openmic_chorus = 0;
			}
		} else if (key == MessageKey.Message_ReqMic) {

		} else if (key == MessageKey.Message_CloseMic || key == MessageKey.Message_CancelMic) {//下麦
			if (!hcInfo.isHC()) {//不在合唱中
				return;
			}

			MicMessage mmsg = (MicMessage)msg;
			// Close or cancel messages for any other mic id are ignored.
			String mid = hcInfo.getMid();
			if (!TextUtils.equals(mmsg.mMicId, mid)) {
				return;
			}

			//左侧用户退出合唱
			if (hcInfo.isLeft(msg.mUid)) {
				//destroy hc controller
				if (mController != null && mController.noMicView != null) {
					mController.noMicView.setVisibility(View.VISIBLE);
				}

				if (hc_controller != null) {
					hc_controller.destory(true);
				}
			} else {
				if (hc_controller != null) {
					hc_controller.onCancelMic(mmsg);
				}
			}
		}
	}

	@Override
	public void onSkipOtherPager(SkipOtherPagerEvent event) {
		super.onSkipOtherPager(event);
		downMicShowResult = false;
	}

	/**
	 * Input that is not a LiveMessage is ignored. Chorus handling sees every message while in
	 * chorus, and otherwise only join, room data and open mic, so a chorus can be detected on
	 * entry. Broadcast media messages reset the SEI send time and store anchor.mid in SEIEvent.
	 * Bad JSON is ignored.
	 */
	@Override
	protected void postMessageHandler(BaseMessage msg) {
		if (msg == null || !(msg instanceof LiveMessage)) {
			return;
		}

		LiveMessage lmsg = (LiveMessage)msg;
		if (RoomHCInfo.get().isHC() || lmsg.mKey == MessageKey.Message_Join || lmsg.mKey == MessageKey.Message_Room_Data || lmsg.mKey == MessageKey.Message_OpenMic) {
			handleHCMessage(lmsg);
		}

		if (lmsg.mFlag == BaseMessage.Message_Flag.Message_Broadcast && lmsg.mKey == MessageKey.Message_Media) {
			try {
				SEIEvent.reSetSendSEITime();
				JSONObject c = new JSONObject(lmsg.mMsg);
				JSONObject anchor = (JSONObject) c.getJSONObject("anchor");
				SEIEvent.mid = anchor.optString("mid");
				ULog.d("room_hc", "media mid: " + SEIEvent.mid);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * With true, the local user becomes the right singer: sei_time is reset, the publish targets
	 * come from the chorus info, the multi up-mic runs in Perform mode, Secondary is set to the
	 * right user, and the local lyric player is paused and hidden.
	 */
	public void startHCRight(boolean isRight) {
		RoomHCInfo hcInfo = RoomHCInfo.get();
		if (isRight) {
			hcInfo.sei_time = 0;
			ULog.d("room_hc", "startHCRight sei_time " + hcInfo.sei_time);
			mRightPubTrtc = hcInfo.trtc_right;
			mRightPubRtmp = new Rtmp();
			// Unless the chorus is audio only, the publish RTMP object gets one empty URL entry.
			if (!hcInfo.isAudio()) {
				mRightPubRtmp.urlsList = new LinkedList<>();
				Rtmp.RtmpUrls urls = new Rtmp.RtmpUrls();
				mRightPubRtmp.urlsList.add(urls);
			}
			LiveRoomShareObject.getInstance().setMicRightUser(hcInfo.user_right);
			MultiUpMic(null, LiveSongStudio.SongStudioMod.Perform, hcInfo.media, false);
			mLiveObjectController.setUser(LiveObjectIndex.Secondary, hcInfo.user_right);
			showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
			changeGameBtStatus(new RoomGameBtEvent());
			connecMicStatusPublicMsgHight();
			if (mController != null && mController.mPlayController != null) {
				mController.mPlayController.Pause();
				mController.mPlayController.getLyricView().setVisibility(View.GONE);
			}
			// The studio's starting song volume is saved in bz_volume before setStudioVolume(0,
			// 1.0f) is applied.
			SongStudioInterface songStudio = mLiveObjectController.getSongStudio();
			if (songStudio != null && songStudio instanceof SongStudio) {
				SongStudio studio = (SongStudio) songStudio;
				float initSongVol = studio.getInitSongVol();
				RoomHCInfo.get().bz_volume = initSongVol;
				studio.setStudioVolume(0, 1.0f);
				ULog.d("room_hc", "B音量设置1");
			}
		} else {
			// With false, the right singer's stream is played through the accept path, using
			// webRtcUrl for both audio and video. Without a right stream nothing opens.
			Rtmp.RtmpUrls rtmp_right = hcInfo.rtmp_right;
			if (rtmp_right == null) {
				return;
			}
			mRightAudRtmpUrl = rtmp_right;
			mRightAudRtmpUrl.urlVideo = rtmp_right.webRtcUrl;
			mRightAudRtmpUrl.urlAudio = rtmp_right.webRtcUrl;
			LiveRoomShareObject.getInstance().setMicRightUser(hcInfo.user_right);
			SimpleMessage msg = new SimpleMessage(SimpleMessage.SimpleType.Message_MultiMedia, getRoom());
			msg.mAckType = SimpleMessage.ACKType.Accept;
			openLianMaiRightUser(msg);
			// Listeners who are not the left singer see the lyrics, and a paused player resumes.
			if (!hcInfo.isLeft() && mController != null && mController.mPlayController != null) {
				mController.mPlayController.getLyricView().setVisibility(View.VISIBLE);
				if (mController.mPlayController.getStatus() == LivePlayController.Stat.Pause) {
					mController.mPlayController.Resume();
				}
			}
		}
	}

	/**
	 * In chorus, a mic message whose down user is the left singer fully destroys the controller.
	 */
	@Override
	protected void micMessageNotify(LiveMessage msg) {
		super.micMessageNotify(msg);
		if (msg instanceof MicMessage && RoomHCInfo.get().isHC()) {
			MicMessage mmsg = (MicMessage) msg;
			if (mmsg.mDownUser != null && RoomHCInfo.get().isLeft(mmsg.mDownUser.mUid)) {
				hc_controller.destory(true);
			}
		}
	}

	/**
	 * A no-op here, so the call in startHCRight has no effect on this screen.
	 */
	@Override
	protected void connecMicStatusPublicMsgHight() {

	}

	/**
	 * True when the uid has any live object (findByUid with false) or RoomUtils reports them
	 * online on the guest or owner mic. False without a controller.
	 */
	@Override
	public boolean isInMic(String uid) {
		boolean ret = false;
		if(mLiveObjectController == null){
			return false;
		}	
		LiveObject obj = mLiveObjectController.findByUid(uid, false);
		if(obj != null || RoomUtils.isGuestOrOnwerMicOnline(getRoom(), uid))
			ret = true;

		return ret;					
	}

	/**
	 * Every SEI payload goes to the score view first. After that, only events with bit value 2 set
	 * in mo, a non-empty uid and a positive lt are used, and none while the local user is the left
	 * singer.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSEIEvent(SEIEvent event) {
		RoomHCInfo hcInfo = RoomHCInfo.get();
		final boolean is_hc = hcInfo.isHC();
		
		room_score_vw.onRecSeiMessage(event.origialData);
		if (RoomHCInfo.get().isHC() && RoomHCInfo.get().isLeft()) {
			return;
		}
		if ((event == null) || (((event.mo & 2) == 0)) || mController == null) {
			return;
		}

		if ((is_hc && hcInfo.isLeft())) {
			return;

		}

		try {
			String uid = event.uid;
			if (TextUtils.isEmpty(uid)) {
				return;
			}

			long value = event.lt;
			if(value <= 0)
				return;
			boolean is_right_sender = is_hc && hcInfo.isRight();
			User right_user = !is_hc ? null : hcInfo.user_right;
			boolean is_right = !is_hc ? false : hcInfo.isRight(uid);
			boolean is_left = !is_hc ? false : hcInfo.isLeft(uid);

			// The right singer takes a newer time only from the left singer's SEI and sends it on
			// with setSendSEITime(2, ...). Everyone else keeps the largest time seen. Example:
			// sei_time 5000 and a left-singer lt of 5200 on the right singer's device: sei_time
			// becomes 5200 and is sent on.
			if (is_hc && is_right_sender) {
				if (is_right_sender && is_left) {
					if (hcInfo.sei_time < value) {
						hcInfo.sei_time = value;
						SEIEvent.setSendSEITime(2, hcInfo.sei_time);
					}
				}
			} else if (hcInfo.sei_time < value) {
				hcInfo.sei_time = value;
			}


		} catch (Exception e) {
			ULog.e("room_hc", e);
		}
	}

	/**
	 * lyric_sentence and waitting_user go straight to the controller. req_mic lets the user join
	 * as right singer only if the chorus with that mid is still running and they are neither the
	 * left nor the right singer; otherwise a toast is shown.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onHCEvent(HCEvent evt) {
		if (hc_controller == null || evt == null) {
			return;
		}
		if (evt.type == HCEvent.EvtType.lyric_sentence) {
			hc_controller.onPrepareSentence(evt.part);
		} else if (evt.type == HCEvent.EvtType.waitting_user) {
			hc_controller.wattingUserChanged();
		} else if (evt.type == HCEvent.EvtType.req_mic) {
			String mid = evt.data;
			RoomHCInfo hcInfo = RoomHCInfo.get();
			if (!hcInfo.isHC() || !TextUtils.equals(hcInfo.getMid(), mid)) {
				Toaster.showShort(getActivity(), "该合唱已结束");
				return;
			}
			if (hcInfo.isLeft() || hcInfo.isRight()) {
				Toaster.showShort(getActivity(), "你已经加入合唱");
				return;
			}
			hc_controller.rightHeadClick();
		}
	}

	/**
	 * A null event, a type-13 event with no room, and type 10 for a left or right singer stop
	 * here. Every other path, including unknown types, goes on to the parent. Throwables are
	 * logged.
	 */
	@Override
	public void onUIEvent(UIEvent event) {
		if (event == null) {
			return;
		}
		try {
			if (event.type == 115) {
				// Type 115 toggles ranking through the enable or disable API and flips paiwei on
				// an "ok" result. Any other non-empty result text is shown as a toast.
				boolean is_paiwei = getRoom().paiwei == 1;
				new AbsReqParserObj(){
					@Override
					public void parseIn(APIKey key, List<KURL> urls, Object  in) {
						super.parseIn(key, urls, in);
						KURL url = urls.get(0);
						url.getParameter.put("rid",getRoom().rid);
					}
					@Override
					public void parseOut(APIKey key, Object  out) {
						try {
							String status = JSON.parseObject(out.toString()).getString("result");
							if ("ok".equalsIgnoreCase(status)) {
								getRoom().paiwei = is_paiwei ? 0 : 1;
							} else if (!TextUtils.isEmpty(status)) {
								ToastUtils.show(getActivity(), status);
							}
						} catch (Exception e) {
						}
					}
				}.doAPI(is_paiwei ? APIKey.APIKEY_DISABLE_PAIWEI : APIKey.APIKEY_ENABLE_PAIWEI);
			} else if (event.type == 13) {
				Room room = getRoom();
				if (room == null) {
					return;
				}
				// obj must be a Boolean. true hides the disabled-audio badge on the local user's
				// seat and false shows it.
				boolean visible = (Boolean) event.obj;

				String uid = Session.getCurrentAccount().uid;
				if (room.hostMicer != null && room.hostMicer.isOnHostMic && TextUtils.equals(room.hostMicer.mUid, uid)) {
					vh_hostmic.ivDisableAudio.setVisibility(visible ? View.GONE : View.VISIBLE);
				} else if (room.guestMicer != null && room.guestMicer.isOnHostMic && TextUtils.equals(room.guestMicer.mUid, uid)) {
					vh_guestmic.ivDisableAudio.setVisibility(visible ? View.GONE : View.VISIBLE);
				} else if (room.ownerMicer != null && room.ownerMicer.isOnHostMic && TextUtils.equals(room.ownerMicer.mUid, uid)) {
					vh_ownermic.ivDisableAudio.setVisibility(visible ? View.GONE : View.VISIBLE);
				}
			} else if (event.type == 12) {
				String uid = (String) event.data;
				int value = ((Integer)event.obj).intValue();
				// A volume above 30 waves the speaking ring with wave(1600) on an unmuted seat
				// held by that uid. Example: 45 waves and 30 does not.
				if (value > 30) {
					Room room = getRoom();
					if (room.hostMicer != null && room.hostMicer.isOnHostMic && TextUtils.equals(room.hostMicer.mUid, uid)
							&& room.hostMicer.silent == 0) {
						vh_hostmic.outerCircle.wave(1600);
					} else if (room.guestMicer != null && room.guestMicer.isOnHostMic && TextUtils.equals(room.guestMicer.mUid, uid)
							&& room.guestMicer.silent == 0) {
						vh_guestmic.outerCircle.wave(1600);
					} else if (room.ownerMicer != null && room.ownerMicer.isOnHostMic && TextUtils.equals(room.ownerMicer.mUid, uid)
							&& room.ownerMicer.silent == 0) {
						vh_ownermic.outerCircle.wave(1600);
					}
				}

			} else if (event.type == 10) {
				if (event.data == null) {
					return;
				}
				RoomHCInfo hcInfo = RoomHCInfo.get();
				String uid = event.data;
				// Type 10 updates the chorus relation for a left or right singer and ends there.
				if (hc_controller != null && hcInfo.isHC() && (hcInfo.isLeft(uid) || hcInfo.isRight(uid))) {
					hc_controller.updateRelation(hcInfo.isLeft(uid));
					return;
				}
			}
		} catch (Throwable t) {
			ULog.e(TAG, t);
		}
		super.onUIEvent(event);
	}

	/**
	 * The chorus second-mic broadcast goes to RoomHCController.get2dnMic2. The live controller is
	 * passed only when the intent's mid matches the running chorus, and null otherwise. Failures
	 * are swallowed, and the parent never sees this action.
	 */
	@Override
	protected void doGetMicAction(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("GET_HC2ndMIC_NOTIFY_BROADCAST".equals(action)) {
			try {
				RoomHCInfo hcInfo = RoomHCInfo.get();
				String mid = intent == null ? null : intent.getStringExtra("mid");
				RoomHCController hc = hcInfo.isHC() && TextUtils.equals(hcInfo.getMid(), mid) ? hc_controller : null;
				RoomHCController.get2dnMic2(hc, this, getMessageRouter(), intent);
			} catch (Exception e) {
			}
			return;
		}
		super.doGetMicAction(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (yinxiao_popup != null && yinxiao_popup.isShowing()) {
			yinxiao_popup.dismiss();
		}
		// Pending posts are dropped and the static reference is cleared while it still belongs to
		// this fragment. After this, the static sendMessage silently does nothing until a new view
		// is created.
		if (handler != null && handler.ref != null && handler.ref.get() == this) {
			handler.removeCallbacksAndMessages(null);
			handler.ref = null;
			handler = null;
		}
	}

	/**
	 * The chorus controller gets the full teardown and the score view its destroy call, both after
	 * the parent's onDestroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (hc_controller != null) {
			hc_controller.destory(true);
		}
		if (room_score_vw != null) {
			room_score_vw.onDestory();
		}
	}

	/**
	 * The recommended song list is redrawn after the parent handles the notice.
	 */
	@Override
	protected void onGetMicNotifyReceiver(Intent intent) {
		super.onGetMicNotifyReceiver(intent);
		room_recomment_song_rcv.notifyDataChanged();
	}

	/**
	 * Only host or guest invitations open SetHostMicTipDialog, which is added through the child
	 * fragment manager with state loss allowed. If the agree request finishes with errno -1000,
	 * the matching need-silence flag is cleared. An open SongStudioActivity is then finished.
	 */
	@Override
	protected void onInviteHosterMsg(InviteHosterMsg msg) {
		if (msg == null) {
			return;
		}
		MessageKey key = msg.getKey();
		boolean isHost = key == MessageKey.Message_INVITE_HOSTMIC;
		boolean isGuest = key == MessageKey.Message_INVITE_GUESTMIC;
		if (!isHost && !isGuest) {
			return;
		}

		SetHostMicTipDialog dialog = SetHostMicTipDialog.newInstance(
				getRoom(), 
				getLiveConfig(), 
				isHost ? LiveObjectController.LiveObjectIndex.HostMic : LiveObjectController.LiveObjectIndex.GuestMic);
		dialog.liveObjectController = mLiveObjectController;
		final boolean is_host = isHost;
		dialog.setAgreeListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj reqobj) {
				super.onRequestFinished(reqobj);
				if (reqobj != null && reqobj.getErrno() == -1000) {
					if (is_host) {
						hostMicNeedSilence = false;
					} else {
						guestMicNeedSilence = false;
					}
				}
			}
		});
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(dialog, SetHostMicTipDialog.TAG);
		ft.addToBackStack(SetHostMicTipDialog.TAG);
		ft.commitAllowingStateLoss();

		SongStudioActivity activity = SongStudioActivity.get();
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * A pending host invitation wins over a guest one. The dialog is shown through
	 * onInviteHosterMsg, and every path returns null.
	 */
	@Override
	protected SetHostMicTipDialog openAcceptHostDialog() {
		if (getRoom() == null) {
			return null;
		}
		boolean isHost = getRoom().host_mic_invitation == 1;
		boolean isGuest = getRoom().guest_mic_invitation == 1;
		if (!isGuest && !isHost) {
			return null;
		}
		MessageKey key = isHost ? MessageKey.Message_INVITE_HOSTMIC : MessageKey.Message_INVITE_GUESTMIC;
		InviteHosterMsg msg = new InviteHosterMsg(key);
		onInviteHosterMsg(msg);

		return null;
	}

	/**
	 * Wires the score view to the result dialog, the slot animation and a role callback. In
	 * chorus, the left and right singers count as sing clients and everyone else as audience.
	 * Outside chorus, a host-mic user counts as audience, and otherwise the live controller
	 * decides.
	 */
	protected void initScoreView() {
		room_score_vw.setRecordResultVw(recordResultDialog);
		room_score_vw.setGiftSlotAnimView(gift_slot_anim_vw);
		room_score_vw.setIPuller(new IRoomScoreviewLayout() {
			@Override
			public boolean isSingClient() {
				if (RoomHCInfo.get().isHC()) {
					return RoomHCInfo.get().isLeft() || RoomHCInfo.get().isRight();
				} 
				if (isHostMic(Session.getCurrentAccount().uid)) {
					return false;
				}
				if (mController == null) {
					return false; 
				}
				return mController.isRecordClient();
			}

			@Override
			public boolean isAudienceClient() {
				if (RoomHCInfo.get().isHC()) {
					return !RoomHCInfo.get().isLeft() && !RoomHCInfo.get().isRight();
				} 

				if (isHostMic(Session.getCurrentAccount().uid)) {
					return true;
				}
				if (mController == null) {
					return false; 
				}
				return mController.isPlayClient();
			}

			@Override
			public User getSongerUser() {
				if (mController == null) {
					return null; 
				}
				return mController.getUser();
			}

			@Override
			public void onScoreViewHasCreate() {
				NormalLiveRoomFragment.this.onScoreViewHasShow();
				if (mController == null) {
					return;
				}
				((NormalLiveController)mController).onScoreViewHasShow();
			}

			@Override
			public SongStudioInterface getSongStudio() {
				if (mLiveObjectController == null) {
					ULog.d(TAG, "mLiveObjectController============null");
					return null;
				}
				return mLiveObjectController.getSongStudio();
			}

			@Override
			public boolean isRecordAudio() {
				if (mController == null)
					return false;
				return mController.isRecordAudio();
			}

			@Override
			public boolean isPlayVideo() {
				if (mController == null)
					return false;
				return mController.isPlayVideo();
			}

			@Override
			public boolean isRecordVideo() {
				if (mController == null)
					return false;
				return mController.isRecordVideo();
			}

			@Override
			public boolean isGameRoom() {
				return getRoom() != null && getRoom().mRoomExtends != null && getRoom().getRoomClass() != null &&
						getRoom().mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtends.RoomExtendType.Game;
			}

			@Override
			public boolean canShowAudienceClientScoreView() {
				// The audience score view is never shown in chorus. Otherwise the room's
				// enableAudioAddBlackVideoFrame flag decides.
				if (RoomHCInfo.get().isHC()) {//合唱时不显示
					return false;
				}
				return getRoom().enableAudioAddBlackVideoFrame;
			}

			@Override
			public boolean isHcMode() {
				return RoomHCInfo.get().isHC();
			}

			@Override
			public void onChourseBanZhouFinish() {
				if (mController == null)
					return;
				mController.updateEmptyLyric();
			}
		});
		// When the result dialog shows, the chorus controller is told and the singer photo is
		// hidden.
		recordResultDialog.setCallBack(new RecordResultViewDialog.ICallBack() {
			@Override
			public void show() {
				if (hc_controller != null) {
					hc_controller.onResultScoreDialogShowd();
				}

				NormalLiveRoomFragment.this.setRoomBgPhotoVw(View.GONE);
			}

			@Override
			public void hide() {
			}
		});
	}

	/**
	 * A lottery can be requested only by an on-mic user who is not on the host mic. The second
	 * callback closes the game view after 3 s and then shows the game result dialog.
	 */
	@Override
	protected void showGameRank(Lottery lottery, GameStatus status) {
		if (lottery == null || status == null || mGameController == null) {
			return;
		}

		boolean canReqLottery = isOnMic() && !isHostMic(Session.getCurrentAccount().uid);
		mGameController.showLottery(lottery, status, canReqLottery, () -> {
			GameMessage msg = new GameMessage(GameMessage.GameType.Lottery, getRoom());
			sendSocketMessage(msg);
		}, () -> {
			new Handler().postDelayed(() -> {
				if (mGameController != null) {
					mGameController.dismiss();
				}
				room_score_vw.showGameRoomResultDialog();
			}, 3000);
		});
	}

	/**
	 * Reached through SubHandler code 1002.
	 */
	protected void onNoteState(boolean show) {
		room_score_vw.onNoteState(show);
	}

	/**
	 * Reached through SubHandler code 1006.
	 */
	private void onRenShengValue(String value) {
		ULog.d(TAG, "onRenShengValue:"+value);
		recordResultDialog.onRenShengValue(value);
	}

	/**
	 * Reached through SubHandler code 1007.
	 */
	public void onOriginalValue(boolean original) {
		ULog.d(TAG, "onOriginalValue:"+original);
		recordResultDialog.onOriginalValue(original);
	}


	/**
	 * Code 101 is the leave confirmation. It marks the exit as not a self down-mic. For a seat
	 * where findex.isHostOrVip() is false and isObs is off, it sends a down-mic and returns
	 * without exiting unless the result dialog is showing. For the owner mic it closes the
	 * recorder. Then it exits. Other codes go to the parent.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == 101) {
			isSelfClickDownMic = false;
			if (isOnMic()) {
				boolean is_right = RoomHCInfo.get().isHC() ? RoomHCInfo.get().isRight() : false;
				LiveObjectIndex findex = findMicUser(Session.getCurrentAccount().uid);
				if (findex != null) {
					LiveObject object = findLiveObj(findex);
					if (!isObs && object != null && object.getUser() != null && !findex.isHostOrVip()) {
						downMicMessage(null, null, object.getUser().mMicId, false);

						if (!recordResultDialog.isShowing()) {
							return;
						}
					} else {
						if (mLiveObjectController != null && findex == LiveObjectIndex.OwnerMic) {
							mLiveObjectController.closeRecorder();
						}
					}
				}
			}
			exitRoom();
		} else {
			super.onPositiveButtonClicked(requestCode);
		}
	}

	/**
	 * On switching to the floating window, a local host or guest mic is muted locally and with a
	 * Silent message of state 1, and the button is set to status 3. A local owner mic is closed
	 * with CloseOwnerMic instead.
	 */
	@Override
	protected void createRoomFloatWindow() {
		super.createRoomFloatWindow();
		Room room = getRoom();
		if (room != null) {
			String myuid = Session.getCurrentAccount().uid;
			boolean isHostMic = room.hostMicer != null && room.hostMicer.isOnHostMic && TextUtils.equals(room.hostMicer.mUid, myuid);
			boolean isGuestMic = room.guestMicer != null && room.guestMicer.isOnHostMic && TextUtils.equals(room.guestMicer.mUid, myuid);
			
			if (isHostMic || isGuestMic) {
				User user = isHostMic ? room.hostMicer : room.guestMicer;
				user.silent = 1;
				setHostMicStatus(false);
				setGetMicBtnStatus(3);
				MicMessage msg = new MicMessage(MicMessage.MicType.Silent,getRoom());
				msg.mUid = Session.getCurrentAccount().uid;
				msg.state = 1;
				sendSocketMessage(msg);
			} else {
				boolean isOwnerMic = room.ownerMicer != null && room.ownerMicer.isOnHostMic && TextUtils.equals(room.ownerMicer.mUid, myuid); 
				if (isOwnerMic) {
					MicMessage msg = new MicMessage(MicMessage.MicType.CloseOwnerMic,getRoom());
					sendSocketMessage(msg);
				}
			}
		}
	}

	/**
	 * The self down-mic flag is recorded before the parent handles the button.
	 */
	@Override
	protected void processEventViewMessage(EventMessage event) {
		if (event.mViewId == R.id.btn_down_mic) {
			onBtnDownMicAndEnsure();
		}
		super.processEventViewMessage(event);
	}

	private void onBtnDownMicAndEnsure() {
		isSelfClickDownMic = true;
	}

	/**
	 * Called from onDownMicCloseRecorder before the parent closes the recorder.
	 */
	public void onRecordObjectWillBeDeled() {
		room_score_vw.onRecordObjectWillBeDeled();
	}

	/**
	 * Frees a guest or owner slot before a chorus starts. With show_result, the local recorder's
	 * slot is removed with an 800 ms delay if a live object is there, the seat is marked off mic,
	 * and the mute button hides. Otherwise the slot of the given uid is removed with no delay. The
	 * return is 0 when there is nothing to wait for.
	 */
	@Override
	protected long check(boolean show_result, String uid) {
		long delay = 0;
		if (show_result) {//显示结果
			LiveObjectIndex index = mLiveObjectController.findRecordIndex(Session.getCurrentAccount().uid);//录制对象
			boolean micOwner = index == LiveObjectIndex.OwnerMic;
			boolean micGuest = index == LiveObjectIndex.GuestMic;
			if (micGuest || micOwner) {
				//停止录制，让右侧录制
				if (mLiveObjectController.getLiveObject(index) != null) {//本地用户，先停止演唱
					mLiveObjectController.removeLiveObject(index);
					delay = 800;
				}
				if (micGuest && getRoom().guestMicer != null) {//本地用户同时也为麦上嘉宾
					getRoom().guestMicer.isOnHostMic = false;
					vh_guestmic.ivDisableAudio.setVisibility(View.GONE);
				} else if (getRoom().ownerMicer != null){//本地用户同时也为麦上房主
					// Marks that the local owner seat was released for the chorus. The
					// start-chorus processor clears this before calling check.
					restore_owner = true;
					getRoom().ownerMicer.isOnHostMic = false;
				}
				setGetMicBtnStatus(1);
			}
		} else {
			LiveObjectIndex index = mLiveObjectController.findUserIndex(uid);
			boolean micGuest = index == LiveObjectIndex.GuestMic;
			boolean micOwner = index == LiveObjectIndex.OwnerMic;

			if (micGuest || micOwner) {
				if (mLiveObjectController.getLiveObject(index) != null) {
					mLiveObjectController.removeLiveObject(index);
				}
				if (micGuest && getRoom().guestMicer != null) {
					getRoom().guestMicer.isOnHostMic = false;
					vh_guestmic.ivDisableAudio.setVisibility(View.GONE);
				} else if (getRoom().ownerMicer != null){
					getRoom().ownerMicer.isOnHostMic = false;
				}
			}
		}
		return delay;
	}

	@Override
	protected Pair<LiveObjectIndex, LiveObject> onDownMicCloseRecorder() {
		onRecordObjectWillBeDeled();
		return super.onDownMicCloseRecorder();
	}

	/**
	 * A confirmation is shown when the user is on mic or holds the host or guest seat, with the
	 * host-mic text when isHostMic() is true. Anyone else leaves at once through code 101.
	 */
	@Override
	protected void roomCloseClick() {
		boolean isOnMic = isOnMic();

		int resId =  R.string.on_mic_leave_dialog_tip;
		if (isOnMic) {
			resId = isHostMic() ? R.string.on_hostmic_leave_dialog_tip : R.string.on_mic_leave_dialog_tip;
			backAffirm(resId);
		} else {
			if (getRoom().hostMicer != null && TextUtils.equals(getRoom().hostMicer.mUid, Session.getCurrentAccount().uid)) {
				resId = isHostMic() ? R.string.on_hostmic_leave_dialog_tip : R.string.on_mic_leave_dialog_tip;
				backAffirm(resId);
			} else if (getRoom().guestMicer != null && TextUtils.equals(getRoom().guestMicer.mUid, Session.getCurrentAccount().uid)) {
				resId = R.string.on_mic_leave_dialog_tip;
				backAffirm(resId);
			} else {
				onPositiveButtonClicked(101);
			}
		}
	}

	/**
	 * Reached through SubHandler code 1003 and skipped after a page jump. When there is nothing to
	 * save or publish, or the result dialog is already up, it only exits for a down-mic the user
	 * did not trigger. Otherwise a non-cancelable dialog offers publish (with its checkbox) or
	 * save. Any click dismisses it and applies the same exit rule.
	 */
	public void showRecordSaveTipDialog() {
		if (!downMicShowResult) {
			return;
		}
		ULog.d(TAG, "");
		boolean isShowing = recordResultDialog.isShowing();
		boolean canShowSaveOrPublic = recordResultDialog.canShowSaveOrPublic();
		if (!canShowSaveOrPublic || isShowing) {
			if (!isSelfClickDownMic) {
				exitRoom();
			}
			return;
		}

		RecordSaveTipDialog dialog = (RecordSaveTipDialog) RecordSaveTipDialog.createBuilder(
				getActivity(), getActivity().getSupportFragmentManager())
				.setLayoutId(R.layout.dialog_record_save_tip)
				.hideDefaultButton(true)
				.show();
		dialog.setCancelable(false);
		dialog.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int id = v.getId();
				if (id == R.id.publish_tv) {
					recordResultDialog.performPublishClick(dialog.isChecked());
				} else if (id == R.id.save_tv) {
					recordResultDialog.performSaveClick();
				} 
				dialog.dismissAllowingStateLoss();
				if (!isSelfClickDownMic) {
					exitRoom();
				}
			}
		});
	}

	/**
	 * A gift to the Primary singer opens the save-or-kill picker when canShowBM() is true, and
	 * each choice pops the picker and sends with its type. Otherwise a gift-challenge gift or a
	 * normal gift is sent.
	 */
	@Override
	public void sendGift(final User to, boolean isToAll, String gid) {
		User user2 = mLiveObjectController.getUser(LiveObjectIndex.Primary);
		if (canShowBM() && user2 != null && to != null && user2.mUid.equals(to.mUid)) {
			if (selectFragment == null) {
				selectFragment = SaveMicSelectFragment.getInstance(); 
			}
			selectFragment.setCallBack(new SaveMicSelectFragment.CallBack() {
				@Override
				public void onSave() {
					KShareUtil.pop(selectFragment, getChildFragmentManager());
					sendGift(to, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_SAVE, gid);
				}

				@Override
				public void onKill() {
					KShareUtil.pop(selectFragment, getChildFragmentManager());
					sendGift(to, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_KILL, gid);
				}
			});
			if (tableUserListFragment != null) {
				tableUserListFragment.dismiss();
			}
			KShareUtil.pushBottomNested(getChildFragmentManager(), selectFragment, R.id.container);
		} else if(canShowGiftChallenge()) {
			sendGift(to, isToAll, SendGiftBottomDialog.SendGiftType.GIFT_CHALLENGE, gid);
		} else {
			sendGift(to, isToAll, SendGiftBottomDialog.SendGiftType.NORMAL, gid);
		}
	}

	/**
	 * The blurred singer image behind the room is used only when no room background is set and the
	 * event carries a URL. Otherwise it is cleared and hidden.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPlayImageViewEvent(PlayImageViewEvent event) {
		if (RoomUtils.hasRoomBg(getRoom())) {
			normal_room_down_dim_bg.setImageDrawable(null);
			normal_room_down_dim_bg.setVisibility(View.GONE);
			return;
		}
		if (TextUtils.isEmpty(event.getImageUrl())) {
			normal_room_down_dim_bg.setImageDrawable(null);
			normal_room_down_dim_bg.setVisibility(View.GONE);
			return;
		}
		if (normal_room_down_dim_bg.getVisibility() == View.GONE) {
			normal_room_down_dim_bg.setVisibility(View.VISIBLE);
		}
		Glide.with(getActivity()).load(event.getImageUrl()).apply(
				RequestOptions.bitmapTransform(new GlideBlurTransformation(getActivity())))
		.into(normal_room_down_dim_bg);
	}

	/**
	 * Both shadows follow one rule: hidden in chorus, and otherwise shown unless an image
	 * background is in use. Example: background set with audio hides both, and background set with
	 * video shows both.
	 */
	@Override
	protected void onMediaMessageCommonProcess(SimpleMessage message) {
		final boolean isVideo = "video".equals(message.mMedia);
		final boolean hasRoomBg = RoomUtils.hasRoomBg(getRoom());
		final boolean hc = RoomHCInfo.get().isHC();
		full_live_shade_bottom.setVisibility(!hc && (!hasRoomBg || isVideo) ? View.VISIBLE : View.GONE);
		top_shadow.setVisibility(hc || (hasRoomBg && !isVideo) ? View.GONE : View.VISIBLE);
	}

	/**
	 * The controller and score view are told first, even when msg is null. If the leaving user is
	 * the current mic user, the save-mic and gift-challenge UI is removed.
	 */
	@Override
	protected void onChangeMicBefore(MicMessage msg) {
		mController.onChangeMic(msg);
		room_score_vw.onChangeMic(msg);
		
		if (msg == null) {
			return;
		}
		final User downer = msg.mDownUser;
		final User selOrCurrentUser = LiveRoomShareObject.getInstance().getMicUser();
		if (downer != null && selOrCurrentUser != null && TextUtils.equals(downer.mUid, selOrCurrentUser.mUid)) {
			if (canShowBM()) {
				removeBM();
			}
			
			if (hasGiftChallengeUi() || canShowGiftChallenge()) {
				removeGiftChallenge();
			}
		}
	}

	/**
	 * When someone left the mic, the shadows, blurred image and singer photo are cleared and the
	 * room background is shown, still subject to showRoomBg's check.
	 */
	@Override
	protected void onChangeMicAfter(MicMessage msg) {
		if (msg.mDownUser != null) {
			top_shadow.setVisibility(View.GONE);
			full_live_shade_bottom.setVisibility(View.GONE);
			normal_room_down_dim_bg.setImageDrawable(null);
			normal_room_down_dim_bg.setVisibility(View.GONE);
			setRoomBgPhotoVw(View.GONE);
			showRoomBg(true);
		}
	}

	/**
	 * The singer photo shows only with a face URL, a room background, show set to true, and no
	 * recording.
	 */
	@Override
	public void showOrHideSingerFace(String uid, String face, String nickName, boolean show, boolean isRecord) {
		if (TextUtils.isEmpty(face)) {
			setRoomBgPhotoVw(View.GONE);
			return;
		}
		if (!RoomUtils.hasRoomBg(getRoom()) || !show || isRecord) {
			setRoomBgPhotoVw(View.GONE);
			return;
		}
		setRoomBgPhotoVw(View.VISIBLE);
		room_bg_photo_vw.show(true, uid, face, nickName);
	}

	public void setRoomBgPhotoVw(int visibility) {
		room_bg_photo_vw.setVisibility(visibility);
	}

	@Override
	public void onVideoResolutionEvent(VideoResolutionEvent event) {
	}

	/**
	 * An empty URL keeps the current room face.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRoomCoverChnaged(ImageEvent event) {
		if (!TextUtils.isEmpty(event.getFileUrl())) {
			GlideApp.with(getContext()).load(event.getFileUrl()).placeholder(R.drawable.default_my_icon_fang).into(iv_room_face);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRoomNameChanged(RoomNameChangeEvent event) {
		if(tv_room_name != null) {
			tv_room_name.setText(event.newRoomName);
		}
	}

	/**
	 * A new background setting is parsed into the room and applied. With a single audio object,
	 * the primary singer's shadows, loop picture and photo follow it, and the first-mic layout
	 * shows only when there is no background. Errors are swallowed.
	 */
	@Override
	protected void onRoomBackChanged(SimpleMessage.Property mesage) {
		try {
			String settings = mesage.getNewValue();
			if(TextUtils.isEmpty(settings))
				return;

			getRoom().parseRoomBg(new JSONObject(settings));
			setRoomBg();
			boolean isRed = RoomUtils.hasRoomBg(getRoom());
			if(mLiveObjectController != null && mLiveObjectController.isOnlyOneAudioObj()) {
				LiveObject primaryObj = mLiveObjectController.getLiveObject(LiveObjectIndex.Primary);
				if(primaryObj != null && primaryObj.getUser() != null) {
					top_shadow.setVisibility(isRed ? View.GONE : View.VISIBLE);
					full_live_shade_bottom.setVisibility(isRed ? View.GONE : View.VISIBLE);
					primaryObj.showOrCancelLoopPic(new PicViewObj(!isRed));

					showOrHideSingerFace(primaryObj.getUser().mUid, primaryObj.getUser().mFace, primaryObj.getUser().mNickname, true, false);
				}
				if(mController.firstMicLayout != null) {
					if (!RoomUtils.hasRoomBg(getRoom()))
						mController.firstMicLayout.setVisibility(View.VISIBLE);
					else 
						mController.firstMicLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Game rooms use a delay of 60. Other rooms take the score view's delay when it is positive,
	 * as set by reqMic from the lyric gap.
	 */
	@Override
	public void setUpMicModel(LiveObject object) {
		if (mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtends.RoomExtendType.Game) {
			object.setDelayMode(60);
		} else {
			int delayDownMicTime = room_score_vw.getDelayDownMicTime();
			if (delayDownMicTime > 0) {
				object.setDelayMode(delayDownMicTime);
			}
		}
	}

	/**
	 * Each call creates a new listener and replaces the field used by the first-mic visibility
	 * callback and by chorus close-mic.
	 */
	@Override
	protected LyricViewVisibleListener getLyricViewVisibleListener() {
		mLyricViewVisibleListener = new SubLyricViewVisibleListener();
		return mLyricViewVisibleListener;
	}

	/**
	 * Reached through SubHandler code 1000. Pitch data goes to the score view, and to the chorus
	 * controller only for a recording client who is not on the host mic.
	 */
	protected void onReqSongPitchSucc(Object msgData) {
		room_score_vw.onReqSongPitchSucc(msgData);
		if (hc_controller != null) {
			if (mController != null && mController.isRecordClient() && !isHostMic(Session.getCurrentAccount().uid)) {
				hc_controller.onReqSongPitchSucc(msgData);
			}
		}
	}

	/**
	 * Reached through SubHandler code 1004.
	 */
	public void onPlayClientBanZhouFinish() {
		room_score_vw.onPlayClientBanZhouFinish();
	}

	/**
	 * Reached through SubHandler code 1005. Only a NormalLiveRecordController is wired, and the
	 * score view and singer photo register for its timer.
	 */
	@Override
	public void onCreateRecorderController(Object msgData) {
		if (msgData instanceof NormalLiveRecordController) {
			NormalLiveRecordController controller = (NormalLiveRecordController)msgData;
			controller.addTimerListener(room_score_vw);
			controller.addTimerListener(room_bg_photo_vw);
		}
	}

	/**
	 * Reached through SubHandler code 1008. Only the singer photo follows the player's timer.
	 */
	@Override
	public void onCreatePlayerController(Object msgData) {
		if (msgData instanceof NormalLivePlayController) {
			NormalLivePlayController controller = (NormalLivePlayController)msgData;
			controller.addTimerListener(room_bg_photo_vw);
		}
	}

	/**
	 * Messages run on the handler's looper rather than the caller's thread, and msg.what selects
	 * the SubHandler case.
	 */
	public static void sendMessage(Message msg){
		if(handler != null)
			handler.sendMessage(msg);
	}

	/**
	 * The headset listener is registered here and removed in onPause, so route changes are watched
	 * only while the fragment is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		room_score_vw.onResume();
		// 注册耳机监听
		Context ctx = requireContext();
		HeadsetManager.registerReceiver(ctx, headsetListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		room_score_vw.onPause();
		// 注销耳机监听
		Context ctx = requireContext();
		HeadsetManager.unregisterReceiver(ctx);
	}
	
	/**
	 * Shown at most while the preference flag allows it, and the flag is updated first. The
	 * popup's left edge is shifted a third of its width plus half the padding left of the button,
	 * and its bottom sits one padding above it. Example: at density 2 the padding is 10px, so a
	 * 300px-wide popup goes to the button's x minus 105. It is dismissed after 5 s unless the room
	 * is being exited.
	 */
	public void showYinXiaoTip() {
		if (btn_record_setting == null) {
			return;
		}
		if (yinxiao_popup != null && yinxiao_popup.isShowing()) {
			return;
		}
		if (!PreferencesUtils.showShiChangQiPao()) {
			return;
		}
		PreferencesUtils.setShiChangQiPao();
		TextView root = new TextView(getActivity());
		root.setBackgroundResource(R.drawable.wb_gift_recommed_num_bg);
		root.setText(R.string.txt_tip_yinxiao);
		root.setTextColor(Color.BLACK);
		root.setGravity(Gravity.CENTER);
		int padding = DisplayUtils.dip2px(getActivity(), 5);
		root.setPadding(padding * 2, padding * 7 / 20, padding * 2, 0);
		// Both specs at 0 mean UNSPECIFIED, so the text view reports its natural size, which the
		// popup then uses.
		root.measure(0, 0);
		int mWidth = root.getMeasuredWidth();
		int mHeight = root.getMeasuredHeight();
		yinxiao_popup = new PopupWindow(root, mWidth, mHeight);
		yinxiao_popup.setOutsideTouchable(true);
		yinxiao_popup.setFocusable(false);
		int[] location =new int[2];
		btn_record_setting.getLocationOnScreen(location);
		yinxiao_popup.showAtLocation(btn_record_setting, Gravity.NO_GRAVITY, location[0] - (mWidth / 3) - (padding / 2), location[1] - mHeight - padding);
		mHandler.postDelayed(() -> {
			if (exitClean) 
				return;
			
			if (yinxiao_popup != null && yinxiao_popup.isShowing()) {
				yinxiao_popup.dismiss();
			}
		}, 5 * 1000);
	}

	/**
	 * Maps the host index to its seat holder. Returns null when there is no host index or it names
	 * another slot.
	 */
	public MicerViewHolder getMicViewHolder() {
		LiveObjectIndex hostIndex = getHostIndex();
		if (hostIndex == null) {
			return null;
		}
		if (hostIndex == LiveObjectIndex.HostMic) {
			return vh_hostmic;
		} else if (hostIndex == LiveObjectIndex.GuestMic) {
			return vh_guestmic;
		} else if (hostIndex == LiveObjectIndex.OwnerMic) {
			return vh_ownermic;
		}
		return null;
	}

	/**
	 * In chorus, the chorus controller is told after the parent handles the up-mic data.
	 */
	@Override
	protected void doUpmic(String data) {
		super.doUpmic(data);
		if (RoomHCInfo.get().isHC()) {
			if (hc_controller != null) {
				hc_controller.doUpmic();
			}
		}
	}

	/**
	 * Kept as one instance so removeCallbacks can cancel the pending check.
	 */
	private final Runnable headsetRunnable = this::processHeadsetUnplugged;
	/**
	 * Each headset change cancels the pending check and schedules a new one 3 s later on the
	 * static handler, so a burst of changes leads to a single check.
	 */
	private final HeadsetManager.HeadsetRouteChangeListener headsetListener = new HeadsetManager.HeadsetRouteChangeListener() {
		@Override
		public void onAudioRouteChanged(boolean headsetChanged, boolean hadHeadset) {
			if (headsetChanged) {
				Log.d("Audio3A", "[Audio3A] 🎧 耳机切换，当前耳机状态: " + (hadHeadset ? "已连接" : "未连接"));
				// 取消之前的Runnable，避免多次触发
				handler.removeCallbacks(headsetRunnable);
				// ⏱ 延迟3秒执行
				handler.postDelayed(headsetRunnable, 3000);
			} else {
				Log.d("Audio3A", "[Audio3A] 🎛️ 非耳机切换，忽略");
			}
		}
	};

	/**
	 * The alert goes only to the local guest or owner mic holder. The host mic is not included.
	 */
	private void processHeadsetUnplugged() {
		Room room = getRoom();
		if (room == null) {
			return;
		}
		String uid = Session.getCurrentAccount().uid;
		if (room.guestMicer != null && uid.equals(room.guestMicer.mUid)) {
			show3AAlert();
		} else if (room.ownerMicer != null && uid.equals(room.ownerMicer.mUid)) {
			show3AAlert();
		}

	}

	/**
	 * Shown only when the context is an activity that is not finishing. requireContext throws when
	 * the fragment is detached.
	 */
	private void show3AAlert() {
		Context ctx = requireContext();
		if (!(ctx instanceof Activity)) {
			return;
		}
		if (((Activity) ctx).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(ctx)
				.setTitle("佩戴耳机音效更佳")
				.setPositiveButton("知道了", null)
				.show();
	}


}
