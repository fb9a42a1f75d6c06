/*
 * Resolves a share key into its target: getRealContent(String) stores the key and sends the
 * request, parseIn posts it as "sharekey", and parseOut reads the "url" and "login" fields of the
 * "result" object, which callers read through getRealContent() and isLogin.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析短链接
 */
public class ShortLinkObj extends RequestObj implements RequestObjParse {

	private String mSharekey;
	private String realContent;
	private boolean login;

	/**
	 * 解析短链接得到真实内容
	 * 
	 * @param linkContent
	 */
	public void getRealContent(String linkContent) {
		mSharekey = linkContent;
		doAPI(APIKey.APIKEY_PARSE_SHAREKEY);
	}

	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object o) {
		KURL url = urls.get(0);
		url.postParameter.put("sharekey", mSharekey);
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
			if (dataobject.has("result")) {
				JSONObject dataInfo = dataobject.optJSONObject("result");
				if (dataInfo != null) {
					realContent = dataInfo.optString("url");
					// Only the string "1" sets login; a missing field or any other value leaves it
					// false.
					login = "1".equals(dataInfo.optString("login")) ? true : false;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getRealContent() {
		return realContent;
	}

	/**
	 * Resets to an empty string, not null, so later reads get "" until another response arrives.
	 */
	public void clearRealContent() {
		realContent = "";
	}

	public boolean isLogin() {
		return login;
	}
}
