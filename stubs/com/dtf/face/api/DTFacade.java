// Stand-in for the DTF face verification SDK (com.dtf.face, a vendor AAR with native code, not served): faces cannot be checked here, so every verification answers "not verified".
package com.dtf.face.api;

import android.content.Context;

/** Setup and device information of the verification SDK. */
public class DTFacade {
    public static void init(Context context, Object config) {
    }

    /** What the verification service needs to know of this device: here, that it has no verifier. */
    public static String getMetaInfo(Context context, Object extra) {
        return "{\"deviceType\":\"android\",\"bioMetaInfo\":\"none\"}";
    }
}
