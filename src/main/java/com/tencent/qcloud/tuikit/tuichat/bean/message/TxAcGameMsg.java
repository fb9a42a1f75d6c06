/*
 * Parses a custom message whose JSON carries a "gameInfo" object into a GameInfo holder via Gson.
 * Its display string is always null.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.json.JSONObject;

public class TxAcGameMsg extends TUIMessageBean {
    public final String businessID = "ac_game_text";
    private GameInfo gameInfo;

    @Override
    public String onGetDisplayString() {
        return null;
    }

    @Override
    public void onProcessMessage(V2TIMMessage message) {
        String data = new String(message.getCustomElem().getData());
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString returns the nested object as JSON text. Gson fills GameInfo's private
            // content field by reflection, and a missing key gives "", which leaves gameInfo null.
            String gameInfoJson = jsonObject.optString("gameInfo");
            gameInfo = new Gson().fromJson(gameInfoJson, GameInfo.class);
        } catch (Exception e) {
            // ignore data error
        }
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public static class GameInfo {
        private String content;
    }
}
