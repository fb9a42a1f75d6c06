/*
 * Connects the app's singing room to a TRTC cloud session as a publishing anchor whose audio and
 * video come from the app, not from the SDK's own capture. The constructor takes the shared
 * TRTCCloud and installs the listener, and startClient enters the room and starts publishing.
 * Mixed PCM arrives through putMixData and frames through onTextureDraw or pushVideo, but all are
 * dropped until onEnterRoom sets mIsInRoom. putMixData also sends SEI messages, built by sendSEI,
 * at most every 50 ms. In chorus mode the listener plays host-mic audio on AudioTracks, feeds the
 * left singer's audio into SongStudio, and stamps local frames with the song time. stopClient
 * tears everything down and destroys the shared instance.
 */
package cn.symetix.gallavia.room.tencent;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.EGL14;
import android.os.Bundle;

import cn.gallavia.songstudio.MixDataThread;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.RecordScoreInfo;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.event.TRTCEvent;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.test.BaseTRTCLiveRecorder;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.HCEvent;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.utils.Audio3AStateManager;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.VideoParam;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.SongStudioInterface;
import com.garretra.songstudio.StreamDescription;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements MixDataThread.PutMixData so a SongStudio started in live mode can hand its mixed
 * output back through putMixData, which forwards it to TRTC.
 */
public class ACTXTRTCLiveRoom implements MixDataThread.PutMixData {
    public final static String TAG = ACTXTRTCLiveRoom.class.getSimpleName();
    /**
     * Provides appid, txuid, txsig and streamid, which startClient reads; startClient returns
     * without entering a room when this is null.
     */
    private Trtc mTrtc;
    /**
     * Only onEnterRoom sets this true, and only when elapsed is positive; onExitRoom and
     * stopClient clear it; isInRoom combines it with a non-null cloud to gate every send.
     */
    private boolean mIsInRoom = false;
    private Context mContext;
    private String mStreamId;
    private String mRoomId;
    /**
     * When null, getTRTCVideoParam falls back to 1280x720 at 1800 kbps and 20 fps.
     */
    private VideoParam mVideoParam;
    private TRTCCloudDef.TRTCParams mTRTCParams;
    // TRTC SDKAppID
    private final static int APP_ID = 0;

    /**
     * Shared SDK instance; stopClient sets it to null, after which every method that checks it
     * returns early, so several methods copy it to a local before use.
     */
    private TRTCCloud mTRTCCloud = null;
    /**
     * Source of the SongStudio used for playback time, pitch and score in SEI; the listener's
     * valid() drops all callbacks once this recorder reports stopped.
     */
    final BaseTRTCLiveRecorder trtc_rec;
    /**
     * False means audio-only publishing, in which putMixData sends 1x1 placeholder frames so SEI
     * still has a video stream to ride on.
     */
    final boolean isVideo;

    /**
     * The constructor does not join the room; startClient must follow. Volume reports every 1000
     * ms drive onUserVoiceVolume. The raw audio frame callbacks (onRemoteUserAudioFrame,
     * onLocalProcessedAudioFrame) are registered only in chorus mode or when this user holds the
     * second host mic, so in other modes they never run.
     */
    public ACTXTRTCLiveRoom(Context context, Trtc trtc, String roomId, boolean isVideo, BaseTRTCLiveRecorder trtc_rec) {
        ULog.d(TAG, "new ACTXTRTCLiveRoom");
        mContext = context;
        this.trtc_rec = trtc_rec;
        this.isVideo = isVideo;
        mRoomId = roomId;
        mTrtc = trtc;
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        TRTCCloudImplListener listener = new TRTCCloudImplListener(context);
        mTRTCCloud.setListener(listener);
        mTRTCCloud.enableAudioVolumeEvaluation(1000);
        if (RoomHCInfo.get().isHC() || LiveRoomShareObject.getInstance().iamHostMic2()) {
            mTRTCCloud.setAudioFrameListener(listener);
        }
    }

    public VideoParam getVideoParam() {
        return mVideoParam;
    }

    public void setVideoParam(VideoParam videoParam) {
        mVideoParam = videoParam;
    }

