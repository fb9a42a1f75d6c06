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
 * Private messages, newest first: the latest message of each conversation (MyAllList), the
 * conversation with user mUid (MyToPeopleList), or the request that deletes that conversation
 * (DelList). getNew reads what is newer than the newest message held (mMinId), getNextPage the
 * next older page (isMore is then true); getList holds what the last call read.
 */
public class SmsList extends RequestObj implements RequestObjParse, Serializable {
    public enum SmsListType {
        MyAllList, MyToPeopleList, DelList
    }

    private static final int PAGE_SIZE = 20;

    public SmsListType mType;
    public String mUid = "";
    public String mNickname = "";
    /** Id of the newest message held. */
    public String mMinId = "";
    /** Id of the oldest message held. */
    public String mMaxId = "";
    public boolean isMore;
    private boolean mHasMore = true;
    private final List<Sms> mList = new ArrayList<Sms>();

    public SmsList(SmsListType type) {
        mType = type;
    }

    public SmsList(SmsListType type, String uid) {
        mType = type;
        mUid = uid == null ? "" : uid;
    }

    public void getNew() {
        isMore = false;
        doAPI(mType == SmsListType.MyAllList ? APIKey.APIKey_SMS_ALL : APIKey.APIKey_SMS_PEOPLE);
    }

    public void getNextPage() {
        isMore = true;
        doAPI(mType == SmsListType.MyAllList ? APIKey.APIKey_SMS_ALL : APIKey.APIKey_SMS_PEOPLE);
    }

    public boolean hasMoreData() {
        return mHasMore;
    }

    public void deleteSmsListForFixedPeople() {
        doAPI(APIKey.APIKey_SMS_DEL_LIST);
    }

    public List<Sms> getList() {
        return mList;
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.getParameter.putAll(Session.getDefaultAPI().getToken());
        if (mType != SmsListType.MyAllList)
            url.getParameter.put("touid", mUid);
        if (key == APIKey.APIKey_SMS_DEL_LIST)
            return;
        if (isMore && !mMaxId.isEmpty())
            url.getParameter.put("id_max", mMaxId);
        else if (!isMore && !mMinId.isEmpty())
            url.getParameter.put("id_min", mMinId);
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        if (key == APIKey.APIKey_SMS_DEL_LIST) {
            RequestObjs.result(this, obj);
            return;
        }
        JSONObject json = RequestObjs.json(obj);
        JSONArray a = RequestObjs.resultArray(this, obj, "messages", "list");
        if (a == null)
            return;
        boolean firstRead = mMinId.isEmpty() && mMaxId.isEmpty();
        mList.clear();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null)
                continue;
            Sms s = Sms.from(o);
            // the answer may hold what is already shown: keep only what lies outside it
            if (!firstRead && !isMore && compare(s.mId, mMinId) <= 0)
                continue;
            if (!firstRead && isMore && compare(s.mId, mMaxId) >= 0)
                continue;
            mList.add(s);
        }
        mList.sort((x, y) -> compare(y.mId, x.mId));
        if (!mList.isEmpty()) {
            if (mMinId.isEmpty() || compare(mList.get(0).mId, mMinId) > 0)
                mMinId = mList.get(0).mId;
            if (mMaxId.isEmpty() || compare(mList.get(mList.size() - 1).mId, mMaxId) < 0)
                mMaxId = mList.get(mList.size() - 1).mId;
        }
        JSONObject res = json.optJSONObject("result");
        if (isMore || firstRead)
            mHasMore = res != null && res.has("has_more") ? RequestObjs.flag(res, "has_more", false) : mList.size() >= PAGE_SIZE;
    }

    private static int compare(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }
}
