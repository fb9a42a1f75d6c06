package com.zenrodor.client.core;

import java.io.Serializable;

/** A push message as the channels hand it on: its platform, title, text and payload. */
public class ZenroDorMessage implements Serializable {
    private String platform;
    private String title;
    private String description;
    /** The payload: the app's JSON. */
    private String content;
    /** The IM's offline push container, when the push came from the IM. */
    private String tx_ext;
    private int notifyId;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTx_ext() {
        return tx_ext;
    }

    public void setTx_ext(String tx_ext) {
        this.tx_ext = tx_ext;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    @Override
    public String toString() {
        return "ZenroDorMessage{platform=" + platform + ", title=" + title + ", content=" + content + "}";
    }
}
