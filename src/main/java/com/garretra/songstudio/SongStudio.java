/*
 * Runs a singing session: it plays a backing track through the speaker while capturing the
 * microphone, previews the captured vocal against the track, and mixes both into an encoded file.
 * Audio moves through a graph of nodes that pull from each other. For playback, the decoder and
 * either the mic or a stub feed mixer1, which feeds the speaker. For saving, the decoder and the
 * stub feed mixer, which feeds the encoder. Recorded PCM goes through two PreviewByteBuffers into
 * recordRos, and stubCallback reads the same file back, shifted by totalDelayPos and, in slice
 * mode, by delayBeginMic. The status field, read by the render callbacks the nodes invoke, selects
 * what each callback does; delay changes and seeks are posted to mHandler, and destroy must come
 * last because it nulls the nodes.
 */
package com.garretra.songstudio;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.orhanobut.logger.Logger;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;

public class SongStudio extends BaseSongStudio {
    public static final String TAG = "SongStudio";
    /**
     * Message codes for mHandler: DELAY_MSG carries a delay in arg1 for setDelayByMsg, and
     * SEEK_TO_POSITION carries a byte position in arg1 for seekToPosition.
     */
    private static final int DELAY_MSG = 10004;
    private static final int SEEK_TO_POSITION = 10005;
    /**
     * Byte offset applied to the recorded vocal when it is read back, derived in setDelayByMsg
     * from allDelayTime. A negative value delays the vocal by prefilling fifo1 with zeros; a
     * positive value skips that many bytes of the file.
     */
    private long totalDelayPos;
    /**
     * Recorded vocal PCM file. record opens it read-write; preview, preview2 and save reopen it
     * read-only; the finish listener closes it when a session completes.
     */
    private RandomAccessFile recordRos = null;

    /**
     * Two staging buffers that both write to recordRos; micCallback alternates between them via
     * recordBufferBus1, and saveBuffer drains both.
     */
    private PreviewByteBuffer recordBuffer1 = null;
    private PreviewByteBuffer recordBuffer2 = null;

    private FFAudioDecoder decoder = new FFAudioDecoder();
    private FFAudioDecoder saveDecoder = new FFAudioDecoder();
    private FFAudioEncoder encoder = new FFAudioEncoder();

    protected AudioNodeSpeaker speaker = new AudioNodeSpeaker();
    /**
     * mixer combines the backing track on bus 0 with the vocal on bus 1 for the encoder during
     * save; mixer1 combines the same buses for the speaker.
     */
    private AudioNodeMixer mixer = new AudioNodeMixer();
    private AudioNodeMixer mixer1 = new AudioNodeMixer();
    private AudioNodeMic mic = new AudioNodeMic(1024 * 8);
    /**
     * Takes the mic's place on the vocal bus when the vocal comes from recordRos instead of the
     * microphone; its data comes from stubCallback.
     */
    private AudioNodeStub stub = new AudioNodeStub();

    private String mRecordFilePath = BaseSongStudio.RecordFilePath;
    private String mBzFilePath = null;
    boolean isHeadPhone = false;
    /**
     * Set from the isChorus constructor argument; when false, the live mic is never routed to the
     * speaker.
     */
    boolean isRealTime = false;
    /**
     * Milliseconds stored by setSkipTime and applied in record: a positive value is converted to
     * skipFrame, and a negative value prefills fifo1 with that much zero data.
     */
    long skipTime = 0;
    boolean isTimeAdjusted = false;
    long totalFrame = 0;
    long savedFrame = 0;
    long skipFrame = 0;
    boolean imStop = true;// 立即停止状态
    /**
     * Input bus indices shared by both mixers: bus 0 carries the decoded backing track and bus 1
     * the vocal.
     */
    public final static int recordBus = 1;
    public final static int songBus = 0;
    /**
     * effect is the voice effect attached as "sox" and placed on the mic or the stub; soundEffect
     * is the pitch effect that enablePitch places on the decoder.
     */
    AudioEffect effect = new AudioEffect();
    AudioEffect soundEffect = new AudioEffect();
    int latency = 0;

    /**
     * Byte FIFOs used by mixCallbackRT and stubCallback: fifo serves the song bus and fifo1 the
     * vocal bus, where leading zeros shift the vocal later.
     */
    AudioWrapBuffer fifo;
    AudioWrapBuffer fifo1;

    /**
     * Bytes per frame of the mixer output, set once in configRealTime. The callbacks multiply
     * frame counts by it to get byte counts; for example, with a 4-byte frame, 1024 frames means
     * 4096 bytes.
     */
    int mixerFrameSize = 0;

    /**
     * Selects which of recordBuffer1 and recordBuffer2 micCallback fills next.
     */
    protected boolean recordBufferBus1 = true;
    protected boolean songBufferBus1 = true;

    static {
        // Native audio libraries are loaded once, when the class is initialized, before any
        // instance builds its nodes.
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_jni");
    }

    /**
     * 实例化SongStudio
     *
     * @param singleSong    歌曲信息
     * @param recordPath    伴奏文件路径
     * @param srcPath       录音文件存储路径
     * @param isChorus      是否为实时模式
     * @param streamDespcrt 流描述
     */
    public SongStudio(Song singleSong, String recordPath, String srcPath,
            boolean isChorus, StreamDescription streamDespcrt) {
        // Every other constructor ends here. It stores the paths, falls back to sd_44K when no
        // stream description is given, clones the song so mixedSong can supply the encoder's
        // output path, and then wires the node graph.
        song = singleSong;
        mBzFilePath = recordPath;
        mRecordFilePath = srcPath;
        isRealTime = isChorus;
        if (streamDespcrt != null) {
            mDescription = streamDespcrt;
        } else {
            mDescription = sd_44K;
        }

        try {
            // If cloning fails, an empty Song is used instead, and its getRecordFileURL decides
            // the encoder output.
            mixedSong = (Song) singleSong.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            mixedSong = new Song();
        }
        ULog.d(TAG, "record_file_path:" + mRecordFilePath);
        configRealTime();
    }

    @Override
    public void setSkipTime(long time) {
        // Only stored here; record reads it when setting up the vocal offset.
        skipTime = time;
    }

    @Override
    public double getCurrentPitch() {
        return mic.getCurrentPitch();
    }

    @Override
    public void onValueChanged(String key, Object value) {
        // Reacts only while recording; a "headphone" value must be a Boolean or the cast throws.
        if (status == SongStudioStatus.Recording) {
            if (key.equals("headphone")) {
                isHeadPhone = (Boolean) value;
                // changeVoicePlayBack gets 1 with headphones and 0 without.
                if (isHeadPhone) {
                    mic.changeVoicePlayBack(1);
                } else {
                    mic.changeVoicePlayBack(0);
                }
                // 非实时模式关闭耳返
                if (!isRealTime) {
                    mixer1.disableBus(recordBus, true);
                    return;
                }
                // In real-time mode the mic reaches the speaker only with headphones on; for
                // example, unplugging disables bus 1 on mixer1.
                if (!isHeadPhone) {
                    mixer1.disableBus(recordBus, true);
                } else {
                    mixer1.disableBus(recordBus, false);
                }
            }

        }
    }

