package cn.symetix.gallavia.bean;

/**
 * Posted when the user changes a permission of a work (type, e.g. "hepai"): flip tells whether the
 * chosen entry turns it on.
 */
public class WeiboPermissionSetEvent {

    private final String tid;
    private final String type;
    private final boolean flip;

    public WeiboPermissionSetEvent(String tid, String type, boolean flip) {
        this.tid = tid;
        this.type = type;
        this.flip = flip;
    }

    public String getTid() {
        return tid;
    }

    public String getType() {
        return type;
    }

    public boolean isFlip() {
        return flip;
    }

    @Override
    public String toString() {
        return "WeiboPermissionSetEvent{tid='" + tid + "', type='" + type + "', flip=" + flip + "}";
    }
}
