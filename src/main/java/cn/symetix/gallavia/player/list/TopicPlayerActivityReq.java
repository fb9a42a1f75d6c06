/*
 * Request for the topic-player API: doAPI issues APIKey_TOPIC_PLAYER_ACT through RequestObj, and
 * parseIn fills the first URL with the topic id and action source as GET parameters and the
 * current account token as the POST sig. from stays null when the one-argument constructor is
 * used.
 */
package cn.symetix.gallavia.player.list;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.util.List;

public abstract class TopicPlayerActivityReq extends RequestObj implements RequestObjParse {

    public final String tid;
    public String from;

    public TopicPlayerActivityReq(String id) {
        this.tid = id;
    }

    public TopicPlayerActivityReq(String id, String from) {
        this.tid = id;
        this.from = from;
    }

    @Override
    public void parseIn(APIKey actionName, List<KURL> urls, Object params) {
        KURL mKURL = urls.get(0);
        mKURL.getParameter.put("tid", this.tid);
        mKURL.getParameter.put("action_source", this.from);
        mKURL.postParameter.put("sig", Session.getCurrentAccount().mToken);
    }

    public String doAPI() {
        return super.doAPI(APIKey.APIKey_TOPIC_PLAYER_ACT);
    }
}
