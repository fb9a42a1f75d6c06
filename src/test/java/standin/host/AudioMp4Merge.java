package standin.host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.symetix.gallavia.rtmpclient.Mp4Merge;

/**
 * The host's merge of a take's sound and its video (the app's native avmerge, which Robolectric leaves writing
 * nothing, so a video take had no file to publish): the host's camera records no video, so the merged file is the
 * sound as the mix engine wrote it (the stand-ins' WAV), with a video track only where a device's merge adds one.
 * Registered in robolectric.properties.
 */
@Implements(Mp4Merge.class)
public class AudioMp4Merge {

    /** All callers pass the sound first, then the video: 0 once the output is written. */
    @Implementation
    protected int mp4merge(String audio, String video, String output) {
        try {
            Files.copy(new File(audio).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
