/*
 * Posts a Weixin authorisation code with the session token to the verify API and records whether
 * the server answered "ok". Call upWeixinCodeReq, then read isResultOk once the request has
 * finished.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONObject;

public class UpWeixinCodeObj extends RequestObj implements RequestObjParse {

	private String param_code;
	private boolean resultOk;

	public boolean isResultOk() {
		return resultOk;
	}

	public void upWeixinCodeReq(String code) {
		this.param_code = code;
		this.doAPI(APIKey.APIKEY_USER_VERIFY_WEIXIN);
	}

		@Override
		public void parseIn(APIKey key, List<KURL> urls, Object extra) {
			KURL url = urls.get(0);
			url.postParameter.put("sig", Session.getCurrentAccount().mToken);
			url.postParameter.put("wx_code", param_code);
		}

		@Override
		public void parseOut(APIKey key, Object result) {
			JSONObject json;
			boolean ret;
			try {
				if (result instanceof String)
					json = new JSONObject((String) result);
				else
					json = (JSONObject) result;
				// When parseError reports an error, resultOk keeps its previous value; otherwise
				// it is true only for a result of "ok".
				ret = parseError(json);
				if (ret) {
					return;
				}
				String status = json.optString("result");
				if ("ok".equals(status)) {
					resultOk = true;
				} else {
					resultOk = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
