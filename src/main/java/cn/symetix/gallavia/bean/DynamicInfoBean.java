/*
 * Adds dynamic-post fields to the upload record from UpLoadResBean and implements
 * RequestObj.RequestCoding so it can be written to and rebuilt from JSON. toJson writes this
 * class's fields together with the inherited upload state. fromJson rebuilds an instance through
 * Gson. The two match methods identify an entry, by dyId against another bean or by taskid against
 * a JSON object.
 */
package cn.symetix.gallavia.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Song;

import org.json.JSONObject;

public class DynamicInfoBean extends UpLoadResBean implements RequestObj.RequestCoding{

    private String dyId;
    private String content; // 动态内容
    private String tid;     // 动态主题

    public String getContent() {
        return content;
    }

    public DynamicInfoBean(String uid, String content, int type) {
        this(uid, content, type, null);
    }

    /**
     * Set only by the four-argument constructor; the three-argument one passes null.
     */
    public final Song local_song; // 本地资源对应的Song
    public DynamicInfoBean(String uid, String content, int type, Song song) {
        super(uid, type);
        this.local_song = song;
        this.content = content;
    }

    public String getDyId() {
        return dyId;
    }

    public void setDyId(String dyId) {
        this.dyId = dyId;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    @Override
    public JSONObject toJson() {
        // Any exception while filling is printed and the partly filled object is still returned;
        // keys with null values are omitted by org.json.
        JSONObject json = new JSONObject();
        try {
            json.put("dyId", dyId);
            json.put("uid", uid);
            json.put("tid", tid);
            json.put("taskid", taskid);
            json.put("rid", rid);
            json.put("content", content);
            json.put("type", type);
            json.put("format", format);
            json.put("size", size);
            json.put("path", path);
            json.put("md5", md5);
            json.put("isTip", isTip);
            json.put("upLoadStatus", upLoadStatus);
            json.put("estimatedTime", estimatedTime);
            json.put("uploadedTime", uploadedTime);
            json.put("time", time);
            json.put("hasTranscodeTime", hasTranscodeTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public Object fromJson(Session.SessionCacheType type, JSONObject json) {
        Gson gson = new Gson();
        DynamicInfoBean dynamicInfoBean = gson.fromJson(json.toString(), DynamicInfoBean.class);
        return dynamicInfoBean;
    }

    @Override
    public boolean match(Object o) {
        // TextUtils.equals treats two nulls as equal, so two beans that both lack a dyId match
        // each other.
        if(o instanceof DynamicInfoBean && TextUtils.equals(((DynamicInfoBean) o).getDyId(), getDyId())){
            return true;
        }
        return false;
    }

    @Override
    public boolean match(JSONObject jsonObject) {
        if(jsonObject == null){
            return false;
        }
        // optString gives "" when the key is absent, which matches only a taskid of "", not a null
        // taskid.
        String taskId = jsonObject.optString("taskid");
        if(TextUtils.equals(taskId, taskid)){
            return true;
        }
        return false;
    }

    @Override
    public Object getObj() {
        return this;
    }

}
