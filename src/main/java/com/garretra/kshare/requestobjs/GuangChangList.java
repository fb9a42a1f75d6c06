/*
 * Loads one of several section-based pages, chosen by mType at construction. refresh maps the type
 * to its API key, and parseIn adds the token, plus fid for family rankings. parseOut rebuilds
 * mGuangChangs through section, then reads the optional quick-sing song and song channel from the
 * same result object.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.API.JSGAPI;
import com.garretra.kshare.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page made of sections (GuangChang: banner "adv", grid "square" ...), each with its items:
 * the home, song-pick, discovery, hot-program and banner pages, and a family's rankings. The
 * song-pick pages may also carry a song channel (mList) and the song of the quick-sing button
 * (qinchang30); the home page may carry ready lists (mRequestLists).
 */
public class GuangChangList extends RequestObj implements RequestObjParse, Serializable {
    public enum GuangChangListType {
        HOME_PAGE, VOD_HOME_PAGE, VOD_HOME_PAGE_LIVE, COMMON_DISCOVERY, HOT_PROGRAM, HOT_ROOM_PAGE_AD, FARMILY_BANGDAN
    }

    public GuangChangListType mType;
    public String fid = "";
    public List<GuangChang> mGuangChangs = new ArrayList<GuangChang>();
    public List<RequestObj> mRequestLists = new ArrayList<RequestObj>();
    public RequestObj mList;
    public Song qinchang30;

    public GuangChangList(GuangChangListType type) {
        mType = type;
    }

    public void refresh() {
        switch (mType) {
            case HOME_PAGE:
                doAPI(APIKey.APIKey_Home_Page);
                break;
            case VOD_HOME_PAGE:
                doAPI(APIKey.APIKey_Category_AOD);
                break;
            case VOD_HOME_PAGE_LIVE:
                doAPI(APIKey.APIKey_Category_AOD_LIVE);
                break;
            case COMMON_DISCOVERY:
                doAPI(APIKey.APIKey_COMMON_DISCOVERY);
                break;
            case HOT_PROGRAM:
                doAPI(APIKey.APIKey_Hot_Program);
                break;
            case HOT_ROOM_PAGE_AD:
                doAPI(APIKey.APIKey_Hot_Room_Page_AD);
                break;
            case FARMILY_BANGDAN:
                doAPI(APIKey.APIKey_FARMILY_BANGDAN);
                break;
        }
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.getParameter.putAll(Session.getDefaultAPI().getToken());
        // Only the family-rankings page sends fid, and a null fid is sent as an empty string.
        if (mType == GuangChangListType.FARMILY_BANGDAN)
            url.getParameter.put("fid", fid == null ? "" : fid);
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        // The parsed object is kept because resultArray returns only the section array, while the
        // song fields are read from the result object.
        JSONObject json = RequestObjs.json(obj);
        JSONArray sections = RequestObjs.resultArray(this, obj, "list", "guangchang", "square");
        // Sections are rebuilt only when the error number still reads -1000 after resultArray, so
        // a failed answer keeps the previous sections; a successful answer without a section array
        // leaves the list empty.
        if (getErrno() != -1000)
            return;
        mGuangChangs.clear();
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONObject o = sections.optJSONObject(i);
            if (o != null)
                mGuangChangs.add(section(o));
        }
        // When result is itself the section array, optJSONObject gives null and parsing stops
        // here.
        JSONObject res = json == null ? null : json.optJSONObject("result");
        if (res == null)
            return;
        JSONObject song = res.optJSONObject("qinchang30");
        // qinchang30 and mList are replaced only when their keys are present; otherwise they keep
        // the values from an earlier refresh.
        if (song != null) {
            qinchang30 = new Song();
            JSGAPI.fillFields(qinchang30, song);
        }
        JSONArray songs = RequestObjs.array(res, "songlist", "songs");
        if (songs != null) {
            // The songs go into a new Channel's list, and that channel then replaces mList.
            Channel channel = new Channel();
            JSGAPI.fillSongs(channel.getList(), songs);
            mList = channel;
        }
    }

    /** One section: its header fields and its items. */
    static GuangChang section(JSONObject o) {
        GuangChang g = new GuangChang();
        g.mType = o.optString("type", "");
        g.mTitle = o.optString("title", "");
        g.url = o.optString("url", "");
        g.mViewType = o.optString("view_type", "");
        g.access_type = o.optString("access_type", "");
        g.data_type = o.optString("data_type", "");
        g.image = o.optString("image", "");
        // The numeric layout fields default to 0 when they are absent or can't be read as numbers.
        g.islurkrun = o.optInt("islurkrun", 0);
        g.rows = o.optInt("rows", 0);
        g.columns = o.optInt("columns", 0);
        g.select = o.optInt("select", 0);
        // Items may sit under items or under list; entries that are not objects are skipped.
        JSONArray items = RequestObjs.array(o, "items", "list");
        for (int j = 0; items != null && j < items.length(); j++) {
            JSONObject io = items.optJSONObject(j);
            if (io == null)
                continue;
            GuangChang.Item item = new GuangChang.Item();
            item.parseOut(io);
            g.add(item);
        }
        // total falls back to the number of parsed items: five items and no total key give 5.
        g.total = o.optInt("total", g.itemList.size());
        return g;
    }
}
