/*
 * Holds the settings shared by each echo controller: type, on/off state, effect and volume (70 by
 * default), and logs each change. Subclasses can replay these values once their audio service is
 * ready. Subclasses override the setters to push values to a device. By default setEcho reports
 * false and isSupportControl is false.
 */
package cn.gallavia.songstudio.thirdecho;

import android.util.Log;

import cn.gallavia.songstudio.ThirdEcho;

import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.EffectType;

public abstract class BaseEcho implements ThirdEchoControlInterface {
    protected static final String TAG = "ThirdEchoControl";
    /**
     * Stays None until a subclass's init succeeds, and subclass isSupportControl methods compare
     * against it.
     */
    protected ThirdEcho.ThirdEchoType mType = ThirdEcho.ThirdEchoType.None;
    protected boolean openEcho = false;
    protected EffectType mEffect;
    protected int mVolume = 70;

    @Override
    public ThirdEcho.ThirdEchoType getType() {
        return mType;
    }

    public void onlyCheck() {

    }

    @Override
    public boolean setEcho(boolean open) {
        openEcho = open;
        Log.d(TAG, mType + ": setEcho " + openEcho);
        ULog.out(TAG, mType + ": setEcho " + openEcho);
        return false;
    }

    @Override
    public boolean isSupportControl() {
        return false;
    }

    @Override
    public boolean isDelayReset() {
        return false;
    }

    @Override
    public void setVolume(int value) {
        mVolume = value;
        Log.d(TAG, mType + ": setVolume " + value);
    }

    @Override
    public void setEffect(EffectType effect) {
        mEffect = effect;
        Log.d(TAG, mType + ": setEffect " + effect);
    }

    protected void saveThirdEchoType(ThirdEcho.ThirdEchoType type) {
        ThirdEcho.saveThirdEchoType(type);
    }

    protected ThirdEcho.ThirdEchoType getThirdEchoType() {
        return ThirdEcho.getThirdEchoType();
    }
}
