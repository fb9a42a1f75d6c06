/*
 * Holds the app-wide recording setup: a bit-flag mode that combines an echo choice, a latency
 * choice and a recorder flag, plus a seek offset. The single instance is built lazily in
 * getInstance. It first takes defaults from a per-device table keyed by manufacturer and product,
 * then applies any mode or seek the user saved through SharedPreferencesUtil, then loads the
 * server config from the cache synchronously and refreshes it asynchronously. The setters keep the
 * live values and the saved preferences in step, and the query methods read the flags back or
 * consult echo and preference settings held elsewhere.
 */
package com.garretra.kshare.requestobjs;

import cn.gallavia.songstudio.ThirdEcho;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;

public class RecorderConfig extends RequestObj {
    private static final String TAG = "RecorderConfig";
    private static RecorderConfig _instance = null;

    /**
     * Per-device defaults keyed by "MANUFACTURER_PRODUCT" exactly as init formats it, so a key
     * must match the case and punctuation of the device fields. Each entry holds a config version,
     * a mode built by OR-ing one latency flag with one echo flag, and a seek offset that may be
     * negative.
     */
    private static HashMap<String, MachineRecordConfig> MachineConfigs = new HashMap<String, MachineRecordConfig>() {{
        put("manufacturer_product", new MachineRecordConfig(1, LOW_LATENCY | ECHO_AC, 0, "机器名称"));
        // vivo
        put("vivo_PD1730", new MachineRecordConfig(1, LOW_LATENCY | ECHO_SELF, 90, "ViVo Y85/A"));
        put("vivo_PD1709", new MachineRecordConfig(1, LOW_LATENCY | ECHO_SELF, 0, "ViVo X20"));
        put("vivo_PD1731", new MachineRecordConfig(1, HIGH_LATENCY | ECHO_SELF, 0, "ViVo y71/A"));
        put("vivo_PD1813", new MachineRecordConfig(1, LOW_LATENCY | ECHO_SELF, 140, "ViVo Y97"));
        put("vivo_PD1809", new MachineRecordConfig(1, HIGH_LATENCY | ECHO_SELF, 90, "ViVo X23"));
        put("vivo_PD1621", new MachineRecordConfig(1, HIGH_LATENCY | ECHO_SELF, 30, "ViVo Y66"));
        put("vivo_PD1415BA", new MachineRecordConfig(1, HIGH_LATENCY | ECHO_SELF, 0, "ViVo X6S A"));
        put("vivo_PD1510", new MachineRecordConfig(1, HIGH_LATENCY | NO_ECHO, 0, "ViVo Y51"));

        // huawei
        put("HUAWEI_MHA-AL00", new MachineRecordConfig(1, LOW_LATENCY | ECHO_SELF, -150, "huawei mate9"));
        put("HUAWEI_HMA-AL00", new MachineRecordConfig(1, LOW_LATENCY | ECHO_SELF, 0, "huawei mate20"));
        put("HUAWEI_PAR-AL00", new MachineRecordConfig(1, LOW_LATENCY | ECHO_SELF, -140, "huawei nova3"));
        put("HUAWEI_EML-AL00", new MachineRecordConfig(1, LOW_LATENCY | ECHO_SELF, -100, "huawei p20"));
        put("HUAWEI_JSN-AL00a", new MachineRecordConfig(1, LOW_LATENCY | ECHO_SELF, 0, "huawei 荣耀8x"));
        put("HUAWEI_TRT-AL00A", new MachineRecordConfig(1, LOW_LATENCY | ECHO_SELF, 0, "huawei 畅享7plus"));
        put("HUAWEI_JKM-AL00a", new MachineRecordConfig(1, LOW_LATENCY | ECHO_SELF, -30, "huawei 畅享9plus"));
        put("HUAWEI_BLN-AL40", new MachineRecordConfig(1, LOW_LATENCY | ECHO_SELF, -70, "huawei 荣耀6x"));
        put("HUAWEI_BND-AL10", new MachineRecordConfig(1, LOW_LATENCY | ECHO_SELF, -120, "huawei 荣耀7x"));
    }};

