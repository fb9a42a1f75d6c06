/*
 * Controls in-ear monitoring through HnAudioClient and its HnEarReturnClient service. initEcho and
 * onlyCheck each create a client, call initialize and then act in its asynchronous callback. Code
 * 0 leads to a service query and, if service 1 is listed, to creating the ear-return client, while
 * code 1000 marks the device as HONOR. On 1000, initEcho replays the stored settings and notifies
 * the listener, whereas onlyCheck only records the type and releases the clients.
 */
package cn.gallavia.songstudio.thirdecho;

import android.util.Log;

import cn.gallavia.songstudio.ThirdEcho;

import com.hihonor.android.magicx.media.audio.interfaces.HnAudioClient;
import com.hihonor.android.magicx.media.audio.interfaces.HnEarReturnClient;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.EffectType;

import java.util.List;

public class HonorEcho extends BaseEcho {
    private HnAudioClient mHnAudioClient = null;
    private HnEarReturnClient mHnEarReturnClient = null;

    /**
     * Does nothing on unsupported devices, and in that case the listener is never called.
     */
    public void initEcho(ThirdEcho.OnInitListener initListener) {
        if (HnAudioClient.isDeviceSupported(KShareApplication.getInstance())) {
            mHnAudioClient = new HnAudioClient(KShareApplication.getInstance(), resultCode -> {
                // Non-zero codes other than 1000 are ignored.
                if (resultCode != 0) {
                    if (resultCode == 1000) {
                        mType = ThirdEcho.ThirdEchoType.HONOR;
                        Log.d("HonorAudio", "耳返功能成功");
                        saveThirdEchoType(mType);
                        // Replays values stored in the base fields, so settings made before init
                        // reach the device.
                        setVolume(mVolume);
                        setEcho(openEcho);
                        setEffect(mEffect);
                        if (initListener != null) {
                            initListener.onInitEnd();
                        }
                    }
                    return;
                }
                //查询是否有耳返
                List<Integer> servicesList = mHnAudioClient.getSupportedServices();
                boolean earFlag = false;
                // Only records whether service 1 appears anywhere in the list.
                for (Integer s : servicesList) {
                    Log.d("HonorAudio", "s: " + s);
                    if (s == 1) {
                        Log.d("HonorAudio", "has earReturn");
                        earFlag = true;
                    }
                }
                if (earFlag) {
                    initHnEarReturnClient();
                }
            });
            Log.d("HonorAudio", "耳返初始化开始");
            mHnAudioClient.initialize();
        }
    }

    /**
     * Probes support without keeping the clients. It returns early off Honor devices or when HONOR
     * is already recorded, and it never sets mType, so isSupportControl stays false here.
     */
    public void onlyCheck() {
        if (!SystemDevice.getInstance().isHonor()) {
            return;
        }
        if (getThirdEchoType() == ThirdEcho.ThirdEchoType.HONOR) {
            return;
        }
        if (HnAudioClient.isDeviceSupported(KShareApplication.getInstance())) {
            mHnAudioClient = new HnAudioClient(KShareApplication.getInstance(), resultCode -> {
                // Every non-zero code ends in destroyEcho, and code 1000 first saves HONOR as the
                // recorded type.
                if (resultCode != 0) {
                    if (resultCode == 1000) {
                        Log.d("HonorAudio", "耳返功能成功");
                        saveThirdEchoType(ThirdEcho.ThirdEchoType.HONOR);
                        destroyEcho();
                    }
                    destroyEcho();
                    return;
                }
                //查询是否有耳返
                List<Integer> servicesList = mHnAudioClient.getSupportedServices();
                boolean earFlag = false;
                for (Integer s : servicesList) {
                    Log.d("HonorAudio", "s: " + s);
                    if (s == 1) {
                        Log.d("HonorAudio", "has earReturn");
                        earFlag = true;
                    }
                }
                if (earFlag) {
                    initHnEarReturnClient();
                } else {
                    destroyEcho();
                }
            });
            Log.d("HonorAudio", "耳返初始化开始");
            mHnAudioClient.initialize();
        }
    }

    @Override
    public boolean isSupportControl() {
        // True only after initEcho's callback received code 1000.
        return mType == ThirdEcho.ThirdEchoType.HONOR;
    }

    /**
     * 销毁音频客户端实例
     */
    public void destroyEcho() {
        // The ear-return service is released before the audio client that created it.
        if (mHnEarReturnClient != null) {
            mHnEarReturnClient.destroy();
        }
        if (mHnAudioClient != null) {
            mHnAudioClient.destroy();
        }
    }

    @Override
    public boolean setEcho(boolean open) {
        // Without an ear-return client the base result, false, is returned; otherwise success
        // means enableEarReturn returned 0.
        boolean ret = super.setEcho(open);
        if (mHnEarReturnClient != null) {
            int echoRet = mHnEarReturnClient.enableEarReturn(open);
            Log.d(TAG, "set Open ret: " + echoRet);
            ret = echoRet == 0;
        }
        return ret;
    }

    @Override
    public void setVolume(int value) {
        super.setVolume(value);
        if (mHnEarReturnClient != null) {
            // The 0–100 value is sent unscaled, whereas HuaweiEcho scales it by 0.8.
            int retCommonCode = mHnEarReturnClient.setParameter(HnEarReturnClient.ParameName.CMD_SET_VOCAL_VOLUME_BASE, value);
            Log.d(TAG, "set volume " + value + ", result: " + retCommonCode);
        }
    }

    @Override
    public void setEffect(EffectType effect) {
        super.setEffect(effect);
        if (mHnEarReturnClient != null) {
            // Each effect sends two parameters, a mode and an equalizer: KTV sends 3 and 2,
            // WenNuan 1 and 2, and null or any other effect 1 and 1.
            int retHnCode = mHnEarReturnClient.setParameter(HnEarReturnClient.ParameName.CMD_SET_AUDIO_EFFECT_MODE_BASE, getHonorEffect(mEffect));
            retHnCode = mHnEarReturnClient.setParameter(HnEarReturnClient.ParameName.CMD_SET_VOCAL_EQUALIZER_MODE, getEqualizer(mEffect));
        }
    }

    private int getHonorEffect(EffectType eff) {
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

    private int getEqualizer(EffectType mEffect) {
        // Shared by WenNuan and KTV, while getHonorEffect singles out only KTV.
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

    /**
     * The cast assumes createService returns an HnEarReturnClient for the ear-return service type;
     * nothing happens if no audio client exists.
     */
    private void initHnEarReturnClient() {
        ULog.i("HonorAudio", "initHnEarReturnClient");
        if (mHnAudioClient != null) {
            mHnEarReturnClient = (HnEarReturnClient) mHnAudioClient.createService(HnAudioClient.ServiceType.HNAUDIO_SERVICE_EARRETURN);
            mHnEarReturnClient.isServiceSupported();
            Log.d("HonorAudio", "01 isEarSupport: " + mHnEarReturnClient.isServiceSupported());
        }
    }
}
