/*
 * Event object carrying a gift id, null when built without one.
 */
package cn.symetix.gallavia.room.test;

public class SendGiftEvent {
    public String gid = null;
    public SendGiftEvent() {
        gid = null;
    }
    public SendGiftEvent(String gid){
       this.gid = gid;
    }
}
