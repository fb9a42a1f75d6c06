/*
 * Reuses the parent's fcid parameter and "ok" parsing, but enableDown and disableDown send the
 * hepai enable and disable keys instead.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;

public class VideoHePaiPermisionObj extends VideoDownPermisionObj {

	public void enableDown(String id) {
		this.fcid = id;
		doAPI(APIKey.APIKEY_WEIBO_ENABLE_HEPAI);
	}

	public void disableDown(String id) {
		this.fcid = id;
		doAPI(APIKey.APIKEY_WEIBO_DISABLE_HEPAI);
	}

}