    /**
     * Running count in milliseconds of audio pushed since startClient reset it to 0.
     */
    private long audioTime = 0;
    /**
     * The buffer is treated as 16-bit stereo PCM at 24000 Hz and the method always returns 0.
     * Audio is sent first on every call; room state, mic role and chorus side then decide whether
     * a placeholder frame and SEI follow.
     */
    @Override
    public int putMixData(byte[] buffer, int size) {
        int channel = 2;
        int sampleRate = 24000;

        TRTCCloud trtcCloud = mTRTCCloud;
        if (!isInRoom() || trtcCloud == null) {
            return 0;
        }

        TRTCCloudDef.TRTCAudioFrame audio_frame = new TRTCCloudDef.TRTCAudioFrame();
        audio_frame.data = buffer;
        audio_frame.sampleRate = sampleRate;
        audio_frame.channel = channel;
        audio_frame.timestamp = audioTime;
        // Bytes to milliseconds: 9600 bytes gives 1000*9600/(2*2)/24000 = 100 ms; integer division
        // truncates, so 100 bytes gives 25000/24000 = 1 ms.
        long ts = 1000 * size / (2 * channel) / sampleRate;
        audioTime += ts;

        // The SDK clock replaces the stamp, so the placeholder video frame below, which copies
        // this value, shares the audio's timeline.
        audio_frame.timestamp = trtcCloud.generateCustomPTS();

        trtcCloud.sendCustomAudioData(audio_frame);
        long curTime = System.currentTimeMillis();
        RoomHCInfo hcInfo = RoomHCInfo.get();
        Room room = LiveRoomShareObject.getInstance().getRoom();

        // Without a room in normal or match state, audio is still sent but no SEI or placeholder
        // video.
        if (room == null || !room.isNormalOrMatch()) {
            return 0;
        }

        // 在演唱状态，发音视频；生成video_frame和sei；
        boolean sei_send_left = hcInfo.isHC() && hcInfo.isLeft();
        boolean sei_send_right = hcInfo.isHC() && hcInfo.isRight();
        boolean hostOnline = LiveRoomShareObject.getInstance().iamHostMic();
        boolean guestOnline = RoomUtils.isGuestOrOnwerMicOnline(room, Session.getCurrentAccount().uid);

        // A solo singer is a user on neither the host mic nor a guest/owner mic; chorus left and
        // right singers qualify through their own flags.
        boolean sei_send = !hostOnline && !guestOnline;
        // Throttle: last_sei_time moves only when sendSEI reaches its send call, so with the last
        // send at 1000 ms a call at 1040 is skipped and one at 1051 proceeds.
        if (curTime - last_sei_time > 50 && (sei_send || sei_send_left || sei_send_right)) {
            // Recomputed: true for every non-chorus sender and for the chorus left side. A left
            // side whose chorus has no start time yet returns before any SEI or frame.
            sei_send_left = !hcInfo.isHC() || RoomHCInfo.get().isLeft();
            if (sei_send_left && hcInfo.isHC() && RoomHCInfo.get().hc_start_time == 0) {
                return 0;
            }
            // In chorus the right side sends SEI but does not build its time here; that time comes
            // from onRemoteUserAudioFrame through setSendSEITime(2, ...).
            sei_send_right = hcInfo.isHC() && RoomHCInfo.get().isRight();

            // Room flag letting the right chorus side also send placeholder video in audio-only
            // mode.
            boolean emtpy_video = room != null ? room.enableAudioAddBlackVideoFrame : false;

            // 是不是生成SEI
            boolean build_sei = sei_send_left;
            // Only senders on the left or solo path set the SEI time, with type 6 for chorus
            // elapsed time and type 4 for solo playback position.
            if (build_sei) {
                long sei_timetag;
                int sendSEIType;
                if (hcInfo.isHC()) {
                    sendSEIType = 6;
                    // Chorus time is wall-clock ms since the chorus start, e.g. started at 10000
                    // and now 13500 gives 3500.
                    sei_timetag = System.currentTimeMillis() - RoomHCInfo.get().hc_start_time;
                } else {
                    // Solo mode needs a SongStudio for the playback position; without one nothing
                    // more is sent on this call.
                    if (trtc_rec.getSongStudio() == null) {
                        return 0;
                    }
                    sendSEIType = 4;
                    sei_timetag = trtc_rec.getSongStudio().getCurrentPlaybackTime();
                }
                SEIEvent.setSendSEITime(sendSEIType, sei_timetag);
            }

            // In audio-only mode a zero-filled 1x1 RGBA frame is pushed before the SEI, so the
            // message has a video frame to attach to.
            if (!isVideo) {
                // 纯音频模式，发一个1x1的视频帧占位，再带上SEI
                if (sei_send_left || (sei_send_right && emtpy_video)) {
                    TRTCCloudDef.TRTCVideoFrame video_frame = new TRTCCloudDef.TRTCVideoFrame();
                    int lenght = 16;
                    byte[] data = new byte[lenght];
                    video_frame.data = data;
                    video_frame.pixelFormat = TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_RGBA;
                    video_frame.bufferType = TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY;
                    video_frame.width = 1;
                    video_frame.height = 1;
                    // Shares the audio frame's SDK timestamp so the placeholder lines up with the
                    // audio just sent.
                    video_frame.timestamp = audio_frame.timestamp;
                    trtcCloud.sendCustomVideoData(0, video_frame);
                    sendSEI(hcInfo.isHC());
                }
            } else {
                // In video mode real frames come from onTextureDraw or pushVideo, so only the SEI
                // is sent here.
                if (sei_send_left || (sei_send_right)) {
                    sendSEI(hcInfo.isHC());
                }
            }
        }

        return 0;
    }

