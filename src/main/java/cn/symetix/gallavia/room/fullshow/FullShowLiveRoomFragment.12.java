package cn.symetix.gallavia.room.fullshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.gallavia.blackbeauty.widgets.DragFloatingButton;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.main.BanzouCategoryActivity;
import cn.symetix.gallavia.main.BanzouListInCategoryActivity;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.TableUserListFragment;
import cn.symetix.gallavia.room.agora.event.ActivityResultEvent;
import cn.symetix.gallavia.room.agora.event.RoomGameBtEvent;
import cn.symetix.gallavia.room.event.UpMicVideoPreviewDismissEvent;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.room.message.MicMessage.CannelMicAction;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.Rtmp.RtmpUrls;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SimpleMessage.SimpleType;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.message.User.FACE_SIZE;
import cn.symetix.gallavia.room.tencent.SEIEvent;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveControllerType;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObject.LiveObjectType;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.songstudio.BaseSearchSongActivity;
import cn.symetix.gallavia.songstudio.DownloadedSongFragmentActivity;
import cn.symetix.gallavia.songstudio.HeChangFragmentActivity;
import cn.symetix.gallavia.songstudio.SearchSingerActivity;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.NotificationUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.RoomExtends.RoomExtendType;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNode.InterruptAction;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.BaseSongStudio.OnFinishListener;
import com.garretra.songstudio.BaseSongStudio.OnInterruptListener;
import com.garretra.songstudio.LiveSongStudio.SongStudioMod;
import com.garretra.songstudio.OnSongEndListener;
import com.garretra.songstudio.SongStudioInterface;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full-show live room screen. It handles going up and down the mic, the up-mic invitation dialog
 * and the results coming back from the up-mic tip activity.
 */
public class FullShowLiveRoomFragment extends BaseRoomFragment implements OnClickListener, ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {
	private static String TAG = "FullShowLiveRoomFragment";
	
	private ProgressLoadingDialog dialog;
	private RoomInputFragment inputFragment;
	private DragFloatingButton mFloatLaugh;
	protected boolean mIsmulti;
	protected String mMid;
	private SimpleMessage pending_zuojia_msg;
	protected TableUserListFragment tableUserListFragment;
	public LiveObjectController mLiveObjectController;
	public FullLiveController mController;
	protected RoomExtends mRoomExtends;
	protected FrameLayout mHeadVideoView;
	private RedBagViewContainer redBagViewContainer;
	protected Rtmp mPubRtmp;
	protected Trtc mPubTrtc;
	protected LiveCenterGiftView mCenterGiftView;
	protected boolean isObs;
	protected Handler mHandler;

