/*
 * Stand-in answers of the mic part (see StandInData.Part): whether the server lets a user take a
 * second mic (live_allowmic: yes) and who waits to join a chorus (live_getchorusreq, the list the
 * room socket stand-in keeps).
 */
package standin.server;

import static standin.server.StandInData.error;
import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;
import static standin.server.StandInData.p;

import java.util.List;
import java.util.Map;

final class MicAnswers implements StandInData.Part {

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "live_allowmic":
                return me == null ? error(23, "please log in") : ok(map("allowmic", 1, "forbidreason", ""));
            case "live_getchorusreq": {
                List<Object> users = RoomSocketStandIn.chorusRequests(p(params, "rid"), p(params, "mid"));
                return users == null ? error(1, "no such chorus") : ok(map("mid", p(params, "mid"), "users", users));
            }
            default:
                return null;
        }
    }
}
