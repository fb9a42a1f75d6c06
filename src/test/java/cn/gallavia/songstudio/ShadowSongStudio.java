// Stand-in for the native recording engine of the song studio (cn.gallavia.songstudio.SongStudio): its C code isn't
// here and the host has no microphone.
package cn.gallavia.songstudio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.StreamDescription;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Record, pause, resume and stop report the status they imply through the studio's own statusCallback, as the
 * engine does from its own thread (here the next turn of the main looper); the time played runs on the host's
 * clock while recording. A recording makes the files the engine records the voice and the accompaniment into, as
 * the make pages read them: the host's microphone hears nothing, so the voice holds the silence a quiet microphone
 * gives for the time recorded (brought up to date when recording pauses or stops), and the accompaniment stays
 * empty. The engine's event queue stays empty (the host plays no song): a poll waits until the queue is ended. The
 * pitch it hears is the voice a test's singer holds at the microphone (none unless a test sings), heard while recording.
 */
@Implements(SongStudio.class)
public class ShadowSongStudio {
    @RealObject
    private SongStudio studio;
    private int state = SongStudio.SongStudioStatus_Inited;
    private long played;
    /** When recording last (re)started. */
    private long since;
    private boolean eventsOpen = true;
    /** The pitch (a MIDI note) of the voice at the microphone; 0: silence. */
    private static volatile double voice;

    /** A singer holds {@code pitch} (a MIDI note) at the microphone from now on; 0 is silence. */
    public static void sing(double pitch) {
        voice = pitch;
    }

    /** The pitch the microphone hears: the singer's voice while recording, else silence. */
    @Implementation
    protected double getCurrentPitch() {
        return state == SongStudio.SongStudioStatus_Recording ? voice : 0;
    }

    /** The rate of the stream the engine records, as the app inits it (new SongStudio(sampleRate, bufSize)). */
    private int sampleRate;

    @Implementation
    protected void init(int outWidth, int outHeight, int initType) {
        sampleRate = outWidth;
    }

    @Implementation
    protected void record(String recordFilePath, int from, int to) {
        played = 0;
        since = SystemClock.uptimeMillis();
        recordFiles();
        report(SongStudio.SongStudioStatus_Recording);
    }

    @Implementation
    protected void pause() {
        if (state == SongStudio.SongStudioStatus_Recording) {
            played = playedTime();
            recordSilence();
            report(SongStudio.SongStudioStatus_Paused);
        }
    }

    @Implementation
    protected void resume() {
        if (state == SongStudio.SongStudioStatus_Paused) {
            since = SystemClock.uptimeMillis();
            report(SongStudio.SongStudioStatus_Recording);
        }
    }

    @Implementation
    protected void stop() {
        played = playedTime();
        if (state == SongStudio.SongStudioStatus_Recording || state == SongStudio.SongStudioStatus_Paused) recordSilence();
        report(SongStudio.SongStudioStatus_Stopped);
    }

    @Implementation
    protected long playedTime() {
        return state == SongStudio.SongStudioStatus_Recording ? played + SystemClock.uptimeMillis() - since : played;
    }

    /** The accompaniment's position: it plays along while recording, so it is the time played (a room's lyric follows it). */
    @Implementation
    protected long currentTime() {
        return playedTime();
    }

    /** Waits for the next event; -1 once exitPollStatus or dealloc has ended the queue. */
    @Implementation
    protected synchronized int pollEvents() {
        try {
            while (eventsOpen) wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return -1;
    }

    @Implementation
    protected synchronized void exitPollStatus() {
        eventsOpen = false;
        notifyAll();
    }

    @Implementation
    protected void dealloc() {
        exitPollStatus();
    }

    /**
     * The files the engine records into, in its temp folder: the voice (rec.pcm), begun anew, and the accompaniment as
     * played (song.pcm), made if missing, where the app reads them (BaseSongStudio.RecordFilePath, songPcmFilePath).
     * The host plays nothing, so nothing is written into the accompaniment.
     */
    private void recordFiles() {
        for (String path : new String[]{BaseSongStudio.RecordFilePath, BaseSongStudio.songPcmFilePath}) {
            File pcm = new File(path);
            pcm.getParentFile().mkdirs();
            try {
                pcm.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        recordSilence();
    }

    /** The voice as recorded so far: silent 16-bit stereo samples (zeros) at the stream's rate for the time played. */
    private void recordSilence() {
        try (RandomAccessFile voice = new RandomAccessFile(BaseSongStudio.RecordFilePath, "rw")) {
            voice.setLength(new StreamDescription(sampleRate, 2, 1).getByteSize(played));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void report(int status) {
        state = status;
        new Handler(Looper.getMainLooper()).post(() -> studio.statusCallback(status));
    }
}
