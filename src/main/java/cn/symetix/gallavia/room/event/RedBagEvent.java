/*
 * Pairs an int type code with a red bag id string; UpdateList (0) is the only code defined here.
 * The type can be changed later, the id cannot.
 */
package cn.symetix.gallavia.room.event;

public class RedBagEvent {
    public static final int UpdateList = 0;

    private int type = UpdateList;

    private String redbagId;

    public RedBagEvent(int type, String redbagId) {
        super();
        this.type = type;
        this.redbagId = redbagId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRedbagId() {
        return redbagId;
    }
}
