package com.garretra.kshare.bean;

import java.io.Serializable;

/** A withdrawal agreement: its title and page (filled by Gson). */
public class TxAgreement implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
