// Stand-in for vivo's device karaoke kit (com.vivo.mediatune, hardware ear return on vivo phones; not served): the device has no such hardware.
package com.vivo.mediatune;

import android.content.Context;

/**
 * Stand-in for vivo's device karaoke kit (hardware ear return on vivo phones). No such hardware
 * is here: the device reports no karaoke support, so callers never open it, and the settings
 * do nothing.
 */
public class KaraokeMediaHelper {
    public KaraokeMediaHelper(Context context) {
    }

    public boolean isDeviceSupportKaraoke() {
        return false;
    }

    public boolean isKTVMode() {
        return false;
    }

    public void openKTVDevice() {
    }

    public void closeKTVDevice() {
    }

    public void setVoiceOutParam(int value) {
    }

    public void setPlayFeedbackParam(int value) {
    }

    public void setKTVNSMode(int mode) {
    }

    public void setMicVolParam(int value) {
    }

    public void setMusicVolParam(int value) {
    }

    public void setEchoVolParam(int value) {
    }

    public void setFbDlyParam(int value) {
    }

    public void setFbGainParam(int value) {
    }

    public void setPreModeParam(int value) {
    }

    public void setRoomTypeParam(int value) {
    }
}
