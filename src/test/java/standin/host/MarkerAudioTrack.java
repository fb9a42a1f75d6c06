package standin.host;

import android.media.AudioTrack;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's audio track reaches its marker as a phone's does: Robolectric's AudioTrack keeps the marker position
 * and never reports it, where a device's tells its position listener once the frames played pass the marker (the
 * old recording engine's speaker, AudioNodeSpeaker, starts the mic there, so a take stopped without the mic's
 * finish). Here the frames written count as played. Registered in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class MarkerAudioTrack extends ShadowAudioTrack {
    /** AudioTrack's native event for a marker reached. */
    private static final int NATIVE_EVENT_MARKER = 3;

    @RealObject
    private AudioTrack track;
    private int marker;

    @Implementation
    protected int native_set_marker_pos(int marker) {
        this.marker = marker;
        return AudioTrack.SUCCESS;
    }

    @Implementation
    protected int native_get_marker_pos() {
        return marker;
    }

    @Override
    @Implementation
    protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format, boolean isBlocking) {
        int written = super.native_write_byte(audioData, offsetInBytes, sizeInBytes, format, isBlocking);
        if (marker > 0 && getPlaybackHeadPosition() >= marker) {
            marker = 0;
            ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(track)), ClassParameter.from(int.class, NATIVE_EVENT_MARKER),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        }
        return written;
    }
}