    private int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * Last mirror value sent to the encoder; startClient reapplies it, and setVideoEncoderMirror
     * skips the SDK call when it is unchanged.
     */
    boolean lastVideoMirror = false;
    /**
     * Sends a GL texture frame, so it must run on a thread whose EGL14 context is current and owns
     * texId. Height comes before width in the parameters. Rotation is set from the mirror flag:
     * 270 when mirrored, 90 otherwise. The PTS comes from the SDK.
     */
    public void onTextureDraw(int texId, int height, int width, boolean isVideoMirror, int rotation, long timeStamp) {
        TRTCCloud trtcCloud = mTRTCCloud;
        if (!isInRoom() || trtcCloud == null)
            return;

        TRTCCloudDef.TRTCVideoFrame trtcCloudFrame = new TRTCCloudDef.TRTCVideoFrame();
        trtcCloudFrame.texture = new TRTCCloudDef.TRTCTexture();
        trtcCloudFrame.texture.textureId = texId;
        trtcCloudFrame.texture.eglContext14 = EGL14.eglGetCurrentContext();
        trtcCloudFrame.width = width;
        trtcCloudFrame.height = height;
        trtcCloudFrame.timestamp = trtcCloud.generateCustomPTS();
        trtcCloudFrame.rotation = isVideoMirror ? 270 : 90;
        trtcCloudFrame.pixelFormat = TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D;
        trtcCloudFrame.bufferType = TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE;
        // The encoder mirror is updated before the frame is sent, so the frame is encoded with the
        // matching setting.
        setVideoEncoderMirror(isVideoMirror);
        trtcCloud.sendCustomVideoData(0, trtcCloudFrame);
    }

    /**
     * Sends an NV21 byte-array frame, always unmirrored, timed by the SDK's PTS; nothing is sent
     * until the room has been entered.
     */
    public void pushVideo(byte[] frame, int width, int height, long timeStamp) {
        if (!isInRoom() || mTRTCCloud == null)
            return;

        TRTCCloudDef.TRTCVideoFrame videoFrame = new TRTCCloudDef.TRTCVideoFrame();
        videoFrame.pixelFormat = TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_NV21;
        videoFrame.bufferType = TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY;
        videoFrame.data = frame;
        videoFrame.width = width;
        videoFrame.height = height;

        if (mTRTCCloud == null)
            return;

        videoFrame.timestamp = mTRTCCloud.generateCustomPTS();

        setVideoEncoderMirror(false);

        if (mTRTCCloud == null)
            return;

        mTRTCCloud.sendCustomVideoData(0, videoFrame);
    }

    /**
     * Calls the SDK only when the value changes, so the per-frame calls from onTextureDraw and
     * pushVideo cost little.
     */
    private void setVideoEncoderMirror(boolean mirror) {
        if (lastVideoMirror == mirror)
            return;

        lastVideoMirror = mirror;

        TRTCCloud trtcCloud = mTRTCCloud;
        if (trtcCloud != null)
            trtcCloud.setVideoEncoderMirror(mirror);
    }

    /**
     * Maps app video settings to encoder settings. Square sizes pick 120, 160 or 270 by width,
     * otherwise 480x480. Non-square sizes treat getW as the short side: W=360, H=640 selects
     * 640_360, which the portrait mode set below encodes as 360x640; unknown widths fall back to
     * 960x540.
     */
    private TRTCCloudDef.TRTCVideoEncParam getTRTCVideoParam(VideoParam param) {
        TRTCCloudDef.TRTCVideoEncParam videoparam = new TRTCCloudDef.TRTCVideoEncParam();
        if (param == null) {
            videoparam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
            videoparam.videoBitrate = 1800;
            videoparam.videoFps = 20;
        } else {
            if (param.getW() == param.getH()) {
                switch (param.getW()) {
                    case 120:
                        videoparam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_120_120;
                        break;
                    case 160:
                        videoparam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_160;
                        break;
                    case 270:
                        videoparam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_270_270;
                        break;
                    default:
                        videoparam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_480;
                        break;
                }
            } else {
                switch (param.getW()) {
                    case 270:
                        videoparam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270;
                        break;
                    case 360:
                        videoparam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
                        break;
                    case 540:
                        videoparam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
                        break;
                    case 720:
                        videoparam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
                        break;
                    case 1080:
                        videoparam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080;
                        break;
                    default:
                        videoparam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
                        break;
                }
            }

            // Bitrate is converted to the SDK's kbps: 1200000 becomes 1200.
            videoparam.videoBitrate = param.getBaudrate() / 1000;
            videoparam.videoFps = param.getFps();
        }
        // Applied to both the default and the mapped settings: the SDK may adapt resolution, and
        // output is portrait.
        videoparam.enableAdjustRes = true;
        videoparam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        return videoparam;
    }

    /**
     * Enters the room as anchor in live scene. The room is not usable until onEnterRoom succeeds;
     * putMixData and the frame methods drop data until then. mRoomId must parse as an integer, or
     * Integer.valueOf throws.
     */
    public void startClient() {
        if (mTrtc == null || mTRTCCloud == null) {
            return;
        }
        mTRTCParams = new TRTCCloudDef.TRTCParams();
        try {
            // Falls back to APP_ID when appid is null or not an integer.
            mTRTCParams.sdkAppId = Integer.parseInt(mTrtc.appid);
        } catch (Exception e) {
            mTRTCParams.sdkAppId = APP_ID;
        }
        mTRTCParams.userId = mTrtc.txuid;
        mTRTCParams.userSig = mTrtc.txsig;
        mTRTCParams.role = TRTCCloudDef.TRTCRoleAnchor;
        mTRTCParams.roomId = Integer.valueOf(mRoomId);
        // A record id equal to the stream id is attached only when TRTC recording is enabled for
        // the room.
        if (LiveRoomShareObject.getInstance().isRecordTRTC()) {
            mTRTCParams.userDefineRecordId = mTrtc.streamid;
        }

        mStreamId = mTrtc.streamid;
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);

