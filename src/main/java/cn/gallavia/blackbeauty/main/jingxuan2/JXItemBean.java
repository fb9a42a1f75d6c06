/*
 * One entry of the feed pager. Only request-type entries fetch data: doAPI clears room and user,
 * keeps the holder and sends APIKEY_JINGXUAN2 with cmd set to friends_in_room. parseOut reads
 * result.type, fills room (and user for user_recommend), sets the holder's matching fragment and
 * pushes it into jx2_container. Responses are used only if the holder is finished, has an adapter
 * and is still the adapter's current holder.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.support.v4.app.Fragment;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.R;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class JXItemBean extends RequestObj implements RequestObjParse, Serializable {

    public static final String type_room_recommend = "room_recommend"; // 房间
    public static final String type_user_recommend = "user_recommend"; // 在别的房间
    public static final String type_user_inroom = "friends_in_room"; // 非适配时的请求，

    public static enum JXType {
        room,
        topic,
        request,
        web,
    }

    /**
     * Fixed at construction; it decides whether requests are allowed and which room ID is
     * reported.
     */
    public final JXType type;

    public JX2TypeRoom room;                    // 房间
    public JX2TypeUser user;                    // 为空时，当作Room处理
    public JX2TypeTopicWeibo topic;

    public String req_type;                     // 请求返回的type
    /**
     * Transient, so it is null after deserialization, and any later response is then dropped.
     */
    private transient PlayerViewHolder pvh;

    public JXItemBean(JXType type) {
        this.type = type;
    }

    public void doAPI(PlayerViewHolder pvh) {
        if (type != JXType.request) {
            ULog.e(LiveRoomManager.TAG, "cant doapi for: " + type, new Exception());
            return;
        }

        // Cleared so that getRoomID returns null until the new response is parsed.
        room = null;
        user = null;
        this.pvh = pvh;

        doAPI(APIKey.APIKEY_JINGXUAN2);
    }

    @Override
    public void parseIn(APIKey aKey, List<KURL> urls, Object param) {
        KURL url = urls.get(0);
        // The cmd parameter is added only for request-type entries.
        if (type == JXType.request) url.getParameter.put("cmd", type_user_inroom);
    }

    @Override
    public void requestFailed(KHttpRequest response) {
        super.requestFailed(response);
        ULog.d(LiveRoomManager.TAG, "requestFailed");
    }

    @Override
    public void requestCanceled(KHttpRequest response) {
        super.requestCanceled(response);
        ULog.d(LiveRoomManager.TAG, "requestCanceled");
    }

    @Override
    public void parseOut(APIKey aKey, Object param) {
        if (type != JXType.request) return;
        // Drops responses that arrive after the user has moved on from this holder.
        if (pvh == null || !pvh.isFinished() || pvh.adapter == null) {
            ULog.d(LiveRoomManager.TAG, "pvh is not finished");
            return;
        }
        if (pvh.adapter.mCurrentHolder != pvh) {
            ULog.d(LiveRoomManager.TAG, "pvh is not current");
            return;
        }

        try {
            JSONObject js = new JSONObject(param.toString());
            js = js.getJSONObject("result");

            req_type = js.getString("type");
            // room_recommend and friends_in_room both produce a room page from the "room" object.
            if (type_room_recommend.equals(req_type) || type_user_inroom.equals(req_type)) {
                room = new JX2TypeRoom();
                room.parse(js.getJSONObject("room"));
                pvh.the_fragment = new JX2RoomFragment(this, pvh.jx2_frag, pvh);
            } else if (type_user_recommend.equals(req_type)) {
                user = new JX2TypeUser();
                user.parse(js.getJSONObject("user"));
                room = new JX2TypeRoom();
                room.parse(js.getJSONObject("room"));
                pvh.the_fragment = new JX2UserRecommendFragment(this, pvh.jx2_frag, pvh);
            } else {
                ULog.e(LiveRoomManager.TAG, "unkown type: " + req_type, new Exception());
            }
        } catch (Exception e) {
            ULog.e(LiveRoomManager.TAG, "", e);
        }

        // If pushing fails and the holder is still current, the entry is removed from the adapter.
        if (pvh.the_fragment != null) {
            ULog.d(LiveRoomManager.TAG, "push frag: " + pvh.the_fragment.getClass());
            try {
                KShareUtil.pushNow(pvh.jx2_frag.getActivity(), (Fragment) pvh.the_fragment, R.id.jx2_container);
            } catch (Exception e) {
                ULog.e(LiveRoomManager.TAG, e);
                if (pvh.isCurrent()) pvh.adapter.removeCurrent();
            }
        }
    }

    /**
     * True only after a request-type entry's response reported friends_in_room.
     */
    public boolean isRequestRoom() {
        return type == JXType.request && type_user_inroom.equals(req_type);
    }

    /**
     * Returns the parsed room's rid for room and request entries; topic and web entries always
     * return null.
     */
    public String getRoomID() {
        if (type == JXType.room || type == JXType.request) {
            if (room != null) return room.rid;
        }
        return null;
    }

    private void pushPage() {
    }
}
