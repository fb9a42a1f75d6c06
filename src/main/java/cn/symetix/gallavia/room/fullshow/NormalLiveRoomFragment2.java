/*
 * A live-room fragment that hands its lifecycle, heartbeat, room and config lookups to the room
 * state held by the RoomLiveServer singleton, cast to NFRoomState. onCreate must succeed first,
 * because every other method reaches that state through mRoomServer. On a rejoin, a delayed task
 * acks the join, restores mic publishing from the mini up-mic business, and resets the mic
 * buttons. At the end of a live show, a running recorder is finished or stopped, and the
 * controller's views are unbound.
 */
package cn.symetix.gallavia.room.fullshow;

import android.os.Bundle;

import cn.symetix.gallavia.room.NFRoomState;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.RoomLiveServer;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagelogic.business.NFMiniUpMicBusiness;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectControallerView;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.RoomUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.utils.ULog;

import java.util.List;

public class NormalLiveRoomFragment2 extends NormalLiveRoomFragment {
	
	/**
	 * The RoomExtends is stored under the key "mRoomExtends" only when it is non-null; a null
	 * argument leaves the arguments bundle empty.
	 */
	public static NormalLiveRoomFragment2 newInstance(RoomExtends mRoomExtends){
    	NormalLiveRoomFragment2 frag = new NormalLiveRoomFragment2();
    	
    	Bundle bundle = new Bundle();
    	if (mRoomExtends != null) {
    		bundle.putSerializable("mRoomExtends", mRoomExtends);
		}
    	frag.setArguments(bundle);
    	
    	return frag;
    }
	
	/**
	 * Set in onCreate and never reassigned; RoomState(), getRoom() and getLiveConfig() all
	 * dereference it.
	 */
	private RoomLiveServer mRoomServer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If getting the singleton or creating the room state throws, the hosting activity is
		// finished rather than run without a room state.
		try{
			mRoomServer = RoomLiveServer.getInstance();
			mRoomServer.createRoomState(getRoom());
		}catch (Exception e) {
			getActivity().finish();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		RoomState().onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		RoomState().onPause();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		RoomState().onStop();
	}
	
	/**
	 * A ClassCastException is thrown if the server's room state is not an NFRoomState.
	 */
	private NFRoomState RoomState() {
		return (NFRoomState)mRoomServer.getRoomState();
	}
	
	@Override
	public LiveObjectController createLiveObjectController() {
		//所有的view都要单独添加到这个controller来
		LiveObjectControallerView view = new LiveObjectControallerView(this, getActivity(), mHeadVideoView, mRightVideoView, mHostShowView, null);
		// The room state builds the controller from a view wrapper that bundles the head, right
		// and host-show video views.
		LiveObjectController controller = RoomState().createLiveObjectController(view);
		return controller;
	}
	
	
	@Override
	public void initMessageListView() {
		super.initMessageListView();
		//加入旧消息
		List<BaseMessage> mOldMessage = mRoomServer.getOldSavedMessage();
		// Old messages are added as one batch, and only when an adapter exists and the list is
		// non-empty.
		if (mRoomMessageAdapter != null && mOldMessage != null && mOldMessage.size() > 0) {
			mRoomMessageAdapter.addItem(mOldMessage);
		}
		//加入新消息
		List<LiveMessage> mNewMessage = mRoomServer.getNewPublicMessage();
		// Each new public message is inserted at position 0, one call per message.
		for(LiveMessage msg : mNewMessage) {
			addMessageToAdapter(0, msg, true);
		}
	}
	
	@Override
	public Room getRoom() {
		return mRoomServer.getRoom();
	}
	
	@Override
	protected void addMediaPlayerLiveObject(Rtmp.RtmpUrls rtmp,
			LiveObjectController.LiveObjectIndex index, LiveObject.LiveObjectType type,
			Rtmp.RtmpUrls from, User user) {
		//如果新请求的播放地址 和 已经存在的播放地址相同 则不修改
		LiveObject mo = mLiveObjectController.getLiveObject(index);
		// The check compares the running object's urls with `from`, not with `rtmp`; a match on a
		// running slot skips the replay.
		if(mo != null 
				&& mo.isRunning()
				&& mo.getRtmp().equalRtmpUrls(from)) {
			ULog.d(TAG, "相同的播放地址 index:" + index);
			return;
		}
		//请求播放
		ULog.d(TAG, "播放地址 :" + rtmp);
		super.addMediaPlayerLiveObject(rtmp, index, type, from, user);
	}
	
