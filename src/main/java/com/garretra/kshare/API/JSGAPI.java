package com.garretra.kshare.API;

import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.bean.ResInfo;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.BanzouCategorySongList;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftDanMu;
import com.garretra.kshare.requestobjs.GiftDanMuList;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.HallMyMsgResponse;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.PayOderInfo;
import com.garretra.kshare.requestobjs.PayOderInfoList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.RoomRank;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.SingerList;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.requestobjs.WeiBoLiuResponse;
import com.garretra.kshare.utils.ULog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The legacy request API behind Session.getDefaultAPI(). A call gets one KURL whose base URL is
 * UrlConfig.urlForApiKey(key); a RequestObjParse fills its parameters in parseIn and reads the
 * response text in parseOut. Other request objects get the account sig and a Map argument as GET
 * parameters, and the fields of their response's "result" object copied into their same-named
 * public fields. Errors are read from {"error":..., "code":n, "errmsg":...} by
 * RequestObj.parseError.
 */
public class JSGAPI implements IKAPI {
    private static final String TAG = "JSGAPI";

    private String mUserName;
    private String mPasswordMd5;
    private String mToken;

    @Override
    public List<KURL> parse(APIKey key, RequestObj obj, Object objs) {
        List<KURL> urls = new ArrayList<KURL>();
        KURL url = new KURL();
        url.type = KURL.KURLType.KURL_Type_Default;
        url.baseURL = UrlConfig.urlForApiKey(key);
        if (obj instanceof UrlConfig && !TextUtils.isEmpty(((UrlConfig) obj).getChangeUrl())) {
            url.baseURL = ((UrlConfig) obj).getChangeUrl();
        }
        urls.add(url);
        if (urlParams(key, obj, url.getParameter)) { // its caller takes the URL, nothing is fetched
            url.type = KURL.KURLType.KURL_Type_String;
            return urls;
        }

        if (obj instanceof Song && key == APIKey.APIKey_Song_Upload && !TextUtils.isEmpty(((Song) obj).fileURL))
            url.getParameter.put("filesize", String.valueOf(new java.io.File(((Song) obj).fileURL).length()));
        if (obj instanceof Song && key == APIKey.APIKey_Song_Upload_Slice && objs instanceof String) {
            url.getParameter.putAll(getToken());
            return songSlices((Song) obj, url, (String) objs);
        }
        if (obj instanceof RequestObjParse) {
            ((RequestObjParse) obj).parseIn(key, urls, objs);
        } else if (obj instanceof UrlConfig) {
            url.getParameter.put("tag", UrlConfig.getTag());
        } else {
            url.getParameter.putAll(getToken());
            if (objs instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) objs).entrySet()) {
                    if (e.getKey() != null && e.getValue() != null)
                        url.getParameter.put(e.getKey().toString(), e.getValue().toString());
                }
            }
            listParams(obj, url.getParameter);
            if (obj instanceof Account && key == APIKey.APIKey_Login) { // user_login's names, as LoginApi.loginByPwd sends them
                put(url.getParameter, "__API__[username]", ((Account) obj).userName);
                put(url.getParameter, "__API__[password]", ((Account) obj).passwordMd5);
            }
            if (obj instanceof Account && (key == APIKey.APIKey_UserModify_Profile || key == APIKey.APIKey_Modify_MyFace))
                profileParams((Account) obj, url);
            if (obj instanceof Club && (key == APIKey.APIKey_Club_Add || key == APIKey.APIKey_Club_Edit))
                clubParams((Club) obj, url);
            if (obj instanceof UserIdentify && key == APIKey.APIKEY_USER_IDENTITY)
                identityParams((UserIdentify) obj, url.postParameter);
            if (obj instanceof Account && key == APIKey.APIKEY_UploadUserAlbums && !TextUtils.isEmpty(((Account) obj).uploadImg))
                url.binaryParameter.put("image", new KURL.KPostContent("image/jpeg", "album.jpg",
                        android.net.Uri.fromFile(new java.io.File(((Account) obj).uploadImg)), null));
            if (obj instanceof Account && key == APIKey.APIKey_DeleteUserPics) // the album pictures to delete
                put(url.postParameter, "pids", ((Account) obj).willdeletepids);
            if (obj instanceof Account && key == APIKey.APIKEY_USER_SET_AT_OPTION) // who may @ me: 0 all, 1 those I follow, 2 mutual
                url.postParameter.put("at_option", String.valueOf(((Account) obj).paramAtOption));
            if (obj instanceof Account && key == APIKey.APIKEY_USER_SET_REPLY_OPTION) // who may reply to my works, the same way
                url.postParameter.put("reply_option", String.valueOf(((Account) obj).paramReplyOption));
            if (obj instanceof WeiBo && key == APIKey.APIKey_FanChang_Add_Cover && !TextUtils.isEmpty(((WeiBo) obj).uploadImg))
                url.binaryParameter.put("image", new KURL.KPostContent("image/jpeg", "cover.jpg",
                        android.net.Uri.fromFile(new java.io.File(((WeiBo) obj).uploadImg)), null));
        }
        return urls;
    }

    @Override
    public List<Object> parse(APIKey key, RequestObj obj, String response) {
        if (obj == null)
            return null;
        JSONObject json = null;
        try {
            if (!TextUtils.isEmpty(response))
                json = new JSONObject(response);
        } catch (JSONException e) {
            ULog.d(TAG, "response of " + key + " is not a JSON object");
        }
        if (json != null)
            obj.parseError(json);

        if (obj instanceof RequestObjParse) {
            ((RequestObjParse) obj).parseOut(key, response);
            return null;
        }
        if (json == null) {
            // Errno 501 marks a body that could not be read as JSON.
            obj.setErrno(501);
            return null;
        }
        if (obj.getErrno() != -1000)
            return null;

        if (obj instanceof UrlConfig) {
            parseConfig((UrlConfig) obj, json);
            return null;
        }

        Object result = json.opt("result");
        if (obj instanceof SimpleUserList)
            simpleUsers(key, (SimpleUserList) obj, result instanceof JSONArray ? (JSONArray) result
                    : arrayOf(json.optJSONObject("result"), "users", "follows", "list"));
        if (result instanceof JSONArray) {
            parseItems(obj, null, (JSONArray) result);
        } else if (result instanceof JSONObject) {
            JSONObject res = (JSONObject) result;
            if (obj instanceof WeiBo) {
                weiBoParseOut(key, (WeiBo) obj, res);
            } else {
                fillFields(obj, res);
            }
            if (obj instanceof LiveConfig && key == APIKey.APIKey_RoomParam) // the room's settings (host mic ...)
                ((LiveConfig) obj).parseParam(res);
            if (obj instanceof Account) {
                Account account = (Account) obj;
                String sig = res.optString("sig", res.optString("token", ""));
                if (!TextUtils.isEmpty(sig))
                    account.mToken = sig;
                if (res.has("face"))
                    account.setFace(res.optString("face"));
                if (res.has("username"))
                    account.userName = res.optString("username");
                if (res.has("balance"))
                    account.mBalance = res.optLong("balance");
            }
            parseItems(obj, res, null);
        }
        obj.parseOut(resultView(json));
        return null;
    }

    /**
     * The short user lists: each user goes to the object's list and to the shared uid map of its
     * kind (the users I follow, the system users), which SimpleUserList.isMyFollow/isSystemUser read.
     */
    private static void simpleUsers(APIKey key, SimpleUserList l, JSONArray a) {
        Map<String, String> uids = key == APIKey.APIKey_UserFollowList_Short ? SimpleUserList.mUids
                : key == APIKey.APIKey_SystemUserList_Short ? SimpleUserList.mSystemUids : null;
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null)
                continue;
            SimpleUserList.SimpleUser u = l.new SimpleUser();
            u.mUid = o.optString("uid", "");
            u.mUserName = o.optString("username", "");
            u.mNickName = o.optString("nickname", "");
            u.mGender = o.optInt("gender", 0);
            u.mFace = o.optString("face", "");
            l.mUsers.add(u);
            if (uids != null)
                uids.put(u.mUid, u.mNickName);
        }
    }

    /** The keys of the answer's result object, and the result object under "result". */
    private static JSONObject resultView(JSONObject json) {
        JSONObject res = json.optJSONObject("result");
        if (res == null)
            return json;
        JSONObject view = new JSONObject();
        try {
            for (Iterator<String> it = res.keys(); it.hasNext(); ) {
                String k = it.next();
                view.put(k, res.opt(k));
            }
            if (!view.has("result"))
                view.put("result", res);
        } catch (JSONException e) {
            return json;
        }
        return view;
    }

    // ---------------------------------------------------------------- the legacy lists

    /** An edit of one's own profile: its fields, and a new face picture as a file. */
    private static void profileParams(Account a, KURL url) {
        put(url.postParameter, "nickname", a.nickname);
        put(url.postParameter, "signature", a.signature);
        put(url.postParameter, "birthday", a.birthday);
        put(url.postParameter, "province", a.city);
        if (a.gender != null)
            url.postParameter.put("gender", String.valueOf(a.gender));
        if (!TextUtils.isEmpty(a.uploadImg))
            url.binaryParameter.put("face", new KURL.KPostContent("image/jpeg", "face.jpg",
                    android.net.Uri.fromFile(new java.io.File(a.uploadImg)), null));
    }

    /** A family's settings as its create and edit screens set them (the notice on its room), with new pictures. */
    private static void clubParams(Club c, KURL url) {
        put(url.postParameter, "name", c.mName);
        put(url.postParameter, "welcome", c.mRoom != null && !TextUtils.isEmpty(c.mRoom.welcome) ? c.mRoom.welcome : c.welcome);
        put(url.postParameter, "noaudit", c.noaudit);
        put(url.postParameter, "enable_fenbei", c.enable_fenbei);
        if (!TextUtils.isEmpty(c.uploadImg))
            url.binaryParameter.put("familyimg", new KURL.KPostContent("image/jpeg", "family.jpg", android.net.Uri.fromFile(new java.io.File(c.uploadImg)), null));
        if (!TextUtils.isEmpty(c.upLocalFamilyZoneBg))
            url.binaryParameter.put("familyhomeimg", new KURL.KPostContent("image/jpeg", "familyhome.jpg", android.net.Uri.fromFile(new java.io.File(c.upLocalFamilyZoneBg)), null));
    }

    /**
     * The keys whose doAPI result their caller uses as a URL (a work's song, cover, lyric; a
     * song's lyric and singer picture): fills that URL's parameters, as WeiBo builds the same URLs
     * by hand; false for a key that is a request.
     */
    private static boolean urlParams(APIKey key, RequestObj obj, Map<String, String> p) {
        if (obj instanceof Song && key == APIKey.APIKey_GetNetLyrcURL) {
            put(p, "bzid", ((Song) obj).bzid);
            return true;
        }
        if (obj instanceof Song && key == APIKey.APIKey_GetSongPicURL) {
            p.put("size", "m");
            put(p, "artist", ((Song) obj).singer);
            return true;
        }
        if (!(obj instanceof WeiBo))
            return false;
        WeiBo w = (WeiBo) obj;
        switch (key) {
            case APIKey_GetSongURL:
            case APIKey_GetFanChangURL:
                p.put("type", "fcurl");
                put(p, key == APIKey.APIKey_GetSongURL ? "fcid" : "fcurl", w.fcid);
                return true;
            case APIKey_GetLyrcURL:
                put(p, "bzid", w.bzid);
                return true;
            case APIKey_FanChang_Get_Eigen:
            case APIKey_FanChang_Cover:
            case APIKey_FanChang_Cover_Data:
            case APIKey_FanChang_WebP:
                put(p, "uid", w.uid);
                put(p, "fcid", w.fcid);
                if (key == APIKey.APIKey_FanChang_Get_Eigen)
                    return true;
                put(p, "artist", w.song_singer);
                p.put("show_user", w.replyTo == null ? "0" : "1");
                return true;
            default:
                return false;
        }
    }

    private static void put(Map<String, String> p, String name, String value) {
        if (!TextUtils.isEmpty(value))
            p.put(name, value);
    }

    /** The face check of a user: the name and ID number given, the liveness check's certify id and picture. */
    private static void identityParams(UserIdentify u, Map<String, String> p) {
        put(p, "name", u.getName());
        put(p, "idnumber", u.getId());
        put(p, "certifyid", u.getCertifyId());
        put(p, "image", u.getBase64Image());
        put(p, "checkid", u.getCheckid());
    }

    /**
     * The target and page parameters of the legacy list objects, the relation calls (dst_uid, the
     * field they keep the other user in) and the user-info calls (touid: the user whose info the
     * Account reads; the signed-in user's own info is read by sig) and a song's accompaniment or work.
     */
    static void listParams(RequestObj obj, Map<String, String> p) {
        if (obj instanceof UserRelationship) {
            UserRelationship r = (UserRelationship) obj;
            put(p, "dst_uid", r.dst_uid);
            put(p, "src_uid", r.src_uid);
            put(p, "rid", r.rid);
            put(p, "statistics_key", r.statistics_key);
            put(p, "statistics_value", r.statistics_value);
        } else if (obj instanceof Account) {
            Account a = (Account) obj;
            if (!"-1".equals(a.uid))
                put(p, "touid", a.uid);
            else if (a.item != null)
                put(p, "touid", a.item.touid); // user_info_item: the user the item (a ranking's row) names
        } else if (obj instanceof UserIdentify) {
            put(p, "from", ((UserIdentify) obj).getFrom()); // what the check is asked for: config, hongbao, up_mic, create_room
        } else if (obj instanceof ThirdConfig && ((ThirdConfig) obj).mPushId != null) {
            put(p, "platform", ((ThirdConfig) obj).mPushId.platform);
            put(p, "clientid", ((ThirdConfig) obj).mPushId.clientId);
        } else if (obj instanceof Song) {
            put(p, "bzid", ((Song) obj).bzid);
            put(p, "fcid", ((Song) obj).fcid);
            if (((Song) obj).item != null)
                put(p, "bzid", ((Song) obj).item.bzid); // song_info_item: the song the item (a link) names
        } else if (obj instanceof GuangChang && ((GuangChang) obj).mItem != null) {
            put(p, "url", ((GuangChang) obj).mItem.url); // the item whose entries are asked for
        } else if (obj instanceof RoomList) {
            RoomList l = (RoomList) obj;
            p.put("page", String.valueOf(l.page_next));
            p.put("limit", String.valueOf(l.limit));
            put(p, "keyword", l.mSearchKey);
        } else if (obj instanceof UserList) {
            UserList l = (UserList) obj;
            p.put("page", String.valueOf(l.page_next));
            p.put("limit", String.valueOf(l.limit));
            if (!"0".equals(l.uid))
                put(p, "uid", l.uid);
            put(p, "keyword", l.searchName);
            put(p, "rid", l.roomid);
            put(p, "fid", l.clubId);
            put(p, "uids", l.uids);
            put(p, "id_max", l.id_max);
            if (l.item != null)
                put(p, "url", l.item.url); // user_rank: the ranking the item (a section's link) names
        } else if (obj instanceof RoomUserList) {
            RoomUserList l = (RoomUserList) obj;
            p.put("page", String.valueOf(l.page_next));
            put(p, "rid", l.roomid);
            put(p, "fid", l.clubid);
            put(p, "id_max", l.id_max);
        } else if (obj instanceof WeiBo) {
            // the work a show, forward, reply or its own call (refresh, like, play count) is about, and the text written
            WeiBo w = (WeiBo) obj;
            put(p, "tid", w.tid);
            put(p, "fcid", w.fcid);
            put(p, "uid", w.uid);
            put(p, "content", w.content);
            // a reply's uploaded picture or GIF (WeiBo.writeComment uploads it first)
            if (w.comment_res != null && w.comment_res.getRid() > 0)
                p.put("resid", String.valueOf(w.comment_res.getRid()));
        } else if (obj instanceof WeiBoLiuResponse) {
            // the feed: its next page, and for a load-more the newest tid wanted (below the oldest one loaded)
            WeiBoLiuResponse l = (WeiBoLiuResponse) obj;
            p.put("page", String.valueOf(l.page_next));
            p.put("limit", String.valueOf(l.limit));
            put(p, "id_max", l.id_max);
        } else if (obj instanceof WeiBoList) {
            WeiBoList l = (WeiBoList) obj;
            p.put("page", String.valueOf(l.nextpage));
            p.put("limit", String.valueOf(l.limit));
            put(p, "uid", l.uid);
            put(p, "tid", l.tid);
            put(p, "bzid", l.bzid);
            put(p, "yqid", l.yqid); // the invitation whose choruses are listed (ListHeChang)
            put(p, "id_max", l.id_max);
            put(p, "id_min", l.id_min);
        } else if (obj instanceof Channel) {
            Channel c = (Channel) obj;
            p.put("page", String.valueOf(c.page_number + 1));
            p.put("limit", String.valueOf(c.ret_number));
            put(p, "keyword", c.key);
            put(p, "uid", c.uid);
            put(p, "file", c.file);
        } else if (obj instanceof Room) {
            Room r = (Room) obj;
            put(p, "rid", r.rid);
            if (r.item != null && TextUtils.isEmpty(r.rid))
                put(p, "rid", r.item.rid); // room_info_item: the room the item (a ranking's tile) names
            if (obj.getAPIKey() == APIKey.APIKey_Room_Edit || obj.getAPIKey() == APIKey.APIKey_Room_Edit_Name) {
                // the room's settings, under the names its info answer gives them
                put(p, "name", r.name);
                put(p, "welcome", r.welcome);
                p.put("needpwd", r.needpwd ? "1" : "0");
                put(p, "password", r.passward);
                p.put("marquee_enable", String.valueOf(r.marquee_enable));
                put(p, "marquee_text", r.marquee_text);
            }
        } else if (obj instanceof LiveConfig) {
            put(p, "rid", ((LiveConfig) obj).mRid);
        } else if (obj instanceof PayOderInfo) {
            // an exchange of coins (money) for the offer's diamonds or stars, or an amount of one's own in yuan
            PayOderInfo o = (PayOderInfo) obj;
            if (o.getAPIKey() == APIKey.APIKey_Buy_Diamond || o.getAPIKey() == APIKey.APIKEY_EXCHANGE_STAR) {
                p.put(o.getAPIKey() == APIKey.APIKey_Buy_Diamond ? "diamond" : "star",
                        String.valueOf(o.getAPIKey() == APIKey.APIKey_Buy_Diamond ? o.diamond : o.star));
                p.put("money", String.valueOf(o.money));
            }
            if (o.getAPIKey() == APIKey.APIKey_Convert_RMB_To_AiBi)
                put(p, "total_fee", o.price);
        } else if (obj instanceof Club) {
            // the family a call is about, and the member it names (an application, a new member)
            put(p, "fid", ((Club) obj).mId);
            put(p, "uid", ((Club) obj).toUid);
        } else if (obj instanceof RoomRank) {
            RoomRank r = (RoomRank) obj;
            put(p, "rid", r.mRid);
            put(p, "uid", r.mUid);
            put(p, "mid", r.mMid);
        } else if (obj instanceof Gift) {
            // a gift bought for a user (in a room: the room and the mic the user sings on)
            Gift g = (Gift) obj;
            put(p, "gid", g.gid);
            p.put("count", String.valueOf(g.count));
            if (g.touser != null) {
                put(p, "touid", g.touser.uid);
                put(p, "rid", g.touser.room);
            }
            put(p, "rid", g.mRoomId);
            put(p, "bzid", g.mBzid);
            put(p, "micid", g.mMicId);
            put(p, "money_type", g.money_type);
            put(p, "livegame", g.livegame);
            put(p, "faction", g.faction);
            put(p, "fcid", g.fcid);
            put(p, "usetime", g.useTime);
        } else if (obj instanceof GiftDanMuList) {
            put(p, "fcid", ((GiftDanMuList) obj).fcid);
        } else if (obj instanceof GiftList) {
            GiftList g = (GiftList) obj;
            put(p, "rid", TextUtils.isEmpty(g.rid) ? g.mRoomid : g.rid);
            put(p, "uid", g.uid);
            put(p, "touid", g.toUid);
            put(p, "tid", g.tid);
            put(p, "fcid", g.fcid);
            put(p, "gid", g.gid);
            put(p, "tag", g.tag);
        }
    }

    /**
     * Reads the items of a list answer: res is the result object (items under the names the server
     * gives them), or array the result itself when it is an array.
     */
    static void parseItems(RequestObj obj, JSONObject res, JSONArray array) {
        if (obj instanceof Club && res != null) {
            // a family's info (with its room), or the signed-in user's relation to it
            Club c = (Club) obj;
            if (res.has("fid"))
                c.parseClub(res);
            if (res.has("relation"))
                c.mRelation = Club.ClubRelation.getClubRelation(res.optString("relation"));
        } else if (obj instanceof GuangChang) {
            items(array != null ? array : arrayOf(res, "items", "list"), ((GuangChang) obj).itemList);
        } else if (obj instanceof RoomList) {
            RoomList l = (RoomList) obj;
            JSONArray a = array != null ? array : arrayOf(res, "rooms", "list", "roomlist");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    Room r = new Room();
                    r.parseRoom(o);
                    l.add(r);
                }
            }
            int[] pg = pages(res, l.page_next, a);
            l.page = pg[0];
            l.page_count = pg[1];
            l.page_next = pg[2];
        } else if (obj instanceof UserList) {
            UserList l = (UserList) obj;
            JSONArray a = array != null ? array : arrayOf(res, "users", "follows", "fans", "list");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null)
                    l.add(account(o));
            }
            int[] pg = pages(res, l.page_next, a);
            l.page = pg[0];
            l.page_count = pg[1];
            l.page_next = pg[2];
        } else if (obj instanceof RoomUserList) {
            RoomUserList l = (RoomUserList) obj;
            JSONArray a = array != null ? array : arrayOf(res, "users", "list", "rooms");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    User u = new User();
                    u.parseUser(o);
                    l.add(u);
                }
            }
            // the room's VIPs among them (the VIP list shows these)
            JSONArray vips = res == null ? null : res.optJSONArray("vips");
            for (int i = 0; vips != null && i < vips.length(); i++) {
                User u = new User();
                u.parseUser(vips.optJSONObject(i));
                l.mVipUserList.add(u);
            }
            // whether the asker may queue for the mic, and why not (the room's get-mic button reads them)
            l.isAllowMic = res != null && res.optInt("allowmic") == 1;
            l.forbidreason = res == null ? "" : res.optString("forbidreason");
            l.total = res == null ? l.total : res.optInt("total", l.total); // the count a family's list titles show
            l.parseLianmaiBean(res); // a link (连麦) invite list's mode and random match (InviteMicListFragment)
            int[] pg = pages(res, l.page_next, a);
            l.page = pg[0];
            l.page_count = pg[1];
            l.page_next = pg[2];
        } else if (obj instanceof WeiBoList) {
            WeiBoList l = (WeiBoList) obj;
            JSONArray a = array != null ? array : arrayOf(res, "topics", "posts", "list");
            JSGAPI api = new JSGAPI();
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    WeiBo w = new WeiBo();
                    api.weiBoParseOut(null, w, o);
                    l.add(w);
                }
            }
            int[] pg = pages(res, l.nextpage, a);
            l.page = pg[0];
            l.page_count = pg[1];
            l.nextpage = pg[2];
            if (res == null || !res.has("total"))
                l.total = l.getList().size();
        } else if (obj instanceof WeiBoLiuResponse) {
            WeiBoLiuResponse l = (WeiBoLiuResponse) obj;
            JSONArray a = array != null ? array : arrayOf(res, "topics", "list");
            JSGAPI api = new JSGAPI();
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    WeiBo w = new WeiBo();
                    api.weiBoParseOut(null, w, o);
                    l.topics.add(w);
                }
            }
            if (res != null) { // its paging, and the newest and oldest ids on this page (load-more goes on below min_tid)
                l.page = res.optInt("page", l.page);
                l.page_next = res.optInt("page_next", l.page_next);
                l.total = res.optInt("total", l.total);
                l.max_tid = res.optString("max_tid", l.max_tid);
                l.min_tid = res.optString("min_tid", l.min_tid);
                l.max_hbid = res.optString("max_hbid", l.max_hbid);
                l.min_hbid = res.optString("min_hbid", l.min_hbid);
            }
        } else if (obj instanceof BanzouCategorySongList) {
            // a page of one accompaniment theme's songs (its paging fields are filled by name)
            fillSongs(((BanzouCategorySongList) obj).mSongs, array != null ? array : arrayOf(res, "songlist", "songs", "list"));
        } else if (obj instanceof Channel && obj.getAPIKey() == APIKey.APIKey_Channel_HotSearch) {
            // the words searched most, shown under 热门搜索
            JSONArray words = array != null ? array : arrayOf(res, "words", "list");
            ((Channel) obj).hotSearchList.clear();
            for (int i = 0; words != null && i < words.length(); i++)
                ((Channel) obj).hotSearchList.add(words.optString(i));
        } else if (obj instanceof Channel) {
            Channel c = (Channel) obj;
            JSONArray a = array != null ? array : arrayOf(res, "songlist", "songs", "list");
            if (a != null)
                fillSongs(c.getList(), a);
            JSONObject singer = res == null ? null : res.optJSONObject("singer");
            if (singer != null) {
                SingerList.Singer s = new SingerList.Singer();
                s.parseOut(singer);
                c.setSinger(s);
            }
            c.hasMore = res != null && res.has("page_next") ? res.optInt("page_next") > res.optInt("page", 0)
                    : a != null && a.length() >= c.ret_number;
        } else if (obj instanceof RoomRank) {
            // the room's singers by their best score, and the asking user's own place
            RoomRank r = (RoomRank) obj;
            JSONArray a = array != null ? array : arrayOf(res, "users", "list");
            for (int i = 0; a != null && i < a.length(); i++) {
                User u = new User();
                u.parseUser(a.optJSONObject(i));
                r.addUser(u);
            }
            JSONObject mine = res == null ? null : res.optJSONObject("user");
            if (mine != null) {
                r.mUser = new User();
                r.mUser.parseUser(mine);
            }
        } else if (obj instanceof GiftList) {
            GiftList g = (GiftList) obj;
            JSONArray a = array != null ? array : arrayOf(res, "gifts", "list");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    Gift gift = new Gift();
                    gift.parseGift(o);
                    // a work's top gift fans: each gift with its sender
                    if (o.optJSONObject("user") != null) {
                        gift.user = new Gift.SimpleUser();
                        fillFields(gift.user, o.optJSONObject("user"));
                    }
                    g.mGiftList.add(gift);
                }
            }
            // grouped lists: one tab a group, its gifts carry the group's place and label
            JSONArray groups = res == null ? null : res.optJSONArray("groups");
            for (int i = 0; a == null && groups != null && i < groups.length(); i++) {
                JSONObject grp = groups.optJSONObject(i);
                JSONArray ga = grp == null ? null : grp.optJSONArray("gifts");
                for (int j = 0; ga != null && j < ga.length(); j++) {
                    JSONObject o = ga.optJSONObject(j);
                    if (o != null) {
                        Gift gift = new Gift();
                        gift.parseGift(o);
                        gift.pos = i;
                        gift.label = grp.optString("label", "");
                        g.mGiftList.add(gift);
                    }
                }
            }
            JSONObject conf = res == null ? null : res.optJSONObject("giftcount_conf");
            if (conf != null)
                g.parseGiftConfig(conf);
        } else if (obj instanceof GiftDanMuList) {
            // the gifts sent to a work, shown over it as it plays: the free ones, then the bought ones
            GiftDanMuList l = (GiftDanMuList) obj;
            giftDanMus(arrayOf(res, "freegifts", "free_gifts"), l.freeGifts);
            giftDanMus(array != null ? array : arrayOf(res, "gifts", "list"), l.gifts);
            if (res != null && res.has("svga_templates"))
                l.setSvga_templates(String.valueOf(res.opt("svga_templates")));
        } else if (obj instanceof HallMyMsgResponse) {
            // my messages: recent visitors, gifts received and likes, each an item with its sender under "from"
            HallMyMsgResponse m = (HallMyMsgResponse) obj;
            items(arrayOf(res, "recent"), m.recent);
            items(arrayOf(res, "gift"), m.gift);
            items(arrayOf(res, "like"), m.like);
        } else if (obj instanceof PayOderInfoList) {
            // charge offers (price, diamond and star products) or orders, by the list's type
            PayOderInfoList l = (PayOderInfoList) obj;
            JSONArray a = array != null ? array : arrayOf(res, "list", "orders", "products");
            boolean orders = l.type == PayOderInfoList.PayOderInfoListType.Order
                    || l.type == PayOderInfoList.PayOderInfoListType.EXCHANGE_ORDER
                    || l.type == PayOderInfoList.PayOderInfoListType.DiamondOrder;
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    PayOderInfo info = new PayOderInfo(l.uid);
                    if (orders)
                        info.parsePayOderInfo(o);
                    else
                        info.parsePrice(o, obj.getAPIKey());
                    l.add(info);
                }
            }
            int[] pg = pages(res, l.page_next, a);
            l.page = pg[0];
            l.page_count = pg[1];
            l.page_next = pg[2];
        }
    }

    private static void giftDanMus(JSONArray a, List<GiftDanMu> to) {
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                GiftDanMu g = new GiftDanMu();
                fillFields(g, o);
                to.add(g);
            }
        }
    }

    private static void items(JSONArray a, List<GuangChang.Item> to) {
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                GuangChang.Item item = new GuangChang.Item();
                item.parseOut(o);
                to.add(item);
            }
        }
    }

    private static JSONArray arrayOf(JSONObject res, String... names) {
        if (res == null)
            return null;
        for (String n : names) {
            JSONArray a = res.optJSONArray(n);
            if (a != null)
                return a;
        }
        return null;
    }

    /**
     * {page, page_count, page_next} after reading the page asked for: from the answer where it
     * gives them; else this was the last page unless it came back full (20 items or more).
     */
    private static int[] pages(JSONObject res, int asked, JSONArray items) {
        int page = res != null && res.has("page") ? res.optInt("page") : Math.max(asked, 1);
        int next = res != null && res.has("page_next") ? res.optInt("page_next") : page + 1;
        boolean full = items != null && items.length() >= 20;
        int count = res != null && res.has("page_count") ? res.optInt("page_count") : full ? page + 1 : page;
        return new int[]{page, count, next};
    }

    /** A user of a list answer as an Account. */
    public static Account account(JSONObject o) {
        Account a = new Account();
        fillFields(a, o);
        a.userName = o.optString("username", a.userName);
        if (o.has("face"))
            a.setFace(o.optString("face"));
        return a;
    }

    /**
     * The slice posts of a work's upload (SongUploadTask sends each; song_upload, which opens it,
     * names the file's size): the song_upload answer gives
     * upload_id and slice_size; each slice carries its index and count, the work's details and
     * that part of the file. A missing file marks the song hasException and gives no slice.
     */
    static List<KURL> songSlices(Song song, KURL base, String answer) {
        List<KURL> slices = new ArrayList<KURL>();
        JSONObject res = null;
        try {
            res = new JSONObject(answer).optJSONObject("result");
        } catch (JSONException | NullPointerException e) {
            ULog.d(TAG, "song_upload answer is not a JSON object");
        }
        java.io.File file = TextUtils.isEmpty(song.fileURL) ? null : new java.io.File(song.fileURL);
        if (res == null || file == null || !file.isFile()) {
            song.hasException = true;
            return slices;
        }
        int size = res.optInt("slice_size", 512 * 1024);
        int count = (int) Math.max(1, (file.length() + size - 1) / size);
        for (int i = 0; i < count; i++) {
            KURL u = new KURL();
            u.type = base.type;
            u.baseURL = base.baseURL;
            u.getParameter.putAll(base.getParameter);
            u.postParameter.put("upload_id", res.optString("upload_id"));
            u.postParameter.put("index", String.valueOf(i));
            u.postParameter.put("count", String.valueOf(count));
            put(u.postParameter, "bzid", song.bzid);
            put(u.postParameter, "name", song.name);
            put(u.postParameter, "content", song.r_content);
            put(u.postParameter, "fcid", song.fcid);
            if (song.is_invite) // an invitation to sing along (合唱), or with is_hechang a part sung to the invitation fcid names
                u.postParameter.put("is_invite", "1");
            if (song.is_hechang)
                u.postParameter.put("is_hechang", "1");
            u.binaryParameter.put("file", new KURL.KPostContent("application/octet-stream", file.getName(),
                    file.getPath(), true, i * size, size));
            slices.add(u);
        }
        song.mSliceSize = count;
        return slices;
    }

    /** Appends the songs of a list answer (accompaniments: bzid, name, singer, path ...). */
    public static void fillSongs(List<Song> songs, JSONArray a) {
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null)
                continue;
            Song s = new Song();
            fillFields(s, o);
            if (TextUtils.isEmpty(s.singer_pic))
                s.singer_pic = o.optString("singerpic", null);
            if (TextUtils.isEmpty(s.lyric_path))
                s.lyric_path = o.optString("lrcpath", null);
            songs.add(s);
        }
    }

    /**
     * Reads the getconfig_20 table {"result":{"urllist":{key:url,...},"tag":...}} into
     * UrlConfig.mUrls (and UrlKey.downloadUrls, which the newer client reads), then saves the
     * config URL for the next start.
     */
    private void parseConfig(UrlConfig config, JSONObject json) {
        JSONObject res = json.optJSONObject("result");
        if (res == null)
            return;
        JSONObject list = res.optJSONObject("urllist");
        if (list == null)
            list = res;
        for (Iterator<String> it = list.keys(); it.hasNext(); ) {
            String k = it.next();
            String v = list.optString(k, "");
            if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v) && !(list.opt(k) instanceof JSONObject)) {
                UrlConfig.mUrls.put(k, v);
                UrlKey.downloadUrls.put(k, v);
            }
        }
        if (res.has("tag"))
            config.setTag(res.optString("tag", ""));
        config.saveUrl();
    }

    /**
     * Fills a WeiBo from one topic object, given as text or JSONObject: each key goes to the
     * public field of the same name; the author's "user" object goes to the account.
     */
    public void weiBoParseOut(APIKey key, WeiBo weibo, Object topic) {
        if (weibo == null || topic == null)
            return;
        // a reply or forward answers with the new post: the post written to stays itself (its writer reuses it),
        // and keeps the new comment's tid (its page shows that comment)
        if (key == APIKey.APIKey_Weibo_Reply || key == APIKey.APIKey_Weibo_Forward || key == APIKey.APIKey_Weibo_ReplyForward) {
            if (key != APIKey.APIKey_Weibo_Forward && topic instanceof JSONObject)
                weibo.commentTid = ((JSONObject) topic).optString("tid", null);
            return;
        }
        JSONObject json;
        try {
            json = topic instanceof JSONObject ? (JSONObject) topic : new JSONObject(topic.toString());
        } catch (JSONException e) {
            ULog.d(TAG, "weiBoParseOut: " + e.getMessage());
            return;
        }
        if (json.has("topic") && json.optJSONObject("topic") != null && !json.has("tid"))
            json = json.optJSONObject("topic");
        fillFields(weibo, json);
        if (json.has("is_top")) // a work pinned by its singer (the server's is_top)
            weibo.isTop = json.optInt("is_top") == 1;
        JSONObject user = json.optJSONObject("user");
        if (user != null && weibo.account != null) {
            fillFields(weibo.account, user);
            if (TextUtils.isEmpty(weibo.uid))
                weibo.uid = user.optString("uid", "");
        }
        if (TextUtils.isEmpty(weibo.uid) && weibo.account != null && weibo.account.uid != null)
            weibo.uid = weibo.account.uid;
        // a post's pictures or video: type, url, cover, resolution ("WxH")
        JSONArray media = json.optJSONArray("media_content");
        if (media != null) {
            weibo.mediaContent = new ArrayList<DynamicMediaBean>();
            weibo.media_content = new ArrayList<ResInfo>();
            for (int i = 0; i < media.length(); i++) {
                JSONObject m = media.optJSONObject(i);
                if (m == null)
                    continue;
                DynamicMediaBean b = new DynamicMediaBean();
                b.setType(m.optString("type"));
                b.setUrl(m.optString("url"));
                b.setCover(m.optString("cover", b.getUrl()));
                b.setResolution(m.optString("resolution"));
                weibo.mediaContent.add(b);
                ResInfo r = new ResInfo();
                r.setRid(m.optInt("rid"));
                r.setType(b.getType());
                r.setUrl(b.getUrl());
                r.setCover(b.getCover());
                r.setResolution(b.getResolution());
                weibo.media_content.add(r);
            }
        }
        // a feed row names the original post it shows (the like on a row needs it)
        JSONObject root = json.optJSONObject("root_topic");
        if (root != null) {
            weibo.root_topic = new WeiBo();
            weiBoParseOut(key, weibo.root_topic, root);
        }
        // a forward (or a reply) carries the post it answers, as the app's own cache keeps it (replyto_weibo)
        JSONObject replyTo = json.optJSONObject("replyto_weibo");
        if (replyTo != null) {
            weibo.replyTo = new WeiBo();
            weiBoParseOut(key, weibo.replyTo, replyTo);
        }
        // a chorus part carries the invitation it was sung to (as Topic.weiBo and the app's cache keep it)
        JSONObject combined = json.optJSONObject("combined_topics");
        if (combined != null) {
            weibo.combinedTo = new WeiBo();
            weiBoParseOut(key, weibo.combinedTo, combined);
        }
    }

    /**
     * Copies scalar JSON values into the public, non-final fields of the same name (String, int,
     * long, float, double, boolean).
     */
    public static void fillFields(Object target, JSONObject json) {
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String name = it.next();
            Object value = json.opt(name);
            if (value == null || value == JSONObject.NULL || value instanceof JSONObject
                    || value instanceof org.json.JSONArray)
                continue;
            Field f;
            try {
                f = target.getClass().getField(name);
            } catch (NoSuchFieldException e) {
                continue;
            }
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod))
                continue;
            Class<?> t = f.getType();
            try {
                if (t == String.class) {
                    f.set(target, value.toString());
                } else if (t == int.class || t == Integer.class) {
                    f.set(target, json.optInt(name));
                } else if (t == long.class || t == Long.class) {
                    f.set(target, json.optLong(name));
                } else if (t == float.class || t == Float.class) {
                    f.set(target, (float) json.optDouble(name, 0));
                } else if (t == double.class || t == Double.class) {
                    f.set(target, json.optDouble(name, 0));
                } else if (t == boolean.class || t == Boolean.class) {
                    String s = value.toString();
                    f.set(target, "1".equals(s) || "true".equalsIgnoreCase(s));
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                ULog.d(TAG, "field " + name + ": " + e.getMessage());
            }
        }
    }

    @Override
    public Map<String, String> getToken() {
        Map<String, String> token = new LinkedHashMap<String, String>();
        if (!TextUtils.isEmpty(mToken))
            token.put("sig", mToken);
        return token;
    }

    @Override
    public void setToken(String token, boolean save) {
        mToken = token;
    }

    @Override
    public void setAuth(String userName, String passwordMd5) {
        mUserName = userName;
        mPasswordMd5 = passwordMd5;
    }
}
