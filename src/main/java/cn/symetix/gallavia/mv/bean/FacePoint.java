package cn.symetix.gallavia.mv.bean;

/** A point of a face in the frame, as fractions 0..1 of its width (x) and height (y). */
public class FacePoint {
    public float x;
    public float y;

    public FacePoint() {
    }

    public FacePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