    public static RecorderConfig getInstance() {
        if (_instance == null) {
            _instance = new RecorderConfig();

            // init runs before the saved values are applied so that a choice the user stored
            // earlier overrides the device table. A saved mode of exactly zero is applied neither
            // here nor in setDefaultMod, so the mode keeps whatever value it already had.
            _instance.init();
            if (SharedPreferencesUtil.getRecordConfigMod() > 0) {
                _instance.mRecorderMod = SharedPreferencesUtil.getRecordConfigMod();
            }
            if (SharedPreferencesUtil.hasSetRecordConfigSeek()) {
                _instance.mRecorderSeek = SharedPreferencesUtil.getRecordConfigSeek();
            }
            // The first request blocks and reads only the cache, so a config from the last stored
            // response is in place before getInstance returns.
            _instance.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_OnlyUseCache);
            _instance.setSynchronous(true);
            _instance.doAPI(APIKey.APIKey_Recorder_Config);

            // The listener is attached only after the blocking cache read has finished; the second
            // request then runs asynchronously and falls back to the cache if the network fails.
            _instance.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
            _instance.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj rec) {
                    super.onRequestFinished(rec);
                    // Only a fresh network response is checked. If the stored config version is
                    // higher than mVer, the user's saved mode and seek are cleared and the live
                    // values fall back to the defaults.
                    if(!_instance.isCache()) {
                        if (SharedPreferencesUtil.getRecordConfigVersion() > _instance.mVer) {
                            SharedPreferencesUtil.removeRecordSeekAndMod();
                            _instance.mRecorderSeek = _instance.mDefaultSeek;
                            _instance.mRecorderMod = _instance.mDefaultRecorderMod;
                        }
                    }
                }
            });
            ULog.d(TAG, "01 recorderMod: "+_instance.mRecorderMod);
            _instance.setSynchronous(false);
            _instance.doAPI(APIKey.APIKey_Recorder_Config);
        }
        return _instance;
    }

    /**
     * Echo and recorder flags use the low four bits and the latency flags the next four, so
     * LOW_LATENCY | ECHO_SELF is 0x22 and each group can be masked out on its own.
     */
    public static final int NO_ECHO = 0x01;
    public static final int ECHO_SELF = 0x02;
    public static final int ECHO_AC = 0x04;
    public static final int OLD_RECORD = 0x08; // 旧录音

    public static final int HIGH_LATENCY = 0x10; // 高延迟
    public static final int LOW_LATENCY = 0x20; // 低延迟

    public static final int OLD_MOD_PARAM = 0x100;

    private int mRecorderMod = LOW_LATENCY | NO_ECHO;
    private int mRecorderSeek = 0;
    /**
     * Compared against the stored config version after a network refresh; setVer only replaces it
     * with a positive value.
     */
    private int mVer = 1;//配置文件版本号

    private int mDefaultRecorderMod = LOW_LATENCY | NO_ECHO;
    private int mDefaultSeek = 0;

    /**
     * Read by isNewUser, which counts only the value 1 as a new user.
     */
    public int mNewUser = 1;

    /**
     * One row of the device table; only the version, mode and seek are kept.
     */
    private static class MachineRecordConfig {
        int ver;
        int mod;
        int seek;

        public MachineRecordConfig(int ver, int mod, int seek, String phone) {
            this.ver = ver;
            this.mod = mod;
            this.seek = seek;
        }
    }

    /**
     * True after setRecordMod is given the default mode, because the live mode then equals the
     * default.
     */
    public boolean isDefaultMod() {
        return mDefaultRecorderMod == mRecorderMod;
    }

    public boolean isDefaultSeek() {
        return mDefaultSeek == mRecorderSeek;
    }

    public int getDefaultMod() {
        return mDefaultRecorderMod;
    }

    public void setDefaultMod(int mDefaultRecorderMod) {
        ULog.d(TAG, "setDefaultMod: " + mDefaultRecorderMod);
        this.mDefaultRecorderMod = mDefaultRecorderMod;
        ULog.d(TAG, "after mod: " + this.mDefaultRecorderMod);
        // The live mode follows the new default only while the stored mode is negative; otherwise
        // the stored choice stays in force.
        if (SharedPreferencesUtil.getRecordConfigMod() < 0) {
            mRecorderMod = this.mDefaultRecorderMod;
        }
    }

    public boolean isNewUser() {
        return mNewUser == 1;
    }

    public int getDefaultSeek() {
        return mDefaultSeek;
    }

    public void setDefaultSeek(int mDefaultSeek) {
        this.mDefaultSeek = mDefaultSeek;
        // The live seek takes the new default only when no seek has been saved.
        if (!SharedPreferencesUtil.hasSetRecordConfigSeek()) {
            mRecorderSeek = this.mDefaultSeek;
        }
    }

    /**
     * Choosing the default mode restores the default seek, and any other mode resets the seek to
     * 0. For example, with default mode 0x22 and default seek 90, setRecordMod(0x12) gives seek 0.
     * The saved seek and mode are both removed before the new mode is written, so a seek stored
     * earlier does not survive a mode change.
     */
    public void setRecordMod(int mode) {
        this.mRecorderMod = mode;
        if (this.mRecorderMod == mDefaultRecorderMod) {
            mRecorderSeek = mDefaultSeek;
        }else{
            mRecorderSeek = 0;
        }
        ULog.out(TAG, "set Record seek "+this.mRecorderSeek);
        SharedPreferencesUtil.removeRecordSeekAndMod();
        SharedPreferencesUtil.setRecordConfigMod(this.mRecorderMod);
    }

    public void setRecordSeek(int mSeek) {
        ULog.out(TAG, "set Record seek" + mSeek);
        this.mRecorderSeek = mSeek;
        // Saved at once so that getInstance restores this seek the next time the instance is
        // built.
        SharedPreferencesUtil.setRecordConfigSeek(mSeek);
    }

    public int getRecordSeek() {
        return mRecorderSeek;
    }

    public int getRecordMod() {
        return mRecorderMod;
    }

    public void setVer(int ver) {
        if (ver > 0) {
            this.mVer = ver;
        }
    }

    private void init() {
        // 根据厂商和机器型号来获取配置文件
        SystemDevice device = SystemDevice.getInstance();
        // Builds the table key; a device missing from the table keeps the field defaults and
        // version 1.
        String product = String.format("%s_%s", device.MANUFACTURER, device.PRODUCT);
        MachineRecordConfig config = MachineConfigs.get(product);
        ULog.d(TAG, "init config: " + config);
        if (config != null) {
            setDefaultMod(config.mod);
            setDefaultSeek(config.seek);
            setVer(config.ver);
            ULog.d(TAG, "01 config mod: "+getRecordMod());
        }
    }

    public boolean isEchoSelf() {
        return (mRecorderMod & ECHO_SELF) == ECHO_SELF;
    }

    public boolean isEchoAc() {
        return (mRecorderMod & ECHO_AC) == ECHO_AC;
    }

    public boolean isNoEcho() {
        return (mRecorderMod & NO_ECHO) == NO_ECHO;
    }

    /**
     * Picks one echo flag, with ECHO_SELF winning over ECHO_AC. If neither bit is set the result
     * is NO_ECHO even when the NO_ECHO bit is clear: mode 0x26 gives ECHO_SELF and mode 0x20 gives
     * NO_ECHO.
     */
    public int getEchoMode() {
        int ret = NO_ECHO;
        if (isEchoSelf()) {
            ret = ECHO_SELF;
        } else if (isEchoAc()) {
            ret = ECHO_AC;
        }
        return ret;
    }

    public void setLatencyMode(int latencyMod) {
        ULog.d(TAG, "setLatencyMod: "+latencyMod+"; recMod: "+mRecorderMod+"; mods: "+(NO_ECHO | ECHO_SELF | ECHO_AC | OLD_RECORD)+"; recordMod: "+(mRecorderMod & (NO_ECHO | ECHO_SELF | ECHO_AC | OLD_RECORD)));
        // Only LOW_LATENCY or HIGH_LATENCY is accepted; other values leave the mode unchanged.
        if(latencyMod == LOW_LATENCY || latencyMod == HIGH_LATENCY) {
            // The mask keeps the four echo and recorder bits, drops every other bit (OLD_MOD_PARAM
            // included) and then ORs in the new latency: 0x22 with HIGH_LATENCY becomes (0x22 &
            // 0x0F) | 0x10 = 0x12.
            mRecorderMod = (mRecorderMod & (NO_ECHO | ECHO_SELF | ECHO_AC | OLD_RECORD)) | latencyMod;
        }
        ULog.d(TAG, "after setLatencyMod recMod: "+mRecorderMod);
    }

    public int getLatencyMode() {
        ULog.d(TAG, "getLatencyMod: "+(HIGH_LATENCY | LOW_LATENCY)+"; latencyMod: "+(mRecorderMod & (HIGH_LATENCY | LOW_LATENCY)));
        // Returns only the latency bits: 0x10, 0x20, 0x30 when both are set, or 0 when neither is.
        return (mRecorderMod & (HIGH_LATENCY | LOW_LATENCY));
    }

    public boolean isHighLatency() {
        return (mRecorderMod & HIGH_LATENCY) == HIGH_LATENCY;
    }

    public boolean isLowLatency() {
        return (mRecorderMod & LOW_LATENCY) == LOW_LATENCY;
    }

    /**
     * The checks run in order. A device limited to OpenSL never uses the old recorder. Otherwise a
     * stored "record_opensl_v2" preference decides, inverted so that true there means the new
     * recorder. Only when that key is absent does the OLD_RECORD bit count.
     */
    public boolean isOldRecorder() {
        if(RecordParams.getInstance().isOnlySupportOpenSL()) {
            return false;
        }

        if (PreferencesUtils.containsPref(KShareApplication.getInstance(), "record_opensl_v2")) {
            return !PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(), "record_opensl_v2", false);
        }
        return (mRecorderMod & OLD_RECORD) == OLD_RECORD;
    }

    public void reportRecorderConfig(String mode) {
        doAPI(APIKey.APIKey_Report_Recorder_Config);
    }

    public void getRecorderConfig() {
        // Works on the shared instance and switches it to asynchronous mode before requesting the
        // config again.
        _instance.setSynchronous(false);
        doAPI(APIKey.APIKey_Recorder_Config);
    }

    public boolean isCanControlEcho() {
        // Echo control counts as available whenever the third-party echo type is anything other
        // than None.
        return ThirdEcho.getThirdEchoType() != ThirdEcho.ThirdEchoType.None;
    }

    public boolean isHuaWeiEcho() {
        return (ThirdEcho.getThirdEchoType() == ThirdEcho.ThirdEchoType.HuaWei
                || ThirdEcho.getThirdEchoType() == ThirdEcho.ThirdEchoType.HONOR);
    }

    public boolean isVivoEcho() {
        return (ThirdEcho.getThirdEchoType() == ThirdEcho.ThirdEchoType.Vivo);
    }

    public boolean isUserSetEcho() {
        // Only the presence of the "record_echo_new_v3" key matters, not its stored value.
        return PreferencesUtils.containsPref(KShareApplication.getInstance(), "record_echo_new_v3");
    }
}
