/*
 * Describes one decorative item, with its display and eligibility fields, and sends set and unset
 * requests for it. parseIn adds the session token to the first URL's POST parameters and, for a
 * set request only, adds the item's id as frameid. parseOut stores the response's "result" string
 * in result.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Pendant extends RequestObj implements Serializable, RequestObjParse {

	public String id;
	public String name;
	public String iconpath;
	public String etime;
	public int viplevel;
	public int fortunelevel;
	public int size;
	public String svga_id;
	public Privilege privilege;

	public static enum Privilege {
		NULL(""), VIP("vip"), Peerage("peerage"), Action(
				"ad");

		public String privilege;

		private Privilege(String data) {
			privilege = data;
		}
		
		/**
		 * Matching ignores case, so "VIP" and "vip" both give VIP and "ad" gives Action; null,
		 * empty or unmatched input gives NULL.
		 */
		static public Privilege parse(String data) {
			if (!TextUtils.isEmpty(data)) {
				for (Privilege mode : Privilege.values()) {
					if (mode.privilege.equalsIgnoreCase(data)) {
						return mode;
					}
				}
			}
			return NULL;
		}

	};
	
	public void setPendant() {
        doAPI(APIKey.APIKey_Pendant_Set);
    }
	
	public void unsetPendant() {
        doAPI(APIKey.APIKey_Pendant_Unset);
    }
	
	@Override
	public String toString() {
		return "Pendant{" + "id='" + id + '\'' + ", url='" + iconpath + '\''
				+ '}';
	}

	/**
	 * Holds the result string from the last parsed set or unset response and stays null until one
	 * arrives.
	 */
	String result;
	
	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object obj) {
		// Expects at least one URL, and only the first one receives parameters; an unset request
		// carries only the token.
		KURL url=urls.get(0);
        url.postParameter.putAll(Session.getDefaultAPI().getToken());
		switch (key) {
    		case APIKey_Pendant_Set:
    			url.postParameter.put("frameid", id);
    			break;
    		default:
    			break;
		}
	}

	@Override
	public void parseOut(APIKey key, Object obj) {
		ULog.out("Pendant.parseOut:retValue="+obj);
		JSONObject jsonObj;
		try {
			if( obj instanceof String)
				jsonObj = new JSONObject((String) obj);
			else
				jsonObj=(JSONObject)obj;
				if (jsonObj != null) {
					result = jsonObj.optString("result");
				}
		} catch (JSONException e) {
			// Unparseable text is logged here, and result keeps its previous value.
			e.printStackTrace();
			ULog.out("Pendant.parseOut:err="+e.getMessage());
		}
		ULog.out("Pendant.parseOut:screenAd="+this);
	}

}
