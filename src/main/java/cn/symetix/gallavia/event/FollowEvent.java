/*
 * Pairs a follow state (Follow, UnFollow or No) with the acUid string it applies to; both can be
 * changed after construction through setters.
 */
package cn.symetix.gallavia.event;

public class FollowEvent {

    /**
     * The constructor overwrites this default, so a null argument leaves the field null rather
     * than No.
     */
    private EventStyle eventStyle = EventStyle.No;

    private String acUid;

    public FollowEvent(EventStyle eventStyle, String acUid) {
        this.eventStyle = eventStyle;
        this.acUid = acUid;
    }

    public EventStyle getEventStyle() {
        return eventStyle;
    }

    public void setEventStyle(EventStyle eventStyle) {
        this.eventStyle = eventStyle;
    }

    public String getAcUid() {
        return acUid;
    }

    public void setAcUid(String acUid) {
        this.acUid = acUid;
    }

    public enum EventStyle {

        Follow, UnFollow, No

    }
}
