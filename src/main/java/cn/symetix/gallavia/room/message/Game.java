/*
 * Holds a game's lottery, status and prize, parsed from one JSON object. Lottery and prize are set
 * only when their keys are present. Status is passed to GameStatus.parseFromJson on every
 * non-empty parse, even when the "status" key is absent.
 */
package cn.symetix.gallavia.room.message;

import java.io.Serializable;

import org.json.JSONObject;

public class Game implements Serializable {
    public Lottery mLottery;
    public GameStatus mStatus;

    public Lottery.LotteryItem mLotteryItem;

    public void parseFromJson(JSONObject jsonObject) {
        // A null or empty object returns before any field changes, so values from an earlier parse
        // stay.
        if(jsonObject == null || jsonObject.length() == 0) return;
        if(jsonObject.has("lottery")) {
            mLottery = new Lottery();
            mLottery.parseFromJson(jsonObject.optJSONObject("lottery"));
        }

        mStatus = GameStatus.parseFromJson(jsonObject.optJSONObject("status"));

        if(jsonObject.has("prize")) {
            mLotteryItem = Lottery.parseItemFromJson(jsonObject.optJSONObject("prize"));
        }
    }
}
