/*
 * Gathers recorder settings: whether echo is supported or on, volume boost, MV availability,
 * record mode and playback delay. Most methods read or write the shared RecorderConfig and
 * OpenSLConfig singletons, device checks from SystemDevice and stored preferences, with the user's
 * echo choice kept under the key record_echo_new_v3. getInstance creates one shared object and
 * runs initParams on its first use. Callers feed headphone and echo state through setHeadPhoneIn
 * and setOpenEcho, which hasListenEqMic and needToBoostVolume then read.
 */
package cn.symetix.gallavia.record;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.requestobjs.OpenSLConfig;
import com.garretra.kshare.requestobjs.RecorderConfig;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

/**
 * 录音相关参数处理
 */
public class RecordParams {

    private static final String TAG = "RecordParams";
    public static final int BLUETOOTH_DELAY = 200;
    /**
     * Both flags start false and change only through setOpenEcho and setHeadPhoneIn. They are read
     * only by hasListenEqMic and needToBoostVolume.
     */
    private boolean isOpenEcho = false;
    private boolean isHeadPhoneIn = false;

    /**
     * 是否显示打开耳返提示
     * @return
     */
    public boolean showEchoView() {
        // Returns false when the package manager reports the feature named here, and true
        // otherwise.
        PackageManager pm = KShareApplication.getInstance().getPackageManager();
        // 系统自带OPPO K歌耳返功能时不显示
        return !pm.hasSystemFeature("oppo.karaoke_v2.support");

    }

