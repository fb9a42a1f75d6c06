/*
 * Loads a user's gift purchases page by page, appending each page's ConsumeRecords to mList, which
 * refreshPage clears. parseIn sends the token, uid and page_next. parseOut takes page, page_count
 * and page_next from the result, and canDoNext tells whether page_count is still above page.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift purchases of user uid (live_trade_get_user_present), a page at a time. getList holds
 * the pages read since the last refreshPage.
 */
public class ConsumeRecordList extends RequestObj implements RequestObjParse {
    public String uid;
    public int page = 0;
    /**
     * Starts at 1 so that canDoNext is true before any page arrives.
     */
    public int page_count = 1;
    public int page_next = 1;
    private final List<ConsumeRecord> mList = new ArrayList<ConsumeRecord>();

    public ConsumeRecordList(String uid) {
        this.uid = uid;
    }

    public void refreshPage() {
        page_next = 1;
        page = 0;
        page_count = 1;
        mList.clear();
        getNextPage();
    }

    public boolean canDoNext() {
        return page_count > page;
    }

    public void getNextPage() {
        doAPI(APIKey.APIKey_GetConsumeList);
    }

    public List<ConsumeRecord> getList() {
        return mList;
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.getParameter.putAll(Session.getDefaultAPI().getToken());
        url.getParameter.put("uid", uid == null ? "" : uid);
        url.getParameter.put("page", String.valueOf(page_next));
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject json = RequestObjs.json(obj);
        JSONArray a = RequestObjs.resultArray(this, obj, "list", "presents", "records");
        if (a == null)
            return;
        // Appends to the pages already read.
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                ConsumeRecord r = new ConsumeRecord();
                r.parseOut(o);
                mList.add(r);
            }
        }
        JSONObject res = json.optJSONObject("result");
        // Missing fields fall back: page to the page asked for, page_count to page (which ends the
        // list), and page_next to page+1. For example, asking for page 2 with no numbers in the
        // result gives page 2, page_count 2 and page_next 3, so canDoNext is false.
        page = res == null ? page_next : res.optInt("page", page_next);
        page_count = res == null ? page : res.optInt("page_count", page);
        page_next = res == null ? page + 1 : res.optInt("page_next", page + 1);
    }
}
