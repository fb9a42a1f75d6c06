package com.garretra.kshare.requestobjs;

import java.io.Serializable;

/**
 * One family member label: its text, whether it is selected, whether it is the admin label and
 * whether the user wrote it.
 */
public class LabelBean implements Serializable {
    private String des = "";
    private boolean hasSelect;
    private boolean adminLabel;
    private boolean custom;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public boolean isHasSelect() {
        return hasSelect;
    }

    public void setHasSelect(boolean hasSelect) {
        this.hasSelect = hasSelect;
    }

    public boolean isAdminLabel() {
        return adminLabel;
    }

    public void setAdminLabel(boolean adminLabel) {
        this.adminLabel = adminLabel;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }
}
