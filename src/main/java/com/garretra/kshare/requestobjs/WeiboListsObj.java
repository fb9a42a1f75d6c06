/*
 * getTopics(String) records the tid string and starts the request; getTids and getTopics() return
 * the stored string and the list instance this object holds.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回多条微博或微播内容
 * {@link com.garretra.kshare.API.APIKey#APIKET_WEIBO_SHOW_TOPICS}
 */

public class WeiboListsObj extends RequestObj{

    private String tids;
    private List<WeiBo> topics = new ArrayList<WeiBo>();

    public void getTopics(String tids){

        this.tids = tids;
        doAPI(APIKey.APIKET_WEIBO_SHOW_TOPICS);

    }

    public String getTids() {
        return tids;
    }

    public List<WeiBo> getTopics() {
        return topics;
    }
}
