// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.bean;

/** The push payload's wrapper, as JSON: {"entity": {...}}. */
public class OfflineMessageContainerBean {
    public OfflineMessageBean entity;
}
