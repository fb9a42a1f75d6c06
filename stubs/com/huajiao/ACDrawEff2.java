// Stand-in for the huajiao face/effects library (com.huajiao, native code, not served): no face tracker here (no face is found); LibYuv converts frames in plain Java; Accelerometer reads the real sensor.
package com.huajiao;

import com.qihoo.faceapi.util.QhFaceInfo;

import java.util.Stack;

/** The face effects drawer: holds the recent face points; its tracker finds no faces here. */
public class ACDrawEff2 {
    public final Object stack_lock = new Object();
    public final Stack<float[]> stack_faces_float = new Stack<>();
    private final QhTracker tracker = new QhTracker();

    public QhTracker GetQhTracker() {
        return tracker;
    }

    /** Finds a face in an NV21 frame. There is no face model here: always null. */
    public static class QhTracker {
        public QhFaceInfo DetectedFace(byte[] nv21, int width, int height, int orientation) {
            return null;
        }
    }
}
