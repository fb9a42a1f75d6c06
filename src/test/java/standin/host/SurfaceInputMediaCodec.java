package standin.host;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The host's codec with an input surface ends its stream when told: Robolectric's ShadowMediaCodec has no
 * surface input, so signalEndOfInputStream did nothing and the MV save's encoder (VideoEncoderCore) waited
 * for the end of stream for ever, and each drawn frame waited for output that nothing draws. Here the end
 * goes in as an empty last input buffer, as a codec's own surface input sends it. Robolectric's codec list is
 * empty, so getCodecInfo failed (the theme recorder logs its encoder's name): a codec gives its own info, under the
 * name it was made by. Registered in robolectric.properties.
 */
@Implements(MediaCodec.class)
public class SurfaceInputMediaCodec extends ShadowMediaCodec {
    @RealObject private MediaCodec codec;
    private boolean surfaceInput;
    private String name;
    private boolean encoder;

    @Implementation
    @Override
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        super.__constructor__(name, nameIsType, encoder);
        this.name = name;
        this.encoder = encoder;
    }

    @Implementation
    protected MediaCodecInfo getCodecInfo() {
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder).build();
    }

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
