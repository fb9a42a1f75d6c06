package cn.symetix.gallavia.room.game.match;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Starts or stops the match game of a room (livegame match*); force "1" starts it over a running
 * game after the server's 538 question. The match then reaches the room over the socket.
 */
public class MatchOperater extends RequestObj implements RequestObjParse {
    public String rid;
    public String force = "0";

    public void startMatch() {
        doAPI(APIKey.APIKEY_MATCH_START);
    }

    public void stopMatch() {
        doAPI(APIKey.APIKEY_MATCH_STOP);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.postParameter.putAll(Session.getDefaultAPI().getToken());
        url.postParameter.put("rid", rid);
        if (key == APIKey.APIKEY_MATCH_START) {
            url.postParameter.put("force", force);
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
