/*
 * Represents one song list and issues its create, update, detail, delete, favourite and paging
 * requests; each of those methods only picks an APIKey for doAPI. parseIn reads the fields set
 * beforehand (slid, name, desc, reverse, songs, uploadImg, param_tid and the paging state in
 * songCollectList) to build that key's request parameters. parseOut writes the response back into
 * the same fields. The page methods set isMore, the id bounds and include_current on
 * songCollectList before the request, and parseIn uses isMore to choose between id_max and id_min.
 */
package com.garretra.kshare.requestobjs;

import android.net.Uri;
import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.SongCollectList;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SongList extends RequestObj implements RequestObjParse, Serializable {

    public String slid;
    public String pic;
    public int count;
    public Account user;
    public String uid;
    public String name;
    public String desc;
    public int favorite;
    /**
     * -1 means unset: parseIn sends reverse only when it is 0 or more, and parseBase overwrites it
     * from each reply with 0 when the reply has none.
     */
    public int reverse = -1;
    public long ts;
    public boolean result;

    public String uploadImg;
    public String songs;
    /**
     * Rebuilt only for APIKey_Weibo_Songlist_Get replies by splitting songs on commas, e.g.
     * "12,34" gives ["12", "34"].
     */
    public List<String> songsArr = new ArrayList<String>();

    public SongCollectList songCollectList;

    {
        // The instance initializer creates this for every constructor, so the page methods and
        // parseOut can use it without a null check.
        songCollectList = new SongCollectList();
    }

    public SongList() {
    }

    public void addSongList() {
        doAPI(APIKey.APIKey_Weibo_Songlist_Add);
    }

    public void updateSongList() {
        doAPI(APIKey.APIKey_Weibo_Songlist_Update);
    }

    public void getSongListDetail() {
        doAPI(APIKey.APIKey_Weibo_Songlist_Detail);
    }

    public void getDailyListDetail() {
        doAPI(APIKey.APIKET_USER_RECENT_DAILY);
    }

    public void deleteSongList() {
        doAPI(APIKey.APIKey_Weibo_Songlist_Delete);
    }

    public void collectSongList() {
        doAPI(APIKey.APIKey_Songlist_Favorite);
    }

    public void unCollectSongList() {
        doAPI(APIKey.APIKey_Songlist_UnFavorite);
    }

    public void isCollectSongList() {
        doAPI(APIKey.APIKey_Songlist_IsFavorite);
    }

    /**
     * Loads the page that starts at id and includes that item itself: include_current is "1", and
     * isMore false makes parseIn send id_min.
     */
    public void getSongListCurPage(String id) {
        songCollectList.isMore = false;
        songCollectList.param_id_min = id;
        songCollectList.include_current = "1";
        doAPI(APIKey.APIKEY_WEIBO_SONGLIST_INFO_PAGE);
    }

    /**
     * Requests the previous page without the boundary item. With isLastestSyn both bounds are
     * reset to empty, so an empty id_min is sent.
     */
    public void getSongListPrePage(boolean isLastestSyn) {
        if (isLastestSyn) {
            songCollectList.param_id_min = "";
            songCollectList.param_id_max = "";
        }
        songCollectList.isMore = false;
        songCollectList.include_current = "0";
        doAPI(APIKey.APIKEY_WEIBO_SONGLIST_INFO_PAGE);
    }

    /**
     * Pages forward from whatever param_id_max holds; isMore true makes parseIn send id_max
     * instead of id_min.
     */
    public void getSongListNextpage() {
        songCollectList.isMore = true;
        songCollectList.include_current = "0";
        doAPI(APIKey.APIKEY_WEIBO_SONGLIST_INFO_PAGE);
    }

    /*
    *收藏的曲库上传上次看过的曲库
    */
    public void uploadHasLooked(String slid, String tid) {
        // The ids are stored in fields because parseIn reads them from there and not from
        // arguments.
        this.slid = slid;
        this.param_tid = tid;
        doAPI(APIKey.APIKEY_WEIBO_ADD_LAST_SONGLIST);
    }

    /**
     * Set only by uploadHasLooked, and sent as the tid query parameter.
     */
    public String param_tid;
    @Override
    public void parseIn(APIKey api, List<KURL> urlArray, Object parameter) {
        KURL urlValue = urlArray.get(0);
        // Every key starts with the session token in the first URL's POST parameters.
        urlValue.postParameter.putAll(Session.getDefaultAPI().getToken());
        switch (api) {
            case APIKey_Weibo_Songlist_Add:
            case APIKey_Weibo_Songlist_Update:
                // Add and Update share the name, description, reverse and image handling; only
                // Update also sends the list id and the songs string.
                if (api == APIKey.APIKey_Weibo_Songlist_Update) {
                    urlValue.postParameter.put("songlist_id", slid);
                    if (reverse >= 0)
                        urlValue.postParameter.put("reverse", String.valueOf(reverse));
                    if (songs != null) {
                        urlValue.postParameter.put("songlist", songs);
                    }
                }
                if (!TextUtils.isEmpty(name)) {
                    urlValue.postParameter.put("songlist_name", name);
                }
                // desc is sent even when null or empty, while name is skipped when empty.
                urlValue.postParameter.put("songlist_desc", desc);
                if (reverse >= 0) {
                    urlValue.postParameter.put("reverse", String.valueOf(reverse));
                }
                if (!TextUtils.isEmpty(uploadImg)) {
                    // The image goes as the binary part img_path, always typed image/jpeg and
                    // named 1.jpg, whatever the local file is.
                    Uri uri = Uri.fromFile(new File(uploadImg));
                    KURL.KPostContent content = new KURL.KPostContent("image/jpeg", "1.jpg", uri, null);
                    urlValue.binaryParameter.put("img_path", content);
                }
                break;
            case APIKey_Weibo_Songlist_Delete:
            case APIKey_Weibo_Songlist_Detail:
                urlValue.postParameter.put("songlist_id", slid);
                break;
            case APIKEY_WEIBO_SONGLIST_INFO_PAGE:
                urlValue.postParameter.put("songlist_id", slid);
                if (songCollectList.isMore) {
                    urlValue.postParameter.put("id_max", songCollectList.param_id_max);
                } else {
                    urlValue.postParameter.put("id_min", songCollectList.param_id_min);
                }
                urlValue.postParameter.put("include_current", songCollectList.include_current);
                break;
            case APIKey_Songlist_Favorite:
            case APIKey_Songlist_UnFavorite:
            case APIKey_Songlist_IsFavorite:
                urlValue.postParameter.put("id", this.slid);
                break;
            case APIKEY_WEIBO_ADD_LAST_SONGLIST:
                // The ids go as GET parameters, and the current account's token is added as sig on
                // top of the default token.
                urlValue.getParameter.put("slid", this.slid);
                urlValue.getParameter.put("tid", this.param_tid);
                urlValue.postParameter.put("sig", Session.getCurrentAccount().mToken);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    public void parseOut(APIKey api, Object object) {
        ULog.out("SongList.parseOut.retValue:" + object);
        // A null or empty reply returns without touching any field or the error state.
        if (object == null || TextUtils.isEmpty(object.toString()))
            return;

        try {
            JSONObject objectJSONObject = new JSONObject(object.toString());
            // When parseError reports the body as an error reply, none of the key-specific parsing
            // below runs.
            if (parseError(objectJSONObject))
                return;
            switch (api) {
                case APIKey_Weibo_Songlist_Add:
                case APIKey_Weibo_Songlist_Update:
                    try {
                        // Any failure reading the result object, including a missing key, becomes
                        // error 88 here instead of reaching the outer catch.
                        JSONObject result = objectJSONObject.getJSONObject("result");
                        parseBase(result);
                    } catch (Exception e) {
                        setErrno(88);
                        setErrObj(new ErrorMsg(88, "\u64cd\u4f5c\u5931\u8d25"));
                    }
                    break;
                case APIKey_Weibo_Songlist_Delete:
                    try {
                        String re = objectJSONObject.optString("result");
                        // Only the exact string ok counts as success; a missing result reads as an
                        // empty string and so gives error 89.
                        if (!re.equals("ok")) {
                            setErrno(89);
                            setErrObj(new ErrorMsg(89, "\u5220\u9664\u5931\u8d25"));
                        }
                    } catch (Exception e) {
                        setErrno(89);
                        setErrObj(new ErrorMsg(89, "\u5220\u9664\u5931\u8d25"));
                    }

                    break;
                case APIKEY_WEIBO_SONGLIST_INFO_PAGE:
                    // getJSONObject throws when result is missing, which reaches the outer catch
                    // and sets error 88.
                    JSONObject result = objectJSONObject.getJSONObject("result");
                    parseBase(result);
                    count = result.optInt("count");

                    // user is replaced only when the reply has a user object; otherwise the
                    // earlier value stays.
                    if (result.has("user")) {
                        JSONObject userObj = result.optJSONObject("user");
                        if (userObj != null) {
                            user = new Account();
                            user.uid = userObj.optString("uid");
                            user.nickname = userObj.optString("nickname");
                            user.setFace(userObj.optString("face"));
                            user.mLevel = userObj.optInt("level");

                        }
                    }
                    if (result.has("songlistdata")) {
                        // The page text is handed to songCollectList, which parses it itself.
                        songCollectList.parseSelf(result.optString("songlistdata"));
                    }
                    break;
                case APIKey_Weibo_Songlist_Get:
                    // Unlike the paging key, this reply is read from the top-level object rather
                    // than from result. parseIn has no case for this key, so only the token is
                    // sent.
                    parseBase(objectJSONObject);
                    if (objectJSONObject.has("user")) {
                        JSONObject userObj = objectJSONObject.optJSONObject("user");
                        if (userObj != null) {
                            user = new Account();
                            user.uid = userObj.optString("uid");
                            user.nickname = userObj.optString("nickname");
                            user.setFace(userObj.optString("face"));
                            user.mLevel = userObj.optInt("level");
                        }
                    }

                    if (objectJSONObject.has("songs")) {
                        songs = objectJSONObject.optString("songs");
                        if (!TextUtils.isEmpty(songs)) {
                            String[] sub = songs.split(",");
                            songsArr = new ArrayList<String>();
                            songsArr.addAll(Arrays.asList(sub));
                        }
                    }
                    break;
                case APIKey_Songlist_IsFavorite:
                    // A missing exists field gives 0.
                    int fav = objectJSONObject.optInt("exists");
                    favorite = fav;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            setErrno(88);
            setErrObj(new ErrorMsg(88, "\u64cd\u4f5c\u5931\u8d25"));
        }
    }

    /**
     * Overwrites all eight fields on every call, so a key missing from the reply resets its field
     * to an empty string or 0.
     */
    private void parseBase(JSONObject result) {
        slid = result.optString("slid");
        uid = result.optString("uid");
        pic = result.optString("pic");
        name = result.optString("name");
        desc = result.optString("desc");
        favorite = result.optInt("favorite");
        ts = result.optLong("ts");
        reverse = result.optInt("reverse");
    }

    @Override
    public String toString() {
        return "SongList{" +
                "slid='" + slid + '\'' +
                ", pic='" + pic + '\'' +
                ", count=" + count +
                ", user=" + user +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", uploadImg='" + uploadImg + '\'' +
                ", songs=" + songsArr +
                '}';
    }

    /**
     * reverse, songsArr and the paging state are not copied, so the copy has reverse -1 and its
     * own empty songCollectList and songsArr. The user object is shared with the original, not
     * duplicated.
     */
    public SongList getBaseInfoSongList() {
        SongList temp = new SongList();
        temp.count = count;
        temp.desc = desc;
        temp.favorite = favorite;
        temp.name = name;
        temp.pic = pic;
        temp.slid = slid;
        temp.songs = songs;
        temp.uid = uid;
        temp.user = user;
        temp.ts = ts;
        temp.result = result;
        return temp;
    }
}
