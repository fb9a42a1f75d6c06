/*
 * Plain holder for the random_room, mode, random_desc, random_error and delay values read from
 * JSON. parseJson fills them from one object, with the room held as a User, and the getters and
 * setters read and change them.
 */
package cn.symetix.gallavia.room.message;

import org.json.JSONObject;

public class LianmaiBean {
    private User random_room;
    private String random_desc;
    private String mode;
    private int delay;

    public User getRandom_room() {
        return random_room;
    }

    public void setRandom_room(User random_room) {
        this.random_room = random_room;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getRandom_desc() {
        return random_desc;
    }

    public void setRandom_desc(String random_desc) {
        this.random_desc = random_desc;
    }
    public void parseJson(JSONObject object)
    {
        // A null object leaves all fields as they were.
        if (object == null)
            return;
        // random_room is only replaced when a JSON object is present, so an earlier User survives
        // a message without one.
        if (object.optJSONObject("random_room") != null){
            random_room = new User();
            random_room.parseUser(object.optJSONObject("random_room"));
        }
        // mode defaults to "both"; random_desc and random_error become "" and delay becomes 0 when
        // missing.
        mode = object.optString("mode", "both") ;
        random_desc =  object.optString("random_desc");
        random_error =  object.optString("random_error");
        delay = object.optInt("delay");
    }

    public String getRandom_error() {
        return random_error;
    }

    public void setRandom_error(String random_error) {
        this.random_error = random_error;
    }

    private String random_error;

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
