/*
 * Abstract base for song studio implementations of SongStudioInterface. It holds shared static
 * file paths and two stream descriptions, plus per-instance state: status, delays, slice range,
 * listeners and the last record exception. Recording, control, effect and timing methods are
 * abstract. Preview, seek and position queries return fixed false or 0 values until a subclass
 * overrides them. Paths are built from CommonUtil.getRecordRootTmpDir at class load. Only the
 * non-final ones are rebuilt by updateRecordTmpFileName, so the *_Tmp and SegTmpFilePath constants
 * keep the directory seen at class load.
 */
package com.garretra.songstudio;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;

/**
 * simple wrap of SongStudio
 *
 */
public abstract class BaseSongStudio implements SongStudioInterface {
    public static final String FILEMODE = "rw";
    public static final String READMODE = "r";

    public static final String RECORD_FILE_NAME = "_rec.pcm";
    public static final String SONG_FILE_NAME = "_song.pcm";
    public static final long SEEK_DELAY = 5000;
    /**
     * These descriptions are public, static and non-final, so every studio shares the same objects
     * and any reassignment is seen by all instances.
     */
    public static StreamDescription sd_24K = new StreamDescription(24000, 2, 1);
    public static StreamDescription sd_44K = new StreamDescription(44100, 2, 1);
    public static final String RecordFilePath_Tmp = CommonUtil.getRecordRootTmpDir()
		+ "/rec_tmp.pcm";
    public static final String SongFilePath_Tmp = CommonUtil.getRecordRootTmpDir()
            + "/song_tmp.pcm";
    public static final String SegTmpFilePath = CommonUtil.getRecordRootTmpDir()
            + "/seg_tmp.pcm";
    public static final String audioTmpFilePath = CommonUtil.getRecordRootTmpDir()
            + "/audio_tmp.mp4";
    public static String RecordFilePath = CommonUtil.getRecordRootTmpDir()
            + "/rec.pcm";
    public static String songPcmFilePath = CommonUtil.getRecordRootTmpDir()
            + "/song.pcm";
    public static String videoFilePath = CommonUtil.getRecordRootTmpDir()
            + "/video.mp4";
    public static String audioFilePath = CommonUtil.getRecordRootTmpDir()
            + "/audio.mp4";

    /**
     * Re-reads the root directory for the four mutable paths. It must be called after that
     * directory changes and before the paths are next used.
     */
    public static void updateRecordTmpFileName() {
        RecordFilePath = CommonUtil.getRecordRootTmpDir()
                + "/rec.pcm";
        songPcmFilePath = CommonUtil.getRecordRootTmpDir()
                + "/song.pcm";
        videoFilePath = CommonUtil.getRecordRootTmpDir()
                + "/video.mp4";
        audioFilePath = CommonUtil.getRecordRootTmpDir()
                + "/audio.mp4";
    }

    public Song song;
    public Song mixedSong;
    public StreamDescription mDescription;
    /**
     * A new studio starts as Initted, which is the only status for which isInited returns true.
     */
    public SongStudioStatus status = SongStudioStatus.Initted;
    public long totalDelayTime = 0;
    public int savingQuitCount = 3;
    public long initDelayTime = 0;
    public long allDelayTime = 0;
    public enum SongStudioStatus {
        Initted, Stopped, Recording, Previewing, Saving, Paused
    }

    public abstract void setDelay(long millseconds, boolean immediate);

    public void save() {
    }

    ;

    public void preview() {
    }

    ;

    public void preview2() {
    }

    ;

    public int seekToMillsec(long mills) {
        return 0;
    }

    ;

    public void previewPause() {
    }

    public void previewPlay() {
    }

    public boolean isPreviewStop() {
        return false;
    }

    public boolean isPreviewPause() {
        return false;
    }

    public abstract void setSkipTime(long time);

    public abstract void onValueChanged(String name, Object value);

    public abstract void record();

    public abstract void retry();

    public abstract void pause();

    public abstract void resume();
    
    public abstract void stop();

    public abstract void saveBuffer();