        // Audio echo cancellation, gain control and noise suppression are switched on or off
        // together, following Audio3AStateManager.
        if (Audio3AStateManager.getInstance().isNeedOpen3A()) {
            mTRTCCloud.callExperimentalAPI("{\"api\":\"enableAudioAEC\",\"params\":{\"enable\":1}}");
            mTRTCCloud.callExperimentalAPI("{\"api\":\"enableAudioAGC\",\"params\":{\"enable\":1}}");
            mTRTCCloud.callExperimentalAPI("{\"api\":\"enableAudioANS\",\"params\":{\"enable\":1}}");
        } else {
            mTRTCCloud.callExperimentalAPI("{\"api\":\"enableAudioAEC\",\"params\":{\"enable\":0}}");
            mTRTCCloud.callExperimentalAPI("{\"api\":\"enableAudioAGC\",\"params\":{\"enable\":0}}");
            mTRTCCloud.callExperimentalAPI("{\"api\":\"enableAudioANS\",\"params\":{\"enable\":0}}");
        }

        // Encoder settings come from whatever setVideoParam stored before this call, or the
        // defaults when none was stored.
        mTRTCCloud.setVideoEncoderParam(getTRTCVideoParam(getVideoParam()));
        mTRTCCloud.setAudioQuality(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
        // Reapplies the cached mirror to this instance so it matches what setVideoEncoderMirror
        // last recorded.
        mTRTCCloud.setVideoEncoderMirror(lastVideoMirror);
        mTRTCCloud.setAudioQuality(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
        // Both custom captures are on, so TRTC only sends what putMixData, onTextureDraw and
        // pushVideo push.
        mTRTCCloud.enableCustomVideoCapture(0, true);
        mTRTCCloud.enableCustomAudioCapture(true);
        ULog.d(TAG, String.format("start Client: %s, %s", getVideoParam(), this));
        // Publishes the main stream under mTrtc.streamid, also kept in mStreamId.
        mTRTCCloud.startPublishing(mStreamId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);

        audioTime = 0;
    }

    /**
     * Only valid between construction and stopClient: unlike the other methods it does not check
     * mTRTCCloud, which is null after stopClient.
     */
    public void updateClient(VideoParam param) {
        setVideoParam(param);
        mTRTCCloud.setVideoEncoderParam(getTRTCVideoParam(getVideoParam()));
        ULog.d(TAG, String.format("updateClient: %s, %s", param, this));
    }

    /**
     * Teardown order: tell players to close, then a chorus host asks to switch streams, then leave
     * the SDK room and drop state, then destroy the shared instance and close the dump files.
     * After this the object cannot publish again, because startClient returns when mTRTCCloud is
     * null.
     */
    public void stopClient() {
        // The chorus right side posts ClosePlayer through the application handler; every other
        // user posts it on the calling thread.
        if (RoomHCInfo.get().isHC() && RoomHCInfo.get().isRight()) {
            KShareApplication.getInstance().getHandler().post(() -> EventBus.getDefault().post(new TRTCEvent(TRTCEvent.TRTCAction.ClosePlayer, null)));
        } else {
            EventBus.getDefault().post(new TRTCEvent(TRTCEvent.TRTCAction.ClosePlayer, null));
        }

        // A non-negative index means the current user sits on a host or guest mic.
        if (LiveRoomShareObject.getInstance().getHostOrGuestIdx(Session.getCurrentAccount().uid) >= 0 && RoomHCInfo.get().isHC()) {
            ULog.d("room_hc", "主持人退房!");
            if (RoomHCInfo.get().isHC())
                EventBus.getDefault().post(new HCEvent(HCEvent.EvtType.switch_stream));
        }

        if (mTRTCCloud != null) {
            disConnectOtherRoom();
            mTRTCCloud.stopAllRemoteView();
            mTRTCCloud.exitRoom();
            mIsInRoom = false;
            // Tracks are released here directly, since the listener is detached right after and
            // valid() drops any onExitRoom that arrives with a null cloud.
            clearHCTracks();
            mTRTCCloud.setListener(null);
            Audio3AStateManager.getInstance().disable3A();
        }
        mTRTCCloud = null;
        // Releases the shared SDK object, so the next room built here gets a new instance from
        // sharedInstance.
        TRTCCloud.destroySharedInstance();
        ULog.d(TAG, String.format("stopClient: %s", this));

        // Dump streams are closed only if non-null; close errors are ignored so teardown finishes.
        if (fout_all != null) {
            try {
                fout_all.close();
            } catch (Exception e) {
            }
        }

        if (fout_2 != null) {
            try {
                fout_2.close();
            } catch (Exception e) {
            }
        }
    }

    public final static long SEI_INTERVAL = 50;

    final public static boolean has_fout_all = false;
    final public static boolean has_fout_2 = false;

    FileOutputStream fout_all = null;
    FileOutputStream fout_2 = null;

    /**
     * Each callback first calls valid(), so events are ignored once the recorder stops or
     * stopClient clears the cloud. The Context is held only weakly.
     */
    protected class TRTCCloudImplListener extends TRTCCloudListener implements TRTCCloudListener.TRTCAudioFrameListener {
        private WeakReference<Context> mContext;
        /**
         * Set once the left singer's audio has started SongStudio live mode, so setup runs once
         * per listener.
         */
        boolean inited = false;

        public TRTCCloudImplListener(Context context) {
            super();
            mContext = new WeakReference<Context>(context);
        }

        /**
         * True only while the recorder exists and has not stopped and the cloud is still set.
         */
        private boolean valid() {
            return ACTXTRTCLiveRoom.this.trtc_rec != null && !ACTXTRTCLiveRoom.this.trtc_rec.isStopped() && mTRTCCloud != null;
        }

        /**
         * Runs only in chorus for users who are not the left singer. Frames from non-mic users
         * pass their extraData to SEIEvent; this is where the song time stamped by
         * onLocalProcessedAudioFrame is read. Only the right side then goes on, playing mic users'
         * audio on local tracks and feeding the left singer's audio into SongStudio.
         */
        @Override
        public void onRemoteUserAudioFrame(TRTCCloudDef.TRTCAudioFrame audioFrame, String userId) {
            if (!valid()) {
                return;
            }

            if (audioFrame == null || userId == null) {
                return;
            }

            RoomHCInfo hcInfo = RoomHCInfo.get();

            if (hcInfo.isHC() && !hcInfo.isLeft()) {
                int hostOrGuestIdx = LiveRoomShareObject.getInstance().getHostOrGuestIdx(userId);

                if (hostOrGuestIdx < 0) {
                    SEIEvent.onAudioFrame(audioFrame.extraData);
                }

                if (!hcInfo.isRight()) {
                    return;
                }

                String leftUid = hcInfo.getLeftUid();
                // Matches by substring, not equality, so any TRTC id containing the left uid
                // counts.
                boolean isLeft = leftUid != null && userId != null && userId.indexOf(leftUid) >= 0;

                if (isLeft) {
                    // The right side sends SEI using the time taken from the left singer's audio,
                    // under type 2.
                    SEIEvent.setSendSEITime(2, hcInfo.sei_time);
                }

                if (hostOrGuestIdx >= 0) {
                    // Shares the lock with clearHCTracks. Rechecking isInRoom stops a track from
                    // being created after teardown has already emptied the map.
                    synchronized (hc_hostmic) {
                        if (!isInRoom()) {
                            return;
                        }
                        AudioTrack mtrack = hc_hostmic.get(hostOrGuestIdx);
                        // One AudioTrack per mic index is created lazily from the first frame's
                        // sample rate, as 16-bit stereo PCM in stream mode, and started at once.
                        if (mtrack == null) {
                            ULog.d("room_hc", "我是B，放主持人的声音 " + hostOrGuestIdx);
                            int minBufferSize = AudioTrack.getMinBufferSize(audioFrame.sampleRate,
                                    AudioFormat.CHANNEL_IN_STEREO,
                                    AudioFormat.ENCODING_PCM_16BIT);
                            mtrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                    audioFrame.sampleRate, AudioFormat.CHANNEL_IN_STEREO,
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    minBufferSize,
                                    AudioTrack.MODE_STREAM);

                            hc_hostmic.put(hostOrGuestIdx, mtrack);
                            mtrack.play();
                        }

                        // Writes the whole frame; stream-mode writes queue PCM for playback in
                        // arrival order.
                        mtrack.write(audioFrame.data, 0, audioFrame.data.length);
                    }
                } else {
                    // 歌者的麦
                    leftUid = hcInfo.getLeftUid();
                    if (leftUid != null && userId.indexOf(leftUid) >= 0) {
                        SongStudioInterface mmSongStudio = ACTXTRTCLiveRoom.this.trtc_rec.getSongStudio();
                        if (mmSongStudio != null && mmSongStudio instanceof SongStudio) {
                            SongStudio mSongStudio = (SongStudio) mmSongStudio;
                            if (!inited) {
                                // The input format comes from the first frame, so later frames are
                                // assumed to keep the same rate and channel count.
                                StreamDescription srcInputDesc = new StreamDescription(audioFrame.sampleRate, audioFrame.channel, 1);
                                mSongStudio.setSongRawInputStream(srcInputDesc);
                                // Passing this room as the PutMixData target makes the mixed
                                // output come back through putMixData, which sends it to TRTC.
                                mSongStudio.startLive(LiveSongStudio.SongStudioMod.Perform, ACTXTRTCLiveRoom.this);
                                inited = true;
                            }
                            mSongStudio.pushSongRaw(audioFrame.data, audioFrame.data.length);
                        }
                    }
                }
            }
        }

        /**
         * Stamps outgoing processed audio with the song time so receivers can read it in
         * onRemoteUserAudioFrame. It is skipped for the second host mic. In chorus it runs only
         * for the left or right side when not waiting; without chorus it always runs. Times of
         * zero or less are not stamped.
         */
        @Override
        public void onLocalProcessedAudioFrame(TRTCCloudDef.TRTCAudioFrame audioFrame) {
            if (!valid()) {
                return;
            }

            boolean hostMic2 = LiveRoomShareObject.getInstance().iamHostMic2();
            if (hostMic2) {
                return;
            }

            RoomHCInfo hcInfo = RoomHCInfo.get();

            if (hcInfo.isHC() && !(hcInfo.isHC() && (hcInfo.isRight() || hcInfo.isLeft()) && !hcInfo.isWatting())) {
                return;
            }

            // 发给主持人的音频，是A的话加一个时间戳
            long songTime = SEIEvent.evt.lt;

            if (songTime <= 0)
                return;

            // Little-endian 8-byte encoding of the time: 0x0102 gives byte 0 = 0x02, byte 1 =
            // 0x01, the rest 0.
            byte[] accByte = new byte[8];
            accByte[0] = (byte) (songTime & 0xff);
            accByte[1] = (byte) (songTime >> 8 & 0xff);
            accByte[2] = (byte) (songTime >> 16 & 0xff);
            accByte[3] = (byte) (songTime >> 24 & 0xff);
            accByte[4] = (byte) (songTime >> 32 & 0xff);
            accByte[5] = (byte) (songTime >> 40 & 0xff);
            accByte[6] = (byte) (songTime >> 48 & 0xff);
            accByte[7] = (byte) (songTime >> 56 & 0xff);

            audioFrame.extraData = accByte;
        }

        @Override
        public void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame audioFrame) {
        }

