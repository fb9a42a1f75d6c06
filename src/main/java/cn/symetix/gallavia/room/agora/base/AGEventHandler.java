package cn.symetix.gallavia.room.agora.base;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The engine callbacks a room screen or room business listens to; MyEngineEventHandler hands each
 * engine event on to every registered AGEventHandler.
 */
public interface AGEventHandler {
    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onError(int err);

    void onLastmileQuality(int quality);

    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onClientRoleChanged(int oldRole, int newRole);

    void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);

    void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed);

    void onLocalAudioStats(IRtcEngineEventHandler.LocalAudioStats stats);

    void onStreamMessage(int uid, int streamId, byte[] data);

    void onStreamMessageError(int uid, int streamId, int error, int missed, int cached);
}
