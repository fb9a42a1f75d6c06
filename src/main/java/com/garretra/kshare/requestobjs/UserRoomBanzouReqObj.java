/*
 * Fetches the song list for a room. getUserRoomBanZhou stores the rid and starts the request, and
 * parseIn puts that rid in the first URL's query and the account token in its POST body. parseOut
 * then replaces songs with entries converted by ReqObjDataParser.parserSong.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.utils.ReqObjDataParser;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的伴唱列表
 */
public class UserRoomBanzouReqObj extends RequestObj implements
		RequestObjParse {
	private String param_rid;
	private ArrayList<Song> songs=new ArrayList<Song>();

	public void getUserRoomBanZhou(String rid) {
		param_rid = rid;
		doAPI(APIKey.APIKEY_USER_USER_ROOM_BANZOU);
	}

	public ArrayList<Song> getSongs(){
		return songs;
	}

	@Override
	public void parseIn(APIKey apiKey, List<KURL> kurls, Object param) {
		KURL kurl = kurls.get(0);
		kurl.getParameter.put("rid", param_rid);
		kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);

	}

	@Override
	public void parseOut(APIKey apiKey, Object resultObj) {
        try {
			JSONObject result;
			if (resultObj instanceof String) {
				result = new JSONObject((String)resultObj);
			}else{
				result = (JSONObject)resultObj;
			}
			// An error response returns before clearing, so songs keeps the previous result.
			if(parseError(result)){
           return;
			}

			// The list is emptied before any check, so a successful reply that lacks a result
			// array leaves it empty.
			songs.clear();
			if(result.has("result")){
			   JSONArray array=result.optJSONArray("result");
				if(array!=null){
					int length=array.length();
						for(int i=0;i<length;i++){
							Song song= ReqObjDataParser.parserSong(array.optJSONObject(i));
							songs.add(song);
						}
				}

			}


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
