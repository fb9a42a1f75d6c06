/*
 * Hosts the in-room song-picking screen as a full-screen activity. The static launch methods turn
 * a Room, a RoomUserList and a User into Intent extras. goNewSingPage copies those extras into the
 * public fields and pushes a SingForRoomFragment into a FrameLayout created in code. A static weak
 * reference exposes the live instance through get(). It is cleared in finish and onDestroy only
 * while it still points at that same instance. The activity registers with EventBus in onCreate
 * and unregisters in onDestroy, and a RoomControlEvent of type 1 closes it.
 */
package cn.symetix.gallavia.room.getmic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.event.RoomControlEvent;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.sing.fragment.SingForRoomFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.RoomUtil;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongStudioActivity extends BaseFragmentActivity{
	
	/**
	 * Same text as the extra key that innerLaunch writes as a literal for the getMicStr argument.
	 */
	private static final String GETMICSTR = "getmicstr";
	public boolean is_shichang = false;
	/**
	 * View id given to the FrameLayout built in onCreate; both sing-page methods push their
	 * fragment into the container with this id, so the two must stay equal.
	 */
	private int id = 1184001;
	
	public boolean isNeedPaimaiToast = false;
	public boolean iscanPaimai = false;
	public boolean iscanVideoPaimai = false;
	public boolean isPaimaiRoom = false;
	public String forbidreason = "";
	public boolean isMoreConnectRoom = false;
	private static final String IS_MULTI_ROOM = "is_multi_room";
	
	/**
	 * Starts the activity with no auth check. The theater flag is put only for a non-null Multi
	 * room in theater model, and getMicStr is put only when non-empty, so null or "" leaves that
	 * extra absent.
	 */
	public static void innerLaunch(Room room , Activity activity,String getMicStr) {
		Intent intent = new Intent(activity, SongStudioActivity.class);
		if(room != null && room.getRoomClass() == Room.RoomClass.Multi && room.isTheaterModel()){ //剧场模式
			intent.putExtra("is_theater_mode", true);
		}
		if(!TextUtils.isEmpty(getMicStr)){
			intent.putExtra("getmicstr", getMicStr);
		}

		activity.startActivity(intent);
	}

	/**
	 * A face-auth check runs first only when LiveRoomShareObject has no recorder and reports the
	 * room is not the user's own; innerLaunch then runs from the Runnable given to
	 * AuthCheck.checkFaceAuth. In both other cases it launches at once.
	 */
	public static void launch(Room room , Activity activity,String getMicStr){
		if (!LiveRoomShareObject.getInstance().hasRecorder()) {
			if(LiveRoomShareObject.getInstance().isNotMyRoom())
				AuthCheck.checkFaceAuth(activity, UserIdentify.FROM_UP_MIC, new Runnable() {
					
					@Override
					public void run() {
						innerLaunch( room , activity ,getMicStr);
					}
				});
			else{
				innerLaunch(room , activity ,getMicStr);
			}
		} else {
			innerLaunch( room , activity ,getMicStr);
		}
	}
	
	public static void launch(FragmentActivity activity, Room room,RoomUserList mylist, User u) {
		Intent intent = new Intent(activity, SongStudioActivity.class);
		// When mylist is null or disallows mic, neither iscanPaimai nor iscanVideoPaimai is put,
		// so goNewSingPage reads their false defaults.
		if (mylist == null || !mylist.isAllowMic) {
		} else {
			if(room != null){
				if(room.isLongMic()){
					// A long-mic room always stores false for is_allow_video; any other room
					// stores true only when allowVideo equals 1.
					PreferencesUtils.savePrefBooleanWriteable(activity, "is_allow_video", false);
				}else{
					PreferencesUtils.savePrefBooleanWriteable(activity, "is_allow_video", room.allowVideo == 1);
				}
			}
			intent.putExtra("iscanPaimai", true);
			// && binds tighter than ||, so this is (room non-null and allowVideo 0) or video not
			// possible. With room null, the result rests on RoomUtil.isCanVideo alone.
			if(room != null && room.allowVideo == 0 || !RoomUtil.isCanVideo(true)){
				intent.putExtra("iscanVideoPaimai", false);
			}else{
				intent.putExtra("iscanVideoPaimai", true);
			}
		}
		if(room != null && room.getRoomClass() == Room.RoomClass.Multi && room.isTheaterModel()){ //剧场模式
			intent.putExtra("is_theater_mode", true);
		}
		if(room != null && room.getRoomClass() == Room.RoomClass.Show){
			intent.putExtra("isPaimaiRoom", true);
		}
		if (RoomUtil.isNeedPaimaiToast(activity , room , u)) {
			intent.putExtra("isNeedPaimaiToast", true);
		}
		// With mylist null no forbidreason extra is put, and getStringExtra later returns null in
		// place of the field's "" default.
		if(mylist != null)
			intent.putExtra("forbidreason", mylist.forbidreason);
		if(room != null){
			intent.putExtra(IS_MULTI_ROOM, room.isMultiRoom());
		}
		// is_shichang is always put, unlike the other flags, and onCreate reads it in both
		// branches.
		intent.putExtra("is_shichang", FullShowLiveRoomFragment.askShiChang());
		activity.startActivity(intent);
	}

	/**
	 * Weak, so the static field does not keep a closed activity alive; get() returns null once it
	 * is cleared or collected.
	 */
	private static WeakReference<SongStudioActivity> s_ref = null;

	public static SongStudioActivity get() {
		return s_ref == null ? null : s_ref.get();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so get() returns the newest instance. The identity checks in finish and
		// onDestroy stop an older instance from clearing it.
		s_ref = new WeakReference<SongStudioActivity>(this);
		is_shichang = getIntent().getBooleanExtra("is_shichang", false);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
		// The container and fragment are built only on first creation. After a restore, only the
		// fields are re-read from the Intent, which carries the same extras as at launch.
		if (savedInstanceState == null) {
			FrameLayout layout = new FrameLayout(this);
			layout.setId(id);
			setContentView(layout, new ViewGroup.LayoutParams(
						         ViewGroup.LayoutParams.MATCH_PARENT, 
						         ViewGroup.LayoutParams.MATCH_PARENT));
			goNewSingPage();
		} else {
			isNeedPaimaiToast = this.getIntent().getBooleanExtra("isNeedPaimaiToast",false);
			iscanPaimai = this.getIntent().getBooleanExtra("iscanPaimai",false);
			iscanVideoPaimai = this.getIntent().getBooleanExtra("iscanVideoPaimai",false);
			isPaimaiRoom = this.getIntent().getBooleanExtra("isPaimaiRoom",false);
			forbidreason = this.getIntent().getStringExtra("forbidreason");
			isMoreConnectRoom = getIntent().getBooleanExtra(IS_MULTI_ROOM, false);
		}
		// Paired with the unregister in onDestroy; registering twice without it would make
		// EventBus throw.
		EventBus.getDefault().register(this);
	}
	private void goOldSingPage(){
		VodFragment2 vod_fragment = VodFragment2.newInstance();
		vod_fragment.isNeedPaimaiToast = this.getIntent().getBooleanExtra("isNeedPaimaiToast",false);
		vod_fragment.iscanPaimai = this.getIntent().getBooleanExtra("iscanPaimai",false);
		vod_fragment.iscanVideoPaimai = this.getIntent().getBooleanExtra("iscanVideoPaimai",false);
		vod_fragment.isPaimaiRoom = this.getIntent().getBooleanExtra("isPaimaiRoom",false);
		vod_fragment.forbidreason = this.getIntent().getStringExtra("forbidreason");
		KShareUtil.push(this, vod_fragment, id);
	}
	private void goNewSingPage(){
		// Reads the same extras as the restore branch of onCreate, so the fields match on both
		// paths.
		isNeedPaimaiToast = this.getIntent().getBooleanExtra("isNeedPaimaiToast",false);
		iscanPaimai = this.getIntent().getBooleanExtra("iscanPaimai",false);
		iscanVideoPaimai = this.getIntent().getBooleanExtra("iscanVideoPaimai",false);
		isPaimaiRoom = this.getIntent().getBooleanExtra("isPaimaiRoom",false);
		forbidreason = this.getIntent().getStringExtra("forbidreason");
		isMoreConnectRoom = getIntent().getBooleanExtra(IS_MULTI_ROOM, false);
		SingForRoomFragment singforRoom = new SingForRoomFragment();
		KShareUtil.push(this, singforRoom, id);
	}
	@Override
	public void finish() {
		super.finish();
		// Clears the shared reference only if no newer instance has replaced it.
		if(get() == this)
			s_ref = null;
		// Called after super.finish() so the slide-down exit animation replaces the default one.
		overridePendingTransition(R.anim.push_no_anim, R.anim.push_down_out);
        
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(get() == this)
			s_ref = null;
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRoomControlEvent(RoomControlEvent event) {
		// Only type 1 is handled and any other type is ignored. MAIN thread mode makes finish()
		// run on the UI thread.
		switch (event.type) {
		case 1:
			finish();
			break;
		}
	}
}
