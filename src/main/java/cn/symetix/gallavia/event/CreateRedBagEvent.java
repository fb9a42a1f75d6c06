/*
 * Holds two strings, tid and hbId, set once in the constructor and exposed read-only.
 */
package cn.symetix.gallavia.event;

public class CreateRedBagEvent {

    private String tid, hbId;

    public CreateRedBagEvent(String tid, String hbId) {
        this.tid = tid;
        this.hbId = hbId;
    }

    public String getTid() {
        return tid;
    }

    public String getHbId() {
        return hbId;
    }
}
