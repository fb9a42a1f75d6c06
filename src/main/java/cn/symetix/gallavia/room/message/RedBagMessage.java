/*
 * Represents a red bag event in a room: parseOut reads the red bag id and an add or delete action,
 * and maps the params object onto a RedBag with Gson. A client-side click status starts at Init
 * and changes only through setStatus.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import cn.symetix.gallavia.room.model.RedBag;

import com.google.gson.Gson;

import org.json.JSONObject;

public class RedBagMessage extends LiveMessage {
    public enum RedBagStatus {
        Init, Waiting, WillOpen, HaveOpen
    }

    public String hbId = null;
    /**
     * 自定义字段: 红包点击状态，默认为Init
     */
    private RedBagStatus mStatus;
    public ActionType mAction;
    public RedBag mRedBag;

    public enum ActionType {
        Add("add"), Delete("del");

        private String value = "add";

        ActionType(String value) {
            this.value = value;
        }

        /**
         * Matches case-insensitively against each constant's wire value, so "DEL" gives Delete;
         * empty, null or unknown values fall back to Add.
         */
        public static ActionType getType(String value) {
            if (!TextUtils.isEmpty(value)) {
                for (ActionType type : ActionType.values()) {
                    if (value.equalsIgnoreCase(type.value)) {
                        return type;
                    }
                }
            }
            return Add;
        }
    }

    public RedBagMessage() {
        super();
        mKey = MessageKey.Message_Red_Bag;
        mStatus = RedBagStatus.Init;
    }

    public RedBagStatus getStatus() {
        return this.mStatus;
    }

    public void setStatus(RedBagStatus status) {
        this.mStatus = status;
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        if (null == json)
            return;
        hbId = json.optString("hbid");
        mAction = ActionType.getType(json.optString("action"));
        // params is only mapped when present, so without it mRedBag keeps its previous value.
        if (json.has("params")) {
            JSONObject redBagObj = json.optJSONObject("params");
            Gson gson = new Gson();
            mRedBag = gson.fromJson(redBagObj.toString(), RedBag.class);
        }
    }
}
