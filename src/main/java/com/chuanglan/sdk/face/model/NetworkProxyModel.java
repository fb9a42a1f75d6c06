package com.chuanglan.sdk.face.model;

import com.chuanglan.sdk.face.api.VerifyConfig;

/**
 * Handed to the face engine as its network proxy, so that its calls go through this SDK's server with the
 * verification's timeouts.
 */
public class NetworkProxyModel {
    private final VerifyConfig verifyConfig;

    public NetworkProxyModel(VerifyConfig verifyConfig) {
        this.verifyConfig = verifyConfig;
    }

    public VerifyConfig getVerifyConfig() {
        return verifyConfig;
    }
}
