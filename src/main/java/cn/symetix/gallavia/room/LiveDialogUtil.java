/*
 * Opens the user-info card and the follow dialog inside a live room, and closes the user card
 * through an EventBus event. Each show method takes its light or dark flag from the activity when
 * it is a BaseFragmentActivity, otherwise from ThemeUtils. It acts only when the activity is an
 * ILiveRoomActivity, and shows the dialog in the child FragmentManager of the first room fragment
 * that activity has. The follow dialog can also close itself after the duration carried by a
 * GuangChang.Item.
 */
package cn.symetix.gallavia.room;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.ui.dialog.FollowDialog;
import cn.symetix.gallavia.room.agora.ui.dialog.UserInfoDialog;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;

import org.greenrobot.eventbus.EventBus;

public class LiveDialogUtil {
	
	/**
	 * ThemeUtils gives the app-wide flag, and a BaseFragmentActivity replaces it with its own, so
	 * one activity can differ from the app setting.
	 */
	public static void showUserDialog(Activity ownerTmp,final User user, final Room room) {
		boolean isLight = ThemeUtils.getInstance().isLightTheme();
		if (ownerTmp instanceof BaseFragmentActivity) {
			isLight = ((BaseFragmentActivity)ownerTmp).isLightTheme();
		}
		showUserDialog(ownerTmp, user, room, isLight);
	}
	
	public static void showUserDialog(Activity ownerTmp,final User user, final Room room,boolean isLight) {

	      // A null user shows nothing, and an activity that is not an ILiveRoomActivity is ignored
	      // as well.
	      if(user == null)
	          return;
	      
	      if(ownerTmp instanceof ILiveRoomActivity){
	    	  ILiveRoomActivity owner = (ILiveRoomActivity) ownerTmp;
	          LiveObject lo = owner.findLiveObj(LiveObjectController.LiveObjectIndex.Secondary);
	          UserInfoDialog dialog;
	          boolean hasMic = owner.isInMic(Session.getCurrentAccount().uid);
	          // The four-argument form, which also gets the mic flag, is used only in join mode 2
	          // when the tapped user's uid matches the secondary live object's user, ignoring
	          // case. Any other case uses the two-argument form, including when there is no
	          // secondary object.
	          if(room.joinmode == 2
	                  && (lo != null && lo.getUser() != null
	                  && lo.getUser().mUid
	                  .equalsIgnoreCase(user.mUid))){     // 二人唱自己点自己
	              dialog = UserInfoDialog.newInstance(user, room, true, hasMic);
	          }else{
	              dialog = UserInfoDialog.newInstance(user, room);
	          }
	          // Fragments are tried in a fixed order: simple room, then Agora room, then full-show
	          // room. The first one present supplies the manager; with none, the dialog is built
	          // but never shown.
	          FragmentManager fm = null;
	          if(owner.getSimpleLiveRoomFragment() != null){
	              fm = owner.getSimpleLiveRoomFragment()
	                      .getChildFragmentManager();
	          }else if(owner.getLiveRoomAgoraFragment() != null){
	              fm = owner.getLiveRoomAgoraFragment()
	                      .getChildFragmentManager();
	          }else if(owner.getFullShowLiveRoomFragment() != null){
	              fm = owner.getFullShowLiveRoomFragment()
	                      .getChildFragmentManager();
	          }
	          if(fm == null)
	              return;
			  dialog.setBarDarkFont(isLight);
	          dialog.show(fm, UserInfoDialog.TAG);
	      }
	  }
	
	public static void showFollowUserDialog(Activity ownerTmp,final User user, final Room room) {
		boolean isLight = ThemeUtils.getInstance().isLightTheme();
		if (ownerTmp instanceof BaseFragmentActivity) {
			isLight = ((BaseFragmentActivity)ownerTmp).isLightTheme();
		}
		showFollowUserDialog(ownerTmp, user, room, isLight, null);
	}

	  public static void showFollowUserDialog(final Activity ownerTmp, final User user,final Room room, final boolean isLight, GuangChang.Item item) {
		  // A null or finishing activity returns before any dialog is built.
		  if(ownerTmp == null || ownerTmp.isFinishing()){
			  return;
		  }
		  if(ownerTmp instanceof ILiveRoomActivity){
			  final FollowDialog dialog = FollowDialog.newInstance(user,room);
			  final ILiveRoomActivity owner = (ILiveRoomActivity) ownerTmp;   
			  FragmentManager fm = null;
			  if(owner.getSimpleLiveRoomFragment() != null){
				  fm = owner.getSimpleLiveRoomFragment()
						  .getChildFragmentManager();
			  }else if(owner.getLiveRoomAgoraFragment() != null){
				  fm = owner.getLiveRoomAgoraFragment()
						  .getChildFragmentManager();
			  }else if(owner.getFullShowLiveRoomFragment() != null){
				  fm = owner.getFullShowLiveRoomFragment()
						  .getChildFragmentManager();
			  }
			  if(fm == null)
				  return;

			  dialog.setBarDarkFont(isLight);
			  dialog.show(fm, "FollowDialog");
			  // Auto-dismiss is optional: item.duration is in seconds, so "5" gives 5000 ms. A
			  // null item (the three-argument overload passes null) or a null or non-numeric
			  // duration throws inside the try and leaves -1. That, like any value of 0 or less,
			  // returns here, so the dialog stays open until it is closed some other way.
			  int duration = -1;
			  try {
				  // duration is given in seconds
				  duration = Integer.valueOf(item.duration) * 1000;
			  }catch (Exception e){}
			  if (duration <= 0){
				  return;
			  }
			  // The handler uses the calling thread's looper, so the delayed dismiss runs on that
			  // thread.
			  Handler handler = new Handler(Looper.myLooper());
			  handler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
					  // The visibility check skips a dialog that has already been closed.
					  // dismissAllowingStateLoss still works after the activity has saved its
					  // state, where a plain dismiss would throw.
					  if (dialog.isVisible()){
						  dialog.dismissAllowingStateLoss();
					  }
				  }
			  }, duration);
		  }
	  }

	/**
	 * Touches no dialog directly: it only posts a close event on the default EventBus, so it has
	 * effect only where a subscriber handles TYPE_CLOSE_USER_IFNO_DIALOG.
	 */
	public static void dismissUserDialog() {
		EventBus.getDefault().post(new UIEvent(UIEvent.TYPE_CLOSE_USER_IFNO_DIALOG));
	}

	/**
	 * Closes the user card as dismissUserDialog does. It returns false: an open card takes the back
	 * key itself, so a back key that reaches the caller has closed nothing here.
	 */
	public static boolean finishDialog() {
		dismissUserDialog();
		return false;
	}
}
