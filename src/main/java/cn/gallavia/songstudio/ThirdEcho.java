/*
 * Picks one vendor echo controller when constructed and forwards each instance call to it. The
 * choice depends on the device brand reported by SystemDevice and on two stored preferences: a
 * saved echo type and an allow flag. The static helpers read and write these preferences, and the
 * type is kept as its enum ordinal. checkEchoKit runs a check on Honor or Huawei devices without
 * building a ThirdEcho.
 */
package cn.gallavia.songstudio;

import cn.gallavia.songstudio.thirdecho.HonorEcho;
import cn.gallavia.songstudio.thirdecho.HuaweiEcho;
import cn.gallavia.songstudio.thirdecho.NoEcho;
import cn.gallavia.songstudio.thirdecho.ThirdEchoControlInterface;
import cn.gallavia.songstudio.thirdecho.VivoV2Echo;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.EffectType;

public class ThirdEcho {
    private static final String TAG = "ThirdEcho";

    private static final String kThirdEchoFlag = "third_echo_flag_v2";
    private static final String kThirdEchoType = "third_echo_type_v2";

    public enum ThirdEchoType {
        None,
        Vivo,
        HuaWei,
        HONOR;

        /**
         * Maps a stored ordinal back to a constant; any unknown index yields None, and reordering
         * the constants would change what saved values mean.
         */
        public static ThirdEchoType getType(int index) {
            for (ThirdEchoType value : ThirdEchoType.values()) {
                if (value.ordinal() == index) {
                    return value;
                }
            }
            return ThirdEchoType.None;
        }
    }

    public interface OnInitListener {
        void onInitEnd();
    }

    private ThirdEchoControlInterface thirdEchoController;

    public static ThirdEchoType getThirdEchoType() {
        // With nothing saved, the type reads as None.
        int type = PreferencesUtils.loadPrefInt(KShareApplication.getInstance(), kThirdEchoType, ThirdEchoType.None.ordinal());
        return ThirdEchoType.getType(type);
    }

    public static void saveThirdEchoType(ThirdEchoType echoType) {
        PreferencesUtils.savePrefInt(KShareApplication.getInstance(), kThirdEchoType, echoType.ordinal());
    }

    /**
     * @return 第三方耳返允许开关
     */
    public static boolean getThirdEchoOpenFlag() {
        // Defaults to true when never saved.
        return PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(), kThirdEchoFlag, true);
    }

    /**
     * @param enable 第三方耳返允许开关
     */
    public static void saveThirdEchoOpenFlag(boolean enable) {
        PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), kThirdEchoFlag, enable);
    }

    private ThirdEchoControlInterface createController() {
        ULog.d(TAG, String.format("createController [vivo: %s], [huawei: %s], [honor: %s]",
                SystemDevice.getInstance().isVivo() + "",
                SystemDevice.getInstance().isHuawei() + "",
                SystemDevice.getInstance().isHonor() + ""
        ));

        // NoEcho here needs both a saved non-None type and the flag off. For example, type Vivo
        // with the flag false gives NoEcho, while type None with the flag false on a Vivo device
        // still gives VivoV2Echo.
        if (getThirdEchoType() != ThirdEchoType.None && !getThirdEchoOpenFlag()) {
            return new NoEcho();
        }

        // Brands are tested in the order Vivo, Huawei, Honor, and the first match wins; any other
        // device gets NoEcho.
        if (SystemDevice.getInstance().isVivo()) {
            return new VivoV2Echo();
        }

        if (SystemDevice.getInstance().isHuawei()) {
            return new HuaweiEcho();
        }

        if (SystemDevice.getInstance().isHonor()) {
            return new HonorEcho();
        }

        return new NoEcho();
    }

    public ThirdEcho() {
        // The controller is fixed for this object's life; preference changes made later only apply
        // to a new ThirdEcho.
        thirdEchoController = createController();
    }

    public static void checkEchoKit() {
        // Honor is tested before Huawei, and other brands run no check.
        if (SystemDevice.getInstance().isHonor()) {
            new HonorEcho().onlyCheck();
        } else if (SystemDevice.getInstance().isHuawei()) {
            new HuaweiEcho().onlyCheck();
        }
    }

    public void initEcho(OnInitListener listener) {
        thirdEchoController.initEcho(listener);
    }

    public boolean setEcho(boolean open) {
        return thirdEchoController.setEcho(open);
    }

    public boolean isSupport() {
        return thirdEchoController.isSupportControl();
    }

    public boolean isDelayReset() {
        return thirdEchoController.isDelayReset();
    }

    public void setVolume(int percent) {
        thirdEchoController.setVolume(percent);
    }

    public void setEffect(EffectType type) {
        thirdEchoController.setEffect(type);
    }

    public void destroyEcho() {
        if (thirdEchoController != null) {
            thirdEchoController.destroyEcho();
        }
    }
}
