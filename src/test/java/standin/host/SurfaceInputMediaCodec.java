package standin.host;

import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The host's codec with an input surface ends its stream when told: Robolectric's ShadowMediaCodec has no
 * surface input, so signalEndOfInputStream did nothing and the MV save's encoder (VideoEncoderCore) waited
 * for the end of stream for ever, and each drawn frame waited for output that nothing draws. Here the end
 * goes in as an empty last input buffer, as a codec's own surface input sends it. Registered in
 * robolectric.properties.
 */
@Implements(MediaCodec.class)
public class SurfaceInputMediaCodec extends ShadowMediaCodec {
    @RealObject private MediaCodec codec;
    private boolean surfaceInput;

    /** No surface is made here (as before): the codec only notes that its input comes from one. */
    @Implementation
    protected Surface createInputSurface() {
        surfaceInput = true;
        return null;
    }

    /** Nothing is drawn into the input surface here, so no frame is awaited: the codec answers at once. */
    @Implementation
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        return super.native_dequeueOutputBuffer(info, surfaceInput ? 0 : timeoutUs);
    }

    @Implementation
    protected void signalEndOfInputStream() {
        codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
