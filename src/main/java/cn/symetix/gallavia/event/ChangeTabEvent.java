/*
 * Immutable pairing of a tab index and a subpage string, fixed at construction and read only
 * through getters.
 */
package cn.symetix.gallavia.event;

public class ChangeTabEvent {

    private int tabPage;
    private String subPage;

    public ChangeTabEvent(int tabPage, String subPage) {
        this.tabPage = tabPage;
        this.subPage = subPage;
    }

    public int getTabPage() {
        return tabPage;
    }

    public String getSubPage() {
        return subPage;
    }
}
