/*
 * Fetches animation resources through doAPI and turns a reply into a tag plus a list of Gift
 * entries. parseGift takes the whole reply and reads its "result" object. It stores the tag,
 * appends one Gift per element of the "gift" array to gifts, and leaves gift pointing at the last
 * one built. Each Gift holds path and MD5 strings for its big, small and video animations, plus
 * three download ids that start at -1 and are set only through the setters.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Resources extends RequestObj implements Serializable
{

    /**
     * Fixed so that serialized Resources objects stay readable after the class changes; changing
     * it makes earlier serialized copies fail to load.
     */
    private static final long serialVersionUID = 988287172645888123L;

    private String tag;

    /**
     * Raw list of Resources.Gift. parseGift only appends, so calling it twice on the same object
     * adds the entries twice.
     */
    private ArrayList gifts = new ArrayList();

    /**
     * Last Gift built by parseGift, or null before any.
     */
    public Gift gift = null;

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public ArrayList getGifts()
    {
        return gifts;
    }

    @Override
    public String toString()
    {
        return "Resources{" + "tag='" + tag + '\'' + ", gifts=" + gifts + '}';
    }

    /**
     * Starts the call with no extra arguments; the outcome arrives through the listener.
     */
    public void getResourcesHTTP()
    {
        this.doAPI(APIKey.APIKEY_GET_RESOURCES);
    }

    /**
     * A missing "result" object or "gift" array throws JSONException, which is caught and printed.
     * The tag is read before the array, so it can change even when no Gift is added, and entries
     * appended before a bad element stay in the list. Example:
     * {"result":{"tag":"7","gift":[{"gid":"a"}]}} sets tag to "7" and appends one Gift with gid
     * "a", empty paths and MD5s, and videoanimation "0".
     */
    public void parseGift(JSONObject data)
    {
        try
        {
            JSONObject o = data.getJSONObject("result");
            tag = o.optString("tag", "0");
            JSONArray array = o.getJSONArray("gift");
            int count = array.length();
            for (int i = 0; i < count; i++)
            {
                JSONObject _json = array.getJSONObject(i);
                gift = new Resources.Gift();
                this.gift.gid = _json.optString("gid", "");
                this.gift.animationbpath = _json.optString("animationbpath", "");
                this.gift.animationspath = _json.optString("animationspath", "");
                this.gift.animationbmd5 = _json.optString("animationbmd5", "");
                this.gift.animationsmd5 = _json.optString("animationsmd5", "");
                this.gift.animationvideopath = _json.optString("animationvideopath", "");
                this.gift.animationvideomd5 = _json.optString("animationvideomd5", "");
                this.gift.videoanimation = _json.optString("videoanimation", "0");
                this.gifts.add(this.gift);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static class Gift implements Serializable
    {
        private String gid;

        private String animationbpath;

        private String animationspath;

        private String animationsmd5;

        private String animationbmd5;

        private String animationvideopath;

        private String animationvideomd5;

        /**
         * -1 means no download id has been set; the getters return these ids widened to long.
         */
        private int downloadId_b = -1;

        private int downloadId_s = -1;

        private int downloadId_v = -1;

        /**
         * Same "0" default that parseGift uses when the key is absent.
         */
        private String videoanimation = "0";

        public long getDownloadId_b()
        {
            return downloadId_b;
        }

        public void setDownloadId_b(int downloadId_b)
        {
            this.downloadId_b = downloadId_b;
        }

        public long getDownloadId_s()
        {
            return downloadId_s;
        }

        public void setDownloadId_s(int downloadId_s)
        {
            this.downloadId_s = downloadId_s;
        }

        public long getDownloadId_v()
        {
            return downloadId_v;
        }

        public void setDownloadId_v(int downloadId_v)
        {
            this.downloadId_v = downloadId_v;
        }

        public String getGid()
        {
            return gid;
        }

        public void setGid(String gid)
        {
            this.gid = gid;
        }

        public String getAnimationbpath()
        {
            return animationbpath;
        }

        public void setAnimationbpath(String animationbpath)
        {
            this.animationbpath = animationbpath;
        }

        public String getAnimationspath()
        {
            return animationspath;
        }

        public void setAnimationspath(String animationspath)
        {
            this.animationspath = animationspath;
        }

        public String getAnimationsmd5()
        {
            return animationsmd5;
        }

        public void setAnimationsmd5(String animationsmd5)
        {
            this.animationsmd5 = animationsmd5;
        }

        public String getAnimationbmd5()
        {
            return animationbmd5;
        }

        public void setAnimationbmd5(String animationbmd5)
        {
            this.animationbmd5 = animationbmd5;
        }

        public String getVideoanimation()
        {
            return videoanimation;
        }

        public void setVideoanimation(String videoanimation)
        {
            this.videoanimation = videoanimation;
        }

        public String getAnimationvideopath()
        {
            return animationvideopath;
        }

        public void setAnimationvideopath(String animationvideopath)
        {
            this.animationvideopath = animationvideopath;
        }

        public String getAnimationvideomd5()
        {
            return animationvideomd5;
        }

        public void setAnimationvideomd5(String animationvideomd5)
        {
            this.animationvideomd5 = animationvideomd5;
        }

        @Override
        public String toString()
        {
            // Covers gid, the big and small paths and MD5s and the first two download ids; the
            // video path, video MD5, downloadId_v and videoanimation are left out.
            return "Gift{" + "gid='" + gid + '\'' + ", animationbpath='" + animationbpath + '\'' + ", animationspath='" + animationspath + '\'' + ", animationsmd5='" + animationsmd5 + '\'' + ", animationbmd5='" + animationbmd5 + '\'' + ", downloadId_b=" + downloadId_b + ", downloadId_s=" + downloadId_s + '}';
        }
    }

}
