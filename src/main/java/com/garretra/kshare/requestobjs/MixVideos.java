package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture-in-picture and split-screen layouts for duet videos (mixvideos). Each Zip is a
 * layout: its id (the filter name), the md5 of its resource pack (null for the built-in split
 * layouts), its icon (a drawable id for the built-in ones) and where the pack is served.
 */
public class MixVideos extends RequestObj implements RequestObjParse {
    public static class Zip implements Serializable {
        public String mId;
        public String mMd5;
        public int mIconRes;
        public String mIconUrl = "";
        public String mUrl = "";

        public Zip(String id, String md5, int iconRes) {
            mId = id;
            mMd5 = md5;
            mIconRes = iconRes;
        }
    }

    private final List<Zip> mZips = new ArrayList<Zip>();

    public void getMixVideos() {
        doAPI(APIKey.APIKey_MixVideo_Type);
    }

    public List<Zip> getZips() {
        return mZips;
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONArray a = RequestObjs.resultArray(this, obj, "zips", "list");
        if (a == null)
            return;
        mZips.clear();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null)
                continue;
            Zip z = new Zip(o.optString("id", o.optString("name", "")), o.optString("md5", null), 0);
            z.mIconUrl = o.optString("icon", "");
            z.mUrl = o.optString("url", o.optString("zip", ""));
            mZips.add(z);
        }
    }
}
