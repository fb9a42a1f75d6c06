/*
 * Tracks chorus state for a room from incoming messages and silences live streams to match. The
 * handlers in `messageProcessMap`, returned by `getSubscriber`, set `isHcMode`, the left user from
 * the mic info, the right user from "chorusUser", and the media type. `onHCEvent` then compares
 * that state with the current account and decides which `LiveObject` to pause, mute or restore. It
 * returns at once while `isHcMode` is false, so the handlers must have run first.
 */
package cn.symetix.gallavia.room.messagelogic.service;

import android.text.TextUtils;

import cn.symetix.gallavia.interfaces.INFHeChangeServiceNeedFun;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.room_hechang.ChorusMessage;
import cn.symetix.gallavia.room.test.room_hechang.StartChorusMessage;
import cn.symetix.gallavia.room.test.room_hechang.WaitChorusMessage;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;

import org.json.JSONObject;

/*
    合唱模式
 * */
public class NFHeChangeService extends BaseService {
    /**
     * Provides the `LiveObjectController` that `onHCEvent` acts on.
     */
    private INFHeChangeServiceNeedFun mNeedFun;

    /**
     * Set true by the join, room-data and wait-chorus handlers. Cleared only when the left user
     * closes the mic.
     */
    private boolean isHcMode;
    /**
     * The chorus partner, parsed from "chorusUser". It is null until a message carries a
     * "chorusUser" with a "uid".
     */
    private User mUser_right;
    /**
     * The mic holder, parsed from the mic info of join, room-data and wait-chorus messages.
     */
    private User mUser_left;
    /**
     * Read from "mt" first, then "media". It keeps its old value when a message has neither key.
     */
    private String media;
    /**
     * Maps message keys to handlers. Each handler writes the chorus fields that `onHCEvent` reads.
     */
    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {
        {
            put(MessageKey.Message_Wait_Chorus, new WaitChorusMsgProcess());
            put(MessageKey.Message_CloseMic, new CloseMicMessage());
            put(MessageKey.Message_Join, new JoinMessageProcess());
            put(MessageKey.Message_Chorus, new ChorusMessageProcess());
            put(MessageKey.Message_Start_Chorus, new StartChorusMsgProcess());
            put(MessageKey.Message_Room_Data, new RoomDataProcess());
        }
    };

