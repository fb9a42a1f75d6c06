/*
 * Pairs a view type string with a show flag; both fields are final.
 */
package cn.symetix.gallavia.room.event;

public class ViewShowEvent {
    public final String type;
    public final boolean show;
    public ViewShowEvent(String type, boolean show) {
        this.type = type;
        this.show = show;
    }
}
