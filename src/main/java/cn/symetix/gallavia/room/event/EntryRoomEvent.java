/*
 * Wraps one int code, expected to be one of the constants below, that toggles loading and
 * reconnect display during room entry; setEvent can replace the code later.
 */
package cn.symetix.gallavia.room.event;

public class EntryRoomEvent {

    public static final int ENTRY_DELAY_TIME = 30;
    public static final int DISS_LOADING_EVENT = 1;
    public static final int SHOW_LOADING_EVENT = 0;
    public static final int INIT_EVENT = -1;
    public static final int SHOW_RECONNECT_EVENT = 2;
    public static final int HIDE_RECONNECT_EVENT = 3;
    /**
     * The -1 default is always overwritten by the constructor argument, which is not checked
     * against the constants.
     */
    private int mEvent = INIT_EVENT;

    public EntryRoomEvent(int event) {
        super();

        this.mEvent = event;
    }

    public int getEvent() {
        return this.mEvent;
    }

    public void setEvent(int event) {
        this.mEvent = event;
    }
}
