/*
 * Per-seat state for a live room: the seated User, an int uid, the video surface, volume, mute
 * status and UI flags. The uid holds either an empty-seat placeholder or the parsed user id.
 * setUser fills a seat and fires setUserlistener. resetUser and resetUser2 empty the seat, each
 * with a different placeholder id and a different amount of reset.
 */
package cn.symetix.gallavia.room.agora.bean;

import android.util.Log;
import android.view.SurfaceView;

import cn.symetix.gallavia.room.message.User;

import java.io.Serializable;

public class RoomUserStatus implements Serializable, cn.symetix.gallavia.room.agora.listener.OnUserClickListener.UserClickStatus {
    private final String TAG = RoomUserStatus.class.getName();

    public static final int SHOW_VOLUEM = 30;
    public static final int SHOW_VOLUEM_TIME = 1600;

    public SurfaceView mSurfaceView;
    public int uid; // 麦位索引或者上麦人id
    public boolean followed = false;//是否关注了

    public static final int POS_HOST = -100;
    public static final int POS_GUEST = -101;
    public static final int POS_OWNER = -105;
    public long coins;

    public int volume;

    public static final int DEFAULT_STATUS = 0;
    public static final int VIDEO_MUTED = 1;
    public static final int AUDIO_MUTED = 2;
    public int mStatus = DEFAULT_STATUS;
    public boolean isSinging = false;
    public boolean isSelected = false;
    public boolean refreshAvatar = true;

    private User user; // 用户信息
    public int pos;
    /**
     * Transient, so a deserialized copy has no listener, and setUser then skips the callback.
     */
    public transient Runnable setUserlistener;

    public enum IDENTITY {
        HOST, GUEST, OWNER, NORMAL
    };
    public IDENTITY identity = IDENTITY.NORMAL;

    public RoomUserStatus(){

    }

    public RoomUserStatus(int uid, IDENTITY identity) {
        this.uid = uid;
        this.identity = identity;
    }

    /**
     * Returns the seated user's string id, not the int uid field, and null for an empty seat.
     */
    public String getUid() {
        return user == null ? null : user.mUid;
    }

    public String toString() {
        return "RoomUserStatus {"
                + ", mView=" + mSurfaceView
                + ", mStatus=" + mStatus
                + "}";
    }

    public boolean isVideoMic() {
        return user != null && "video".equals(user.mMedia);
    }

    public boolean isAudioMic(){
        return user != null && "audio".equals(user.mMedia);
    }

    public boolean isUpMic() {
        return user != null;
    }

    public boolean isUpMic2() {
        return user != null && user.isOnHostMic;
    }

    /**
     * The user is stored before mUid is parsed. A non-numeric mUid keeps the new user but leaves
     * uid and coins unchanged and skips the listener. A null user is stored, then fails at the
     * parse and is logged. Returns this in every case.
     */
    public RoomUserStatus setUser(User user) {
        try {
            this.user = user;
            this.uid = Integer.valueOf(user.mUid);
            this.coins = 0;
            if (null != setUserlistener) setUserlistener.run();
        } catch (Exception e) {
            Log.e(TAG,"setUser  Integer.valueOf(user.mUid)  解析异常 ");
        }

        return this;
    }

    public void resetUser(int index) {
        this.user = null;
        mSurfaceView = null;
        // Gives each seat its own negative id: index 0 gives -1 and index 3 gives -4. Unlike
        // resetUser2, it leaves the volume, singing, follow, selection and status fields as they
        // were.
        this.uid = -(index + 1);
        coins = 0;
    }

    public void resetUser2(int index) {
        this.user = null;
        mSurfaceView = null;
        this.uid =  index;
        coins = 0;

        isSinging = false;
        volume = 0;
        followed = false;
        isSelected = false;
        refreshAvatar = true;
        mStatus = DEFAULT_STATUS;
    }

    public User getUser() {
        return user;
    }

}
