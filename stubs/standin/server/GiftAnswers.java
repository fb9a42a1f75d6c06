/*
 * Stand-in answers of the gifts part (see StandInData.Part): a user's gift wall, read from the gifts
 * that live_buygift records.
 */
package standin.server;

import static standin.server.StandInData.error;
import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;
import static standin.server.StandInData.p;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GiftAnswers implements StandInData.Part {

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "live_recentgift": {
                // the gifts a user got, newest first: the gift, its count and the sender (uid, nickname, face)
                String uid = p(params, "uid", "touid");
                if (uid == null || !data.users.containsKey(uid))
                    return error(404, "no such user");
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> got : data.giftsGot) {
                    if (!uid.equals(got.get("touid")))
                        continue;
                    Map<String, Object> g = data.gifts.get(got.get("gid"));
                    Map<String, Object> from = data.userView((String) got.get("from"), me);
                    l.add(0, map("id", g.get("gid"), "gid", g.get("gid"), "name", g.get("name"), "iconpath_b", g.get("icon"),
                            "giftcount", got.get("count"), "recvtime", got.get("time"), "desc", "sent " + g.get("name"),
                            "uid", from.get("uid"), "nickname", from.get("nickname"), "face", from.get("face")));
                }
                return ok(map("gifts", l, "list", l));
            }
            default:
                return null;
        }
    }
}
