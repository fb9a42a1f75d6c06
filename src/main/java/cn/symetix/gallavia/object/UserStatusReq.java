package cn.symetix.gallavia.object;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.UserStatusSvgaView;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ULog;

import org.json.JSONObject;

import java.util.List;

import cn.symetix.gallavia.room.message.SvgaMessage;

/**
 * Asks where a user is playing now (APIKey_PLAYER_STATUS, liveroom.php?cmd=userplay). While the user
 * is in a live room, the status animation is shown on the avatar in place of its pendant, and a tap
 * on the avatar enters that room; otherwise the pendant shows. The screen hands in the views.
 */
public abstract class UserStatusReq extends RequestObj implements RequestObjParse {
    private static final String TAG = "UserStatusReq";

    private final String uid;
    /** The view the status shows in; the screen's getPendantView/getUserStatusSvgaView look inside it. */
    protected final View mContainer;
    /** The room the user plays in, empty when none. */
    private String rid = "";
    private String roomName = "";
    private SvgaMessage svga;
    private boolean loaded;

    public UserStatusReq(String uid, View container) {
        this.uid = uid;
        this.mContainer = container;
        setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                update();
            }
        });
    }

    protected abstract PendantView getPendantView();

    protected abstract UserStatusSvgaView getUserStatusSvgaView();

    public void doAPI() {
        doAPI(APIKey.APIKey_PLAYER_STATUS);
    }

    /** Whether the user plays in a room now. */
    public boolean isPlaying() {
        return !TextUtils.isEmpty(rid);
    }

    /**
     * Shows the status on the views; before the first answer it asks for it, and the answer calls
     * this again. Screens override it to drop updates once they are finishing.
     */
    public void update() {
        if (!loaded) {
            doAPI();
            return;
        }
        showStatus();
    }

    private void showStatus() {
        PendantView pendantView = getPendantView();
        UserStatusSvgaView svgaView = getUserStatusSvgaView();
        boolean playing = isPlaying() && svga != null;
        if (svgaView != null) {
            svgaView.setVisibility(playing ? View.VISIBLE : View.GONE);
            if (playing) {
                svgaView.show(svga);
            }
        }
        if (pendantView != null) {
            pendantView.show2(!playing);
        }
    }

    /**
     * A tap on the avatar: enters the room the user plays in and answers true; answers false when the
     * user is in no room, so that the screen handles the tap itself.
     */
    public boolean onClick(Activity activity) {
        if (activity == null || !isPlaying()) {
            return false;
        }
        Room room = new Room();
        room.rid = rid;
        room.name = roomName;
        LiveRoomShareObject.launch(activity, room);
        return true;
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.getParameter.put("uid", uid);
        if (!Session.getCurrentAccount().isAnonymous()) {
            url.getParameter.put("sig", Session.getCurrentAccount().mToken);
        }
    }

    @Override
    public void parseOut(APIKey key, Object out) {
        try {
            JSONObject ret = out instanceof String ? new JSONObject((String) out) : (JSONObject) out;
            if (parseError(ret)) {
                return;
            }
            loaded = true;
            JSONObject result = ret.optJSONObject("result");
            rid = result == null ? "" : result.optString("rid", "");
            roomName = result == null ? "" : result.optString("name", "");
            JSONObject svgaJson = result == null ? null : result.optJSONObject("svga");
            svga = svgaJson == null ? null : new SvgaMessage().parseOut(svgaJson);
        } catch (Exception e) {
            ULog.e(TAG, e);
        }
    }
}
