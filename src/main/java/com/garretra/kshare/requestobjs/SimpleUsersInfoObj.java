/*
 * Fetches user details in batches and caches them in a static uid-to-User map shared across the
 * process. requestUsersInfo removes empty and already cached uids from the caller's list in place,
 * keeps the rest for parseIn, which joins them into the "uids" query parameter, and starts the
 * request. parseOut adds each user in the response's "result" object to the cache without
 * replacing existing entries. The caller's listener hears of a finished request only when its
 * errno is -1000; getUserInfo, containsKey, putUser and clearUser use the cache directly.
 */
package com.garretra.kshare.requestobjs;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量获取用户信息 去重解析
 */
public class SimpleUsersInfoObj extends RequestObj implements RequestObjParse {

	private static String TAG = "SimpleUsersInfoObj";
	private List<String> uidsList;
	private static HashMap<String, User> Users = new HashMap<String, User>();

	public void requestUsersInfo(List<String> uids, final SimpleRequestListener listener) {
		if (uids == null || uids.size() == 0)
			return;
		Iterator<String> iterator = uids.iterator();
		while (iterator.hasNext()) {
			String uid = iterator.next();
			// The caller's list is changed in place: ["a", "", "b"] with "b" cached leaves ["a"].
			if (TextUtils.isEmpty(uid) || Users.containsKey(uid)) {
				iterator.remove();
			}
		}
		// When every uid was removed, no request is sent and the listener is never called.
		if (uids.size() > 0) {
			uidsList = uids;
			setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj request) {
					super.onRequestFinished(request);
					// Only errno -1000 is forwarded to the caller's listener; other finished
					// requests stop here.
					if (request.getErrno() == -1000) {
						if(listener != null){
							listener.onRequestFinished(request);
						}
					}
				}
			});
			doAPI(APIKey.APIKEY_USER_USERS);
		}
	}

	public static void putUser(String uid, User user) {
		Users.put(uid, user);
	}

	public static void clearUser() {
		Users.clear();
	}

	public static User getUserInfo(String uid) {
		if (TextUtils.isEmpty(uid))
			return null;
		if (Users.containsKey(uid)) {
			return Users.get(uid);
		}
		return null;
	}

	public static boolean containsKey(String uid) {
		return Users.containsKey(uid);
	}

	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object o) {
		KURL url = urls.get(0);

		SpannableStringBuilder sb = new SpannableStringBuilder();
		if (uidsList != null && uidsList.size() > 0) {
			for (String uid : uidsList) {
				if (!TextUtils.isEmpty(uid)) {
					sb.append(uid).append(",");
				}
			}
			String paramUids = sb.toString();
			if (!TextUtils.isEmpty(paramUids)) {
				// Drops the trailing comma, so "a,b," becomes "a,b".
				paramUids = paramUids.substring(0,paramUids.lastIndexOf(','));
				ULog.d(TAG, "paramUids==" + paramUids);
				url.getParameter.put("uids", paramUids);
			}
		}

	}

	@Override
	public void parseOut(APIKey key, Object o) {
		try {
			JSONObject dataobject = null;
			if (o instanceof String) {
				dataobject = new JSONObject((String) o);
			} else {
				dataobject = (JSONObject) o;
			}

			if (this.parseError(dataobject))
				return;
			if (dataobject.has("result")) {
				JSONObject result = dataobject.optJSONObject("result");
				if (result != null) {
					Iterator<String> iterator = result.keys();
					while (iterator.hasNext()) {
						String next = iterator.next();
						// Existing cache entries are kept, so users stored through putUser are not
						// overwritten by a later batch.
						if (!Users.containsKey(next)) {
							// A uid whose value is not an object is cached as null, so containsKey
							// is then true while getUserInfo returns null.
							User user = parseUserInfoJson(result.optJSONObject(next));
							Users.put(next,  user);
						}

					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private User parseUserInfoJson(JSONObject json) {
		if (json != null) {
			return User.parseFromJson(json);
		}
		return null;
	}

}
