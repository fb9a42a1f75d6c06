/*
 * Request object that starts and stops a room's gift challenge and keeps the challenge snapshot
 * returned on start. init copies the settings into the request fields and issues the Init request,
 * while stop issues the Stop request. parseIn fills the POST parameters for the given API key, and
 * parseOut turns an Init response into snapshot.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: GiftChallengeData
 * @Function: The class for gift challenge initialization interface
 */
public class GiftChallengeData extends RequestObj implements RequestObjParse, Serializable {
    public String rid;
    public boolean loop_enabled;
    public int round_duration_seconds;
    public int target_score;
    public boolean fail_leave_mic_enabled;
    public boolean revive_enabled;

    /**
     * Set only from an Init response that carries a result object; it is a new object each time
     * and is null before that.
     */
    public LiveGame.DataGiftChallenge snapshot;

    /**
     * With null settings the request is still sent, using whatever values the fields already hold.
     */
    public void init(final GiftChallengeSettingData settings) {
        if (settings != null) {
            this.rid = settings.rid;
            this.loop_enabled = settings.loopChallenge;
            this.round_duration_seconds = settings.roundDurationSeconds;
            this.target_score = settings.targetScore;
            this.fail_leave_mic_enabled = settings.leaveMicImmediatelyOnFail;
            this.revive_enabled = settings.allowResurrection;
        }
        doAPI(APIKey.APIKey_Gift_Challenge_Init);
    }

    /**
     * Sends the rid left from the last init, so on a new object either init or a direct rid
     * assignment must come first.
     */
    public void stop() {
        doAPI(APIKey.APIKey_Gift_Challenge_Stop);
    }

    @Override
    public void parseIn(APIKey apiKey, List<KURL> apiList, Object userData) {
        // Only the first URL in the list receives parameters; the token and rid go with every key.
        KURL url = apiList.get(0);
        url.postParameter.putAll(Session.getDefaultAPI().getToken());
        url.postParameter.put("rid", rid);
        if (apiKey == APIKey.APIKey_Gift_Challenge_Init) {
            // Booleans are sent as true or false and numbers as decimal strings.
            url.postParameter.put("loop_enabled", String.valueOf(loop_enabled));
            url.postParameter.put("round_duration_seconds", String.valueOf(round_duration_seconds));
            url.postParameter.put("target_score", String.valueOf(target_score));
            url.postParameter.put("fail_leave_mic_enabled", String.valueOf(fail_leave_mic_enabled));
            url.postParameter.put("revive_enabled", String.valueOf(revive_enabled));
        }
    }

    @Override
    public void parseOut(APIKey apiKey, Object obj) {
        if (obj == null || TextUtils.isEmpty(obj.toString())) {
            return;
        }
        try {
            JSONObject json = new JSONObject(obj.toString());
            if (parseError(json)) {
                return;
            }
            if (apiKey == APIKey.APIKey_Gift_Challenge_Init) {
                JSONObject result = json.optJSONObject("result");
                if (result == null) {
                    return;
                }
                // Each Init response replaces snapshot with a new object filled from the result's
                // data, challenge_mode and challenge sections, in that order.
                snapshot = new LiveGame.DataGiftChallenge();
                snapshot.parseData(result.optJSONObject("data"));
                snapshot.parseChallengeMode(result.optJSONObject("challenge_mode"));
                snapshot.parseChallenge(result.optJSONObject("challenge"));
            }
        } catch (Exception e) {
        }
    }
}
