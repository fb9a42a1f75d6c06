package cn.symetix.gallavia.room.message;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The mic game's running score carried by a chat or gift message ("game": {"score", "level"}).
 */
public class GameScore implements Serializable {
	public int mScore;
	public int mLevel;

	/** The score of the object; null when there is none. */
	public static GameScore parseFrom(JSONObject json) {
		if (json == null) {
			return null;
		}
		GameScore score = new GameScore();
		score.mScore = json.optInt("score");
		score.mLevel = json.optInt("level");
		return score;
	}

	@Override
	public String toString() {
		return "GameScore{mScore=" + mScore + ", mLevel=" + mLevel + "}";
	}
}
