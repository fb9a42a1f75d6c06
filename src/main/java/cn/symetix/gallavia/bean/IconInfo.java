/*
 * Serializable holder for a description and a URL key, both plain strings with getters and
 * setters.
 */
package cn.symetix.gallavia.bean;

import java.io.Serializable;

public class IconInfo implements Serializable {

    private String desc;
    private String urlKey;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }
}
