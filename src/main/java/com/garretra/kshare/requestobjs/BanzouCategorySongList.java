/*
 * Pages through a song list fetched from a caller-supplied url. getURLs builds one request by
 * appending the page number page_next and the page size count to url. refresh clears mSongs and
 * resets page_next before calling doAPI, while loadMore calls doAPI with whatever page_next
 * currently holds.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BanzouCategorySongList extends RequestObj implements
        Serializable {

    public int count = 20;
    public String url;
    public String themeId;
    public List<Song> mSongs = new ArrayList<Song>();

    public int total;
    public int page_previous = 1;
    public int page = 1;
    public int page_next = 1;

    public BanzouCategorySongList() {
    }

    @Override
    public List<KURL> getURLs() {
        // Without a url there is nothing to request, and null is returned instead of a list.
        if (!isURL()) {
            return null;
        }
        List<KURL> kurls = new LinkedList<KURL>();
        KURL kurl = new KURL();
        // Parameters are appended with "&", so url must already contain a query string; for
        // example, "…?id=3" with page_next 2 becomes "…?id=3&pn=2&count=20".
        kurl.baseURL = (url + "&pn=" + page_next + "&count=" + count);
        ULog.d("lz99_", "url: " + kurl.baseURL);
        kurls.add(kurl);
        return kurls;
    }

    public boolean isURL() {
        return !TextUtils.isEmpty(this.url);
    }

    public void refresh() {
        this.mSongs.clear();
        if (this.isURL()) {
            // With a url set, paging restarts at pn=0; otherwise it restarts at 1.
            page_next = 0;
        } else {
            page_next = 1;
        }
        doAPI(APIKey.APIKey_Banzou_Theme);
    }

    public void loadMore() {
        doAPI(APIKey.APIKey_Banzou_Theme);
    }

    public boolean hasMoreData() {
        // True while page is below page_next; for example, page 1 with page_next 2 reports more
        // data.
        return page < page_next;
    }

}
