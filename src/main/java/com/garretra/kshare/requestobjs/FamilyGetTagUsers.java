/*
 * Fetches the users attached to a family's tags and turns the response into FamilyTagUser objects.
 * The family id given to the constructor is sent as a query parameter in parseIn, and parseOut
 * fills familyTagUsers after doAPI gets a reply.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.bean.FamilyTagUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyGetTagUsers extends RequestObj implements RequestObjParse{
    private String fid;

    private ArrayList<FamilyTagUser> familyTagUsers;

    public ArrayList<FamilyTagUser> getFamilyTagUsers() {
        return familyTagUsers;
    }

    public void setFamilyTagUsers(ArrayList<FamilyTagUser> familyTagUsers) {
        this.familyTagUsers = familyTagUsers;
    }

    public FamilyGetTagUsers(String fid) {
        this.fid = fid;
    }

    public void getTagUsers(){
        doAPI(APIKey.APIKEY_FAMILY_GETTAGUSERS);
    }
    @Override
    public void parseIn(APIKey apiKey, List<KURL> urls, Object obj) {
        // Only the first URL of the request gets the parameter.
        KURL kurl = urls.get(0);
        kurl.getParameter.put("fid", fid);
    }

    @Override
    public void parseOut(APIKey apiKey, Object jobject) {
        JSONObject reObj;

        try {
            if (jobject instanceof String) {
                reObj = new JSONObject((String) jobject);
            } else {
                reObj = (JSONObject) jobject;
            }
            if (parseError(reObj))
                return;


            // A new list is made for each successful reply, so earlier results are dropped. An
            // error reply returns first and keeps the old list, which is null before the first
            // success. A reply with no "result" leaves the list empty.
            familyTagUsers = new ArrayList<>();

            if(reObj.has("result")){
                JSONArray jsonArray = reObj.optJSONArray("result");
                for (int i = 0; i < jsonArray.length() ; i++) {
                    FamilyTagUser g = new FamilyTagUser();
                    g.parseUser(jsonArray.optJSONObject(i));
                    familyTagUsers.add(g);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
