/*
 * Fetches pages of recently viewed song lists. refresh starts at page 1, and doMoreData requests
 * whatever page the last response named. parseIn writes that page number and the session token
 * into the first URL, and parseOut stores page, page_next and the decoded beans.
 */
package com.garretra.kshare.requestobjs;

import com.google.gson.Gson;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.HeJiRecentlyLookBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的最近浏览
 *
 */

public class HeJiRecentlyReqObj extends RequestObj implements RequestObjParse{
	private int param_next;
	private int page;
	private ArrayList<HeJiRecentlyLookBean> datas = new ArrayList<HeJiRecentlyLookBean>();
	public void refresh(){
		param_next = 1;
		doAPI(APIKey.APIKEY_WEIBO_LAST_SONGLIST);
	};
	
	public void doMoreData(){
		doAPI(APIKey.APIKEY_WEIBO_LAST_SONGLIST);
	}
	
	public ArrayList<HeJiRecentlyLookBean> getSonglistLists(){
		return datas;
	}
	/**
	 * 是否有下一页
	 */
	public boolean hasMoreData(){
		return page < param_next;
	}
	
	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object args) {
		KURL url = urls.get(0);
		// Requires urls to hold at least one entry, and param_next decides which page is
		// requested.
		url.getParameter.put("page", String.valueOf(param_next));//设置页数
		url.postParameter.put("sig", Session.getCurrentAccount().mToken);
	}

	@Override
	public void parseOut(APIKey key, Object str) {
		JSONObject json = null;
		try {
			if(str instanceof String){
				json = new JSONObject((String)str);
			}else{
				json = (JSONObject)str;
			}
			
			if(parseError(json)){
				return;
			}

			if (json.has("result")) {
				JSONObject result = json.optJSONObject("result");
				if(result!=null){
					JSONArray array;
					// A missing page_next reads as 0, which makes hasMoreData false. For example,
					// page 2 with page_next 3 gives true, and doMoreData then asks for page 3.
					param_next = result.optInt("page_next");
					page = result.optInt("page");
					array = result.optJSONArray("songlistdata");
					// Cleared on each parsed result, so datas holds only the latest page rather
					// than an accumulation.
					datas.clear();
					if(array!=null&&array.length()>0){
						for(int i=0;i<array.length();i++){
							HeJiRecentlyLookBean bean = new Gson().fromJson(array.optString(i), HeJiRecentlyLookBean.class);
							datas.add(bean);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

		
	
}
