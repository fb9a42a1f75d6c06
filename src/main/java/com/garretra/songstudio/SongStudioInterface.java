package com.garretra.songstudio;

import com.garretra.kshare.requestobjs.Song;

/**
 * What the recording and live-room screens call on a song studio, whichever engine stands behind
 * it: the realtime native engine (cn.gallavia.songstudio.SongStudio) or one of the Java graph
 * mixers (BaseSongStudio and its subclasses).
 */
public interface SongStudioInterface {

    interface OnPitchChangeListener {
        void OnChange(int pitch);
    }

    void setPitch(int pitch);

    void setDelay(long delay, boolean immediate);

    void setDelayTime(int delayTime);

    void setSkipTime(long time);

    void onValueChanged(String name, Object value);

    void headsetPlug(boolean isPlug);

    void setHaveMic(boolean isHaveMic);

    boolean isRT();

    void setEffectByName(int name);

    void setEffectEnable(boolean enabled);

    void setStudioVolume(int bus, float volume);

    void setSystemVolume(float volume);

    long getCurrentPlaybackTime();

    long getTotalPlaybackTime();

    long getDuration();

    boolean ChangeSong(Song song);

    void openThirdSound(String thirdSoundPath);

    boolean isSupportThirdSound();

    void setPitchListener(OnPitchChangeListener listener);

    void setOnFinishListener(BaseSongStudio.OnFinishListener listener);

    void setOnInterruptListener(BaseSongStudio.OnInterruptListener listener);

    void setRecordException(AudioNodeMic.RecordException recordException);
}
