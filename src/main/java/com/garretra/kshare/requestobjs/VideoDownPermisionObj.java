/*
 * Turns download permission for one item on or off. Each setter stores fcid and picks the API key,
 * parseIn sends fcid as a query parameter with the account token as sig, and parseOut sets isOK
 * when the reply's result is "ok".
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownPermisionObj extends RequestObj implements
		RequestObjParse {

	/**
	 * parseOut only ever sets this to true, so a reused instance stays true until setOK(false) is
	 * called.
	 */
	protected boolean isOK;
	/**
	 * Protected so that subclasses can set it before reusing parseIn with their own keys.
	 */
	protected String fcid;

	public void enableDown(String id) {
		fcid = id;
		doAPI(APIKey.APIKEY_WEIBO_ENABLE_DOWNLOAD);
	}

	public void disableDown(String id) {
		fcid = id;
		doAPI(APIKey.APIKEY_WEIBO_DISABLE_DOWNLOAD);
	}

	@Override
	public void parseIn(APIKey apiKey, List<KURL> kurls, Object param) {
		KURL kurl = kurls.get(0);
		kurl.getParameter.put("fcid", fcid);
		kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
	}

	@Override
	public void parseOut(APIKey apiKey, Object resultObj) {
		try {
			JSONObject result;
			if (resultObj instanceof String) {
				result = new JSONObject((String) resultObj);
			} else {
				result = (JSONObject) resultObj;
			}
			if (parseError(result)) {
				return;
			}
			if (TextUtils.equals("ok", "" + result.optString("result"))) {
				isOK = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public boolean isOK() {
		return isOK;
	}

	public void setOK(boolean isOK) {
		this.isOK = isOK;
	}

}
