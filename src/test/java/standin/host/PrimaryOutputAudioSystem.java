package standin.host;

import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

/**
 * The host's audio output answers its rate and buffer as a phone's does: Robolectric's AudioSystem has no primary
 * output, so AudioManager.getProperty answered null for PROPERTY_OUTPUT_SAMPLE_RATE and
 * PROPERTY_OUTPUT_FRAMES_PER_BUFFER, where a device answers its output's (48 kHz, 240 frames); the MV chooser
 * (VideoClassifyFragment3) parses that rate. Registered in robolectric.properties.
 */
@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class PrimaryOutputAudioSystem extends ShadowAudioSystem {

    @Implementation
    protected static int getPrimaryOutputSamplingRate() {
        return 48000;
    }

    @Implementation
    protected static int getPrimaryOutputFrameCount() {
        return 240;
    }
}
