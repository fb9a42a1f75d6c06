/*
 * Records a singer over a decoded backing track, plays back the recorded voice and song PCM files,
 * and saves them as a mixed audio file that is merged with a video. While recording, the decoder
 * and mic feed mixer1, which the speaker plays. The render callbacks copy each bus into fifo and
 * fifo1 and into paired PreviewByteBuffers bound to the song and voice files, and mixer drains the
 * fifos for the publishing encoder. Preview and save reopen both files read-only and replay them
 * through mix1Callback and stubCallback, with totalDelayPos shifting the voice against the song.
 * The shared status field selects each callback's branch, and flistener counts finished nodes to
 * end a run, close the files and, after a save, run Mp4Merge.
 */
package com.garretra.songstudio;

import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Handler;

import cn.symetix.gallavia.rtmpclient.FileInStream;
import cn.symetix.gallavia.rtmpclient.LocalAudioPubChannel;
import cn.symetix.gallavia.rtmpclient.LocalVideoPubChannel;
import cn.symetix.gallavia.rtmpclient.Mp4Merge;
import cn.symetix.gallavia.rtmpclient.PubInterface;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2;
import cn.symetix.gallavia.rtmpclient.VideoFrame;
import cn.symetix.gallavia.rtmpclient.VideoPlayerInterface;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.utils.YUVUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;

public class LocalVideoSongStudio extends BaseSongStudio {
    public static final String TAG = "SongStudio";
    public static final int songBus = 0;// give a AudioNodeMixer InputBus for
    // song playback
    public static final int recordBus = 1;// give a AudioNodeMixer InputBus for
    // mic record
    private String mSongPcmFilePath = BaseSongStudio.songPcmFilePath;
    private String mRecordFilePath = BaseSongStudio.RecordFilePath;
    private int mWidth;
    private int mHeight;
    private int mOutWidth;
    private int mOutHeight;
    /**
     * Byte offset of the voice file relative to the song file, set by setDelay from allDelayTime.
     * In save() a positive value skips that many voice bytes and a negative one prepends that many
     * zero bytes.
     */
    private long totalDelayPos;

    /**
     * Voice PCM file. It is opened read-write in record(), reopened read-only by preview() and
     * save(), and closed and set to null by flistener when a run ends.
     */
    private RandomAccessFile recordRos = null;
    /**
     * micCallback alternates between this buffer and recordBuffer2 using recordBufferBus1;
     * saveBuffer writes both to recordRos once recording finishes.
     */
    private PreviewByteBuffer recordBuffer1 = null;
    private PreviewByteBuffer recordBuffer2 = null;
    /**
     * mix1Callback alternates between this buffer and songBuffer2 for song data using
     * songBufferBus1; saveBuffer writes both to songRos.
     */
    private PreviewByteBuffer songBuffer1 = null;
    private PreviewByteBuffer songBuffer2 = null;
    private RandomAccessFile songRos = null;
    /**
     * Decodes the song file into mixer1's song bus during record(); soundEffect is attached to it
     * for pitch shifting.
     */
    private FFAudioDecoder decoder = new FFAudioDecoder();
    /**
     * Pulls from mixer during save() and writes the mixed result to audioFilePath.
     */
    private FFAudioEncoder saveEncoder = new FFAudioEncoder();
    /**
     * Pulls from mixer while recording and publishes through mAudioInput.
     */
    private RtmpClientAudioEncoder encoder = new RtmpClientAudioEncoder();
    /**
     * Receives camera frames from pushVideoData while recording.
     */
    private RtmpClientVideoEncoder videoencoder = new RtmpClientVideoEncoder(
            false);
    /**
     * Receives frames decoded from a file by readVideoRunner.
     */
    private RtmpClientVideoEncoder videoBlockEncoder = new RtmpClientVideoEncoder(
            true);
    private AudioNodeSpeaker speaker = new AudioNodeSpeaker();
    /**
     * While recording, mixer is fed from fifo and fifo1 by mixCallbackRT for the encoder; during
     * save it reads the files through mix1Callback and the stub.
     */
    private AudioNodeMixer mixer = new AudioNodeMixer();
    /**
     * Its output is the speaker's input (wired in configRealTime), so whatever it renders is what
     * the user hears.
     */
    private AudioNodeMixer mixer1 = new AudioNodeMixer();
    private AudioNodeMic mic = new AudioNodeMic(0x2000);
    /**
     * Takes the mic's place on the voice bus during preview and save; stubCallback supplies its
     * data from recordRos.
     */
    private AudioNodeStub stub = new AudioNodeStub();
    boolean isHeadPhone = false;
    boolean isRealTime = false;
    /**
     * In record(), a positive value drops that many milliseconds of mic frames through skipFrame,
     * and a negative value prefills fifo1 with that many milliseconds of silence.
     */
    long skipTime = 0;
    boolean isTimeAdjusted = false;
    /**
     * Mic frames seen while recording; getDuration converts them to milliseconds once non-zero.
     */
    long totalFrame = 0;
    /**
     * Frames stubCallback delivered during save; getSavingProgress reports them as milliseconds.
     */
    long savedFrame = 0;
    /**
     * Mic frames still to discard; each mic block subtracts its size before any voice is written
     * to fifo1.
     */
    long skipFrame = 0;
    boolean imStop = true;
    /**
     * Set at the end of record() setup, after the mic is attached to mixer1; micCallback and the
     * voice branch of mix1Callback ignore data until then.
     */
    boolean isReady = false;
    private VideoPlayerInterface mPlayView = null;
    /**
     * Video that flistener merges with the saved audio, and that startLocalFile publishes while
     * recording.
     */
    private String inputVideoPath = videoFilePath;
    public LiveSongStudio.SongStudioMod mMod = LiveSongStudio.SongStudioMod.Normal;
    /**
     * Voice effect; enableEffect attaches it to the mic or the stub depending on status.
     */
    AudioEffect effect = new AudioEffect();
    /**
     * Pitch effect attached to the decoder in record() and driven by setPitch.
     */
    AudioEffect soundEffect = new AudioEffect();

    /**
     * By the end of configRealTime this is the byte size of one second in mDescription; both fifos
     * are created with ten times that capacity.
     */
    int latency = 0;
    /**
     * Bytes per frame of mixer's output format, set in configRealTime; every fifo read and wait in
     * the callbacks is measured as frames times this value.
     */
    int mixerFrameSize = 0;

