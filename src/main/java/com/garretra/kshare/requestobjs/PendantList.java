/*
 * Fetches the available pendants and groups them by label into mDatas, keeping the server's order
 * through a LinkedHashMap. parseIn only adds the session token to the request. parseOut rebuilds
 * the map from the "result" array. getCurrPendant then searches that map for the item the account
 * has selected, so it returns null until a list response has been parsed.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendantList extends RequestObj implements Serializable,RequestObjParse {

	/**
	 * Null until a non-empty result array arrives; a response with an empty or missing array
	 * leaves the previous map in place.
	 */
	public Map<String, ArrayList<Pendant>> mDatas;

	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object obj) {
		KURL url = urls.get(0);
		url.postParameter.putAll(Session.getDefaultAPI().getToken());

	}

	@Override
	public void parseOut(APIKey key, Object obj) {
		ULog.out("PendantList.parseOut:retValue="+obj);
		JSONObject jsonObj;
		try {
			if( obj instanceof String)
				jsonObj = new JSONObject((String) obj);
			else
				jsonObj=(JSONObject)obj;
			// An error response returns before mDatas is touched.
			if (parseError(jsonObj))
				return;
			if (jsonObj != null) {
				JSONArray jsonA = jsonObj.optJSONArray("result");

				if (jsonA != null && jsonA.length() > 0) {
					mDatas = new LinkedHashMap<String, ArrayList<Pendant>>();
					for (int i = 0; i < jsonA.length(); i++) {
						JSONObject ptlItem = jsonA.optJSONObject(i);
						// Labels are map keys, so a repeated label replaces the earlier group's
						// list.
						String label = ptlItem.optString("label");
						JSONArray pgdts = ptlItem.optJSONArray("list");

						// Groups with no entries are skipped and get no key.
						if (pgdts != null && pgdts.length() > 0) {
							ArrayList<Pendant> mPendants = new ArrayList<Pendant>();

							for (int j = 0; j < pgdts.length(); j++) {
								JSONObject pdtItem = pgdts.optJSONObject(j);
								Pendant mPendant = new Pendant();
								mPendant.id = pdtItem.optString("id");
								mPendant.name = pdtItem.optString("name");
								mPendant.iconpath = pdtItem.optString("iconpath");
								mPendant.etime = pdtItem.optString("etime");
								mPendant.viplevel = pdtItem.optInt("viplevel");
								mPendant.fortunelevel = pdtItem.optInt("fortunelevel");
								mPendant.size = pdtItem.optInt("size");
								mPendant.svga_id = pdtItem.optString("svga_id");
								// Unknown or missing privilege values become Privilege.NULL.
								mPendant.privilege = Pendant.Privilege.parse(pdtItem.optString("privilege"));
								mPendants.add(mPendant);
							}
							mDatas.put(label, mPendants);
						}

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ULog.out("PendantList.parseOut:err="+e.getMessage());
		}
		ULog.out("PendantList.parseOut:"+this);
	}

	@Override
    public String toString() {
        return "PendantList{" +
                "mDatas=" + mDatas +
                '}';
    }
	public void getPendantDatas() {
		doAPI(APIKey.APIKey_Pendant_List);
	}

	/**
	 * Compares each item id with the account extension's frame_id and returns the first match,
	 * scanning groups in insertion order. Items with empty ids never match, and null or empty data
	 * gives null.
	 */
	public Pendant getCurrPendant(Account acc) {
		if (mDatas == null || mDatas.size() == 0)
			return null;
		for (Map.Entry<String, ArrayList<Pendant>> mData : mDatas.entrySet()) {
			ArrayList<Pendant> mPendants = mData.getValue();
			if (mPendants == null || mPendants.size() == 0)
				continue;
			for (Pendant item : mPendants) {
				String currId = acc.getExtension().frame_id;
				if (item != null && !TextUtils.isEmpty(item.id) && item.id.equals(currId))
					return item;
			}
		}
		return null;
	}
}
