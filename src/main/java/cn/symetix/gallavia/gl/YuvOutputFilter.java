package cn.symetix.gallavia.gl;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Turns a camera frame that the effects left in a GL_TEXTURE_2D into an NV21 picture of the output size
 * (what the encoders and the face engine take): the texture is drawn, turned by the camera's rotation
 * and mirrored for the front camera, into an offscreen framebuffer of the output size, read back and
 * converted. All calls run on the GL thread that owns the texture.
 */
public class YuvOutputFilter {
    private static final String TAG = "YuvOutputFilter";
    private static final String VERTEX = "attribute vec4 aPos;\n"
            + "attribute vec2 aTex;\n"
            + "varying vec2 vTex;\n"
            + "void main() { gl_Position = aPos; vTex = aTex; }\n";
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vTex;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() { gl_FragColor = texture2D(uTexture, vTex); }\n";

    /** Bytes a read-back pixel takes (RGBA). */
    private final int pixelStride;
    private int program;
    private int frameBuffer;
    private int frameTexture;
    private int outWidth;
    private int outHeight;
    private int rotation;
    private boolean flipX;
    private boolean flipY;
    private ByteBuffer rgba;
    private FloatBuffer quad;

    public YuvOutputFilter(int pixelStride) {
        this.pixelStride = pixelStride;
    }

    public void create() {
        program = createProgram();
    }

    /** The size of the NV21 output. */
    public void sizeChanged(int width, int height) {
        outWidth = width;
        outHeight = height;
        releaseFrameBuffer();
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        frameTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        rgba = ByteBuffer.allocateDirect(width * height * pixelStride).order(ByteOrder.nativeOrder());
    }

    /**
     * How the input lies: its size (unused by the drawing, which samples it whole), the clockwise rotation
     * (0, 90, 180, 270) that makes it upright, and whether to mirror it across or upside down.
     */
    public void setInputTextureSize(int width, int height, int rotation, boolean flipX, boolean flipY) {
        this.rotation = rotation;
        this.flipX = flipX;
        this.flipY = flipY;
        quad = null;
    }

    /** Draws the texture, upright, into the output framebuffer. */
    public void drawToTexture(int texture) {
        if (program == 0 || frameBuffer == 0) {
            return;
        }
        if (quad == null) {
            quad = buildQuad();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, outWidth, outHeight);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        int aPos = GLES20.glGetAttribLocation(program, "aPos");
        int aTex = GLES20.glGetAttribLocation(program, "aTex");
        quad.position(0);
        GLES20.glEnableVertexAttribArray(aPos);
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glEnableVertexAttribArray(aTex);
        GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPos);
        GLES20.glDisableVertexAttribArray(aTex);
        rgba.position(0);
        GLES20.glReadPixels(0, 0, outWidth, outHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Writes the last drawn picture as NV21 (Y plane, then interleaved V/U at half size) into out. */
    public void getOutput(byte[] out, int offset, int size) {
        if (rgba == null) {
            return;
        }
        int w = outWidth, h = outHeight;
        int ySize = w * h;
        int end = offset + Math.min(size, ySize * 3 / 2);
        for (int row = 0; row < h; row++) {
            // glReadPixels gives the bottom row first
            int src = (h - 1 - row) * w * pixelStride;
            for (int col = 0; col < w; col++, src += pixelStride) {
                int r = rgba.get(src) & 0xff, g = rgba.get(src + 1) & 0xff, b = rgba.get(src + 2) & 0xff;
                int yi = offset + row * w + col;
                if (yi < end) {
                    out[yi] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                }
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int ci = offset + ySize + (row / 2) * w + col;
                    if (ci + 1 < end) {
                        out[ci] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                        out[ci + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    }
                }
            }
        }
    }

    public void destroy() {
        releaseFrameBuffer();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        rgba = null;
    }

    private void releaseFrameBuffer() {
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            frameBuffer = 0;
        }
        if (frameTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{frameTexture}, 0);
            frameTexture = 0;
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** Positions of the full framebuffer with the texture coordinates that make the picture upright. */
    private FloatBuffer buildQuad() {
        // framebuffer corners bottom-left, bottom-right, top-left, top-right (read back bottom row first,
        // so texture row 0 lands on the picture's top)
        float[][] pos = {{-1f, -1f}, {1f, -1f}, {-1f, 1f}, {1f, 1f}};
        float[][] tex = {{0f, 0f}, {1f, 0f}, {0f, 1f}, {1f, 1f}};
        int turns = ((rotation % 360) + 360) % 360 / 90;
        float[] data = new float[16];
        for (int i = 0; i < 4; i++) {
            float[] t = tex[i];
            for (int k = 0; k < turns; k++) {
                t = new float[]{1f - t[1], t[0]};
            }
            float s = flipX ? 1f - t[0] : t[0];
            float u = flipY ? 1f - t[1] : t[1];
            data[i * 4] = pos[i][0];
            data[i * 4 + 1] = pos[i][1];
            data[i * 4 + 2] = s;
            data[i * 4 + 3] = u;
        }
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    private static int createProgram() {
        int vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT);
        if (vs == 0 || fs == 0) {
            GLES20.glDeleteShader(vs);
            GLES20.glDeleteShader(fs);
            return 0;
        }
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, vs);
        GLES20.glAttachShader(p, fs);
        GLES20.glLinkProgram(p);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] status = new int[1];
        GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(p));
            GLES20.glDeleteProgram(p);
            return 0;
        }
        return p;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
