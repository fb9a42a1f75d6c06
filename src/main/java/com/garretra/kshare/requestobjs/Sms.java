/*
 * Holds one private message and runs the three requests about single messages. parseIn adds the
 * session token to the POST parameters and, depending on the key, the recipient and text or the
 * message id. parseOut first rejects an answer that is not JSON or that parseError flags, then
 * handles the key: a send fills returnSms with the stored message, a delete sets isdelete, and the
 * unread query writes the count into the shared session's notify numbers. The static from builds
 * an Sms out of one JSON item and is also what lists of messages use.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One private message (id, from, to, text, time in unix seconds as text, sender's face). Sends
 * itself (sendMessage: the sent message comes back in returnSms), deletes itself (deleteMessage:
 * isdelete) and reads the count of unread messages into the session (getUnReadInfo).
 */
public class Sms extends RequestObj implements RequestObjParse, Serializable {
    public String mId = "";
    public String mFrom = "";
    public String mTo = "";
    public String mMessage = "";
    public String mCtime = "0";
    public String mFromFace = "";
    public String mFromNickname = "";
    public boolean isdelete;
    /**
     * Filled only by the answer to a send, and cleared again before each one.
     */
    public List<Sms> returnSms = new ArrayList<Sms>();

    public void sendMessage() {
        doAPI(APIKey.APIKey_SMS_ADD);
    }

    public void deleteMessage() {
        doAPI(APIKey.APIKey_SMS_DEL_ONE);
    }

    public void getUnReadInfo() {
        doAPI(APIKey.APIKey_SMS_GET_NEW);
    }

    /** Reads one message of a pm_* answer. */
    public static Sms from(JSONObject o) {
        Sms s = new Sms();
        // Each field reads a primary key and falls back to an older one, then to an empty default.
        s.mId = o.optString("id", o.optString("pmid", ""));
        s.mFrom = o.optString("uid", o.optString("fromuid", ""));
        s.mTo = o.optString("touid", "");
        s.mMessage = o.optString("content", o.optString("message", ""));
        // dateline wins over ctime; the value is kept as decimal text, so a missing time becomes
        // "0".
        s.mCtime = String.valueOf(o.optLong("dateline", o.optLong("ctime", 0)));
        JSONObject user = o.optJSONObject("fromuser");
        // An embedded "user" counts as the sender only when its uid equals mFrom; when "user" is
        // absent, equals(null) is false and it is skipped.
        if (user == null && s.mFrom.equals(o.optJSONObject("user") == null ? null : o.optJSONObject("user").optString("uid")))
            user = o.optJSONObject("user");
        if (user != null) {
            s.mFromFace = user.optString("face", user.optString("face_small", ""));
            s.mFromNickname = user.optString("nickname", "");
        } else {
            // Without any user object only a top-level face is read, and the nickname stays empty.
            s.mFromFace = o.optString("face", "");
        }
        return s;
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        // Every key sends the token; SMS_GET_NEW sends nothing else.
        url.postParameter.putAll(Session.getDefaultAPI().getToken());
        if (key == APIKey.APIKey_SMS_ADD) {
            url.postParameter.put("touid", mTo);
            url.postParameter.put("content", mMessage);
        } else if (key == APIKey.APIKey_SMS_DEL_ONE) {
            url.postParameter.put("id", mId);
        }
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject json = RequestObjs.json(obj);
        if (json == null) {
            // An answer that cannot be read as JSON is marked with error 501 and nothing else is
            // changed.
            setErrno(501);
            return;
        }
        if (parseError(json))
            return;
        switch (key) {
            case APIKey_SMS_ADD: {
                returnSms.clear();
                // result may be an array of messages or a single object; an empty object adds
                // nothing.
                JSONArray a = json.optJSONArray("result");
                JSONObject one = json.optJSONObject("result");
                if (a != null) {
                    for (int i = 0; i < a.length(); i++)
                        if (a.optJSONObject(i) != null)
                            returnSms.add(from(a.optJSONObject(i)));
                } else if (one != null && one.length() > 0) {
                    returnSms.add(from(one));
                }
                break;
            }
            case APIKey_SMS_DEL_ONE:
                isdelete = true;
                break;
            case APIKey_SMS_GET_NEW: {
                JSONObject res = json.optJSONObject("result");
                if (res != null)
                    Session.getSharedSession().getNotifyNum().notifyMessage = res.optInt("count", 0);
                break;
            }
            default:
                break;
        }
    }
}
