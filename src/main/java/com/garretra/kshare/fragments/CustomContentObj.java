/*
 * Request base class whose parseIn adds the current account's token as the sig parameter of the
 * first URL in the list.
 */
package com.garretra.kshare.fragments;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.io.Serializable;
import java.util.List;

abstract class CustomContentObj extends RequestObj implements RequestObjParse, Serializable {
	@Override
	public void parseIn(APIKey apikey, List<KURL> urlList, Object obj) {
		// Assumes a non-empty list and a current account; only the first URL gets the token.
		KURL url = urlList.get(0);
		url.getParameter.put("sig", Session.getCurrentAccount().mToken);
	}
}
