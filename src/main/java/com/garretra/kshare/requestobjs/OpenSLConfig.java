/*
 * Decides how recording uses OpenSL ES, echo, delay and MV on this device. One lazily created
 * instance loads the OpenSL config request. Each query method resolves its answer in a fixed
 * order: a forced setting from RecordParams where one is checked, then a saved user preference,
 * then the public fields. For low latency, the device brand and Android version also count.
 * Preferences are stored under fixed keys through PreferencesUtils in the application context.
 */
package com.garretra.kshare.requestobjs;

import android.os.Build;
import android.text.TextUtils;

import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.utils.VideoUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

public class OpenSLConfig extends RequestObj {

    private static final String TAG = OpenSLConfig.class.getSimpleName();
    private static OpenSLConfig instance = null;
    public boolean useOpenSL = true;
    public boolean useEcho = false;
    public boolean useEchoEffect = false;
    public boolean useAutoDelay = false;
    public boolean useNormalOpenSL = false; // true 标准的openSL延迟，false 优化的openSL
    public long mDelay = 0;
    public int mSupportOriginal = -1;

    public boolean useVideoMv = true;
    public boolean useAudioMv = true;

    public static OpenSLConfig getInstance() {
        // The first call runs two config requests: a synchronous one with the cache-only policy,
        // then an asynchronous one that may use the cache when the network fails. The policy and
        // sync flag are instance settings applied before each doAPI, so each setter pair must stay
        // before its call. The final state leaves later requests on this instance asynchronous.
        if (instance == null) {
            instance = new OpenSLConfig();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                instance.useOpenSL = true;
            }
            instance.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_OnlyUseCache);
            instance.setSynchronous(true);
            instance.doAPI(APIKey.APIKey_OpenSL_Config);
            instance.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
            instance.setSynchronous(false);
            instance.doAPI(APIKey.APIKey_OpenSL_Config);

        }
        return instance;
    }

    public boolean isSupport() {
        if (RecordParams.getInstance().isOnlySupportOpenSL()) { // 先判断是否强制只支持openSL
            return true;
        }

        boolean support = false;
        boolean userHasset = PreferencesUtils.containsPref(KShareApplication.getInstance(),
                "record_opensl_v2");
        if (userHasset) { // 用户自己设置，就以用户设置的为准
            support = PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(),
                    "record_opensl_v2", false);
        } else {
            // With no user preference, devices above KITKAT_WATCH (API 21 and up) get OpenSL
            // forced on, and the field stays true for later calls.
            if (!useOpenSL && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                useOpenSL = true;
            }
            support = useOpenSL;
        }
        return support;
    }

    // 三星且系统高于6.0
    public boolean isSamsung() {
        return (SystemDevice.getInstance().BRAND.equalsIgnoreCase("samsung") || SystemDevice.getInstance().MANUFACTURER
                .equalsIgnoreCase("samsung"))
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public boolean isSupportChangeLowLatency() {
        return SystemDevice.getInstance().BRAND.equalsIgnoreCase("vivo") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    /**
     * Without a saved choice, low latency defaults to the opposite of useNormalOpenSL.
     */
    public boolean getLowLatencySetting() {
        return PreferencesUtils.loadPrefBoolean(
                KShareApplication.getInstance(),
                "record_low_latency",
                !useNormalOpenSL);
    }

    public boolean hasSetLowLatencySetting() {
        return PreferencesUtils.containsPref(
                KShareApplication.getInstance(),
                "record_low_latency");
    }

    public void setLowLatencySetting(boolean enabled) {
        PreferencesUtils.savePrefBoolean(
                KShareApplication.getInstance(),
                "record_low_latency", enabled);
    }

    public boolean isSamsungLowLatency() {
        return PreferencesUtils.loadPrefBoolean(
                KShareApplication.getInstance(),
                "samsung_low_latency",
                false);
    }

    public boolean hasSetSamsungLowLatency() {
        return PreferencesUtils.containsPref(
                KShareApplication.getInstance(),
                "samsung_low_latency");
    }

    public void setSamsungLowLatency(boolean enabled) {
        PreferencesUtils.savePrefBoolean(
                KShareApplication.getInstance(),
                "samsung_low_latency", enabled);
    }

    // 用于判断是否是标准openSL
    public boolean isNormalOpensl() {
        ULog.d(TAG, "brand: " + SystemDevice.getInstance().BRAND);
        // The public flag decides only when neither low-latency preference is saved. Otherwise a
        // saved device low-latency choice of true means optimized, a device that can toggle
        // follows the inverse of its setting, and the listed brands default to standard. Example:
        // useNormalOpenSL is false, no preferences are saved, and isSupportChangeLowLatency is
        // true; getLowLatencySetting then defaults to true, so this returns false.
        if (useNormalOpenSL && !hasSetSamsungLowLatency() && !hasSetLowLatencySetting()) {
            return true;
        } else if (isSamsungLowLatency()) {
            return false;
        } else if (isSupportChangeLowLatency()) {
            return !getLowLatencySetting();
        } else if ((SystemDevice.getInstance().BRAND.equalsIgnoreCase("samsung") || SystemDevice.getInstance().MANUFACTURER
                .equalsIgnoreCase("samsung")) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        } else if (SystemDevice.getInstance().BRAND.equalsIgnoreCase("vivo")) {
            return true;
        }
        return false;
    }

    public boolean isSupportEcho() {
        boolean userHasset = PreferencesUtils.containsPref(KShareApplication.getInstance(),
                "record_echo_v2");
        ULog.d(TAG,
                "isSupportEcho userHasset: " + userHasset + "; userEcho: " + useEcho + "; set: " + PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(),
                        "record_echo_v2", false));
        // A saved "record_echo_v2" preference always wins over useEcho.
        if (userHasset) {
            return PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(),
                    "record_echo_v2", false);
        }
        return useEcho;
    }

    public boolean isUserSetEcho() {
        return PreferencesUtils.containsPref(KShareApplication.getInstance(),
                "record_echo_v2");
    }

    public boolean isSupportEchoEffect() {
        boolean userHasset = PreferencesUtils.containsPref(KShareApplication.getInstance(),
                "record_echo_effect_v2");
        if (userHasset) {
            return PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(),
                    "record_echo_effect_v2", false);
        }
        // Without a user choice, echo support in RecordParams turns the effect on before the
        // public flag is consulted.
        if (RecordParams.getInstance().isSupportEcho()) {
            return true;
        }
        return useEchoEffect;
    }

    public boolean isUseVoiceRecogntion() {
        return false;
    }

    public long getDelay(long delay) {
        // With useAutoDelay the caller's delay is returned, otherwise the fixed mDelay. Since
        // mDelay starts at 0, getDelay(120) gives 0 until mDelay changes.
        return useAutoDelay ? delay : mDelay;
    }

    public int getSupportOriginal() {
        return mSupportOriginal;
    }

    public boolean isVideoMv() {
        // Both the public flag and device support from VideoUtils must hold.
        return useVideoMv && VideoUtils.isSupportMV();
    }

    public boolean isAudioMv() {
        return useAudioMv && VideoUtils.isSupportMVAudio();
    }

    public static boolean mvExcludePhone() {
        // A null or empty model never matches. Otherwise the model is lowercased, so the two
        // prefixes match in any letter case.
        if (!TextUtils.isEmpty(SystemDevice.getInstance().MODEL)) {
            String lowerCase = SystemDevice.getInstance().MODEL.toLowerCase();
            if (lowerCase.startsWith("oppo a33") || lowerCase.startsWith("lex651"))
                return true;
        }
        return false;
    }

}
