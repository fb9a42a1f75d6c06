// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.mobileqq.openpay, not served on Maven Central): QQ is not available here, so shares fail and payments are not made.
package com.tencent.tauth;

/** The result of a QQ share or login. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
