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
 * (with the round's mode), 2 close it, 3 finish a round (the winner against the target on the
 * mic, by kick or treasure, with the winner's score). Its progress then reaches the room over the
 * socket.
 */
public class TiBao extends RequestObj implements RequestObjParse {
    public int type;
    public String rid;
    public String mode;
    public String winner;
    public String target;
    public String factor;
    public String winnerscore;

    public void doAPI() {
        switch (type) {
            case 1:
                doAPI(APIKey.APIKey_TB_NEXT);
                break;
            case 2:
                doAPI(APIKey.APIKey_TB_CLOSE);
                break;
            case 3:
                doAPI(APIKey.APIKey_TB_FINISH);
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
        if (key == APIKey.APIKey_TB_FINISH) {
            url.postParameter.put("winner", winner);
            url.postParameter.put("target", target);
            url.postParameter.put("factor", factor);
            url.postParameter.put("winnerscore", winnerscore);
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
