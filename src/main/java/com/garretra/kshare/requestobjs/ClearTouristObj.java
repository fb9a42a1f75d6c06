/*
 * Sends a request to clear guests for the room id given to clearTourist(). parseIn puts rid in the
 * GET parameters and the account token as "sig" in the POST body. parseOut shows a toast on the
 * Activity only when the reply's result is "ok".
 */
package com.garretra.kshare.requestobjs;

import android.app.Activity;

import cn.symetix.gallavia.main.takephoto.LogUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearTouristObj extends RequestObj implements RequestObjParse {
	private String rid;
	private Activity mActivity;
	public ClearTouristObj(Activity mActivity) {
		this.mActivity = mActivity;
	}
	
	public void clearTourist(String rid) {
		this.rid = rid;
		// rid must be set before doAPI, because parseIn reads it while the request is built.
		doAPI(APIKey.APIKEY_CLEAR_GUEST);
	}
	
	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object obj) {
		KURL kurl = urls.get(0);
		kurl.getParameter.put("rid", rid);
		kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
	}
	
	@Override
	public void parseOut(APIKey key, Object retCode) {
		LogUtils.i("ClearTouristObj","retValue=" + retCode);
		try {
			JSONObject jsonObject = null;
			if(retCode instanceof String ) {
				jsonObject = new JSONObject((String)retCode);
			} else {
				jsonObject = (JSONObject) retCode;
			}
			if (parseError(jsonObject)) {
				return;
			}
			// Any other result value, or a reply that fails parseError, produces no message.
			if("ok".equals(jsonObject.optString("result"))) {
				ToastUtils.show(mActivity, "已清除");
			}
		} catch (JSONException e) {
				e.printStackTrace();
		}
	}

}
