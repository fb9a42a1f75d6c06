/*
 * Loads the exchange history one page at a time. parseIn always asks for page_next, which refresh
 * resets to 1 and each reply replaces with the server's next page number. parseOut also records
 * the returned page and replaces exchangeDetails with that page's rows, so the list holds the
 * latest non-empty page rather than a growing history. isRefresh and isMoreLoad let callers tell a
 * first page from a later one and decide whether to ask again.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.ConvertDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeHistoryObj extends RequestObj implements RequestObjParse {

    private int page;
    /**
     * Starts at 1, so even a first nextPage call without refresh asks for page 1.
     */
    private int page_next = 1;

    private ArrayList<ConvertDetailBean> exchangeDetails = new ArrayList<>();

    /**
     * page_next is the next page number from the last response; a missing value reads as 0 and
     * makes this false.
     */
    public boolean isMoreLoad(){
        return page_next > 0;
    }

    /**
     * True when the last parsed reply was page 1; page is 0 before any reply.
     */
    public boolean isRefresh(){
        return page == 1;
    }

    public void refresh(){
        page_next = 1;
        page = 1;
        doAPI(APIKey.APIKEY_LIVE_WITHDRAWAL_EXCHANGE_HISTORY);
    }

    /**
     * Sends page_next as left by the last reply; once it is 0 the request carries page 0.
     */
    public void nextPage(){
        doAPI(APIKey.APIKEY_LIVE_WITHDRAWAL_EXCHANGE_HISTORY);
    }

    public ArrayList<ConvertDetailBean> getExchangeDetails() {

        return exchangeDetails;
    }

    @Override public void parseIn(APIKey apiKey, List<KURL> klist, Object customParam) {

        KURL kurl = klist.get(0);

        kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
        kurl.postParameter.put("page", String.valueOf(page_next));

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

            if (json.has("result")){

                JSONObject result = json.optJSONObject("result");
                // For example, page 2 with page_next 3 makes isRefresh false and the next request
                // ask for page 3.
                page = result.optInt("page");
                page_next = result.optInt("page_next");

                JSONArray data = result.optJSONArray("data");
                // The list is cleared only when the reply has rows, so an empty or missing "data"
                // keeps the previous page's rows.
                if (data != null && data.length() > 0){
                    exchangeDetails.clear();
                    for (int i= 0,length = data.length();i< length;++i){
                        JSONObject json_info = data.optJSONObject(i);
                        ConvertDetailBean bean = new ConvertDetailBean();
                        bean.setMoney(json_info.optString("money"));
                        bean.setApptime(json_info.optString("apptime"));
                        bean.setDesc(json_info.optString("desc"));

                        exchangeDetails.add(bean);

                    }
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
