// Stand-in for the Xiaomi MiPush SDK's message (com.xiaomi.mipush.sdk, not served).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Keeps only the title, description, content and notify id; the SDK's message also carries a
 * message id, extras and a pass-through flag.
 */
public class MiPushMessage implements Serializable {
    private String title;
    private String description;
    private String content;
    private int notifyId;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getNotifyId() { return notifyId; }
    public void setNotifyId(int notifyId) { this.notifyId = notifyId; }
}
