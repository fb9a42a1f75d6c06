/*
 * Holds a single modeStr string, set at construction with no setter.
 */
package cn.symetix.gallavia.event;

public class GeBangRefreshEvent {

    private String modeStr;

    public String getModeStr() {
        return modeStr;
    }

    public GeBangRefreshEvent(String modeStr) {
        this.modeStr = modeStr;
    }

}
