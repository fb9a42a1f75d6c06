/*
 * Sends host-mic and guest-mic relationship requests for a user in a room, picking the request
 * from an integer action code. For codes 9 and 10 it first checks whether the user is already on
 * the mic in a live-room activity; if so, it shows an error toast and sends nothing. Otherwise it
 * builds one UserRelationship request. That request's listener toasts a success message chosen by
 * API key, or the server error string on failure. Codes 9 and 10 toggle host-mic membership, 1000
 * invites a guest mic and 1001 deletes a VIP mic.
 */
package cn.symetix.gallavia.utils;

import android.app.Activity;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.RoomUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.Toaster;

public class RelationUtils {
	
	public static void addOrDelHostMic(final int what, final Activity activity, Room room, User user, String rid) {
		if(null != user)
		{
			// -1 means no error; any other value is a string resource that is shown instead of
			// sending a request.
			int errorMsg = -1;
			switch(what)
			{
			case 10:
			case 9:
				// Only an ILiveRoomActivity can report whether the user is on the mic; any other
				// activity passes this check.
				if(activity instanceof ILiveRoomActivity && ((ILiveRoomActivity) activity).isInMic(user.mUid)) {
					errorMsg = R.string.set_hostmic_error_inmic;
				}
				break;
			}
			if(-1 != errorMsg)
			{
				Toaster.showLongToast(errorMsg);
				return;
			}
		}
		
		UserRelationship rel = new UserRelationship();
		rel.setListener(new SimpleRequestListener(){

			@Override
			public void onRequestFinished(RequestObj req) {
				super.onRequestFinished(req);
				// Each of the four handled API keys gets its own success toast; any other key
				// finishes silently.
				switch(req.getAPIKey())
				{
				case APIKey_Add_HostMic:
					Toaster.showLongToast("添加操作成功");
					break;
				case APIKey_Del_HostMic:
					Toaster.showLongToast("删除操作成功");
					break;
				case APIKEY_invite_guest_mic:
					Toaster.showLongToast(KShareApplication.getInstance().getString(R.string.songtype_invited));
					break;
				case APIKEY_delete_guest_mic:
					Toaster.showLongToast("删除操作成功");
					break;
				}
			}

			@Override
			public void onRequestFailed(RequestObj req) {
				super.onRequestFailed(req);
				Toaster.showLongToast(ContextError.getErrorString(req.getErrno(), req.getErrObj()));
			}
			
		});
		switch(what)
		{

			case 10:
			case 9:
				// If the user already has the host mic it is removed, otherwise it is added. If
				// the room lacks host-mic support or the user is null, control reaches the break
				// and no request is sent.
				if(RoomUtils.isSupportHostMic(room) && null != user) {
					if (RoomUtils.isHostMic(room, user.mUid))
						rel.delHostMic(user.mUid, rid);
					else
						rel.addHostMic(user.mUid, rid);
					return;
				}
				break;
			case 1000:
				rel.inviteGuestMic(user.mUid, room);
				return;
			case 1001:
				rel.delVIPMic(activity, user.mUid, rid);
				break;
		}
	}

}