    public NFHeChangeService(INFHeChangeServiceNeedFun mNeedFun) {
        this.mNeedFun = mNeedFun;
    }

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }

    public boolean isHcMode() {
        return isHcMode;
    }

    public boolean isAudio() {
        // Returns false while `media` is null, because `TextUtils.equals` accepts nulls.
        return TextUtils.equals("audio", media);
    }

    public String getMedia() {
        return media;
    }

    public User getUser_right() {
        return mUser_right;
    }

    public User getUser_left() {
        return mUser_left;
    }

    public String getUserLeftUid() {
        // Unlike `isLeft`, this dereferences `mUser_left` directly, so callers need a non-null
        // left user.
        return mUser_left.mUid;
    }

    public String getUserRightUid() {
        return mUser_right.mUid;
    }

    //房间模式切换，合唱和普通模式切换
    public void onHCEvent() {
        // The current user is the left singer, the right singer or, when neither matches, an
        // audience member.
        if (!isHcMode) {
            return;
        }

        boolean isLeft = isLeft();
        boolean isRight = isRight();
        // The left singer pauses the secondary stream, while the right singer keeps the primary
        // stream running at volume 0.
        if (isLeft) {
            LiveObject second = getLiveObjectController().getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
            ULog.d("room_hc", "我是A，将B静音 " + (second != null));
            if (second != null) {
                second.pauseAudio();
            }
        } else if (isRight) {
            LiveObject firstObj = getLiveObjectController().getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
            ULog.d("room_hc", "我是B，将A静音 " + (firstObj != null));
            if (firstObj != null) {
                firstObj.setAudioVolum(0);
            }
        } else {
            LiveObject firstObj = getLiveObjectController().getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
            LiveObject secondObj = getLiveObjectController().getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
            // With no primary stream there is nothing to adjust.
            if (firstObj == null) {
                return;
            } else if (secondObj != null) {
                ULog.d("room_hc", "我是观众，将A静音");
                // 合唱中，我是观看，将A静音
                firstObj.pauseAudio();
                // Volume goes back to 100 in both audience cases, so a 0 left behind by the
                // right-singer branch does not persist.
                firstObj.setAudioVolum(100);
            } else {
                // 合唱结束
                ULog.d("room_hc", "我是观众，将A恢复， 全局静音: " + getLiveObjectController().isPaused());
                // After the chorus ends, primary audio resumes only if the controller is not
                // globally paused.
                if (!getLiveObjectController().isPaused()) {
                    firstObj.resumeAudio();
                }
                firstObj.setAudioVolum(100);
            }
        }
    }

    private boolean isLeft(String uid) {
        User userLeft = this.mUser_left;
        // Returns false when no left user is known.
        return userLeft != null && TextUtils.equals(uid, userLeft.mUid);
    }

    private boolean isLeft() {
        Account currentAccount = Session.getCurrentAccount();
        // Anonymous accounts never match either singer, so they fall to the audience branch.
        if (currentAccount.isAnonymous()) {
            return false;
        }
        return isLeft(currentAccount.uid);
    }

    private boolean isRight(String uid) {
        User userRight = this.mUser_right;
        return userRight != null && TextUtils.equals(uid, userRight.mUid);
    }

    private boolean isRight() {
        Account currentAccount = Session.getCurrentAccount();
        if (currentAccount.isAnonymous()) {
            return false;
        }
        return isRight(currentAccount.uid);
    }

    private LiveObjectController getLiveObjectController() {
        return mNeedFun.getLiveObjectController();
    }

    /**
     * Handles only the ack of a join. It rebuilds all chorus state when the mic info marks chorus.
     */
    protected class JoinMessageProcess extends LiveMessageProcessV2<SimpleMessage> {
        @Override
        public void onAckMsg(SimpleMessage msg) {
            JSONObject json = msg.micinfo;
            if (json == null) {
                return;
            }
            // 非合唱
            if (json.optInt("chorus", 0) != 1) {
                return;
            }

            isHcMode = true;
            mUser_left = User.parseFromJson(json);
            // Cleared first so a partner from an earlier chorus does not remain when "chorusUser"
            // is absent or has no "uid".
            mUser_right = null;
            if (json.has("mt")) {
                media = json.optString("mt");
            } else if (json.has("media")) {
                media = json.optString("media");
            }
            JSONObject object = json.optJSONObject("chorusUser");
            if (object != null) {
                if (object.has("uid")) {
                    mUser_right = User.parseFromJson(object);
                }
            }
        }
    }
    /**
     * Applies the same mic-info parsing as `JoinMessageProcess` to room-data acks, after the base
     * `onAckMsg` runs.
     */
    private class RoomDataProcess extends LiveMessageProcessV2<SimpleMessage> {
        @Override
        public void onAckMsg(SimpleMessage msg) {
            super.onAckMsg(msg);
            JSONObject json = msg.micinfo;
            if (json == null) {
                return;
            }
            // 非合唱
            if (json.optInt("chorus", 0) != 1) {
                return;
            }

            isHcMode = true;
            mUser_left = User.parseFromJson(json);
            mUser_right = null;
            if (json.has("mt")) {
                media = json.optString("mt");
            } else if (json.has("media")) {
                media = json.optString("media");
            }
            JSONObject object = json.optJSONObject("chorusUser");
            if (object != null) {
                if (object.has("uid")) {
                    mUser_right = User.parseFromJson(object);
                }
            }
        }
    }
    /**
     * Updates only the right user. The left user, media and mode stay as they are, and `msg.json`
     * must be non-null.
     */
    private class StartChorusMsgProcess extends LiveMessageProcessV2<StartChorusMessage> {
        @Override
        public void onCommonProcess(StartChorusMessage msg) {
            JSONObject json = msg.json;
            JSONObject object = json.optJSONObject("chorusUser");
            if (object != null) {
                if (object.has("uid")) {
                    mUser_right = User.parseFromJson(object);
                }
            }
        }
    }
    private class ChorusMessageProcess extends LiveMessageProcessV2<ChorusMessage> {
        @Override
        public void onCommonProcess(ChorusMessage msg) {
        }
    }
    /**
     * Enters chorus mode with only the left singer known. The mic info is read from the nested
     * "micinfo" object, which must be present.
     */
    private class WaitChorusMsgProcess extends LiveMessageProcessV2<WaitChorusMessage> {
        @Override
        public void onCommonProcess(WaitChorusMessage msg) {
            if (msg.json == null) {
                return;
            }

            isHcMode = true;
            JSONObject json = msg.json;
            JSONObject json2 = json.optJSONObject("micinfo");
            mUser_left = User.parseFromJson(json2);
            // No partner yet; a later start-chorus message fills this in.
            mUser_right = null;
            if (json2.has("mt")) {
                media = json2.optString("mt");
            } else if (json2.has("media")) {
                media = json2.optString("media");
            }
        }
    }
    private class CloseMicMessage extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onCommonProcess(LiveMessage msg) {
            // Only the left singer closing the mic ends chorus mode. The stored users and media
            // are kept.
            if (isHcMode && mUser_left != null && TextUtils.equals(mUser_left.mUid, msg.mUid))  {
                isHcMode = false;
            }
        }
    }

}
