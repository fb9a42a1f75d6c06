/*
 * Drives two room game requests on one object: getGameList loads the available games into mGames,
 * and sendGameMsg posts a game message whose reply fills from, to, text and mPanel. parseIn builds
 * the request body from the public fields, so msg, rid, touid and isPrivate must be set before
 * sendGameMsg; parseOut reads the reply for whichever key ran. findById looks up a loaded game by
 * its id.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomGameMsg extends RequestObj implements RequestObjParse {
	public String text;
	public String msg; // 消息内容
	public String rid; // 房间id
	public String touid; // 接收消息用户id
	public User from; // 发送用户信息
	public User to; // 接受用户信息
	public boolean isPrivate;
	public List<Game> mGames = new ArrayList<Game>();
	public LiveMessage.PanelType mPanel;
	/**
	 * One entry of the game list; minvalue and maxvalue become 0 when the reply omits them.
	 */
	public class Game {
		public String gameid;
		public String name;
		public int minvalue;
		public int maxvalue;
		public String icon;
		public String res;
		@Override
		public String toString() {
			return "Game{" +
					"gameid='" + gameid + '\'' +
					"name='" + name + '\'' +
					", minvalue=" + minvalue +
					", maxvalue=" + maxvalue +
					", icon='" + icon + '\'' +
					", res='" + res + '\'' +
					'}';
		}
	}

	public void getGameList() {
		doAPI(APIKey.APIKey_Room_Game_Msg_List);
	}

	public void sendGameMsg() {
		doAPI(APIKey.APIKey_Room_Game_Msg);
	}

	@Override
	public void parseIn(APIKey ak, List<KURL> urls, Object obj) {
		KURL url = urls.get(0);
		url.postParameter.putAll(Session.getDefaultAPI().getToken());
		if (APIKey.APIKey_Room_Game_Msg.equals(ak)) {
			url.postParameter.put("msg", msg);
			url.postParameter.put("rid", rid);
			if (!TextUtils.isEmpty(touid)) {
				url.postParameter.put("touid", touid);
			}
			if (isPrivate) {
				url.postParameter.put("panel", "talkto");
			}
		}
	}

	@Override
	public void parseOut(APIKey ak, Object obj) {
		ULog.out("RoomGameMsg.parseOut:retValue=" + obj);
		try {
			JSONObject object = null;
			if (obj instanceof String) {
				object = new JSONObject((String) obj);
			} else {
				object = (JSONObject) obj;
			}

			// When parseError returns true the method exits without changing any field.
			if (parseError(object)) {
				return;
			}

			if (object != null) {
				switch (ak) {
				case APIKey_Room_Game_Msg_List: {
					// Games are appended to mGames, which is not cleared here, so a second list
					// request adds its entries after the first ones.
					JSONArray array = object.optJSONArray("games");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject gameObject = array.getJSONObject(i);
							Game game = new Game();
							game.gameid = gameObject.optString("gameid");
							game.name = gameObject.optString("name");
							game.icon = gameObject.optString("icon");
							game.res = gameObject.optString("res");
							game.minvalue = gameObject.optInt("minvalue");
							game.maxvalue = gameObject.optInt("maxvalue");
							mGames.add(game);
						}
					}
					break;
				}
				case APIKey_Room_Game_Msg: {
					JSONObject result = object.optJSONObject("result");
					if (result != null) {
						// from and to are replaced only when their keys are present, otherwise
						// they keep earlier values; text falls back to an empty string.
						if(result.has("from")) {
							from = new User();
							from.parseUser(result.optJSONObject("from"));
						}
						if(result.has("to")) {
							to = new User();
							to.parseUser(result.optJSONObject("to"));
						}
						text = result.optString("msg", "");
					}
					// Set even when the reply has no result object.
					mPanel = isPrivate ? LiveMessage.PanelType.TalkTo : LiveMessage.PanelType.Public;
					break;
				}
				default: {
					break;
				}
				}
			}
		} catch (JSONException e) {
			// A malformed reply stops parsing at that point; games or fields already parsed stay
			// in place.
			e.printStackTrace();
			ULog.out("RoomGameMsg.parseOut:err=" + e.getMessage());
		}
		ULog.out("RoomGameMsg.parseOut=" + this);
	}

	@Override
	public String toString() {
		return "RoomGameMsg{" +
				"mGames=" + mGames +
				'}';
	}

	public Game findById(String gameId) {
		// An empty or null id gives null. Otherwise the id is compared against each game's gameid
		// field and the first match wins.
		if(TextUtils.isEmpty(gameId)) {
			return null;
		}
		for(Game g : mGames) {
			if(gameId.equals(g.gameid)) {
				return g;
			}
		}
		return null;
	}
}
