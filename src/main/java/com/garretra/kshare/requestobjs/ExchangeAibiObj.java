/*
 * Handles two exchange requests: an info request that loads the fenbei and cash ExchangeAibiInfo
 * records, and an exchange request that submits an access type and amount. applyExchangeAibi
 * stores its arguments in fields before calling doAPI, and parseIn copies them into the POST
 * parameters. parseOut first checks the reply with parseError, then picks its branch by API key.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.ExchangeAibiInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeAibiObj extends RequestObj implements RequestObjParse {

    private ExchangeAibiInfo fenbei;
    private ExchangeAibiInfo cash;

    /**
     * Set by applyExchangeAibi and read only by parseIn; null until the first exchange call.
     */
    private String param_access_type;

    private String param_amount;

    public boolean isExChangeIsOk() {
        return exChangeIsOk;
    }

    /**
     * False until an exchange reply is parsed, then rewritten by each exchange reply that passes
     * parseError.
     */
    private boolean exChangeIsOk;

    @Override public void parseIn(APIKey apiKey, List<KURL> klist, Object customParam) {

        // Both keys send the token, and only the exchange request adds access_type and amount; any
        // other key adds nothing.
        if (apiKey == APIKey.APIKEY_LIVE_WITHDRAWAL_EXCHANGE){
            KURL kurl = klist.get(0);

            kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
            kurl.postParameter.put("access_type", param_access_type);
            kurl.postParameter.put("amount", param_amount);

        } else if (apiKey == APIKey.APIKEY_LIVE_WITHDRAWAL_EXCHANGE_INFO){
            KURL kurl = klist.get(0);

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

            if (apiKey == APIKey.APIKEY_LIVE_WITHDRAWAL_EXCHANGE_INFO){

                if(json.has("result")){

                    JSONObject result = json.optJSONObject("result");
                    // "fenbei" and "cash" are read as strings and parsed with Gson into
                    // ExchangeAibiInfo, not walked as org.json objects.
                    String fenbeiJson = result.optString("fenbei");

                    String cashJson = result.optString("cash");

                    // Both records are parsed only when "fenbei" is non-empty; otherwise the
                    // previous fenbei and cash stay.
                    if (!TextUtils.isEmpty(fenbeiJson)){
                        Gson gson = new Gson();
                        fenbei = gson.fromJson(fenbeiJson, ExchangeAibiInfo.class);
                        cash = gson.fromJson(cashJson, ExchangeAibiInfo.class);
                    }

                }

            } else if (apiKey == APIKey.APIKEY_LIVE_WITHDRAWAL_EXCHANGE){
                // Only the exact string "ok" counts as success; any other value, including a
                // missing "result", gives false, while an error reply returns earlier and keeps
                // the previous value.
                if ("ok".equals(json.optString("result"))) {
                    exChangeIsOk = true;
                } else {
                    exChangeIsOk = false;
                }

            }
        } catch (JSONException ex){
            ex.printStackTrace();
        }

    }

    public void exchangeInfo(){

        doAPI(APIKey.APIKEY_LIVE_WITHDRAWAL_EXCHANGE_INFO);

    }

    public void applyExchangeAibi(String access_type,String amount){

        param_access_type = access_type;
        param_amount = amount;

        doAPI(APIKey.APIKEY_LIVE_WITHDRAWAL_EXCHANGE);
    }

    public ExchangeAibiInfo getFenbei() {
        return fenbei;
    }

    public void setFenbei(ExchangeAibiInfo fenbei) {
        this.fenbei = fenbei;
    }

    public ExchangeAibiInfo getCash() {
        return cash;
    }

    public void setCash(ExchangeAibiInfo cash) {
        this.cash = cash;
    }



}
