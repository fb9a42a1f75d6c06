/*
 * Turns room mic, chorus and link-up messages into opening, closing and re-binding of stream
 * players or a recorder in three slots: Primary for the main mic, Secondary for the right-hand or
 * chorus partner, and HostMic. Each processor in the message map first stores users and stream
 * URLs in this object's fields, then calls openMediaPlayer or closeMediaPlayer, which read that
 * state. Change-mic messages mostly only record URLs and users, and the later media messages start
 * playback from what was recorded. Room, controller, chorus service and the actual player creation
 * and closing all come from the ISavePlayerLogicNeedFun passed to the constructor.
 */
package cn.symetix.gallavia.room.messagelogic.business;

import android.text.TextUtils;

import cn.symetix.gallavia.interfaces.ISavePlayerLogicNeedFun;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LianMaiMuteMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.messagelogic.BindMessageController;
import cn.symetix.gallavia.room.messagelogic.service.NFHeChangeService;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.room_hechang.ChorusMessage;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.test.room_hechang.StartChorusMessage;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.LiveSongStudio;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NFMiniSavePlayerBusiness extends BindMessageController{
    private static final String TAG = NFMiniUpMicBusiness.class.getSimpleName();

    /**
     * Current user per slot: mMicUser for Primary, mMicRightUser for Secondary, mHostMicer for
     * HostMic.
     */
    private User mMicUser = null;
    private User mMicRightUser = null;
    private User mHostMicer = null;

    /**
     * Stream URLs for the same three slots, kept between messages so a later media message can
     * open the player with them.
     */
    private Rtmp.RtmpUrls mAudRtmpUrl = null;
    private Rtmp.RtmpUrls mRightAudRtmpUrl = null;
    private Rtmp.RtmpUrls mHostMicRtmpUrl = null;

    /**
     * Every accessor and the real player work go through this object, so it must be non-null
     * before any message arrives.
     */
    private ISavePlayerLogicNeedFun mNeedFun;


    public NFMiniSavePlayerBusiness(ISavePlayerLogicNeedFun need){
        super();
        mNeedFun = need;
    }

    public void setMicUser(User user){
        mMicUser = user;
    }

    public void setMicRightUser(User user){
        mMicRightUser = user;
    }

    public void setAudRtmpUrl(Rtmp.RtmpUrls urls){
        mAudRtmpUrl = urls;
    }

    public void setRightAudRtmpUrl(Rtmp.RtmpUrls urls){
        mRightAudRtmpUrl = urls;
    }

    public void setHostMicRtmpUrl(Rtmp.RtmpUrls urls){
        mHostMicRtmpUrl = urls;
    }

    public void setHostMicer(User user) {
        this.mHostMicer = user;
    }

    public User getHostMicer() {
        return this.mHostMicer;
    }

    /**
     * Filled by an instance initializer. The processors are inner classes, so each one reads and
     * writes this object's fields. A repeated key would replace the earlier processor.
     */
    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>(){{
        put(MessageKey.Message_ChangeMic, new ChangeMicMessage());

        put(MessageKey.Message_Media, new MediaMessage());
        put(MessageKey.Message_MultiChangeMic, new MultiChangeMicMessage());

        put(MessageKey.Message_MultiConfirmRoom, new MultiConfirmRoomMessage());

        put(MessageKey.Message_MultiMedia, new MultiMediaMessage());
        put(MessageKey.Message_Change_HostMic, new ChangeHostMicProcess());
        put(MessageKey.Message_Start_Chorus, new StartChorusProcess());
        put(MessageKey.Message_Chorus, new ChorusMessageProcess());
        put(MessageKey.Message_MultiDisconnectRoom, new MultiDisconnectRoomMessage());
        put(MessageKey.Message_MultiSilent,new LianMaiMuteProcessor());

    }};

    /**
     * Returns the live map, so changing it changes which processor handles each key.
     */
    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }

    /**
     * Type 1 maps to Secondary and 2 to HostMic; 0 and any other value map to Primary. Does
     * nothing when urls is null or has no uid. A null media counts as audio.
     */
    protected void openMediaPlayer(Rtmp.RtmpUrls urls, int type) {
        if (urls == null || TextUtils.isEmpty(urls.uid)) {
            return;
        }

        // Only when media is "video" is the video URL passed on and a video player chosen.
        boolean isvideo = "video".equalsIgnoreCase(urls.media);

        String audiourl = urls.urlAudio;
        String videourl = isvideo ? urls.urlVideo : null;
        String uid = urls.uid;

        ULog.d(TAG, "audiourl: " + audiourl);
        ULog.d(TAG, "videourl: " + videourl);

        LiveObjectController.LiveObjectIndex index = LiveObjectController.LiveObjectIndex.Primary;

        if (type == 1) {
            index = LiveObjectController.LiveObjectIndex.Secondary;
        }

        if (type == 2) {
            index = LiveObjectController.LiveObjectIndex.HostMic;
        }


        // The anchor carries only the stream's uid.
        User anchor = new User();

        LiveObject.LiveObjectType playType = isvideo ? LiveObject.LiveObjectType.VideoPlayer : LiveObject.LiveObjectType.AudioPlayer;


        anchor.mUid = uid;
        // The same urls go in as both arguments. The second one is compared with the running
        // object so an identical stream is not reopened.
        addMediaPlayerLiveObject(urls, index,playType,
                urls, anchor);
        ULog.d(TAG, "play index: " + index + "; playurl: " + urls);
    }

    /**
     * Runs only in long-mic rooms. It puts a recorder for the current account into the Primary
     * slot in Perform mode and starts it. A missing media value gives an audio recorder. urls and
     * the room must be non-null.
     */
    private void openRecordObs(Rtmp.RtmpUrls urls){

        if(!getRoom().isLongMic()){
            return;
        }

        boolean isvideo = !TextUtils.isEmpty(urls.media) && urls.media.equalsIgnoreCase("video");
        LiveObject.LiveObjectType recordType = LiveObject.LiveObjectType.AudioRecorder;
        if (isvideo)
            recordType = LiveObject.LiveObjectType.VideoRecorder;


        User anchor = new User();
        anchor.mUid = Session.getCurrentAccount().uid;


        getLiveObjController().addLiveObjectObs(LiveObjectController.LiveObjectIndex.Primary,recordType, urls, LiveSongStudio.SongStudioMod.Perform, null, anchor);

        getLiveObjController().startLiveObject(LiveObjectController.LiveObjectIndex.Primary);

    }

    /**
     * Types -1 and -2 also drop the Secondary user, so closing the main mic (-1) ends the partner
     * too. Type 1 does not, which is why callers clear the right user themselves.
     */
    protected void closeMediaPlayer(int type) {
        mNeedFun.closeMediaPlayer(type);
        if (type == -2 || type == -1) {
            setMicRightUser(null);
        }
    }

    /**
     * Reads the room's hostMicer, not mHostMicer, and compares uids ignoring case.
     */
    public boolean isHostMic(String uid) {
        return (getRoom() != null &&
                uid != null &&
                getRoom().hostMicer != null &&
                !TextUtils.isEmpty(getRoom().hostMicer.mUid) &&
                getRoom().hostMicer.mUid.equalsIgnoreCase(uid));
    }

    public Room getRoom(){
        return mNeedFun.getRoom();
    }

    public LiveObjectController getLiveObjController(){
        return mNeedFun.getLiveObjectController();
    }

    public NFHeChangeService NFHeChangeService() {
        return mNeedFun.getHeChangeService();
    }

    /**
     * Reads micinfo.chorusUser. If it has a uid, that user becomes the right user. If it also has
     * stream_aud, a new URL set is built whose audio and video both point at the WebRTC URL,
     * flagged as TRTC and mixed. Without stream_aud, the earlier right URL stays.
     */
    private void parseChorusInfo(StartChorusMessage chorus) {
        if (chorus == null) {
            return;
        }
        JSONObject micInfo = chorus.json.optJSONObject("micinfo");
        JSONObject micUser = micInfo.optJSONObject("chorusUser");
        if (micUser != null && micUser.has("uid")) {
            setMicRightUser(User.parseFromJson(micUser));
            if (micUser.has("stream_aud")) {
                mRightAudRtmpUrl = new Rtmp.RtmpUrls();
                mRightAudRtmpUrl.parseUrls(micUser.optJSONObject("stream_aud"));
                mRightAudRtmpUrl.isTRTC = true;
                mRightAudRtmpUrl.isMixStream = true;
                // Copying the uid lets openMediaPlayer pass its empty-uid check.
                mRightAudRtmpUrl.uid = mMicRightUser.mUid;
                mRightAudRtmpUrl.urlVideo = mRightAudRtmpUrl.webRtcUrl;
                mRightAudRtmpUrl.urlAudio = mRightAudRtmpUrl.webRtcUrl;

                setRightAudRtmpUrl(mRightAudRtmpUrl);
            }
        }
    }

    /**
     * A repeated message for a stream that is already running in the slot causes no restart.
     */
    protected void addMediaPlayerLiveObject(Rtmp.RtmpUrls urls, LiveObjectController.LiveObjectIndex index,
            LiveObject.LiveObjectType type, Rtmp.RtmpUrls playurls, User anchor) {
        LiveObject liveObj = getLiveObjController().getLiveObject(index);
        if (liveObj != null && liveObj.isRunning() && liveObj.getRtmp().equalRtmpUrls(playurls)) return;

        mNeedFun.addMediaPlayerLiveObject(urls,index,type,playurls,anchor);
    }

    /**
     * Acts only when a Secondary object exists. It closes that object and clears the partner.
     */
    private void roomDisConnect(MicMessage.CannelMicAction action) {
        LiveObject obj = getLiveObjController().getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
        if (obj != null) {
            closeMediaPlayer(1);

            setMicRightUser(null);
        }

    }

    /**
     * Pauses or resumes the audio of the Secondary object only. It does nothing if there is no
     * controller or no object.
     */
    private class LianMaiMuteProcessor extends LiveMessageProcessV2<LianMaiMuteMessage>{
        private void handle(LianMaiMuteMessage mMessage) {
            if (mMessage == null) return;
            Room mRoom = getRoom();

            // The numeric room id in the message is turned into a string so it can be compared
            // with the room's rid. Messages for other rooms are ignored.
            if (mRoom == null || !TextUtils.equals(mRoom.rid, "" + mMessage.mRid)) return;
            muteLianMai(mMessage.silent, false);
        }

        public void muteLianMai(boolean mute, boolean forced) {
            LiveObjectController mController = getLiveObjController();
            LiveObject mLiveObject = mController == null ? null : mController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);

            if (mLiveObject != null) {
                if (!mute) mLiveObject.resumeAudio();
                else mLiveObject.pauseAudio();
            }
        }

        @Override
        public void onServerMsg(LianMaiMuteMessage message) {
            // The base handling runs before the mute is applied.
            super.onServerMsg(message);
            handle(message);
        }
    }

    private class MultiDisconnectRoomMessage extends LiveMessageProcessV2<LiveMessage>{
        @Override
        public void onCommonProcess(LiveMessage msg) {
            roomDisConnect(MicMessage.CannelMicAction.No);
        }
    }


    /**
     * Ends the chorus partner when op is "down" and either the service has no right user or its
     * uid equals chorusuid. Both fields default to empty strings when missing, so a message
     * without op never closes anything.
     */
    private class ChorusMessageProcess extends LiveMessageProcessV2<ChorusMessage>{
        @Override
        public void onCommonProcess(ChorusMessage msg) {
            JSONObject json = msg.json;
            User secondUser = NFHeChangeService().getUser_right();
            String op = json.optString("op");
            String choursuid=json.optString("chorusuid");
            if((secondUser==null||TextUtils.equals(secondUser.mUid,choursuid))&&"down".equals(op)){
                closeMediaPlayer(1);
                NFHeChangeService().onHCEvent();
            }
        }
    }

    /**
     * Order matters: parse first so the new partner URL exists, close the old Secondary player,
     * then open the new one. If parsing gave no URL, openMediaPlayer returns at once, and only the
     * user binding and event happen.
     */
    private class StartChorusProcess extends LiveMessageProcessV2<StartChorusMessage>{
        @Override
        public void onCommonProcess(StartChorusMessage msg) {
            parseChorusInfo(msg);
            closeMediaPlayer(1);
            openMediaPlayer(mRightAudRtmpUrl, 1);

            User star = mMicRightUser;
            getLiveObjController().setUser(LiveObjectController.LiveObjectIndex.Secondary, star);
            NFHeChangeService().onHCEvent();
        }
    }

    /**
     * When both a down user and an up user are present, the down branch wins and nothing is
     * opened. Only the first host-mic URL is used, and no URL clears the stored one.
     */
    private class ChangeHostMicProcess extends LiveMessageProcessV2<MicMessage>{
        @Override
        public void onCommonProcess(MicMessage msg) {
            if (msg.mDownUser != null) {
                closeMediaPlayer(2);
            } else if (msg.mUpUser != null) {
                List<Rtmp.RtmpUrls> urlsList = msg.mRtmp != null ? msg.mRtmp.hostMicUrlsList : null;
                if (urlsList != null && urlsList.size() > 0) {
                    setHostMicRtmpUrl(urlsList.get(0));
                } else {
                    setHostMicRtmpUrl(null);
                }
                setHostMicer(msg.mUpUser);
                // The current account does not play its own host-mic stream.
                if (!isHostMic(Session.getCurrentAccount().uid)) {
                    openMediaPlayer(mHostMicRtmpUrl, 2);
                }
            }
        }
    }

    /**
     * Only Accept replies are handled. The partner is the side whose room id differs from ours.
     * For example, with our rid "100" and from.mRid "100", the partner is msg.to. If the message
     * has no URL, the URL stored earlier is used. If there is none at all, the partner state is
     * cleared.
     */
    private class MultiConfirmRoomMessage extends LiveMessageProcessV2<MicMessage>{
        @Override
        public void onServerMsg(MicMessage msg) {
            if (msg.mAckType == BaseMessage.ACKType.Accept) {
                mMicRightUser = getRoom().rid.equalsIgnoreCase(msg.from.mRid) ? msg.to : msg.from;
                if (mMicRightUser == null) return;
                if (msg.mRtmp != null && msg.mRtmp.urlsList != null && msg.mRtmp.urlsList.size() > 0) {
                    setRightAudRtmpUrl(msg.mRtmp.urlsList.get(0));
                }

                if (mRightAudRtmpUrl != null) {
                    mRightAudRtmpUrl.isMixStream = mMicRightUser.isMixStreams;
                    closeMediaPlayer(1);
                    openMediaPlayer(mRightAudRtmpUrl, 1);

                    // A TRTC stream also needs a link to the partner's room, using that room id
                    // and the stream's txUid.
                    if (mRightAudRtmpUrl.isTRTC) {
                        getLiveObjController().connectOtherRoom(mMicRightUser.mRid,mRightAudRtmpUrl.txUid);
                    }

                    getLiveObjController().setUser(LiveObjectController.LiveObjectIndex.Secondary, mMicRightUser);

                } else {
                    setRightAudRtmpUrl(null);
                    setMicRightUser(null);
                    closeMediaPlayer(1);
                }

            }
        }
    }

    /**
     * If the current account is itself the partner, the user is only bound to Secondary and no
     * player is opened. Otherwise an accepted message with both URL and user (re)opens the partner
     * stream, and any other case clears it.
     */
    private class MultiMediaMessage extends LiveMessageProcessV2<SimpleMessage>{
        @Override
        public void onCommonProcess(SimpleMessage msg) {

            if (mMicRightUser != null && mMicRightUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                getLiveObjController().setUser(LiveObjectController.LiveObjectIndex.Secondary, mMicRightUser);
            } else {

                RoomHCInfo roomHC = RoomHCInfo.get();

                if (msg.mAckType == SimpleMessage.ACKType.Accept && mRightAudRtmpUrl != null && mMicRightUser != null) {
                    // In chorus mode the stream is always treated as mixed. Otherwise the user's
                    // own flag decides.
                    mRightAudRtmpUrl.isMixStream = roomHC.isHC() ? true : mMicRightUser.isMixStreams;

                    closeMediaPlayer(1);
                    openMediaPlayer(mRightAudRtmpUrl, 1);

                    User star = mMicRightUser;
                    getLiveObjController().setUser(LiveObjectController.LiveObjectIndex.Secondary, star);
                } else {
                    setRightAudRtmpUrl(null);
                    setMicRightUser(null);
                    closeMediaPlayer(1);
                }
            }
        }
    }


    /**
     * Only records the partner URL and up user. Playback starts later from MultiMediaMessage or a
     * room confirmation. A down user closes Secondary but leaves the stored user and URL.
     */
    private class MultiChangeMicMessage extends LiveMessageProcessV2<MicMessage>{
        @Override
        public void onCommonProcess(MicMessage msg) {
            if (msg.mRtmp != null && msg.mRtmp.urlsList != null && msg.mRtmp.urlsList.size() > 0) {
                setRightAudRtmpUrl(msg.mRtmp.urlsList.get(0));
            }
            if (msg.mUpUser != null) {
                setMicRightUser(msg.mUpUser);
            }
            if (msg.mDownUser != null) {
                closeMediaPlayer(1);
            }

        }
    }

    private class MediaMessage extends LiveMessageProcessV2<SimpleMessage>{
        @Override
        public void onCommonProcess(SimpleMessage msg) {
            if (msg.mAnchor == null) {
                return;
            }

            // In chorus mode only the left-side user's media message is accepted. Others are
            // dropped before any state changes.
            if (NFHeChangeService().isHcMode() && !TextUtils.equals(msg.mUser.mUid, NFHeChangeService().getUserLeftUid()))
                return;

            if (msg.mAnchor != null) {
                setMicUser(msg.mAnchor);
                // Closing with -1 also clears the Secondary user as a side effect.
                closeMediaPlayer(-1);
            }

            if (mAudRtmpUrl != null && mMicUser != null) {
                // The stored URL is used as the upload target for the recorder rather than as a
                // play source.
                if(Session.isMe(mMicUser.mUid)){
                    // the current user is on the mic: start the recorder instead of a player
                    openRecordObs(mAudRtmpUrl);

                    getLiveObjController().setUser(LiveObjectController.LiveObjectIndex.Primary, mMicUser);
                }else{
                    // The mix flag comes from the mic user each time before playing.
                    mAudRtmpUrl.isMixStream = mMicUser.isMixStreams;

                    openMediaPlayer(mAudRtmpUrl, 0);

                    getLiveObjController().setUser(LiveObjectController.LiveObjectIndex.Primary, mMicUser);
                }
            }

        }
    }

    /**
     * Stores the first URL and sets the mic user from msg.mUser, even when that is null. The
     * accompaniment flag is copied onto the up user. A down user closes Primary, which through
     * type -1 also clears the Secondary user.
     */
    private class ChangeMicMessage extends LiveMessageProcessV2<MicMessage>{
        @Override
        public void onCommonProcess(MicMessage msg) {
            if (msg.mRtmp != null && msg.mRtmp.urlsList != null && msg.mRtmp.urlsList.size() > 0) {
                setAudRtmpUrl(msg.mRtmp.urlsList.get(0));
            }
            if (msg.mUpUser != null) {
                msg.mUpUser.mBanzou = msg.mBanzou;
            }
            setMicUser(msg.mUser);
            if (msg.mDownUser != null) {
                closeMediaPlayer(-1);
            }
        }
    }

}
