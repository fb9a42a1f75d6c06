package tv.danmaku.ijk.media;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** A view that a player draws video into, and tells its users when its surface comes and goes. */
public interface IRenderView {

    View getView();

    /** The size of the video, so the view can keep its proportions. */
    void setVideoSize(int videoWidth, int videoHeight);

    void addRenderCallback(IRenderCallback callback);

    void removeRenderCallback(IRenderCallback callback);

    /** The surface of a render view as a player takes it. */
    interface ISurfaceHolder {
        /** Hands this surface to the player. */
        void bindToMediaPlayer(IMediaPlayer mp);

        IRenderView getRenderView();

        /** The SurfaceHolder of a SurfaceView, else null. */
        SurfaceHolder getSurfaceHolder();

        Surface openSurface();

        /** The SurfaceTexture of a TextureView, else null. */
        SurfaceTexture getSurfaceTexture();
    }

    interface IRenderCallback {
        void onSurfaceCreated(ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(ISurfaceHolder holder);

        /** A new frame reached a TextureView. */
        void onSurfaceTextureUpdated();
    }
}
