/*
 * Holds one exchange-history entry as three strings with getters and setters, and being
 * Serializable it can be passed in a Bundle.
 */
package com.garretra.kshare.bean;

import java.io.Serializable;

/** One entry of the exchange history: amount, time and description. */
public class ConvertDetailBean implements Serializable {
    /**
     * Kept at 1 so serialized copies still match this class.
     */
    private static final long serialVersionUID = 1L;

    private String money;
    private String apptime;
    private String desc;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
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
}
