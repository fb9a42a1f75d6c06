// Stand-in for the vivo karaoke audio kit (com.vivo.mediatune, a device library, not served): this device has no vivo karaoke path.
package com.vivo.mediatune;

import android.content.Context;

/** The vivo in-ear monitoring device. Not on this device: it says so, and its settings do nothing (return -1). */
public class KaraokeMediaHelper {
    private static final int NOT_SUPPORTED = -1;

    public KaraokeMediaHelper(Context context) {
    }

    public boolean isDeviceSupportKaraoke() {
        return false;
    }

    public boolean isKTVMode() {
        return false;
    }

    public int openKTVDevice() {
        return NOT_SUPPORTED;
    }

    public int closeKTVDevice() {
        return NOT_SUPPORTED;
    }

    public int setVoiceOutParam(int value) {
        return NOT_SUPPORTED;
    }

    public int setPlayFeedbackParam(int value) {
        return NOT_SUPPORTED;
    }

    public int setKTVNSMode(int value) {
        return NOT_SUPPORTED;
    }

    public int setPreModeParam(int value) {
        return NOT_SUPPORTED;
    }

    public int setFbDlyParam(int value) {
        return NOT_SUPPORTED;
    }

    public int setFbGainParam(int value) {
        return NOT_SUPPORTED;
    }

    public int setRoomTypeParam(int value) {
        return NOT_SUPPORTED;
    }

    public int setMusicVolParam(int value) {
        return NOT_SUPPORTED;
    }

    public int setMicVolParam(int value) {
        return NOT_SUPPORTED;
    }

    public int setEchoVolParam(int value) {
        return NOT_SUPPORTED;
    }
}
