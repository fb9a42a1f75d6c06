/*
 * Pairs which effect switched with its new on or off state; the constructor takes the type first,
 * then the flag.
 */
package cn.symetix.gallavia.event;

/**
 * @Description 房间特效开关了，通知房间刷新直播间状态
 */
public class RoomEffectOnOffEvent {

    private boolean isOpen;//是否开启
    private Type type;

    public RoomEffectOnOffEvent(Type type,boolean isOpen) {
        this.isOpen = isOpen;
        this.type = type;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public Type getType() {
        return type;
    }

    /**
     * Only one kind, zuojia, exists, so every instance carries that type or null.
     */
    public enum Type{
        zuojia//座驾开关
    }
}