    /**
     * Builds the node graph once per instance. It must run before record, because it installs the
     * callbacks and creates the FIFOs that every later method clears or reads.
     */
    void configRealTime() {
        decoder.setFinishListener(flistener);
        mixer.setFinishListener(flistener);
        speaker.setFinishListener(flistener);
        encoder.setFinishListener(flistener);
        mic.setFinishListener(flistener);
        effect.attachEffect("sox");
        soundEffect.attachEffect("pitch");
        soundEffect.reset();
        setPitch(0);

        // mixer1 feeds the speaker, and while recording both of its buses go through mix1Callback.
        mixer1.setOutputStreamFormat(mDescription);
        mixer1.setInputBusNumber(2);

        mic.setRenderCallback(0, micCallback);
        mic.setRecordException(mRecordException);

        mixer1.setRenderCallback(songBus, mix1Callback);
        mixer1.setRenderCallback(1, mix1Callback);

        mixer.setOutputStreamFormat(mDescription);
        mixer.setInputBusNumber(2);
        // Only bus 1 of the encoder mixer gets mixCallbackRT here; save later sets both of mixer's
        // callbacks to null.
        mixer.setRenderCallback(recordBus, mixCallbackRT);
        mixerFrameSize = mixer.getOutputStreamFormat().getSampleSize();

        mic.setOutputStreamFormat(mDescription);
        speaker.setOutputStreamFormat(mDescription);
        speaker.setInputNode(0, mixer1);
        encoder.setInputNode(0, mixer);
        latency = mDescription.getByteSize(speaker.getLatency()
                + mic.getLatency());
        latency = mDescription.getByteSize(1000);
        // Each FIFO holds ten times mDescription.getByteSize(1000) bytes.
        fifo = new AudioWrapBuffer(latency * 10);
        fifo1 = new AudioWrapBuffer(latency * 10);

    }

    /**
     * 构造函数；指定歌曲，默认44100、实时模式；
     *
     * @param singleSong 歌曲信息
     */
    public SongStudio(Song singleSong) {
        // Defaults to real-time mode.
        this(singleSong, true);
    }

    /**
     * 构造函数
     *
     * @param singleSong 歌曲信息
     * @param isChorus   是否为实时模式
     */
    public SongStudio(Song singleSong, boolean isChorus) {
        // Uses the sd_44K stream description.
        this(singleSong, isChorus, sd_44K);
    }

    /**
     * 构造函数， 指定可以唱歌的录音的描述
     *
     * @param singleSong 歌曲信息
     * @param isChorus   是否为实时模式
     * @param mDescription  流描述
     */
    public SongStudio(Song singleSong, boolean isChorus, StreamDescription mDescription) {
        // The backing track path is singleSong.fileURL and the recording goes to RecordFilePath.
        this(singleSong, singleSong.fileURL, RecordFilePath, isChorus, mDescription);
    }

    /**
     * 构造函数
     *
     * @param singleSong 歌曲信息
     * @param recordPath 录音文件存储路径
     * @param isChorus   是否为实时模式
     * @param mDescription  流描述
     */
    public SongStudio(Song singleSong, String recordPath, boolean isChorus, StreamDescription mDescription) {
        // Same as above, but with a caller-chosen recording path.
        this(singleSong, singleSong.fileURL, recordPath, isChorus, mDescription);
    }

