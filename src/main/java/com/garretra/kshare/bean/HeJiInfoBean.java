/*
 * Holds one collection's id (slid), name, picture and song list with getters and setters, and is
 * Serializable so it can travel in a Bundle.
 */
package com.garretra.kshare.bean;

import java.util.List;

import java.io.Serializable;

/** A collection (song list) as the recently viewed list holds it (filled by Gson). */
public class HeJiInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String slid;
    private String name;
    private String pic;
    /**
     * Songs are held as plain Objects, so a reader must cast each entry. getSongsArr returns this
     * same list, so changes to it change the bean.
     */
    private List<Object> songsArr;

    public String getSlid() {
        return slid;
    }

    public void setSlid(String slid) {
        this.slid = slid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<Object> getSongsArr() {
        return songsArr;
    }

    public void setSongsArr(List<Object> songsArr) {
        this.songsArr = songsArr;
    }
}
