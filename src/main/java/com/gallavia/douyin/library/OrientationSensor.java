/*
 * Tracks the device's rotation in quarter turns for the effect engine. start registers a single
 * listener that stores the latest rotation in a shared volatile static, getOrientation reads it
 * from any thread, and stop unregisters the listener. The value keeps its last reading after stop.
 */
package com.gallavia.douyin.library;

import android.content.Context;
import android.view.OrientationEventListener;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;

/**
 * The device's orientation while the camera runs, in quarter turns, for the effect engine (faces
 * are detected upright whatever way the phone is held).
 */
public class OrientationSensor {
    private static OrientationEventListener sListener;
    private static volatile BytedEffectConstants.Rotation sOrientation =
            BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;

    public static synchronized void start(Context context) {
        // Calling start again while it is running keeps the existing listener.
        if (sListener != null) {
            return;
        }
        sListener = new OrientationEventListener(context.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Rounds to the nearest quarter turn. 100° gives 145/90 = 1, and 350° gives 395/90
                // = 4, which % 4 wraps back to 0.
                int quarter = ((degrees + 45) / 90) % 4;
                sOrientation = BytedEffectConstants.Rotation.values()[quarter];
            }
        };
        // Without a usable sensor the listener stays off, and the rotation keeps its last value (0
        // if it was never set).
        if (sListener.canDetectOrientation()) {
            sListener.enable();
        }
    }

    public static synchronized void stop() {
        if (sListener != null) {
            sListener.disable();
            sListener = null;
        }
    }

    public static BytedEffectConstants.Rotation getOrientation() {
        return sOrientation;
    }
}
