package cn.symetix.gallavia.bean;

import java.io.Serializable;

/**
 * A user's gift wall or medal wall entry: the link that opens the wall.
 */
public class GiftMedalBean implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
