// Stand-in for the Cocos Creator Android runtime (com.cocos.lib), the engine that plays the theme stories; the engine and its scripts are not here.
package com.cocos.lib;

import android.content.Context;

/** Engine helpers; the battery level it reports to the scripts has no reader here (no scripts run). */
public class CocosHelper {

    public static void init() {
    }

    public static void registerBatteryLevelReceiver(Context context) {
    }

    public static void unregisterBatteryLevelReceiver(Context context) {
    }
}
