package com.garretra.kshare.bean;

import cn.symetix.gallavia.bean.ImageBean;
import java.util.ArrayList;
import java.util.List;

import java.io.Serializable;

/** One section of the award wall: its page URL and the images it shows. */
public class AwardWallBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private ArrayList<ImageBean> data;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<ImageBean> getData() {
        return data;
    }

    public void setData(ArrayList<ImageBean> data) {
        this.data = data;
    }
}
