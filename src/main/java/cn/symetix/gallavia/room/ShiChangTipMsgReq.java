package cn.symetix.gallavia.room;

import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * A request that asks the server whether there are pending messages for a room. doAPI sends
 * nothing when SharedPreferencesUtil.hasSavedTongParams() returns true. parseIn adds the rid as a
 * query parameter. parseOut reads result.room_msg and result.sys_msg and may call both callbacks
 * for one response. Subclasses must implement addRoomMsg, while addOutRoomMsg does nothing by
 * default.
 */
public abstract class  ShiChangTipMsgReq extends RequestObj implements RequestObjParse,Serializable {
    final String rid;
    final String bzid;

    public ShiChangTipMsgReq(String rid ){
        this.rid = rid;
        this.bzid = "";
    }

    public void doAPI() {
        if(SharedPreferencesUtil.hasSavedTongParams()) return;
        doAPI(APIKey.APIKEY_SHICHANG_MSG);
    }
    @Override
    public void parseIn(APIKey api, List<KURL> httpapis, Object args) {
        httpapis.get(0).getParameter.put("rid", rid);
    }
    @Override
    public void parseOut(APIKey api, Object input) {
        // Malformed JSON or a missing key is only logged, so in that case neither callback runs.
        try{
            JSONObject json = new JSONObject(input.toString());
            JSONObject jobj = json.getJSONObject("result");
            // A non-zero room_msg or sys_msg triggers its matching callback.
            boolean isRMsg = jobj.getInt("room_msg")!=0; //当前房间有没有消息
            boolean isOMsg = jobj.getInt("sys_msg")!=0; //不在房间时有没有消息

            if(isRMsg){
                addRoomMsg();
            }
            if(isOMsg){
                addOutRoomMsg();
            }

        }catch (Exception e){
            ULog.e("",e);
        }
    }
    protected void addOutRoomMsg(){};
    protected abstract void addRoomMsg();
}
