/*
 * Asks the server whether a name passes its check: startCheck stores the text and sends the
 * request, parseIn posts it as "name", and parseOut records the "result" string, which isOk
 * compares with "ok".
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import java.util.List;

import org.json.JSONObject;

public class SensitiveWordCheckObj extends RequestObj implements RequestObjParse {

	private String name;
	private String restult;

	public void startCheck(String content) {
		this.name = content;
		doAPI(APIKey.APIKEY_CHECK_FAMILY_NAME);

	}

	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object o) {
		KURL url = urls.get(0);
		url.postParameter.put("name", name);
	}

	@Override
	public void parseOut(APIKey key, Object o) {
		try {
			JSONObject dataobject = null;
			if (o instanceof String) {
				dataobject = new JSONObject((String) o);
			} else {
				dataobject = (JSONObject) o;
			}

			if (this.parseError(dataobject))
				return;
			// Any parse failure is swallowed and the earlier result kept, so isOk reflects the
			// last response that parsed.
			restult = dataobject.optString("result");

		} catch (Exception e) {
		}
	}

	public boolean isOk() {

		return "ok".equals(restult);
	}

}
