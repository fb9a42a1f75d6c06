/*
 * Runs a paged keyword search against one API key and collects the parsed results of type T for
 * the search screen. parseIn writes the account token, the keyword and the current page into the
 * first request URL. parseOut reads the paging block, moves page forward when more results exist,
 * and appends each entry built by parseFromJSON to one shared list. commonRefresh empties that
 * list and resets page before it requests, while commonMore requests again with the page that
 * parseOut left behind.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.bean.AbsPageLoadObject;
import cn.symetix.gallavia.ui.SearchCommonActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public abstract class AbsSearchList<T> extends AbsPageLoadObject<T> implements Serializable, SearchCommonActivity.CommonSearch<T> {
	
	/**
	 * Each parseOut appends to this list and only commonClean empties it, so results build up
	 * across pages; commonGetList returns this same instance.
	 */
	private final List<T> data_list = new LinkedList<>();
	public boolean has_more = true;
	public String mSearchKey = "";
	final APIKey api_key;

	
	public AbsSearchList(APIKey key) {
		api_key = key;
	}
	

	protected abstract String getTopElement();
	protected abstract String getDataElement();

	@Override
	public void parseIn(APIKey key, List<KURL> url, Object in) {
		super.parseIn(key, url, in);
		KURL kurl = url.get(0);
		Account acc = Session.getCurrentAccount() ;
		// "sig" is added only for a signed-in, non-anonymous account whose token is non-empty;
		// otherwise the request goes out without it.
		if ( (acc != null) && (!acc.isAnonymous()) ){
			if (!TextUtils.isEmpty(acc.mToken)) {
				kurl.getParameter.put("sig", acc.mToken);
			}
		}
		kurl.getParameter.put("keyword", mSearchKey);
		kurl.getParameter.put("pn", String.valueOf(page));
	}

	@Override
	public void parseOut(APIKey key, Object out) {
		try {
			JSONObject json = JSON.parseObject(out.toString());
			JSONObject topObject = json.getJSONObject(getTopElement());
			try {
				JSONObject object = topObject.getJSONObject("hitinfo");
				page = object.getInteger("pn");
				int rn = object.getInteger("rn");
				int cn = object.getInteger("ret");
				// Example: rn 20 and ret 15 set has_more to true and page to pn+1, while ret 20
				// leaves has_more false and page at pn. If hitinfo is missing, this block is
				// skipped and page and has_more keep their earlier values.
				has_more = rn > cn;
				if (has_more) {
					page += 1;
				}
			} catch (Exception e) {
			}
			JSONArray array = topObject.getJSONArray(getDataElement());
			for (int i = 0; i < array.size(); i++) {
				JSONObject object = array.getJSONObject(i);
				T one = parseFromJSON(object);
				data_list.add(one);
			}
		} catch (Exception e) {
			// Entries parsed before a failure stay in data_list.
			ULog.e("EntryLog", e);
		}
	}


	@Override
	public void onPageData(int act, List<T> list) {

	}

	@Override
	public void commonRefresh() {
		commonClean();
		doAPI(api_key);
	}

	@Override
	public boolean commonHasMore() {
		return has_more;
	}

	@Override
	public void commonMore() {
		doAPI(api_key);
	}

	@Override
	public void setKey(String k) {
		mSearchKey = k;
	}

	@Override
	public void commonClean() {
		data_list.clear();
		this.page = 0;
		this.total = 0;
		this.offset = 0;
	}

	@Override
	public List<T> commonGetList() {
		return data_list;
	}

	@Override
	public void commonSetListener(RequestObj.RequestListener listener) {
		setListener(listener);
	}
}
