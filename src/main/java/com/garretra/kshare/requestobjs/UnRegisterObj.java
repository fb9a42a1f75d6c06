/*
 * Requests account deletion with an SMS code and phone number, or cancels a pending deletion for a
 * uid. doUnRegister and cancelUnRegister store their arguments and then call doAPI with their own
 * key; parseIn and parseOut branch on that key.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONObject;

public class UnRegisterObj extends RequestObj implements RequestObjParse {
	
	// 注销账号
	private String smsCode;
	private String phone;
	private String deadline;
	// 撤销注销
	private String uid;

	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object extra) {
		// The deletion call sends code and phone in the query and the session token as sig in the
		// POST body; any other key sends only uid.
		KURL url = urls.get(0);
		if (key == APIKey.APIKEY_COMMON_UNREGISTER) {
			url.getParameter.put("code", smsCode);
			url.getParameter.put("phone", phone);
			url.postParameter.put("sig", Session.getCurrentAccount().mToken);
		} else {
			url.getParameter.put("uid", uid);
		}
	}

	@Override
	public void parseOut(APIKey key, Object obj) {
		JSONObject result = null;
		try {
			// The reply may come as text or as an already parsed JSONObject; any exception here is
			// ignored and leaves the fields unchanged.
			if (obj instanceof String)
				result = new JSONObject((String) obj);
			else
				result = (JSONObject) obj;
			switch (key) {
			case APIKEY_COMMON_UNREGISTER:
				parseDoUnRegister(result);
				break;
			case APIKEY_COMMON_CANCEL_UNREGISTER:
				parseCancleRegisterResult(result);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			
		}
		
	}

	public void doUnRegister(String smsCode,String phone){
		this.smsCode = smsCode;
		this.phone = phone;
		this.doAPI(APIKey.APIKEY_COMMON_UNREGISTER);
	}
	
	private void parseDoUnRegister(JSONObject result){
		boolean rets = parseError(result);
		// deadline is read only when parseError reports no error.
		if (!rets) {
			deadline = result.optString("deadline");
		}
	}
	
	public void cancelUnRegister(String uid){
		this.uid = uid;
		this.doAPI(APIKey.APIKEY_COMMON_CANCEL_UNREGISTER);
	}

	public void parseCancleRegisterResult(JSONObject result) {
		
	}

	
}
