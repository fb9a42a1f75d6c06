package cn.symetix.gallavia.room.fullshow;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.RoomSysMsgEvent;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.LianMaiMuteMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.socket.BaseJoinMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveControllerType;
import cn.symetix.gallavia.room.test.LiveGameController;
import cn.symetix.gallavia.room.test.LiveGiftView;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.SlidingLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener,
		MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {

	protected FrameLayout mLiveControlBottomLayout;
	private ViewGroup mLiveGiftLayout;
	private ViewGroup mGameLayout;
	public LiveObjectController mLiveObjectController;
	public FullLiveController mController;
	private LiveGiftView mGiftView;
	protected LiveCenterGiftView mCenterGiftView;
	private V2TIMConversationListener v2TIMConversationListener;

	private RoomInputFragment inputFragment;
	private SimpleDraweeView mTopGiftAnimalView;
	private ViewGroup mFullVehicleView;
	protected LiveGameController mGameController;
	private ProgressLoadingDialog dialog;
	private class TalkMessage extends LiveMessageProcessV2<ChatMessage> {
		public void onCommonProcess(ChatMessage msg) {
			if (msg instanceof ChatMessage) {
				processScore(msg);
			}
			// Your own messages are skipped here. They were added when sent and come back through
			// onAckMsg instead.
			if (!TextUtils.isEmpty(msg.mUid) && msg.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				// 如果是自己的消息，不需要添加，因为自己的消息回来的时候，已经添加过了
				return;
			}
			addMessageToAdapter(0, msg, true);
		}

		private void processScore(ChatMessage msg) {
			if (msg != null && msg.mGameScore != null) {
				if (mController != null) {
					mController.updateGameScore(msg.mGameScore);
				}
			}
		}

		public void onAckMsg(ChatMessage msg) {
			addMessageToAdapter(0, msg, true);
		};
	};

	private class JoinMessage extends BaseJoinMessage {

		@Override
		public void onAckMsg(SimpleMessage msg) {
			joinAck(msg);
		}

		@Override
		public void onCommonProcess(SimpleMessage msg) {
			onJoinMessageCommonProcess(msg);
		}
	};

	private class LianMaiMuteProcessor extends LiveMessageProcessV2<LianMaiMuteMessage> {
		private void handle(LianMaiMuteMessage msg) {
			if (msg == null) {
				return;
			}
			Room room = getRoom();
			// mRid is turned into a string to compare it with room.rid. Messages for other rooms,
			// or with no room loaded, are ignored.
			if (room == null || !TextUtils.equals(room.rid, msg.mRid + "")) {
				return;
			}

			// The toast wording depends on whether the current user is the mic user. The mute
			// itself is applied either way.
			if (isMe(LiveRoomShareObject.getInstance().getMicUser())) {
				Toaster.showShortToast(getActivity().getString(msg.silent ? R.string.tip_mute_lianmai : R.string.tip_mute_lianma3));
			} else {
				Toaster.showShortToast(getActivity().getString(msg.silent ? R.string.tip_mute_lianmai2 : R.string.tip_mute_lianmai4));
			}
			if (mController != null) {
				mController.muteLianMai(msg.silent, false);
			}
		}

		public void onServerMsg(LianMaiMuteMessage msg) {
			super.onServerMsg(msg);
			handle(msg);
		}
	}

	private class HanHuaRoomInfoListener extends SimpleRequestListener {

		@Override
		public void onRequestFinished(RequestObj obj) {
			super.onRequestFinished(obj);
			if (obj instanceof Room) {
				getRoom().copyHanHuaInfo((Room) obj);
				// The shared list is only replaced when the response has entries. An empty or
				// missing list keeps the previous one.
				if (getRoom().mHanhuas != null && getRoom().mHanhuas.size() > 0) {
					if (LiveRoomShareObject.getInstance().mHanHua == null) {
						LiveRoomShareObject.getInstance().mHanHua = new ArrayList<>();
					}
					LiveRoomShareObject.getInstance().mHanHua.clear();
					LiveRoomShareObject.getInstance().mHanHua.addAll(getRoom().mHanhuas);
					GiftUtils.putGifts(LiveRoomShareObject.getInstance().mHanHua);
					inputFragment.updateDanmuInputHint(LiveRoomShareObject.getInstance().mHanHua, true);
				}
			}
		}
	}

	private class STalkMessage extends LiveMessageProcessV2<ChatMessage> {

		@Override
		public void onCommonProcess(final ChatMessage msg) {
			// Messages with no sender are dropped. Only messages from system users are stored, as
			// local IM system messages.
			if (msg.mFrom == null) {
				return;
			}
			// 系统消息
			if (SimpleUserList.isSystemUser(msg.mFrom.mUid)) {
				TxImManager.getInstance().insertLocalImSystem(msg.mMessage, new V2TIMValueCallback<V2TIMMessage>() {
					@Override
					public void onError(int code, String desc) {
					}

					@Override
					public void onSuccess(V2TIMMessage message) {
						// The count is raised before the unread total is queried, so the total
						// includes this message. Any exception is swallowed.
						try {
							TxImManager.getInstance().addRoomSysMsgNum();
							TxImManager.getTotalUnreadMessageCount(v2TIMConversationListener);
							RoomSysMsgEvent event = new RoomSysMsgEvent(message);
							EventBus.getDefault().post(event);
						} catch (Exception e) {
						}
					}
				});
			}

		};
	}

	private class DownMicOnClickListener implements View.OnClickListener {
		private String mMid;
		private Dialog dialog;
		private long startTime;
		boolean isMulti;

		DownMicOnClickListener(Dialog d, long time, String mid, boolean ismulti) {
			dialog = d;
			startTime = time;
			mMid = mid;
			isMulti = ismulti;
		}

		public void onClick(View v) {
			// Clicks within 2000 ms of startTime are ignored and the dialog stays open, so a quick
			// tap right after it appears does not drop the user from the mic.
			if (System.currentTimeMillis() - startTime < 2000) {
				return;
			}

			if (dialog != null) {
				dialog.cancel();
			}

			// A user who is neither host nor guest on the mic is only in the queue, so the queue
			// entry is cancelled. A user on the mic has the heartbeat stopped first, then the
			// down-mic message is sent.
			if (isHostOrGuestMic(Session.getCurrentAccount().uid) == false) {
				// 取消排麦
				downMic(true, null, MicMessage.CannelMicAction.OnLine, mMid, isMulti);
			} else {
				// 下麦
				stopHeartBeat();
				downMicMessage(null, MicMessage.CannelMicAction.OnLine, mMid, isMulti);
			}
		}
	};

	/**
	 * Holds one mic message to replay through its processor 1000 ms after post(). reset() clears
	 * the fields and any pending run, so a stale message is never replayed.
	 */
	private class UpHostTask implements Runnable {
		MicMessage fmsg = null;
		LiveObjectController.LiveObjectIndex fidx2 = null;
		LiveObjectController.LiveObjectIndex idx = null;

		public void reset() {
			mHandler.removeCallbacks(this);
			fmsg = null;
			fidx2 = null;
			idx = null;
		}

		public boolean invalid() {
			return (fmsg == null || getActivity() == null || getActivity().isFinishing());
		}

		@Override
		public void run() {
			if (mHandler == null)
				return;
			// Removes this task from the handler, so at most one pending copy of it is ever
			// queued.
			mHandler.removeCallbacks(this);
			if (invalid()) {
				return;
			}

			// While the up-mic dialog is showing, the run returns without reset(). fmsg is kept,
			// but nothing re-posts the task.
			if (null != upMicDialog && upMicDialog.isShowing()) {
				return;
			}

			// If the recorder is already at fidx2, the role is restored and the message is not
			// replayed.
			if (mLiveObjectController.findRecorderIndex() == fidx2) {
				ULog.d("luolei", "下麦，不用重复恢复上麦身份：" + fidx2.name());
			} else {
				ULog.d("luolei", "下麦，恢复上麦身份：" + fidx2.name());
				LiveMessageProcessV2 processor = messageProcessMap.get(fmsg.getKey());
				if (processor != null)
					processor.onServerMsg(fmsg);
			}

			reset();
		};

		void post() {
			if (mHandler == null)
				return;
			// Calling post() again cancels the earlier pending run, so only the latest call
			// counts. With no fmsg, nothing is queued.
			mHandler.removeCallbacks(this);
			if (fmsg == null)
				return;
			mHandler.postDelayed(this, 1000);
		}
	}

	protected Dialog upMicDialog;
	protected String mMid;

	protected final boolean is_normal_room;
	protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap;
	protected Handler mHandler;
	private Runnable run;
	/**
	 * onPreExecute and onPostExecute run on the UI thread. doInBackground runs on a worker thread
	 * and only does the background part of view setup.
	 */
	private class InitViewTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mGiftView = new LiveGiftView(getActivity(), mLiveGiftLayout);
			mCenterGiftView = new LiveCenterGiftView(getActivity());

			// Both views are raised above their siblings before being handed to the center gift
			// view.
			mTopGiftAnimalView.bringToFront();
			mFullVehicleView.bringToFront();
			mCenterGiftView.setTopGiftView(mTopGiftAnimalView);
			mCenterGiftView.setFullVehicleView(mFullVehicleView);

			mLiveObjectController = createLiveObjectController();
			mLiveObjectController.setFullShow(!is_normal_room);
			mController = createLiveController();

			if (getLyricViewVisibleListener() != null) {
				mController.setLyricViewVisibleListener(getLyricViewVisibleListener());
			}

			if (getCtlBtmLayoutChangeListener() != null) {
				mLiveControlBottomLayout.addOnLayoutChangeListener(getCtlBtmLayoutChangeListener());
			}

			mController.setControllerType(LiveControllerType.None);
			mGameController = new LiveGameController(getActivity(),mGameLayout);
			checkZhuYe(null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (mGiftView != null) {
				mGiftView.backInitView();
			}
			if(mCenterGiftView != null)
			{
				mCenterGiftView.danmuView = (SlidingLayout)findViewById(R.id.room_danmu_view);
				mCenterGiftView.initView();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no center gift view, the rest of the setup is skipped.
			if(mCenterGiftView == null)
			{
				Log.e("lz99_", FullShowLiveRoomFragment.class.getSimpleName() + " cancel init!");
				return;
			}

			if (mGiftView != null) {
				mGiftView.frontInitView();
				mGiftView.setGiftHeight(1, UIUtil.getInstance().getmScreenHeight());
			}
			initVehicleView();
			reInitSendGiftBottomDialog();
			initData();
			// checkZhuYe runs again now that the views and data are set up.
			checkZhuYe(null);
		}
	}
}
