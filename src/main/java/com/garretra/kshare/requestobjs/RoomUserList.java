/*
 * Pages through user lists for rooms, clubs, mics and invites, with type choosing the API for each
 * page. getNextPage empties the main and VIP lists before its request, and refreshPage restarts
 * from page_next 0; callers read mUserList through get, getLast and length. The admin, super admin
 * and peerage lists, the owners and lianmaiBean are exposed only as fields and are not reset by
 * clear.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.room.message.LianmaiBean;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.API.APIKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomUserList extends RequestObj implements Serializable{
	private static final long serialVersionUID = 3906854739193565822L;
	public LianmaiBean lianmaiBean = new LianmaiBean();
	public List<User> mUserList = new ArrayList<User>();
	public List<User> mAdminUserList = new ArrayList<User>();
	public List<User> mSuperAdminList = new ArrayList<User>();
	public List<User> mVipUserList = new ArrayList<User>();
	public List<User> mPeerageUserList = new ArrayList<User>();
	public User mOwner = null;
	public User cpowner = null;

	public int total = 0;
	public int count = 20;
	public int page_count = 1;
	public int page = 0;

	public int page_next = 0;

	public int page_previous = 0;
	public int offset = 0;
	public int limit = 1;
	public int guest = 0;
	public String roomid;
	public String clubid;

	public static enum UserListType {
		GetMics, GetUsers,GetFriendsRoom, GetRecommentRoom,GetFirendsInRoom,
		Club_Apply_List, Club_User_List, GetMultiReqMics,None, JingXuanHot, InviteUsers,  GetSongs
	}

	public UserListType type = UserListType.GetUsers;

	public String id_max = null;
	
	public String thirdType=null;
	
	public boolean isFirstLoading=true;

	public boolean isStartForResult = false;

	public boolean isAllowMic = false;
	public String forbidreason = "";
	public boolean isControlMic = false;
	public String hotUserTitle="";
	public String recordTime="";
	public RoomUserList(UserListType type) {
		this.type = type;
	}

	/**
	 * Same rule as the room list: page_count 1 > page 0 allows the first load, and equal values
	 * stop paging.
	 */
	public boolean canDoNext() {
		return page_count > page;
	}

	public void getNextPage() {
		clear();
		// None has no case, so for it the call only clears the lists.
		switch (type) {
		case GetMics:
			doAPI(APIKey.APIKey_Room_GetMices);
			break;
		case GetUsers:
			doAPI(APIKey.APIKey_Room_GetUsers);
			break;
		case GetFriendsRoom:
			doAPI(APIKey.APIKey_Friends_ROOM);
			break;
		case GetRecommentRoom:
			doAPI(APIKey.APIKey_Friends_Recommend_ROOM);
			break;
		case GetFirendsInRoom:
			doAPI(APIKey.APIKey_Friends_In_ROOM);
			break;

		case Club_Apply_List:
			doAPI(APIKey.APIKey_Club_Apply_List);
			break;
		case Club_User_List:
			doAPI(APIKey.APIKey_Club_User_List);
			break;
		case GetMultiReqMics:
			doAPI(APIKey.APIKey_Room_Multi_GetMices);
			break;
		case JingXuanHot:
			doAPI(APIKey.APIKey_JingXuan_HotUser);
			break;
		case InviteUsers:
			// Uses one of two API keys, picked by LiveRoomShareObject.isZhuBoFullLiveRoom() at the
			// time of each page request.
			doAPI(LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom() ? APIKey.APIKey_Room_Invite_Users : APIKey.APIKey_Room_Invite_Users2);
			break;
		
		case GetSongs:
			doAPI(APIKey.APIKey_Live_GET_SONGS);
			break;
		}
	}

	/**
	 * Issues the recommended-room request directly, whatever type is set and without clearing the
	 * lists.
	 */
	public void getRecommendRoom() {
		doAPI(APIKey.APIKey_Friends_Recommend_ROOM);
	}
	
	public void refreshPage() {
		page_next = 0;
		isFirstLoading = true;
		clear();
		getNextPage();
	}

	public void add(User room) {
		mUserList.add(room);
	}

	public void clear() {
		mUserList.clear();
		mVipUserList.clear();
	}

	public List<User> getList() {
		return mUserList;
	}

	public User get(int idx) {
		return mUserList.get(idx);
	}

	/**
	 * Throws IndexOutOfBoundsException when the list is empty.
	 */
	public User getLast() {
		return mUserList.get(mUserList.size() - 1);
	}

	public int length() {
		return mUserList.size();
	}

	/**
	 * Fills the existing bean in place rather than replacing it.
	 */
	public void parseLianmaiBean(JSONObject obj)
	{
		lianmaiBean.parseJson(obj);
	}
}
