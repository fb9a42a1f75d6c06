/*
 * Holds a download flag, 1 or 0 per its field comment, plus a public type string.
 */
package cn.symetix.gallavia.event;

public class VideoCanDownSetEvent {


    /**
     * The constructor never sets this; its int argument goes to isCanDown instead, so this stays
     * "down" unless assigned directly.
     */
    public String type = "down";

    /**
     * 作品是否可以下载 1可以 0不可以
     */
    private int isCanDown;

    public int isCanDown() {
        return isCanDown;
    }

    public void setCanDown(int isCanDown) {
        this.isCanDown = isCanDown;
    }

    public VideoCanDownSetEvent(int type) {
        this.isCanDown = type;
    }

}
