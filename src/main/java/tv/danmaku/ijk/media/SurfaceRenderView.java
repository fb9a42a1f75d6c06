/*
 * Draws video on a SurfaceView and forwards its SurfaceHolder events to each registered
 * IRenderCallback. It records the last surface state so that a callback added later is replayed
 * into it. Its size is the video's proportions fitted by RenderMeasure, and its holder hands the
 * player the SurfaceHolder through setDisplay.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** A SurfaceView render view: sized to the video's proportions, it reports its surface to the callbacks. */
public class SurfaceRenderView extends SurfaceView implements IRenderView {
    /**
     * A copy-on-write list lets a callback add or remove callbacks during dispatch without
     * breaking the loop.
     */
    private final List<IRenderCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Holder holder = new Holder();
    private int videoWidth;
    private int videoHeight;
    /**
     * Last surface state, kept only so addRenderCallback can replay it.
     */
    private boolean created;
    private int format;
    private int width;
    private int height;

    public SurfaceRenderView(Context context) {
        this(context, null);
    }

    public SurfaceRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                created = true;
                // The size is not known until surfaceChanged, so creation reports 0x0.
                for (IRenderCallback c : callbacks) c.onSurfaceCreated(holder, 0, 0);
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int f, int w, int hh) {
                format = f;
                width = w;
                height = hh;
                for (IRenderCallback c : callbacks) c.onSurfaceChanged(holder, f, w, hh);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
                created = false;
                for (IRenderCallback c : callbacks) c.onSurfaceDestroyed(holder);
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            // The surface buffer takes the video's size and is scaled to the view when shown.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Null while the video size is unknown, so the default SurfaceView measure applies.
        int[] size = RenderMeasure.fit(videoWidth, videoHeight, widthMeasureSpec, heightMeasureSpec);
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(size[0], size[1]);
        }
    }

    @Override
    public void addRenderCallback(IRenderCallback callback) {
        callbacks.add(callback);
        // A late callback gets the creation with the last size, and a change only if a real size
        // has arrived.
        if (created) {
            callback.onSurfaceCreated(holder, width, height);
            if (width > 0 && height > 0) callback.onSurfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        callbacks.remove(callback);
    }

    private class Holder implements ISurfaceHolder {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            // SurfaceView playback goes through setDisplay with the holder, not through a Surface.
            if (mp != null) mp.setDisplay(getHolder());
        }

        @Override
        public IRenderView getRenderView() {
            return SurfaceRenderView.this;
        }

        @Override
        public SurfaceHolder getSurfaceHolder() {
            return getHolder();
        }

        @Override
        public Surface openSurface() {
            return getHolder().getSurface();
        }

        @Override
        public SurfaceTexture getSurfaceTexture() {
            return null;
        }
    }
}