        @Override
        public void onMixedAllAudioFrame(TRTCCloudDef.TRTCAudioFrame audioFrame) {
            if (!valid()) {
                return;
            }
        }

        /**
         * SEI from host or guest mic users is ignored; everyone else's is passed to
         * SEIEvent.onSEIMsg.
         */
        @Override
        public void onRecvSEIMsg(String userId, byte[] data) {
            if (!valid()) {
                return;
            }
            super.onRecvSEIMsg(userId, data);

            if (LiveRoomShareObject.getInstance().getHostOrGuestIdx(userId) >= 0) {
                return;
            }

            SEIEvent.onSEIMsg(data, true);
        }

        @Override
        public void onError(int errcode, String errMsg, Bundle extraInfo) {
            if (!valid()) {
                return;
            }
            super.onError(errcode, errMsg, extraInfo);
            ULog.e(TAG, "error code: " + errcode + " -> " + errMsg);
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            if (!valid()) {
                return;
            }
            super.onWarning(warningCode, warningMsg, extraInfo);
            ULog.e(TAG, "warnning code: " + warningCode + " -> " + warningMsg);
        }

        /**
         * A positive elapsed means the room was joined and enables sending; zero or negative
         * leaves mIsInRoom false. SEI state is reset either way.
         */
        @Override
        public void onEnterRoom(long elapsed) {
            if (!valid()) {
                return;
            }
            super.onEnterRoom(elapsed);

            boolean host = false;
            ULog.d(TAG, "onEnter Room: " + elapsed + ", host: " + host);
            if (elapsed > 0) {
                // True unless this is a chorus in which the user is not the left side; with the
                // right flag and the room's empty-video setting it matches the placeholder rule in
                // putMixData.
                boolean sei_send_left = RoomHCInfo.get().isHC() && !RoomHCInfo.get().isLeft() ? false : true;
                boolean sei_send_right = RoomHCInfo.get().isRight();

                Room room = LiveRoomShareObject.getInstance().getRoom();
                boolean emtpy_video = room != null ? room.enableAudioAddBlackVideoFrame : false;

                // Audio-only senders ask the SDK for a black stream so their video track, which
                // carries SEI, exists.
                if (!isVideo && (sei_send_left || sei_send_right && emtpy_video)) {
                    mTRTCCloud.callExperimentalAPI("{\"api\":\"enableBlackStream\",\"params\": {\"enable\":true}}");
                }

                mTRTCCloud.callExperimentalAPI("{\"api\":\"setSEIPayloadType\",\"params\": {\"payloadType\":5}}");
                mIsInRoom = true;
            } else {
                mIsInRoom = false;
            }

            SEIEvent.initSei();
        }

