/*
 * Full-show live room fragment that takes its room, socket router, live config and room state from
 * the RoomLiveServer singleton instead of holding them itself. onCreate must run first, because it
 * assigns the server that nearly every instance method dereferences. Lifecycle and heartbeat calls
 * are passed on to the room state. The fragment restores earlier chat messages when the list is
 * set up. It saves the head video height when it shrinks into a float window, and restores mic
 * publishing after a rejoin.
 */
package cn.symetix.gallavia.room.fullshow;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.room.NFRoomState;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.RoomLiveServer;
import cn.symetix.gallavia.room.SocketRouter;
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

import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomExtends;

import java.util.Iterator;
import java.util.List;

public class FullShowLiveRoomFragment2 extends FullShowLiveRoomFragment
{
  private static final String TAG = FullShowLiveRoomFragment2.class.getSimpleName();
  /**
   * Assigned in onCreate; instance methods dereference it without a null check, so they rely on
   * onCreate having succeeded.
   */
  private RoomLiveServer mRoomServer;
  
  /**
   * The RoomExtends goes under "mRoomExtends" only when non-null, so a null argument gives an
   * empty bundle.
   */
  public static FullShowLiveRoomFragment2 newInstance(RoomExtends re) {
    FullShowLiveRoomFragment2 fullShowLiveRoomFragment2 = new FullShowLiveRoomFragment2();
    
    Bundle args = new Bundle();
    if (null != re)
      args.putSerializable("mRoomExtends", re); 
    fullShowLiveRoomFragment2.setArguments(args);
    return fullShowLiveRoomFragment2;
  }
  
  public SocketRouter getMessageRouter() { return this.mRoomServer.getSocketRouter(); }
  
