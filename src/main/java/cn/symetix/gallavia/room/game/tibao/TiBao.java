package cn.symetix.gallavia.room.game.tibao;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The "ti/bao" gift duel of a room (livegame tb*), by type: 0 start it, 1 go to the next round
 * (with the round's mode), 2 close it. Its progress then reaches the room over the socket.
 */
public class TiBao extends RequestObj implements RequestObjParse {
    public int type;
    public String rid;
    public String mode;

    public void doAPI() {
        switch (type) {
            case 1:
                doAPI(APIKey.APIKey_TB_NEXT);
                break;
            case 2:
                doAPI(APIKey.APIKey_TB_CLOSE);
                break;
            default:
                doAPI(APIKey.APIKey_TB_INIT);
                break;
        }
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.postParameter.putAll(Session.getDefaultAPI().getToken());
        url.postParameter.put("rid", rid);
        if (key == APIKey.APIKey_TB_NEXT && mode != null) {
            url.postParameter.put("mode", mode);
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
