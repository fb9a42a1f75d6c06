/*
 * Stand-in answers of the face verification (see StandInData.Part). Two services are asked:
 * - the liveness vendor's service (com.chuanglan.sdk.face, its NetClient pointed here by the NetClient.baseUrl
 *   setting): v2 (the path .../init/v2) hands out a certify id; resultReport and logReport take the reports.
 *   It is not rebuilt: it checks no face; the liveness answer itself comes from the com.dtf.face stand-in.
 * - the app's own check, user_identity (UserIdentify): passes a logged-in user who gives a name, an
 *   18-character ID number, a picture and a certify id this stand-in handed out, and keeps the pass;
 *   user_identity_info tells, for the account page's purpose (config), whether the user has yet to pass it.
 */
package standin.server;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class FaceAnswers implements StandInData.Part {
    /** The vendor's success code, as VerifyModel compares it (a string). */
    private static final String VENDOR_OK = "200000";

    /** The certify ids handed out, for each data set. */
    private final Map<StandInData, Set<String>> issued = Collections.synchronizedMap(new WeakHashMap<>());

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "v2": {
                if (StandInData.p(params, "appId") == null)
                    return StandInData.map("code", "400001", "message", "appId missing");
                String certifyId = "sc" + Long.toHexString(System.nanoTime());
                ids(data).add(certifyId);
                return StandInData.map("code", VENDOR_OK, "data", StandInData.map("certifyId", certifyId));
            }
            case "resultReport":
            case "logReport":
                return StandInData.map("code", VENDOR_OK);
            case "user_identity": {
                if (me == null)
                    return StandInData.error(23, "please log in");
                String id = StandInData.p(params, "idnumber");
                String certifyId = StandInData.p(params, "certifyid");
                boolean ok = StandInData.p(params, "name") != null && id != null && id.length() == 18
                        && StandInData.p(params, "image") != null && certifyId != null && ids(data).contains(certifyId);
                if (ok)
                    data.partData.put("identified" + me, StandInData.map("name", StandInData.p(params, "name"), "certifyid", certifyId));
                return StandInData.ok(StandInData.map("identifyOk", ok ? 1 : 0));
            }
            case "user_identity_info": { // the account page (from config) asks the check until the user passed it; no other purpose does here
                if (me == null)
                    return StandInData.error(23, "please log in");
                Map<?, ?> passed = (Map<?, ?>) data.partData.get("identified" + me);
                boolean need = "config".equals(StandInData.p(params, "from")) && passed == null;
                return StandInData.ok(StandInData.map("needIdentity", need ? 1 : 0, "name", passed == null ? "" : passed.get("name"),
                        "certifyid", passed == null ? "" : passed.get("certifyid")));
            }
            default:
                return null;
        }
    }

    private Set<String> ids(StandInData data) {
        synchronized (issued) {
            return issued.computeIfAbsent(data, d -> Collections.synchronizedSet(new HashSet<>()));
        }
    }
}
