package com.garretra.kshare.bean;

import java.io.Serializable;

/** The real-name identity a withdrawal is paid to (filled by Gson). */
public class IdentityBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String idnumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public void setIdnumber(String idnumber) {
        this.idnumber = idnumber;
    }
}
