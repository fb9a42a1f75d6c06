/*
 * Reports a family settings change as a Changetype with an optional notice text. Because
 * setNewNotice returns this, it chains after the constructor, as in new
 * FamilySetChangeEvent(Changetype.NoticeChange).setNewNotice(text).
 */
package cn.symetix.gallavia.room.event;

public class FamilySetChangeEvent {
    public enum Changetype {
        NoticeChange,
        EditFamilyInfo
    }

    private Changetype changetype;

    /**
     * Null unless setNewNotice is called.
     */
    private String newNotice;

    public String getNewNotice() {
        return newNotice;
    }

    public FamilySetChangeEvent setNewNotice(String newNotice) {
        this.newNotice = newNotice;
        return this;
    }

    public FamilySetChangeEvent(Changetype type) {
        changetype = type;
    }

    public Changetype getChangetype() {
        return changetype;
    }

    public void setChangetype(Changetype changetype) {
        this.changetype = changetype;
    }

}
