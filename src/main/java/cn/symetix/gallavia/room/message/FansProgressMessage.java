package cn.symetix.gallavia.room.message;

import cn.gallavia.blackbeauty.room.game.fans.model.FansUser;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's push of the host's fans group task in the room: the current mission, how much of
 * it is done (0 to 1), and the group's members and count.
 */
public class FansProgressMessage extends LiveMessage {
	public float completed_ratio;
	public String current_mission_name = "";
	public int fans_count;
	public List<FansUser> fans = new ArrayList<>();

	public FansProgressMessage(Room room) {
		super(room);
		mKey = MessageKey.Message_Fans_Task_Progress;
	}

	@Override
	public void parseOut(JSONObject data) {
		super.parseOut(data);
		if (data == null) {
			return;
		}
		completed_ratio = (float) data.optDouble("completed_ratio", 0);
		current_mission_name = data.optString("current_mission_name", "");
		fans_count = data.optInt("fans_count");
		fans = new ArrayList<>();
		JSONArray array = data.optJSONArray("fans");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				FansUser user = new FansUser();
				user.setUid(obj.optString("uid"));
				user.setNickname(obj.optString("nickname", obj.optString("name")));
				user.setFace(obj.optString("face"));
				fans.add(user);
			}
		}
	}
}
