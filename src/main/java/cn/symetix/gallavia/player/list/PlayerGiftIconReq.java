/*
 * Requests a player gift icon for a fixed tid, adding it as the "tid" parameter of the first URL
 * and sending under the gift icon key.
 */
package cn.symetix.gallavia.player.list;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.util.List;

public abstract class PlayerGiftIconReq extends RequestObj implements RequestObjParse {
    public final String tid;
    public PlayerGiftIconReq(String tid){
        this.tid = tid;
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object data) {
        KURL url = urls.get(0);
        url.getParameter.put("tid",tid);

    }

    public String doAPI(){
        return super.doAPI(APIKey.APIKey_PLAYER_GIFT_ICON);
    }
}
