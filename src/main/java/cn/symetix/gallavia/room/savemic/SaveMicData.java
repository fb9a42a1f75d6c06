package cn.symetix.gallavia.room.savemic;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The mic-defence game of a room (livegame bm*): start it (force "1" starts it over a running
 * one after the server's 538 question), stop it, or set its duration (one of the game's
 * duration_options). The game's state then reaches the room over the socket.
 */
public class SaveMicData extends RequestObj implements RequestObjParse {
    public String rid;
    public String force = "0";
    public String duration;

    public void start() {
        doAPI(APIKey.APIKey_BM_START);
    }

    public void stop() {
        doAPI(APIKey.APIKey_BM_STOP);
    }

    public void setDuration(String duration) {
        this.duration = duration;
        doAPI(APIKey.APIKey_BM_SET_DURATION);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.postParameter.putAll(Session.getDefaultAPI().getToken());
        url.postParameter.put("rid", rid);
        switch (key) {
            case APIKey_BM_START:
                url.postParameter.put("force", force);
                break;
            case APIKey_BM_SET_DURATION:
                url.postParameter.put("duration", duration);
                break;
            default:
                break;
        }
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        try {
            JSONObject object = obj instanceof String ? new JSONObject((String) obj) : (JSONObject) obj;
            parseError(object);
        } catch (JSONException | ClassCastException e) {
            setErrno(-1);
        }
    }
}
