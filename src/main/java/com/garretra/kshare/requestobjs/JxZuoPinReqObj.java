/*
 * Loads pages of hot topic posts for a title, paging the same way as the hot song-list request.
 * refresh restarts at page 1, doMoreData requests the page named by the last "page_next", and each
 * response replaces mZuoPin with that page's posts. JSGAPI.weiBoParseOut turns each topic into a
 * WeiBo.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.JSGAPI;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JxZuoPinReqObj extends RequestObj implements RequestObjParse {
	private List<WeiBo> mZuoPin = new ArrayList<WeiBo>();
	private int param_pn = 1;
	private int page=1;
	private String param_title;
	public JxZuoPinReqObj(){

	}
	
	public void refresh(String title){
		param_pn = 1;
		this.param_title=title;
		doAPI(APIKey.APIKEY_WEIBO_HOT_TOPICLIST);
	}
	
	public void doMoreData(){
		doAPI(APIKey.APIKEY_WEIBO_HOT_TOPICLIST);
	}

	public List<WeiBo> getZuoPin() {
		return mZuoPin;
	}

	/**
	 * True while the last page received is lower than its "page_next"; a missing "page_next" reads
	 * as 0 and ends paging.
	 */
	public boolean hasMoreData(){
		return page<param_pn;
	}

	@Override
	public void parseIn(APIKey apikey, List<KURL> kurls, Object obj) {
		KURL kurl = kurls.get(0);
		kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
		// The requested page number goes out as "page", taken from param_pn, which after a
		// response holds "page_next".
		kurl.getParameter.put("page", param_pn + "");
		kurl.getParameter.put("title",param_title);
	}

	@Override
	public void parseOut(APIKey apikey, Object obj) {
		try {

			JSONObject jobj = null;
			if( obj instanceof String )  jobj = new JSONObject((String)obj);
			else jobj=(JSONObject)obj;
			if (parseError(jobj))
				return;
			mZuoPin.clear();
			if(jobj.has("result")){
				JSONObject result = jobj.optJSONObject("result");
				param_pn = result.optInt("page_next");
				page=result.optInt("page");
				JSONArray mTopicArray = result.getJSONArray("topics");
				if (mTopicArray != null) { 
					for (int i = 0; i < mTopicArray.length(); i++) {
						JSONObject mTopicObject = mTopicArray
								.getJSONObject(i);
						WeiBo weiBo = new WeiBo();
						JSGAPI mGAPI =new JSGAPI();
						mGAPI.weiBoParseOut(APIKey.APIKEY_WEIBO_SONGLIST_INFO_PAGE, weiBo, mTopicObject);
							mZuoPin.add(weiBo);

					}
				}
			}

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

}