        /**
         * Records the user for trtcMuteAudio. In chorus the left side mutes the right singer, and
         * a host mutes the left singer once a right singer is set. Every other case is explicitly
         * unmuted.
         */
        @Override
        public void onRemoteUserEnterRoom(String userId) {
            if (!valid()) {
                return;
            }
            super.onRemoteUserEnterRoom(userId);
            room_users.add(userId);
            ULog.d(TAG, "onRemoteUserEnterRoom: " + userId);

            RoomHCInfo hcInfo = RoomHCInfo.get();

            if (userId != null && hcInfo.isHC()) {
                boolean isRight = false;
                // user_right.mUid is used only when user_right is non-null; the match is a
                // substring test.
                if (hcInfo.user_right != null && userId.indexOf(hcInfo.user_right.mUid) >= 0) {
                    isRight = true;
                }

                if (RoomHCInfo.get().isLeft() && isRight) {
                    // 在我正在演唱时不听B的声音
                    ULog.d("room_hc", "我是A，B进入了，将B静音");
                    mTRTCCloud.muteRemoteAudio(userId, true);
                    return;
                }

                boolean left = hcInfo.getLeftUid() != null && userId.indexOf(hcInfo.getLeftUid()) >= 0;
                boolean host = LiveRoomShareObject.getInstance().iamHostOrGuestMic();
                if (host && left && hcInfo.user_right != null) {
                    // 作为主持人的时候，不听A的声音
                    ULog.d("room_hc", "我是主持人，将A静音");
                    mTRTCCloud.muteRemoteAudio(userId, true);
                    return;
                }
            }

            mTRTCCloud.muteRemoteAudio(userId, false);
        }

