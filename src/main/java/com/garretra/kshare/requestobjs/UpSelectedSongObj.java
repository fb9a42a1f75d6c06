/*
 * Puts the bzid and time fields into the query string of the first URL for whatever key doAPI is
 * called with; the reply is not read.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import java.util.List;

public class UpSelectedSongObj extends RequestObj implements RequestObjParse {

	private String bzid;
	private String time;

	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object extra) {
		KURL url = urls.get(0);
		url.getParameter.put("bzid", bzid);
		url.getParameter.put("time", time);
	}

	@Override
	public void parseOut(APIKey key, Object result) {

	}

}
