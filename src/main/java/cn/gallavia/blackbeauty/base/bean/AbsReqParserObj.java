/*
 * Base for requests whose parseIn adds the current account's token as the sig parameter on the
 * first URL, only when an account exists and is not anonymous.
 */
package cn.gallavia.blackbeauty.base.bean;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.io.Serializable;
import java.util.List;

public abstract class AbsReqParserObj extends RequestObj implements RequestObjParse, Serializable {

    /**
     * 已登录时添加 sig 参数
     *
     * @param key
     * @param urls
     * @param postBody
     */
    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object postBody) {
        // Only the first URL gets sig; any further URLs are sent without it.
        KURL url = urls.get(0);
        Account acc = Session.getCurrentAccount();
        if (acc != null && !acc.isAnonymous()) {
            url.getParameter.put("sig", acc.mToken);
        }
    }

}
