/*
 * Parses one page of song entries into WeiBo objects and keeps the paging fields. It also tracks
 * the lowest and highest tids, later used as request parameters. isMore must be set before calling
 * parseSelf, because it decides which tid bound is updated. Any parsing exception is swallowed, so
 * fields parsed before the failure are kept.
 */
package com.garretra.kshare.bean;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.JSGAPI;
import com.garretra.kshare.requestobjs.WeiBo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongCollectList implements Serializable{
    private String total;
    private String count;
    private int page;
    private int page_next;
    private String page_previous;
    public List<WeiBo> songlist;
    public boolean isMore;//是否是更多加载
    public String param_id_min;
    public String param_id_max;
    public String include_current;
    public List<String> tids;

    public SongCollectList(){
        include_current = "0";
        songlist = new ArrayList<WeiBo>();
        tids = new ArrayList<String>();
    }

    public void parseSelf(String info){
        if(TextUtils.isEmpty(info)){
            return;
        }

        try{
            // Only the current page is kept, since the previous songs are dropped before parsing.
            songlist.clear();

            JSONObject obj = new JSONObject(info);
            total = obj.optString("total");
            count = obj.optString("count");
            page = obj.optInt("page");
            page_next = obj.optInt("page_next");
            page_previous = obj.optString("page_previous");

            JSONArray array = obj.optJSONArray("songs");
            if(array != null && array.length() > 0){
                for(int i=0; i<array.length();i++){
                    JSONObject o = array.optJSONObject(i);
                    if(o != null){
                        WeiBo wb = new WeiBo();
                        new JSGAPI().weiBoParseOut(APIKey.APIKEY_WEIBO_SONGLIST_INFO_PAGE, wb,o);
                        songlist.add(wb);
                    }
                }

                int len = songlist.size();
                WeiBo minBO = songlist.get(0);
                WeiBo maxBO = songlist.get(len-1);

                // On a fresh load the minimum moves to the first song. The maximum is set only if
                // none is stored yet, so an earlier maximum is kept across refreshes.
                if(this.isMore == false){
                    param_id_min = minBO.tid;
                    if(TextUtils.isEmpty(param_id_max)){
                        param_id_max = maxBO.tid;
                    }
                }

                // A load-more updates only the maximum, to the last song of the new page.
                if(this.isMore == true){
                    param_id_max = maxBO.tid;
                }
            }

            tids.clear();
            JSONArray ta = obj.optJSONArray("tids");
            if(ta != null && ta.length() > 0){
                for(int i=0; i<ta.length();i++){
                    String tid = ta.optString(i);
                    tids.add(tid);
                }
            }
        }catch(Exception ex){}
    }

    /**
     * True when the page is below page_next, for example page 2 and page_next 3. A missing
     * page_next parses as 0 and gives false.
     */
    public boolean hasMoreData(){
        if(page < page_next){
            return true;
        }else{
            return false;
        }
    }
}
