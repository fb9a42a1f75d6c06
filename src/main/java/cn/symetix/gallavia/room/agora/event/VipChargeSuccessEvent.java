package cn.symetix.gallavia.room.agora.event;

/**
 * A VIP purchase went through: 1 from the room mode dialog, 2 from the VIP charge screen.
 */
public class VipChargeSuccessEvent {
    public int type;
    public int payState;

    public VipChargeSuccessEvent(int type) {
        this.type = type;
    }
}
