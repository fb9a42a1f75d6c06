/*
 * Bridges story playback between Java and native code. Start and config requests are queued on the
 * renderer thread without waiting, while stop blocks until the native stop has run there. Events
 * from the native side come back through private static methods that pass them to one shared
 * Callback.
 */
package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxRenderer2;

public class Story {

    public static void startStoryWithJSON(final String json) {
        Cocos2dxRenderer2.runAsync(new Runnable() {
            @Override
            public void run() {
                nativeStartStoryWithJSON(json);
            }
        });
    }

    public static void configStoryWithJSON(final String json) {
        Cocos2dxRenderer2.runAsync(new Runnable() {
            @Override
            public void run() {
                nativeConfigStoryWithJSON(json);
            }
        });
    }

    /**
     * Uses runSync, so this returns only after nativeStopStory has finished on the renderer
     * thread. It must not be called from that thread, because the caller would wait on work that
     * can never run.
     */
    public static void stopStory() {
        Cocos2dxRenderer2.runSync(new Runnable() {
            @Override
            public void run() {
                nativeStopStory();
            }
        });
    }

    /**
     * Holds a single shared listener. Setting a new one replaces the old one. A null listener
     * makes the forwarding methods below drop every event.
     */
    static Callback mCallback;
    public static void setCallback(Callback cb) {
        mCallback = cb;
    }

    private static void onStoryEnd(int code, int regionID) {
        if (mCallback != null) {
            mCallback.onStoryEnd(code, regionID);
        }
    }

    private static void onStoryCaptureEnd() {
        if (mCallback != null) {
            mCallback.onStoryCaptureEnd();
        }
    }

    private static void onStoryChanged() {
        if (mCallback != null) {
            mCallback.onStoryChanged();
        }
    }

    private static void onStoryProgress(float numerator, float denominator) {
        if (mCallback != null) {
            mCallback.onStoryProgress(numerator, denominator);
        }
    }

    public static interface Callback {
        public void onStoryEnd(int code, int regionID);
        public void onStoryCaptureEnd();
        public void onStoryChanged();
        public void onStoryProgress(float numerator, float denominator);
    }

    private static native void nativeStartStoryWithJSON(String json);
    private static native void nativeConfigStoryWithJSON(String json);
    private static native void nativeStopStory();
}
