// Stand-in for Alipay's PayTask (a billing service, not rebuilt here): every payment answers "unpaid"
// (resultStatus 6001, cancelled by the user); only a test's own call to setResultStatus changes that.
// A payment reported done (9000) hands back the order string it was given, as the result of a paid order.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next payments answer with. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /** The old string form: resultStatus={..};memo={..};result={..} */
    public String pay(String orderInfo) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", "");
        result.put("result", "9000".equals(resultStatus) ? orderInfo : "");
        return result;
    }
}
