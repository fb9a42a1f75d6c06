/*
 * Enables karaoke monitoring through VivoKaraokeHelper, which works synchronously. initEcho
 * succeeds only when the helper reports device support. It then sets the output and feedback
 * parameters, records the Vivo type, replays the stored volume and echo state, and notifies the
 * listener. destroyEcho resets those parameters, closes the KTV device and drops the helper, after
 * which the setters stop reaching the device.
 */
package cn.gallavia.songstudio.thirdecho;

import cn.gallavia.songstudio.ThirdEcho;
import cn.gallavia.songstudio.VivoKaraokeHelper;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.ULog;

public class VivoEcho extends BaseEcho {
    private VivoKaraokeHelper mKaraokeHelper = null;

    /**
     * On unsupported devices the helper is still kept, but mType stays None and the listener is
     * not called.
     */
    public void initEcho(ThirdEcho.OnInitListener initListener) {
        mKaraokeHelper = new VivoKaraokeHelper(KShareApplication.getInstance());
        ULog.d(TAG, "initEcho support karaoke: " + mKaraokeHelper.isDeviceSupportKaraoke());
        if (mKaraokeHelper.isDeviceSupportKaraoke()) {
            mType = ThirdEcho.ThirdEchoType.Vivo;
            ULog.d(TAG, "initEcho type: " + mType);
            mKaraokeHelper.setVoiceOutParam(2);
            mKaraokeHelper.setPlayFeedbackParam(1);
            saveThirdEchoType(mType);
            setVolume(mVolume);
            setEcho(openEcho);
            if (initListener != null) {
                initListener.onInitEnd();
            }
        }
    }

    public void destroyEcho() {
        if (mKaraokeHelper != null) {
            try {
                // Exceptions are swallowed so the reference is cleared anyway.
                mKaraokeHelper.setVoiceOutParam(0);
                mKaraokeHelper.setPlayFeedbackParam(0);
                mKaraokeHelper.closeKTVDevice();
            } catch (Exception ignored) {
            }
            mKaraokeHelper = null;
        }
    }

    @Override
    public boolean isSupportControl() {
        return mType == ThirdEcho.ThirdEchoType.Vivo;
    }

    @Override
    public boolean setEcho(boolean open) {
        super.setEcho(open);
        if (mKaraokeHelper != null) {
            if (open) {
                mKaraokeHelper.openKTVDevice();
            } else {
                mKaraokeHelper.closeKTVDevice();
            }
            // True whenever a helper exists, whether opening or closing.
            return true;
        }
        return false;
    }

    /**
     * 将 0—100 的音量换算为 0—12 级的麦克风音量，12 为最高
     */
    @Override
    public void setVolume(int value) {
        super.setVolume(value);
        if (mKaraokeHelper != null) {
            // Truncates the result: 70 gives 8.4, which becomes 8, and 50 gives 6.
            mKaraokeHelper.setMicVolParam((int) ((value / 100.0) * 12));
        }
    }
}