    /**
     * 设备是否支持耳返
     * @return
     */
    public boolean isSupportEcho() {
        // Order matters: unsupported devices are rejected first and any stored choice is forced to
        // false. Next a stored user choice is honoured, then the default of off for OPPO on API 30
        // or later, and last the config-derived default.
        if (SystemDevice.getInstance().isNotSupportEcho()) {
            // 这些设备默认返回不支持，并把本地设置改为关闭
            if (PreferencesUtils.containsPref(KShareApplication.getInstance(), "record_echo_new_v3")) {
                PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), "record_echo_new_v3", false);
            }
            return false;
        }
        boolean echoSet = false;
        if (PreferencesUtils.containsPref(KShareApplication.getInstance(), "record_echo_new_v3")) {
            // 本地有用户设置
            echoSet = PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(), "record_echo_new_v3", false);
        } else if (hasPhoneEcho()) {
            // 高版本专用耳返默认关闭
            echoSet = false;
        } else {
            // 读配置
            echoSet = RecorderConfig.getInstance().isEchoAc() || isCanControlEcho();
        }
        return echoSet;
    }

    // oppo Android 11及以上
    public boolean hasPhoneEcho() {
        // SDK_INT above 29 means API 30 or later.
        return SystemDevice.getInstance().isOppo() && Build.VERSION.SDK_INT > 29;    // Android 11及以上
    }

    public void setOpenEcho(boolean value) {
        isOpenEcho = value;
    }

    public void setHeadPhoneIn(boolean value) {
        isHeadPhoneIn = value;
    }
    public boolean isHeadPhoneIn() {
        return isHeadPhoneIn;
    }
    // 特定rom版本录制时耳机监听伴奏（无麦克风音）
    public boolean hasListenEqMic() {
        // True only on OPPO with API 31 or later, headphones in and echo not opened. Every other
        // combination gives false.
        if (SystemDevice.getInstance().isOppo() && Build.VERSION.SDK_INT > 30) {    // Android 12及以上
            if (isOpenEcho) return false;   // 如果有打开耳返功能则不会有此问题
            if (isHeadPhoneIn) return true; // 插了耳机
        }
        return false;
    }

    // 特定设备适配音量增益
    public static float BoostVolume(float volume) {
        ULog.d(TAG,"boostVolume volume " + SystemDevice.getInstance().isHonor());
        // For most devices the curve is piecewise linear and continuous at 0.5: 0.4 becomes 0.8,
        // 0.5 becomes 1.0, and 0.8 becomes (0.8 - 0.5) * 3 + 1 = 1.9, so an input of 1.0 yields
        // 2.5.
        if (!SystemDevice.getInstance().isVivo() && !SystemDevice.getInstance().isHonor()) {
            if (volume <= 0.5) {
                return volume * 2.0f;
            } else {
                return (volume - 0.5f) * 3f + 1f;
            }
        } else { // vivo/荣耀设备增益
            // Honor devices where isEchoSelf holds get a fivefold gain, so 0.2 becomes 1.0. This
            // static method calls getInstance, so it may create the shared object and run
            // initParams.
            if (SystemDevice.getInstance().isHonor() && RecordParams.getInstance().isEchoSelf()) {
                float boost = volume * 5f;
                ULog.d(TAG, "boostVolume " + volume + " -> " + boost);
                return boost;
            }
            // Other Honor cases and vivo use 1.2x, so 0.5 becomes 0.6. Vivo on MTK is raised to 3x
            // instead, so 0.5 becomes 1.5. The log line prints the 1.2x value before that
            // override.
            float boost = volume * 1.2f;
            ULog.d(TAG, "boostVolume " + volume + " -> " + boost + "; isMTK: " + SystemDevice.getInstance().isMTK());
            if (SystemDevice.getInstance().isVivo() && SystemDevice.getInstance().isMTK())
                boost = volume * 3f;
            return boost;
        }
    }

    // 是否需要增益
    public boolean needToBoostVolume() {
        // Same gating as hasListenEqMic, widened to every vivo and Honor device: boost is wanted
        // only with headphones in and echo not opened.
        if ((SystemDevice.getInstance().isOppo() && Build.VERSION.SDK_INT > 30)|| SystemDevice.getInstance().isVivo() || SystemDevice.getInstance().isHonor()) {   // oppo Android 12及以上
            if (isOpenEcho) return false;   // 如果有打开耳返功能则不增益
            if (isHeadPhoneIn) return true; // 插了耳机
        }
        return false;
    }

    // 获取是否打开语音识别开关
    public boolean isUseVoiceRecogntion() {
        return OpenSLConfig.getInstance().isUseVoiceRecogntion();
    }

    // 是否支持回声效果
    public boolean isSupportEchoEffect() {
        return OpenSLConfig.getInstance().isSupportEchoEffect();
    }

    // 原伴唱切换
    public int getSupportOriginal() {
        return OpenSLConfig.getInstance().getSupportOriginal();
    }


    // 本地保存的耳返设置
    public boolean getLocalEchoSetting(boolean value) {
        // The argument is the fallback returned when no choice is stored.
        return PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(), "record_echo_new_v3", value);
    }

    public boolean hasLocalEchoSetting() {
        return PreferencesUtils.containsPref(KShareApplication.getInstance(), "record_echo_new_v3");
    }

    public boolean isUserSetEcho() {
        return RecorderConfig.getInstance().isUserSetEcho();
    }


    // 获取MV显示
    public boolean isVideoMv() {
        // mv总开关
        boolean result = false;
        // Both the config switch and the VideoUtils device check must pass. The device check is
        // skipped when the switch is off.
        if (OpenSLConfig.getInstance().useVideoMv) {
            // 机型判断
            result = VideoUtils.isSupportMV();
        }
        return result;
    }

    // 获取是否支持歌曲MV模式开关
    public boolean isAudioMv() {
        boolean result = false;
        if (OpenSLConfig.getInstance().useAudioMv) {
            result = VideoUtils.isSupportMVAudio();
        }
        return result;
    }

    // MV模式下排除的特定手机机型
    public static boolean mvExcludePhone() {
        // Compares lowercased model prefixes, so a model starting with either prefix matches in
        // any case. An empty or null model yields false.
        if (!TextUtils.isEmpty(SystemDevice.getInstance().MODEL)) {
            String device = SystemDevice.getInstance().MODEL.toLowerCase();
            if (device.startsWith("oppo a33") || device.startsWith("lex651")) {
                return true;
            }
        }
        return false;
    }

    // 是否自回录，受配置控制
    public boolean isEchoSelf() {
        // The old recorder and devices flagged as not supporting echo yield false ahead of the
        // config value.
        if (isOldRecorder()) {
            return false;
        }
        if (SystemDevice.getInstance().isNotSupportEcho()) {
            // 这些设备默认返回不支持
            return false;
        }
        // 获取配置的自回录设置
        return RecorderConfig.getInstance().isEchoSelf();
    }

    // 获取能否录音低延迟配置
    public boolean isLowLatency() {
        return RecorderConfig.getInstance().isLowLatency();
    }

    /**
     * @return 默认录音模式
     */
    public int getDefaultMod() {
        return RecorderConfig.getInstance().getDefaultMod();
    }

    // 是否打开UI耳返
    public boolean isEchoAc() {
        return RecorderConfig.getInstance().isEchoAc();
    }

    // 设置录音模式
    public void setRecordMod(int mod) {
        // A mode of 256 is dropped without touching the config. initParams and setEchoMod treat
        // the same value specially.
        if (mod != 256) {//256 可忽略
            RecorderConfig.getInstance().setRecordMod(mod);
        }
    }

    // 是否老版本录音
    public boolean isOldRecorder() {
        return RecorderConfig.getInstance().isOldRecorder();
    }

    // 是否无耳返模式
    public boolean isNoEcho() {
        return RecorderConfig.getInstance().isNoEcho();
    }

    public int getRecordMod() {
        return RecorderConfig.getInstance().getRecordMod();
    }

    public int getLatencyMod() {
        return RecorderConfig.getInstance().getLatencyMode();
    }

    // 是否在推荐参数下录音
    public boolean isDefaultMod() {
        return RecorderConfig.getInstance().isDefaultMod();
    }

    // 是否在推荐延迟下录音
    public boolean isDefaultSeek() {
        return RecorderConfig.getInstance().isDefaultSeek();
    }


    public void reportRecorderConfig(String config) {
    }

    public long getDelay(long delay) {
        return 0L;
    }

    public void initParams() {
        // 如果是256，我们就需要初始化为默认值
        if (SharedPreferencesUtil.getRecordConfigMod() == 256) {
            RecorderConfig.getInstance().setRecordMod(RecorderConfig.getInstance().getDefaultMod());
        }
    }

    public static RecordParams getInstance() {
        // Created lazily on the first call. initParams runs only for that first creation.
        if (_instance == null) {
            _instance = new RecordParams();
            _instance.initParams();
        }
        return _instance;
    }

    // 是否支持OpenSL（非老版本录音）
    public boolean isSupportOpenSL() {
        return !RecorderConfig.getInstance().isOldRecorder();
    }

    // 是否普通，非低延迟模式
    public boolean isNormalOpensl() {
        return !RecorderConfig.getInstance().isLowLatency();
    }

    // 是否只支持低延迟模式，不去适配普通OPENSL
    public boolean isOnlySupportOpenSL() {
        // SDK_INT above 28 means API 29 or later on OPPO.
        return SystemDevice.getInstance().isOppo() && Build.VERSION.SDK_INT > 28;
    }

    // 是否连接了蓝牙耳机
    private boolean isBluetooth() {
        // Checks the HEADSET profile state of the default adapter and logs how many milliseconds
        // the query took. Returns false when the device has no adapter or the profile is in any
        // state but connected.
        long start = System.currentTimeMillis();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // 设备不支持蓝牙
            return false;
        }
        int a2dp = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        ULog.d(TAG, "isBluetoothConnect: " + (System.currentTimeMillis() - start));

        if (a2dp == BluetoothProfile.STATE_CONNECTED) { // 状态为连接成功
            return true;
        } else {
            return false;
        }
    }

    // 获取延迟，先判断是视频还是音频，再判断是否有调节过滞后
    public long getDelayTime(boolean isVideo) {
        // Each later source overrides the earlier one. It starts from the stored video or audio
        // delta, replaces it with the config seek if one was set, then with the Bluetooth seek if
        // a headset is connected and a Bluetooth seek was stored. Example: with a config seek of
        // 120 and a connected headset with a stored Bluetooth seek of 300, the result is 300;
        // without the headset it is 120.
        long deltaMsec = 0;
        if (isVideo) {
            deltaMsec = SharedPreferencesUtil.getSLVideoDeltaTime(KShareApplication.getInstance());
        } else {
            deltaMsec = SharedPreferencesUtil.getSLDeltaTime(KShareApplication.getInstance());
        }

        // 先取出默认滞后
        int item = 0;
        if (SharedPreferencesUtil.hasSetRecordConfigSeek()) {
            deltaMsec = RecorderConfig.getInstance().getRecordSeek();
        }

        // 判断是否用蓝牙录音，
        if (isBluetooth()) {
            // item only tags the log: 0 means no headset, 1 a headset without its own seek, 2 the
            // headset seek used.
            item = 1;
            if (SharedPreferencesUtil.hasSetRecordConfigSeekBluetooth()) {
                deltaMsec = SharedPreferencesUtil.getRecordConfigSeekBluetooth();
                item = 2;
            }
        }
        Log.d(TAG, "get delayTime: " + deltaMsec + "; isBlue: " + item);
        return deltaMsec;
    }

    public void setDelayTime(long offset, boolean isVideo) {
        // 判断是否用蓝牙录音，如果是蓝牙录音则单独保存蓝牙录音延迟
        if (isBluetooth()) {
            SharedPreferencesUtil.setRecordConfigSeekBluetooth((int) offset);
        } else {
            RecorderConfig.getInstance().setRecordSeek((int) offset);
        }
    }

    public void setEchoSet(boolean value) {
        PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), "record_echo_new_v3", value);
    }

    // 设置录音模式并保存对应的耳返设置
    public void setEchoMod(int echoMod) {
        // After the mode is applied, the stored echo choice is rewritten to mirror the config's
        // echo flag. is_default_mod is only ever set to true here, never cleared.
        if (echoMod != 256) {
            setRecordMod(echoMod);
            if (isEchoAc()) {
                PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), "record_echo_new_v3", true);
            } else {
                PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), "record_echo_new_v3", false);
            }

            // 看是否是在推荐数据范围内
            if (isDefaultMod()) {
                SharedPreferencesUtil.setSimpleBoolean(KShareApplication.getInstance(), "is_default_mod", true);
            }
        }
    }

    // 是否支持控制耳返
   public boolean isSupportControlEcho() {
       return RecorderConfig.getInstance().isCanControlEcho();
   }

    /**
     * 华为设备能否控制耳返
     * @return
     */
   private boolean isHuaweiControlEcho() {
       return RecorderConfig.getInstance().isHuaWeiEcho();
   }

    /**
     * vivo设备能否控制耳返
     * @return
     */
    private boolean isVivoControlEcho() {
       return RecorderConfig.getInstance().isVivoEcho();
    }

   // 用户能否控制耳返功能
   public boolean isControlEcho() {
       // isControlEcho, isHuaWeiEcho and isVivoEcho share one shape: a capability flag from the
       // config gates isEchoSelf, so each needs both the flag and self echo to be true.
       if (isSupportControlEcho()) {
           return getInstance().isEchoSelf();
       } else {
           return false;
       }
   }

    // 打开华为机型耳返
    public boolean isHuaWeiEcho() {
       if (isHuaweiControlEcho()) {
           return getInstance().isEchoSelf();
       } else {
           return false;
       }
    }

    // 打开vivo机型耳返
    public boolean isVivoEcho() {
       if (isVivoControlEcho()) {
           return getInstance().isEchoSelf();
       } else {
           return false;
       }
    }

    public void setLatencyMode(int latencyMode) {
        // Ignored for the old recorder.
        if (isOldRecorder()) return;

        RecorderConfig.getInstance().setLatencyMode(latencyMode);
    }

    // 能否控制耳返
    public boolean isCanControlEcho() {
        if (isOldRecorder())
            return false;
        return RecorderConfig.getInstance().isCanControlEcho();
    }

    private static RecordParams _instance;
}
