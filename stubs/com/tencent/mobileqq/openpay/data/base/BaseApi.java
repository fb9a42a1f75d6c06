// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.mobileqq.openpay, not served on Maven Central): QQ is not available here, so shares fail and payments are not made.
package com.tencent.mobileqq.openpay.data.base;

/** A request to QQ wallet. */
public abstract class BaseApi {
    public String appId;

    /** Whether every field the request needs is set. */
    public abstract boolean checkParams();
}
