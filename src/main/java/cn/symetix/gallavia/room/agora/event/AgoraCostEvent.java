package cn.symetix.gallavia.room.agora.event;

/**
 * A tuning change for the RTC engine: type, whether the value is at its minimum, and the value
 * (0 to 1).
 */
public class AgoraCostEvent {
    public int type;
    public boolean isMin;
    public float value;

    public AgoraCostEvent(int type, boolean isMin, float value) {
        this.type = type;
        this.isMin = isMin;
        this.value = value;
    }
}
