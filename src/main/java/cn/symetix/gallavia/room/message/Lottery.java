package cn.symetix.gallavia.room.message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The lottery of a mic game: its score levels ("levels": [{"score": n}, ...], three for the game
 * bar) and, once drawn, the prize ("prize": {"id", "name", "icon", "index"}) the wheel stops on.
 */
public class Lottery implements Serializable {

	public Level[] mLevels;

	public static class Level implements Serializable {
		public int mScore;
	}

	public static class LotteryItem implements Serializable {
		public String mId;
		public String mName;
		public String mIcon;
		public int mIndex;
	}

	public void parseFromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		JSONArray levels = json.optJSONArray("levels");
		if (levels == null) {
			return;
		}
		mLevels = new Level[levels.length()];
		for (int i = 0; i < levels.length(); i++) {
			Level level = new Level();
			JSONObject obj = levels.optJSONObject(i);
			level.mScore = obj != null ? obj.optInt("score") : levels.optInt(i);
			mLevels[i] = level;
		}
	}

	/** The prize of a draw; null for none. */
	public static LotteryItem parseItemFromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		LotteryItem item = new LotteryItem();
		item.mId = json.optString("id");
		item.mName = json.optString("name");
		item.mIcon = json.optString("icon");
		item.mIndex = json.optInt("index");
		return item;
	}
}
