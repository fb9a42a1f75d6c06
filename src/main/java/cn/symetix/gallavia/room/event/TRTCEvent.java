/*
 * Asks for the player of a given uid to open or close, holding a TRTCAction and a uid string.
 */
package cn.symetix.gallavia.room.event;

public class TRTCEvent {
    public enum TRTCAction {
        OpenPlayer,
        ClosePlayer
    }

    public TRTCEvent(TRTCAction action, String uid) {
        mAction = action;
        mUid = uid;
    }

    private TRTCAction mAction = null;
    private String mUid = null;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    /**
     * For any action, exactly one of the two checks is true: null gives close, OpenPlayer gives
     * open, ClosePlayer gives close.
     */
    public boolean isOpenPlayer () {
        return mAction != null && mAction == TRTCAction.OpenPlayer;
    }

    public boolean isClosePlayer () {
        return mAction == null || mAction == TRTCAction.ClosePlayer;
    }

    @Override
    public String toString() {
        // Produces text such as "action: OpenPlayer; uid: 42".
        return String.format("action: "+mAction + "; uid: "+mUid);
    }
}
