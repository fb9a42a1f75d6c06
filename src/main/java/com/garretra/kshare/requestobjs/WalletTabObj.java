/*
 * Loads the wallet tab list. requestTabInfo starts the call, parseIn adds only the account token,
 * and parseOut turns each element of the result array into a TabInfo with Gson. getMode maps a
 * tab's mode string onto the Mode enum.
 */
package com.garretra.kshare.requestobjs;

import com.google.gson.Gson;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletTabObj extends RequestObj implements RequestObjParse {
    private ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();

    public void requestTabInfo() {
        doAPI(APIKey.APIKEY_LIVE_WALLET);
    }

    @Override
    public void parseIn(APIKey apiKey, List<KURL> kurls, Object param) {
        KURL kurl = kurls.get(0);
        kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
    }

    @Override
    public void parseOut(APIKey apiKey, Object resultObj) {
        try {
            JSONObject result;
            if (resultObj instanceof String) {
                result = new JSONObject((String)resultObj);
            }else{
                result = (JSONObject)resultObj;
            }
            if(parseError(result)){
                return;
            }
            JSONArray results = result.optJSONArray("result");
            // A missing or empty result array returns before clearing, so tabs from an earlier
            // response remain.
            if (results == null || results.length() <= 0){
                return;
            }
            tabInfos.clear();
            for (int i = 0; i < results.length(); i++) {
                JSONObject jsonObject = results.optJSONObject(i);
                // Each element is reserialized to a string so that Gson can fill title and mode by
                // name.
                TabInfo tabInfo = new Gson().fromJson(jsonObject.toString(), TabInfo.class);
                tabInfos.add(tabInfo);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public ArrayList<TabInfo> getTabInfos() {
        // Returns the live list, which the next successful parseOut clears and refills.
        return this.tabInfos;
    }

    public class TabInfo {
        private String title;
        private String mode;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Mode getMode() {
            // Enum valueOf needs an exact name, so "MyWallet" works, but "mywallet" throws
            // IllegalArgumentException and a null mode throws NullPointerException.
            return Mode.valueOf(mode);
        }

        public void setMode(String mode) {
            this.mode = mode;
        }
    }

    public enum Mode {
        MyWallet, MyXG, TxZx;
    }
}
