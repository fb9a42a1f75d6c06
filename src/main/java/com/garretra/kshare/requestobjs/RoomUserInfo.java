/*
 * Requests a live user's details for uid and rid and keeps them in user.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.API.APIKey;

import org.json.JSONObject;

public class RoomUserInfo extends RequestObj {

	
	public String uid;
	public String rid;
	public User user;
	
	public RoomUserInfo()
	{
		
	}
	
	public void getRoomUserInfo()
	{
		doAPI(APIKey.APIKey_LIVE_USERINFO);
	}
	/**
	 * Reuses the existing User, creating one only when none is held.
	 */
	public void parseOut( JSONObject obj) {
		if(user == null)
		{
			user = new User();
		}
		user.parseUser(obj);
	}
}
