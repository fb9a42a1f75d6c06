/*
 * Turns server invitations to take the mic into a prompt screen, and keeps the stream and song
 * details for whoever opens the mic afterwards. Each of the three handlers records the mic id, the
 * message and the publish info in the left or the right slot, and flags which slot was used. It
 * then launches UpMicTipActivity over the current holder activity, if there is one. The screen's
 * result comes back through EventBus: a refusal sends a cancel message for the recorded slot, and
 * an acceptance reopens the room.
 */
package cn.symetix.gallavia.room.messagelogic.business;

import android.app.Activity;
import android.text.TextUtils;

import cn.symetix.gallavia.interfaces.INFMiniUpMicBusiness;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.agora.event.ActivityResultEvent;
import cn.symetix.gallavia.room.fullshow.UpMicTipActivity;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.messagelogic.BindMessageController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.room_hechang.ChorusOpenMicMessage;
import cn.symetix.gallavia.utils.LocalSongUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NFMiniUpMicBusiness extends BindMessageController {
    private final static String TAG = NFMiniUpMicBusiness.class.getSimpleName();

    private INFMiniUpMicBusiness mNeedFun;

    private Rtmp mPubRtmp = null;
    private Trtc mPubTrtc = null;

    /**
     * Filled only by the multi open mic handler; the other two handlers use mPubRtmp and mPubTrtc.
     */
    private Rtmp mRightPubRtmp = null;
    private Trtc mRightPubTrtc = null;
    public Song mMicSong;
    private MicMessage mMessage;
    /**
     * Chooses the cancel type in onActivityResultEvt; it is true only after a multi open mic
     * message.
     */
    private boolean isRightMic;
    /**
     * Unlike the other stored values, this is not cleared by its getter, so it stays available for
     * a later cancel.
     */
    private String mMicId;

    public String getmMicId() {
        return mMicId;
    }

    public NFMiniUpMicBusiness(INFMiniUpMicBusiness needFun) {
        this.mNeedFun = needFun;
    }


    /**
     * Built by an instance initializer of an anonymous HashMap subclass; the handlers are
     * inner-class instances, so each writes into this object's fields.
     */
    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {
        {
            put(MessageKey.Message_OpenMic, new OpenMicMessage());
            put(MessageKey.Message_MultiOpenMic, new MultiOpenMicMessge());
            put(MessageKey.Message_Chorus_OpenMic, new ChorusOpenMicMsg());
        }
    };

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }


    /**
     * EventBus registration is what lets onActivityResultEvt receive results; it must stay paired
     * with the unregister in unSubScribeMessage.
     */
    @Override
    public void subScribeMessage(LiveMessageController messageController) {
        super.subScribeMessage(messageController);
        EventBus.getDefault().register(this);
    }

    @Override
    public void unSubScribeMessage(LiveMessageController messageController) {
        super.unSubScribeMessage(messageController);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread and handles only request code 4298. Any result other than RESULT_OK,
     * including a cancelled screen, sends a cancel message for the last recorded mic id and slot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityResultEvt(ActivityResultEvent event) {
        int requestCode = event.requestCode;
        int resultCode = event.resultCode;
        if (requestCode == 4298) {
            if (resultCode != Activity.RESULT_OK) {
                downMicMessage(mMicId, isRightMic);
            } else {
                RoomFloatManager.openRoom();
            }
        }
    }

    /**
     * Handles chorus invitations whose payload arrives as raw JSON; this path never sets mMicSong.
     */
    private class ChorusOpenMicMsg extends LiveMessageProcessV2<ChorusOpenMicMessage> {

        @Override
        public void onServerMsg(ChorusOpenMicMessage chorusOpenMicMessage) {
            // Fills mic_msg only when the JSON uid matches the signed-in account. For any other
            // user it is not set here, and the null check below drops the message.
            parseChorusOpenMicMessageMsg(chorusOpenMicMessage);
            MicMessage message = chorusOpenMicMessage.mic_msg;
            if (message == null) return;
            mMessage = message;
            mMicId = message.mMicId;
            isRightMic = false;
            setPubUrlInfo(message.mRtmp, message.mTrtc);
            Activity curHolder = RoomFloatManager.getCurHolderA();
            if (curHolder == null){
                return;
            }
            UpMicTipActivity.launch(curHolder, message.mMedia, message.mMicId, UpMicTipActivity.Type.invite, getRoom().pic_small);
        }

        private void parseChorusOpenMicMessageMsg(ChorusOpenMicMessage chorus_message) {
            if (chorus_message.json == null) {
                return;
            }
            String myid = Session.getCurrentAccount().uid;
            String uid = chorus_message.json.optString("uid");
            if (!TextUtils.equals(uid, myid)) return;//不是用户自己 直接抛弃 不处理了

            MicMessage microMsg = new MicMessage(MicMessage.MicType.OpenMic, LiveRoomShareObject.getInstance().getRoom());
            chorus_message.mic_msg = microMsg;

            microMsg.mTrtc = new Trtc();
            // The Trtc object is created even when the "stream" key is missing; optJSONObject then
            // returns null and that is what parseTrtc receives.
            microMsg.mTrtc.parseTrtc(chorus_message.json.optJSONObject("stream"));
            microMsg.mMedia = chorus_message.json.optString("media");
            microMsg.mMicId = chorus_message.json.optString("mid");
        }
    }

    private class OpenMicMessage extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onServerMsg(MicMessage message) {
            isRightMic = false;
            // Fields are stored before the holder check, so the getters can return them even when
            // no activity can show the prompt.
            processOpenMic(message);
            Activity curHolder = RoomFloatManager.getCurHolderA();
            if (curHolder == null){
                return;
            }
            UpMicTipActivity.launch(curHolder, message.mMedia, message.mMicId, UpMicTipActivity.Type.up_mic, getRoom().pic_small);
        }
    }

    /**
     * Stores the message and the left-slot publish info, then resolves the accompaniment song, but
     * only when mBanzou has a non-empty bzid. The downloaded song keyed by mSongId is preferred,
     * and bzid is used otherwise. If that finds nothing and mSongId is set, the local library is
     * tried with the id from getLocalSongUID. Example: mSongId "" and bzid "b1" looks up "b1"
     * only, with no local fallback. Without an accompaniment, mMicSong keeps its earlier value.
     */
    protected void processOpenMic(MicMessage message) {
        mMessage = message;
        mMicId = message.mMicId;
        setPubUrlInfo(message.mRtmp, message.mTrtc);
        ULog.d(TAG, "mic.mBanzou：" + message.mBanzou);
        if (message.mBanzou != null && !TextUtils.isEmpty(message.mBanzou.bzid)) {
            Song localSong = null;
            if (!TextUtils.isEmpty(message.mSongId)) {
                localSong = Channel.getDownloadSong(message.mSongId);
            } else {
                localSong = Channel.getDownloadSong(message.mBanzou.bzid);
            }
            if (localSong == null && !TextUtils.isEmpty(message.mSongId)) {
                //本地音乐
                String songID = Song.getLocalSongUID(message.mSongId);
                localSong = LocalSongUtils.getLocalSong(KShareApplication.getInstance(), songID);
            }
            mMicSong = localSong;
        }
    }

    private class MultiOpenMicMessge extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onServerMsg(MicMessage message) {
            // Marks the right slot, so a refused invitation sends MultiCancelMic instead of
            // CancelMic.
            isRightMic = true;
            mMicId = message.mMicId;
            mMessage = message;
            setRightPubUrlInfo(message.mRtmp, message.mTrtc);
            Activity curHolder = RoomFloatManager.getCurHolderA();
            if (curHolder == null){
                return;
            }
            UpMicTipActivity.launch(curHolder, message.mMedia, message.mMicId, UpMicTipActivity.Type.invite, getRoom().pic_small);
        }
    }

    public void setPubUrlInfo(Rtmp rtmp, Trtc mTrtc) {
        mPubRtmp = rtmp;
        mPubTrtc = mTrtc;
    }
    public void setRightPubUrlInfo(Rtmp rightRtmp, Trtc rightTrtc) {
        mRightPubRtmp = rightRtmp;
        mRightPubTrtc = rightTrtc;
    }
    /**
     * Read-once: returns the stored value and clears it, so a second call returns null until a new
     * message arrives. The getters below behave the same way.
     */
    public Rtmp getmPubRtmp() {
        Rtmp rtmp = mPubRtmp;
        mPubRtmp = null;
        return rtmp;
    }

    public Trtc getmPubTrtc() {
        Trtc trtc = mPubTrtc;
        mPubTrtc = null;
        return trtc;
    }

    public Song getmMicSong() {
        Song song = mMicSong;
        mMicSong = null;
        return song;
    }

    public Trtc getRightPubTrtc() {
        Trtc trtc = mRightPubTrtc;
        mRightPubTrtc = null;
        return trtc;
    }

    public Rtmp getRightPubRtmp() {
        Rtmp rtmp = mRightPubRtmp;
        mRightPubRtmp = null;
        return rtmp;
    }

    public MicMessage getMicMessage() {
        MicMessage message = mMessage;
        mMessage = null;
        return message;
    }

    private Room getRoom() {
        return mNeedFun.getRoom();
    }


    /**
     * The parameters shadow the fields of the same names, and onActivityResultEvt passes those
     * fields in. A null or empty mic id leaves mMicId unset on the cancel message.
     */
    protected void downMicMessage(String mMicId, boolean isRightMic) {
        MicMessage cancel;
        if (isRightMic){
            cancel = new MicMessage(MicMessage.MicType.MultiCancelMic, getRoom());
        }else {
            cancel = new MicMessage(MicMessage.MicType.CancelMic, getRoom());
        }
        if (!TextUtils.isEmpty(mMicId)) {
            cancel.mMicId = mMicId;
        }
        mNeedFun.sendMessage(cancel);
    }
}
