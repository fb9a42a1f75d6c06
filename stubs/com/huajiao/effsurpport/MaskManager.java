// Stand-in for the huajiao face/effects library (com.huajiao, native code, not served): no face tracker here (no face is found); LibYuv converts frames in plain Java; Accelerometer reads the real sensor.
package com.huajiao.effsurpport;

import android.content.Context;

/** Unpacks the face effects' model files; this build ships none, so there is nothing to unpack. */
public class MaskManager {
    public static void CopyAndUnzipModelFiles(Context context) {
    }
}
