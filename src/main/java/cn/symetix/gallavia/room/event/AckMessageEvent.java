package cn.symetix.gallavia.room.event;

/**
 * The outcome of a chat message that waited for its socket or IM ack: sendErr 0 sent, 1 failed.
 */
public class AckMessageEvent {
    private String message;
    private int sendErr;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getSendErr() {
        return sendErr;
    }

    public void setSendErr(int sendErr) {
        this.sendErr = sendErr;
    }
}
