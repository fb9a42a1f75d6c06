// Stand-in for the Cocos Creator Android runtime (com.cocos.lib), the engine that plays the theme stories; the engine and its scripts are not here.
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;

/** The engine's handles on the app: its context and the activity the game runs in. */
public class GlobalObject {
    private static Context sContext;
    private static Activity sActivity;

    public static void init(Context context, Activity activity) {
        sContext = context;
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void destroy() {
        sContext = null;
        sActivity = null;
    }
}