  /**
   * The cast assumes the server's room state is an NFRoomState.
   */
  private NFRoomState RoomState() { return (NFRoomState)this.mRoomServer.getRoomState(); }
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getInstance must come before createRoomState, since getRoom() reads mRoomServer; any
    // exception here finishes the hosting activity rather than leaving the fragment without room
    // state.
    try {
      this.mRoomServer = RoomLiveServer.getInstance();
      this.mRoomServer.createRoomState(getRoom());
    } catch (Exception e) {
      getActivity().finish();
    } 
  }
  
  public void onResume() {
    super.onResume();
    // Each lifecycle step reaches the room state after the superclass has handled it.
    RoomState().onResume();
  }
  
  public void onPause() {
    super.onPause();
    RoomState().onPause();
  }
  
  public void onStop() {
    super.onStop();
    RoomState().onStop();
  }
  
  public LiveObjectController createLiveObjectController() {
    // Wraps the head, right and host-show views plus room_video_layout in a view helper, and lets
    // the room state build the controller around it.
    return RoomState().createLiveObjectController(new LiveObjectControallerView(this, getActivity(), this.mHeadVideoView, this.mRightVideoView, this.mHostShowView, (RelativeLayout)findViewById(cn.symetix.gallavia.R.id.room_video_layout)));
  }
  
  public void initMessageListView() {
    super.initMessageListView();
    // Old saved messages are added in one batch when there are any, which needs the returned list
    // to be non-null; each new public message then goes through addMessageToAdapter with 0 and
    // true.
    List<BaseMessage> oldSavedMessage = this.mRoomServer.getOldSavedMessage();
    if (null != this.mRoomMessageAdapter && oldSavedMessage.size() > 0)
      this.mRoomMessageAdapter.addItem(oldSavedMessage); 
    List<LiveMessage> liveMessages = this.mRoomServer.getNewPublicMessage();
    Iterator iterator = liveMessages.iterator();
    while (iterator.hasNext())
      addMessageToAdapter(0, (LiveMessage)iterator.next(), true); 
  }
  
  public Room getRoom() { return this.mRoomServer.getRoom(); }
  
  protected void addMediaPlayerLiveObject(Rtmp.RtmpUrls rtmpUrls, LiveObjectController.LiveObjectIndex liveObjectIndex, LiveObject.LiveObjectType type, Rtmp.RtmpUrls hostRtmp, User curuser) {
    LiveObject liveObject = this.mLiveObjectController.getLiveObject(liveObjectIndex);
    // When that slot already runs a live object whose RTMP equals hostRtmp, it returns, so the
    // same stream is not started again; every other case goes to the superclass.
    if (liveObject != null && liveObject.isRunning() && liveObject.getRtmp().equalRtmpUrls(hostRtmp))
      return; 
    super.addMediaPlayerLiveObject(rtmpUrls, liveObjectIndex, type, hostRtmp, curuser);
  }
  
  protected void initHeadVideoView() {
    super.initHeadVideoView();
    // Height saved by createRoomFloatWindow; a non-zero value such as 600 becomes the head view's
    // height.
    int videoHeight = RoomState().getTempDataService().getVideoLayoutHeight();
    ViewGroup.LayoutParams vP = this.mHeadVideoView.getLayoutParams();
    vP.height = videoHeight;
    // A stored height of 0 means none was saved, so the view falls back to MATCH_PARENT.
    if (videoHeight == 0)
      vP.height = ViewGroup.LayoutParams.MATCH_PARENT; 
    this.mHeadVideoView.setLayoutParams(vP);
  }
  
  public void simulateJoinMessageLogic(final SimpleMessage message) {
    // joinAck and the rejoin mic restore run 50 ms later on the handler, joinAck first, so mic
    // state is rebuilt only after the join is handled.
    this.mHandler.postDelayed(new Runnable() {
          public void run() {
            FullShowLiveRoomFragment2.this.joinAck(message);
            FullShowLiveRoomFragment2.this.processReJoinRoomUpMic();
          }
        },  50L);
  }
  
  protected void createRoomFloatWindow() {
    // Only when the float window is created does it tag the user as minimised and, if not on mic,
    // store the current head video height for initHeadVideoView to reuse.
    if (RoomFloatManager.createRoomFloatWindow(this.mRoomMessageAdapter.getList(), getActivity(), getRoom())) {
      this.mRoomServer.setTagUserMini(true);
      if (!isOnMic())
        RoomState().getTempDataService().setVideoLayoutHeight(this.mHeadVideoView.getHeight()); 
    } 
  }
  
  /**
   * Heartbeat start and stop are passed on to the room state.
   */
  public void startHeartBeat() { RoomState().startHeartBeat(); }
  
  public void stopHeartBeat() { RoomState().stopHearBeat(); }
  
  protected void processReJoinRoomUpMic() {
    // With no mini-window mic business saved, nothing is restored.
    NFMiniUpMicBusiness miniUpMicBusiness = RoomState().getMiniUpMicBusiness();
    if (miniUpMicBusiness == null)
      return; 
    this.mMid = miniUpMicBusiness.getmMicId();
    MicMessage mic = miniUpMicBusiness.getMicMessage();
    this.mPubRtmp = miniUpMicBusiness.getmPubRtmp();
    this.mPubTrtc = miniUpMicBusiness.getmPubTrtc();
    // The main mic comes first and needs a mic message plus an RTMP or TRTC publish target; only
    // otherwise are the right-side targets loaded and tried for a multi-mic restore. mMid and
    // mPubRtmp are overwritten either way.
    if (mic != null && (this.mPubRtmp != null || this.mPubTrtc != null)) {
      doUpmic(mic.mMedia);
    } else {
      this.mRightPubRtmp = miniUpMicBusiness.getRightPubRtmp();
      this.mRightPubTrtc = miniUpMicBusiness.getRightPubTrtc();
      if (mic != null && (this.mRightPubRtmp != null || this.mRightPubTrtc != null))
        doMultiUpMic(mic.mMedia); 
    } 
  }
  
  protected void connecMicStatusPublicMsgHight() {}
  
  protected void finishCleanObjectctController() {
    // With a recorder active, a HostMic or GuestMic slot is finished; any other slot is stopped,
    // the controller cleaned and the heartbeat stopped.
    if (this.mLiveObjectController != null && this.mLiveObjectController.haveRecorder()) {
      LiveObjectController.LiveObjectIndex index = this.mLiveObjectController.findRecorder().getIndex();
      if (index == LiveObjectController.LiveObjectIndex.HostMic || index == LiveObjectController.LiveObjectIndex.GuestMic) {
        this.mLiveObjectController.getLiveObject(index).onFinish();
      } else {
        this.mLiveObjectController.getLiveObject(index).Stop();
        cleanLiveObjectcontroller();
        stopHeartBeat();
      } 
    } 
    // Runs in every case; after the earlier clean the controller is already null, so this call
    // only sets null again.
    cleanLiveObjectcontroller();
  }
  
  protected void cleanLiveObjectcontroller() {
    // Views are unbound before the reference is dropped; a null controller is left as it is.
    if (null != this.mLiveObjectController)
      this.mLiveObjectController.unBindView(); 
    this.mLiveObjectController = null;
  }
  
  public LiveConfig getLiveConfig() { return this.mRoomServer.getLiveConfig(); }
}