    public abstract boolean isWritingByteBuffer();
    
    public abstract boolean isSinging();

    public abstract void setEffectEnable(boolean enabled);

    public abstract void setPitch(int value);

    public abstract void setStudioVolume(int index, float value);

    /**
     * The listener fields are only stored here, and subclasses are left to invoke them.
     */
    protected SongStudioInterface.OnPitchChangeListener pitchListener;

    @Override
    public void setPitchListener(OnPitchChangeListener mPitchListener) {
        pitchListener = mPitchListener;
    };

    OnFinishListener onFinishListener = null;
    OnInterruptListener onInterruptListener = null;

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    ;

    @Override
    public void setOnInterruptListener(OnInterruptListener listener) {
        onInterruptListener = listener;
    }

    ;

    public interface OnFinishListener {
        void onFinished(BaseSongStudio studio);
    }

    public interface OnInterruptListener {
        void OnInterrupted(BaseSongStudio studio, AudioNode.InterruptAction interruptType);
    }

    public boolean isPlaying() {
        return false;
    }

    public AudioNodeMic.RecordException mRecordException = null; 

    @Override
    public void setRecordException(AudioNodeMic.RecordException recordException){
    	this.mRecordException = recordException;
    };

    protected boolean isSlice = false;
    protected float sliceBegin = 0;
    protected float sliceEnd = 0;
    /**
     * delayBeginMic stays 0 unless a subclass sets it, since the base only reads it in
     * getDelayBeginMic.
     */
    protected long delayBeginMic = 0;

    /**
     * The slice values are stored as given, without checks. Whether sliceBegin is before sliceEnd,
     * and what units they use, is left to subclasses.
     */
    public void setSlice(boolean isSlice, float sliceBegin, float sliceEnd) {
        this.isSlice = isSlice;
        this.sliceBegin = sliceBegin;
        this.sliceEnd = sliceEnd;
    }

    ;

    public boolean isSlice() {
        return isSlice;
    }

    ;

    public long getDelayBeginMic() {
        return delayBeginMic;
    }

    ;

    public abstract long getCurrentPlaybackTime();

    public abstract long getDuration();

    /**
     * This default start delay applies until setStartDelay replaces it.
     */
    protected long mStartDelay = 6000;

    public void setStartDelay(long delay) {
        mStartDelay = delay;
    };

    public long getRecordRosLength() {
        return 0;
    };

    public long getRecordRosPointer() {
        return 0;
    }

    ;

    public long getSongRosPointer() {
        return 0;
    }

    ;

    /**
     * The seek delay starts from SEEK_DELAY, which is 5000, and mSeekDelayFrames starts at 0.
     * Subclasses read both.
     */
    protected long mSeekDelay = SEEK_DELAY;

    protected long mSeekDelayFrames = 0;

    public void setInitDelayTime(long initDelayTime){
        this.initDelayTime = initDelayTime;
    }

    ;

    /**
     * This and getBytePosByMills delegate to mDescription, which is not set here, so a subclass
     * must assign it before either is called.
     */
    public long getMillsByByte(long byteNum){
        return mDescription.getMillsByByte(byteNum);
    }

    ;

    public long getBytePosByMills(int mills){
        return mDescription.getBytePosByMills(mills);
    }

    ;

    /**
     * The headset and mic notifications are accepted and ignored by default.
     */
    @Override
    public void setHaveMic(boolean isHaveMic){
        ;
    };

    @Override
    public void headsetPlug(boolean isPlug){
        ;
    };

    @Override
    public boolean isRT(){
        return false;
    }

    @Override
    public void openThirdSound(String thirdSoundPath) {
    }

    @Override
    public boolean isSupportThirdSound(){
        return false;
    }

    public double getCurrentPitch(){
        return 0;
    };

    /**
     * Returns true only for the Initted status, so any later status, including Stopped, returns
     * false.
     */
    public boolean isInited(){
        if(status == SongStudioStatus.Initted){
            return  true;
        }else {
            return false;
        }
    }
}
