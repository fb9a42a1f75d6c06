/*
 * Holds five profile strings and copies them to and from org.json objects. parseCpInfo reads what
 * toJson writes, key for key.
 */
package cn.symetix.gallavia.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CpInfo implements Serializable{
    public String uid;
    public String nickname;
    public String single;
    public String gender;
    public String face;

    public void parseCpInfo(JSONObject jsonObject){
        if (jsonObject == null)
            return;
        // optString returns "" for a missing key, so absent fields become empty strings rather
        // than null.
        uid = jsonObject.optString("uid") ;
        nickname = jsonObject.optString("nickname") ;
        single = jsonObject.optString("single") ;
        gender = jsonObject.optString("gender") ;
        face = jsonObject.optString("face") ;
    }

    public JSONObject toJson(){
        // org.json drops a key whose value is put as null, so null fields are left out of the
        // result.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid" , uid) ;
            jsonObject.put("nickname" , nickname) ;
            jsonObject.put("single" , single) ;
            jsonObject.put("gender" , gender) ;
            jsonObject.put("face" , face) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject ;
    }
}
