/*
 * Loads the room game resource list into one shared instance and serves it as a lookup keyed by
 * each entry's code. initGetRoomGameRes starts the request on that instance; parseIn sends the
 * static tag as a query parameter, and parseOut rebuilds roomGameMap from the result array, which
 * getRoomGame and getAllRoomGames then read.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间游戏的可用道具
 */
public class RoomGameResInfoObj extends RequestObj implements RequestObjParse {
	public static String tag;

	private static RoomGameResInfoObj mInstance = new RoomGameResInfoObj();

	public static RoomGameResInfoObj getInstance() {
		return mInstance;
	}

	private HashMap<String, Room.RoomGame> roomGameMap = new HashMap<String, Room.RoomGame>();
	public static void initGetRoomGameRes() {
		mInstance.getRoomGameRes();
	}

	public void getRoomGameRes() {
		doAPI(APIKey.APIKEY_COMMON_ROOM_GAME_RES);
	}

	public Room.RoomGame getRoomGame(String type) {
		if(roomGameMap !=null)
		return roomGameMap.get(type);
		else return null;

	}

	/**
	 * Returns a new list on each call, in HashMap order, which is unspecified.
	 */
	public List<Room.RoomGame> getAllRoomGames() {
		if(roomGameMap !=null)
		return new ArrayList<Room.RoomGame>(roomGameMap.values());
		else return new ArrayList<Room.RoomGame>();

	}

	@Override
	public void parseIn(APIKey ak, List<KURL> urls, Object obj) {
		KURL url = urls.get(0);
		Map<String, String> params = new HashMap<String, String>();
		// tag is static, so every request sends the last value assigned to it.
		params.put("tag", tag);
		url.getParameter.putAll(params);
	}

	@Override
	public void parseOut(APIKey ak, Object obj) {
		try {
			JSONObject object;
			if (obj instanceof String) {
				object = new JSONObject((String) obj);
			} else {
				object = (JSONObject) obj;
			}
			if (parseError(object))
				return;
			
			// The map is emptied only when result is an array, so a reply without one keeps the
			// previous entries.
			if(object.has("result")){
				JSONArray array = object.optJSONArray("result");
				if(array!=null){
					roomGameMap.clear();
					for(int i=0;i<array.length();i++){
						JSONObject mJsonObject=array.optJSONObject(i);
						if(mJsonObject !=null){
							Room.RoomGame mTempRoomGame=parseJson(mJsonObject);
							// Entries sharing a code leave only the last one in the map.
							roomGameMap.put(mTempRoomGame.game_name, mTempRoomGame);
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static Room.RoomGame parseJson(JSONObject mJsonObject) {
		Room.RoomGame mRoomGame = new Room.RoomGame();
		mRoomGame.game_res_url = mJsonObject.optString("url");
		mRoomGame.game_name = mJsonObject.optString("code");
		mRoomGame.game_md5 = mJsonObject.optString("md5");
		mRoomGame.view_size = mJsonObject.optString("view_size");
		mRoomGame.game_url = mJsonObject.optString("game_url");
		return mRoomGame;
	}
}
