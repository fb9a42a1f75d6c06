/*
 * Pairs a red bag ID string with a time kept as a string, so any parsing to a number is left to
 * the receiver; setters can reset both.
 */
package cn.symetix.gallavia.event;

/**
 * 控制抢红包倒计时
 */
public class RedBagDownTimeEvent {

    private String redBagId;

    private String time;

    public RedBagDownTimeEvent(String redBagId, String time) {
        this.redBagId = redBagId;
        this.time = time;
    }

    public String getRedBagId() {
        return redBagId;
    }

    public void setRedBagId(String redBagId) {
        this.redBagId = redBagId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
