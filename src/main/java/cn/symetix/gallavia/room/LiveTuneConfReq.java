/*
 * Builds the tune_conf request: an empty or null tune_conf selects the GET key and a non-empty one
 * the SET key. parseIn then adds the session signature, plus the value when there is one.
 */
package cn.symetix.gallavia.room;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.io.Serializable;
import java.util.List;

public abstract class LiveTuneConfReq extends RequestObj implements
		RequestObjParse, Serializable {

	final String tune_conf;

	public LiveTuneConfReq(String tune_conf) {
		super();
		this.tune_conf = tune_conf;
	}


	public void doAPI() {
		// Anonymous accounts skip the call, so no key is chosen.
		if (Session.getCurrentAccount().isAnonymous()) {
			return;
		}
		doAPI(TextUtils.isEmpty(tune_conf) ? APIKey.APIKEY_TUNE_CONF_GET : APIKey.APIKEY_TUNE_CONF_SET);
	}


	@Override
	public void parseIn(APIKey key, List<KURL> kurls, Object obj) {
		// Only the first KURL is filled, so kurls must not be empty; the token goes into the query
		// as sig for both keys.
		KURL kurl = kurls.get(0);
		kurl.getParameter.put("sig", Session.getCurrentAccount().mToken);
		if (!TextUtils.isEmpty(tune_conf))
			kurl.postParameter.put("tune_conf", tune_conf);
	}
	

}
