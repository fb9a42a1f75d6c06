/*
 * Optionally carries an int hash; the no-argument constructor leaves it 0.
 */
package cn.symetix.gallavia.event;

public class WebFinishEvent {

    public int mAcyhashcode = 0;

    public WebFinishEvent() {
    }

    public WebFinishEvent(int acyHashCode) {
        mAcyhashcode = acyHashCode;
    }
}
