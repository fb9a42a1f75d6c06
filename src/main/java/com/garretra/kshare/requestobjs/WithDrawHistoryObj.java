/*
 * Loads withdrawal history one page at a time into TxDetailBean rows. refreshWidthDrawHistory
 * rewinds to page 1 and starts a request, while nextWithDrawHistory requests whatever page
 * page_next holds. parseIn posts that page number with the account token, and parseOut stores the
 * reply's page and page_next and fills txDetailBeans. For example, a refresh posts page=1; a reply
 * with page 1, page_next 2 and some rows replaces the list, making isRefresh and isMoreLoad both
 * true, and the next call then posts page=2.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.TxDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现历史
 */

public class WithDrawHistoryObj extends RequestObj implements RequestObjParse {

    /**
     * The page number from the last parsed reply; isRefresh tests this value.
     */
    private int page;

    /**
     * The page to request next. It starts at 1 and is overwritten by every parsed reply that has a
     * result.
     */
    private int page_next =1;

    private String count;

    private ArrayList<TxDetailBean> txDetailBeans = new ArrayList<TxDetailBean>();


    public void refreshWidthDrawHistory(){
        page_next = 1;
        page = 1;
        doAPI(APIKey.APIKEY_LIVE_WITHDRAWAL_HISTORY);
    }

    public void nextWithDrawHistory(){
        doAPI(APIKey.APIKEY_LIVE_WITHDRAWAL_HISTORY);
    }

    /**
     * Returns the list itself, so clearing or refilling it in parseOut changes what callers hold.
     */
    public ArrayList<TxDetailBean> getTxDetailBeans() {
        return txDetailBeans;
    }

    /**
     * optInt turns a missing page_next into 0, which reads as no more pages.
     */
    public boolean isMoreLoad(){
        return page_next>0;
    }

    public boolean isRefresh(){
        // Depends on the page from the last reply, so it is true after a page-1 reply and also
        // right after refreshWidthDrawHistory sets page to 1.
        return page ==1;
    }

    @Override
    public void parseIn(APIKey key, List<KURL> url, Object data) {

        KURL kurl = url.get(0);
        kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
        kurl.postParameter.put("page", String.valueOf(page_next));
    }

    @Override
    public void parseOut(APIKey key, Object json) {

        try {
            JSONObject object = null;
            if (json instanceof String) {
                object = new JSONObject((String) json);
            } else {
                object = (JSONObject) json;
            }
            if (parseError(object)) {
                return;
            }

            // Without a result key, the list and both page fields stay as they were.
            if(object.has("result")){
                JSONObject result = object.optJSONObject("result");
                // Read before page_next is overwritten two lines below; it records whether this
                // reply answers a first-page request.
                boolean refreshed = page_next == 1;
                page = result.optInt("page");
                page_next = result.optInt("page_next");
                JSONArray jsonArray = result.optJSONArray("data");
                if(refreshed){
                    txDetailBeans.clear();
                }
                if(jsonArray!=null&&jsonArray.length()>0){
                    // Cleared when the new page has rows or the first page was requested. The list
                    // holds just the latest non-empty page, and an empty later page keeps the earlier rows.
                    txDetailBeans.clear();
                    int size = jsonArray.length();
                    JSONObject jsonObject;
                    TxDetailBean txDetailBean;
                    for(int i = 0;i<size;i++){
                        jsonObject = jsonArray.optJSONObject(i);
                        txDetailBean = new TxDetailBean();
                        txDetailBean.setTitle(jsonObject.optString("title"));
                        txDetailBean.setMonney(jsonObject.optString("money"));
                        txDetailBean.setApptime(jsonObject.optString("apptime"));
                        txDetailBean.setDesc(jsonObject.optString("desc"));
                        txDetailBean.setStatus_desc(jsonObject.optString("status_desc"));
                        // optInt gives 0 for a missing status, just as optString gives an empty
                        // string for the missing text fields.
                        txDetailBean.setStatus(jsonObject.optInt("status"));
                        txDetailBeans.add(txDetailBean);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
