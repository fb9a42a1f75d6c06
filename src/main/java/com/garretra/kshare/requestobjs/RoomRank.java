/*
 * Carries the user, room and optional mid ids for the song score and fixed room rank requests,
 * with mUser and mUsers receiving results.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.API.APIKey;

import java.util.ArrayList;
import java.util.List;

public class RoomRank extends RequestObj{


	public String mRid;
	public String mUid;
	public String mMid;
	public User mUser = null;
	public List<User> mUsers = new ArrayList<User>();

	public RoomRank(String uid, String rid) {
		mRid = rid;
		mUid = uid;
		// The two-argument form leaves mid empty rather than null.
		mMid = "";
	}

	public RoomRank(String uid, String rid, String mid) {
		mRid = rid;
		mUid = uid;
		mMid = mid;
	}

	public void getSongScore() {
		doAPI(APIKey.APIKey_GetRoomSongScore);
	}

	public void getRoomRank() {
		doAPI(APIKey.APIKey_GetFixedRoomRank);
	}

	public void addUser(User user) {
		// Recreates the list if it was set to null.
		if(mUsers == null) {
			mUsers = new ArrayList<User>();
		}
		mUsers.add(user);
	}
}
