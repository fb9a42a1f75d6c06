/*
 * Serializable data for a gift danmu: the gift icon path, the gift count, the sender's face and
 * nickname, and a gift id. All are strings with getters and setters.
 */
package cn.symetix.gallavia.bean;

import java.io.Serializable;

public class PlayerDanmuSvgaBean implements Serializable{

    private String nickname;
    /**
     * Not set by the constructor, so it stays null until setGid is called.
     */
    private String gid;
    private String iconpath_s;
    private String giftcount;
    private String face;

    /**
     * The parameter order (icon path, count, face, nickname) differs from the field order above,
     * so arguments must be passed in this order.
     */
    public PlayerDanmuSvgaBean(String iconpath_s,String giftcount,String face,String nickname){
        this.iconpath_s=iconpath_s;
        this.giftcount=giftcount;
        this.face=face;
        this.nickname=nickname;
    }


    public String getIconpath_s() {
        return iconpath_s;
    }

    public void setIconpath_s(String iconpath_s) {
        this.iconpath_s = iconpath_s;
    }

    public String getGiftcount() {
        return giftcount;
    }

    public void setGiftcount(String giftcount) {
        this.giftcount = giftcount;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
