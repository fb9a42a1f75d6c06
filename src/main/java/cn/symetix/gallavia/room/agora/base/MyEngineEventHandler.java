/*
 * Fans engine callbacks out to a changing set of listeners. addEventHandler and removeEventHandler
 * edit the set, and the one IRtcEngineEventHandler built here forwards every callback, with the
 * same arguments, to each member in turn. The set is copy-on-write, so a listener may register or
 * unregister from inside a callback without disturbing the delivery loop in progress.
 */
package cn.symetix.gallavia.room.agora.base;

import java.util.concurrent.CopyOnWriteArraySet;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Receives the RTC engine's callbacks and hands each on to every registered AGEventHandler (room
 * fragments, the mini-room join business).
 */
public class MyEngineEventHandler {
    /**
     * Iteration walks a snapshot in first-added order; adding a handler that is already present
     * has no effect, so it is still called once per event.
     */
    private final CopyOnWriteArraySet<AGEventHandler> mHandlers = new CopyOnWriteArraySet<>();

    public void addEventHandler(AGEventHandler handler) {
        // A null handler is ignored, so every loop below can call its members without checking for
        // null.
        if (handler != null) {
            mHandlers.add(handler);
        }
    }

    public void removeEventHandler(AGEventHandler handler) {
        // Removing a handler that was never added, or null, leaves the set unchanged.
        mHandlers.remove(handler);
    }

    /**
     * Built once per instance; getRtcEventHandler always returns this same object, so the engine
     * and the worker's own synthetic join report reach the same listeners.
     */
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // If one handler throws, the exception leaves the loop and the handlers after it miss
            // this event.
            for (AGEventHandler h : mHandlers) h.onJoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (AGEventHandler h : mHandlers) h.onUserJoined(uid, elapsed);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler h : mHandlers) h.onUserOffline(uid, reason);
        }

        @Override
        public void onError(int err) {
            for (AGEventHandler h : mHandlers) h.onError(err);
        }

        @Override
        public void onLastmileQuality(int quality) {
            for (AGEventHandler h : mHandlers) h.onLastmileQuality(quality);
        }

        @Override
        public void onLastmileProbeResult(LastmileProbeResult result) {
            for (AGEventHandler h : mHandlers) h.onLastmileProbeResult(result);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            // Every handler gets the same speakers array, so a change one handler makes to it is
            // seen by the handlers after it.
            for (AGEventHandler h : mHandlers) h.onAudioVolumeIndication(speakers, totalVolume);
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            for (AGEventHandler h : mHandlers) h.onClientRoleChanged(oldRole, newRole);
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            for (AGEventHandler h : mHandlers) h.onRemoteVideoStateChanged(uid, state, reason, elapsed);
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            for (AGEventHandler h : mHandlers) h.onRemoteAudioStateChanged(uid, state, reason, elapsed);
        }

        @Override
        public void onLocalAudioStats(LocalAudioStats stats) {
            for (AGEventHandler h : mHandlers) h.onLocalAudioStats(stats);
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            // The same data array is passed to each handler in turn.
            for (AGEventHandler h : mHandlers) h.onStreamMessage(uid, streamId, data);
        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            for (AGEventHandler h : mHandlers) h.onStreamMessageError(uid, streamId, error, missed, cached);
        }
    };

    /** The engine-side handler that RtcEngine.create is given. */
    public IRtcEngineEventHandler getRtcEventHandler() {
        return mRtcEventHandler;
    }
}
