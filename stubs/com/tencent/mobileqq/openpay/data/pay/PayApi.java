// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.mobileqq.openpay, not served on Maven Central): QQ is not available here, so shares fail and payments are not made.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

/** A QQ wallet payment order. */
public class PayApi extends BaseApi {
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    @Override
    public boolean checkParams() {
        return notEmpty(appId) && notEmpty(serialNumber) && notEmpty(callbackScheme) && notEmpty(tokenId)
                && notEmpty(nonce) && timeStamp > 0 && notEmpty(bargainorId) && notEmpty(sig) && notEmpty(sigType);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
