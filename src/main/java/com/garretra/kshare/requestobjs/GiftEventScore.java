package com.garretra.kshare.requestobjs;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user's score in a room's gift event: rank, score and the gap to the next rank, read from the
 * user_rank, user_score and user_score_gap keys of a gift message or event.
 */
public class GiftEventScore implements Serializable {
    public String userRank = "";
    public String userScore = "";
    public String userScoreGap = "";

    public void parseFromJson(JSONObject json) {
        if (json == null)
            return;
        userRank = json.optString("user_rank", "");
        userScore = json.optString("user_score", "");
        userScoreGap = json.optString("user_score_gap", "");
    }

    /** Takes over the other score's values (nothing for null). */
    public void copy(GiftEventScore other) {
        if (other == null)
            return;
        userRank = other.userRank;
        userScore = other.userScore;
        userScoreGap = other.userScoreGap;
    }
}
