/*
 * Keeps process-wide lookup tables about users: the uids the current account follows, system user
 * uids, replyable system uids and service uids, plus a shared RoomProperty. isMyFollow and
 * isSystemUser reload their tables through initSimpleUids and initSimpleSystemUids before
 * answering when needed, and each loader issues the same API twice on one object with different
 * cache and sync settings. Instance methods such as getFriends send single requests.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleUserList extends RequestObj {

	public List<SimpleUser> mUsers = new ArrayList<SimpleUser>(0);
	private static String mTag = "";
	public static HashMap<String, String> mUids = new HashMap<String, String>();//我关注的人
	/**
	 * Uid of the account mUids was loaded for; isMyFollow reloads when the current account's uid
	 * differs, ignoring case. Starting as "null" makes the first call reload for any ordinary uid.
	 */
	private static String mUid = "null";
	/**
	 * While this is false, isSystemUser calls initSimpleSystemUids on every lookup.
	 */
	public static boolean isGetSystemed = false;
	public static HashMap<String, String> mSystemUids = new HashMap<String, String>();
	public static List<String> replyableSysUids = new ArrayList<String>();	//可回复的系统服务Uids
	public static List<String> mServiceUids = new ArrayList<String>();		//系统服务的Uids
	/**
	 * Shared room properties: ServerLog reads its log_level, and initServiceUids copies its
	 * serviceIdList into mServiceUids.
	 */
	public static RoomProperty roomProperty = new RoomProperty();

	
	public static List<String> getServiceUids() {
		return mServiceUids;
	}
	
	/**
	 * 判断该uid是否在我的关注里
	 * 
	 * @param uid
	 * @return
	 */
	public static boolean isMyFollow(String uid) {
		if (Session.getCurrentAccount().uid.equalsIgnoreCase(mUid)) {
			return mUids.containsKey(uid);
		} else
			initSimpleUids();
		return mUids.containsKey(uid);
	}
	
	/**
	 * 判断该uid是否为系统用户
	 * 
	 * @param uid
	 * @return
	 */
	public static boolean isSystemUser(String uid){
		if (isGetSystemed) {
			return mSystemUids.containsKey(uid) || getServiceUids().contains(uid);
		}else {
			initSimpleSystemUids();
			return mSystemUids.containsKey(uid) || getServiceUids().contains(uid);
		}
		
	}
	
	/**
	 * 判断该系统用户是否可回复
	 * 
	 * @param uid
	 * @return
	 */
	public static boolean isReplyableSysUids(String uid){
		return replyableSysUids.contains(uid);
		
	}

	public SimpleUserList() {
		
	}

	public static void initSimpleUids() {
		// Resetting records the current uid, so later isMyFollow calls for this account skip the
		// reload.
		cleanSimpleUids();
		SimpleUserList simpleUserList = new SimpleUserList();
		// The first request is synchronous and uses only the cache, so it completes before the
		// method goes on.
		simpleUserList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_OnlyUseCache);
		simpleUserList.setSynchronous(true);
		simpleUserList.doAPI(APIKey.APIKey_UserFollowList_Short);
		// The same object is then reused for an asynchronous request that falls back to the cache
		// on failure.
		simpleUserList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		simpleUserList.setSynchronous(false);
		simpleUserList.doAPI(APIKey.APIKey_UserFollowList_Short);
	}
	
	public static void initSimpleSystemUids(){
		mSystemUids.clear();
		SimpleUserList simpleUserList = new SimpleUserList();
		simpleUserList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_OnlyUseCache);
		simpleUserList.setSynchronous(true);
		simpleUserList.doAPI(APIKey.APIKey_SystemUserList_Short);
		simpleUserList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		simpleUserList.setSynchronous(false);
		simpleUserList.doAPI(APIKey.APIKey_SystemUserList_Short);
	}

	public static void initServiceUids() {
		mServiceUids.clear();
		roomProperty.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_AlwaysUseCache);
		roomProperty.getCommonProperty();
		roomProperty.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				// Replaces the list reference with roomProperty's serviceIdList when the request
				// finishes.
				mServiceUids = SimpleUserList.roomProperty.serviceIdList;
			}
		});
	}
	
	private static void cleanSimpleUids() {
		mTag = "";
		mUids.clear();
		mUid = Session.getCurrentAccount().uid;
	}

	/**
	 * mTag is static, so every instance reads and writes the same tag.
	 */
	public String getTag() {
		return mTag;
	}

	public void setTag(String tag) {
		mTag = tag;
	}
	
	public void getFriends(){
		this.doAPI(APIKey.APIKey_USER_FRIENDS);
	}

	public void getFriendUids() {
		this.doAPI(APIKey.APIKey_UserFollowList_Short);
	}

	/**
	 * An inner, non-static class, so each instance needs an enclosing SimpleUserList; strings
	 * start empty, gender at 0 and mPinyin as null.
	 */
	public class SimpleUser {
		public String mUid;
		public String mUserName;
		public String mNickName;
		public int mGender;
		public String mFace;
		public String mPinyin;

		public SimpleUser() {
			mUid = "";
			mUserName = "";
			mNickName = "";
			mGender = 0;
			mFace = "";
		}
	}

}
