/*
 * Parses family club events from the socket: the "op" field picks a ClubMessageType, which the
 * result or src field may refine, and the same JSON object also fills the acting user and the
 * club.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class ClubMessage extends LiveMessage{
	
	public static enum ClubMessageType {
		JOIN("join"),
		LEAVE("leave"),
		DISSOLVE("dissolve"),
		APPLY("apply"),
		APPLY_RESULT("apply_result"),
		/**
		 * 拒绝申请
		 */
		APPLY_DISAGREE("__apply_disagree"),
		/**
		 * 同意申请
		 */
		APPLY_AGREE("__apply_agree"),
		/**
		 * 用户主动退出家族
		 */
		LEAVE_By_User("__leave_user"),
		/**
		 * 被族长踢出家族
		 */
		LEAVE_By_Admin("__leave_admin"),
		NO_SURPORT("__no_surport");
		
		/**
		 * The constructor runs after the mKey initializer, so every constant keeps the key it
		 * passes.
		 */
		private ClubMessageType(String key) {
			this.mKey = key;
		}
		
		private String mKey = "__no_surport";
		
		
		
		/**
		 * Matching ignores case; empty or unknown ops give NO_SURPORT.
		 */
		public static ClubMessageType getClubMessageType(String key) {
			if(TextUtils.isEmpty(key))
				return NO_SURPORT;
			
			for(ClubMessageType type : ClubMessageType.values()) {
				if(type.mKey.equalsIgnoreCase(key))
					return type;
			}
			return NO_SURPORT;
		}
	};
	
	public ClubMessage(Room room) {
		super(room);
		mKey = MessageKey.Message_Family;
	}
	
	public ClubMessageType mType = ClubMessageType.NO_SURPORT;
	public PanelType mPanel = PanelType.Public;
	public String mMsg = "";
	public User mClubUser;
	public Club mClub;

	@Override
	public void parseOut(JSONObject dic) {
		super.parseOut(dic);
		
		// An empty object leaves every club field unchanged.
		if(dic == null || dic.length() == 0)
			return;
		
		mType = ClubMessageType.getClubMessageType(dic.optString("op"));
		// apply_result becomes APPLY_AGREE for result "allow" and APPLY_DISAGREE for "deny"; any
		// other result keeps APPLY_RESULT.
		if(mType == ClubMessageType.APPLY_RESULT) {
			String result = dic.optString("result", "");
			if(result.equalsIgnoreCase("allow")) {
				mType = ClubMessageType.APPLY_AGREE;
			}
			
			if(result.equalsIgnoreCase("deny")) {
				mType = ClubMessageType.APPLY_DISAGREE;
			}
		}
		
		// leave is split the same way by src: "user" gives LEAVE_By_User, "admin" gives
		// LEAVE_By_Admin, others stay LEAVE.
		if(mType == ClubMessageType.LEAVE) {
			String src = dic.optString("src", "");
			if(src.equalsIgnoreCase("user")) {
				mType = ClubMessageType.LEAVE_By_User;
			}
			
			if(src.equalsIgnoreCase("admin")) {
				mType = ClubMessageType.LEAVE_By_Admin;
			}
		}
		mMsg = dic.optString("text", "");
		mPanel = PanelType.getType(dic.optString("panel", ""));
		if(mClubUser != null) {
			mClubUser = null;
		}
		// The user and the club are both parsed from the top-level object, not from nested fields;
		// each call replaces them with new instances.
		mClubUser = new User();
		mClubUser.parseUser(dic);
		
		if(mClub != null) {
			mClub = null;
		}
		
		mClub = new Club();
		mClub.parseClub(dic, false);
	}
	
}
