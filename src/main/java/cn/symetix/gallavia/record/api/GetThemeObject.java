package cn.symetix.gallavia.record.api;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.util.List;

/**
 * Request for the resources of one recording theme (its scoring look: background, preview,
 * sounds), by themeid. The caller reads the answer in its own parseOut.
 */
public class GetThemeObject extends RequestObj implements RequestObjParse {

    protected final String themeid;

    public GetThemeObject(String themeid) {
        this.themeid = themeid;
    }

    public void doAPI() {
        doAPI(APIKey.APIKEY_USER_THEME_RESOURCE);
    }

    @Override
    public void parseIn(APIKey api, List<KURL> urls, Object data) {
        urls.get(0).getParameter.put("themeid", themeid);
    }

    @Override
    public void parseOut(APIKey api, Object data) {
    }
}
