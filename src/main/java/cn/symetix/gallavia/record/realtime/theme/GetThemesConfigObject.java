/*
 * Request for the theme background config API: doAPI sends APIKEY_RECORD_THEME_BG, and parseIn
 * puts the constructor's theme id as themeid into the first URL's getParameter map. parseOut
 * leaves the response unhandled.
 */
package cn.symetix.gallavia.record.realtime.theme;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.io.Serializable;
import java.util.List;

public class GetThemesConfigObject extends RequestObj implements RequestObjParse,Serializable {

    final String tid;
    public GetThemesConfigObject(String tid) {
        this.tid = tid;
    }

    public void doAPI() {
        doAPI(APIKey.APIKEY_RECORD_THEME_BG);
    }

    @Override
    public void parseIn(APIKey api, List<KURL> parList, Object data) {
        KURL url = parList.get(0);
        url.getParameter.put("themeid", tid);
    }

    @Override
    public void parseOut(APIKey api, Object data) {
    }
}
