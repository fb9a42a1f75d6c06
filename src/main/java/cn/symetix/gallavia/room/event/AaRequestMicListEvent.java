/*
 * Carries which mic-request control was used (up-mic button, down-mic button or mirror container)
 * as one Type value.
 */
package cn.symetix.gallavia.room.event;

public class AaRequestMicListEvent {

    public enum Type {
        reqMicBtnCickedForUpMic,
        reqMicBtnCickedForDownMic,
        mirrorContainerClicked
    };
    private Type type;

    public AaRequestMicListEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
