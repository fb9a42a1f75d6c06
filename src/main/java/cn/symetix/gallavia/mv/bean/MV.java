/*
 * Holds the MV theme catalogue fetched from the server, with the font and guide-video settings
 * that come with it. getData picks the API key by type, and the answer reaches parseOut. parseOut
 * builds a fresh Content with Gson, replaces content with it and copies the four font and video
 * fields to the top level. The class is Serializable so it can travel in fragment arguments, but
 * the transient flags on each zip are not kept.
 */
package cn.symetix.gallavia.mv.bean;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The MV theme catalogue: themes (tabs) of theme zips (a Cocos story with its filter), the font
 * and the guide video. type 0 asks for the video themes, 1 for the audio ones.
 */
public class MV extends RequestObj implements RequestObjParse, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Any value other than 1, not only 0, picks the video config.
     */
    public int type = 0;
    public Content content = new Content();
    public String font_name;
    /** URL of the font zip, and the MD5 a downloaded zip must have (MVDownloadUtils). */
    public String default_font;
    public String font_md5;
    public String guide_video;

    public static class Content implements Serializable {
        private static final long serialVersionUID = 1L;
        public Result result = new Result();

        public static class Result implements Serializable {
            private static final long serialVersionUID = 1L;
            public List<Theme> themes = new ArrayList<Theme>();
            public String font_name;
            public String default_font;
            public String font_md5;
            public String guide_video;

            public static class Theme implements Serializable {
                private static final long serialVersionUID = 1L;
                public String title;
                public List<Zip> zips = new ArrayList<Zip>();

                public static class Zip implements Serializable {
                    private static final long serialVersionUID = 1L;
                    public String id;
                    public String title;
                    /** URL of the theme's zip. */
                    public String res;
                    public String icon;
                    public String md5;
                    /** Whether the theme's filter pack is encrypted. */
                    public boolean encrypt;
                    public String filterid;
                    public String filterTitle;
                    public String filterImageUrl;
                    /** Cell kind of the theme grid (ThemeMultiItemTypeSupport). */
                    public int type;
                    /**
                     * Transient, so both flags come back as false after deserialisation.
                     */
                    public transient boolean isSelected;
                    public transient boolean loading;
                }
            }
        }
    }

    public void getData() {
        doAPI(type == 1 ? APIKey.APIKey_MV_EDIT_CONFIG_AUDIO : APIKey.APIKey_MV_EDIT_CONFIG);
    }

    /**
     * Adds nothing to the request URL.
     */
    @Override
    public void parseIn(APIKey key, java.util.List<KURL> urls, Object out) {
    }

    @Override
    public void parseOut(APIKey key, Object json) {
        try {
            // The answer may arrive as a string or already as a JSONObject.
            JSONObject o = json instanceof String ? new JSONObject((String) json) : (JSONObject) json;
            // On a server error the previous content and font fields stay as they were.
            if (parseError(o)) {
                return;
            }
            // Gson maps the whole answer, so its result key fills Content.result with the themes,
            // zips and font fields.
            Content c = new Gson().fromJson(o.toString(), Content.class);
            if (c != null && c.result != null) {
                // A result without themes gets an empty list, so callers can iterate themes
                // without a null check.
                if (c.result.themes == null) {
                    c.result.themes = new ArrayList<Content.Result.Theme>();
                }
                // content is replaced whole, not merged, each time an answer parses.
                content = c;
                font_name = c.result.font_name;
                default_font = c.result.default_font;
                font_md5 = c.result.font_md5;
                guide_video = c.result.guide_video;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
