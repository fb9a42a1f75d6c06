/*
 * Contract for echo controllers: initEcho starts a device service and calls its listener on
 * success, and the setters then push volume, effect and on/off state.
 */
package cn.gallavia.songstudio.thirdecho;

import cn.gallavia.songstudio.ThirdEcho;

import com.garretra.songstudio.EffectType;

public interface ThirdEchoControlInterface {

    void initEcho(ThirdEcho.OnInitListener initListener);

    ThirdEcho.ThirdEchoType getType();

    void onlyCheck();

    void destroyEcho();

    boolean isSupportControl();

    boolean setEcho(boolean open);

    boolean isDelayReset();

    void setVolume(int value);

    void setEffect(EffectType effect);
}
