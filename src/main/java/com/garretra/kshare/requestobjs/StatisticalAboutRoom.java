/*
 * Builds a room statistics log entry on top of ServerLog. The constructor fixes type, the caller
 * fills rids and route, and upDataInfo logs at INFO level. fliterParams picks the payload by type
 * and writes a timestamped JSON string into content and into the content POST parameter.
 */
package com.garretra.kshare.requestobjs;

import com.google.gson.JsonObject;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatisticalAboutRoom extends ServerLog {

    public static final String BROWSEROOM = "browseRoom";     //进入直播间的人
    public static final String HRUER = "homeRecommendUserEnterRoom";   //主页推荐房间发布日志
    public static final String EnterRoom = "EnterRoom";
    public String type;   //发布备注
    public String rids;   //房间rid
    public String route;  //动作触发路径
    public String action; //动作
    public SimpleDateFormat format;

    public StatisticalAboutRoom(String type) {
        super();
        // Time of day only, to the millisecond, e.g. 14:05:09.123, so the prefix carries no date.
        format = new SimpleDateFormat("HH:mm:ss.SSS");
        this.type = type;
    }

    public void upDataInfo(){
        super.log(LOG_LEVEL.INFO);
        setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
            }
        });
    }

    @Override
    public void fliterParams(APIKey api, KURL urlValue, Object parameter) {
        // HRUER and EnterRoom share one payload. For any other type no content parameter is added.
        switch (type) {
            case HRUER:
            case EnterRoom:
                enterRoomFromRecommand(urlValue);
                break;
            case BROWSEROOM:
                browseRoomStatistical(urlValue);
                break;
        }
    }

    /**
     * 上传浏览房间的日志
     */
    private void browseRoomStatistical(KURL urlValue) {

        JsonObject datInfo = new JsonObject();
        datInfo.addProperty("action", "view");
        datInfo.addProperty("rids", rids);
        datInfo.addProperty("routePath", route);
        // Produces text such as [14:05:09.123] followed by the JSON object holding action, rids
        // and routePath.
        content = "[" + format.format(new Date()) + "]" + datInfo.toString();
        urlValue.postParameter.put("content", content);
    }

    /**
     * 上传"EnterroomFromRecommand"房间日志的请求参数
     */
    private void enterRoomFromRecommand(KURL urlValue) {
        JsonObject datInfo = new JsonObject();
        datInfo.addProperty("action", "enterRoom");
        // The same rids field is sent here under the key rid rather than rids.
        datInfo.addProperty("rid", rids);
        datInfo.addProperty("routePath", route);
        content = "[" + format.format(new Date()) + "]" + datInfo.toString();
        urlValue.postParameter.put("content", content);
    }
}
