/*
 * Draws video on a TextureView and forwards its SurfaceTexture events to each registered
 * IRenderCallback. The texture is kept while it exists; a callback added later gets only a
 * replayed creation. Its size is the video's proportions fitted by RenderMeasure. Its holder gives
 * the player a Surface built on the texture, replacing and releasing the previous one on each
 * bind.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** A TextureView render view: sized to the video's proportions, it reports its texture to the callbacks. */
public class TextureRenderView extends TextureView implements IRenderView {
    private final List<IRenderCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Holder holder = new Holder();
    private int videoWidth;
    private int videoHeight;
    /**
     * Null until the texture is available and after it is destroyed; it gates the replay and every
     * Surface built on it.
     */
    private SurfaceTexture texture;
    private int width;
    private int height;

    public TextureRenderView(Context context) {
        this(context, null);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                texture = st;
                width = w;
                height = h;
                // Unlike the SurfaceView version, creation carries the real size.
                for (IRenderCallback c : callbacks) c.onSurfaceCreated(holder, w, h);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
                width = w;
                height = h;
                // A TextureView has no pixel format to report, so 0 is passed.
                for (IRenderCallback c : callbacks) c.onSurfaceChanged(holder, 0, w, h);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                // Callbacks are told while the texture is still set, then it is cleared.
                for (IRenderCallback c : callbacks) c.onSurfaceDestroyed(holder);
                texture = null;
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
                // Fires for each new frame that reaches the texture.
                for (IRenderCallback c : callbacks) c.onSurfaceTextureUpdated();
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
            // The texture follows the view's size, so only a new layout is needed.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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
        // Only the creation is replayed; no change event follows.
        if (texture != null) callback.onSurfaceCreated(holder, width, height);
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        callbacks.remove(callback);
    }

    private class Holder implements ISurfaceHolder {
        /**
         * The Surface last given to a player, released when the next bind replaces it.
         */
        private Surface surface;

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp != null) {
                Surface old = surface;
                // A missing texture hands the player null.
                surface = texture == null ? null : new Surface(texture);
                mp.setSurface(surface);
                // The old Surface is released only after the player has moved to the new one.
                if (old != null) old.release();
            }
        }

        @Override
        public IRenderView getRenderView() {
            return TextureRenderView.this;
        }

        @Override
        public SurfaceHolder getSurfaceHolder() {
            // A TextureView has no SurfaceHolder.
            return null;
        }

        @Override
        public Surface openSurface() {
            // Builds a new Surface on each call, separate from the one kept for the player.
            return texture == null ? null : new Surface(texture);
        }

        @Override
        public SurfaceTexture getSurfaceTexture() {
            return texture;
        }
    }
}
