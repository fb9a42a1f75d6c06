/*
 * Stand-in answers (see StandInData) for the endpoints of the main screen, its home tab, the
 * account screens and comments: read from and applied to StandInData's data set.
 */
package standin.server;

import static standin.server.StandInData.ok;

import java.util.ArrayList;
import java.util.Map;

final class MainAnswers implements StandInData.Part {

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "common_screen_pop":
                // no screen pop is running
                return ok(new ArrayList<>());
            default:
                return null;
        }
    }
}
