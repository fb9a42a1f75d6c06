package cn.symetix.gallavia.room.test;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.room.game.guess.GuessController;
import cn.symetix.gallavia.room.game.guess.GuessSettingActivity;
import cn.symetix.gallavia.room.game.guess.GuessView;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.BoxView;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNode;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.OnSongEndListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class turns room events, socket mic messages and view clicks into the players and recorders
 * held by LiveObjectController.
 */
public class SimpleLiveRoomFragment extends BaseRoomFragment
		implements
			View.OnClickListener,
			ISimpleDialogListener
{
	static String TAG = SimpleLiveRoomFragment.class.getSimpleName();

	@Inject
	GuessController guessController;

	private RoomInputFragment inputFragment;

	public int mClubUserApply = 0;

	private LiveObjectController mLiveObjectController = null;

	public LiveController mController = null;

	public Club mGetRelation = null;
	private RoomFloatGameViewContainer floatGameViewContainer = null;

	private Rtmp.RtmpUrls mRightAudRtmpUrl = null;

	private Rtmp mHostMicPubRtmp = null;

	MyDialogFragment mutedDialog = null;

	private boolean exitClean = false;

	private boolean isFirstPlayer = false;

	private Runnable run = new Runnable() {
		@Override
		public void run() {
			downMic(true, null, null);
		}
	};

	private PopupWindow mRoomPop = null;

	private Timer timer = null;

	Dialog upMicDialog = null;

	public void showNetError(String msg) {

		// A net error is ignored once the muted dialog exists, so the muted notice is not replaced
		// by a second teardown.
		if (mutedDialog == null) {
			downMic(true, null, null);
			if (mController != null) {
				showPlayerInfo(null, false);

				mController.setHostMic(null, false);
			}

			closeMediaPlayer(-2);

			// 如果是邀请直播就让房间断开
			if (getRoom() != null && getRoom().joinmode == 2)
				roomDisConnect(MicMessage.CannelMicAction.NetError);
			if (inputFragment != null) {
				inputFragment.closeInput();
			}
			setLiveGameEvent(null, isHostMic());
			closeBoxGame(null);
			if (guessController != null) {
				guessController.closeGuessGame(null);
			}
			if (upMicDialog != null && upMicDialog.isShowing()) {
				upMicDialog.cancel();
			}
			if (mutedDialog == null
					|| mutedDialog.getDialog() == null
					|| !mutedDialog.getDialog().isShowing()) {
				backToCurrentActivity();
			}
		}
	}

	private void showRoomMuted(String msg) {
		// The muted notice is built at most once. It cannot be cancelled, and request code 102
		// identifies its button in the dialog listener.
		if (mutedDialog == null) {
			if (mController != null)
				showPlayerInfo(null, false);
			closeMediaPlayer(-2);
			backToCurrentActivity();
			mutedDialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager()).setTitle(
					getResources().getString(R.string.notify)).setMessage(msg).setCancelable(false)
					.setRequestCode(102).setPositiveButtonText(R.string.ok).show();
		}
	}

	private void doMoreBtn() {
		// Any open popup is cleaned before a new one is built. Dismissal clears the field, so at
		// most one popup is held.
		if (mRoomPop != null) {
			mRoomPop.clean();
			mRoomPop = null;
		}
		mRoomPop = new PopupWindow(getActivity(), getRoom(), mGetRelation, getSocketRouter(),
				mClubUserApply);
		mRoomPop.setEvent(new PopupWindow.OnPopupWindowEvent() {

			@Override
			public void onDismiss() {
				if (mRoomPop != null) {
					mRoomPop.clean();
					mRoomPop = null;
				}
			}
		});
		mRoomPop.show();
	}

	private void changeFilter(FilterUtil.FilterClass filter) {
		if (mLiveObjectController != null)
			mLiveObjectController.ChangeFilter(filter);
	}

	public void sendMultiReqMessage() {
		// Anonymous accounts get the login prompt instead of a mic request.
		if (Session.getCurrentAccount().isAnonymous()) {
			KShareUtil.tipLoginDialog(getActivity());
		} else {
			MicMessage mic = new MicMessage(MicMessage.MicType.MultiReqMic, getRoom());
			sendSocketMessage(mic);
		}
	}

	public void dissConnectInviteRoom() {
		if (LiveRoomShareObject.getInstance().mMicRightUser != null) {
			final MicMessage micMessage = new MicMessage(MicMessage.MicType.MultiDissconnectRoom, getRoom());
			// An empty room id means the invited user's room is unknown. The account is then
			// refreshed, and the message is sent from the callback with the room id, or "" when
			// the account has no room.
			if (TextUtils.isEmpty(LiveRoomShareObject.getInstance().mMicRightUser.mRid)) {
				final Account account = micMessage.inviteOtherUser.getAccount();
				account.refresh();
				account.setListener(new SimpleRequestListener() {

					@Override
					public void onRequestFinished(RequestObj rObj) {
						micMessage.inviteOtherUser = User.getUser(account);
						micMessage.inviteOtherUser.mRid = (account.mRoom == null) ? ""
								: account.mRoom.rid;
						micMessage.mAction = MicMessage.CannelMicAction.OnLine;
						sendSocketMessage(micMessage);
					}
				});
			} else {
				micMessage.inviteOtherUser = LiveRoomShareObject.getInstance().mMicRightUser;
				micMessage.mAction = MicMessage.CannelMicAction.OnLine;
				sendSocketMessage(micMessage);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMessage(EventMessage msg) {

		ULog.d(TAG, "onEventMessage: " + msg);
		// Only view messages are handled; every other type is dropped. The subscription runs on
		// the main thread.
		if (msg == null)
			return;
		switch (msg.mType) {
			case ViewMessage :
				processEventViewMessage(msg);
				break;
			default :
				break;
		}
	}

	private void processEventViewMessage(EventMessage msg) {
		switch (msg.mViewId) {
			case R.id.btn_play_back :
				backAffirm();
				break;
			case R.id.change_face_parent : {
				String faceDst = null;
				if (msg.mObject != null) {
					faceDst = (String) msg.mObject;
				}
				if (mLiveObjectController != null) {
					mLiveObjectController.ChangeFace(faceDst);
				}
				break;
			}
			case R.id.btn_camera_switch :
				if (mLiveObjectController != null) {
					mLiveObjectController.switchCamera();
				}
				break;
			case R.id.btn_seekbar_cheek :
			case R.id.btn_seekbar_jew :
				if (msg.mObject != null) {
					LiveRecorderFaceU.FacePositionObject obj = (LiveRecorderFaceU.FacePositionObject) msg.mObject;
					if (mLiveObjectController != null) {
						mLiveObjectController.ChangeFacePoint(obj);
					}
				}
				break;
			case R.id.buttom_btn_nenfu :
				if (msg.mObject != null) {
					// mObject must hold an Integer when non-null, or the cast throws.
					int num = (Integer) msg.mObject;
					if (mLiveObjectController != null) {
						mLiveObjectController.ChangeBeautiful(num);
					}
				}
				break;
			case R.id.buttom_btn_dayan :
				if (msg.mObject != null) {
					int num = (Integer) msg.mObject;
					if (mLiveObjectController != null) {
						mLiveObjectController.ChangeDayan(num);
					}
				}
				break;

			case R.id.buttom_btn_shoulian :
				if (msg.mObject != null) {
					LiveRecorderFaceU.ShouLianObject obj = (LiveRecorderFaceU.ShouLianObject) msg.mObject;
					if (mLiveObjectController != null) {
						mLiveObjectController.ChangeShouLian(obj.mDefaultValue, obj.mCheek,
								obj.mJaw);
					}
				}
				break;
			case R.id.record_filter_layout :
				// A null object selects the null filter. Any other object is applied only when it
				// is a FilterClass.
				if (msg.mObject == null) {
					changeFilter(FilterUtil.getNullFilter());
				}

				if (msg.mObject instanceof FilterUtil.FilterClass) {
					changeFilter((FilterUtil.FilterClass) msg.mObject);
				}
				break;
			case R.id.room_more_btn :
			case R.id.btn_record_more :
				doMoreBtn();
				break;
			case R.id.btn_down_mic : {

				// mObject must be a non-null Boolean here. True disconnects the invite room; false
				// only takes the mic down.
				boolean roomConnect = (Boolean) msg.mObject;
				if (roomConnect) {
					dissConnectInviteRoom();
				} else {
					downMic(true, null, null);
				}

				break;
			}
			case R.id.btn_record_setting :
				if (isHostMic(Session.getCurrentAccount().uid)) {
					setGetMicBtnStatus(2);
					setHostMicStatus(true);
				}
				break;
			case R.id.room_video_button :
				if (msg.mObject instanceof Boolean) {
					Boolean closed = (Boolean) msg.mObject;
					mLiveObjectController.CloseOrOpenVideo(closed);
				}

				break;

			case R.id.req_connect_mic_btn :
				// In invite mode (joinmode 2), a connect-mic request is refused with a toast
				// instead of being sent.
				if (getRoom().joinmode == 2) {
					ToastUtil.showLong(getString(R.string.inviting_faild));
				} else {
					sendMultiReqMessage();
				}
				break;

			case R.id.btn_pk : {
				// A PK invite goes only to the user in the Secondary slot, and nothing is sent if
				// that slot is empty.
				LiveObject liveObj = findLiveObj(LiveObjectController.LiveObjectIndex.Secondary);
				if (liveObj != null && liveObj.getUser() != null) {
					McPkMessage pkMessage = new McPkMessage(McPkMessage.PkMsgType.Invite, getRoom());
					pkMessage.inviteOtherUser = liveObj.getUser();
					sendSocketMessage(pkMessage);
				}
				break;
			}
			case R.id.btn_box : {
				// When no box is showing, the settings screen opens. floatGameViewContainer must
				// be set before this event arrives.
				BoxView boxView = floatGameViewContainer.getBoxView();
				if (boxView != null) {
					boxView.performClick();
				} else {
					BoxSettingActivity.launch(getActivity(), getRoom().rid);
				}
				break;
			}
			case R.id.btn_guess : {
				GuessView guessView = floatGameViewContainer.getGuessView();
				if (guessView != null) {
					guessView.performClick();
				} else {
					GuessSettingActivity.launch(getActivity(), getRoom());
				}
				break;
			}
			default :
				break;
		}
	}

	private void openMediaPlayer(Rtmp.RtmpUrls url, int pos) {

		if (url != null && !TextUtils.isEmpty(url.uid)) {
			Rtmp.RtmpUrls playUrl = url;
			String videourl = null;
			// media must be non-null here, because equalsIgnoreCase is called on it.
			boolean video = url.media.equalsIgnoreCase("video");
			String audiourl = url.urlAudio;
			if (video) {
				videourl = url.urlVideo;
			}
			String uid = url.uid;

			ULog.d("SocketRouter", "audiourl: " + audiourl);
			ULog.d("SocketRouter", "videourl: " + videourl);

			LiveObjectController.LiveObjectIndex index = LiveObjectController.LiveObjectIndex.Primary;
			// Any pos other than 1 or 2 falls back to the Primary slot.
			if (pos == 1)
				index = LiveObjectController.LiveObjectIndex.Secondary;
			if (pos == 2)
				index = LiveObjectController.LiveObjectIndex.HostMic;

			LiveObject.LiveObjectType type = LiveObject.LiveObjectType.VideoPlayer;

			if (!video) {
				type = LiveObject.LiveObjectType.AudioPlayer;
			}

			User user = new User();
			user.mUid = uid;
			ULog.d("rtmp://", "rtmp:// host: " + url.host);

			// Hosts are rewritten only when this device also has a recorder and the stream names a
			// host. The URL is cloned first so the shared Rtmp.RtmpUrls is not altered; if clone
			// throws, the original object is rewritten in place.
			if (mLiveObjectController.haveRecorder() && !TextUtils.isEmpty(url.host)) {
				try {
					playUrl = (Rtmp.RtmpUrls) url.clone();
				} catch (Exception e) {
					playUrl = url;
				}
				playUrl.urlAudio = URLUtils.UrlReplaceHost(url.urlAudio, url.host);
				playUrl.urlVideo = URLUtils.UrlReplaceHost(url.urlVideo, url.host);
			}

			if (mController.isPlayOrNoneController()) {
				if (!mController.isPlayVideo()) {
					if (video) {
						mController.setControllerType(LiveController.LiveControllerType.VideoPlay);
					}
				}
				if (index == LiveObjectController.LiveObjectIndex.Secondary) {
					mController.ClosePlayLyric();
				}
			}

			mLiveObjectController.addLiveObject(index, type, playUrl, null, null, user);
			// The first-play callback is attached only until isFirstPlayer is set, so later
			// players do not fire it.
			if (!isFirstPlayer) {
				final LiveObject liveObject = mLiveObjectController.getLiveObject(index);
				liveObject.setPlayerListener(new LivePlayer.DefaultPlayerListener() {
					@Override
					public void onPlay() {
						FirstPlayer();
					}
				});
			}
			mLiveObjectController.startLiveObject(index);

			ULog.d("SocketRouter", "play index: " + index + "; playurl: " + playUrl);
		}
	}

	private void openRecordObs(Rtmp.RtmpUrls url) {
		// Recording through OBS happens only in long-mic rooms; otherwise this does nothing.
		if (getRoom().isLongMic()) {
			mController.setMod(LiveSongStudio.SongStudioMod.Perform);
			boolean openvideo = false;
			// An empty or non-video media value records audio only.
			if (!TextUtils.isEmpty(url.media) && url.media.equalsIgnoreCase("video"))
				openvideo = true;
			LiveObject.LiveObjectType type = LiveObject.LiveObjectType.AudioRecorder;
			if (openvideo)
				type = LiveObject.LiveObjectType.VideoRecorder;
			User user = new User();
			user.mUid = Session.getCurrentAccount().uid;

			mLiveObjectController.addLiveObjectObs(LiveObjectController.LiveObjectIndex.Primary, type, url,
					LiveSongStudio.SongStudioMod.Perform, null, user);

			if (openvideo)
				mController.setControllerType(LiveController.LiveControllerType.VideoRecord);
			else
				mController.setControllerType(LiveController.LiveControllerType.AudioRecord);
		}
	}

	private void closeMediaPlayer(int pos) {
		if (mLiveObjectController != null) {
			// Positions match openMediaPlayer: 0 Primary, 1 Secondary, 2 HostMic. Negative codes
			// close groups: -1 closes Primary and Secondary, -2 closes every object. Only these
			// two also clear the shared mic-right user.
			switch (pos) {
				case -2 :
					LiveRoomShareObject.getInstance().setMicRightUser(null);
					mLiveObjectController.removeAll();
					break;
				case -1 :
					LiveRoomShareObject.getInstance().setMicRightUser(null);
					mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Primary);
					mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
					break;
				case 0 :
					mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Primary);
					break;
				case 1 :
					mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
					break;
				case 2 :
					mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.HostMic);
					break;
				default :
					break;
			}
		}
	}

	private void startHeartBeat() {
		if (timer == null) {
			timer = new Timer();

			long delay = 5000;
			if (getRoom() != null && getRoom().heartbeat > 0) {
				// The room heartbeat is in seconds. For example, heartbeat 3 gives a 3000 ms
				// period, and a value of 0 or less keeps the 5000 ms default.
				delay = getRoom().heartbeat * 1000;
			}
			// The first heartbeat goes out at once (delay 0). Later sends run on the Timer thread,
			// not the UI thread. The null check keeps a single timer; stopHeartBeat must null it
			// so a later call can start it again.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {

					SimpleMessage heartBeat = new SimpleMessage(SimpleMessage.SimpleType.Message_HeartBeat,
							getRoom());

					sendSocketMessage(heartBeat);
				}
			}, 0, delay);
		}
	}

	private void stopHeartBeat() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void resetHost(LiveObjectController.LiveObjectIndex index) {
		if (index != null) {
			LiveObject obj = mLiveObjectController.getLiveObject(index);
			if (obj != null) {
				Rtmp.RtmpUrls playUrl = obj.getRtmp();
				ULog.out("rtmp://", "rtmp://host: " + playUrl.host);
				// A stored stream with no host is left untouched. Otherwise the host from
				// mRightAudRtmpUrl wins over the stream's own host when it is non-empty.
				if (!TextUtils.isEmpty(playUrl.host)) {
					String host;
					try {
						playUrl = (Rtmp.RtmpUrls) playUrl.clone();
					} catch (Exception e) {
						// keep the original url object when cloning fails
					}
					ULog.d("SocketRouter", "playUrl: " + playUrl);
					host = playUrl.host;
					if (mRightAudRtmpUrl != null) {
						if (!TextUtils.isEmpty(mRightAudRtmpUrl.host))
							host = mRightAudRtmpUrl.host;
					}
					if (!TextUtils.isEmpty(host)) {
						playUrl.urlAudio = URLUtils.UrlReplaceHost(playUrl.urlAudio, host);
						playUrl.urlVideo = URLUtils.UrlReplaceHost(playUrl.urlVideo, host);
						// After repointing, the object is reset to the new URL with a 500 buffer.
						obj.setPlayBufferTime(500);
						obj.resetUrlObject(playUrl);

					}
				}
			}
		}
	}

	/**
	 * 开主音源
	 */
	private void upHostMic() {

		// This needs at least one host-mic publish URL, and only the first entry is used. The
		// exitClean flag blocks publishing once set.
		if (mHostMicPubRtmp != null && mHostMicPubRtmp.hostMicUrlsList != null
				&& mHostMicPubRtmp.hostMicUrlsList.size() > 0 && !exitClean) {

			startHeartBeat();

			String urlAudio = mHostMicPubRtmp.hostMicUrlsList.get(0).urlAudio;
			LiveObject.LiveObjectType type = LiveObject.LiveObjectType.AudioRecorder;
			Rtmp.RtmpUrls url = mHostMicPubRtmp.new RtmpUrls();
			url.media = "audio";
			url.uid = Session.getCurrentAccount().uid;
			url.urlAudio = urlAudio;
			url.urlVideo = null;
			User user = new User();
			user.mUid = Session.getCurrentAccount().uid;
			ULog.d("SocketRouter", "host mic url: " + urlAudio);
			mLiveObjectController.addLiveObject(LiveObjectController.LiveObjectIndex.HostMic, type, url,
					LiveSongStudio.SongStudioMod.Perform, null, user);
			LiveObject obj = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.HostMic);

			obj.setOnFinishListener(new BaseSongStudio.OnFinishListener() {

				@Override
				public void onFinished(BaseSongStudio songStudio) {
					ULog.d(TAG, "onFinished");
					// The finish callback is posted to the UI thread before taking the mic down
					// with TIME_END.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downMic(true, null, MicMessage.CannelMicAction.TIME_END);
						}
					});
				}
			});
			obj.setOnInterruptListener(new BaseSongStudio.OnInterruptListener() {

				@Override
				public void OnInterrupted(BaseSongStudio songStudio, AudioNode.InterruptAction action) {
					if (action == AudioNode.InterruptAction.NET_Error) {
						Toaster.showLongAtCenter(getActivity(),
								getResources().getString(R.string.recording_send_error));
					}
					if (action == AudioNode.InterruptAction.Error) {
						Toaster.showLongAtCenter(getActivity(),
								getResources().getString(R.string.app_exception));
					}
					// Every interrupt takes the mic down. Only network and general errors also
					// show a toast.
					downMic(true, action, null);
				}
			});
			obj.setOnSongEndListener(new OnSongEndListener() {

				@Override
				public void onSongEnd() {
					mController.updateEmptyLyric();
				}
			});

			mController.setSongStudio(mLiveObjectController.getSongStudio());
			showOrHideLaugh(true, mLiveObjectController.getSongStudio());
			mLiveObjectController.startLiveObject(LiveObjectController.LiveObjectIndex.HostMic);

			// Once the host mic is publishing, the Primary and Secondary players are repointed
			// through resetHost.
			resetHost(LiveObjectController.LiveObjectIndex.Primary);
			resetHost(LiveObjectController.LiveObjectIndex.Secondary);

			setGetMicBtnStatus(3);
			setHostMicStatus(false);
		}
	}
}
