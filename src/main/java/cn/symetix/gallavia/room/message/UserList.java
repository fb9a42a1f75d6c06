package cn.symetix.gallavia.room.message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of room users sent over the room socket: {"count": n, "page": p, "page_next": q,
 * "limit": l, "users": [user, ...]}. UserMessage hands in the reply's "users" object, MicMessage
 * the message itself; the paging values are sent back with the next request.
 */
public class UserList implements Serializable {
    public int count;
    public int page;
    public int page_next;
    public int limit;
    public List<User> users = new ArrayList<>();

    public void parseUsers(JSONObject obj) {
        users.clear();
        if (obj == null) {
            return;
        }
        JSONArray array = obj.optJSONArray("users");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    users.add(User.parseFromJson(json));
                }
            }
        }
        count = obj.optInt("count", users.size());
        page = obj.optInt("page", 1);
        page_next = obj.optInt("page_next", page + 1);
        limit = obj.optInt("limit", users.size());
    }
}
