/*
 * Holds one withdrawal record as five strings and an int status, each with a getter and setter.
 */
package com.garretra.kshare.bean;

import java.io.Serializable;

/** One withdrawal record: title, amount, time, description and status (0 pending). */
public class TxDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * The field and both of its accessors are spelled monney, so a rename must change all three
     * together.
     */
    private String monney;
    private String apptime;
    private String desc;
    /**
     * status_desc carries the status as text, apart from the numeric status.
     */
    private String status_desc;
    /**
     * status is a primitive int, so a record whose status was never set reads 0, the same value
     * the class comment gives for pending.
     */
    private int status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMonney() {
        return monney;
    }

    public void setMonney(String monney) {
        this.monney = monney;
    }

    public String getApptime() {
        return apptime;
    }

    public void setApptime(String apptime) {
        this.apptime = apptime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public void setStatus_desc(String status_desc) {
        this.status_desc = status_desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
