package cn.symetix.gallavia.alipay;

import android.app.Activity;
import android.os.Handler;

/**
 * Hands an order to the Alipay secure-pay client, which answers through the handler with the given
 * what and its result string. The client is not part of this build: pay() hands nothing on,
 * returns false and nothing is paid (billing stays unpaid).
 */
public class MobileSecurePayer {

    public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
        // the client's pay service is not bound in this build: the order is not handed on
        return false;
    }
}