    @Override
    public void record() {
        // Starts a fresh take: deletes the previous PCM files, opens a new recording file, starts
        // the backing-track decoder, routes the mic into mixer1 and starts the speaker; the mic
        // itself starts only on the speaker's first marker. Clearing callRetry keeps the finish
        // listener from calling record again.
        callRetry = false;
        try {
            File oldpcm = new File(songPcmFilePath);
            if (oldpcm.exists()) {
                oldpcm.delete();
            }
            File olddat = new File(mRecordFilePath);
            if (olddat.exists()) {
                olddat.delete();
            }
            // Both staging buffers share this file, so their contents land in one stream in the
            // order they are flushed. If opening fails, the buffers stay null and micCallback
            // stores nothing.
            recordRos = new RandomAccessFile(mRecordFilePath, "rw");
            recordBuffer1 = new PreviewByteBuffer(1024 * 500, recordRos);
            recordBuffer2 = new PreviewByteBuffer(1024 * 500, recordRos);

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        status = SongStudioStatus.Recording;
        ULog.d(TAG, "status: " + status + "; record");

        // 非实时模式关闭耳返
        if (!isRealTime) {
            mixer1.disableBus(recordBus, true);
        }

        // Clearing drops leftovers from an earlier preview or save before the skip prefill below.
        fifo.clear();
        fifo1.clear();

        speaker.setFinishListener(flistener);
        totalFrame = 0;
        mixer1.setInputNode(songBus, decoder);
        // Recording always uses the backing track, never the "_original" file that getFileURL may
        // choose.
        decoder.setDataSource(song.fileURL, mDescription);
        decoder.reset();

        // 变调
        if (soundEffect != null) {
            soundEffect.reset();
        }
        setPitch(mPitch);
        // In slice mode the decoder plays only from sliceBegin to sliceEnd, and delayBeginMic
        // takes mStartDelay, which preview, save and the length getters later skip in the file.
        if (isSlice) {
            decoder.setStartEndTime(sliceBegin, sliceEnd);
            delayBeginMic = mStartDelay;
        } else {
            decoder.setStartEndTime(-1, -1);
            delayBeginMic = 0;
        }
        decoder.startNode();
        // The output path is set now, but only save starts the encoder.
        encoder.setFile(mixedSong.getRecordFileURL(), mDescription);

        mic.setRecordException(mRecordException);
        mic.reset();
        // Reapplies the last effect choice; status is already Recording, so the effect goes on the
        // mic rather than the stub.
        enableEffect(EffectEnable);
        stub.attachEffect(null);

        if (status == SongStudioStatus.Previewing
                || status == SongStudioStatus.Stopped) {
            return;
        }
        mixer1.setInputNode(recordBus, mic);

        // For example, skipTime = -300 puts 300 ms worth of zero bytes in fifo1, so the vocal read
        // through that FIFO starts 300 ms later.
        if (skipTime > 0) {
            skipFrame = mDescription.getSamples(skipTime);
        } else if (skipTime < 0) {
            int bytes = mDescription.getByteSize(-skipTime);
            byte[] buffer = new byte[bytes];
            fifo1.write(buffer, bytes);
        }
        ULog.d(TAG, "skipTime: " + skipTime);
        // Lets micCallback start storing mic data.
        isReady = true;

        // The speaker starts before the mic so that the marker callback below can start the mic in
        // step with playback.
        speaker.prepare();
        mic.prepare();
        // 耳返启动
        speaker.startNode();
        mixer.setFinishListener(flistener);
        encoder.setFinishListener(flistener);

        // frame is the speaker's first marker position, and cutBuffer gets it right after the mic
        // starts; nothing happens if a preview or stop has already taken over.
        speaker.setOnMarkerListen(new AudioNodeSpeaker.onMarkerListen() {

            @Override
            public void onMarkerFirst(int frame) {
                if (status == SongStudioStatus.Previewing
                        || status == SongStudioStatus.Stopped) {
                    return;
                }

                mic.startNode();
                mic.cutBuffer(frame);
            }

        });

        // Reattaches the finish listeners that cleanListen may have cleared during an earlier
        // preview or save.
        initAllListen();

    }

    @Override
    public void saveBuffer() {
        // Flushes both staging buffers into recordRos. flip switches each buffer to reading, the
        // channel writes from its current position, and clear in finally empties the buffer even
        // when the write throws. seek calls this before truncating the file.
        try {
            if (recordBuffer1 != null) {
                ((Buffer) recordBuffer1.getByteBuffer()).flip();
                try {
                    recordRos.getChannel().write(recordBuffer1.getByteBuffer());
                } finally {
                    ((Buffer) recordBuffer1.getByteBuffer()).clear();
                }
            }
            if (recordBuffer2 != null) {
                ((Buffer) recordBuffer2.getByteBuffer()).flip();
                try {
                    recordRos.getChannel().write(recordBuffer2.getByteBuffer());
                } finally {
                    ((Buffer) recordBuffer2.getByteBuffer()).clear();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isWritingByteBuffer() {
        // True while either staging buffer reports it is writing; false when record never created
        // them.
        if (recordBuffer1 != null && recordBuffer2 != null) {
            return recordBuffer1.isWriting || recordBuffer2.isWriting;
        } else {
            return false;
        }
    }

    /**
     * When set, previews play "<fileURL>_original" if that file exists.
     */
    private boolean use_orig = false;
    /**
     * Set by retry so that the finish listener starts a new record once the stop completes; record
     * resets it.
     */
    boolean callRetry = false;

    public void useOrig(boolean orig) {
        this.use_orig = orig;
    }

    private String getFileURL() {
        // Saving always uses the backing track. Otherwise use_orig picks the "_original" file if
        // it exists, for example "a.mp3_original" next to "a.mp3", and falls back to song.fileURL.
        if (status == SongStudioStatus.Saving) {
            return song.fileURL;
        } else {
            if (use_orig) {
                String origFile = song.fileURL + "_original";
                File f = new File(origFile);
                if (f.exists()) {
                    return f.getAbsolutePath();
                } else {
                    return song.fileURL;
                }
            } else {
                return song.fileURL;
            }
        }
    }

    /**
     * 开始预览
     */
    @Override
    public void preview() {
        // Plays the recorded vocal from mRecordFilePath against the backing track. It stops the
        // current nodes, reopens the file read-only at the delayBeginMic offset, puts the stub on
        // mixer1's vocal bus and the decoder on its song bus, and restarts the speaker.
        stop(true);
        fifo.clear();
        fifo1.clear();
        if (isSlice) {
            delayBeginMic = mStartDelay;
        } else {
            delayBeginMic = 0;
        }
        // Byte offset of the slice start delay; 0 outside slice mode.
        int delaySize = mDescription.getByteSize(delayBeginMic);
        try {
            if (recordRos != null) {
                recordRos.close();
            }

            // The read-write handle from recording is closed before the file is reopened
            // read-only.
            recordRos = new RandomAccessFile(mRecordFilePath, "r");
            recordRos.getChannel().position(delaySize);
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // Playback time restarts from zero, so the seek bookkeeping is reset.
        hasSeek = false;
        mSeekTime = 0;
        status = SongStudioStatus.Previewing;
        ULog.d(TAG, "status: " + status + "; preview  delayBeginMic:" + delayBeginMic);
        ULog.d(TAG, "preview delayBeginMic: " + delaySize + "  reversal time:" + getMillsByByte(delaySize));
        ULog.d(TAG, "preview : " + delaySize);

        if (effect != null) {
            effect.reset();
        }

        enableEffect(EffectEnable);
        // enableEffect put the effect on the stub because status is Previewing; this line detaches
        // it from the mic.
        mic.attachEffect(null);

        mixer1.setInputNode(recordBus, stub);
        stub.setRenderCallback(recordBus, stubCallback);
        mixer1.disableBus(recordBus, false);

        // mix1Callback is removed from both buses of mixer1 for preview.
        mixer1.setRenderCallback(songBus, null);
        mixer1.setRenderCallback(1, null);

        mixer1.setInputNode(songBus, decoder);

        speaker.flush();
        speaker.setOutputStreamFormat(mDescription);
        speaker.setInputNode(0, mixer1);

        ULog.d(TAG, "bzFile:" + getFileURL());
        decoder.setDataSource(getFileURL(), mDescription);

        if (isSlice) {
            // The decoder starts delayBeginMic later than sliceBegin, in seconds, to match the
            // file position set above; for example, sliceBegin 30 with delayBeginMic 2000 starts
            // it at 32.0.
            decoder.setStartEndTime(sliceBegin + (float) (delayBeginMic / 1000.0), sliceEnd);
        } else {
            decoder.setStartEndTime(-1, -1);
        }

        decoder.reset();

        // 变调
        if (soundEffect != null) {
            soundEffect.reset();
        }
        setPitch(mPitch);
        decoder.startNode();
        try {
            // The decoder runs for 200 ms before the speaker starts pulling; the calling thread is
            // blocked meanwhile.
            Thread.sleep(200);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // The finish listeners are removed so that the end of playback does not run the stop and
        // save bookkeeping.
        cleanListen();
        speaker.prepare();
        speaker.startNode();
        ULog.d(TAG, "preview totaldealyTime: " + totalDelayTime + " isPlaying：" + speaker.isPlaying());
        // A nonzero delay is reapplied through mHandler, so it takes effect after this method
        // returns, once the speaker is playing.
        if (totalDelayTime!=0 || initDelayTime!=0) {
            setDelay(totalDelayTime, true);
        }

    }

    /**
     * 开始预览
     */
    @Override
    public void preview2() {
        // Same flow as preview, except that the vocal is read from "<songs dir><uid>_rec.pcm"
        // instead of mRecordFilePath.
        stop(true);
        fifo.clear();
        fifo1.clear();
        if (isSlice) {
            delayBeginMic = mStartDelay;
        } else {
            delayBeginMic = 0;
        }
        int delaySize = mDescription.getByteSize(delayBeginMic);
        try {
            if (recordRos != null) {
                recordRos.close();
            }
            recordRos = new RandomAccessFile(CommonUtil.getSongsDir()
                    + song.uid + "_rec.pcm", "r");
            recordRos.getChannel().position(delaySize);
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        hasSeek = false;
        mSeekTime = 0;
        status = SongStudioStatus.Previewing;
        ULog.d(TAG, "status: " + status + "; preview");
        ULog.d(TAG, "preview delayBeginMic: " + delaySize);

        if (effect != null) {
            effect.reset();
        }

        enableEffect(EffectEnable);
        mic.attachEffect(null);

        mixer1.setInputNode(recordBus, stub);
        stub.setRenderCallback(recordBus, stubCallback);
        mixer1.disableBus(recordBus, false);

        mixer1.setRenderCallback(songBus, null);
        mixer1.setRenderCallback(1, null);

        mixer1.setInputNode(songBus, decoder);

        speaker.flush();
        speaker.setOutputStreamFormat(mDescription);
        speaker.setInputNode(0, mixer1);

        decoder.setDataSource(getFileURL(), mDescription);

        if (isSlice) {
            decoder.setStartEndTime(sliceBegin + (float) (delayBeginMic / 1000.0), sliceEnd);
        } else {
            decoder.setStartEndTime(-1, -1);
        }

        decoder.reset();

        // 变调
        if (soundEffect != null) {
            soundEffect.reset();
        }
        setPitch(mPitch);
        decoder.startNode();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        cleanListen();
        speaker.prepare();
        speaker.startNode();
        ULog.d(TAG, "totaldealyTime: " + totalDelayTime);
        if (totalDelayTime!=0 || initDelayTime!=0) {
            setDelay(totalDelayTime, true);
        }

    }

    @Override
    public boolean isPlaying() {
        return speaker != null && speaker.isPlaying();
    }

    @Override
    public void previewPause() {
        // Does nothing while saving. A stopped speaker means playback ended, so the whole preview
        // is rebuilt instead of unpausing.
        if (status == SongStudioStatus.Saving) {
            return;
        }
        if (speaker != null) {
            if (speaker.isStopped()) {
                preview();
            } else {
                speaker.pause();
            }
        }
    }

    @Override
    public void previewPlay() {
        // Same rule as previewPause: ignored while saving, and a stopped speaker rebuilds the
        // preview.
        if (status == SongStudioStatus.Saving) {
            return;
        }
        if (speaker != null) {
            if (speaker.isStopped()) {
                preview();
            } else {
                speaker.play();
            }
        }
    }

    /**
     * 停止录音
     */
    public void stop(boolean isImStop) {
        // While recording or paused, stops the speaker, decoder and mic but leaves status
        // unchanged, so the finish listener that counts those nodes sets Stopped. While
        // previewing, stops the speaker and decoder and falls through. In that case and in any
        // other state, isImStop true sets Stopped.
        ULog.d(TAG, "status "+status+" imstop "+isImStop);
        boolean trueStop = true;
        switch (status) {
            case Paused:
            case Recording:
                ULog.d(TAG, "stop 001");
                speaker.stopNode();
                ULog.d(TAG, "stop 002");
                decoder.stopNode();
                ULog.d(TAG, "stop 003");
                mic.stopNode();
                ULog.d(TAG, "stop 004");
                trueStop = false;
                break;
            case Previewing:
                speaker.stopNode();
                decoder.stopNode();
            default:

                break;
        }
        if (isImStop && trueStop) {
            status = SongStudioStatus.Stopped;
            ULog.d(TAG, "status: " + status + "; stop:"+isImStop);
        }

    }


    @Override
    public void stop() {
        // A plain stop never sets Stopped directly.
        stop(false);
    }

    /**
     * 停止并重录
     */
    @Override
    public void retry() {
        // From Initted it records directly. From Paused or Recording it stops the nodes and lets
        // the finish listener call record once they report finishing. Other states do nothing.
        if (status == SongStudioStatus.Initted) {
            record();
        } else if (status == SongStudioStatus.Paused
                || status == SongStudioStatus.Recording) {
            callRetry = true;
            stop(true);
        }
    }

    /**
     * Same listener set as configRealTime; needed again after cleanListen.
     */
    private void initAllListen() {
        decoder.setFinishListener(flistener);
        mixer.setFinishListener(flistener);
        speaker.setFinishListener(flistener);
        encoder.setFinishListener(flistener);
        mic.setFinishListener(flistener);
    }

    /**
     * The null checks let it run after destroy has cleared the nodes.
     */
    private void cleanListen() {
        if (decoder != null) {
            decoder.setFinishListener(null);
        }
        if (mixer != null) {
            mixer.setFinishListener(null);
        }
        if (speaker != null) {
            speaker.setFinishListener(null);
        }
        if (encoder != null) {
            encoder.setFinishListener(null);
        }
        if (mic != null) {
            mic.setFinishListener(null);
        }
    }

    /**
     * 停止录音并压缩
     */
    @Override
    public void save() {
        // Mixes the recorded vocal with the backing track into mixedSong's record file. It stops
        // everything, reopens the recording read-only, applies delayBeginMic and totalDelayPos,
        // routes the decoder to mixer bus 0 and the stub to bus 1, starts the decoder, and starts
        // the encoder 500 ms later on mHandler.
        finishFlag = 0;
        ULog.d(TAG, "save stop");
        cleanListen();
        stop(true);
        ULog.d(TAG, "save stop end");
        fifo.clear();
        fifo1.clear();
        savedFrame = 0;
        finishFlag = 0;
        status = SongStudioStatus.Saving;
        ULog.d(TAG, "status: " + status + "; totalDealyPos: " + totalDelayPos);
        Logger.d("status: " + status + "; totalDealyPos: " + totalDelayPos);
        // With a quit count of 1, the first finish counted by flistener ends saving; only mixer
        // and encoder get the listener back, in the delayed runnable.
        savingQuitCount = 1;

        mixer.setName("mixer");
        mixer1.setName("mixer1");

        // Skips the slice start delay stored at the head of the file.
        int delayPosition = mDescription.getByteSize(delayBeginMic);
        ULog.d(TAG, "begin save delayPosition :" + delayPosition + "; totalDelayPos: " + totalDelayPos);
        ULog.d(TAG, "seek totalDelayPos :" + totalDelayPos);

        ULog.d(TAG, "totalDelayTime :" + totalDelayTime);
        ULog.d(TAG, "initDelayTime: " + initDelayTime);
        ULog.d(TAG, "allDelayTime: " + allDelayTime);
        ULog.d(TAG, "status: " + status);

        ULog.d(TAG, "mRecordFilePath:" + mRecordFilePath);
        ULog.d(TAG, "song.fileURL:" + song.fileURL);

        Logger.d("begin save delayPosition :" + delayPosition + "; totalDelayPos: "
                + totalDelayPos);
        Logger.d("seek totalDelayPos :" + totalDelayPos);
        Logger.d("totalDelayTime :" + totalDelayTime);
        Logger.d("initDelayTime: " + initDelayTime);
        Logger.d("allDelayTime: " + allDelayTime);
        Logger.d("status: " + status);

        try {
            if (recordRos != null) {
                recordRos.close();
            }

            recordRos = new RandomAccessFile(mRecordFilePath, "r");
            recordRos.getChannel().position(delayPosition);
            // For example, totalDelayPos = -8820 puts 8820 zero bytes in fifo1, so the vocal comes
            // out that much later; +8820 skips 8820 bytes of the file, so it comes out earlier.
            if (totalDelayPos < 0) {
                fifo1.clear();
                int len = (int) -totalDelayPos;
                byte[] buffer = new byte[len];
                fifo1.write(buffer, len);
            } else if (totalDelayPos > 0) {
                fifo1.clear();
                recordRos.skipBytes((int) totalDelayPos);
            }

        } catch (IOException e2) {
            ULog.d(TAG, "IOException:"+e2);
            e2.printStackTrace();
        }

        if (effect != null) {
            effect.reset();
        }

        enableEffect(EffectEnable);
        mic.attachEffect(null);

        // The stub supplies the vocal by reading recordRos in stubCallback; clean empties anything
        // it still holds from preview.
        mixer.setInputNode(1, stub);
        stub.setRenderCallback(1, stubCallback);
        stub.clean();
        mixer.disableBus(1, false);

        // mixer's render callbacks are removed, and the vocal arrives through the stub node
        // instead.
        mixer.setRenderCallback(0, null);
        mixer.setRenderCallback(1, null);

        mixer.setInputNode(0, decoder);
        mixer.disableBus(0, false);
        decoder.reset();
        // Always the backing track here, since getFileURL is not consulted.
        decoder.setDataSource(song.fileURL, mDescription);

        if (isSlice) {
            decoder.setStartEndTime(sliceBegin + (float) (delayBeginMic / 1000.0), sliceEnd);
        } else {
            decoder.setStartEndTime(-1, -1);
        }
        // 变调
        if (soundEffect != null) {
            soundEffect.reset();
        }
        setPitch(mPitch);
        decoder.startNode();

        // The listeners are attached and the encoder started only after 500 ms, on mHandler's
        // thread, while the decoder is already running; save returns before encoding begins.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mixer.setFinishListener(flistener);
                encoder.setFinishListener(flistener);
                encoder.setFile(mixedSong.getRecordFileURL(), mDescription);
                encoder.startNode();
            }
        }, 500);
        ULog.d(TAG, "save staring");
        Logger.d("save staring");
    }

    /**
     * Counts finished decoder, encoder, mic and speaker nodes until it reaches the quit count for
     * the current status.
     */
    int finishFlag = 0;

    /**
     * Counts decoder, encoder, mic and speaker finishes: during saving up to savingQuitCount,
     * otherwise up to 3, and not at all while previewing. On reaching the count it resets,
     * notifies onFinishListener, closes recordRos and any PCM dump files, sets Stopped and, if
     * retry asked for it, starts a new record. For example, after retry during recording, three
     * counted finishes complete the stop.
     */
    AudioNode.FinishListener flistener = new AudioNode.FinishListener() {

        @Override
        public void onFinished(AudioNode node) {
            ULog.d(TAG, "onFinished status = " + status + " :" + node.getClass() + "; savingQuitCount: " + savingQuitCount);
            ULog.d(TAG, "before finishFlag = " + finishFlag + "; quitCount: " + 3);

            int quitCount = 3;

            switch (status) {
                case Saving:
                    quitCount = savingQuitCount;
                    break;
                case Previewing:
                    ULog.d(TAG, "status previewing: return");
                    return;
                case Stopped:
                    quitCount = 3;
                    break;

                default:

                    break;
            }
            AudioNode.AudioNodeType type = node.getType();
            switch (type) {
                case AudioNodeType_Decoder:
                case AudioNodeType_Encoder:
                case AudioNodeType_Mic:
                case AudioNodeType_Speaker:
                    finishFlag++;
                    break;
                default:

                    break;
            }

            ULog.d(TAG, "finishFlag = " + finishFlag + "; quitCount: " + quitCount + "; type: " + type);

            if (finishFlag == quitCount) {
                finishFlag = 0;
                if (onFinishListener != null) {
                    ULog.d(TAG, "Saving onFinishListener status = " + status);
                    onFinishListener.onFinished(SongStudio.this);
                }

                try {
                    if (recordRos != null) {
                        recordRos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Nulled so that later callers see no open file; seekToPosition and
                    // setDelayByMsg check for null.
                    recordRos = null;
                }
                if (saveMicPCM != null) {
                    try {
                        saveMicPCM.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (saveSongPCM != null) {
                    try {
                        saveSongPCM.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                status = SongStudioStatus.Stopped;
                ULog.d(TAG, "status: " + status + "; onFinished");
                // Set by retry; record clears it again.
                if (callRetry) {
                    record();
                }

            }
        }

    };

    /**
     * Render callback for mixer's vocal bus. While saving or paused, it moves a block from
     * recordRos through the bus's FIFO, optionally dumps it, and throttles until the encoder has
     * room and the decoder has buffered enough. While recording, it waits for a full block in the
     * FIFO. In any other state, it reports the full frame count and leaves data untouched.
     */
    AudioNode.RenderCallback mixCallbackRT = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] data, int frames) {
            // fifo serves the song bus and fifo1 the vocal bus, each with its own optional dump
            // file.
            AudioWrapBuffer buffer = bus == songBus ? fifo : fifo1;
            RandomAccessFile saveRos = bus == songBus ? saveSongPCM
                    : saveMicPCM;

            if (status == SongStudioStatus.Saving
                    || status == SongStudioStatus.Paused) {

                int ret = 0;
                try {
                    // Reading into the FIFO first means any zero prefill from a negative delay
                    // comes out before file data.
                    ret = recordRos.read(data, 0, mixerFrameSize * frames);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (ret > 0) {
                    buffer.write(data, ret);
                }
                // ret may fall short of the request at end of file, and it sets the frame count
                // returned.
                ret = buffer.read(data, mixerFrameSize * frames);
                if (saveRos != null) {
                    try {
                        saveRos.write(data, 0, ret);
                    } catch (Exception e) {
                        // 写入失败时忽略
                    }
                }

                int readframes = ret / mixerFrameSize;
                // 解码器状态 6 表示已结束
                while (true) {
                    if (decoder.getStatus() == 6) {
                        break;
                    }
                    if (readframes != frames) {
                        break;
                    }

                    if (encoder.getBufferRemainSize() >= mixerFrameSize
                            * (frames * 5)
                            && decoder.getBufferUsedSize() >= frames * 5) {
                        break;
                    }


                    if (status != SongStudioStatus.Saving) {
                        break;
                    }
                    // delay is one block's duration in ms, and the loop sleeps half of it per
                    // check; for example, a 23 ms block gives 11 ms sleeps.
                    long delay = mixer.getOutputStreamFormat().getMillsByFrame(
                            frames);
                    try {
                        Thread.sleep(delay / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ULog.d(TAG, "encoder buffer mixCallbackRT: "
                            + encoder.getBufferRemainSize());

                }
                ULog.d(TAG, "recordRos readframes: " + readframes
                        + "; frames: " + frames + "; buffers: "
                        + encoder.getBufferRemainSize() + "; min: "
                        + frames * 3 * mixerFrameSize);
                savedFrame += readframes;
                // A short read on the vocal bus sets the decoder to status 3 unless it already
                // reports 6.
                if (readframes < frames) {

                    if (bus == recordBus
                            && decoder.getStatus() != 6) {
                        // 标记解码器即将结束
                        decoder.setStatus(3);
                    }
                }
                return readframes;
            } else if (status == SongStudioStatus.Recording) {
                // Blocks the pulling thread until the FIFO has a full block, or the decoder has
                // ended with less than a block buffered, or recording stops.
                while (true) {
                    if (decoder.getStatus() == 6
                            && decoder.getBufferUsedSize() < mixerFrameSize
                            * frames) {
                        break;
                    }
                    if (buffer.contentSize() >= mixerFrameSize * frames) {
                        break;
                    }
                    if (status != SongStudioStatus.Recording) {
                        break;
                    }
                    long delay = mixer.getOutputStreamFormat().getMillsByFrame(
                            frames);
                    try {
                        Thread.sleep(delay / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                int ret = buffer.read(data, mixerFrameSize * frames);
                int frameRead = ret / mixerFrameSize;
                // A short block while still recording stops the mic and speaker synchronously, and
                // flistener then counts their finishes.
                if (frameRead < frames) {
                    if (status == SongStudioStatus.Recording) {
                        if (mic.isRunning) {
                            mic.syncStop();
                        }
                        speaker.syncStop();
                    }

                }

                return frameRead;
            } else {
                return frames;
            }
        }

    };

    /**
     * Used on both buses of mixer1 until preview removes it. While recording, it passes frames
     * through and stops the mic and speaker when a bus gets no frames after the decoder ended or
     * is about to end. While previewing or saving, bus 1 reads the vocal from recordRos and the
     * song bus returns 0; bytes read become frames, and -1 at end of file becomes 0.
     */
    AudioNode.RenderCallback mix1Callback = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] data, int frames) {
            if (status == SongStudioStatus.Recording) {
                // 解码器已结束(6)或即将结束(3)时停止录音
                if (frames <= 0
                        && (decoder.getStatus() == 6 || decoder
                        .getStatus() == 3)) {

                    if (mic.isRunning) {
                        mic.syncStop();
                    }
                    speaker.syncStop();
                }
                return frames;
            } else if (status == SongStudioStatus.Previewing
                    || status == SongStudioStatus.Saving) {
                if (bus == 1) {

                    try {
                        frames = recordRos.read(data, 0, mixer1.getSampleSize()
                                * frames);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (bus == songBus) {

                    frames = 0;
                }
                if (frames < 0) {
                    frames = 0;
                } else {
                    frames = frames / mixer1.getSampleSize();
                }
                return frames;
            }

            return frames;
        }
    };

    /**
     * Gate for micCallback, set true in record once the node graph and the skip prefill are in
     * place.
     */
    boolean isReady = false;

    /**
     * Receives each captured mic block. Only while recording and ready, it first drops blocks
     * after a seek until hasSkipFrames reaches mSeekDelayFrames, because seek restarts the decoder
     * up to 5 s early. It then offers the block to the active staging buffer and switches buffers
     * when hasCanPut returns false. It returns frames unchanged in every case.
     */
    AudioNode.RenderCallback micCallback = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] buffer, int frames) {
            if (status == SongStudioStatus.Recording && isReady) {
                // For example, seeking to 12000 ms gives a 5000 ms lead-in, and mic blocks are
                // dropped until their frames add up to the frames of 5000 ms.
                if (hasSeek && hasSkipFrames < mSeekDelayFrames) {
                    hasSkipTime += mDescription.getMillsByFrame(frames);
                    hasSkipFrames += frames;
                    ULog.d(TAG, "hasSkipTime: " + hasSkipTime + "; ret: "
                            + frames + "; time: "
                            + mDescription.getMillsByFrame(frames)
                            + "; seekDelay: " + mSeekDelay
                            + "; hasSkipFrames: " + hasSkipFrames
                            + "; seekDelayFrames: " + mSeekDelayFrames);
                    return frames;
                }

                if (recordBufferBus1) {
                    if (recordBuffer1 != null
                            && (!recordBuffer1.hasCanPut(buffer, 0,
                            mixer1.getSampleSize() * frames))) {
                        recordBufferBus1 = false;
                    }

                } else {
                    if (recordBuffer2 != null
                            && (!recordBuffer2.hasCanPut(buffer, 0,
                            mixer1.getSampleSize() * frames))) {
                        recordBufferBus1 = true;
                    }
                }
            }

            return frames;
        }
    };

    /**
     * Supplies the recorded vocal to whichever mixer holds the stub. While saving, it reads from
     * recordRos through fifo1, dumps to saveMicPCM if that is open, throttles against encoder room
     * and decoder buffering, and adds to savedFrame. While previewing, it either carries out a
     * pending seek from seekToPosition or reads one block from the file.
     */
    AudioNode.RenderCallback stubCallback = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] buffer, int frames) {

            if (status == SongStudioStatus.Saving) {
                int ret = 0;
                try {
                    ret = recordRos.read(buffer, 0, mixerFrameSize * frames);
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = 0;
                }
                if (ret > 0) {
                    fifo1.write(buffer, ret);
                }
                // fifo1 may already hold zero bytes from a negative totalDelayPos, and those come
                // out before any file data.
                ret = fifo1.read(buffer, mixerFrameSize * frames);
                if (saveMicPCM != null) {
                    try {
                        saveMicPCM.write(buffer, 0, ret);
                    } catch (Exception e) {
                        // 写入失败时忽略
                    }
                }

                int readframes = ret / mixerFrameSize;
                // Waits while the encoder lacks room for five blocks, or while the decoder, still
                // in status 2, has fewer than five blocks buffered; a short block or a change of
                // status ends the wait.
                while (true) {
                    if (readframes != frames) {
                        break;
                    }
                    // 解码器状态 2 表示正在播放
                    if (encoder.getBufferRemainSize() >= mixerFrameSize
                            * (frames * 5)
                            && (decoder
                            .getBufferUsedSize() >= frames
                            * 5 * mixerFrameSize || decoder
                            .mStatus != 2))
                        break;

                    if (status != SongStudioStatus.Saving) {
                        break;
                    }
                    long delay = mixer.getOutputStreamFormat().getMillsByFrame(
                            frames);
                    try {
                        Thread.sleep(delay / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ULog.d(TAG, "decoder.stats: " + decoder.mStatus);
                    ULog.d(TAG, "encoder buffer: "
                            + encoder.getBufferRemainSize()
                            + "; decoder.getBufferUsedSize: "
                            + decoder.getBufferUsedSize());
                }
                // savedFrame feeds getSavingProgress.
                savedFrame += readframes;

                return readframes;

            } else if (status == SongStudioStatus.Previewing) {
                int ret = mixer1.getSampleSize() * frames;
                // A positive seekPos is a pending seek from seekToPosition. It is carried out
                // here, on the audio pull, and the call returns the full frame count without
                // reading the file.
                if (seekPos > 0) {
                    isSeeking = true;
                    previewPause();

                    // Rounds down to a multiple of 4 bytes, for example 1003 to 1000. The frame
                    // count is then rounded down to a multiple of 1024, for example 5000 to 4096,
                    // before conversion to ms.
                    seekPos = seekPos / 4 * 4;
                    try {
                        long absolutePos = mDescription.getFramesByByte(seekPos);// 相对于header偏移多少帧
                        absolutePos -= absolutePos % 1024;
                        long seekTime = mDescription.getMillsByFrame(absolutePos);
                        // The file is positioned twice: first at the requested time, then at the
                        // decoder's actual begin time, so that vocal and track line up. Both
                        // positions add totalDelayPos and round down to 4 bytes.
                        if (seekPos + totalDelayPos > 0) {
                            recordRos
                                    .getChannel()
                                    .position(
                                            ((mDescription.getByteSize(seekTime) + totalDelayPos) / 4) * 4);
                            speaker.flush();
                            decoder.stopDecoder();
                            decoder.setDataSource(getFileURL(), mDescription);
                            if (isSlice) {
                                decoder.setStartEndTime(sliceBegin + (float) (seekTime / 1000.0), sliceEnd);
                            } else {
                                decoder.setStartEndTime((float) (seekTime / 1000.0), -1);
                            }
                            if (soundEffect != null) {
                                soundEffect.reset();
                            }
                            decoder.startDecoder();
                            seekTime = (long) decoder.getBeginTime();
                            ULog.d(TAG, "timeDecoder: "
                                    + seekTime
                                    + "; size: "
                                    + (176400L * seekTime / 1000L) + "; len: "
                                    + recordRos.length());
                            // In slice mode the decoder's begin time includes sliceBegin, so it is
                            // made relative to the slice before it is mapped to file bytes.
                            if (isSlice) {
                                if (seekTime > sliceBegin * 1000) {
                                    seekTime = (long) (seekTime - sliceBegin * 1000);
                                }
                                ULog.d(TAG, " slice timeDecoder: " + seekTime);
                            }

                            stub.clean();
                            recordRos
                                    .getChannel()
                                    .position(
                                            ((mDescription.getByteSize(seekTime) + totalDelayPos) / 4) * 4);
                            // Once hasSeek is set, getCurrentPlaybackTime adds mSeekTime to the
                            // speaker time.
                            hasSeek = true;
                            mSeekTime = seekTime;
                            ULog.d(TAG,
                                    "recordRos.position: "
                                            + recordRos.getFilePointer()
                                            + "; time: "
                                            + mDescription
                                            .getMillsByByte(recordRos
                                                    .getFilePointer())
                                            + "; currentTime: " + decoder.getBeginTime());

                        }

                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    // Cleared whether or not the seek took place, so each request runs once.
                    seekPos = 0;
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }

                    previewPlay();
                    isSeeking = false;
                } else {
                    try {
                        ret = recordRos.read(buffer, 0, frames
                                * mixer1.getSampleSize());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // On the seek path ret is still the byte count of a full block, so this returns
                // frames.
                if (ret < 0) {
                    ret = 0;
                } else {
                    ret = ret / mixer1.getSampleSize();
                }

                return ret;
            }

            return frames;
        }
    };

    /**
     * Last effect id passed to setEffectByName.
     */
    private int mPname;
    /**
     * Finish count that ends saving; save sets it to 1.
     */
    public int savingQuitCount = 3;

    /**
     * Created with no Looper argument, so it handles messages on the thread that constructed this
     * object, and delay and seek requests run there in order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAY_MSG:
                    int delay = msg.arg1;
                    setDelayByMsg(delay);
                    break;
                case SEEK_TO_POSITION:
                    int pos = msg.arg1;
                    ULog.d(TAG, "seek to position: " + pos);
                    seekToPosition(pos);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Optional raw dumps of each bus during saving; written only when non-null and closed by
     * flistener.
     */
    private RandomAccessFile saveSongPCM = null;
    private RandomAccessFile saveMicPCM = null;
    /**
     * Pending seek byte position, set by seekToPosition and consumed by stubCallback; 0 means no
     * seek is pending.
     */
    private int seekPos = 0;
    /**
     * True while stubCallback carries out a seek; seekToPosition ignores new requests meanwhile.
     */
    boolean isSeeking = false;
    private boolean EffectEnable = false;
    /**
     * Milliseconds added to the speaker clock after a seek.
     */
    public double mSeekTime = 0;
    private boolean hasSeek = false;
    /**
     * Progress of the post-seek mic discard in micCallback; seek resets it.
     */
    private long hasSkipTime = 0;
    private long hasSkipFrames = 0;

    /**
     * Applies a vocal offset during preview. It stores the delay, converts delay plus
     * initDelayTime to totalDelayPos, pauses, rewinds about 500 ms, and restarts the decoder and
     * file reading together from there. It does nothing when no recording file is open.
     */
    public void setDelayByMsg(int delay) {
        ULog.d(TAG, "set DelaybyMsg call: " + recordRos);
        if (recordRos != null) {
            totalDelayTime = delay;
            allDelayTime = totalDelayTime + initDelayTime;
            // For example, totalDelayTime 100 and initDelayTime 50 give allDelayTime 150 ms and
            // totalDelayPos = getByteSize(150).
            totalDelayPos = mDescription.getByteSize(allDelayTime);
            previewPause();
            try {
                long currentPos = recordRos.getFilePointer();
                ULog.d(TAG, "setDelayByMsg totalDelayPos :" + totalDelayPos + "; currentPos: " + currentPos);
                Logger.d("setDelayByMsg totalDelayPos :" + totalDelayPos + "; currentPos: " + currentPos);

                // Skipped when the shifted position would fall before the file start; playback
                // then resumes without repositioning.
                if (currentPos + totalDelayPos > 0) {

                    // Backs up 500 ms worth of bytes so the change is heard from slightly earlier;
                    // near the start, when that would reach 0 or below, it stays at currentPos.
                    long readSeekPos = currentPos - mDescription.getByteSize(500);
                    if (readSeekPos <= 0) {
                        readSeekPos = currentPos;
                    }
                    long seekFrom = mDescription.getFramesByByte((int) readSeekPos);//将此时的mp3进度移动到0.5秒前
                    seekFrom -= seekFrom % 1024;
                    long seekTime = mDescription.getMillsByFrame(seekFrom);//获取移动到的时间,毫秒
                    recordRos.getChannel().position(((mDescription.getByteSize(seekTime) + totalDelayPos) / 4) * 4);//延迟再接着以延迟时间开始seek
                    speaker.flush();//清空
                    speaker.changeLastPlaybackHeadPosition();//更换speaker头position
                    decoder.stopDecoder();//解码停止
                    decoder.setDataSource(getFileURL(), mDescription);//重新设置decoder对象
                    if (isSlice) {//切片
                        decoder.setStartEndTime(sliceBegin + (float) (seekTime / 1000.0), sliceEnd);
                    } else {
                        decoder.setStartEndTime((float) (seekTime / 1000.0), -1);
                    }
                    if (soundEffect != null) {
                        soundEffect.reset();//变调复位
                    }
                    decoder.startDecoder();//解码开播
                    seekTime = (long) decoder.getBeginTime();//重新获取刚才seek的时间,毫秒
                    ULog.d(TAG, "timeDecoder: " + seekTime + "; size: " + (176400L * seekTime / 1000L) + "; len: " + recordRos.length());
                    if (isSlice) {//切片时候的处理
                        if (seekTime > sliceBegin * 1000) {
                            seekTime = (long) (seekTime - sliceBegin * 1000);
                        }
                        ULog.d(TAG, " slice timeDecoder: " + seekTime);
                    }
                    hasSeek = true;
                    mSeekTime = (double) seekTime;
                    ULog.d(TAG, "timeDecoder: " + seekTime);
                    recordRos.getChannel().position(((mDescription.getByteSize(seekTime) + totalDelayPos) / 4) * 4);//再次seek到刚才seek到的位置,+延迟
                    Thread.sleep(200);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            previewPlay();//再次播放
        }

    }

    /**
     * Only posts seeksize, truncated to int, to mHandler; the work happens in setDelayByMsg.
     */
    @Override
    public void setDelay(long seeksize, boolean relative) {

        ULog.d(TAG, "set Delay call " + recordRos);
        Handler handler = mHandler;
        if (handler != null) {
            handler.obtainMessage(DELAY_MSG, (int) seeksize, 0).sendToTarget();
        }
    }

    public boolean isSeeking() {
        return isSeeking;
    }

    /**
     * Posts pos to mHandler so that seekToPosition runs on the handler's thread.
     */
    public void seekToPositionOnHandler(int pos) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.obtainMessage(SEEK_TO_POSITION, pos, 0).sendToTarget();
        }

    }

    /**
     * 进度跳转
     */
    public int seekToPosition(int pos) {
        // Records a pending seek for stubCallback, only while previewing and not already seeking.
        // It returns the stored seekPos, which is 0 when the request is refused outside preview.
        if (status != SongStudioStatus.Previewing) {
            seekPos = 0;
            return seekPos;
        }
        if (isSeeking) {
            return seekPos;
        }
        // 0 would mean no pending seek in stubCallback, so it becomes 4, the smallest aligned
        // nonzero position.
        if (pos == 0) {
            pos = 4;
        }

        try {
            // The position is accepted only if the delay-shifted value lies inside the file;
            // otherwise seekPos keeps its previous value.
            if (recordRos != null && totalDelayPos + pos < recordRos.length()
                    && pos + totalDelayPos >= 0) {
                seekPos = pos;
                // Slice recordings begin with delayBeginMic worth of data, so that offset is
                // added, and dropped again if it would run past the file end.
                if (isSlice) {
                    seekPos += mDescription.getByteSize(delayBeginMic);
                }
                if (seekPos + totalDelayPos > recordRos.length()) {
                    seekPos = pos;
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Flushing the AudioTrack discards audio queued from the old position.
        if (speaker != null && speaker.mPlayer != null && speaker.mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
            speaker.mPlayer.flush();
        }

        ULog.d(TAG, "PositionseekToPosition" + pos + "; seekPos: " + seekPos);
        return seekPos;
    }

    /**
     * Puts the voice effect on the stub while previewing or saving and on the mic otherwise. It
     * records the choice in EffectEnable so record, preview and save can reapply it, and it always
     * forwards the flag to the mic.
     */
    public void enableEffect(boolean enable) {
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
     * Bus 1 is the vocal. When recording with a stored boolean preference set to true, both mixers
     * stay at 1 and only the mic gets the volume; otherwise all three nodes get it.
     */
    private void setVolume(int bus, float volume) {
        ULog.d(TAG, "setVolume: " + bus + "; volume: " + volume);

        switch (bus) {
            case 1: {

                if (status == SongStudioStatus.Recording
                        && PreferencesUtils.loadPrefBooleanWriteable(KShareApplication
                        .getInstance(), "vivo_karaoke", false)) {
                    mixer.setInputVolume(bus, 1);
                    mixer1.setInputVolume(bus, 1);
                    mic.setInputVolume(bus, volume);
                } else {
                    mixer.setInputVolume(bus, volume);
                    mixer1.setInputVolume(bus, volume);
                    mic.setInputVolume(bus, volume);
                }

                break;
            }
            default: {
                mixer.setInputVolume(bus, volume);
                mixer1.setInputVolume(bus, volume);
                mic.setInputVolume(bus, volume);
                break;
            }

        }
    }

    @Override
    public void setStudioVolume(int bus, float volume) {
        setVolume(bus, volume);
    }

    public int getPname() {
        return mPname;
    }

    /**
     * Choosing an effect also enables effects, and the id goes to both the effect and the mic.
     */
    @Override
    public void setEffectByName(int name) {
        mPname = name;
        enableEffect(true);
        effect.setEffectParam(name);
        mic.setEffectParam(name);
        ULog.d("jdoe" + "setEffectParam", "setEffectParam: " + name);
    }

    @Override
    public void setEffectEnable(boolean enable) {
        enableEffect(enable);
    }

    private int mPitch = 0;

    private boolean attachTheme = false;

    /**
     * 0 detaches the pitch effect from the decoder, and any other value attaches it. mPitch keeps
     * the value so that record, preview and save can reapply it after resetting soundEffect.
     */
    @Override
    public void setPitch(int pitch) {
        mPitch = pitch;
        if (pitch == 0) {
            enablePitch(false);
        } else {
            enablePitch(true);
        }
        if (soundEffect != null) {
            soundEffect.setPitch(pitch);
        }
        if (pitchListener != null) {
            pitchListener.OnChange(pitch);
        }
    }

    /**
     * Pitch shifting applies to the backing-track decoder, not to the vocal.
     */
    private void enablePitch(boolean enable) {
        AudioNode node = decoder;
        if (enable) {
            node.attachEffect(soundEffect);
        } else {
            node.attachEffect(null);
        }
    }

    /**
     * With totalFrame 0 it returns the decoder duration in seconds times 1000; otherwise it
     * converts totalFrame to ms after subtracting the frames of delayBeginMic.
     */
    @Override
    public long getDuration() {
        if (totalFrame == 0) {
            return (long) (decoder.getDuration() * 1000.0);
        } else {
            if (delayBeginMic > 0) {
                long delayFrames = mDescription.getFramesByByte(mDescription
                        .getByteSize(delayBeginMic));
                return mDescription.getMillsByFrame(totalFrame - delayFrames);
            } else {
                return mDescription.getMillsByFrame(totalFrame);
            }
        }
    }

    /**
     * After a seek the speaker clock restarts, so mSeekTime is added, minus mStartDelay in slice
     * mode.
     */
    @Override
    public long getCurrentPlaybackTime() {
        if (hasSeek) {
            long start = isSlice ? (long) mStartDelay : 0;
            return speaker.getCurrentPlaybackTime() + (long) mSeekTime - start;
        } else {
            return speaker.getCurrentPlaybackTime();
        }
    }

    public boolean hasSpeaker() {
        return speaker != null;
    }

    /**
     * Excludes the slice start delay at the head of the file; returns 0 with no open file or on
     * error.
     */
    @Override
    public long getRecordRosLength() {
        try {
            if (recordRos != null) {
                return recordRos.length() - mDescription.getByteSize(delayBeginMic);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public long getRecordRosPointer() {
        try {
            if (recordRos != null) {
                return recordRos.getFilePointer() - mDescription.getByteSize(delayBeginMic);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Raw file pointer, including the slice delay.
     */
    public long getRecordRosPointer2() {
        try {
            if (recordRos != null) {
                return recordRos.getFilePointer();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void playerFlush() {
        if (speaker != null && speaker.mPlayer != null && speaker.mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
            speaker.mPlayer.flush();
        }
    }

    public AudioTrack getSpearkAudioTrack() {
        if (speaker != null && speaker.mPlayer != null && speaker.mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
            return speaker.mPlayer;
        } else {
            return null;
        }
    }

    /**
     * Seconds of vocal mixed so far, computed from savedFrame.
     */
    public double getSavingProgress() {
        return (double) mDescription.getMillsByFrame(savedFrame) / 1000;
    }

    /**
     * Rewinds a paused recording to time ms, and only acts while paused. It flushes buffered mic
     * data, truncates the file there (minus sliceBegin in slice mode), and restarts the decoder up
     * to 5 s earlier as a lead-in; micCallback drops mic data for that lead-in.
     */
    public void seek(double time) {
        if (status != SongStudioStatus.Paused) {
            return;
        }

        long speakertime = getCurrentPlaybackTime();
        ULog.d(TAG, "seekto time: " + time / 1000.0 + "; time: " + time
                + "; speakertime: " + speakertime);
        speaker.flush();
        speaker.changeLastPlaybackHeadPosition();
        long size = mDescription.getByteSize((long) time);

        try {
            saveBuffer();

            long filePosition = recordRos.getFilePointer();
            long reclength = recordRos.length();
            ULog.d(TAG, "seekto size: " + size + ": filePosition: "
                    + filePosition + "; playposition: "
                    + mDescription.getByteSize(speakertime) + "; minsize: "
                    + mic.getMinSize() + "; rectime: "
                    + mDescription.getMillsByByte(filePosition) + "; reclength: " + reclength);
            long t = mDescription.getByteSize(speakertime) - filePosition;
            long ajustsize = mDescription.getByteSize(500);
            long seekSize = t > ajustsize ? ajustsize : t;
            ULog.d(TAG, "seekSize: " + size + "; t: " + seekSize + "; ajustsize: " + ajustsize);
            // The file holds audio from sliceBegin onward, so the slice start is taken off the
            // byte size.
            if (isSlice && sliceBegin > 0) {
                size = size - mDescription.getByteSize((long) (sliceBegin * 1000));
            }
            ULog.d(TAG, "seeksize: " + size  + "; mic.left: " + mic.bufLeft() + "; micbuftime: " + mDescription.getMillsByByte(mic.bufLeft()));

            // Truncating discards everything recorded after the seek point.
            recordRos.setLength(size);
            recordRos.seek(size);

            // For example, time 12000 gives mSeekDelay 5000 and a decoder restart at 7.0 s; time
            // 3000 gives 3000 and a restart at 0.0.
            if (time - 5000 < 0) {
                mSeekDelay = (long) time;
            } else {
                mSeekDelay = 5000;
            }
            mSeekDelayFrames = mDescription
                    .getSamples((long) (mSeekDelay));
            ULog.d(TAG, "recordRosSize: " + recordRos.getFilePointer());
            decoder.stopDecoder();
            decoder.setDataSource(song.fileURL, mDescription);
            decoder.setStartEndTime((float) ((time - mSeekDelay) / 1000.0), isSlice ? sliceEnd : -1);
            decoder.startDecoder();
            mic.reset();
            hasSeek = true;
            hasSkipTime = 0;
            hasSkipFrames = 0;

        } catch (Exception e) {
            ULog.d(TAG, "seek", e);
        }
        // Set even when the steps above threw.
        mSeekTime = time;

    }

    /**
     * Only from Recording. It pauses the encoder, speaker and mic, and status Paused makes
     * mixCallbackRT read from the file.
     */
    @Override
    public void pause() {
        if (status != SongStudioStatus.Recording) {
            return;
        }
        status = SongStudioStatus.Paused;
        ULog.d(TAG, "status: " + status + "; pause");
        encoder.pause();

        speaker.pause();
        mic.pause();

    }

    @Override
    public void resume() {

        // Only from Paused. It restarts the speaker before the mic and the encoder.
        if (status != SongStudioStatus.Paused) {
            return;
        }
        status = SongStudioStatus.Recording;
        ULog.d(TAG, "status: " + status + "; recording");

        speaker.play();

        mic.resume();
        encoder.resume();

        ULog.d(TAG, "resume end");
    }

    @Override
    public boolean isSinging() {
        // A positive getVice value from the mic counts as singing.
        int ret = mic.getVice();
        ULog.d("isSinging", "ret: " + ret);
        return ret > 0;

    }

    @Override
    public boolean ChangeSong(Song song) {
        // Reports false for every song.
        return false;
    }

    @Override
    public long getTotalPlaybackTime() {
        // Same value as the current playback time.
        return getCurrentPlaybackTime();
    }

    /**
     * Detaches listeners, callbacks and inputs, closes the file and clears the FIFOs, then nulls
     * the nodes. No other method may be called afterwards, since most of them use the nodes
     * without null checks.
     */
    public void destroy() {
        if (decoder != null)
            decoder.setFinishListener(null);
        mixer.setFinishListener(null);
        speaker.setFinishListener(null);
        encoder.setFinishListener(null);
        mic.setFinishListener(null);
        mic.setRenderCallback(0, null);
        mic.setRecordException(null);

        mixer1.setRenderCallback(0, null);
        mixer1.setRenderCallback(1, null);
        mixer.setRenderCallback(1, null);
        speaker.setInputNode(0, null);
        encoder.setInputNode(0, null);
        try {
            if (recordRos != null) {
                recordRos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            recordRos = null;
        }
        fifo.clear();
        fifo = null;
        fifo1.clear();
        fifo1 = null;

        decoder = null;
        mixer = null;
        speaker = null;
        encoder = null;
        mic = null;
        mixer1 = null;

    }

    @Override
    protected void finalize() throws Throwable {
        ULog.d(TAG, "finalize");
        super.finalize();
    }

    /**
     * Moves the recording back to just after the slice delay, so the next read starts at the
     * take's beginning.
     */
    public void playComplete() {
        try {
            long delayPosition = mDescription.getByteSize(delayBeginMic);
            recordRos.getChannel().position(delayPosition);
        } catch (IOException e) {
            ULog.d(TAG, "playComplete e:" + e.getMessage());
        }
    }

    /**
     * Only stored.
     */
    public void setAttachTheme(boolean attachTheme) {
        this.attachTheme = attachTheme;
    }

    @Override
    public void setSystemVolume(float SystemVolume) {

    }

    @Override
    public void setDelayTime(int delayTime) {

    }
}
