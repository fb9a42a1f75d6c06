/*
 * Builds the request that records a dislike for one post. The constructor fixes the post id, two
 * 0/1 flags and an optional reason, and doAPI() sends the request under APIKEY_ADD_DISLIKE.
 * parseIn copies those values into the first URL's query parameters. The class is abstract, so
 * each caller supplies parseOut to handle the reply.
 */
package cn.symetix.gallavia.ui;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.io.Serializable;
import java.util.List;

public abstract class NoLikeObject extends RequestObj implements RequestObjParse, Serializable {
    final String tid,dislike_reason;
    final int dislike_user,dislike_topic;
    public NoLikeObject(String tid,int dislike_user,int dislike_topic,String dislike_reason) {
        this.tid = tid;
        this.dislike_reason = dislike_reason;
        this.dislike_topic = dislike_topic;
        this.dislike_user = dislike_user;

    }

    public void doAPI() {
        doAPI(APIKey.APIKEY_ADD_DISLIKE);
    }

    @Override
    public void parseIn(APIKey request, List<KURL> kurls, Object obj) {
        KURL url = kurls.get(0);
        // sig carries the current account's token; the flags go out as the strings "0" or "1", and
        // dislike_reason is omitted when empty.
        url.getParameter.put("sig", Session.getCurrentAccount().mToken);
        if(!TextUtils.isEmpty(dislike_reason)){
            url.getParameter.put("dislike_reason", dislike_reason);
        }
        url.getParameter.put("dislike_user", ""+dislike_user);
        url.getParameter.put("dislike_topic", ""+dislike_topic);
        url.getParameter.put("tid", tid);
    }

}
