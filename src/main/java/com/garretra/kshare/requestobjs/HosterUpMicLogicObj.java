/*
 * Sends three room host-mic requests: invite, accept and refuse. Each carries the session token as
 * "sig" and the room id as "rid". Each request method stores its arguments in fields before doAPI,
 * and parseIn reads them from there; parseOut only checks the response for an error.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONObject;

public class HosterUpMicLogicObj extends RequestObj implements RequestObjParse {

	@Override
	public void parseIn(APIKey apikey, List<KURL> kurls, Object obj) {
		KURL kurl = kurls.get(0);

		// Only the invite request adds "uid"; accept and refuse, the latter through the final
		// branch, send the same parameters.
		if (apikey == APIKey.APIKEY_INVITE_HOST_MIC) {

			kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
		
			kurl.getParameter.put("rid", rid);
			kurl.getParameter.put("uid", uid);
  

		} else if (apikey == APIKey.APIKEY_ACCEPT_HOST_MIC) {
			kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
			kurl.getParameter.put("rid", rid);

		} else {
			kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
			kurl.getParameter.put("rid", rid);
		}

	}
	private String rid;
	private String uid;

	/** 主播(多人)带唱或卖歌--邀请上麦
	 */
	public void requestInviteHostMic(String rid,String uid) {
		this.rid=rid;
		this.uid=uid;
		doAPI(APIKey.APIKEY_INVITE_HOST_MIC);
	}

	/** 主播(多人)带唱或卖歌--接受上麦
	 */
	public void requestAcceptHostMic(String rid) {
		this.rid=rid;
		doAPI(APIKey.APIKEY_ACCEPT_HOST_MIC);
	}

	/** 主播(多人)带唱或卖歌--拒绝上麦
	 */
	public void requestRefuseHostMic(String rid) {
		this.rid=rid;
		doAPI(APIKey.APIKEY_REFUSE_HOST_MIC);
	}

	@Override
	public void parseOut(APIKey apikey, Object obj) {
		try {

			JSONObject jobj = null;
			if (obj instanceof String)
				jobj = new JSONObject((String) obj);
			else
				jobj = (JSONObject) obj;
			if (parseError(jobj))
				return;

		} catch (Exception err) {
		}
	}
}
