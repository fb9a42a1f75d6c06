package standin.host;

import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import standin.server.StandInServer;

/**
 * The host's media player knows a source's length as a device reads it: Robolectric's MediaPlayer knows no source
 * that a test hasn't registered (ShadowMediaPlayer.addMediaInfo), so a saved take or a served clip didn't play. A WAV
 * (the stand-ins' accompaniments, clips and takes) lasts its header's data size over its byte rate, read from a local
 * file (a missing one throws FileNotFoundException, as on a device) or from what the server stand-in serves at a URL.
 * Registered in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class WavMediaPlayer extends ShadowMediaPlayer {

    @Override
    public void setDataSource(DataSource source) throws IOException {
        String name;
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            name = (String) f.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (name.startsWith("file:"))
            name = Uri.parse(name).getPath();
        String server = StandInServer.baseUrl();
        InputStream in = null;
        if (name.startsWith("/"))
            in = new FileInputStream(name);
        else if (server != null && name.startsWith(server + "/"))
            try {
                in = new URL(name).openStream();
            } catch (IOException unserved) {
                // not served: the host can't tell its length
            }
        if (in != null)
            try (DataInputStream wav = new DataInputStream(in)) {
                int ms = length(wav);
                if (ms >= 0)
                    addMediaInfo(source, new MediaInfo(ms, 0));
            } catch (IOException cut) {
                // shorter than its header: the host can't tell its length
            }
        super.setDataSource(source);
    }

    /** A WAV's length in ms from its chunks ("fmt " gives the byte rate, "data" the size); -1 when it is no WAV. */
    public static int length(DataInputStream in) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        if (!"RIFF".equals(new String(id, "US-ASCII")))
            return -1;
        in.readFully(new byte[8]);   // the RIFF size, "WAVE"
        long byteRate = 0;
        while (true) {
            in.readFully(id);
            int size = Integer.reverseBytes(in.readInt());
            if ("data".equals(new String(id, "US-ASCII")))
                return byteRate > 0 ? (int) ((size & 0xffffffffL) * 1000 / byteRate) : -1;
            if ("fmt ".equals(new String(id, "US-ASCII"))) {
                in.readFully(new byte[8]);   // format, channels, rate
                byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                size -= 12;
            }
            in.readFully(new byte[size + (size & 1)]);
        }
    }
}