	/**
	 * Switches the existing recorder into a live push with no song. If mPubRtmp is null, no push
	 * URLs or listeners are set, but the primary object is still started.
	 */
	private void startLive(String mMedia) {
		LiveRoomShareObject.getInstance().liveRoomState = LiveRoomShareObject.LiveRoomState.upMicState;
		mController.setMod(SongStudioMod.Perform);
		boolean isVideo = false;
		if (null != mPubRtmp) {
			List<RtmpUrls> ll = mPubRtmp.urlsList;
			// The audio URL falls back to urlpub when the URL list is null or empty. Video is
			// chosen only when the list has an entry and the media is "video", ignoring case. Only
			// the first entry is used.
			String pushUrl_audio = mPubRtmp.urlpub;
			String pushUrl_video = "";
			if (null != ll && mPubRtmp.urlsList.size() > 0) {
				pushUrl_audio = mPubRtmp.urlsList.get(0).urlAudio;
				if (!TextUtils.isEmpty(mMedia) && mMedia.equalsIgnoreCase("video")) {
					pushUrl_video = mPubRtmp.urlsList.get(0).urlVideo;
					isVideo = true;
				}
			}
			RtmpUrls urls = new RtmpUrls();
			urls.media = mMedia;
			urls.uid = Session.getCurrentAccount().uid;
			urls.urlAudio = pushUrl_audio;
			urls.urlVideo = pushUrl_video;
			if (isVideo) {
				mController.setControllerType(LiveControllerType.VideoRecord);
			} else {
				mController.setControllerType(LiveControllerType.AudioRecord);
			}
			LiveObject object = mLiveObjectController.findRecorder();
			object.setRtmp(urls, mPubTrtc);
			object.setOnFinishListener(new OnFinishListener() {
				@Override
				public void onFinished(BaseSongStudio songStudio) {
					ULog.d(TAG, "onFinished");
					// Teardown is posted to the UI thread because it changes views.
					runOnUiThread(() -> downMic(true, null, CannelMicAction.TIME_END));
				}
			});
			object.setOnInterruptListener(new OnInterruptListener() {

				@Override
				public void OnInterrupted(BaseSongStudio songStudio, InterruptAction status) {
					if (status == InterruptAction.NET_Error) {
						Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
					}
					if (status == InterruptAction.Error) {
						Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
					}
					downMic(true, status, null);
				}
			});
			object.setOnSongEndListener(new OnSongEndListener() {

				@Override
				public void onSongEnd() {
					ULog.d("SocketRouter", "song end");
					mController.updateEmptyLyric();
					if (mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
						SimpleMessage msg = new SimpleMessage(SimpleType.Message_SingEnd, getRoom());
						sendSocketMessage(msg);
					}
				}
			});
			// Game rooms put the recorder in delay mode with value 60.
			if (mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
				object.setDelayMode(60);
			}
		}
		mController.setSong(null);
		mLiveObjectController.resizeRoomViewLayout();
		mLiveObjectController.onLiveObjectChanged();
		mLiveObjectController.startLiveObject(LiveObjectIndex.Primary);
		applyPendingUpMicVideoPreviewSelection(isVideo);
		mController.setSongStudio(mLiveObjectController.getSongStudio());
		showOrHideLaugh(true, mLiveObjectController.getSongStudio());
		resetHost(LiveObjectIndex.HostMic);
		refreshGiftDialogMicUsers();
		if (redBagViewContainer.hasBag()) {
			redBagViewContainer.setVisibility(View.VISIBLE);
		}
		if (isPreviewMode()) {
			showRoomActions();
		}
		LiveRoomShareObject.is_previewing = false;
		if (mHeadVideoView != null && mHeadVideoView.getVisibility() != View.VISIBLE) {
			mHeadVideoView.setVisibility(View.VISIBLE);
		}
		// play the vehicle animation that was held back until the mic went live
		if (mCenterGiftView != null && pending_zuojia_msg != null) {
			mCenterGiftView.playVehicleAnim(pending_zuojia_msg, getRoom(), getActivity());
			pending_zuojia_msg = null;
		}
	}
	
	/**
	 * SingEnd is sent only in a Game room and only when RoomHCInfo.get().isHC() is false.
	 */
	protected void onSongEnd() {
		ULog.d("SocketRouter", "song end");
		mController.updateEmptyLyric();
		if (!RoomHCInfo.get().isHC() && mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
			SimpleMessage msg = new SimpleMessage(SimpleType.Message_SingEnd, getRoom());
			sendSocketMessage(msg);
		}
		
	}
	
	/**
	 * Does nothing when there is no float button. The songStudio argument is not read.
	 */
	protected void showOrHideLaugh(boolean isOnMic,SongStudioInterface songStudio) {
		if (mFloatLaugh == null) return;
		if (isOnMic) {
			mFloatLaugh.show();
			
		} else {
			mFloatLaugh.hide();
		}
	}

