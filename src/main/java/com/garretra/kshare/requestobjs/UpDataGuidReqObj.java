/*
 * Sends the device GUID with the session token to the set-GUID API: updataGuid() starts the call,
 * parseIn fills the query guid and the POST sig, and the reply is not read.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.log.SystemDevice;

import java.util.List;

public class UpDataGuidReqObj extends RequestObj implements RequestObjParse {
	public void updataGuid(){
		doAPI(APIKey.APIKEY_USER_SET_GUID);
	}
	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object extra) {
		KURL url = urls.get(0);
		url.getParameter.put("guid", SystemDevice.getInstance().getDeviceGuid());
		url.postParameter.put("sig", Session.getCurrentAccount().mToken);
	}

	@Override
	public void parseOut(APIKey key, Object result) {
		
	}
}
