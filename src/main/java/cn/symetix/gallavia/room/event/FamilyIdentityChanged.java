/*
 * Describes a change to a family identity as one IdentityChangedStyle value, plus a label string
 * when the two-argument constructor is used. Only the label has a setter.
 */
package cn.symetix.gallavia.room.event;

public class FamilyIdentityChanged {
    public enum IdentityChangedStyle {
        addAdmin,
        removeAdmin,
        addLabel,
        removeLabel,
        Null
    }

    /**
     * The constructors overwrite this default, so passing null leaves the field null rather than
     * Null.
     */
    private IdentityChangedStyle changedStyle = IdentityChangedStyle.Null;

    public IdentityChangedStyle getChangedStyle() {
        return changedStyle;
    }

    /**
     * Stays null when the one-argument constructor is used.
     */
    private String label;

    public FamilyIdentityChanged(IdentityChangedStyle style) {
        changedStyle = style;
    }

    public FamilyIdentityChanged(IdentityChangedStyle style, String label) {
        changedStyle = style;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
