/*
 * Stand-in answers (see StandInData) for the endpoints of the user zone: a user's award wall
 * (gifts, medals and titles). Nothing is awarded in this data set, so each wall is empty.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Map;

import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;

final class ZoneAnswers implements StandInData.Part {
    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "user_achievement":
                return ok(map("gift", wall(), "medal", wall(), "title", wall()));
            default:
                return null;
        }
    }

    private static Map<String, Object> wall() {
        return map("url", "", "data", new ArrayList<>());
    }
}
