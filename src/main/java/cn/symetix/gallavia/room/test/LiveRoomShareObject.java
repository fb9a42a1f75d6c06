/*
 * Holds the shared live-room state (current room, club, live config, mic users and queued message
 * keys) in a lazily created singleton, and offers static helpers that open the room or room-list
 * screens. Every launch helper first goes through checkDownMic, which runs the launch at once or
 * holds it behind a dialog when the user is on a mic. The launch then pauses the player, clears a
 * notification, may finish an open room screen, and starts the activity with caller-class and
 * task-id extras that setLaunchTaskId reads back. setRoom and setLiveConfig track whether a
 * different room or config replaced the old one, and onDestory checks that flag before dropping
 * the singleton. Setting the config or a mic user posts ZhuBoRoomUpdateEvent on EventBus.
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.GuangChangTurnActivity;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.roomlist.LiveRoomListActivity;
import cn.symetix.gallavia.ui.SimpleWebView;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Most state lives in public instance fields, so it lasts until onDestory clears mInstance; the
 * static helpers need no instance or reach it through getInstance.
 */
public class LiveRoomShareObject {
	/**
	 * liveRoomState is the only field of this type here; it starts as downMicState and nothing in
	 * this class changes it.
	 */
	public enum LiveRoomState{
		upMicState, // 上麦状态
		downMicState // 下麦状态
	}

    /**
     * Receives the outcome of updateRoomGames on the main thread; fromBackend is true only when
     * the reply matched the current rid and its liveGames were copied into mRoom.
     */
    public interface RoomGamesUpdateCallback {
        void onRoomGamesUpdated(Room room, boolean fromBackend);
    }

    /**
     * Empty marker posted on EventBus by setLiveConfig, setMicUser and setMicRightUser so
     * subscribers can re-read the singleton's state.
     */
    public static class ZhuBoRoomUpdateEvent {

	}

	private static final String TAG = "LiveRoomShareObject";

	/**
	 * Intent extra key under which the launch helpers put the Room.
	 */
	public static final String ROOM = "room";

	/**
	 * Intent extra key for the starting index into the room list.
	 */
	public static final String POSITION = "POSITION";

	/**
	 * Written by the launch helpers only when the caller is an Activity, and read back by
	 * setLaunchTaskId; the class goes in as a Serializable extra.
	 */
	public static final String LAUNCH_BY_CLASS = "launch_by_class";
	public static final String LAUNCH_BY_TASK_ID = "launch_by_task_id";
	/**
	 * Created by getInstance and nulled by onDestory unless isRoomHasChanged is set.
	 */
	private static LiveRoomShareObject mInstance;
	
	public static boolean is_previewing = false;
	
	public Song inputSong;
	public boolean isGamePlayer;
	public String mMedia;

    public void getClubRelation()
    {
    	 
    }
	public Club mClub = null;
	public Room mRoom = null;
	
	public LiveConfig mConfigProgram = null;
	
	public User mMicRightUser = null;

    /**
     * Starts empty; addToHanHua clears it and refills it in place.
     */
    public ArrayList<Gift> mHanHua = new ArrayList<>();
  

	public Club mGetRelation = null;// 初始化加入圈子的人员资料信息
	private boolean isInRoom = false;


	/**
	 * 保存聊天消息是否有排队
	 */
	private HashMap<String,String> mWaitingMessage = null;

	/**
	 * Raised when setRoom or setLiveConfig replaces an existing room or config with a different
	 * one; onDestory keeps the singleton while it is true.
	 */
	private boolean isRoomHasChanged = false;

	public LiveRoomState liveRoomState = LiveRoomState.downMicState;
	private User mMicUser = null;// 主麦的用户信息
	
	private boolean isSongStudioDestroyed = true;//歌音词典是否被销毁
	private boolean isDouYinVideo = false;
	private boolean isTRTC = false;  //是否使用的腾讯云的音视频服务
	/**
	 * Bound to the main looper so room-games callbacks run on the main thread, whatever thread the
	 * request listener fires on.
	 */
	private final Handler roomGamesMainHandler = new Handler(Looper.getMainLooper());

	public boolean lianmai_mute = false;

	/**
	 * When the last setRoom or setLiveConfig replaced a different room or config, the instance
	 * survives; otherwise the next getInstance builds a fresh one with default state.
	 */
	public void onDestory(){
		if (!isRoomHasChanged) {
			ULog.d(TAG, "onDestory......");
    		mInstance = null;
    	}
	}

	/**
	 * Opens a room with no song or media through the private launch, which first finishes any open
	 * room screen.
	 */
	public static void launch(Context c, Room room) {
		launch(c, room, null, null);
	}

