/*
 * Draws onto the view's surface through queued commands. The constructor queues GL setup that
 * builds two programs, two textures and a SurfaceTexture, which it hands to the Consumer. Every
 * frame from that SurfaceTexture, and every setter, queues one merged draw. Each draw first
 * uploads a pending cover bitmap and latches a newly arrived video frame. It then draws the video
 * once a first frame has been latched, and otherwise the cover. The setters write fields on the
 * caller's thread that draw reads in its queued command. stop queues the release of the
 * SurfaceTexture and textures before the base class stops.
 */
package com.gallavia.gles.renders;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.gallavia.gles.AlphaInfo;
import com.gallavia.gles.FilterRender;
import com.gallavia.gles.Itf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Draws the frames a player writes into its SurfaceTexture on the view's surface: the picture is fitted
 * into the view (letter-boxed), turned by the stream's rotation and lit by the highlight factor. Until the
 * first frame a cover bitmap shows. With an AlphaInfo the frame's colour part is drawn with the
 * transparency its alpha part carries (gift videos).
 */
public class VideoTextureRenderer extends FilterRender implements SurfaceTexture.OnFrameAvailableListener {

    /** Receives the SurfaceTexture the player is to write into, once the GL thread made it. */
    public interface Consumer {
        void onSurfaceAvailable(SurfaceTexture surfaceTexture);
    }

    /**
     * Passes the clip-space corner and the picture coordinate straight through; drawQuad supplies
     * both for each corner.
     */
    private static final String VERTEX = "attribute vec4 aPos;\n"
            + "attribute vec2 aTex;\n"
            + "varying vec2 vTex;\n"
            + "void main() { gl_Position = aPos; vTex = aTex; }\n";
    // vTex: 0..1 over the picture, y downwards; uRect picks the colour and the alpha part of the frame
    private static final String FRAGMENT_VIDEO = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTex;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "uniform vec4 uVRect;\n"
            + "uniform vec4 uARect;\n"
            + "uniform float uUseAlpha;\n"
            + "uniform float uHighlight;\n"
            + "vec2 st(vec4 r) { vec2 p = vec2(mix(r.x, r.z, vTex.x), mix(r.y, r.w, vTex.y));"
            + " return (uTexMatrix * vec4(p.x, 1.0 - p.y, 0.0, 1.0)).xy; }\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(uTexture, st(uVRect));\n"
            + "  float a = uUseAlpha > 0.5 ? texture2D(uTexture, st(uARect)).r : 1.0;\n"
            + "  gl_FragColor = vec4(c.rgb * uHighlight * a, a);\n"
            + "}\n";
    /**
     * The cover is sampled as uploaded, with only the highlight factor scaling its colour. No
     * texture matrix or alpha layout applies to it.
     */
    private static final String FRAGMENT_BITMAP = "precision mediump float;\n"
            + "varying vec2 vTex;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uHighlight;\n"
            + "void main() { vec4 c = texture2D(uTexture, vTex); gl_FragColor = vec4(c.rgb * uHighlight, c.a); }\n";

    private final Consumer consumer;
    /**
     * True from the moment a draw command is queued until that command starts, so at most one draw
     * waits in the queue.
     */
    private final AtomicBoolean drawQueued = new AtomicBoolean(false);
    /**
     * Transform of the frame most recently latched from the SurfaceTexture; it is the identity
     * until then.
     */
    private final float[] texMatrix = new float[16];

    private int width;
    private int height;
    private int videoWidth;
    private int videoHeight;
    private int rotateDegree;
    private float highlight = 1f;
    private float backgroundHighlight = 1f;
    private AlphaInfo alphaInfo;
    private Itf.OnAspectChangedListener onAspectChangedListener;
    /**
     * The last rect sent to the aspect listener. null makes the next notifyAspect report even if
     * the rect has not changed.
     */
    private float[] lastAspect;

