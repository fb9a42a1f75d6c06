// Stand-in for the native recording engine of the song studio (cn.gallavia.songstudio.SongStudio): its C code isn't
// here and the host has no microphone.
package cn.gallavia.songstudio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.ShadowMixEngine;
import com.garretra.songstudio.StreamDescription;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import standin.host.WavMediaPlayer;

/**
 * Record, pause, resume and stop report the status they imply through the studio's own statusCallback, as the
 * engine does from its own thread (here the next turn of the main looper); the time played runs on the host's
 * clock while recording. The engine plays what attachURL gives it for as long as that file lasts (a WAV: its
 * header's data bytes over its byte rate; a file it can't read plays on), or up to record's {@code to} where one is
 * given: at that end (held back while paused) its event queue gives SongStudio_Event_SongEnd to pollEvents and, once
 * the app has taken that event, the status goes from Recording to Stopped. A poll otherwise waits until an event
 * comes or the queue is ended (exitPollStatus, dealloc: -1).
 * A recording makes the files the engine records into: the take where record is told to write it, as a WAV
 * (16-bit mono, 8 kHz) the engine can play back, and, as the make pages read them, the voice and the accompaniment.
 * The host's microphone hears nothing, so the take and the voice hold the silence a quiet microphone gives for the
 * time recorded (brought up to date when recording pauses, stops or ends), and the accompaniment stays empty. The
 * pitch it hears is the voice a test's singer holds at the microphone (none unless a test sings), heard while recording.
 */
@Implements(SongStudio.class)
public class ShadowSongStudio {
    /** The form of a take: 16-bit mono at 8 kHz, a WAV. */
    private static final StreamDescription TAKE = new StreamDescription(8000, 1, 1);

    @RealObject
    private SongStudio studio;
    private int state = SongStudio.SongStudioStatus_Inited;
    private long played;
    /** When recording last (re)started. */
    private long since;
    /** The length of what attachURL gave (ms); 0: not known. */
    private long songLength;
    /** The time played at which the recording ends (ms): the song's length or record's to; 0: none. */
    private long end;
    /** Where record writes the take. */
    private String take;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable songEnd = this::songEnd;
    private final ArrayDeque<Integer> events = new ArrayDeque<>();
    /** Stopped is reported once the song-end event has been taken. */
    private boolean stopAfterEvent;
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
    protected void attachURL(String playUrl) {
        songLength = wavLength(playUrl);
    }

    @Implementation
    protected void record(String recordFilePath, int from, int to) {
        played = 0;
        since = SystemClock.uptimeMillis();
        take = recordFilePath;
        end = to > 0 ? to : songLength;
        main.removeCallbacks(songEnd);
        recordFiles();
        report(SongStudio.SongStudioStatus_Recording);
        playToEnd();
    }

    @Implementation
    protected void pause() {
        if (state == SongStudio.SongStudioStatus_Recording) {
            main.removeCallbacks(songEnd);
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
            playToEnd();
        }
    }

    @Implementation
    protected void stop() {
        main.removeCallbacks(songEnd);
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

    /** The next event, waiting for one; -1 once exitPollStatus or dealloc has ended the queue. */
    @Implementation
    protected synchronized int pollEvents() {
        if (stopAfterEvent) {
            stopAfterEvent = false;
            report(SongStudio.SongStudioStatus_Stopped);
        }
        try {
            while (eventsOpen && events.isEmpty()) wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return events.isEmpty() ? -1 : events.poll();
    }

    @Implementation
    protected synchronized void exitPollStatus() {
        eventsOpen = false;
        notifyAll();
    }

    @Implementation
    protected void dealloc() {
        main.removeCallbacks(songEnd);
        exitPollStatus();
    }

    /** Plays on to the recording's end, if it has one. */
    private void playToEnd() {
        if (end > 0) main.postDelayed(songEnd, Math.max(0, end - played));
    }

    /** The song (or record's to) is over: the take is complete, the song-end event is queued, Stopped follows it. */
    private synchronized void songEnd() {
        played = end;
        recordSilence();
        state = SongStudio.SongStudioStatus_Stopped;
        if (eventsOpen) {
            events.add(SongStudio.SongStudio_Event_SongEnd);
            stopAfterEvent = true;
            notifyAll();
        } else {
            report(SongStudio.SongStudioStatus_Stopped);
        }
    }

    /** A WAV file's length in ms (its data bytes over the byte rate its header states); 0 if it isn't one. */
    private static long wavLength(String path) {
        if (path == null || !new File(path).isFile()) return 0;
        try (DataInputStream wav = new DataInputStream(new FileInputStream(path))) {
            return Math.max(0, WavMediaPlayer.length(wav));
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The files the engine records into: the take (begun anew), and in its temp folder the voice (rec.pcm), begun
     * anew, and the accompaniment as played (song.pcm), made if missing, where the app reads them
     * (BaseSongStudio.RecordFilePath, songPcmFilePath). The host plays nothing, so nothing is written into the
     * accompaniment.
     */
    private void recordFiles() {
        for (String path : new String[]{take, BaseSongStudio.RecordFilePath, BaseSongStudio.songPcmFilePath}) {
            File file = new File(path);
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        recordSilence();
    }

    /**
     * The take and the voice as recorded so far: silent samples (zeros) for the time played, the voice 16-bit stereo
     * at the stream's rate, the take in its WAV.
     */
    private void recordSilence() {
        try (RandomAccessFile voice = new RandomAccessFile(BaseSongStudio.RecordFilePath, "rw");
             RandomAccessFile wav = new RandomAccessFile(take, "rw")) {
            voice.setLength(new StreamDescription(sampleRate, 2, 1).getByteSize(played));
            int data = TAKE.getByteSize(played);
            wav.setLength(44 + data);
            wav.seek(0);
            wav.write(ShadowMixEngine.wavHeader(TAKE, data));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void report(int status) {
        state = status;
        main.post(() -> studio.statusCallback(status));
    }
}
