/*
 * Holds a push platform's name and the client ID it issued. It is Serializable so it can travel as
 * an Intent extra.
 */
package com.zenrodor.client.core;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 混合推送客户的ID
 */
public class ZenroDorId implements Serializable {
    public String platform;//推送平台
    public String clientId;//推送ID

    public ZenroDorId(String platform, String clientId) {
        this.platform = platform;
        this.clientId = clientId;
    }

    /**
     * True when either field is null or empty, so a half-filled ID counts as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(platform) || TextUtils.isEmpty(clientId);
    }


    @Override
    public String toString() {
        // For example, platform "huawei" and clientId "abc" give "huawei_abc"; a null field prints
        // as "null".
        return String.format("%s_%s", platform, clientId);
    }
}
