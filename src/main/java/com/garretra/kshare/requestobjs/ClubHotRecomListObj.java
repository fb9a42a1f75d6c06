/*
 * Requests the hot recommended club list and parses the reply into clubList. parseIn adds the
 * account token as "sig" only for a non-anonymous account. parseOut accepts the reply as a String
 * or a JSONObject, stops if parseError reports a server error, and appends one ClubHotListBean per
 * element of the "result" array.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.ClubHotListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubHotRecomListObj extends RequestObj implements RequestObjParse {

    public ArrayList<ClubHotListBean> clubList = new ArrayList<>();



    public void getClubHotRecommed(){

        doAPI(APIKey.APIKEY_FAMILY_HOT_FAMILY);

    }

    @Override public void parseIn(APIKey apiKey, List<KURL> klist, Object customParam) {

        KURL kurl = klist.get(0);
        // Anonymous accounts send the request without "sig".
        if (!Session.getCurrentAccount().isAnonymous()) {
            kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
        }

    }

    @Override public void parseOut(APIKey apiKey, Object object) {

        try {
            JSONObject json;
            if (object instanceof String) {
                json = new JSONObject((String) object);
            } else {
                json = (JSONObject) object;
            }

            if (this.parseError(json)) {
                return;
            }

            // Parsed entries are appended to clubList, which is not cleared here.
            if (json.has("result")) {

                JSONArray array = json.optJSONArray("result");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    ClubHotListBean clubHotListBean = new ClubHotListBean();
                    clubHotListBean.parse(jsonObject);
                    clubList.add(clubHotListBean);
                }
            }
        }catch (Exception e){

        }
    }
}