	/**
	 * The room state is set before the host-mic check, so it changes even when the current account
	 * already holds the host mic and nothing else runs.
	 */
	protected void upMic(boolean isOpenVoice, Song song, SongStudioMod mod, String mMedia) {
		LiveRoomShareObject.getInstance().liveRoomState = LiveRoomShareObject.LiveRoomState.upMicState;
		if (isSupportHostMic() && isHostMic(Session.getCurrentAccount().uid)) {
			return;
		}
		boolean isVideo = false;
		isObs = false;
		// Clears host-task and OBS state left from an earlier session before the new primary
		// object is added.
		up_host_task.reset();
		mController.setMod(mod);
		if (null != mPubRtmp) {
			List<RtmpUrls> ll = mPubRtmp.urlsList;
			String pushUrl_audio = mPubRtmp.urlpub;
			String pushUrl_video = "";
			if (null != ll && mPubRtmp.urlsList.size() > 0) {
				pushUrl_audio = mPubRtmp.urlsList.get(0).urlAudio;
				if (!TextUtils.isEmpty(mMedia) && mMedia.equalsIgnoreCase("video")) {
					pushUrl_video = mPubRtmp.urlsList.get(0).urlVideo;
					isVideo = true;
				}
			}
			LiveObjectType type = LiveObjectType.AudioRecorder;

			RtmpUrls urls = new RtmpUrls();
			urls.media = mMedia;
			urls.uid = Session.getCurrentAccount().uid;
			urls.urlAudio = pushUrl_audio;
			urls.urlVideo = pushUrl_video;
			if (isVideo)
				type = LiveObjectType.VideoRecorder;
			User user = new User();
			user.mUid = Session.getCurrentAccount().uid;
			// Unlike startLive, this adds a fresh primary object with the given song and mode
			// rather than reusing the current recorder.
			mLiveObjectController.addLiveObject(LiveObjectIndex.Primary, type, urls, mod, song,
					user , mPubTrtc);
			if (isVideo) {
				mController.setControllerType(LiveControllerType.VideoRecord);
			} else {
				mController.setControllerType(LiveControllerType.AudioRecord);
			}
			LiveObject object = mLiveObjectController.getLiveObject(LiveObjectIndex.Primary);

			object.setOnFinishListener(new OnFinishListener() {
				@Override
				public void onFinished(BaseSongStudio songStudio) {
					ULog.d(TAG, "onFinished");
					runOnUiThread(() ->  downMic(true, null, CannelMicAction.TIME_END));
				}
			});
			object.setOnInterruptListener(new OnInterruptListener() {

				@Override
				public void OnInterrupted(BaseSongStudio songStudio, InterruptAction status) {
					if (status == InterruptAction.NET_Error) {
						Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
					}
					if (status == InterruptAction.Error) {
						Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
					}
					
					downMic(true, status, null);
				}
			});
			object.setOnSongEndListener(new OnSongEndListener() {

				@Override
				public void onSongEnd() {
					// Delegates to the overridable onSongEnd so subclasses can change what happens
					// at song end.
					FullShowLiveRoomFragment.this.onSongEnd();
				}
			});
			setUpMicModel(object);
		}
		mController.setSong(song);
		mLiveObjectController.startLiveObject(LiveObjectIndex.Primary);
		applyPendingUpMicVideoPreviewSelection(isVideo);
		mController.setSongStudio(mLiveObjectController.getSongStudio());
		showOrHideLaugh(true, mLiveObjectController.getSongStudio());
		resetHost(LiveObjectIndex.HostMic);
		refreshGiftDialogMicUsers();
		// Resets the SEI send timer once the new session has started.
		SEIEvent.reSetSendSEITime();
	}
	
	public void setUpMicModel(LiveObject object) {
		// Same delay rule as startLive, applied to the object that upMic adds.
		if (mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
			
			object.setDelayMode(60);
		}
		
	}
	
