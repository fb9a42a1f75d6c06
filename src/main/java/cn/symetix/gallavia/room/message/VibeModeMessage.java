/*
 * Reads a mode's open flag and user limit from a parsed message, keeping the raw strings and
 * offering typed views of them.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import org.json.JSONObject;

public class VibeModeMessage extends LiveMessage {

    private String isopen;
    private String maxuser;
    
    public VibeModeMessage() {
        super();
        mKey = MessageKey.Message_Vibe_Mode;
    }
    
    public String getIsopen() {
        return isopen;
    }
    
    /**
     * True only for the exact string "1"; null, "0" or "true" all read as closed.
     */
    public boolean isOpen() {
        if ("1".equals(isopen))
            return true;
        else
            return false;
    }
    
    public String getMaxuser() {
        return maxuser;
    }
    
    /**
     * Gives -1 for empty or non-integer text, which keeps a missing limit distinct from an
     * explicit 0.
     */
    public int getMaxUserValue() {
        if (TextUtils.isEmpty(maxuser))
            return -1;
        else{
            try {
                return Integer.parseInt(maxuser);
            } catch (NumberFormatException e) {
                
            }
        }
        return -1;
    }

    @Override
    public void parseOut(JSONObject jobj) {
       super.parseOut(jobj);
       if (jobj == null) return;
       isopen = jobj.optString("isopen");
       maxuser = jobj.optString("maxuser");
    }

}
