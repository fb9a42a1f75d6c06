/*
 * Stand-in answers for the search and web-page part of the app (cn.symetix.gallavia.ui): the regions
 * (the chart regions and the caller's own), and a small web page (served under /files/) whose link
 * hands a call from the page to the app.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class UiAnswers implements StandInData.Part {

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "common_getzone": // the region the caller is in
                return StandInData.ok("广东省");
            default:
                return null;
        }
    }

    /** The web page a test opens: its link is how the page's script calls the app (gallavia://...). */
    static byte[] page(String name) {
        String html = "<html><head><title>" + name + "</title></head><body>"
                + "<a id=\"zone\" href=\"gallavia://open?data_type=12&uid=10002\">zone</a>"
                + "<script>function openZone(){ location.href = document.getElementById('zone').href; }</script>"
                + "</body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }
}
