/*
 * Drives a device karaoke helper to provide live voice echo, keeping its state in the BaseEcho
 * fields mType, mVolume and openEcho. initEcho picks the echo type, replays the stored volume and
 * on/off state into the helper, and notifies the listener. Two seconds later, on the main thread,
 * it starts an AudioTrack that a background loop feeds with a zero-filled buffer once per second.
 * destroyEcho cancels that pending timer, resets and closes the helper, and tears the track down.
 * The setters forward to the helper only while it exists.
 */
package cn.gallavia.songstudio.thirdecho;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import cn.gallavia.songstudio.ThirdEcho;
import cn.gallavia.vivo.ktvmodule.VivoKTVHelper;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.EffectType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class VivoV2Echo extends BaseEcho {

    private static final String TAG = "V2Echo";

    private VivoKTVHelper mKaraokeHelper = null;
    private Disposable writeDisposable, delaySetAudioTrack;
    private AudioTrack audioTrack;
    private int mAudioRate = 24000;
    private byte[] mAudioBuffer = null;
    private int preWriteBufSize = 0;

    @Override
    public void initEcho(ThirdEcho.OnInitListener listener) {
        mKaraokeHelper = new VivoKTVHelper(KShareApplication.getInstance());
        ULog.d(TAG, "initEcho: " + mKaraokeHelper.isDeviceSupportKaraoke());
        // The helper stays assigned on this path, so later setEcho and setVolume calls still reach
        // it even though the type is None.
        if (SystemDevice.getInstance().isNotSupportEcho()) {
            mType = ThirdEcho.ThirdEchoType.None;
            saveThirdEchoType(mType);
            return;
        }
        if (mKaraokeHelper != null && mKaraokeHelper.isDeviceSupportKaraoke()) {
            mType = ThirdEcho.ThirdEchoType.Vivo;
            mKaraokeHelper.setVoiceOutParam(1);
            mKaraokeHelper.setPlayFeedbackParam(1);
            saveThirdEchoType(mType);
            // 初始化后，按照当前开关设置一次
            setVolume(mVolume);
            setEcho(openEcho);
            if (listener != null) {
                listener.onInitEnd();
            }
            // The timer's Disposable is kept so destroyEcho can cancel it if teardown happens
            // before the two seconds pass.
            delaySetAudioTrack = Observable.timer(2, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        setAudioTrack();
                    });
        } else {
            mType = ThirdEcho.ThirdEchoType.None;
            saveThirdEchoType(mType);
        }
    }

    private AudioTrack createAudioTrack() {
        mAudioRate = 24000;
        // Stereo 16-bit at 24000 Hz; this minimum size is used as the track's internal buffer.
        int mBufferSize = AudioTrack.getMinBufferSize(mAudioRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // A 4 MiB array (4194304 bytes), zero-filled by Java, so every write sends silence; only
        // its first preWriteBufSize bytes are ever written.
        mAudioBuffer = new byte[4 * 1024 * 1024];
        // Bytes per second times 1.2: 24000 frames × 2 channels × 2 bytes × 1.2 = 115200 bytes,
        // about 1.2 seconds of audio.
        preWriteBufSize = (int) (mAudioRate * 2 * 2 * 1.2);
        return new AudioTrack(AudioManager.STREAM_MUSIC, mAudioRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize, AudioTrack.MODE_STREAM);
    }

    private void setAudioTrack() {
        // Below API 26 no track is created and nothing is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Releases any earlier track and write loop first, so a repeated call does not leave
            // two running.
            stopAudioTrack();
            audioTrack = createAudioTrack();
            writeDisposable = Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // Fields are read once into locals so a stopAudioTrack on another
                            // thread cannot null them between the check and the write.
                            AudioTrack track = audioTrack;
                            byte[] buffer = mAudioBuffer;
                            if (track != null && buffer != null) {
                                // In stream mode this write blocks until the data is queued, and
                                // each one-second tick queues 1.2 seconds, so playback keeps data
                                // queued.
                                track.write(buffer, 0, preWriteBufSize);
                            }
                        }
                    });
            audioTrack.play();
        }
    }

    /**
     * Each step checks for null first, so calling this again after teardown does nothing further.
     */
    private void stopAudioTrack() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        if (writeDisposable != null && !writeDisposable.isDisposed()) {
            writeDisposable.dispose();
            writeDisposable = null;
        }
        mAudioBuffer = null;
    }

    @Override
    public void destroyEcho() {
        ULog.d(TAG, "destroyEcho: " + mKaraokeHelper);
        if (delaySetAudioTrack != null && !delaySetAudioTrack.isDisposed()) {
            delaySetAudioTrack.dispose();
            delaySetAudioTrack = null;
        }
        if (mKaraokeHelper != null) {
            // The output and feedback parameters set to 1 in initEcho are set back to 0 before the
            // device is closed.
            mKaraokeHelper.setVoiceOutParam(0);
            mKaraokeHelper.setPlayFeedbackParam(0);
            mKaraokeHelper.closeKTVDevice();
            mKaraokeHelper = null;
        }
        stopAudioTrack();
    }

    @Override
    public boolean isSupportControl() {
        return mType == ThirdEcho.ThirdEchoType.Vivo;
    }

    @Override
    public boolean setEcho(boolean open) {
        // The parent records the state first so a later initEcho can replay it.
        super.setEcho(open);
        ULog.d(TAG, "setEcho : " + open + "; " + mKaraokeHelper);
        if (mKaraokeHelper != null) {
            if (open) {
                mKaraokeHelper.openKTVDevice();
            } else {
                mKaraokeHelper.closeKTVDevice();
            }
            // Reports true whenever a helper exists, without checking the device call's outcome.
            return true;
        }
        return false;
    }

    @Override
    public void setVolume(int value) {
        super.setVolume(value);
        ULog.d(TAG, "setVolume : " + value + "; " + mKaraokeHelper);
        if (mKaraokeHelper != null) {
            // Scales a 0–100 value to 0–15 and truncates: 50 gives 7.5, sent as 7; 100 gives 15.
            mKaraokeHelper.setMicVolParam((int) (value / 100.0 * 15));
        }
    }

    @Override
    public void setEffect(EffectType effect) {
        super.setEffect(effect);
        if (mKaraokeHelper != null) {
            mKaraokeHelper.setCustomMode(convertAcToVivo(effect));
        }
    }

    private int convertAcToVivo(EffectType effect) {
        // Null and any effect not listed below both map to 1.
        if (effect == null) return 1;
        int effectId = 1;
        switch (effect) {
            case YuanChang:
                effectId = 0;
                break;
            case WenNuan:
                effectId = 2;
                break;
            case XiaoLiTang:
                effectId = 3;
                break;
            case YinYueTing:
                effectId = 4;
                break;
        }
        return effectId;
    }

    @Override
    public boolean isDelayReset() {
        return true;
    }
}
