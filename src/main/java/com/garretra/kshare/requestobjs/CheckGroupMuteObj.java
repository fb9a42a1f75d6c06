/*
 * Sends a group mute check request. parseIn adds the current account token as the "sig" GET
 * parameter, and parseOut accepts the reply as either a String or a JSONObject. It stops on
 * parseError and otherwise keeps the "result" string for getResult().
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckGroupMuteObj extends RequestObj implements RequestObjParse {
	
	private String result;
	
	public CheckGroupMuteObj () {
		
	}
	
	public void requestCheckGroupMute(){
		doAPI(APIKey.APIKEY_CHECK_GROUP_MUTE);
	}
	
	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object obj) {
		KURL kurl = urls.get(0);
		kurl.getParameter.put("sig", Session.getCurrentAccount().mToken);
	}
	
	@Override
	public void parseOut(APIKey key, Object retCode) {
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
			// result stays null when the reply has an error, lacks "result" or fails to parse.
			if (jsonObject.has("result")) {
				result =  jsonObject.optString("result");
			}
		} catch (JSONException e) {
				e.printStackTrace();
		}
	}

	public String getResult() {
		return result;
	}

}
