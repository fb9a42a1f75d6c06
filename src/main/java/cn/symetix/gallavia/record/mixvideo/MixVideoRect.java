package cn.symetix.gallavia.record.mixvideo;

import java.io.Serializable;

/** A rectangle of a video mix, as fractions 0..1 of the frame: top-left corner and size. */
public class MixVideoRect implements Serializable {
    private static final long serialVersionUID = 1L;

    public float beginX;
    public float beginY;
    public float width;
    public float height;

    public MixVideoRect(float beginX, float beginY, float width, float height) {
        this.beginX = beginX;
        this.beginY = beginY;
        this.width = width;
        this.height = height;
    }

    /** [beginX, beginY, width, height], as the pip filter's "icrop" takes it. */
    public double[] toJSONArray() {
        return new double[]{beginX, beginY, width, height};
    }
}
