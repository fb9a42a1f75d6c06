package org.cocos2dx.lib;

import android.content.Context;

/**
 * The story engine's link to its host screen: the context and the listener through which the
 * engine asks for a dialog or for work on its GL thread. init binds the screen, unbindHelperListener
 * lets it go.
 */
public class Cocos2dxHelper {

    public interface Cocos2dxHelperListener {
        void showDialog(String title, String message);

        void runOnGLThread(Runnable runnable);
    }

    private static Context sContext;
    private static Cocos2dxHelperListener sListener;

    public static void init(Context context, Cocos2dxHelperListener listener) {
        sContext = context;
        sListener = listener;
    }

    public static void unbindHelperListener() {
        sListener = null;
    }

    /** Runs on the engine's GL thread through the host, or directly without one. */
    public static void runOnGLThread(Runnable runnable) {
        Cocos2dxHelperListener l = sListener;
        if (l != null) {
            l.runOnGLThread(runnable);
        } else {
            runnable.run();
        }
    }

    public static void showDialog(String title, String message) {
        Cocos2dxHelperListener l = sListener;
        if (l != null) {
            l.showDialog(title, message);
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
