/*
 * Controls karaoke monitoring through HwAudioKit and its HwAudioKaraokeFeatureKit. initEcho and
 * onlyCheck each build a kit, call initialize and then act in its asynchronous callback. Code 0
 * scans the supported features and creates the karaoke feature when it is listed, and code 1000
 * marks the device as HuaWei. On 1000, initEcho replays the stored volume, state and effect and
 * notifies the listener, whereas onlyCheck records the type and releases the kit. Setters reach
 * the device only once the feature kit exists.
 */
package cn.gallavia.songstudio.thirdecho;

import android.util.Log;

import cn.gallavia.songstudio.ThirdEcho;

import com.huawei.multimedia.audiokit.interfaces.HwAudioKaraokeFeatureKit;
import com.huawei.multimedia.audiokit.interfaces.HwAudioKit;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.songstudio.EffectType;

public class HuaweiEcho extends BaseEcho {
    private HwAudioKit mHwAudioKit = null;
    private HwAudioKaraokeFeatureKit mHwAudioKaraokeFeatureKit = null;

    /**
     * No device-support check comes first. Codes 2 and 1806 are only logged, any other code
     * besides 0 and 1000 is ignored, and in these cases the listener is not called.
     */
    public void initEcho(ThirdEcho.OnInitListener initListener) {
        mHwAudioKit = new HwAudioKit(KShareApplication.getInstance(), resultCode -> {
            switch(resultCode) {
                case 0:
                    Log.d(TAG, "hw audio kit init success");
                    for (Integer feature : mHwAudioKit.getSupportedFeatures()) {
                        Log.d(TAG,"hw audio kit support feature: " + feature);
                        // Features arrive as int codes and are compared with the karaoke feature's
                        // type code.
                        if(feature == HwAudioKit.FeatureType.HWAUDIO_FEATURE_KARAOKE.getFeatureType()) {
                            Log.d(TAG,"support hw karaoke feature, open this");
                            mHwAudioKaraokeFeatureKit = (HwAudioKaraokeFeatureKit) mHwAudioKit.createFeature(HwAudioKit.FeatureType.HWAUDIO_FEATURE_KARAOKE);
                        }
                    }
                    break;
                case 2:
                    Log.d(TAG,"hw audio kit VENDOR_NOT_SUPPORTED");
                    break;
                case 1806:
                    Log.d(TAG,"hw audio kit PLATEFORM_NOT_SUPPORT");
                    break;
                case 1000:
                    // mType is set before the replay, so isSupportControl reports true from here
                    // on.
                    mType = ThirdEcho.ThirdEchoType.HuaWei;
                    Log.d(TAG,"open karaoke success: " + mType);
                    saveThirdEchoType(mType);
                    setVolume(mVolume);
                    setEcho(openEcho);
                    setEffect(mEffect);
                    if (initListener != null) {
                        initListener.onInitEnd();
                    }
                    break;
            }
        });
        mHwAudioKit.initialize();
    }

    /**
     * Probes support like HonorEcho.onlyCheck: it returns early off Huawei devices or when HuaWei
     * is already recorded, and it leaves mType at None.
     */
    public void onlyCheck() {
        if (!SystemDevice.getInstance().isHuawei()) {
            return;
        }
        if (getThirdEchoType() == ThirdEcho.ThirdEchoType.HuaWei) {
            return;
        }
        mHwAudioKit = new HwAudioKit(KShareApplication.getInstance(), resultCode -> {
            switch(resultCode) {
                case 0:
                    Log.d(TAG, "hw audio kit init success");
                    for (Integer feature : mHwAudioKit.getSupportedFeatures()) {
                        Log.d(TAG,"hw audio kit support feature: " + feature);
                        if (feature == HwAudioKit.FeatureType.HWAUDIO_FEATURE_KARAOKE.getFeatureType()) {
                            Log.d(TAG,"support hw karaoke feature, open this");
                            mHwAudioKaraokeFeatureKit = (HwAudioKaraokeFeatureKit) mHwAudioKit.createFeature(HwAudioKit.FeatureType.HWAUDIO_FEATURE_KARAOKE);
                        }
                    }
                    // Without the karaoke feature the kit is released at once; with it, the kit
                    // stays until a later code arrives.
                    if (mHwAudioKaraokeFeatureKit == null) {
                        destroyEcho();
                    }
                    break;
                case 1000:
                    saveThirdEchoType(ThirdEcho.ThirdEchoType.HuaWei);
                    destroyEcho();
                    break;
                // Any other code, including 2 and 1806, releases the kit.
                default:
                    destroyEcho();
                    break;
            }
        });
        mHwAudioKit.initialize();
    }

    /**
     * 销毁音频客户端实例
     */
    public void destroyEcho() {
        if (mHwAudioKit != null) {
            mHwAudioKit.destroy();
        }
        if (mHwAudioKaraokeFeatureKit != null) {
            mHwAudioKaraokeFeatureKit.destroy();
        }
    }

    @Override
    public boolean setEcho(boolean open) {
        super.setEcho(open);
        // Reports false without calling anything when the feature kit is missing; otherwise
        // success means enableKaraokeFeature returned 0.
        return mHwAudioKaraokeFeatureKit != null && mHwAudioKaraokeFeatureKit.enableKaraokeFeature(open) == 0;
    }

    @Override
    public boolean isSupportControl() {
        return mType == ThirdEcho.ThirdEchoType.HuaWei;
    }

    @Override
    public void setVolume(int value) {
        super.setVolume(value);
        if (mHwAudioKaraokeFeatureKit != null) {
            // Sends 80% of the value, truncated: 70 becomes 56 and 55 becomes 44.
            int retCommonCode = mHwAudioKaraokeFeatureKit.setParameter(HwAudioKaraokeFeatureKit.ParameName.CMD_SET_VOCAL_VOLUME_BASE, (int) (value * 0.8));
            Log.d(TAG, "set volume " + value + ", result: " + retCommonCode);
        }
    }

    @Override
    public void setEffect(EffectType effect) {
        super.setEffect(effect);
        if (mHwAudioKaraokeFeatureKit != null) {
            // Two parameters are sent per effect, mode then equalizer: KTV sends 3 and 2, WenNuan
            // 1 and 2, and null or any other effect 1 and 1. Each mapping is computed twice, once
            // for the log.
            int retEF = mHwAudioKaraokeFeatureKit.setParameter(HwAudioKaraokeFeatureKit.ParameName.CMD_SET_AUDIO_EFFECT_MODE_BASE, getHWEffect(mEffect));
            Log.d(TAG, "huawei set effect: " + effect + "; result: " + retEF + "; ef: " + getHWEffect(mEffect));
            int retEQ = mHwAudioKaraokeFeatureKit.setParameter(HwAudioKaraokeFeatureKit.ParameName.CMD_SET_VOCAL_EQUALIZER_MODE, getEqualizer(mEffect));
            Log.d(TAG, "huawei set equalizer: " + effect + "; result: " + retEQ + "; eq: " + getEqualizer(mEffect));
        }
    }

    private int getHWEffect(EffectType eff) {
        int ret = 1;
        if (eff == null) return ret;
        switch (eff) {
            case KTV:
                ret = 3;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Public, unlike getHWEffect; null maps to 1, like any effect besides WenNuan and KTV.
     */
    public int getEqualizer(EffectType mEffect) {
        int ret = 1;
        if (mEffect == null) return ret;
        switch (mEffect) {
            case WenNuan:
            case KTV:
                ret = 2;
                break;
            default:
                break;
        }
        return ret;
    }
}