	/**
	 * Returns true when a separate tip activity took over the invitation, and the caller must then
	 * skip its own dialog. In the mini window state the tip opens from the holder activity. If
	 * there is no holder, this returns false and the in-room dialog is used. Otherwise the tip
	 * opens only when another activity is on top that is not one of the song-picking screens
	 * listed below.
	 */
	private boolean checkUpMicActivity(String mMedia, String mMid, UpMicTipActivity.Type type, String extra) {
		if (RoomFloatManager.isMiniStatus()) {
			Activity holderA = RoomFloatManager.getCurHolderA();
			if (holderA != null) {
				UpMicTipActivity.launch(holderA, mMedia, mMid, type, extra);
				return true;
			}
		} else {
			FragmentActivity curFragmentActivity = getActivity();
			Activity activity = BaseActivity.getTopAct();
			if (activity != null && activity != curFragmentActivity
					&& !(activity instanceof SongStudioActivity)
					&& !(activity instanceof BanzouCategoryActivity)
					&& !(activity instanceof DownloadedSongFragmentActivity)
					&& !(activity instanceof SearchSingerActivity)
					&& !(activity instanceof cn.symetix.gallavia.room.getmic.SearchSingerActivity)
					&& !(activity instanceof BanzouListInCategoryActivity)
					&& !(activity instanceof HeChangFragmentActivity)
					&& !(activity instanceof BaseSearchSongActivity)
			) {
				ULog.d(TAG, "top act is " + activity.getClass().getSimpleName());
				UpMicTipActivity.launch(curFragmentActivity, mMedia, mMid, type, extra);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Incremented each time an invitation is answered by stepping down from the host mic.
	 */
	int isNotShowDownMicToast;
	private void conFirmUpMicDialog(final Song song, final String mMedia, final String mMid) {
		final Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) return;
		// A user already on the host mic is not shown the invitation. A down-mic message is sent
		// and the counter is bumped instead.
		if (isSupportHostMic() && isOnMic() && isHostMic(Session.getCurrentAccount().uid)) {
			isNotShowDownMicToast++;
			downMicMessage(null, null, mMid, true);
			return;
		}
		//记录InputFragment消失时间
		long inputDismissTime = 0;
		if (inputFragment != null && inputFragment.isVisible()) {
			inputDismissTime = System.currentTimeMillis();
		}
		
		//如果当前处于小窗口状态，先回到当前界面
		backToCurrentActivity();
		//清除软键盘
		KShareUtil.hideSoftInputFromActivity(getActivity());
		// Checked again because the activity can go away while returning from the mini window and
		// hiding the keyboard.
		if (getActivity() == null) {
			return;
		}
		// Saved so a later activity result can decline with the same mic id and the multi flag.
		this.mMid = mMid;
		mIsmulti = true;
		User mUser = LiveRoomShareObject.getInstance().getMicUser();
		if (checkUpMicActivity(mMedia, mMid, UpMicTipActivity.Type.invite, mUser == null ? null : mUser.getFace(FACE_SIZE.SIM))) return;
		
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		}
		LayoutInflater inflater = dialog.getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_is_up_mic_v4, null);
		TextView tv = (TextView) view.findViewById(R.id.dialog_up_title);
		if (TextUtils.isEmpty(mMedia) == false && mMedia.equalsIgnoreCase("video")) {
			tv.setText(R.string.room_multi_up_mic_video);
		} else {
			tv.setText(R.string.room_multi_up_mic_audio);
		}
		view.findViewById(R.id.mic_give_up).setOnClickListener(new DownMicOnClickListener(dialog, inputDismissTime, mMid, true));
		view.findViewById(R.id.btn_mode_start).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				KShareUtil.closeFragment(getActivity());
				SimpleMessage msg = new SimpleMessage(SimpleType.Message_MultiMedia, getRoom());
				// Anything other than a case-insensitive "video", including null or empty, is sent
				// as audio.
				if (TextUtils.isEmpty(mMedia) == false && mMedia.equalsIgnoreCase("video")) {
					msg.mMedia = "video";
				} else {
					msg.mMedia = "audio";
				}
				sendSocketMessage(msg);

				if (getActivity() != null && !getActivity().isFinishing() && isAdded()){
					NotificationUtils.cancelNotifcation(getActivity());
				}
				changeGameBtStatus(new RoomGameBtEvent());
				EventBus.getDefault().post(new UpMicVideoPreviewDismissEvent());
			}
		});
		dialog.setContentView(view);
		Window w = dialog.getWindow();
		// -1 is MATCH_PARENT, so the dialog fills the window.
		w.setLayout(-1, -1);
		dialog.setCanceledOnTouchOutside(false);
		// swallow all keys so the invitation cannot be dismissed with back
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		
		if (dialog.isShowing()) {
			dialog.cancel();
		} else {
			dialog.show();
		}
		// 15 second countdown; when it runs out the invitation is declined
		Runnable dismiss = new Runnable() {
			private int time = 15;
			
			public void run() {
				TextView _tv = (TextView) view.findViewById(R.id.mic_count_down);
				
				_tv.setText(String.format(getString(R.string.room_multi_up_mic_count_down), time));
				if (time == 0) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						downMic();
					}
					mHandler.removeCallbacks(this);
					return;
				}
				time--;
				mHandler.postDelayed(this, 1000);
			}
		};
		mHandler.postDelayed(dismiss, 0);
	}

	
	/**
	 * Only request code 4298 is handled. Any result other than RESULT_OK declines, using the mMid
	 * and mIsmulti saved by conFirmUpMicDialog. An up_mic result reads the media from the "media"
	 * intent extra, while an invite result uses event.media.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActivityResultEvt(ActivityResultEvent event){
		if(event == null) return;
		if (event.requestCode == 4298) {
			if (event.resultCode != Activity.RESULT_OK) {
				downMic(true, null, CannelMicAction.OnLine, mMid, mIsmulti);
			} else {
				BaseActivity.moveToTop(getActivity());
				if(tableUserListFragment != null && tableUserListFragment.isVisible()) {
					tableUserListFragment.dismissAllowingStateLoss();
				}
				if (event.type == UpMicTipActivity.Type.up_mic) {
					doUpmic(event.data.getStringExtra("media"));
				} else if(event.type == UpMicTipActivity.Type.invite) {
					doMultiUpMic(event.media);
				}
			}
			return;
		}
	}
	
	private final UpHostTask up_host_task;
	private Runnable run;

}
