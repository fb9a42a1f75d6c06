/*
 * Carries a feed of WeiBoLiuBean topics with its paging counters and its min and max id markers,
 * and sends the request for one feed type. setType chooses the type, and getWeiBoLiuListResult
 * maps it to an API key and calls doAPI. reset clears the counters and the topics before a reload.
 * Nothing in this class fills topics or the paging fields from a reply.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeiBoLiuResponse extends RequestObj implements Serializable {// 微播列表响应体

    private static final long serialVersionUID = -723287172609864344L;
    private static final String TAG = "WeiBoLiuResponse";
 
    public List<WeiBoLiuBean> topics = new ArrayList<WeiBoLiuBean>();
 
    public int total = 0;
    public int count = 0;
    public int page_count = 0;
    public int page = 1;
    public int page_next = 1;
    public int page_previous = 1;
    public int offset = 0;
    public int limit = 20;
    public String id_max = null;
    public String max_tid;
    public String max_hbid;
    /**
     * Defaults to Recomment, so a request made before any setType call takes the Recomment branch.
     */
    private Type mType = Type.Recomment;

    public String min_tid;
    public String min_hbid;

    public static enum Type {
        RECEMTEWS, Recomment, All, Friend, Dynamic, HongBao, DynamicMySelf, NUll,
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type mType) {
        this.mType = mType;
    }

    public void getWeiBoLiuListResult() {
        ULog.out(TAG, "getWeiBoLiuListResult:" + "type=" + mType);

        // NUll has no case, so for that type no request is sent.
        switch (mType) {
            case RECEMTEWS:
                doAPI(APIKey.APIKEY_HOT_RECENTNEWS);
                break;
            case Recomment:
                doAPI(APIKey.APIKEY_TOPICS_RECOMMENT);
                break;
            case All:
                // 好友动态与推荐合并了
                doAPI(APIKey.APIKEY_MYFRIEND_TOPICS_NEWS_RECOMMENT);
                break;
            case Friend:
                doAPI(APIKey.APIKEY_MYFRIEND_TOPICS_RECOMMENT_FIRST);
                break;
            case Dynamic:// 好友动态
                doAPI(APIKey.APIKEY_USER_MYFRIEND_NEWS);
                break;
            case HongBao:
                doAPI(APIKey.APIKEY_USER_MYFRIEND_HONGBAO);
                break;
            case DynamicMySelf:
                doAPI(APIKey.APIKET_USER_RECENT_DAILY);
                break;

        }
    }

    /**
     * Sets page to 0 rather than its initial 1, and page_next to 1. limit, offset, count,
     * page_previous, the tid and hbid markers and the type are left unchanged.
     */
    public void reset() {
        this.id_max = null;
        this.total = 0;
        this.page = 0;
        this.page_next = 1;
        this.page_count = 0;
        this.topics.clear();
    }

}
