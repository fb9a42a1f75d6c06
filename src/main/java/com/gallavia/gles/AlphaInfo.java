package com.gallavia.gles;

/**
 * Layout of a gift video that carries its transparency beside the picture: the colour part (v) and the
 * alpha mask part (a) of each frame, each as left, top, right, bottom fractions (0..1) of the frame.
 */
public class AlphaInfo {
    public final float vLeft, vTop, vRight, vBottom;
    public final float aLeft, aTop, aRight, aBottom;

    private AlphaInfo(float vLeft, float vTop, float vRight, float vBottom,
                      float aLeft, float aTop, float aRight, float aBottom) {
        this.vLeft = vLeft;
        this.vTop = vTop;
        this.vRight = vRight;
        this.vBottom = vBottom;
        this.aLeft = aLeft;
        this.aTop = aTop;
        this.aRight = aRight;
        this.aBottom = aBottom;
    }

    public static AlphaInfo create(float vLeft, float vTop, float vRight, float vBottom,
                                   float aLeft, float aTop, float aRight, float aBottom) {
        return new AlphaInfo(vLeft, vTop, vRight, vBottom, aLeft, aTop, aRight, aBottom);
    }

    @Override
    public String toString() {
        return "AlphaInfo{v=[" + vLeft + "," + vTop + "," + vRight + "," + vBottom
                + "], a=[" + aLeft + "," + aTop + "," + aRight + "," + aBottom + "]}";
    }
}
