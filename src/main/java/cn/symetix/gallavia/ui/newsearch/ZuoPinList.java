/*
 * Search list for APIKey_SearchTopic. Each result object is parsed into a new WeiBo, and the two
 * getters supply the element names that AbsSearchList works with.
 */
package cn.symetix.gallavia.ui.newsearch;

import com.alibaba.fastjson.JSONObject;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.JSGAPI;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.WeiBo;

public class ZuoPinList extends AbsSearchList<WeiBo> {

    public ZuoPinList() {
        super(APIKey.APIKey_SearchTopic);
    }

    @Override
    protected WeiBo parseFromJSON(JSONObject jso) {
        JSGAPI mJSGAPI = Session.defaultAPI;
        WeiBo mRoomInfo = new WeiBo();
        // The object is turned back into a JSON string, because weiBoParseOut takes text.
        mJSGAPI.weiBoParseOut(APIKey.APIKey_Weibo_Refresh, mRoomInfo, jso.toJSONString());
        return mRoomInfo;
    }

    @Override
    protected String getDataElement() {
        return "topics";
    }

    @Override
    protected String getTopElement() {
        return "topic";
    }

}
