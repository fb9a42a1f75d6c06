/*
 * Joins the RTC channel after the room's join message is acknowledged. The ack handler builds an
 * AgoraInfo from the room id and the message's unique id, or its uid when that is empty, and
 * fetches the channel details. When the fetch finishes, initRoom configures the engine, decodes
 * the token and joins. The worker, engine config, event dispatcher and room all come from the
 * injected IAaMiniJoinRoomBusinessNeedFun. The one event handler is added on join and removed in
 * unSubScribeMessage.
 */
package cn.symetix.gallavia.room.messagelogic.business;

import android.text.TextUtils;
import android.util.Base64;

import cn.symetix.gallavia.interfaces.IAaMiniJoinRoomBusinessNeedFun;
import cn.symetix.gallavia.room.agora.base.AGEventHandler;
import cn.symetix.gallavia.room.agora.base.MyEngineEventHandler;
import cn.symetix.gallavia.room.agora.base.WorkerThread;
import cn.symetix.gallavia.room.agora.bean.AgoraInfo;
import cn.symetix.gallavia.room.agora.bean.EngineConfig;
import cn.symetix.gallavia.room.agora.utils.IntegerUtils;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.messagelogic.BindMessageController;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.QueryEnCode;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class AaMiniJoinRoomBusiness extends BindMessageController {
    private static final String TAG = "AaMiniJoinRoomBusiness";


    /**
     * Every accessor below delegates to this, so it must be non-null before any join or
     * unsubscribe.
     */
    private IAaMiniJoinRoomBusinessNeedFun mNeedFun;

    /**
     * Replaced on each join ack. The request listener receives the finished object as its argument
     * rather than reading this field.
     */
    private AgoraInfo mAgoraInfo;

    /**
     * Only Message_Join is subscribed.
     */
    private HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {
        {
            put(MessageKey.Message_Join, new JoinMessageProcess());
        }
    };

    public AaMiniJoinRoomBusiness(IAaMiniJoinRoomBusinessNeedFun iAaMiniJoinRoomBusinessNeedFun) {
        mNeedFun = iAaMiniJoinRoomBusinessNeedFun;
    }

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }




    // 加入声网的房间
    public void initRoom(AgoraInfo agoraInfo) {
        joinChannel(agoraInfo);
    }

    /**
     * Sets the app id and adds the event handler before configuring and joining, so the
     * join-success callback is received. The uid string is parsed as unsigned into config().mUid,
     * which the join then uses. If the decoded token is null or empty, the engine is configured
     * but no channel is joined.
     */
    protected void joinChannel(AgoraInfo agoraInfo) {
        worker().setAgoraAppId(agoraInfo.appId);
        event().addEventHandler(agEventHandler);

        doConfigEngine(2, agoraInfo);
        config().mUid = IntegerUtils.parseUnsignedInt(agoraInfo.uid);
        String token = decodeToken(agoraInfo.token);
        if (!TextUtils.isEmpty(token)) {
            // security mode
            worker().initAgoraAudio(44100, 1);
            worker().joinChannel(agoraInfo.agora_rid, config().mUid, token);
        }
    }

    /**
     * Chooses encoder dimensions and frame rate by room capacity: maxuser 4 uses video_4, and
     * maxuser 6 uses video_6. For example, maxuser 6 with video_6 present passes video_6's width,
     * height and framerate. Any other capacity, or a missing entry, configures the engine with
     * null dimensions and frame rate 15.
     */
    private void doConfigEngine(int videoProfile, AgoraInfo agoraInfo) {
        VideoEncoderConfiguration.VideoDimensions dimension = null;
        if (getRoom().maxuser == 4) {
            if (null != agoraInfo.video_4) {
                dimension = new VideoEncoderConfiguration.VideoDimensions(agoraInfo.video_4.videoWidht, agoraInfo.video_4.videoHeight);
            }
        } else if (getRoom().maxuser == 6) {
            if (null != agoraInfo.video_6) {
                dimension = new VideoEncoderConfiguration.VideoDimensions(agoraInfo.video_6.videoWidht, agoraInfo.video_6.videoHeight);
            }
        }
        if (dimension != null) {
            if (getRoom().maxuser == 4) {
                if (null != agoraInfo.video_4) {
                    worker().configEngine(videoProfile, dimension, agoraInfo.video_4.framerate);
                }
            } else if (getRoom().maxuser == 6) {
                if (null != agoraInfo.video_6) {
                    worker().configEngine(videoProfile, dimension, agoraInfo.video_6.framerate);
                }
            }
        } else {
            worker().configEngine(videoProfile, null, 15);
        }
    }

    /**
     * URL-decodes the token, Base64-decodes it, passes the text through
     * QueryEnCode.base64_encode_xor, then Base64-decodes the result. An unsupported charset
     * returns null, which joinChannel treats as no token.
     */
    private String decodeToken(String token) {
        String newToken = null;
        try {
            token = URLDecoder.decode(token, "utf-8");
            newToken = new String(Base64.decode(token, 0));
            newToken = QueryEnCode.base64_encode_xor(newToken, "");
            newToken = new String(Base64.decode(newToken, 0));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return newToken;
    }

    public WorkerThread worker() {
        return mNeedFun.worker();
    }

    public EngineConfig config() {
        return mNeedFun.config();
    }

    public MyEngineEventHandler event() {
        return mNeedFun.event();
    }

    public Room getRoom() {

        return mNeedFun.getRoom();
    }


    /**
     * Also detaches the event handler that joinChannel added.
     */
    @Override
    public void unSubScribeMessage(LiveMessageController controller) {
        super.unSubScribeMessage(controller);
        event().removeEventHandler(agEventHandler);
    }

    // 加入房间
    protected class JoinMessageProcess extends LiveMessageProcessV2<SimpleMessage> {

        /**
         * The fetch is asynchronous; initRoom runs from its listener with the finished AgoraInfo.
         */
        @Override
        public void onAckMsg(SimpleMessage myMsg) {
            mAgoraInfo = new AgoraInfo();
            mAgoraInfo.rid = getRoom().rid;
            // A non-empty unique id takes precedence over mUid. When both are empty, neither is
            // assigned to uid.
            if (!TextUtils.isEmpty(myMsg.mUniqueId)) {
                mAgoraInfo.uid = myMsg.mUniqueId;
            } else if (!TextUtils.isEmpty(myMsg.mUid)) {
                mAgoraInfo.uid = myMsg.mUid;
            }
            mAgoraInfo.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj myObj) {
                    super.onRequestFinished(myObj);
                    initRoom((AgoraInfo)myObj);
                }
            });
            mAgoraInfo.getAgoraInfo();

        }
    }




    /**
     * Only a successful channel join is acted on, by marking the worker as joined; every other
     * callback here has an empty body.
     */
    private AGEventHandler agEventHandler = new AGEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            worker().setJoinChannalSuc(true);
        }

        @Override
        public void onLastmileQuality(int quality) {

        }

        @Override
        public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {

        }

        @Override
        public void onError(int err) {

        }


        @Override
        public void onUserOffline(int uid, int reason) {

        }

        @Override
        public void onUserJoined(int uid, int elapsed) {

        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume

        ) {

        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {

        }


        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {

        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {

        }

        @Override
        public void onLocalAudioStats(IRtcEngineEventHandler.LocalAudioStats stats) {

        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {

        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {

        }
    };
}
