// Stand-in for the Honor push SDK (com.hihonor.push.sdk, not served on Maven Central): the device has no Honor push service, so it is never chosen and gives no token.
package com.hihonor.push.sdk;

/** A pass-through message from Honor push. */
public class HonorPushDataMsg {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
