/*
 * Contract that a live-room activity offers to its fragments and controllers. It adds room access
 * and audio pause state, through IHasRoom, to the communication callbacks. It exposes the room's
 * fragments, socket router, gift dialog and game helper. It also covers sending messages, mic
 * lookups, kicking users, room switching and game-server connection, plus UI flags such as sliding
 * permission and the count of club applications.
 */
package cn.symetix.gallavia.room.test;

import android.view.View;

import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.agora.listener.OnCommunicationListener;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.GameMessageController;

import com.garretra.kshare.requestobjs.GuangChang;

public interface ILiveRoomActivity extends OnCommunicationListener, IHasRoom {
	public LiveRoomAgoraFragment getLiveRoomAgoraFragment();

	public FullShowLiveRoomFragment getFullShowLiveRoomFragment();
	public NormalLiveRoomFragment getSimpleLiveRoomFragment();

	public View findView(int resid);

	public void sendSocketMessage(LiveMessage message);
	public void sendMessage(User motivator, boolean isSlice);

	public SendGiftBottomDialog getGiftDialog();

	void updateBtmButton(String uid);

	void changeRoom(String rid);

	void connectGameServer(final GameMessageController.GameConnected listener);

    public void getRelation();

    public boolean isInMic(final String uid);

    /**
     * Returns an index that findLiveObj turns into the LiveObject on that mic.
     */
    public LiveObjectController.LiveObjectIndex findMicUser(final String uid);

    public LiveObject findLiveObj(LiveObjectController.LiveObjectIndex idx);

	boolean isOnMic(String uid);

	int getGiftNum();

	public SocketRouter getSocketRouter();

	void removeSendGiftTipMsg();

	void callDownMic();

	void setListView(View view);

	RoomGameHelper getGameHelper();

	void showNetError(String s);

	/**
	 * Paired with getClubUserApply, which returns the last count stored here.
	 */
	void setClubUserApply(int count);

	int getClubUserApply();

	/**
	 * Paired with canSlide, which reports the flag set here.
	 */
	void setCanSlide(boolean can);

	boolean canSlide();

	void setFragmentDestroyed(boolean c);

	void showJumpRoomDialog(String rid, String nickname);

	boolean canSendBaoGift();

	boolean canSendTiGift();

	public void dissConnectInviteRoom();

	GuangChang.Item getNeedOpenGame();

	void sendMultiReqMessage();

	void kickOut(User user, long time);

	boolean isFinishing();

	boolean isRecordController();

	/**
	 * Counterpart of connectGameServer.
	 */
	void disconnectGameServer();

	public void updateClubApplyNotify(int rescode);

	void showRoomMuted(String msg);

	boolean isChangeUI();

	void backToCurrentActivity();

}
