/*
 * Requests the private-message setup for a target user and keeps the returned alert message.
 * initPrivateMsg must set toUid before doAPI, because parseIn reads it into the to_uid query
 * parameter alongside the account signature.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONObject;

public class PrivacyObj extends RequestObj implements RequestObjParse {

	private String toUid;
	private String alert_msg;

	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object obj) {
		KURL url = urls.get(0);
		url.getParameter.put("to_uid", toUid);
		url.postParameter.put("sig", Session.getCurrentAccount().mToken);
	}

	@Override
	public void parseOut(APIKey key, Object obj) {

		try {
			JSONObject object = (obj instanceof String) ? new JSONObject(
					(String) obj) : (JSONObject) obj;
			if (parseError(object))
				return;

			String result = object.optString("result");
			// alert_msg changes only on a result of "ok"; any other result, or any exception while
			// parsing, leaves it as it was.
			if ("ok".equals(result)) {
				alert_msg = object.optString("alert_msg");
			}

		} catch (Exception e) {
		}
	}

	public void initPrivateMsg(String toUid) {
		this.toUid = toUid;
		this.doAPI(APIKey.APIKEY_HALL_INIT_PRIVACY_MSG);
	}

	public String getAlert_msg() {
		return alert_msg;
	}

	public void setAlert_msg(String alert_msg) {
		this.alert_msg = alert_msg;
	}
}