    /**
     * Supplies mixer while recording: bus 0 takes the song from fifo and bus 1 takes the voice
     * from fifo1, both filled by mix1Callback. In any other status it returns the requested count
     * and leaves the buffer untouched.
     */
    AudioNode.RenderCallback mixCallbackRT = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] buffer, int numberOfFrame) {
            AudioWrapBuffer fifo;
            if (bus == songBus) {
                fifo = LocalVideoSongStudio.this.fifo;
            } else {
                fifo = LocalVideoSongStudio.this.fifo1;
            }
            if (status != SongStudioStatus.Recording
                    && status != SongStudioStatus.Paused) {
                return numberOfFrame;
            }

            // wait for enough buffered data, unless the decoder is in status 6
            // and has too little data left
            while ((decoder.getStatus() != 6 || decoder
                    .getBufferUsedSize() >= mixerFrameSize * numberOfFrame)
                    && fifo.contentSize() < mixerFrameSize * numberOfFrame
                    && status == SongStudioStatus.Recording) {
                // Each pass sleeps half of one request's duration; if numberOfFrame spans 20 ms,
                // the loop polls every 10 ms until enough data arrives or status leaves Recording.
                long timeSleep = mixer.getOutputStreamFormat().getMillsByFrame(
                        numberOfFrame);
                try {
                    Thread.sleep(timeSleep / 2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            // The fifo read returns bytes, so dividing gives frames; for example, 4096 bytes with
            // 4-byte frames is 1024 frames.
            int ret = fifo.read(buffer, mixerFrameSize * numberOfFrame);
            int framesRead = ret / mixerFrameSize;
            // While Recording, a short read can follow only the wait loop giving up on the decoder
            // in status 6 with too little left, so the mic (if running) and the speaker are
            // stopped to let the run finish.
            if (framesRead < numberOfFrame
                    && status == SongStudioStatus.Recording) {
                if (mic.isRunning) {
                    mic.syncStop();
                }
                speaker.syncStop();
            }

            return framesRead;
        }

    };

    /**
     * Chooses which record buffer takes the next mic block; it flips whenever the current buffer's
     * hasCanPut returns false.
     */
    protected boolean recordBufferBus1 = true;

    /**
     * Same alternation for the song buffer pair, driven from mix1Callback.
     */
    protected boolean songBufferBus1 = true;

    /**
     * Per-bus renderer for mixer1, and for mixer during save. While Recording it copies each bus's
     * block into its fifo. In Previewing and Saving it reads the block itself from songRos or
     * recordRos.
     */
    AudioNode.RenderCallback mix1Callback = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int bus, byte[] data, int nSamples) {
            // 0 playback, 1 mic
            int ret = nSamples;
            if (status == SongStudioStatus.Recording) {
                AudioWrapBuffer fifo = null;
                if (bus == songBus) {
                    fifo = LocalVideoSongStudio.this.fifo;
                } else {
                    fifo = LocalVideoSongStudio.this.fifo1;
                }

                if (bus == recordBus) {

                    // Mic frames count only once the mic runs and setup is ready. skipFrame is
                    // consumed first: with 1024-frame blocks, a skipFrame of 2048 drops two blocks
                    // before voice reaches fifo1.
                    if ((mic.isRunning)
                            && isReady) {

                        totalFrame += nSamples;
                        if (skipFrame > 0) {
                            skipFrame -= nSamples;
                        } else {
                            int size = 0;
                            // fifo.write returns the bytes actually stored, so a full fifo lowers
                            // the frame count returned to the mixer.
                            size = fifo.write(data,
                                    nSamples * mixer1.getSampleSize())
                                    / mixer1.getSampleSize();
                            ret = size;
                        }
                        // For slices, publishing starts once recorded mic time passes
                        // delayBeginMic; hasStartRtmp makes this happen once per recording.
                        if (hasStartRtmp == false
                                && isSlice
                                && mDescription.getMillsByFrame(totalFrame) > delayBeginMic) {
                            new startRtmpTask().execute();

                            hasStartRtmp = true;
                        }
                    }

                } else if (bus == songBus) {

                    int size = 0;

                    size = fifo.write(data, nSamples * mixer1.getSampleSize())
                            / mixer1.getSampleSize();
                    ret = size;

                    // Mirrors the song block into the active song buffer; a false hasCanPut
                    // switches to the other buffer for the next block.
                    if (songBufferBus1) {
                        if (songBuffer1 != null
                                && !songBuffer1.hasCanPut(data, 0, mixer1.getSampleSize()
                                * nSamples)) {
                            songBufferBus1 = false;
                        }
                    } else {
                        if (songBuffer2 != null
                                && !songBuffer2.hasCanPut(data, 0, mixer1.getSampleSize()
                                * nSamples)) {
                            songBufferBus1 = true;
                        }

                    }

                }

            } else if (status == SongStudioStatus.Previewing
                    || status == SongStudioStatus.Saving) {
                // A pending seek, from seekToPosition or a positive seek position, is applied once
                // and then cleared.
                // Positions are rounded down to a multiple of 4 bytes, e.g. 1003 becomes 1000, and
                // the voice file is further offset by the delay.
                if (seekPos > 0 || seekPending) {
                    try {
                        recordRos.getChannel().position(
                                (seekPos + totalDelayPos) / 4 * 4);
                        songRos.getChannel().position(seekPos / 4 * 4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    setSeekPos(0);
                    seekPending = false;
                }

                try {
                    // Voice is read only once songRos's position plus totalDelayPos is
                    // non-negative. Before that the buffer is zeroed and counted as a full block,
                    // so with a totalDelayPos of -8820 the first 8820 song bytes play against
                    // silence.
                    if (bus == recordBus) {
                        if (songRos.getFilePointer() + totalDelayPos >= 0) {

                            ret = recordRos.read(data, 0, nSamples
                                    * mixer1.getSampleSize());
                        } else {
                            ret = nSamples * mixer1.getSampleSize();
                            for (int i = 0; i < data.length; i++) {
                                data[i] = 0;
                            }
                        }
                    } else if (bus == songBus) {
                        ret = songRos.read(data, 0, nSamples
                                * mixer1.getSampleSize());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A negative read means end of file and is returned as zero frames; otherwise
                // bytes are converted to frames.
                if (ret < 0) {
                    ret = 0;
                } else {
                    ret = ret / mixer1.getSampleSize();
                }
            }

            return ret;
        }
    };
    /**
     * Copies mic blocks into the alternating record buffers while recording. It always returns
     * nSamples, so the mic's own flow is unchanged.
     */
    AudioNode.RenderCallback micCallback = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int bus, byte[] data, int nSamples) {
            if (status == SongStudioStatus.Recording && isReady) {
                if(recordBufferBus1){
                    if(recordBuffer1!=null && !recordBuffer1.hasCanPut(data, 0, mixer1.getSampleSize()
                            * nSamples)){
                        recordBufferBus1= false;
                    }
                }else{
                    if(recordBuffer2!=null && !recordBuffer2.hasCanPut(data, 0,
                            mixer1.getSampleSize() * nSamples)){
                        recordBufferBus1= true;
                    }

                }

            }
            return nSamples;
        }

    };

    /**
     * In Saving it appends the next voice bytes from recordRos to fifo1 and then returns data from
     * fifo1, so silence that save() placed there for a negative delay comes out first. In
     * Previewing it repeats the voice branch of mix1Callback; other statuses report nSamples.
     */
    AudioNode.RenderCallback stubCallback = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int bus, byte[] data, int nSamples) {
            int ret = 0;
            if (status == SongStudioStatus.Saving) {
                try {
                    ret = recordRos.read(data, 0, mixerFrameSize * nSamples);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (ret > 0) {
                    fifo1.write(data, ret);
                }

                ret = fifo1.read(data, mixerFrameSize * nSamples)
                        / mixerFrameSize;

                // Throttles only after a full block. With 1024-frame blocks and 4-byte frames it
                // waits until saveEncoder reports at least 20480 free, or until status leaves
                // Saving.
                while (ret == nSamples && status == SongStudioStatus.Saving
                        && saveEncoder.getBufferRemainSize() < nSamples * 5
                        * mixerFrameSize) {
                    long timeSleep = mixer.getOutputStreamFormat()
                            .getMillsByFrame(nSamples);
                    try {
                        Thread.sleep(timeSleep / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                savedFrame += ret;
                return ret;
            }
            ret = nSamples;
            if (status == SongStudioStatus.Previewing) {
                try {
                    if (songRos.getFilePointer() + totalDelayPos >= 0) {

                        ret = recordRos.read(data, 0,
                                nSamples * mixer1.getSampleSize());
                    } else {
                        ret = nSamples * mixer1.getSampleSize();
                        for (int i = 0; i < data.length; i++) {
                            data[i] = 0;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (ret < 0) {
                    ret = 0;
                } else {
                    ret = ret / mixer1.getSampleSize();
                }
            }
            return ret;
        }
    };

    /**
     * Finished-node count that flistener compares with the quit count for the current status;
     * reset by save() and when a run ends.
     */
    int finishFlag = 0;
    /**
     * Quit count used while Saving; save() sets it to 1, so the first counted finish ends the
     * save.
     */
    public int savingQuitCount = 3;


    /**
     * Forwards encoder interruptions to onInterruptListener with this studio as the source.
     */
    AudioNode.InterruptListener interruptlistener = new AudioNode.InterruptListener() {
        @Override
        public void onInterrupted(AudioNode node, AudioNode.InterruptAction action) {
            if (onInterruptListener != null) {
                onInterruptListener.OnInterrupted(LocalVideoSongStudio.this, action);
            }
        }
    };

    /**
     * For slices it stays false until mix1Callback launches startRtmpTask; non-slice recordings
     * set it true at the start.
     */
    private boolean hasStartRtmp = false;
    private Handler mHandler = new Handler();

    private long mBeginSave = 0L;

    /**
     * Shared finish listener for the decoder, mixer, speaker, encoder, mic, saveEncoder and the
     * synthetic node from readVideoRunner. A run ends when finishFlag reaches the quit count for
     * the status: 2 in preview, savingQuitCount in save, and 4 otherwise.
     */
    AudioNode.FinishListener flistener = new AudioNode.FinishListener() {

        @Override
        public void onFinished(AudioNode node) {
            ULog.d(TAG, "onFinished status = " + status + " :"
                    + node.getClass() + "; type: "
                    + node.getType());
            ULog.d("luoleisave", "onFinished status = " + status
                    + " :" + node.getClass() + "; type: "
                    + node.getType());
            ULog.d("luoleisave", "end finishFlag: " + finishFlag);
            int quitCount = 4;
            switch (status) {
                case Previewing:
                    quitCount = 2;
                    break;
                case Saving:
                    quitCount = savingQuitCount;
                    break;
                case Recording:
                default:
                    quitCount = 4;
                    break;
            }
            AudioNode.AudioNodeType nodeType = node.getType();

            // Cases fall through: a video encoder finish stops publishing and then runs the audio
            // encoder steps, and every listed type ends at finishFlag++. Types not listed do not
            // count.
            switch (nodeType) {
                case VideoNodeType_Encoder:
                    stopRtmpClient();
                case AudioNodeType_Encoder:
                    // Once recording's encoder finishes, whatever is still held in the preview
                    // buffers is written to the PCM files.
                    if (status == SongStudioStatus.Recording) {
                        saveBuffer();
                    }

                    if (status != SongStudioStatus.Saving) {
                        stopRtmpClient();
                    }

                case AudioNodeType_Speaker:
                case AudioNodeType_Decoder:
                case AudioNodeType_Mic:
                    finishFlag++;
                    break;
                default:
                    break;
            }
            ULog.d("luoleisave",
                    "save end: " + (System.currentTimeMillis() - mBeginSave));
            // The run ends when the count exactly matches the quit count; the counter is reset
            // first so the next run starts from zero.
            if ((finishFlag == quitCount)) {
                finishFlag = 0;
                ULog.d("luoleisave",
                        "save end: " + (System.currentTimeMillis() - mBeginSave));
                if (status == SongStudioStatus.Saving) {
                    ULog.d("luoleisave", "merge save begin");
                    Mp4Merge mmp = new Mp4Merge();
                    ULog.d(TAG, "audioFilePath: " + audioFilePath
                            + "; videopath: " + inputVideoPath);
                    // Merges the saved audio with inputVideoPath into mixedSong's record file; the
                    // result code is only logged.
                    int ret = mmp.mp4merge(audioFilePath, inputVideoPath,
                            mixedSong.getRecordFileURL());
                    ULog.d("luoleisave", "merge save end: ret: " + ret);
                }

                if (onFinishListener != null) {
                    ULog.d(TAG, "Saving onFinishListener status = " + status);
                    onFinishListener.onFinished(LocalVideoSongStudio.this);
                }

                // Both files are closed and set to null after the listener is notified, so the
                // length and pointer getters return 0 afterwards.
                try {
                    if (recordRos != null) {
                        recordRos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    recordRos = null;
                }

                try {
                    if (songRos != null) {
                        songRos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    songRos = null;
                }
                status = SongStudioStatus.Stopped;
            }
        }
    };

    /**
     * Status changes from the decoder are received but not acted on.
     */
    FFAudioDecoder.DecodeListener decodeListener = new FFAudioDecoder.DecodeListener() {
        @Override
        public void onStatusChanged(FFAudioDecoder dec) {
        }
    };

    /**
     * Publish channels created by initRtmpClient; each call stops and replaces the previous pair.
     */
    private PubInterface mAudioInput = null;
    private PubInterface mVideoInput = null;

    /**
     * Remembered so preview(), record() and save() reapply the current on/off state to whichever
     * node enableEffect picks.
     */
    private boolean EffectEnable = false;

    final ReplaceSeg replace_seg;

    /**
     * Falls back to sd_44K when no stream description is given, and to an empty Song if cloning
     * fails; configRealTime then wires the node graph once for this instance.
     */
    public LocalVideoSongStudio(Song song, String recordFilePath,
                                String songPcmFilePath, String videoFilePath, boolean isRealTime,
                                StreamDescription sd, ReplaceSeg seg) {
        replace_seg = seg;
        this.song = song;
        this.isRealTime = isRealTime;
        mRecordFilePath = recordFilePath;
        mSongPcmFilePath = songPcmFilePath;
        inputVideoPath = videoFilePath;
        if (sd != null) {
            mDescription = sd;
        } else {
            mDescription = sd_44K;
        }
        try {
            mixedSong = (Song) song.clone();
        } catch (CloneNotSupportedException e) {
            mixedSong = new Song();
            e.printStackTrace();
        }
        configRealTime();
        ULog.d("SongStudio", "recordFilePath:" + recordFilePath + " songPcmFilePath:"
                + songPcmFilePath + " videoFilePath:" + videoFilePath);
    }

    /**
     * Uses the default file paths inherited from BaseSongStudio.
     */
    public LocalVideoSongStudio(Song song, boolean isRealTime, StreamDescription sd, ReplaceSeg seg) {
        this(song, RecordFilePath, songPcmFilePath, videoFilePath,
                isRealTime, sd, seg);
    }

    static {
        // The native libraries are loaded once, when the class is initialised, before any instance
        // exists.
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_jni");
    }
    /**
     * Last effect id given to setEffectByName.
     */
    private int mPname = 0;
    public int getPname() {
        return mPname;
    }

    /**
     * Sizes passed to startLocalFile for the local video stream.
     */
    public void initInOutVideo(int inW, int inH, int outW, int outH) {
        mWidth = inW;
        mHeight = inH;
        mOutWidth = outW;
        mOutHeight = outH;
    }

    public void setInputVideoPath(String path) {
        inputVideoPath = path;
    }


    @Override
    public double getCurrentPitch() {
        return mic.getCurrentPitch();
    }


    public void attachPlayView(VideoPlayerInterface playView) {
        mPlayView = playView;
    }

    public boolean hasSpeaker() {
        return speaker != null;
    }

    /**
     * Acts only on the headphone key during recording. The mic's voice playback follows the
     * headphone state, and mixer1's voice bus stays enabled only in real-time mode with
     * headphones, so the speaker plays the voice only then.
     */
    @Override
    public void onValueChanged(String key, Object value) {

        if (status == SongStudioStatus.Recording) {
            if (key.equals("headphone")) {
                isHeadPhone = (Boolean) value;

                if(isHeadPhone){
                    mic.changeVoicePlayBack(1);
                }else{
                    mic.changeVoicePlayBack(0);
                }

                ULog.d("luoleionvaluechanged", "headPhone: " + isHeadPhone
                        + "; isRealTime: " + isRealTime);
                if (!isRealTime) {
                    mixer1.disableBus(recordBus, true);
                } else {
                    if (!isHeadPhone) {
                        mixer1.disableBus(recordBus, true);
                    } else {
                        mixer1
                                .disableBus(recordBus, false);
                    }
                }

            }
        }

    }


    /**
     * Rewinds both files to the byte offset of delayBeginMic, the point where the slice's
     * recording begins in the files.
     */
    public void playComplete() {
        try {
            long info = mDescription.getByteSize(delayBeginMic);

            recordRos.getChannel().position(info);
            songRos.getChannel().position(info);

        } catch (IOException e) {
            ULog.d(TAG, "playComplete e:" + e.getMessage());
        }
    }


    /**
     * Stops whatever is running, reopens both files read-only at the delayBeginMic offset,
     * replaces the mic with the stub on mixer1's voice bus and starts the speaker. A saved delay
     * is reapplied 500 ms later through setDelay.
     */
    @Override
    public void preview() {
        stop();
        fifo.clear();
        fifo1.clear();

        effect.reset();

        if (isSlice) {
            delayBeginMic = mStartDelay;
        } else {
            delayBeginMic = 0;
        }

        long info = mDescription.getByteSize(delayBeginMic);

        try {
            if (recordRos != null) {
                recordRos.close();
            }
            recordRos = new RandomAccessFile(mRecordFilePath, "r");
            recordRos.getChannel().position(info);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            if (songRos != null) {
                songRos.close();
            }
            songRos = new RandomAccessFile(mSongPcmFilePath, "r");
            songRos.getChannel().position(info);

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        ULog.d("luoleiSongStudio", "preview totaldealyTime: "
                + totalDelayTime);

        // Status must be Previewing before enableEffect, which picks the stub over the mic based
        // on status.
        status = SongStudioStatus.Previewing;
        ULog.d("luoleiSongStudio", "status: " + status + "; preview");

        if (effect != null) {
            effect.reset();
        }
        enableEffect(EffectEnable);
        mic.attachEffect(null);

        // mixer1's song bus input and bus 1 callback are cleared, so mix1Callback reads the song
        // from songRos while the stub supplies the voice through stubCallback.
        mixer1.setInputNode(recordBus, stub);
        stub.setRenderCallback(0, stubCallback);
        stub.clean();

        mixer1.disableBus(recordBus, false);

        mixer1.setRenderCallback(0, mix1Callback);
        mixer1.setRenderCallback(1, null);
        mixer1.setInputNode(songBus, null);

        speaker.prepare();
        speaker.startNode();

        if (totalDelayTime != 0 || initDelayTime != 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setDelay(totalDelayTime, false);
                }
            }, 500);

        }
    }

    /**
     * Ignored while saving; if the speaker has stopped, preview restarts from the beginning rather
     * than pausing.
     */
    @Override
    public void previewPause() {

        if (status == SongStudioStatus.Saving)
            return;


        if (speaker.isStopped()) {
            preview();
        } else {
            speaker.pause();
        }
    }

    @Override
    public boolean isPreviewStop() {
        return (speaker.isStopped() && status == SongStudioStatus.Previewing);
    }

    @Override
    public boolean isPreviewPause() {
        return (speaker.isPaused() && status == SongStudioStatus.Previewing);
    }

    /**
     * Ignored while saving; a stopped speaker restarts the whole preview instead of resuming.
     */
    @Override
    public void previewPlay() {

        if (status == SongStudioStatus.Saving)
            return;


        if (speaker.isStopped()) {
            preview();
        } else {
            speaker.play();
        }

    }

    /**
     * Deletes both PCM files, reopens them read-write with 512000-byte buffer pairs, and sets
     * Recording before initRtmpClient so startLocalFile picks inputVideoPath. It then wires the
     * decoder and mic into mixer1 and starts the speaker.
     */
    @Override
    public void record() {

        lastPlayTime = 0;

        try {
            File songFile = new File(mSongPcmFilePath);
            if (songFile.exists()) {
                songFile.delete();
            }

            File recordFile = new File(mRecordFilePath);
            if (recordFile.exists()) {
                recordFile.delete();
            }

            songRos = new RandomAccessFile(mSongPcmFilePath, "rw");
            recordRos = new RandomAccessFile(mRecordFilePath, "rw");

            recordBuffer1 = new PreviewByteBuffer(512000, recordRos);
            recordBuffer2 = new PreviewByteBuffer(512000, recordRos);

            songBuffer1 = new PreviewByteBuffer(512000, songRos);
            songBuffer2 = new PreviewByteBuffer(512000, songRos);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        status = SongStudioStatus.Recording;

        try {
            // Non-slice recordings start the local file at once; slices defer it to startRtmpTask.
            initRtmpClient(isSlice ? false : true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without real-time mode the voice bus of mixer1 is disabled, so the speaker plays only
        // the song.
        if (!isRealTime) {
            mixer1.disableBus(recordBus, true);
        }


        fifo.clear();
        fifo1.clear();

        effect.reset();

        totalFrame = 0;

        // The decoder feeds mixer1 directly, while mixer gets its song through mixCallbackRT from
        // fifo.
        mixer1.setInputNode(songBus, decoder);
        mixer.setInputNode(songBus, null);
        mixer.setRenderCallback(0, mixCallbackRT);

        decoder.setMod(mMod);
        if(null != song)
            decoder.setDataSource(song.fileURL, mDescription);

        decoder.reset();

        soundEffect.reset();

        decoder.attachEffect(soundEffect);
        // Slices decode only sliceBegin to sliceEnd and treat mStartDelay as the point where voice
        // begins.
        if (isSlice) {
            decoder.setStartEndTime(sliceBegin, sliceEnd);
            delayBeginMic = mStartDelay;

            hasStartRtmp = false;
        } else {
            decoder.setStartEndTime(-1, -1);
            delayBeginMic = 0;
            hasStartRtmp = true;
        }
        decoder.startNode();

        encoder.setPubChannel(mAudioInput);
        encoder.setCanPub(false);

        // Video is encoded only when initRtmpClient created a video channel; the encoder is
        // restarted for each recording.
        if (mVideoInput != null) {
            videoencoder.setPubChannel(mVideoInput);
            videoencoder.stopNode();
            videoencoder.startNode();
        }


        mic.setRecordException(mRecordException);
        mic.reset();

        enableEffect(EffectEnable);

        stub.attachEffect(null);
        // Returns before attaching the mic if status was switched to Previewing or Stopped
        // meanwhile.
        if (status == SongStudioStatus.Previewing
                || status == SongStudioStatus.Stopped)
            return;

        mixer1.setInputNode(recordBus, mic);
        if (skipTime > 0) {
            skipFrame = mDescription.getSamples(skipTime);
        } else if (skipTime < 0) {
            // A negative skip prefills fifo1 with zero bytes, e.g. -100 ms gives getByteSize(100)
            // bytes of silence ahead of the first mic block.
            int amendioInfo = mDescription.getByteSize(-skipTime);
            byte[] amendoBlock = new byte[amendioInfo];
            fifo1.write(amendoBlock, amendioInfo);
        }
        ULog.d(TAG, "skipTime: " + skipTime);
        isReady = true;

        speaker.prepare();
        mic.prepare();
        speaker.startNode();

        // Slices hold both encoders' output until startRtmpTask resumes them.
        if (isSlice) {
            encoder.pausePush();
            videoencoder.pausePush();
        } else {
            encoder.resumePush();
            videoencoder.resumePush();
        }

        // the mic and encoder start once the speaker reports its first marker
        speaker.setOnMarkerListen(new AudioNodeSpeaker.onMarkerListen() {
            @Override
            public void onMarkerFirst(int markerSize) {
                if (status != SongStudioStatus.Previewing
                        && status != SongStudioStatus.Stopped) {
                    ULog.d(TAG, "setOnMarkerListen: status " + status);
                    mic.startNode();
                    mic.cutBuffer(markerSize);
                    encoder.startNode();
                }
            }
        });
    }


    /**
     * Closes the debug streams and, only when previewing, stops the speaker without firing its
     * finish callback; recording nodes are left alone. Status becomes Stopped only while imStop is
     * true.
     */
    private void stopNoCallback() {
        SongStudioStatus prevStatus = status;

        closeFile();

        switch (prevStatus) {
            case Saving:
                break;
            case Previewing:
                speaker.stopNoCallback();
                break;
            case Paused:
            case Recording:
                break;
        }
        if (imStop) {
            status = SongStudioStatus.Stopped;
        }
    }

    /**
     * Replays the two files through mixer into saveEncoder. The voice file is aligned by
     * totalDelayPos, the stub replaces the mic on mixer's voice bus, and mix1Callback supplies the
     * song. Encoding starts 500 ms later, and the first counted finish ends the save.
     */
    @Override
    public void save() {
        stopNoCallback();

        finishFlag = 0;
        fifo.clear();
        fifo1.clear();

        savedFrame = 0;
        status = SongStudioStatus.Saving;

        ULog.d(TAG, "status: " + status + "; totalDealyPos: "
                + totalDelayPos);

        savingQuitCount = 1;

        encoder.setFinishListener(flistener);

        saveEncoder.setInputNode(songBus, mixer);

        mixer.setName("mixer");
        mixer1.setName("mixer1");
        long info = mDescription.getByteSize(delayBeginMic);

        try {
            if (recordRos != null) {
                recordRos.close();
            }
            recordRos = new RandomAccessFile(mRecordFilePath, "r");
            recordRos.getChannel().position(info);
            // For example, a totalDelayPos of -4410 puts 4410 zero bytes in fifo1, which
            // stubCallback emits before any voice; +4410 skips that many voice bytes instead.
            if (totalDelayPos < 0) {
                fifo1.clear();
                byte[] blank = new byte[(int) -totalDelayPos];
                fifo1.write(blank, (int) -totalDelayPos);
            } else if (totalDelayPos > 0) {
                recordRos.skipBytes((int) totalDelayPos);
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            if (songRos != null) {
                songRos.close();
            }
            songRos = new RandomAccessFile(mSongPcmFilePath, "r");
            songRos.getChannel().position(info);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if (effect != null) {
            effect.reset();
        }
        enableEffect(EffectEnable);
        mic.attachEffect(null);

        mixer.setInputNode(recordBus, stub);
        stub.setRenderCallback(0, stubCallback);

        mixer.disableBus(recordBus, false);
        mixer.setRenderCallback(0, mix1Callback);
        mixer.setRenderCallback(1, null);
        mixer.setInputNode(songBus, null);

        ULog.d("luoleisave", "begin");

        mBeginSave = System.currentTimeMillis();

        // start encoding the mixed audio file after a short delay
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Finish listeners are attached in the delayed task, just before saveEncoder
                // starts.
                mixer.setFinishListener(flistener);
                saveEncoder.setFinishListener(flistener);
                saveEncoder.setFile(audioFilePath, mDescription);

                saveEncoder.startNode();
            }
        }, 500);
        ULog.d(TAG, "save staring");
    }

    /**
     * Starts decoding videoFilePath and hands the stream to a readVideoRunner thread.
     */
    private void startVideoDecoder() {
        mCurrentSaveTime = 0L;
        FileInStream fi = new FileInStream(videoFilePath);
        fi.startDecode();
        Thread t = new Thread(new readVideoRunner(fi));
        t.start();

    }

    private long mCurrentSaveTime = 0L;

    /**
     * Pulls decoded frames until the end frame, pushing each one with its timestamp to
     * videoBlockEncoder. Null or incomplete frames are retried at once. The end frame is reported
     * to flistener as a synthetic video encoder node, which stops publishing and counts toward
     * finishFlag.
     */
    private class readVideoRunner implements Runnable {
        private FileInStream inStream = null;

        public readVideoRunner(FileInStream infile) {
            inStream = infile;
        }

        @Override
        public void run() {
            if (inStream == null)
                return;

            while (true) {
                VideoFrame frame = inStream.readVideo();
                if (frame == null || frame.mData == null || frame.mSize == null)
                    continue;

                if (frame.mSize.isEnd == 1) {
                    ULog.d("FileInStream", "read end frame");
                    ULog.d(TAG, "video stop");
                    AudioNode node = new AudioNode();
                    node.setType(AudioNode.AudioNodeType.VideoNodeType_Encoder);
                    flistener.onFinished(node);

                    break;
                } else {
                    ULog.d("ffmpeg_dev", "videoencoder push video: "
                            + frame.mSize.mCurrent);

                    videoBlockEncoder.pushVideo(frame.mData, frame.mSize.mCurrent, false);

                    mCurrentSaveTime = frame.mSize.mCurrent;
                }

            }
        }
    }

    /**
     * For each non-null buffer, flip makes its written bytes readable, the channel writes them,
     * and clear readies the buffer for reuse; record buffers go first, then song buffers.
     */
    @Override
    public void saveBuffer() {
        try {
            if (recordBuffer1 != null) {
                ((Buffer) recordBuffer1.getByteBuffer()).flip();
                recordRos.getChannel().write(recordBuffer1.getByteBuffer());
                ((Buffer) recordBuffer1.getByteBuffer()).clear();
            }
            if (recordBuffer2 != null) {
                ((Buffer) recordBuffer2.getByteBuffer()).flip();
                recordRos.getChannel().write(recordBuffer2.getByteBuffer());
                ((Buffer) recordBuffer2.getByteBuffer()).clear();
            }
            if (songBuffer1 != null) {
                ((Buffer) songBuffer1.getByteBuffer()).flip();
                songRos.getChannel().write(songBuffer1.getByteBuffer());
                ((Buffer) songBuffer1.getByteBuffer()).clear();
            }
            if (songBuffer2 != null) {
                ((Buffer) songBuffer2.getByteBuffer()).flip();
                songRos.getChannel().write(songBuffer2.getByteBuffer());
                ((Buffer) songBuffer2.getByteBuffer()).clear();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isWritingByteBuffer() {
        // Returns false unless all four buffers exist; otherwise true while any one of them is
        // writing.
        if (recordBuffer1 != null && recordBuffer2 != null
                && songBuffer1 != null && songBuffer2 != null) {
            return recordBuffer1.isWriting || recordBuffer2.isWriting
                    || songBuffer1.isWriting || songBuffer2.isWriting;
        }
        return false;
    }

    /**
     * Song and voice buffers shared by the callbacks; configRealTime sizes each to ten times
     * latency.
     */
    AudioWrapBuffer fifo;
    AudioWrapBuffer fifo1;

    /**
     * Runs once from the constructor. It attaches flistener to the nodes, sets up the sox and
     * pitch effects, gives both mixers two buses in mDescription's format, and connects mixer1 to
     * the speaker and mixer to the encoder. mixerFrameSize and the fifos are derived last.
     */
    void configRealTime() {
        decoder.setFinishListener(flistener);
        decoder.setDecodeListener(decodeListener);
        mixer.setFinishListener(flistener);
        speaker.setFinishListener(flistener);
        encoder.setFinishListener(flistener);
        encoder.setInterruptListener(interruptlistener);

        mic.setFinishListener(flistener);

        // add effect while recording
        effect.attachEffect("sox");
        effect.setEffectParam(1);

        soundEffect.attachEffect("pitch");
        soundEffect.setPitch(0);

        mic.attachEffect(effect);
        mic.setRenderCallback(0, micCallback);
        mic.setRecordException(mRecordException);

        mixer1.setOutputStreamFormat(mDescription);
        mixer1.setInputBusNumber(2);
        mixer1.setRenderCallback(0, mix1Callback);
        mixer1.setRenderCallback(1, mix1Callback);

        mixer.setOutputStreamFormat(mDescription);
        mixer.setInputBusNumber(2);
        mixer.setRenderCallback(1, mixCallbackRT);
        mixerFrameSize = mixer.getOutputStreamFormat().getSampleSize();

        mic.setOutputStreamFormat(mDescription);

        speaker.setOutputStreamFormat(mDescription);
        speaker.setInputNode(songBus, mixer1);
        encoder.setInputNode(songBus, mixer);

        latency = mDescription.getByteSize(speaker.getLatency()
                + mic.getLatency());

        latency = mDescription.getByteSize(1000);

        fifo = new AudioWrapBuffer(latency * 10);
        fifo1 = new AudioWrapBuffer(latency * 10);
    }

    /**
     * Creates local audio and video channels with fixed ids and stops any channels held from
     * before. It then starts the shared manager; with needcheck it also starts the local file
     * immediately.
     */
    public void initRtmpClient(boolean needcheck) throws Exception {

        LocalAudioPubChannel audio = new LocalAudioPubChannel("local", null);
        audio.setSid(0);
        audio.setCid(6);

        LocalVideoPubChannel video = new LocalVideoPubChannel("local", null);
        video.setOutQuality(-1, 0);
        video.setSid(0);
        video.setCid(6);

        RtmpClientManager2 mu = RtmpClientManager2.getInstance();

        ULog.d("luolei", "audiochannel sid: " + audio.getSid() + "; cid: "
                + audio.getCid());
        if (mAudioInput != null) {
            mAudioInput.stop();
            mAudioInput = null;
        }

        audio.updateManager(mu);
        mAudioInput = audio;
        audio.startChannel();

        ULog.d("luolei", "videochannel sid: " + video.getSid() + "; cid: "
                + video.getCid());
        if (mVideoInput != null) {
            mVideoInput.stop();
            mVideoInput = null;
        }

        video.updateManager(mu);
        mVideoInput = video;

        video.startChannel();

        mu.startManager();
        if (needcheck) {
            startLocalFile();
        }
    }

    /**
     * The source depends on status: Recording publishes inputVideoPath, Saving publishes
     * audioFilePath, and any other status publishes mixedSong's file as audio.
     */
    private void startLocalFile() {
        RtmpClientManager2 mu = RtmpClientManager2.getInstance();
        String loop = mixedSong.getRecordFileURL();
        boolean isAudio = true;
        if (status == SongStudioStatus.Recording) {

            loop = inputVideoPath;
            isAudio = false;
        }

        if (status == SongStudioStatus.Saving) {
            loop = audioFilePath;
            isAudio = false;
        }
        mu.startLocalFile(loop, mWidth, mHeight, mOutWidth, mOutHeight,
                isAudio, mDescription.mSampleRate, 0);
    }

    /**
     * Stops both channels if present, then tells the shared manager to drop its connection and
     * stop the local file.
     */
    public void stopRtmpClient() {
        if (mAudioInput != null) {
            mAudioInput.stop();
        }

        if (mVideoInput != null) {
            mVideoInput.stop();
        }

        RtmpClientManager2.getInstance().stopConnect(-1);
        ULog.d(TAG, "stopLocalFile");
        RtmpClientManager2.getInstance().stopLocalFile();

        ULog.d(TAG, "stopRtmpClient");


    }

    /**
     * Runs startLocalFile off the audio thread, then resumes both encoders that record() paused
     * for slices.
     */
    private class startRtmpTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            startLocalFile();
            encoder.resumePush();
            videoencoder.resumePush();
            return null;
        }

    }

    @Override
    public boolean isPlaying() {
        return speaker.isPlaying();
    }

    FileOutputStream mFile = null;
    FileOutputStream mFile2 = null;
    FileOutputStream mFile3 = null;

    private void closeFile(FileOutputStream file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void closeFile() {
        closeFile(mFile);
        closeFile(mFile2);
        closeFile(mFile3);
    }

    /**
     * The parameter shadows the field. From Recording or Paused it stops publishing and every
     * recording node, passing 1 to encoder.stop for stop() and 0 for retry(). Status is set to
     * Stopped only when imStop is true, so stop() leaves that change to flistener.
     */
    private void stop(boolean imStop) {
        ULog.d(TAG, "status " + status + " imstop " + imStop);
        SongStudioStatus prevStatus = status;

        closeFile();
        switch (prevStatus) {
            case Saving:
                break;
            case Previewing:
                speaker.stopNode();
                break;
            case Recording:
            case Paused:

                ULog.d(TAG, "prevStatus: Recording ;; stoprtmpclient()");
                stopRtmpClient();
                speaker.stopNode();
                decoder.stopNode();
                mic.stopNode();
                if (!imStop) {
                    encoder.stop(1);
                } else {
                    encoder.stop(0);
                }

                videoencoder.stopNode();

                mAudioInput.stop();

                break;
        }
        if (imStop) {
            status = SongStudioStatus.Stopped;
        }
    }

    @Override
    public void stop() {
        ULog.d(TAG, "luolei localvideoSong stop");

        stop(false);
    }

    /**
     * Stops with imStop set, swaps in a fresh reverb effect and records again.
     */
    @Override
    public void retry() {
        stop(true);
        effect = new AudioEffect();
        effect.attachEffect("reverb");
        record();
    }

    public void prepareForPlay() {

        speaker.prepare();
        decoder.prepare();
    }

    /**
     * Plays a file straight from the decoder into the speaker, bypassing both mixers; this
     * replaces the speaker's input that configRealTime connected to mixer1.
     */
    public void play(String fileurl) {
        status = SongStudioStatus.Previewing;

        decoder.prepare();
        decoder.setDataSource(fileurl, mDescription);

        speaker.setOutputStreamFormat(mDescription);
        speaker.setInputNode(songBus, decoder);
        speaker.prepare();
        decoder.startNode();
        speaker.startNode();
    }

    /**
     * Previewing and Saving put the effect on the stub, while any other status puts it on the mic.
     * The mic's own effect switch follows the flag in every case.
     */
    public void enableEffect(boolean enable)
    {
        AudioNode node = null;
        switch (status) {
            case Previewing:
            case Saving:
                node = stub;
                break;
            default:
                node = mic;
                break;
        }
        EffectEnable = enable;
        if (enable) {
            node.attachEffect(effect);
        } else {
            node.attachEffect(null);
        }

        mic.enableEffect(enable);
    }

    /**
     * In the voice-bus branch, when recording with the stored preference enabled, both mixers stay
     * at 1.0 and only the mic applies the volume, so it is not applied twice. In every other case
     * all three nodes get the volume.
     */
    private void setVolume(int bus, float volume) {
        if(bus != recordBus){
            mixer.setInputVolume(bus, volume);
            mixer1.setInputVolume(bus, volume);
            mic.setInputVolume(bus, volume);
        }else{
            if(status==SongStudioStatus.Recording &&
                    PreferencesUtils.loadPrefBooleanWriteable(KShareApplication.getInstance(), "vivo_karaoke", false)){
                mixer.setInputVolume(bus, 1.0f);
                mixer1.setInputVolume(bus, 1.0f);
                mic.setInputVolume(bus, volume);
            }else{
                mixer.setInputVolume(bus, volume);
                mixer1.setInputVolume(bus, volume);
                mic.setInputVolume(bus, volume);
            }
        }

    }

    @Override
    public void setStudioVolume(int bus, float volume) {
        setVolume(bus, volume);

        ULog.out("SongStudio", "bysNum:" + bus+"   volume:" + volume);
    }

    /**
     * Turns effects on before setting the parameter, so choosing an effect also enables it.
     */
    @Override
    public void setEffectByName(int pname) {
        mPname = pname;
        enableEffect(true);
        effect.setEffectParam(pname);

        mic.setEffectParam(pname);
        ULog.d("luoleisetEffectParam", "setEffectParam: " + pname);
    }

    @Override
    public void setEffectEnable(boolean enabled) {
        enableEffect(enabled);
    }

    /**
     * Before any mic frames are counted it reports the decoder's duration in seconds times 1000;
     * afterwards it reports the time of the recorded frames.
     */
    @Override
    public long getDuration() {
        long duration = 0;
        if (totalFrame == 0)
            duration = (long) (decoder.getDuration() * 1000);
        else
            duration = mDescription.getMillsByFrame(totalFrame);
        return duration;
    }

    // crops an outW x outH window out of a YUV420 frame and rotates it
    private byte[] cutYUV420(byte[] data, int stride, int height, int outW,
                             int outH, int rotation, long progress) {
        // The window starts at a column given by progress as a percent of stride; e.g. stride 640
        // and progress 25 give offset 160, and for 270 or 180 the offset is mirrored to
        // 640-360-160=120. The output holds outH luma rows followed by outH/2 rows from the chroma
        // plane that starts at stride*height.
        int size = stride * height;
        int fsize = outW * outH;
        int outSize = (int) (1.5 * fsize);
        byte[] destfilter = new byte[outSize];

        int offset = (int) (stride * progress / 100);
        if (rotation == 270 || rotation == 180) {
            offset = stride - outW - offset;
            if (offset < 0)
                offset = 0;
        }
        for (int i = 0; i < outH; i++) {
            System.arraycopy(data, i * stride + offset, destfilter, i * outW,
                    outW);
        }
        for (int i = 0; i < outH / 2; i++) {
            System.arraycopy(data, i * stride + size + offset, destfilter, i
                    * outW + fsize, outW);
        }

        // Only 90 and 270 rotate; 180 and 0 return the crop as it is.
        switch (rotation) {
            case 90:
                destfilter = YUVUtils.yuv_rotate_90(destfilter, outW, outH);
                break;
            case 270:
                destfilter = YUVUtils.yuv_rotate_270(destfilter, outW, outH);
                break;
        }
        return destfilter;
    }

    private byte[] processVideoData(byte[] data, int stride, int height,
                                    int rotation, long progress) {
        byte[] dest;

        // Always crops a 360x480 window.
        dest = cutYUV420(data, stride, height, 360, 480, rotation, progress);

        return dest;
    }

    long lastPlayTime = 0;

    /**
     * Lower bound in milliseconds on the gap between pushed video frames.
     */
    private static long MIN_DELAY_TIME = 28;

    /**
     * Only while recording. Each frame is stamped with the speaker's total playback time and
     * pushed only when that time exceeds the last push by more than the larger of 28 ms and the
     * encoder's minimum. For example, with a last push at 1000, a frame at 1020 is dropped and one
     * at 1030 is pushed. Every frame still goes to the preview view.
     */
    public void pushVideoData(byte[] data, int size, int w, int h,
                              int rotation, long time, boolean onlyKey) {
        byte[] dest = null;

        if (videoencoder == null || status != SongStudioStatus.Recording)
            return;

        int destSize = size;
        dest = new byte[destSize];
        if (!onlyKey) {
            System.arraycopy(data, 0, dest, 0, size);
        } else {
            System.arraycopy(data, 0, dest, 0, size);
        }
        long timeInEncoder = getTotalPlaybackTime();

        long minDealyTime = 0;
        minDealyTime = MIN_DELAY_TIME > videoencoder.getMinDealyTime() ? MIN_DELAY_TIME
                : videoencoder.getMinDealyTime();

        if ((timeInEncoder - lastPlayTime) > minDealyTime) {
            videoencoder.pushVideo(dest, timeInEncoder, onlyKey);
            lastPlayTime = timeInEncoder;
            ULog.d(TAG, "push video: " + timeInEncoder);
        } else {
            ULog.d(TAG, "drop video: " + timeInEncoder);
        }

        if (mPlayView != null) {
            int previewHeight = 480;
            int previewWidth = 360;
            mPlayView.drawFrame(previewHeight, previewWidth, dest);

        }

    }

    public byte[] getPauseData() {
        if (videoencoder != null) {
            return videoencoder.getPauseHolder();
        }
        return null;
    }

    @Override
    public long getCurrentPlaybackTime() {
        return speaker.getCurrentPlaybackTime();
    }

    @Override
    public long getTotalPlaybackTime() {
        return speaker.getTotalPlaybackTime();
    }

    /**
     * Subtracts the delayBeginMic lead-in, so lengths count from the slice start.
     */
    public long getSongRosLength() {
        if (songRos != null) {
            try {
                return songRos.length() - mDescription.getByteSize(delayBeginMic);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Also relative to the slice start; the result is negative while playback is still inside the
     * lead-in.
     */
    @Override
    public long getSongRosPointer() {
        if (songRos != null) {
            try {
                return songRos.getFilePointer()
                        - mDescription.getByteSize(delayBeginMic);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public long getRecordRosLength() {
        if (recordRos != null) {
            try {
                return recordRos.length();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public long getRecordRosPointer() {
        if (recordRos != null) {
            try {
                return recordRos.getFilePointer();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Milliseconds of voice written so far during save.
     */
    public double getSavingProgress() {
        return mDescription.getMillsByFrame(savedFrame);
    }

    @Override
    public boolean ChangeSong(Song song) {
        return false;
    }

    /**
     * Seeks the decoder, which affects recording, not file playback.
     */
    public void seek(double toTime) {
        decoder.seek(toTime);
    }

    @Override
    public void setDelayTime(int time) {

    }

    /**
     * Pending byte position for mix1Callback; it starts at -1 and is reset to 0 once applied.
     */
    private int seekPos = -1;
    private volatile boolean seekPending = false;

    /**
     * Stores the position that mix1Callback applies to both files.
     */
    public void setSeekPos(int seek) {
        // Negatives clamp to 0, which mix1Callback applies only when seekToPosition set it.
        seekPos = seek < 0 ? 0 : seek;
    }

    public int getSeekPos() {
        return seekPos;
    }

    /**
     * Targets past the voice file's end are clamped to its length. The delayBeginMic lead-in is
     * then added, because the files begin before the slice start; e.g. toPos 1000 with an
     * 8000-byte lead-in gives 9000. The AudioTrack is flushed so audio queued from the old
     * position is dropped.
     */
    public int seekToPosition(int toPos) {
        try {
            if (recordRos != null) {
                if (toPos + totalDelayPos > recordRos.length()) {
                    toPos = (int) recordRos.length();
                    setSeekPos(toPos);
                } else if (toPos + totalDelayPos < 0) {
                    // positions before the start are not applied
                } else {
                    setSeekPos(toPos);
                }

                setSeekPos(seekPos + mDescription.getByteSize(delayBeginMic));
                seekPending = true;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null != speaker && null != speaker.mPlayer
                && speaker.mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {

            speaker.mPlayer.flush();

        }
        ULog.d(TAG,
                "inner songstudio real seek to time:"
                        + getMillsByByte(getSeekPos()));
        return getSeekPos();
    }

    @Override
    public int seekToMillsec(long currentMills) {
        // Converts milliseconds to a byte position in mDescription's format.
        return seekToPosition(mDescription.getByteSize(currentMills));
    }

    /**
     * Returns the speaker's AudioTrack only when it is initialised; otherwise null.
     */
    public AudioTrack getSpearkAudioTrack() {
        if (null != speaker && null != speaker.mPlayer
                && speaker.mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
            return speaker.mPlayer;
        }
        return null;
    }


    /**
     * Works only while recordRos is open. It stores the delay, derives totalDelayPos from the sum
     * with initDelayTime, and moves the voice file to the song pointer plus that offset, clamped
     * at 0 and rounded down to 4 bytes. For example, song pointer 1000 and offset 503 give 1503,
     * which rounds down to 1500.
     */
    @Override
    public void setDelay(long totalDelayTime, boolean isAdjustAecDelay) {
        ULog.d("luoleiSongStudio",
                "set Delay call " + recordRos);
        if (recordRos != null) {
            this.totalDelayTime = totalDelayTime;
            allDelayTime = this.totalDelayTime + initDelayTime;
            totalDelayPos = mDescription.getByteSize(allDelayTime);

            ULog.d("luoleiSongStudio", "seek totalDelayPos :" + totalDelayPos);
            ULog.d("luoleiSongStudio", "seekDelayTime :" + totalDelayTime);
            ULog.d("luoleiSongStudio", "totalDelayTime :" + (totalDelayTime));
            ULog.d("luoleiSongStudio", "initDelayTime: "
                    + initDelayTime);
            ULog.d("luoleiSongStudio", "allDelayTime: "
                    + allDelayTime);

            try {
                synchronized (recordRos) {
                    ULog.d("luoleiSongStudio",
                            "current: " + songRos.getFilePointer());
                    long skipBytes = songRos.getFilePointer() + totalDelayPos;
                    if (skipBytes < 0) {
                        recordRos.seek(0);
                    } else {
                        recordRos.seek(skipBytes / 4 * 4);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setSkipTime(long skipTime) {
    }

    /**
     * Shifts the pitch of the decoded song and notifies pitchListener.
     */
    @Override
    public void setPitch(int pitch) {
        if (soundEffect != null) {
            soundEffect.setPitch(pitch);
            if (pitchListener != null) {
                pitchListener.OnChange(pitch);
            }

        }
    }

    /**
     * Status changes before the nodes pause, which lets mixCallbackRT's wait loop end and stops a
     * short read from halting the mic and speaker.
     */
    @Override
    public void pause() {
        if (status != SongStudioStatus.Recording)
            return;

        status = SongStudioStatus.Paused;
        encoder.pause();
        videoencoder.pause();
        mic.pause();
        speaker.pause();

    }

    /**
     * Only from Paused; the mic and speaker resume before the encoders.
     */
    @Override
    public void resume() {
        if (status != SongStudioStatus.Paused)
            return;

        status = SongStudioStatus.Recording;
        mic.resume();
        speaker.play();

        encoder.resume();
        videoencoder.resume();
    }

    @Override
    public boolean isSinging() {
        // Reports singing when the mic's getVice value is above 2.
        int ret = mic.getVice();
        ULog.d("isSinging", "ret: " + ret);
        return (ret > 2);
    }

    @Override
    public void setSystemVolume(float v) {

    }


    /**
     * Only stored by its setter.
     */
    private boolean attachTheme = false;

    public void setAttachTheme(boolean attachTheme) {
        this.attachTheme = attachTheme;
    }

}
