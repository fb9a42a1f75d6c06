package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.GiftEventScore;
import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

/**
 * The server's push of the yearly event's progress in the room ("annualscore"): the score so far
 * against the target, and the event score for the room's activity bar.
 */
public class AnnualProgressMessage extends LiveMessage {
	public int score;
	public int target_score;
	private GiftEventScore eventScore;

	public AnnualProgressMessage(Room room) {
		super(room);
		mKey = MessageKey.Message_Annual_Progress;
	}

	@Override
	public void parseOut(JSONObject data) {
		super.parseOut(data);
		if (data == null) {
			return;
		}
		score = data.optInt("score");
		target_score = data.optInt("target_score");
		eventScore = new GiftEventScore();
		eventScore.parseFromJson(data);
	}

	public GiftEventScore getEventScore() {
		return eventScore;
	}
}