    /**
     * Set by the frame callback and cleared by draw, which latches at most one frame per draw.
     */
    private volatile boolean frameAvailable;
    /**
     * Once true, draws show the video rather than the cover, even without a new frame, until reset
     * clears it.
     */
    private volatile boolean firstFrameShown;
    /**
     * A cover handed from the caller's thread to the draw command; draw takes it and sets this
     * back to null.
     */
    private volatile Bitmap pendingBitmap;
    private boolean hasBitmap;

    private SurfaceTexture videoTexture;
    private int videoTextureId;
    private int bitmapTextureId;
    private int videoProgram;
    private int bitmapProgram;

    public VideoTextureRenderer(SurfaceTexture surface, int width, int height, Consumer consumer) {
        super(true);
        this.width = width;
        this.height = height;
        this.consumer = consumer;
        android.opengl.Matrix.setIdentityM(texMatrix, 0);
        setSurface(surface);
        // GL objects need the renderer's GL context, so the setup is queued as a command instead
        // of running in the constructor.
        add(new Command() {
            @Override
            public boolean run() {
                // Either program is 0 if its shaders fail to compile or link. draw then skips the
                // branch that needs that program.
                videoProgram = createProgram(VERTEX, FRAGMENT_VIDEO);
                bitmapProgram = createProgram(VERTEX, FRAGMENT_BITMAP);
                int[] tex = new int[2];
                GLES20.glGenTextures(2, tex, 0);
                videoTextureId = tex[0];
                bitmapTextureId = tex[1];
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureId);
                setTexParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bitmapTextureId);
                setTexParameters(GLES20.GL_TEXTURE_2D);
                // The SurfaceTexture feeds the external texture. Each frame the player writes
                // triggers onFrameAvailable, which asks for a draw.
                videoTexture = new SurfaceTexture(videoTextureId);
                videoTexture.setOnFrameAvailableListener(VideoTextureRenderer.this);
                if (VideoTextureRenderer.this.consumer != null) {
                    VideoTextureRenderer.this.consumer.onSurfaceAvailable(videoTexture);
                }
                return false;
            }
        });
    }

    private static void setTexParameters(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Set before invalidate, so the queued draw sees the flag and latches the new frame.
        frameAvailable = true;
        invalidate();
    }

    /** Queues one redraw; redraws asked for while one is queued are merged into it. */
    public void invalidate() {
        if (!drawQueued.compareAndSet(false, true)) {
            return;
        }
        add(new Command() {
            @Override
            public boolean run() {
                // Cleared before drawing, so a frame that arrives during this draw queues another
                // draw instead of being merged into this one.
                drawQueued.set(false);
                return draw();
            }
        });
    }

    private boolean draw() {
        // The cover is read once into a local and then cleared, so a bitmap set during the upload
        // waits for the next draw. A recycled bitmap is skipped, and the cover uploaded before
        // stays.
        Bitmap bitmap = pendingBitmap;
        if (bitmap != null) {
            pendingBitmap = null;
            if (!bitmap.isRecycled()) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bitmapTextureId);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                hasBitmap = true;
            }
        }
        if (frameAvailable && videoTexture != null) {
            frameAvailable = false;
            videoTexture.updateTexImage();
            // getTransformMatrix must follow updateTexImage, because it describes the frame that
            // was just latched.
            videoTexture.getTransformMatrix(texMatrix);
            firstFrameShown = true;
        }
        GLES20.glViewport(0, 0, width, height);
        // Cleared to transparent black, so letter-box bars and pixels whose mask is zero end up
        // with zero alpha.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (firstFrameShown && videoProgram != 0) {
            float[] rect = fitRect();
            GLES20.glEnable(GLES20.GL_BLEND);
            // The video shader already multiplies the colour by its alpha, so ONE with
            // ONE_MINUS_SRC_ALPHA blends that premultiplied colour once.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glUseProgram(videoProgram);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(videoProgram, "uTexture"), 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(videoProgram, "uTexMatrix"), 1, false, texMatrix, 0);
            // Read once into a local, so the two rects and the uUseAlpha switch come from the same
            // layout even if setAlphaInfo runs meanwhile. Without a layout, both rects cover the
            // whole frame and alpha is fixed at 1.
            AlphaInfo a = alphaInfo;
            if (a != null) {
                // The shader maps vTex into each rect. For example, with the mask on the left
                // (colour 0.5..1, mask 0..0.5), vTex.x 0.2 samples the colour at x 0.6 and the
                // mask's red channel at x 0.1.
                GLES20.glUniform4f(GLES20.glGetUniformLocation(videoProgram, "uVRect"), a.vLeft, a.vTop, a.vRight, a.vBottom);
                GLES20.glUniform4f(GLES20.glGetUniformLocation(videoProgram, "uARect"), a.aLeft, a.aTop, a.aRight, a.aBottom);
            } else {
                GLES20.glUniform4f(GLES20.glGetUniformLocation(videoProgram, "uVRect"), 0f, 0f, 1f, 1f);
                GLES20.glUniform4f(GLES20.glGetUniformLocation(videoProgram, "uARect"), 0f, 0f, 1f, 1f);
            }
            GLES20.glUniform1f(GLES20.glGetUniformLocation(videoProgram, "uUseAlpha"), a != null ? 1f : 0f);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(videoProgram, "uHighlight"), highlight);
            drawQuad(videoProgram, rect, rotateDegree);
        } else if (hasBitmap && bitmapProgram != 0) {
            GLES20.glUseProgram(bitmapProgram);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bitmapTextureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(bitmapProgram, "uTexture"), 0);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(bitmapProgram, "uHighlight"), backgroundHighlight);
            drawQuad(bitmapProgram, new float[]{0f, 0f, 1f, 1f}, 0);
        }
        return true;
    }

    /** Draws the picture into rect (left, top, right, bottom as fractions of the view), turned by degrees. */
    private static void drawQuad(int program, float[] rect, int degrees) {
        // Fractions with y pointing down become clip space with y pointing up. For example, left
        // 0.1 gives -0.8 and top 0.1 gives 0.8.
        float l = rect[0] * 2f - 1f, r = rect[2] * 2f - 1f;
        float t = 1f - rect[1] * 2f, b = 1f - rect[3] * 2f;
        // corners: top-left, bottom-left, top-right, bottom-right; picture coords with y downwards
        float[][] tex = {{0f, 0f}, {0f, 1f}, {1f, 0f}, {1f, 1f}};
        // Normalises degrees to 0..359 and counts whole quarter turns. For example, -90 gives 270
        // and 3 turns, and 45 gives 0 turns.
        int turns = ((degrees % 360) + 360) % 360 / 90;
        float[] data = new float[16];
        float[][] pos = {{l, t}, {l, b}, {r, t}, {r, b}};
        for (int i = 0; i < 4; i++) {
            float[] c = tex[i];
            for (int k = 0; k < turns; k++) {
                // Each turn maps the picture coordinate (s, t) to (t, 1 - s) while the corner
                // positions stay put, so the picture turns inside the same rect. The top-left
                // corner then shows picture point (0, 1).
                c = new float[]{c[1], 1f - c[0]};
            }
            data[i * 4] = pos[i][0];
            data[i * 4 + 1] = pos[i][1];
            data[i * 4 + 2] = c[0];
            data[i * 4 + 3] = c[1];
        }
        // Four corners of x, y, s, t in a 16-byte stride. glVertexAttribPointer reads client
        // arrays only from a direct, native-order buffer.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        int aPos = GLES20.glGetAttribLocation(program, "aPos");
        int aTex = GLES20.glGetAttribLocation(program, "aTex");
        GLES20.glEnableVertexAttribArray(aPos);
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 16, buffer);
        // Moving the buffer to float 2 before this call makes aTex read s, t of each corner with
        // the same stride.
        buffer.position(2);
        GLES20.glEnableVertexAttribArray(aTex);
        GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPos);
        GLES20.glDisableVertexAttribArray(aTex);
    }

    /** The video's place in the view, kept to its aspect and centred; the whole view while its size is unknown. */
    private float[] fitRect() {
        float[] rect = {0f, 0f, 1f, 1f};
        int vw = videoWidth, vh = videoHeight;
        // At 90 or 270 degrees the picture's sides swap, so the aspect is taken from the turned
        // size.
        if (rotateDegree % 180 != 0) {
            vw = videoHeight;
            vh = videoWidth;
        }
        // If any size is still 0, the rect stays the whole view.
        if (vw > 0 && vh > 0 && width > 0 && height > 0) {
            float videoAspect = (float) vw / vh;
            float viewAspect = (float) width / height;
            // For example, a 1920x1080 video in a 1080x1920 view gives videoAspect 1.78 >
            // viewAspect 0.5625. Then h = 0.316, top 0.342, bottom 0.658, and the picture takes
            // the full width.
            if (videoAspect > viewAspect) {
                float h = viewAspect / videoAspect;
                rect[1] = (1f - h) / 2f;
                rect[3] = rect[1] + h;
            } else {
                float w = videoAspect / viewAspect;
                rect[0] = (1f - w) / 2f;
                rect[2] = rect[0] + w;
            }
        }
        return rect;
    }

    private void notifyAspect() {
        Itf.OnAspectChangedListener listener = onAspectChangedListener;
        float[] rect = fitRect();
        // Arrays.equals with a null lastAspect is false, so the first call after reset or after a
        // new listener always reports.
        if (listener != null && !java.util.Arrays.equals(rect, lastAspect)) {
            lastAspect = rect;
            listener.onChanged(rect[0], rect[1], rect[2], rect[3]);
        }
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // A change of size moves the fitted rect, so the listener hears of it first and then a
        // redraw is queued. The same holds in setSize and setRotateDegree.
        notifyAspect();
        invalidate();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        notifyAspect();
        invalidate();
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
        notifyAspect();
        invalidate();
    }

    public void setHighlight(float highlight) {
        // Multiplies the video's colour; 1 leaves it unchanged. The cover uses backgroundHighlight
        // instead.
        this.highlight = highlight;
        invalidate();
    }

    public void setBackgroundHighlight(float backgroundHighlight) {
        this.backgroundHighlight = backgroundHighlight;
        invalidate();
    }

    public void setAlphaInfo(AlphaInfo alphaInfo) {
        this.alphaInfo = alphaInfo;
        invalidate();
    }

    /** Shows the bitmap until the next stream's first frame. */
    public void setBitmapIfNeeded(Bitmap bitmap) {
        // null is ignored, so the cover uploaded before stays in place.
        if (bitmap == null) {
            return;
        }
        pendingBitmap = bitmap;
        invalidate();
    }

    public void setOnAspectChangedListener(Itf.OnAspectChangedListener onAspectChangedListener) {
        this.onAspectChangedListener = onAspectChangedListener;
        // Cleared so the new listener gets the current rect at once, even if it has not changed.
        lastAspect = null;
        notifyAspect();
    }

    /** Forgets the last stream's picture: the cover (if any) shows again until a new frame comes. */
    public void reset() {
        // Only flags are reset and no redraw is queued, so the cover shows from the next draw.
        // pendingBitmap and hasBitmap are kept.
        firstFrameShown = false;
        frameAvailable = false;
        lastAspect = null;
    }

    /** Blanks the view. */
    public void clear() {
        // Blanks whatever surface is current when the command runs; the next draw paints over it.
        add(new Command() {
            @Override
            public boolean run() {
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                return true;
            }
        });
    }

    @Override
    public void stop() {
        add(new Command() {
            @Override
            public boolean run() {
                // The listener is detached before release, so a late frame no longer calls
                // invalidate.
                if (videoTexture != null) {
                    videoTexture.setOnFrameAvailableListener(null);
                    videoTexture.release();
                    videoTexture = null;
                }
                // The texture ids are deleted in this queued command because they belong to the
                // renderer's GL context.
                GLES20.glDeleteTextures(2, new int[]{videoTextureId, bitmapTextureId}, 0);
                return false;
            }
        });
        super.stop();
    }
}
