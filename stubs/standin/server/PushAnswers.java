/*
 * Stand-in answers of the push and notification part (see StandInData.Part): the notification poll's counts
 * (notify_notify2: new fans (since the user last read the fans list), replies to the user's works, unread private messages; pm_unreadinfo: unread
 * messages), read from the data set, so a follow, a comment or a message shows in the next poll.
 * The push client id itself is kept by StandInData (user_update_token); the user's push switch
 * (user_user_setting, user_enable/disable_receive_subscription) is kept with the user; user_user_setting also
 * reads back the privacy page's hide switches (lowkey, peerage_lowkey, roomvip_lowkey) from the user's extension.
 */
package standin.server;

import java.util.List;
import java.util.Map;

final class PushAnswers implements StandInData.Part {

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "notify_notify2":
                if (me == null)
                    return StandInData.error(23, "please log in");
                return StandInData.ok(StandInData.map("notifyFans", fans(data, me), "notifyat", 0,
                        "notifyReply", replies(data, me), "notifyMessage", messages(data, me), "interval", 60));
            case "pm_unreadinfo":
                if (me == null)
                    return StandInData.error(23, "please log in");
                return StandInData.ok(StandInData.map("count", messages(data, me)));
            case "user_enable_receive_subscription":
            case "user_disable_receive_subscription":
                if (me == null)
                    return StandInData.error(23, "please log in");
                synchronized (data) {
                    data.users.get(me).put("receive_subscription", key.contains("enable") ? 1 : 0);
                }
                // fall through: the answer is the setting as it now stands
            case "user_user_setting": // the settings page's push switch reads it, the privacy page its hide switches
                if (me == null)
                    return StandInData.error(23, "please log in");
                synchronized (data) {
                    Object ext = data.users.get(me).get("extension"); // the hide switches, kept by StandInData.setExtension
                    @SuppressWarnings("unchecked") Map<?, Object> hidden = ext instanceof Map ? (Map<?, Object>) ext : Map.of();
                    return StandInData.ok(StandInData.map("receive_subscription", data.users.get(me).getOrDefault("receive_subscription", 1),
                            "lowkey", hidden.getOrDefault("lowkey", 0), "peerage_lowkey", hidden.getOrDefault("peerage_lowkey", 0),
                            "roomvip_lowkey", hidden.getOrDefault("roomvip_lowkey", 0)));
                }
            default:
                return null;
        }
    }

    private static int fans(StandInData data, String me) {
        synchronized (data) {
            int n = 0;
            // new fans: those the user's last read of their fans list (user_fans) didn't hold
            java.util.Set<?> read = (java.util.Set<?>) data.partData.getOrDefault("fansRead" + me, java.util.Set.of());
            for (Map.Entry<String, java.util.Set<String>> e : data.follows.entrySet())
                if (!e.getKey().equals(me) && e.getValue().contains(me) && !read.contains(e.getKey()))
                    n++;
            return n;
        }
    }

    private static int replies(StandInData data, String me) {
        synchronized (data) {
            int n = 0;
            for (Map.Entry<String, List<Map<String, Object>>> e : data.comments.entrySet()) {
                Map<String, Object> t = data.topics.get(e.getKey());
                if (t == null || !me.equals(t.get("uid")))
                    continue;
                for (Map<String, Object> c : e.getValue())
                    if (!me.equals(c.get("uid")))
                        n++;
            }
            return n;
        }
    }

    private static int messages(StandInData data, String me) {
        synchronized (data) {
            int n = 0;
            for (Map<String, Object> m : data.messages)
                if (me.equals(m.get("touid")))
                    n++;
            return n;
        }
    }
}
