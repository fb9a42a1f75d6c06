/*
 * Runs a paged keyword search for song lists. doSearch starts a new keyword at page 0, refresh
 * reloads page 0 for the same keyword, and doMoreData asks for the next page while hasMore is set.
 * parseIn sends the keyword and token as post parameters and the page index "pn" as a query
 * parameter. parseOut replaces songlistLists with the page's entries and recomputes hasMore from
 * the "hitinfo" block, and isMoreLoad tells a caller whether the latest result came from
 * doMoreData, so it can append instead of replace.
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

public class SearchHeJiReqObj extends RequestObj implements RequestObjParse{
	private List<SongList> songlistLists = new ArrayList<SongList>();
	/**
	 * Zero-based page index sent as "pn"; reset to 0 by doSearch and refresh, raised by one in
	 * doMoreData.
	 */
	private int param_pn = 0;
	private String param_content;
	private int page_next;
	private int total;
	private int limit;
	
	private int ret_hit;
	private int ret_pn;
	private int ret_ret;
	private int ret_rn;
	private boolean hasMore;
	private boolean isMoreLoad;
	
	public SearchHeJiReqObj(){
		
	}
	
	public void doSearch(String content) {
		isMoreLoad = false;
		param_pn = 0;
		param_content = content;
		doAPI(APIKey.APIJEY_WEIBO_SEARCH_SONGLIST);
	}

	public void refresh() {
		isMoreLoad = false;
		hasMore = true;
		param_pn = 0;
		doAPI(APIKey.APIJEY_WEIBO_SEARCH_SONGLIST);
	}
	
	public void doMoreData() {
		if (!hasMore)
			return;
		// The index is raised before the request, so parseIn sends the following page.
		param_pn++;
		isMoreLoad = true;
		doAPI(APIKey.APIJEY_WEIBO_SEARCH_SONGLIST);
	}
	public List<SongList> getSonglistLists() {
		return songlistLists;
	}

	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object o) {
		KURL url = urls.get(0);
		url.postParameter.put("keyword", param_content);
		url.postParameter.put("sig", Session.getCurrentAccount().mToken);
		url.getParameter.put("pn", String.valueOf(param_pn));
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
			// Cleared before the "songlist" check, so a successful response without that key
			// leaves the list empty.
			songlistLists.clear();
			if (dataobject.has("songlist")) {
				JSONArray songlistArray = dataobject
						.getJSONArray("songlist");
				if (songlistArray != null) {
					for (int i = 0; i < songlistArray.length(); i++) {

						JSONObject slIn = songlistArray.getJSONObject(i);
						SongList sl = new SongList();
						sl.parseOut(APIKey.APIKey_Weibo_Songlist_Get, slIn);
						songlistLists.add(sl);
					}
				}
				
				JSONObject info = dataobject.optJSONObject("hitinfo");
				if (info != null) {
					 total = info.optInt("hit");
					 limit = info.optInt("rn");
					 page_next = info.optInt("pn") + 1;
					 // These fall back to their previous values when a key is missing, so they
					 // keep the last known paging state.
					 ret_hit = info.optInt("hit",ret_hit);
					 ret_pn = info.optInt("pn",ret_pn);
					 ret_ret = info.optInt("ret",ret_ret);
					 ret_rn = info.optInt("rn",ret_rn);
				}else {
					total = 0;
				}
				
				// More pages exist only when the hits exceed one page and the items covered so far
				// stay below the hit count; e.g. hit 45, rn 20, pn 1, ret 20 gives 45 > 20 and
				// 1*20+20 = 40 < 45, so hasMore is true.
				if(total > limit &&
						ret_pn*ret_rn+ret_ret < ret_hit){
					hasMore = true;
				}else {
					hasMore = false;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isMoreLoad() {
		return isMoreLoad;
	}
}
