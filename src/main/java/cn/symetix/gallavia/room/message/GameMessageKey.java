package cn.symetix.gallavia.room.message;

/**
 * The commands of the game (card) socket, by the "cmd" each carries. CardGameMessage builds the
 * requests (login, heartbeat, start, stop, restart, deal, play, show, pass) and the server sends
 * the same keys back.
 */
public enum GameMessageKey {
	Message_Null(""),
	Message_Game_Login("login"),
	Message_Game_Heartbeat("hb"),
	Message_Card_Start("start"),
	Message_Card_Stop("stop"),
	Message_Card_Reset("restart"),
	Message_Card_Deal("deal"),
	Message_Card_Play("play"),
	Message_Card_Show("show"),
	Message_Card_Pass("pass");

	private final String mKey;

	GameMessageKey(String key) {
		mKey = key;
	}

	public String getKey() {
		return mKey;
	}

	/** The key for a cmd (case ignored); Message_Null when there is none. */
	public static GameMessageKey parse(String key) {
		if (key != null) {
			for (GameMessageKey k : values()) {
				if (k.mKey.equalsIgnoreCase(key)) {
					return k;
				}
			}
		}
		return Message_Null;
	}
}
