package gallavia.cn.egl_test;

import android.opengl.Matrix;

/** 4x4 texture matrices for the face pipeline: identity, turned about the centre, mirrored. */
public class GlUtils {

    public static float[] getOriginalMatrix() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    /** Turns m by the given degrees (counter-clockwise) about the centre of the picture. */
    public static float[] rotate(float[] m, float angle) {
        Matrix.translateM(m, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(m, 0, angle, 0f, 0f, 1f);
        Matrix.translateM(m, 0, -0.5f, -0.5f, 0f);
        return m;
    }

    /** Mirrors m left-right (x) and/or top-bottom (y) about the centre. */
    public static float[] flip(float[] m, boolean x, boolean y) {
        if (x || y) {
            Matrix.translateM(m, 0, 0.5f, 0.5f, 0f);
            Matrix.scaleM(m, 0, x ? -1f : 1f, y ? -1f : 1f, 1f);
            Matrix.translateM(m, 0, -0.5f, -0.5f, 0f);
        }
        return m;
    }
}
