package com.garretra.kshare.bean;

import java.io.Serializable;

/**
 * 最近播放的和记信息的数据结构
 */

public class HeJiRecentlyLookBean implements Serializable{
    /**
     * Serializing this bean also requires the contained HeJiInfoBean to be serializable when it is
     * set.
     */
    private HeJiInfoBean songlist;
    private String tid;

    public HeJiInfoBean getSonglist() {
        return songlist;
    }

    public void setSonglist(HeJiInfoBean songlist) {
        this.songlist = songlist;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
