// Stand-in for the ByteDance effects SDK (com.bytedance.labcv.effectsdk, a licensed vendor AAR with native code, not served): its constants and face result types; no face is ever detected here.
package com.bytedance.labcv.effectsdk;

/** The faces found in a frame: 106-point faces with their boxes. */
public class BefFaceInfo {
    private Face106[] face106s = new Face106[0];

    public Face106[] getFace106s() {
        return face106s;
    }

    public void setFace106s(Face106[] faces) {
        this.face106s = faces == null ? new Face106[0] : faces;
    }

    public static class Face106 {
        private FaceRect rect;

        public FaceRect getRect() {
            return rect;
        }

        public void setRect(FaceRect rect) {
            this.rect = rect;
        }
    }

    /** A face's box in frame pixels. */
    public static class FaceRect {
        private final int left;
        private final int top;
        private final int right;
        private final int bottom;

        public FaceRect(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public int getRight() {
            return right;
        }

        public int getBottom() {
            return bottom;
        }
    }
}
