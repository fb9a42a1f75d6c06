/*
 * Issues the Cp accept-invite and relation-query requests and reads their replies. parseOut checks
 * the current API key to decide whether to fill resultValue or state.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;

import org.json.JSONObject;

/**
 * Cp关系request
 */
public class CpRelationRequst extends RequestObj{
    public String inviteid;
    public String state;
    public String touid;
    public String resultValue;

    public void acceptInvite(){
        doAPI(APIKey.APIKEY_CP_ACCEPT_INVITE);
    }

    public void queryCpStatus(){
        doAPI(APIKey.APIKEY_CP_QUERY_RELATIINO);
    }

    public void parseOut(JSONObject obj){
        if (obj == null)
            return;

        // Accept stores the raw "result" string, while query reads "state" from the "result"
        // object, or "" when that object is missing.
        if(getAPIKey() == APIKey.APIKEY_CP_ACCEPT_INVITE){
            resultValue =  obj.optString("result");
        } else if (getAPIKey() == APIKey.APIKEY_CP_QUERY_RELATIINO){
            JSONObject resultObj = obj.optJSONObject("result");
            state = resultObj == null ? "" : resultObj.optString("state","");
        }
    }

}
