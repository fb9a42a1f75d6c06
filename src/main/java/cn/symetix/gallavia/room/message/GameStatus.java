package cn.symetix.gallavia.room.message;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The state of a mic game ("status": {"state": code, "score": n}): playing, the score shown
 * with the lottery, the lottery drawn, or over.
 */
public class GameStatus implements Serializable {

	public enum State {
		GAME_STATE_NONE(0),
		GAME_STATE_PLAYING(1),
		GAME_STATE_SHOW_LOTTERY(2),
		GAME_STATE_LOTTERY_DRAW(3),
		GAME_STATE_END(4);

		public final int code;

		State(int code) {
			this.code = code;
		}
	}

	public State mState = State.GAME_STATE_NONE;
	public int mScore;

	/** The state of a code; GAME_STATE_NONE for an unknown one. */
	public static State getState(int code) {
		for (State s : State.values()) {
			if (s.code == code) {
				return s;
			}
		}
		return State.GAME_STATE_NONE;
	}

	/** The status of the object; null when there is none. */
	public static GameStatus parseFromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		GameStatus status = new GameStatus();
		status.mState = getState(json.optInt("state", 0));
		status.mScore = json.optInt("score");
		return status;
	}
}
