/*
 * Holds the game progress value "pg" from a parsed message and exposes it both as raw text and as
 * an integer.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import org.json.JSONObject;

public class VibeGamePgMessage extends LiveMessage {
    
    private String pg;
    
    public VibeGamePgMessage() {
        super();
        mKey = MessageKey.Message_Vibe_Game_Pg;
    }

    public String getPg() {
        return pg;
    }
    
    /**
     * Returns 0 when pg is empty or not a whole number: for example, "45" gives 45 and "4.5" gives
     * 0.
     */
    public int getProgress() {
        if (TextUtils.isEmpty(pg))
            return 0;
        else{
            try {
                return Integer.parseInt(pg);
            } catch (NumberFormatException e) {
                
            }
        }
        return 0;
    }

    @Override
    public void parseOut(JSONObject jobj) {
        super.parseOut(jobj);
        if (jobj == null) return;
        pg = jobj.optString("pg");
    }

}
