/*
 * Fetches a list of screen-pop items. requestPopData sends the request, parseIn adds the current
 * account token as the "sig" post parameter, and parseOut turns each object in the response's
 * "result" array into a GuangChang.Item, which callers then read through getItems.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenPopObj extends RequestObj implements RequestObjParse {

	/**
	 * Refilled by parseOut only when a response carries a "result" key; an error response or one
	 * without that key leaves the previous items in place.
	 */
	private List<GuangChang.Item> items = new ArrayList<GuangChang.Item>();

	public ScreenPopObj() {
	
	}


	public void requestPopData() {
		doAPI(APIKey.APIKEY_COMMON_SCREEN_POP);
	}

	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object o) {
		KURL url = urls.get(0);
		url.postParameter.put("sig", Session.getCurrentAccount().mToken);
	}

	@Override
	public void parseOut(APIKey key, Object o) {
		try {
			JSONObject dataobject = null;
			// The response may arrive as raw text or as an already parsed object, so both forms
			// are accepted.
			if (o instanceof String) {
				dataobject = new JSONObject((String) o);
			} else {
				dataobject = (JSONObject) o;
			}

			if (this.parseError(dataobject))
				return;
			if (dataobject.has("result")) {
				items.clear();
				JSONArray numbers = dataobject.optJSONArray("result");
				if (numbers.length() > 0) {
					
					for (int i = 0; i < numbers.length(); i++) {
						JSONObject dataInfo = numbers.optJSONObject(i);
						// Entries that are not JSON objects are skipped rather than added as empty
						// items.
						if (dataInfo != null) {
							GuangChang.Item entity  = new GuangChang.Item();
							entity.parseOut(dataInfo);
							items.add(entity);
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<GuangChang.Item> getItems() {
		return items;
	}
}
