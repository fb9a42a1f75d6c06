/*
 * Holds a custom chat message whose JSON payload carries a summary, an unread count, top, notify,
 * stranger and failed flags, three timestamps and several id strings. onProcessMessage fills these
 * fields from the message's custom element, and onGetDisplayString returns the parsed summary. The
 * getters and setters expose or override each value afterwards. Parsing never touches jsonText or
 * businessID; businessID keeps "ac_talk_wrap" unless setBusinessID changes it.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.google.gson.JsonSyntaxException;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AcTalkWrapBean extends TUIMessageBean {
    private String businessID = "ac_talk_wrap";
    private String summary;
    private String broadcastType;
    private String jsonText;
    private boolean top;
    private boolean isStranger;
    private boolean failed;
    /**
     * These boxed Longs are null until a parse succeeds. After that they hold the parsed value or
     * 0, because optLong returns 0 for a missing key and the result is autoboxed.
     */
    private Long readAt;
    private Long lastTime;
    private Long targetReadAt;
    private String rid;
    private String type;
    private String idOfTalk;
    private boolean notify;
    private int unread;


    @Override
    public String onGetDisplayString() {
        // Null before a successful parse, and an empty string when the payload has no "summary"
        // key.
        return summary;
    }

    @Override
    public void onProcessMessage(V2TIMMessage message) {
        // The custom element's bytes are decoded with the platform default charset.
        String text = new String(message.getCustomElem().getData());
        try {
            // Only this constructor can throw in the try block, because the opt* reads never do. A
            // malformed payload therefore leaves every field at its previous value rather than
            // half-updated.
            JSONObject jsonObject = new JSONObject(text);
            // A missing key falls back to the opt* default: "" for strings, false for booleans and
            // 0 for unread and the times. For example, {"unread":"3"} gives unread 3 because
            // optInt coerces numeric strings, while {"unread":"x"} gives 0.
            idOfTalk = jsonObject.optString("idOfTalk");
            top = jsonObject.optBoolean("top");
            notify = jsonObject.optBoolean("notify");
            unread = jsonObject.optInt("unread");
            summary = jsonObject.optString("summary");
            isStranger = jsonObject.optBoolean("isStranger");
            lastTime = jsonObject.optLong("lastTime");
            targetReadAt = jsonObject.optLong("targetReadAt");
            readAt = jsonObject.optLong("readAt");
            broadcastType = jsonObject.optString("broadcastType");
            failed = jsonObject.optBoolean("failed");
            rid = jsonObject.optString("rid");
            type = jsonObject.optString("type");
        } catch (JsonSyntaxException | JSONException e) {
            // ignore data error
        }
    }

    public String getBusinessID() {
        return businessID;
    }

    public void setBusinessID(String businessID) {
        this.businessID = businessID;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }


    public String getBroadcastType() {
        return broadcastType;
    }

    public void setBroadcastType(String broadcastType) {
        this.broadcastType = broadcastType;
    }


    public String getJsonText() {
        return jsonText;
    }

    public void setJsonText(String jsonText) {
        this.jsonText = jsonText;
    }



    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isStranger() {
        return isStranger;
    }

    public void setStranger(boolean stranger) {
        isStranger = stranger;
    }

    public Long getLastTime() {
        return lastTime;
    }

    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }

    public Long getTargetReadAt() {
        return targetReadAt;
    }

    public void setTargetReadAt(Long targetReadAt) {
        this.targetReadAt = targetReadAt;
    }

    public Long getReadAt() {
        return readAt;
    }

    public void setReadAt(Long readAt) {
        this.readAt = readAt;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public String getIdOfTalk() {
        return idOfTalk;
    }

    public void setIdOfTalk(String idOfTalk) {
        this.idOfTalk = idOfTalk;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
