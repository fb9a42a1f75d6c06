/*
 * Carries a type string and a flip flag. Both are set in the constructor and can be changed later
 * through setters; HeJiSortEvent reuses them unchanged.
 */
package cn.symetix.gallavia.bean;

public class BaseSelectEvent {
    protected String type;
    protected boolean isFlip;
    public BaseSelectEvent(String type, boolean isFlip){
        this.type = type;
        this.isFlip = isFlip;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isFlip() {
        return isFlip;
    }

    public void setFlip(boolean flip) {
        isFlip = flip;
    }
}
