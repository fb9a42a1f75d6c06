// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, not served on Maven Central): an in-process message store.
package com.tencent.imsdk.v2;

import java.io.Serializable;
import java.util.List;

/**
 * Holds an offline push's title, text, extra bytes, OPPO channel and sound as plain fields.
 */
public class V2TIMOfflinePushInfo implements Serializable {
    private String title;
    private String desc;
    private byte[] ext;
    private String androidOPPOChannelID;
    private String androidSound;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public void setAndroidOPPOChannelID(String channelID) {
        this.androidOPPOChannelID = channelID;
    }

    public void setAndroidSound(String sound) {
        this.androidSound = sound;
    }
}
