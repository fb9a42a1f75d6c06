// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.mobileqq.openpay, not served on Maven Central): QQ is not available here, so shares fail and payments are not made.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

/** Makes the QQ wallet client. Mobile QQ is not on this device, so nothing can be paid. */
public class OpenApiFactory {
    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return false;
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return false;
            }

            @Override
            public boolean execApi(BaseApi api) {
                return false;
            }
        };
    }
}
