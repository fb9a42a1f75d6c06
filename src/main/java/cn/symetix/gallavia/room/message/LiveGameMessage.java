/*
 * Carries live-game socket events. The game name picks a GameType, and the data object is parsed
 * into the one typed field that matches it, leaving the others untouched. Optional text comes
 * along, and when data_type is present so do routing info and action text. Sending adds nothing
 * beyond the base message.
 */
package cn.symetix.gallavia.room.message;

import cn.symetix.gallavia.room.giftchallenge.GiftChallengeSocketData;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class LiveGameMessage extends LiveMessage {

	public GameType gameType;
	public int ver;
	public String name;
	public LiveGame.DataBox dataBox;
	public LiveGame.DataTb dataTb;
	public LiveGame.DataMatch dataMatch;
	public LiveGame.DataBM dataBM;
	public LiveGame.DataGuess dataGuess;
	public GiftChallengeSocketData dataGiftChallenge;
	public String text;
	
	/* data_type 存在时附带的路由信息 */
	public GuangChang.Item route;
	public String action_text;

	public LiveGameMessage(Room room, MessageKey key) {
		super(room);
		mKey = key;
	}

	@Override
	public SocketMessage getSocketMessage() {
		SocketMessage socketMessage = super.getSocketMessage();
		// No game type adds fields here; every case returns the base message unchanged.
		if (gameType != null)
		switch (gameType) {
		case BOX:
			break;
		}
		return socketMessage;
	}

	@Override
	public void parseOut(JSONObject object) {
		super.parseOut(object);
		if (object == null)
			return;
		// ver and name keep their previous values when their keys are missing.
		if (object.has("ver"))
			ver = object.optInt("ver");
		if (object.has("name"))
			name = object.optString("name");
		// parse never returns null, so the switch below always has a value; a missing or unknown
		// name gives NULL and the data is skipped.
		gameType = LiveGameMessage.GameType.parse(name);
		if (object.has("data")) {
			// Types with no case, such as CARD, FANS and ANNUAL, ignore data just as NULL does.
			switch (gameType) {
			case BOX:
				dataBox = new LiveGame.DataBox();
				dataBox.parseData(object.optJSONObject("data"));
				break;
			case TB:
				dataTb = new LiveGame.DataTb();
				dataTb.parseData(object.optJSONObject("data"));
				break;
			case MATCH:
				dataMatch = new LiveGame.DataMatch();
				dataMatch.parseData(object.optJSONObject("data"));
				break;
			case BM:
				dataBM = new LiveGame.DataBM();
				dataBM.parseData(object.optJSONObject("data"));
				break;
			case GUESS:
				dataGuess = new LiveGame.DataGuess();
				dataGuess.parseData(object.optJSONObject("data"));
				break;
			case GiftChallenge:
				dataGiftChallenge = GiftChallengeSocketData.parse(object.optJSONObject("data"));
				break;
			case NULL:
			default:
				break;
			}
		}
		if (object.has("text"))
			text = object.optString("text");
		if (object.has("data_type")) {
			route = new GuangChang.Item();
			// The route is parsed from the whole message object, with data_type only signalling
			// that it is there.
			route.parseOut(object);
			
			action_text = object.optString("action_text");
		}
	}

	public static enum GameType {
		/*
		 * - GiftChallenge 送礼物挑战
		 */
		NULL(""),
		MATCH("match"),
		BM("baomai"),
		TB("tibao"),
		BOX("baoxiang"),
		CARD("poker"),
		GUESS("jingcai"),
		FANS("fans"),
		GiftChallenge("gift_challenge"),
		ANNUAL("annual"),
		;
		private String type;

		private GameType(String type) {
			this.type = type;
		}

		/**
		 * Matches ignoring case, so "BaoXiang" gives BOX; an unknown or null type gives NULL.
		 */
		public static GameType parse(String type) {
			for (GameType gameType : GameType.values()) {
				if (gameType.type.equalsIgnoreCase(type)) {
					return gameType;
				}
			}

			return NULL;
		}
	}
}
