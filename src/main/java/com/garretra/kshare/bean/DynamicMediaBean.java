/*
 * Holds one media item of a post as four strings with getters and setters, and any field never set
 * reads as null.
 */
package com.garretra.kshare.bean;

import java.io.Serializable;

/** One media item of a post: type ("video", "image", "audio"), its URL, cover and resolution. */
public class DynamicMediaBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * type is plain text, and nothing here checks its value.
     */
    private String type;
    private String url;
    private String cover;
    /**
     * resolution is stored exactly as the text it was set to, with no parsing into width and
     * height.
     */
    private String resolution;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
