/*
 * Abstract paged request for the JX2 feed: subclasses fix a page, and doAPI sends it under the
 * JINGXUAN2 key.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.io.Serializable;
import java.util.List;

public abstract class JX2ListBean extends RequestObj implements RequestObjParse, Serializable {

    final int page;

    protected JX2ListBean(int page) {
        this.page = page;
    }

    @Override
    public void parseIn(APIKey key, List<KURL> kurls, Object extra) {
        // Page 0 or below adds no page parameter; otherwise it goes on the first URL's GET
        // parameters.
        if (page > 0) {
            KURL kurl = kurls.get(0);
            kurl.getParameter.put("page", page + "");
        }
    }

    public void doAPI() {
        doAPI(APIKey.APIKEY_JINGXUAN2);
    }

}