	/**
	 * Returns checkDownMic's result: true when the launch ran at once, false when a dialog was
	 * shown, even if the user later confirms and the launch then runs. This variant adds the
	 * caller's flags and does not finish an open room screen.
	 */
	public static boolean launch(final Context c, final Room room, final int flags) {
		return checkDownMic(c, new Runnable() {
			@Override
			public void run() {
				KShareApplication.getInstance().getPlayerEngineInterface().pause();
				// 清掉可能存在的伴奏通知
				NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
				if (nm != null) nm.cancel(667667/* 设置的伴奏通知id */);

				Intent intent = new Intent(c, LiveRoomActivity.class);
				if (room != null) intent.putExtra(ROOM, room);
				// No FLAG_ACTIVITY_NEW_TASK is added here for a non-Activity context, so in that
				// case the caller's flags must supply it, as Android requires for such starts.
				intent.addFlags(flags);
				if (c instanceof Activity) {
					// Records where the room was started from; setLaunchTaskId reads these two
					// extras back.
					intent.putExtra(LAUNCH_BY_CLASS, c.getClass());
					intent.putExtra(LAUNCH_BY_TASK_ID, ((Activity) c).getTaskId());
				}
				c.startActivity(intent);
			}
		});
	}

	/**
	 * Also carries an optional song and media string. An open room screen that is not a
	 * MainHostActivity is finished first, and the new start is then delayed 150 ms.
	 */
	private static void launch(final Context c, final Room room, final Song song, final String mMedia) {
		checkDownMic(c, new Runnable() {
			@Override
			public void run() {
				KShareApplication.getInstance().getPlayerEngineInterface().pause();
				// 清掉可能存在的伴奏通知
				NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
				if (nm != null) nm.cancel(667667/* 设置的伴奏通知id */);

				int delay = 0;

				try {
					// A MainHostActivity is left open; only another room screen that is still
					// running is finished. Any exception from the lookup or the cast is swallowed
					// and leaves delay at 0, so the launch still proceeds.
					ILiveRoomActivity room_act = getRoomRef();
					if (room_act != null ) {
						if (!room_act.isFinishing() && !(room_act instanceof MainHostActivity)) {
							((Activity) room_act).finish();
							delay = 150;
						}
					}
				} catch (Exception e) {
				}

				// Posted even when delay is 0, so the start always runs on a later pass of the
				// application handler's loop, after this runnable returns.
				KShareApplication.getInstance().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(c, LiveRoomActivity.class);
						if (room != null) intent.putExtra(ROOM, room);
						if (mMedia != null) intent.putExtra("mMedia", mMedia);
						if (song != null) intent.putExtra("song", (Serializable) song);
						if (c instanceof Activity) {
							intent.putExtra(LAUNCH_BY_CLASS, c.getClass());
							intent.putExtra(LAUNCH_BY_TASK_ID, ((Activity) c).getTaskId());
						} else {
							// the application context (a deep link's entry) starts it in a task of its own
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						c.startActivity(intent);
					}
				}, delay);
			}
		});
	}

	/**
	 * Pauses room audio when a room screen exists but is not the top activity; it does nothing
	 * when there is no room screen, the screen is on top, or it is already paused.
	 */
	public static void pauseRoomIfNeeded() {
		ILiveRoomActivity ref = LiveRoomShareObject.getRoomRef();
		if (ref != null && BaseActivity.isTopAct(ref)) {
			return;
		}
		if (ref != null && !ref.isPaused()) {
			ref.pauseAudio();
		}
	}

	/**
	 * LiveRoomActivity's weak ref is checked first, and the list screen's only when that ref field
	 * itself is null, so a present but cleared ref skips the list. MainHostActivity is the
	 * fallback only while LiveRoomManager reports being in a room; null means no live room screen.
	 */
	public static ILiveRoomActivity getRoomRef() {
		ILiveRoomActivity room_act = null;
		if (LiveRoomActivity.sref != null) {
			room_act = LiveRoomActivity.sref.get();
		} else if (LiveRoomListActivity.sref != null) {
			room_act = LiveRoomListActivity.sref.get();
		}

		if (room_act == null && LiveRoomManager.get().isInRoom()) {
			if (MainHostActivity.sref != null) {
				room_act = MainHostActivity.sref.get();
			}
		}

		return room_act;
	}

	/**
	 * A MainHostActivity counts as a room only while the singleton holds a room; any other
	 * ILiveRoomActivity always counts, and null or any other activity never does.
	 */
	public static boolean isRoomActivity(final Activity activity) {
		if (activity == null) return false;

		if (activity instanceof ILiveRoomActivity) {
			if (activity instanceof MainHostActivity) {
				return getInstance().getRoom() != null;
			}
			return true;
		}

		return false;
	}
	
	/**
	 * Only a LiveRoomListActivity whose recycler_view exists is affected; null or any other
	 * activity is ignored.
	 */
	public static void enableSlide(final Activity act, boolean state) {
		if (act != null && act instanceof LiveRoomListActivity) {
			LiveRoomListActivity activity = ((LiveRoomListActivity) act);
			if (activity.recycler_view != null) {
				activity.recycler_view.setCanSlide(state);
			}
		}
	}
	
	/**
	 * Creates the instance on the first call and again after onDestory cleared it, so state set
	 * before onDestory is gone afterward.
	 */
	public static LiveRoomShareObject getInstance(){
		if (mInstance == null) {
			mInstance = new LiveRoomShareObject();
		}
		return mInstance;
	}
	
	
	public User getMicUser() {
		return mMicUser;
	}

	public Club getClub() {
		return mClub;
	}
	
	public void setClub(Club club){
		this.mClub = club;
	}
	
	/**
	 * The activity's own room wins when it implements IHasRoom and returns non-null; otherwise the
	 * shared mRoom is used. getRoom2 uses the opposite order.
	 */
	public Room getRoom(Activity act){
		Room room = null;
		if (act instanceof IHasRoom) {
			room = ((IHasRoom)act).getRoom();
		}
		if (room == null) {
			room = mRoom;
		}
		return room;
	}
		
	/**
	 * Shared mRoom first, and the activity's IHasRoom room only when mRoom is null; null when
	 * neither exists.
	 */
	public Room getRoom2(Activity act) {
		if (mRoom != null) {
			return mRoom;
		} else if (act instanceof IHasRoom) {
			Room room = ((IHasRoom) act).getRoom();
			return room;
		}
		
		return null;
	}
	
	public Room getRoom(){
		return mRoom;
	}
	
	/**
	 * Both class checks return false without a room, so neither being true means no room or some
	 * other class, such as Show.
	 */
	public boolean isFullRoom(){
		if (mRoom == null) {
			return false;
		}

		return mRoom.getRoomClass() == Room.RoomClass.FullShow;
	}
	
	public boolean isNormalRoom(){
		if (mRoom == null) {
			return false;
		}
		return mRoom.getRoomClass() == Room.RoomClass.Normal;
	}


	/**
	 * The flag changes only when both the old and the new room are non-null, by rid: switching
	 * from room A to B sets it, setting A again clears it. Setting null, or the first room, leaves
	 * the flag as it was.
	 */
	public void setRoom(Room room){
		if (mRoom != null && room != null) {
			if (!TextUtils.equals(mRoom.rid, room.rid)) {
				isRoomHasChanged = true;
			}else {
				isRoomHasChanged = false;
			}
		}

		this.mRoom = room;
	}

	public boolean isInRoom(){
		return this.isInRoom;
	}
	
	public static boolean isMe(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return false;
		}
		// Case-insensitive compare with the current account's uid; a null or empty uid never
		// matches.
		return uid.equalsIgnoreCase(Session.getCurrentAccount().uid);
	}
	
	public void setInRoom(boolean value){
		isInRoom = value;
	}
	
	
	/**
	 * No-op without a current room; the copy goes into the existing mRoom object, so anything
	 * holding that reference sees the update.
	 */
	public void copyRoomBaseInfo(Room room){
		if (mRoom != null) {
			mRoom.copyBaseInfo(room);
		}
	}
	
	// 用于判断是自己的房间 还是别人的房间
	public boolean isNotMyRoom(){
		// False when there is no room or no owner, so an unknown owner is treated as the user's
		// own room.
		return (mRoom != null && mRoom.owner != null && !Session.isMe(mRoom.owner.mUid));
	}
	
	public LiveConfig getLiveConfig(){
		return mConfigProgram;
	}
	
	public void setLiveConfig(LiveConfig config){
		ULog.out(TAG, "setLiveConfig="+config);
		// Unlike setRoom, this compares by reference and clears the flag in every other case,
		// including null or the same object, so calling it after setRoom can clear a change that
		// setRoom raised.
		if (mConfigProgram != null && config != null && mConfigProgram != config) {
			isRoomHasChanged = true;
		}else{
			isRoomHasChanged = false;
		}

		if (config != null) {
			config.getRoomparam();
		}
		this.mConfigProgram = config;
		
		// Posted on every call, even when the config is unchanged or null.
		EventBus.getDefault().post(new ZhuBoRoomUpdateEvent());
	}
	
	/**
	 * Copies the room's gift value limit and send frequency into the existing config; ignored when
	 * there is no config or room, so it must follow setLiveConfig.
	 */
	public void copyLiveConfig(Room room) {
		if (mConfigProgram == null) {
			return;
		}
		
		if (room != null) {
			this.mConfigProgram.gift_value_limit = room.gift_value_limit;
			this.mConfigProgram.send_gift_freq = room.send_gift_freq;
		}
	}
	
	
	/**
	 * The list is refilled only when the current room has hanhuas of its own; mRoom must be
	 * non-null, as it is dereferenced before any check. The refill reuses the same list object.
	 */
	public void addToHanHua(List<Gift> hanhuas) {
		if (mRoom.mHanhuas == null || mRoom.mHanhuas.size() == 0) {
			return;
		}

        if (mHanHua==null)
        {
            mHanHua=new ArrayList<Gift>();
        }
        mHanHua.clear();
		mHanHua.addAll(hanhuas);
	}

	public void updateRoomGames() {
		updateRoomGames(null);
	}

	/**
	 * Fetches room info for the current rid and copies only liveGames into mRoom. The callback
	 * gets true only if mRoom still has that rid when the reply arrives; if the room changed
	 * meanwhile, or the request failed, it gets the current mRoom with false. With no room it
	 * fires with null and false.
	 */
	public void updateRoomGames(RoomGamesUpdateCallback callback) {
		if (mRoom == null) {
			dispatchRoomGamesCallback(callback, null, false);
			return;
		}
		String rid = mRoom.rid;

		// A separate Room object carries the request, so the reply fills that object and not
		// mRoom's other fields.
		final Room room = new Room();
		room.rid = rid;
		room.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				if (obj != null && obj instanceof Room) {
					Room room2 = (Room)obj;
					if (mRoom != null && mRoom.rid.equals(room2.rid)) {
						mRoom.liveGames = ((Room) obj).liveGames;
						dispatchRoomGamesCallback(callback, mRoom, true);
					} else {
						dispatchRoomGamesCallback(callback, mRoom, false);
					}
				} else {
					dispatchRoomGamesCallback(callback, mRoom, false);
				}
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				dispatchRoomGamesCallback(callback, mRoom, false);
			}
		});
		room.getRoomInfo();
	}

	/**
	 * A null callback is skipped; otherwise the result is always posted, even from the main
	 * thread, so the callback never runs inside updateRoomGames itself.
	 */
	private void dispatchRoomGamesCallback(final RoomGamesUpdateCallback callback, final Room room, final boolean fromBackend) {
		if (callback == null) return;
		roomGamesMainHandler.post(() -> callback.onRoomGamesUpdated(room, fromBackend));
	}

	/**
	 * 依据房间初始化圈子资料信息
	 * @param room 切换房间时传递房间信息
	 */
	public void initClubRelation(Room room)
	{
		// Cleared first, so a null or non-club room leaves it null; for a club room, a new Club
		// for the room's club id starts getRelation.
		mGetRelation = null;
		
		if (room == null) {
			return;
		}
		
		if (room.isClubRoom()) {
			mGetRelation = new Club(room.mClub.mId);
		}else 
		{
			return;
		}
		if (mGetRelation != null) {
			mGetRelation.getRelation();
		}
	}

    /**
     * True when uid is the cp owner's or the owner's; both must be set and the cp owner's uid
     * non-empty, otherwise false.
     */
    public boolean isUserCpRoom(String uid) {
        if(null == mRoom){
            return false;
        }
        if (mRoom.cpowner == null || mRoom.owner == null) {
            return false;
        }
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        if (mRoom == null || TextUtils.isEmpty(mRoom.cpowner.mUid)) {
            return false;
        }
        return (uid.equals(mRoom.cpowner.mUid) || uid.equals(mRoom.owner.mUid));
    }

	/**
	 * Checks the owner first, then the cp owner; unlike isUserCpRoom, the owner matches even when
	 * no cp owner exists.
	 */
	public boolean isRoomOwn(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return false;
		}
		if (mRoom != null && mRoom.owner != null && !TextUtils.isEmpty(mRoom.owner.mUid)
				&& uid.equals(mRoom.owner.mUid)) {
			return true;
		}
		if (mRoom == null || mRoom.cpowner == null || TextUtils.isEmpty(mRoom.cpowner.mUid)) {
			return false;
		}
		return uid.equals(mRoom.cpowner.mUid);
	}
	
	/**设置主麦用户
	 * @param value
	 */
	public void setMicUser(User value){
		// A new user with the same uid as the current one, ignoring case, is dropped and the old
		// object kept; any other value, null included, replaces it. The event is posted either
		// way.
		if (value != null && mMicUser != null) {
			if (!mMicUser.mUid.equalsIgnoreCase(value.mUid)) {
				mMicUser = value;
			}
		}else {
			mMicUser = value;
		}
		EventBus.getDefault().post(new ZhuBoRoomUpdateEvent());
	}
	
	/**
	 * Exact, case-sensitive match against the main or right mic user, whereas isMicUser and
	 * isRightMicUser ignore case.
	 */
	public boolean isMicOr2Mic(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return false;
		}
		
		if (mMicUser != null && TextUtils.equals(uid, mMicUser.mUid)) {
			return true;
		}
		
		if (mMicRightUser != null && TextUtils.equals(uid, mMicRightUser.mUid)) {
			return true;
		}
		
		return false;
	}


	// 如果当前用户是主麦
	public boolean iamMic() {
		if (mMicUser == null) {
			return false;
		}

		Account account = Session.getCurrentAccount();

		if (account.isAnonymous()) {
			return false;
		}

		return TextUtils.equals(mMicUser.mUid, account.uid);
	}

	/**
	 * 获取麦上用户索引
	 */
	public int getHostOrGuestIdx(String uid){

		if(null==mRoom){
			return -1;
		}

		// Indexes 0, 1 and 2 are the host, guest and owner slots; the first on-mic slot whose uid
		// occurs inside uid wins. Example: uid "x123" against a host slot with mUid "123" returns
		// 0. uid must be non-null once a room exists.
		User[] users = {mRoom.hostMicer,mRoom.guestMicer,mRoom.ownerMicer};
		User user = null;
		for (int i = 0; i < users.length; i++) {
			user = users[i];
			// uid may be a TRTC user id, which holds the app uid, so it is matched as a substring.
			if (user != null && user.isOnHostMic && !TextUtils.isEmpty(user.mUid) && uid.indexOf(user.mUid) >=0) {
				return i;
			}
		}

		return -1;
	}

	// hostor guest

	public boolean iamHostOrGuestMic() {
		if (mRoom == null) {
			return false;
		}

		Account account = Session.getCurrentAccount();

		if (account.isAnonymous()) {
			return false;
		}

		// Same test as iamHostMic2: any of the three slots on the mic and holding the account's
		// uid.
		User[] users = {mRoom.hostMicer,mRoom.guestMicer,mRoom.ownerMicer};
		User user = null;
		for (int i = 0; i < users.length; i++) {
			user = users[i];
			if (user != null && user.isOnHostMic && TextUtils.equals(user.mUid, account.uid)) {
				return true;
			}
		}
		
		return false;
	}


	// 主播位
	public boolean iamHostMic() {
		if (mRoom == null) {
			return false;
		}

		// Only the host slot is considered, and it must be on the mic.
		if (mRoom.hostMicer == null || !mRoom.hostMicer.isOnHostMic) {
			return false;
		}

		Account account = Session.getCurrentAccount();
		if (account.isAnonymous()) {
			return false;
		}

		return TextUtils.equals(mRoom.hostMicer.mUid, account.uid);
	}
	
	
	public boolean iamHostMic2()
	{

		if (mRoom == null) {
			return false;
		}
		Account account = Session.getCurrentAccount();
		if (account.isAnonymous()) {
			return false;
		}
		
		return (mRoom.hostMicer != null && mRoom.hostMicer.isOnHostMic && TextUtils.equals(mRoom.hostMicer.mUid, account.uid))
				||(mRoom.guestMicer != null && mRoom.guestMicer.isOnHostMic && TextUtils.equals(mRoom.guestMicer.mUid, account.uid))
				||(mRoom.ownerMicer != null && (mRoom.ownerMicer.isOnHostMic && TextUtils.equals(mRoom.ownerMicer.mUid, account.uid)));
	}



	public boolean isGuestOrOwner(String uid)
	{
		if (mRoom == null || uid == null ) {
			return false;
		}
		// Only the guest and owner slots, each on the mic with an exact uid match; the host slot
		// is never considered.
		return (mRoom.guestMicer != null && (mRoom.guestMicer.isOnHostMic &&  TextUtils.equals(mRoom.guestMicer.mUid, uid))
				||(mRoom.ownerMicer != null && (mRoom.ownerMicer.isOnHostMic &&  TextUtils.equals(mRoom.ownerMicer.mUid, uid))));
	}

	// 当前用户是否是"红魔"麦
	public boolean iam2ndMic() {
		if (mMicRightUser == null) {
			return false;
		}

		Account account = Session.getCurrentAccount();
		if (account.isAnonymous()) {
			return false;
		}

		return TextUtils.equals(mMicRightUser.mUid, account.uid);
	}

	/**设置二级麦用户
	 * @param user
	 */
	public void setMicRightUser(User user) {
		// Compared by reference, so an equal but distinct object still replaces the old one and
		// posts the event.
		if (mMicRightUser == user) {
			return;
		}
		
		String rid = null;
		if (mMicRightUser != null) {
			rid = mMicRightUser.mRid;
		}
		
		this.mMicRightUser = user;
		if (user != null) {
			// A new user without a room id takes the previous right mic user's mRid, which changes
			// the passed object; with no previous user it gets null.
			if (TextUtils.isEmpty(user.mRid)) {
				user.mRid = rid;
			}
		}
		
		EventBus.getDefault().post(new ZhuBoRoomUpdateEvent());
	}
	
	/**主麦用户
	 * @param user 
	 * @return
	 */
	public boolean isMicUser(String user){
		if (mMicUser == null || TextUtils.isEmpty(user)) {
			return false;
		}else {
			// Ignores case, like isRightMicUser.
			return mMicUser.mUid.equalsIgnoreCase(user);
		}
	}
	
	/**二级麦用户
	 * @param user 
	 * @return
	 */
	public boolean isRightMicUser(String user){
		if (mMicRightUser == null || TextUtils.isEmpty(user)) {
			return false;
		}else {
			return mMicRightUser.mUid.equalsIgnoreCase(user);
		}
	}

	public boolean canDoConnectMic(){
		if (mRoom == null) {
			return false;
		}
		
		if (mMicUser == null) {
			return false;
		}
		
		// Needs a long-mic room and the current account as the main mic user, ignoring case.
		return mRoom.isLongMic() && mMicUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
	}
	
	/**判断录音权限，对于主麦在哪个主麦都可以录音 
	 * @return
	 */
	public boolean hasRecorder(){
		// Either mic position grants recording, since both checks use the current account's uid.
		return isMicUser(Session.getCurrentAccount().uid) || isRightMicUser(Session.getCurrentAccount().uid); 
	}
	
	public boolean hasMicUser(){
		return mMicUser != null;
	}

	/**
	 * 删除后台下送鲜花的提示消息
	 */
	public void removeSendGiftTipMsg(Activity act)
	{
		((ILiveRoomActivity) act).removeSendGiftTipMsg();
	}

	public void setSongStudioDestroyed(boolean isSongStudioDestroyed) {
		this.isSongStudioDestroyed = isSongStudioDestroyed;
	}

	public boolean isSongStudioDestroyed(){
		return this.isSongStudioDestroyed;
	}

	public void addMessageToWaiting(String key,String value){
		if (TextUtils.isEmpty(key)) {
			return;
		}

		if (mWaitingMessage == null) {
			mWaitingMessage = new HashMap<>();
		}

		// The first value for a key stays; later adds with the same key, and empty keys, are
		// ignored.
		if (mWaitingMessage.containsKey(key)) {
			return;
		}

		mWaitingMessage.put(key,value);
	}

	public boolean isWaitingMessage(String key){
		if (TextUtils.isEmpty(key)) {
			return false;
		}

		if (mWaitingMessage == null) {
			return false;
		}

		return mWaitingMessage.containsKey(key);
	}

	public boolean hasWaitingMessage(){
		return mWaitingMessage != null && mWaitingMessage.size() > 0;
	}

	public void removeMessageFromWaiting(String key){
		if (TextUtils.isEmpty(key)) {
			return;
		}

		if (mWaitingMessage == null) {
			return;
		}

		mWaitingMessage.remove(key);
	}

	// 只要是房间，无论是房间列表还是房间。
	public static boolean isRoom(final BaseActivity act) {
		if (act == null) return false;

		// Unlike isRoomActivity, a MainHostActivity never counts here.
		return act instanceof LiveRoomListActivity || act instanceof LiveRoomActivity;
	}

	public Class lancheA = null;
	public int taskId;
	public void setLaunchTaskId(Intent intent) {
		if (intent == null) return;
		lancheA = (Class) intent.getSerializableExtra(LAUNCH_BY_CLASS);
		// Without these extras, lancheA is null and taskId falls back to Integer.MAX_VALUE, as
		// happens for a non-Activity launcher.
		this.taskId =  intent.getIntExtra(LAUNCH_BY_TASK_ID, Integer.MAX_VALUE);
	}

	
	public boolean anim_zuojia = true;
	public boolean old_anim_zuojia = true;
	
	public boolean isDouYinVideo() {
		return isDouYinVideo;
	}

	public void setDouYinVideo(boolean douYinVideo) {
		isDouYinVideo = douYinVideo;
	}

	public boolean isTRTC() {
		return isTRTC;
	}

	public void setTRTC(boolean TRTC) {
		isTRTC = TRTC;
	}

	public boolean isZhuBoFullLiveRoom() {
		if (mRoom == null) {
			return false;
		}

		// Any non-zero owner_mic_only counts.
		return mRoom.owner_mic_only != 0;
	}

	public static void toogleEnableSlide() {
		Context c = KShareApplication.getInstance();

		// Default true, so the first toggle turns sliding off. The toast shows the old value's
		// message: turning it off shows tip_slide_dis. Any open list and host screens get the new
		// value.
		boolean enableSlide = PreferencesUtils.loadPrefBoolean(c, "PRE_KEY_ENABLE_SLIDE", true);

		PreferencesUtils.savePrefBoolean(c, "PRE_KEY_ENABLE_SLIDE", !enableSlide);
		Toaster.showShortToast(c.getString(enableSlide ? R.string.tip_slide_dis : R.string.tip_slide_en));

		LiveRoomListActivity listActivity = LiveRoomListActivity.get();
		if (listActivity != null) {
			listActivity.setCanSlide(!enableSlide);
		}

		MainHostActivity hostActivity = MainHostActivity.get();
		if (hostActivity != null) {
			hostActivity.setCanSlide(!enableSlide);
		}
	}

	/**
	 * Runs runnable at once and returns true when there is no room, the account is anonymous, or
	 * no room screen exists. Returns false whenever a dialog is shown instead; the runnable then
	 * runs only after confirmation in the in-mic dialog, never from the slot alert.
	 */
	public static boolean checkDownMic(Context context, Runnable runnable) {
		Room currentRoom = LiveRoomShareObject.getInstance().getRoom();
		ILiveRoomActivity room_act = LiveRoomShareObject.getRoomRef();

		if (currentRoom == null || Session.getCurrentAccount().isAnonymous() || room_act == null) {
			runnable.run();
			return true;
		}

		boolean isHostActivity = context == null ? false : (context instanceof MainHostActivity);

		// result means the room may be left straight away: MainHostActivity callers and FullShow
		// or Show rooms start true.
		boolean result = isHostActivity || currentRoom.getRoomClass() == Room.RoomClass.FullShow || currentRoom.getRoomClass() == Room.RoomClass.Show;

		String currentState = isHostOrGuestMic();
		// A held host, guest or owner slot leads to three cases: a family screen closes any
		// floating room and skips the in-mic dialog, a true result goes on, and every other case
		// gets the alert below.
		if (!isHostActivity && currentState != null) {
			if (context != null && context instanceof MyFarmilyFragmentActivity) {
				if (RoomFloatManager.isMiniStatus()) {
					RoomFloatManager.closeFloatIngRoom();
				}
				result = false;
			} else if (result) {
				// not change true, return default result
			} else {
				// Dialogs need an Activity; when the caller context is not one, the room screen is
				// used, so it must be an Activity too.
				Context ctx = context instanceof Activity ? context : (Context)room_act;
				// The only action on this alert is finishing a GuangChangTurnActivity caller; the
				// runnable never runs on this path.
				Dialog dlg = MMAlert.showMyAlertDialog((Activity) ctx, null, currentState + ctx.getString(R.string.can_leave), R.string.ensure, 0, new MMAlert.OnAlertSelectId() {
						@Override
					public void onClick(int value) {
						if (value == 102) {
							if (ctx instanceof GuangChangTurnActivity) {
								((Activity) ctx).finish();
							}
						}
					}
					});
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
					public void onCancel(DialogInterface dialog) {
						EventBus.getDefault().post(new GuangChangTurnActivity.CloseTurnEvent());
					}
				});

				if (FullShowLiveRoomFragment.askShiChang()) {
					FullShowLiveRoomFragment.askShiChang(false);
				}
				dlg.show();
				return false;
			}
		} else {
			result = true;
		}

		String uid = Session.getCurrentAccount().uid;

		// Second gate: the room screen still reports the current uid in a mic.
		if (result && room_act.isInMic(uid)) {
			try {
				Context ctx = context instanceof Activity ? context : (Context)room_act;
				Dialog dlg = MMAlert.showMyAlertDialog((Activity) ctx, null, ctx.getString(R.string.set_hostmic_error_inmic), R.string.ensure, R.string.djturn_btn_cancel, new MMAlert.OnAlertSelectId() {
						@Override
					public void onClick(int value) {
						if (value == 102) {
							// The down-mic request is posted before the runnable, so leaving the
							// mic is asked for ahead of the launch.
							EventMessage event = new EventMessage(EventMessage.EventMessageType.ViewMessage, R.id.btn_down_mic);
							event.mObject = false; // 表示不需要再弹窗
							EventBus.getDefault().post(event);
							runnable.run();
						} else {
							if (FullShowLiveRoomFragment.askShiChang()) {
								FullShowLiveRoomFragment.askShiChang(false);
							}							
						}

						EventBus.getDefault().post(new GuangChangTurnActivity.CloseTurnEvent());
					}
				});
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
					public void onCancel(DialogInterface dialog) {
						EventBus.getDefault().post(new GuangChangTurnActivity.CloseTurnEvent());
					}
				});
				dlg.show();
				return false;
			} catch (Exception e) {
				// If building or showing the dialog throws, execution falls through to run the
				// runnable directly and return true.
				e.printStackTrace();
			}
		}

		runnable.run();

		return true;
	}

	public static void enterRoomInfo(Room room, FragmentActivity activity) {
		// rid and the owner's uid are appended with & when the URL already has a query and ?
		// otherwise; without an owner the bare URL opens. Example: base "a?x=1" becomes
		// "a?x=1&rid=R&uid=U".
		String url = UrlConfig.urlForApiKey(APIKey.APIKey_Level_RoomDetail);
		TextUtils.isEmpty(url);
		if (room.owner != null) {
			if (url.indexOf("?") > 0) {
				url = url + "&rid=" + room.rid + "&uid=" + room.owner.mUid;
			} else {
				url = url + "?rid=" + room.rid + "&uid=" + room.owner.mUid;
			}
		}
		SimpleWebView.launch(activity,
				new SimpleWebView.SimpleWebViewParams().title(activity.getString(R.string.room_info)).url(url));
	}

	public boolean isRecordTRTC() {
		// False until a live config is set.
		if (mConfigProgram == null) return false;
		return mConfigProgram.recordTRTC;
	}

	// 返回登录用户自己身份
	public static String isHostOrGuestMic() {
		// Gives the localized name of the account's slot, or null. Host and guest match on uid
		// alone, the owner slot only while on the mic; checked host, guest, owner, first match
		// wins. Slot uids must be non-null, as equals is called on them.
		Room room = getInstance().getRoom();
		if (room == null) return null;

		String uid = Session.getCurrentAccount().uid;
		String result = null;

		Context ctx = KShareApplication.getInstance();
		if (room.hostMicer != null && room.hostMicer.mUid.equals(uid)) {
			result = ctx.getString(R.string.host_mic);
		}else if (room.guestMicer != null && room.guestMicer.mUid.equals(uid)) {
			result = ctx.getString(R.string.vip_mic);
		}else if (room.ownerMicer != null && room.ownerMicer.isOnHostMic && room.ownerMicer.mUid.equals(uid)) {
			result = ctx.getString(R.string.hoster_mic);
		}

		return result;
	}

	/**
	 * Starts the room list at its first room.
	 */
	public static void launch(Context context, List<Room> rooms) {
		launch(context, rooms, 0);
	}

	public static void launch(final Context c, final List<Room> room, final int pos) {
		// Rejects a null or empty list or an out-of-range pos with a toast; for three rooms, pos 0
		// to 2 is accepted.
		if (room == null || room.isEmpty() || pos < 0 || pos >= room.size()) {
			ULog.d("lz99_", "cant start room list for bad parameter");
			Toaster.showShortToast(R.string.room_info_error);
			return;
		}

		checkDownMic(c, new Runnable() {
				@Override
				public void run() {
					// Copies the caller's list so later changes to it do not reach the room list.
					// The copy is held until the list screen's onCreate reads it.
					List<Room> list = new LinkedList<>();
					list.addAll(room);

					// Any open room screen and room list screen are finished before the new list
					// starts.
					LiveRoomActivity roomActivity = LiveRoomActivity.get();
					boolean old_room_activity_opened = roomActivity != null && !roomActivity.isFinishing();
					if (old_room_activity_opened) {
						roomActivity.finish();
					}

					LiveRoomListActivity listActivity = LiveRoomListActivity.get();
					boolean old_room_list_opened = listActivity != null && !listActivity.isFinishing();
					if (old_room_list_opened) {
						listActivity.finish();
					}

					Runnable run = new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(c, LiveRoomListActivity.class);
							// The room list is handed over through these two static fields rather
							// than intent extras; both point at the same copy.
							LiveRoomListActivity.rooms = new WeakReference<List<Room>>(list);
							LiveRoomListActivity.launchRooms = list;
							intent.putExtra(POSITION, pos);
							if (c instanceof Activity) {
								intent.putExtra(LAUNCH_BY_CLASS, c.getClass());
								intent.putExtra(LAUNCH_BY_TASK_ID, ((Activity)c).getTaskId());
							}
							c.startActivity(intent);
						}
					};
					// The start waits 200 ms only when an old screen was finished; otherwise it
					// runs at once.
					if (!old_room_activity_opened && !old_room_list_opened) {
						run.run();
					} else {
						KShareApplication.getInstance().getHandler().postDelayed(run, 200);
					}
				}
			});
	}
}
