/*
 * Packs a click on a family label: the action type and its LabelBean from the constructor, plus an
 * int array and a view width that can only be filled through setters afterwards. All four fields
 * stay mutable.
 */
package cn.symetix.gallavia.room.event;

import com.garretra.kshare.requestobjs.LabelBean;

public class FamilyLabelClickEvent {


    public enum ActionType {
        RemoveLabel,
        AddLabel,
        CustomDel,
        AddAdmin,
        RemoveAdmin,
        CustomLabelOnLongClick,
        Null
    }

    /**
     * Null until setLaction is called; the array reference is stored as given.
     */
    private int[] laction;

    /**
     * Defaults to 0 until setLabelViewWidth is called.
     */
    private int labelViewWidth;

    public int[] getLaction() {
        return laction;
    }

    public void setLaction(int[] laction) {
        this.laction = laction;
    }

    public int getLabelViewWidth() {
        return labelViewWidth;
    }

    public void setLabelViewWidth(int labelViewWidth) {
        this.labelViewWidth = labelViewWidth;
    }

    private LabelBean labelBean;

    public LabelBean getLabelBean() {
        return labelBean;
    }

    public void setLabelBean(LabelBean labelBean) {
        this.labelBean = labelBean;
    }

    /**
     * The constructor replaces this default, so a null style leaves the field null rather than
     * ActionType.Null.
     */
    private ActionType actionType = ActionType.Null;

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public FamilyLabelClickEvent(ActionType style, LabelBean bean) {
        actionType = style;
        labelBean = bean;
    }
}
