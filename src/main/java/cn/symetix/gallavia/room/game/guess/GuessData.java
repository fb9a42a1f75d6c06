package cn.symetix.gallavia.room.game.guess;

import com.google.gson.annotations.Expose;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The guessing game's server calls for a room: start one (title, answers, betting time, entry
 * gift), bet on an answer, stop it, and tell the room again about a running one (notify). The
 * host's last settings are kept per game (GiftSp) from the exposed fields.
 */
public class GuessData extends RequestObj implements RequestObjParse {
    @Expose
    public String rid;
    @Expose
    public String title;
    @Expose
    public List<String> options = new ArrayList<>();
    @Expose
    public int duration;
    @Expose
    public String entrygift;
    @Expose
    public String entrygiftName;

    /** For a bet: the answer's index and how many entry gifts go on it. */
    public int option;
    public int count = 1;

    public void start() {
        doAPI(APIKey.APIKey_Guess_Start);
    }

    public void bet() {
        doAPI(APIKey.APIKey_Guess_Bet);
    }

    public void stop() {
        doAPI(APIKey.APIKey_Guess_Stop);
    }

    public void guessNotify() {
        doAPI(APIKey.APIKey_Guess_Notify);
    }

    @Override
    public void parseIn(APIKey key, java.util.List<KURL> kurls, Object tag) {
        KURL kurl = kurls.get(0);
        kurl.postParameter.putAll(Session.getDefaultAPI().getToken());
        kurl.postParameter.put("rid", rid);
        switch (key) {
            case APIKey_Guess_Start:
                kurl.postParameter.put("title", title);
                kurl.postParameter.put("options", new org.json.JSONArray(options).toString());
                kurl.postParameter.put("duration", "" + duration);
                kurl.postParameter.put("entrygift", entrygift);
                break;
            case APIKey_Guess_Bet:
                kurl.postParameter.put("option", "" + option);
                kurl.postParameter.put("count", "" + count);
                break;
            default:
                break;
        }
    }

    @Override
    public void parseOut(APIKey key, Object retValue) {
        try {
            JSONObject jobject = retValue instanceof String ? new JSONObject((String) retValue) : (JSONObject) retValue;
            parseError(jobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