        /**
         * Drops the user from room_users so trtcMuteAudio no longer finds them.
         */
        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            if (!valid()) {
                return;
            }
            super.onRemoteUserLeaveRoom(userId, reason);

            room_users.remove(userId);

            ULog.d(TAG, "onRemoteUserLeaveRoom: " + userId + "; reason: " + reason);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            if (!valid()) {
                return;
            }
            super.onUserVideoAvailable(userId, available);
            ULog.d(TAG, "onUserVideoAvailable: " + userId + "; available: " + available);
        }

        /**
         * Each change posts OpenPlayer or ClosePlayer with the user id.
         */
        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            if (!valid()) {
                return;
            }
            super.onUserAudioAvailable(userId, available);
            ULog.d(TAG, "onUserAudioAvailable: " + userId + "; available: " + available);
            if (available)
                EventBus.getDefault().post(new TRTCEvent(TRTCEvent.TRTCAction.OpenPlayer, userId));
            else
                EventBus.getDefault().post(new TRTCEvent(TRTCEvent.TRTCAction.ClosePlayer, userId));

        }

        /**
         * Arrives every 1000 ms. Entries with volume of at least 30 and an '_' in the user id
         * become a UIEvent(12), whose data is the text after the last '_': id "x_42" at 55 posts
         * "42" with 55. Quieter entries, ids without '_' and null entries are skipped.
         */
        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            if (!valid()) {
                return;
            }
            super.onUserVoiceVolume(userVolumes, totalVolume);
            if (userVolumes == null || userVolumes.isEmpty()) {
                return;
            }

            for (TRTCCloudDef.TRTCVolumeInfo vol_info : userVolumes) {
                int index = -1;
                if (vol_info != null && vol_info.volume >= 30 && vol_info.userId != null) {
                    index = vol_info.userId.lastIndexOf('_');
                }

                if (index < 0)
                    continue;
                // 说话音量动画事件，data为'_'之后的uid
                UIEvent event = new UIEvent(12);
                event.data = vol_info.userId.substring(index + 1);
                event.obj = vol_info.volume;
                EventBus.getDefault().post(event);
            }
        }

        /**
         * Clears the room flag and releases chorus tracks, unless valid() already fails.
         */
        @Override
        public void onExitRoom(int reason) {
            if (!valid()) {
                return;
            }
            super.onExitRoom(reason);
            mIsInRoom = false;
            ULog.d(TAG, "onExitRoom: " + reason);
            clearHCTracks();
        }

        @Override
        public void onUserEnter(String userId) {
            if (!valid()) {
                return;
            }
            super.onUserEnter(userId);
            ULog.d(TAG, "onUserEnter: " + userId);
        }

        @Override
        public void onUserExit(String userId, int reason) {
            if (!valid()) {
                return;
            }
            super.onUserExit(userId, reason);
            ULog.d(TAG, "onUserExit: " + userId);
        }

        @Override
        public void onConnectOtherRoom(String roomId, int errorCode, String errorMsg) {
            if (!valid()) {
                return;
            }
            ULog.d(TAG, "onConnectOtherRoom: " + roomId + "; errCode: " + errorCode + "; " + errorMsg);
            super.onConnectOtherRoom(roomId, errorCode, errorMsg);
        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            if (!valid()) {
                return;
            }
            ULog.d(TAG, "onDisConnectOtherRoom errCode: " + errCode + "; " + errMsg);
            super.onDisConnectOtherRoom(errCode, errMsg);
        }

        @Override
        public void onUserVideoSizeChanged(String userId, int newWidth, int newHeight, int newVideoStreamType) {
            if (!valid()) {
                return;
            }
            super.onUserVideoSizeChanged(userId, newWidth, newHeight, newVideoStreamType);
        }

        @Override
        public void onCapturedAudioFrame(TRTCCloudDef.TRTCAudioFrame audioFrame) {
        }

        @Override
        public void onVoiceEarMonitorAudioFrame(TRTCCloudDef.TRTCAudioFrame audioFrame) {
        }
    }

    /**
     * Mic index to AudioTrack for chorus host playback; its own monitor guards it,
     * onRemoteUserAudioFrame fills it and clearHCTracks empties it.
     */
    private final Map<Integer, AudioTrack> hc_hostmic = new HashMap<>();

    /**
     * Stops and releases each track, ignoring errors so one failing track does not keep the others
     * alive, then empties the map under the same lock.
     */
    private void clearHCTracks() {
        synchronized (hc_hostmic) {
            for (AudioTrack t : hc_hostmic.values()) {
                if (t != null) {
                    try {
                        t.stop();
                        t.release();
                    } catch (Exception e) {
                    }
                }
            }

            hc_hostmic.clear();
        }
    }

    private boolean isInRoom() {
        return mTRTCCloud != null && mIsInRoom;
    }

    /**
     * Returns null after stopClient.
     */
    public TRTCCloud getTRTCCloud() {
        return mTRTCCloud;
    }

    /**
     * Sends the target room and user as a JSON string; nothing happens without a cloud, exceptions
     * are swallowed, and the outcome is only logged in onConnectOtherRoom.
     */
    public void connectOtherRoom(String strRoomId, String userId) {
        if (mTRTCCloud != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("strRoomId", strRoomId);
                obj.put("userId", userId);
                ULog.d(TAG, "connectOtherRoom: " + obj.toString());
                mTRTCCloud.ConnectOtherRoom(obj.toString());
            } catch (Exception e) {
            }
        }
    }

    public void disConnectOtherRoom() {
        if (mTRTCCloud != null) {
            mTRTCCloud.DisconnectOtherRoom();
        }
    }

    /**
     * Time of the last SEI handed to the SDK, used by putMixData's 50 ms throttle.
     */
    private long last_sei_time = 0;

    /**
     * Ids of remote users currently in the room, kept by the enter and leave callbacks.
     */
    private Set<String> room_users = new HashSet<>();

    /**
     * Sends nothing while SEIEvent.evt.mo is 0, and clears it after a send, so each new SEI waits
     * for mo to be set again. The mi counter rises on every send. Score fields come from a
     * RecordScoreInfo tagged on the SongStudio, with -1, 0, "" and "0" when absent.
     */
    private void sendSEI(boolean isHC) {
        if (mTRTCCloud == null || SEIEvent.evt.mo == 0)
            return;

        long tt = System.currentTimeMillis();

        RecordScoreInfo info = null;

        SongStudio st = null;

        String mid = null;
        // In chorus a null mid stops the send; longer mids keep their last 4 characters, so
        // "12345678" becomes "5678" and "abc" is unchanged.
        if (isHC) {
            // 合唱时只带上mid的后4位
            mid = SEIEvent.mid;
            if (mid == null) {
                ULog.e("room_hc", "Bad sei mid");
                return;
            }

            if (mid != null && mid.length() > 4) {
                mid = mid.substring(mid.length() - 4);
            }
        }

        if (trtc_rec.getSongStudio() instanceof SongStudio) {
            st = (SongStudio) trtc_rec.getSongStudio();

            Object oo = st.getTag(R.id.key_record_score);
            if (oo != null) {
                info = (RecordScoreInfo) oo;
            }
        }
        // Every value is written as a JSON string. Pitch is truncated to int, and outside chorus
        // the null mid formats as "null".
        String content = String.format("{\"mi\":\"%d\",\"mo\":\"%d\",\"lt\":\"%d\",\"p\":\"%s\",\"i\":\"%s\",\"s\":\"%s\",\"g\":\"%s\",\"m\":\"%s\",\"le\":\"%s\",\"se\":\"%s\",\"uid\":\"%s\",\"smid\":\"%s\"}",
                SEIEvent.evt.mi++,
                SEIEvent.evt.mo,
                SEIEvent.evt.lt, st != null ? (int) st.getCurrentPitch() : 0,
                info != null ? info.getLyricIndex() : -1,
                info != null ? info.getScore() : 0,
                info != null ? info.getGrade() : "",
                info != null ? info.getIosM() : "",
                info != null ? info.senEnd() : "0",
                info != null ? info.sendSongEnd() : "0",
                Session.getCurrentAccount().uid,
                mid
        );

        try {
            // Sends the bytes with a repeat count of 1; on an exception mo and last_sei_time are
            // left unchanged, so the next eligible call tries again.
            mTRTCCloud.sendSEIMsg(content.getBytes(), 1);
            last_sei_time = tt;
            SEIEvent.evt.mo = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Changes the mute state of at most one remote user: the first id in room_users containing the
     * given text. With a null user that is whichever id the HashSet yields first.
     */
    public void trtcMuteAudio(boolean isMute, String user) {
        for (String u : room_users) {
            if (user == null || u != null && u.indexOf(user) >= 0) {
                ULog.d(TAG, "mute " + u + " -> " + isMute);
                mTRTCCloud.muteRemoteAudio(u, isMute);
                break;
            }
        }
    }
}
