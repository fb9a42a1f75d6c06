/*
 * Stand-in answers for the feed and chat part of the app's server (see StandInData): the
 * sign-in pair for the in-process IM stand-in (stubs/com/tencent/imsdk), which the app asks for
 * after it has signed in to its own server, and the check the app makes before a private message.
 */
package standin.server;

import static standin.server.StandInData.error;
import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;

import java.util.Map;

final class FeedAnswers implements StandInData.Part {
    /** The IM app id the stand-in hands out (the IM stand-in takes any). */
    static final int TX_APP_ID = 1400000001;

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "live_im": // APIKEY_GET_USERINFO_OF_TX
                // the IM user id is "ac_" + the app's uid, as TxImManager.getTxUid/getAcUid map them
                if (me == null)
                    return error(23, "please log in");
                return ok(map("txuid", "ac_" + me, "txsig", "txsig-" + me + "-" + Integer.toHexString(me.hashCode()), "txappid", TX_APP_ID));
            case "hall_hall_check": // may the signed-in user write to to_uid: "ok" lets the app send
                if (me == null)
                    return error(23, "please log in");
                return data.users.containsKey(StandInData.p(params, "to_uid")) ? ok("ok") : error(1, "no such user");
            default:
                return null;
        }
    }
}
