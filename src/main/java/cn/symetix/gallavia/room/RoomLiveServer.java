/*
 * Keeps a single shared room server and drives joining a live room through three chained steps.
 * First it fetches room info, then the live config for that room id, then it connects the socket
 * on a background task, reporting each step to caller-supplied callbacks. Each step callback is
 * cleared once used or on failure, so late responses do nothing. The message controller is shared
 * by the comm service, the mini-room business and the room state. The server counts as mini when
 * no session is attached; onDestory either just detaches the session or finishes everything.
 */
package cn.symetix.gallavia.room;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.symetix.gallavia.interfaces.ICommServiceNeedFun;
import cn.symetix.gallavia.interfaces.IRoomSeesion;
import cn.symetix.gallavia.interfaces.IRoomServiceListener;
import cn.symetix.gallavia.interfaces.IRoomStateNeedFun;
import cn.symetix.gallavia.room.event.SocketMessageErrorEvent;
import cn.symetix.gallavia.room.event.TxPlayerConnectedEvent;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.messagecontroller.GameMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagelogic.business.MiniRoomUpDataBusiness;
import cn.symetix.gallavia.room.messagelogic.service.RoomCommService;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomLiveServer extends BaseRoomServer implements ICommServiceNeedFun,IRoomStateNeedFun {
	private static final String TAG = "RoomLiveServer";
	/**
	 * Read once at construction; onReJoinRoom treats "-1" here as the earlier account and can
	 * replace it with the current uid.
	 */
	private String mUserId = Session.getCurrentAccount().uid;
	/**
	 * Set only by bindServer and cleared by finish, which clears it only when it still refers to
	 * the finishing server's room.
	 */
	public static RoomLiveServer instance;
	private Room mRoom;
	/**
	 * Throws rather than returning null, so callers must catch; finish relies on this and swallows
	 * the exception.
	 */
	public static RoomLiveServer getInstance() throws Exception{
		if(instance == null){
			throw new Exception("room live server is null");
		}
		return instance;
	}
	/**
	 * Reuses the server only for the same rid with an existing room state, as a rejoin. With a
	 * different rid, or the same rid but no room state, the old server is finished, which nulls
	 * instance so a new one is built. A null room returns null without calling the connection.
	 */
	public static RoomLiveServer bindServer(ServiceConnection connection, Room room) {
		if (room == null) {
			return null;
		}
		ULog.out(TAG, "rid:" + room.rid + "  name:" + room.name + "  room class:" + room.getRoomClass() + " instance is null:" + (instance == null) + "  room hashcode:" + room.hashCode());
		if (instance != null) {
			ULog.d(TAG, "销毁：rid=" + instance.getRoom().rid + " name=" + instance.getRoom().name);
			if (TextUtils.equals(instance.getRoom().rid, room.rid)) {
				if (instance.mRoomState != null) {
					instance.onReJoinRoom();
				} else {
					instance.finish();
				}
			} else {
				instance.finish();
			}
		}
		if (instance == null) {
			instance = new RoomLiveServer();
		}
        // The room object is replaced even on reuse, so a rejoin works with the newly passed Room.
        instance.setRoom(room);
        // The connection is notified synchronously, before bindServer returns.
        connection.onServiceConnected(instance);
		return instance;
	}
	private void setRoom(Room room) {
		this.mRoom = room;
	}
	private MiniRoomUpDataBusiness miniRoomUpDataBusiness;
    private RoomState mRoomState;
    private GameMessageController mGameMessageController = null;
    private RoomCommService mRoomCommService;
	/**
	 * Field initializers, including mMessageController, run before this body, so bindService
	 * receives a non-null controller; finish undoes the EventBus registration and the binding.
	 */
	public RoomLiveServer() {
		super();
		mGameMessageController = new GameMessageController();
        mRoomCommService = new RoomCommService(this,getServicesCallBack());
		EventBus.getDefault().register(this);
        bindService();
	}

    /**
     * Needs mRoomState to be non-null, which bindServer checks before calling. The mini-room
     * business is unbound and minimising is cancelled before the voice is reopened.
     */
    public void onReJoinRoom() {
        String userid = Session.getCurrentAccount().uid;
        unBindMiniBusiness();
        mRoomState.cancelMiniRoom();//取消缩小流程
        mRoomState.reJoinRoomOpenVoice();
        // If the server was created under "-1" and the current uid differs, this is handled as a
        // fresh join (no rejoin shortcut) and the new uid is stored. Otherwise canNextReqIpInfo
        // may skip the preparation requests.
        if(TextUtils.equals("-1",mUserId) && !TextUtils.equals("-1",userid)){
            isReJoinRoom = false;
            this.mUserId = userid;
        }else {
            isReJoinRoom = true;
        }
    }

    private StepOneRoomInfo mStepOneRoomInfo;
    private StepTwoSocketInfo mStepTwoSocketInfo;
	private StepThreeConnSocket mStepThreeConnSocket;
    private Disposable mDisposable;
    private LiveConfig mConfig;
    /**
     * The three callbacks are stored in fields rather than captured, so finish or an earlier
     * failure can null them and stop the chain. The subscription is kept in mDisposable for finish
     * to dispose.
     */
    public void startConnectRoom(StepOneRoomInfo stepOneRoomInfo, StepTwoSocketInfo twoSocketInfo, StepThreeConnSocket threeConnSocket) {
        mStepOneRoomInfo = stepOneRoomInfo;
        mStepTwoSocketInfo = twoSocketInfo;
		mStepThreeConnSocket = threeConnSocket;
	    // No scheduler is applied, so the room info request starts on the calling thread during
	    // subscribe.
	    mDisposable  = Observable.create(new ObservableOnSubscribe<Room>() {
			@Override
			public void subscribe(final ObservableEmitter<Room> emitter) throws Exception {
			    // Every outcome removes the listener so the Room object does not keep notifying
			    // this chain.
			    mRoom.setListener(new SimpleRequestListener(){
				    @Override
				    public void onRequestFinished(RequestObj robj) {
					    super.onRequestFinished(robj);
					    mRoom.setListener(null);
					    // Only errno -1000 counts as success; anything else reports onFail and
					    // clears the later steps so nothing further runs.
					    if(robj.getErrno() != -1000){
						    if(mStepOneRoomInfo != null){
							    mStepOneRoomInfo.onFail(robj);
						    }
						    mStepOneRoomInfo = null;
						    mStepTwoSocketInfo = null;
						    mStepThreeConnSocket = null;
						    return;
					    }
					    if(mStepOneRoomInfo == null){ return; }
					    mStepOneRoomInfo.onSucccess((Room) robj);
					    // When the caller declines to continue, steps two and three are dropped
					    // and nothing is emitted.
					    boolean canNext = mStepOneRoomInfo.canNext();
					    ULog.d(TAG,"step one onSucccess roomid:"+mRoom.rid+"  canNext:"+canNext);
					    if(canNext){
						    emitter.onNext((Room) robj);
					    }else {
						    mStepTwoSocketInfo = null;
						    mStepThreeConnSocket = null;
					    }
					    mStepOneRoomInfo = null;
				    }

				    @Override
				    public void onRequestFailed(RequestObj robj) {
					    super.onRequestFailed(robj);
					    mRoom.setListener(null);
					    if(mStepOneRoomInfo != null){
						    mStepOneRoomInfo.onFail(robj);
					    }
					    mStepOneRoomInfo = null;
					    mStepTwoSocketInfo = null;
					    mStepThreeConnSocket = null;
				    }

				    @Override
				    public void onRequestCancel(RequestObj robj) {
					    super.onRequestCancel(robj);
					    mRoom.setListener(null);
					    mStepOneRoomInfo = null;
					    mStepTwoSocketInfo = null;
					    mStepThreeConnSocket = null;
				    }
			    });
			    mRoom.getRoomInfo();
            }
        }).flatMap(new Function<Room, ObservableSource<LiveConfig>>() {
			@Override
			public ObservableSource<LiveConfig> apply(final Room room) throws Exception {
				return Observable.create(new ObservableOnSubscribe<LiveConfig>() {
					@Override
					public void subscribe(final ObservableEmitter<LiveConfig> emitter) throws Exception {
						mConfig = new LiveConfig(room.rid);
						ULog.e(TAG,"mConfig hashcode:"+mConfig.hashCode());
						mConfig.setListener(new SimpleRequestListener(){
							@Override
							public void onRequestFinished(RequestObj robj) {
								super.onRequestFinished(robj);
								ULog.e(TAG,"robj hashcode:"+robj.hashCode());
								// mConfig is null after finish, so a response that arrives
								// afterwards is ignored.
								if(mConfig == null){
									return ;
								}
								mConfig.setListener(null);
								if(robj.getErrno() != -1000){
									mStepTwoSocketInfo.onFail(robj);
									mStepTwoSocketInfo = null;
									mStepThreeConnSocket = null;
									return;
								}
								if(mStepTwoSocketInfo == null){ return; }
								mStepTwoSocketInfo.onSuccess((LiveConfig) robj);
								// As in step one, a false canNext ends the chain here by dropping
								// step three.
								boolean canNext = mStepTwoSocketInfo.canNext((LiveConfig) robj);
								ULog.d(TAG,"step two onSucccess roomid:"+mRoom.rid+"   canNext:"+canNext);
								if(canNext){
									emitter.onNext((LiveConfig) robj);
								}else {
									mStepThreeConnSocket = null;
								}
								mStepTwoSocketInfo = null;

							}

							@Override
							public void onRequestFailed(RequestObj robj) {
								super.onRequestFailed(robj);
								if(mConfig != null){
									mConfig.setListener(null);
								}
								if(mStepTwoSocketInfo != null){
									mStepTwoSocketInfo.onFail(robj);
								}
								mStepTwoSocketInfo = null;
								mStepThreeConnSocket = null;
							}
						});
						mConfig.getLiveConfig();

					}
				});
			}
		}).subscribe(new Consumer<LiveConfig>() {
			@Override
			public void accept(final LiveConfig config) throws Exception {
				// The step-three callback is nulled after launching the task, so a repeated
				// emission cannot start a second connection.
				if(mStepThreeConnSocket == null){
					return;
				}
				new ConnectRoomTask(config,mStepThreeConnSocket).execute(); mStepThreeConnSocket = null;
			}
		});
    }


	/**
	 * Socket setup runs on the main thread in onPreExecute, the blocking connect runs in the
	 * background, and the result is reported back on the main thread.
	 */
	private class ConnectRoomTask extends AsyncTask<Void,Void,Void> {
    	private LiveConfig mConfig;
    	private StepThreeConnSocket stepThreeConnSocket;
    	private boolean mConnectFailed;
		public ConnectRoomTask(LiveConfig config,StepThreeConnSocket threeConnSocket) {
			this.mConfig = config;
			this.stepThreeConnSocket = threeConnSocket;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            ULog.d(TAG,"step three start...rid:"+mRoom.rid);
            mMessageController.initSocket(mConfig,mRoom);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
                ULog.d(TAG,"step three doing..."+mRoom.rid);
                mMessageController.connectRoom();//连接直播socket
			} catch (Exception e) {
				// Any exception from connectRoom is reported through onFail; the exception itself
				// is not passed on.
				mConnectFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
            ULog.d(TAG,"step three onSucccess..."+mRoom.rid);
            if(mConnectFailed){
                stepThreeConnSocket.onFail();
            }else {
                stepThreeConnSocket.onSuccess();
            }
			stepThreeConnSocket = null;
		}
	}

	/**
	 * The parameter shadows the mRoom field. An existing state of the same room class is kept;
	 * otherwise the old one is finished first. Multi rooms get AaRoomState, and every other class
	 * gets NFRoomState with that class.
	 */
	public void createRoomState(Room mRoom) {
        if(mRoomState != null){
            if(mRoomState.getRoomClass() == mRoom.getRoomClass()){
                return;
            }else {
                mRoomState.finish();
            }
        }
		RoomState toReomState;
		if (mRoom.getRoomClass() == Room.RoomClass.Multi) {
			toReomState = new AaRoomState(this);
		} else {
			toReomState = new NFRoomState(mRoom.getRoomClass(), this);
		}
		mRoomState = toReomState;
		// The state is told whether the server is currently mini, which is true when no session is
		// attached.
		mRoomState.initRoomState(isMiniState());
	}
	private IRoomSeesion iRoomSeesion;
	private boolean tagUserMini = false;
	/**
	 * Attaching a session leaves mini state and clears the user-mini flag, so a later onDestory
	 * finishes unless setTagUserMini(true) is called again.
	 */
	public void setRoomSession(IRoomSeesion roomSeesion){
		this.iRoomSeesion = roomSeesion;
		setTagUserMini(false);
		addRoomServiceListener(roomSeesion);
	}
	private List<Room> mRoomList = new ArrayList<Room>();
	/**
	 * A null or empty list keeps the previous room list. mRoomState must already exist. The room
	 * is replaced before minimising so openMiniRoom reopens this room.
	 */
	public void startMiniRoom(List<BaseMessage> public_messages,Room room,List<Room> rooms){
		if(rooms != null && rooms.size() > 0){
			mRoomList.clear();
			mRoomList.addAll(rooms);
		}
		this.mRoom = room;
		mRoomState.startMiniRoom(public_messages);
        bindMinibusiness();
	}

	/**
	 * The list is copied and cleared, so only the first open after minimising gets the list. For
	 * example, with rooms [A, B, C] and current rid B, index becomes 1 and the list is launched at
	 * B. If the rid is not in the list, only the single room is launched.
	 */
	public void openMiniRoom(Activity context) {
		if(mRoomList != null && mRoomList.size() > 0){
			List<Room> aRommList = new ArrayList<Room>(mRoomList);
			mRoomList.clear();
			int index = -1;
			for(int i = 0,size = aRommList.size(); i < size; i++){
				if(TextUtils.equals(mRoom.rid,aRommList.get(i).rid)){
					index = i;
					break;
				}
			}
			if(index != -1){
				LiveRoomShareObject.launch(context, aRommList, index);
			}else {
				LiveRoomShareObject.launch(context, mRoom);
			}
		}else {
			LiveRoomShareObject.launch(context, mRoom);
		}
	}

    /**
     * A new business object is created on each call; unBindMiniBusiness leaves the field set, so
     * canNextReqIpInfo can still read its changed flag.
     */
    private void bindMinibusiness() {
        miniRoomUpDataBusiness = new MiniRoomUpDataBusiness(this);
        miniRoomUpDataBusiness.subScribeMessage(mMessageController);
    }

    private void unBindMiniBusiness() {
        if(miniRoomUpDataBusiness != null){
            miniRoomUpDataBusiness.unSubScribeMessage(mMessageController);
        }
    }


	private boolean isReJoinRoom;
    /**
     * The rejoin flag is consumed on the first call. It returns false only on a rejoin whose
     * socket is still active and whose room state has not changed; the room data is then refreshed
     * over the socket instead. In every other case it returns true.
     */
    public boolean canNextReqIpInfo() {//判断进房间前是否做准备请求
        if(isReJoinRoom){
            isReJoinRoom = false;
            boolean socketIsActive = socketIsActive();
            ULog.d(TAG,"socket is active:"+socketIsActive);
            boolean isRoomChanged = miniRoomUpDataBusiness != null ? miniRoomUpDataBusiness.ismRoomStateIsChanged() : false;
            if(socketIsActive && !isRoomChanged){
                refreshRoom();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when either the controller or its router is missing.
     */
    public boolean socketIsActive() {//判断socket是否可用
        if(getMessageController() != null) {
            if(getSocketRouter() != null) {
                return getSocketRouter().isActive();
            }
        }
        return false;
    }

    public void joinRoom(String rid, boolean isMiniRoom) {
		mMessageController.joinRoom(rid, isMiniRoom);
	}

    /**
     * Uses the socket router without a null check; canNextReqIpInfo only calls it after
     * socketIsActive returned true.
     */
    private void refreshRoom() {//通过socket请求最新房间数据
        SimpleMessage message = new SimpleMessage(SimpleMessage.SimpleType.Message_Room_Data,mRoom);
        this.getSocketRouter().sendMessage(message.getSocketMessage(),false);
    }

    public List<BaseMessage> getOldSavedMessage() {
        return mRoomState.getOldSavedMessage();
    }

    public ArrayList<LiveMessage> getNewPublicMessage() {
        return mRoomState.getNewPublicMessage();
    }

    @Override
	public Room getRoom() {
		return mRoom;
	}
	@Override
	public boolean isMiniState(){
		return iRoomSeesion == null;
	}

    private LiveMessageController mMessageController = new LiveMessageController();

    @Override
	public void sendMessage(LiveMessage message) {
		mMessageController.sendMessage(message,false);
	}

    public IRoomServiceListener getServicesCallBack() {
        return mServiceCallBack;
    }

    public boolean checkMessage(LiveMessage message) {
        return mMessageController.checkMessage(message);
    }

    public void closeSocket() {
		mMessageController.closeSocket();
	}

    public SocketRouter getSocketRouter() {
        return mMessageController.getSocketRouter();
    }

    @Override
    public LiveMessageController getMessageController() {
        return mMessageController;
    }

    /**
     * Unlike closeSocket, this tolerates a null controller.
     */
    public void closeMessageSocket() {
        if(mMessageController == null){
            return ;
        }
        mMessageController.closeSocket();
    }

    public GameMessageController getGameMessageController() {
        return mGameMessageController;
    }


    public void onTrumpetOnClick(boolean isMiniState) {
        mRoomState.onTrumpetOnClick(isMiniState);
    }

    public void voiceOnOrOff(boolean isOn) {
        mRoomState.voiceOnOrOff(isOn);
    }



    public RoomState getRoomState() {
        return mRoomState;
    }

    public void bindService(){
        mRoomCommService.bindService(mMessageController);
    }

    public void unBindService(){
        mRoomCommService.unBindService(mMessageController);
    }


	/**
	 * The step callbacks and config are nulled first, so pending request responses stop at their
	 * null checks. Unregistering, unbinding, cleaning both controllers, clearing listeners,
	 * finishing the state and disposing the chain follow.
	 */
	public void finish(){
        ULog.out(TAG,"finish...........rid:"+mRoom.rid+"  instance is null:"+(instance == null));
        mConfig = null;
        mStepOneRoomInfo = null;
        mStepTwoSocketInfo = null;
        mStepThreeConnSocket = null;
        EventBus.getDefault().unregister(this);
        unBindService();
        unBindMiniBusiness();
		mMessageController.clean();
		mGameMessageController.clean();
		mListeners.clear();
        if(mRoomState != null){
            mRoomState.finish();
        }
        if(mDisposable != null){
        	mDisposable.dispose();
        }
        try {
            // This compares Room references, so finishing a stale server leaves a newer instance
            // for another room in place.
            if(getInstance().mRoom == mRoom){
                instance = null;
            }
        }catch (Exception e){}
	}

	public interface ServiceConnection{
		public void onServiceConnected(RoomLiveServer service);
	}
	
	/**
	 * onSucccess is called before canNext, so the callback can inspect the room before deciding.
	 */
	public interface StepOneRoomInfo{
    	public void onSucccess(Room room);
    	public void onFail(RequestObj robj);
    	public boolean canNext();
		public void onCancel(RequestObj robj);
	}
	public interface StepTwoSocketInfo{
		public void onSuccess(LiveConfig config);
		public void onFail(RequestObj robj);
		public boolean canNext(LiveConfig config);
	}
	public interface StepThreeConnSocket{
		public void onSuccess();
		public void onFail();
	}

	/**
	 * Set to true when the user chooses to minimise, so that onDestory keeps the server alive.
	 */
	public void setTagUserMini(boolean isMini){
		this.tagUserMini = isMini;
	}

	/**
	 * When minimised by the user, only the session is removed and the state is told the screen was
	 * destroyed, which leaves the server in mini state. Otherwise the server is fully finished.
	 */
	public void onDestory(){
		if(tagUserMini){
			mListeners.remove(iRoomSeesion);
			iRoomSeesion = null;
            if(mRoomState != null){
                mRoomState.onDestory();
            }
		}else {
			finish();
		}
	}

	/**
	 * Acts only in mini state and ignores messages that carry a non-empty result. Errors 100404
	 * and 100405 close the socket, let the state show the error and close the floating room. A
	 * centred toast follows when RoomFloatManager allows it for this message.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSocketMessageErrorEvent(SocketMessageErrorEvent event) {//监听错误提示
		if (this.isMiniState() == false) {
			return;
		}
		if (event.message.mError != null) {
			SocketMessage message = event.message;
			if (message != null && message.mResult != null && !TextUtils.isEmpty(message.mResult.mResult)) {
				return;
			}
			if (message != null && message.mError != null) {
				ULog.d(TAG, "getError=" + message.mError.getError() + "  error message=" + message.mError.getErrorString());
				switch ((int) message.mError.getError()) {
					case 100404:
					case 100405:
						showNetError(message.mError.getErrorString());
						RoomFloatManager.closeFloatIngRoom();
						break;
					default:
						break;
				}
			}
			if(RoomFloatManager.isShowErrorToastInMiniStatus(message) && message != null && message.mError != null)
				Toaster.showLongAtCenter(KShareApplication.getInstance(), message.mError.getErrorString());
		}
	}

	/**
	 * Runs on reconnect; it turns sound back on only for NFRoomState while RoomFloatManager
	 * reports muting.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTxPlayerConnectedEvent(TxPlayerConnectedEvent event) {
		//判断声音是否已经关闭，如果关闭，重连时候打开声音
		if(RoomFloatManager.isMuteIng() && mRoomState instanceof NFRoomState) {
			voiceOnOrOff(true);
		}
	}

	/**
	 * The socket is closed before the room state shows the error.
	 */
	public void showNetError(String msg){
		closeSocket();
		mRoomState.showNetError(msg);
	}

	/**
	 * Null before step two starts and after finish.
	 */
	public LiveConfig getLiveConfig() {
		return mConfig;
	}
}
