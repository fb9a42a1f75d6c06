// Stand-in for the HeyTap (OPPO) push SDK (com.heytap.msp.push, not served on Maven Central): the device has no OPPO push service.
package com.heytap.msp.push.callback;

/** Results of HeyTap push calls: code 0 is success. */
public interface ICallBackResultService {
    void onRegister(int code, String registerID);

    void onUnRegister(int code);

    void onSetPushTime(int code, String result);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);
}