	@Override
	public void simulateJoinMessageLogic(final SimpleMessage message) {
		// The work runs 50 ms later on mHandler, not inside this call.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try{
					joinAck(message);

					//上麦
					processReJoinRoomUpMic();
					
					mController.onReJoinRoom(mRoomServer);
					
					// Two cases count as already on mic: the user is the host micer while the host
					// micer is on, or a VIP mic while the guest micer is on. In either case the
					// button goes to status 3 and the recorder's user is logged.
					if((isHostMic() && getRoom().hostMicer.isOnHostMic) ||
							(RoomUtils.isVipMic(Session.getCurrentAccount().uid) && getRoom().guestMicer.isOnHostMic)) {
						//处理重连时上麦的按钮的状态
						setGetMicBtnStatus(3);
						setHostMicStatus(false);
						LiveObjectController host = RoomState().getLiveObjectController();
						if(host != null) {
							LiveObject ho = host.findRecorder();
							if(ho != null) {
								statisticMicLog(ho.getUser(), false);
							}
						}
					}
				}catch(Exception e){
					// Any exception in the rejoin sequence finishes the activity.
					getActivity().finish();
				}
				
			}
		}, 50);
		
	}
	
	
	protected void processReJoinRoomUpMic() {
		NFMiniUpMicBusiness miniMic = RoomState().getMiniUpMicBusiness();
		if(miniMic == null) return;
		
		MicMessage mMicMessage = miniMic.getMicMessage();
		// These three fields are overwritten before the check below, so they change even when the
		// method returns early.
		mPubRtmp = miniMic.getmPubRtmp();
		mPubTrtc = miniMic.getmPubTrtc();
		mMicSong = miniMic.getmMicSong();
		
		// Going up on mic needs a mic message and at least one publish target, either rtmp or
		// trtc.
		if(mMicMessage == null || (mPubRtmp == null && mPubTrtc == null)) {// 如果没收到mira消息
			return;
		}
		doUpmic(mMicMessage.mMedia);
		
	}
	
	@Override
	public void startHeartBeat() {
		RoomState().startHeartBeat();
	}
	
	@Override
	public void stopHeartBeat() {
		RoomState().stopHearBeat();
	}
	
	
	
	@Override
	protected void createRoomFloatWindow() {
		super.createRoomFloatWindow();
		// The user is tagged as minimized only when the float-window manager reports that it
		// created the window.
		if(RoomFloatManager.createRoomFloatWindow(mRoomMessageAdapter.getList(), getActivity(), getRoom())) {
			mRoomServer.setTagUserMini(true);
		}
	}
	
	@Override
	protected void finishCleanObjectctController() {//直播结束
		//推流相关的
		if(mLiveObjectController != null && mLiveObjectController.haveRecorder()) {
			LiveObjectController.LiveObjectIndex index = mLiveObjectController.findRecorder().getIndex();
			// HostMic and GuestMic recorders finish through onFinish. Any other recorder index is
			// stopped directly, and the heartbeat is stopped too.
			if(index == LiveObjectController.LiveObjectIndex.HostMic || index == LiveObjectController.LiveObjectIndex.GuestMic)
				//已经在直播的过程中 推流在finish里面执行异步操作
				mLiveObjectController.getLiveObject(index).onFinish();
			else {
				mLiveObjectController.getLiveObject(index).Stop();
				stopHeartBeat();
			}
			
		}
		//播放的objects
		cleanLiveObjectcontroller();
	}
	
	@Override
	protected void cleanLiveObjectcontroller() {
		if(mLiveObjectController != null)
			mLiveObjectController.unBindView();
		// Nulled even when it was already null, so later callers always see no controller.
		mLiveObjectController = null;
	}
	
	@Override
	public LiveConfig getLiveConfig() {
		return mRoomServer.getLiveConfig();
	}

}
