/*
 * Stand-in answers of the settings part (see StandInData.Part): which accounts the signed-in user has bound
 * (user_bindinfo: the phone, as child mode asks before it can be turned on) and the network check's log upload
 * (upload_log: kept, newest last, in netLogs).
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class WidgetsAnswers implements StandInData.Part {
    /** The network check logs the app uploaded (Base64 text, as sent). */
    static final List<String> netLogs = new ArrayList<>();

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "user_bindinfo": {
                if (me == null || !data.users.containsKey(me))
                    return StandInData.error(23, "please log in");
                Object phone = data.users.get(me).get("phone");
                return StandInData.ok(StandInData.map("phone", phone == null ? "" : phone, "weixin", 0, "qq", 0, "sina", 0));
            }
            case "upload_log": {
                String log = StandInData.p(params, "log");
                if (log == null)
                    return StandInData.error(1, "log missing");
                synchronized (netLogs) {
                    netLogs.add(log);
                }
                return StandInData.ok("ok");
            }
            default:
                return null;
        }
    }
}
