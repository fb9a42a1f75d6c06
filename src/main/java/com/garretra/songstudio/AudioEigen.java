package com.garretra.songstudio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The "eigen" of a vocal track: for each 20 ms frame one byte, 1 where the voice sounds (its
 * level is above VOICE_DB) and 0 where it is silent. transfer writes it from a 16-bit PCM
 * recording; an eigen file read back answers where the original singer sings (hasTone, getAt);
 * fed live samples (addSamples), get tells whether the mic hears singing now.
 */
public class AudioEigen {
    public static final int FRAME_MS = 20;
    /** Level in dB below full scale above which a frame counts as voice. */
    public static final double VOICE_DB = -40;

    private byte[] mFrames = new byte[0];
    private StreamDescription mDescription;
    private int mLastVoice = 0;

    public AudioEigen() {
    }

    /** Reads an eigen file written by transfer; an unreadable file leaves it empty. */
    public AudioEigen(String eigenFile) {
        File f = new File(eigenFile);
        byte[] data = new byte[(int) f.length()];
        try (InputStream in = new FileInputStream(f)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            mFrames = data;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** For live analysis of samples in this format (see addSamples and get). */
    public AudioEigen(StreamDescription description) {
        mDescription = description;
    }

    /** Analyses 16-bit PCM of the given format into an eigen file. 0 on success, -1 on error. */
    public int transfer(String pcmFile, StreamDescription description, String eigenFile) {
        int frameBytes = description.getByteSize(FRAME_MS);
        if (frameBytes <= 0) return -1;
        byte[] buf = new byte[frameBytes];
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcmFile));
             OutputStream out = new FileOutputStream(eigenFile)) {
            while (true) {
                int off = 0;
                while (off < frameBytes) {
                    int n = in.read(buf, off, frameBytes - off);
                    if (n < 0) break;
                    off += n;
                }
                if (off == 0) break;
                out.write(isVoice(buf, off) ? 1 : 0);
                if (off < frameBytes) break;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** 1 where the frame at the given millisecond is voice, else 0 (also outside the file). */
    public int getAt(long mills) {
        if (mills < 0) return 0;
        long index = mills / FRAME_MS;
        return index < mFrames.length ? mFrames[(int) index] : 0;
    }

    /** Whether at least percent % of the frames between from and to (ms) are voice. */
    public boolean hasTone(long from, long to, long percent) {
        long start = Math.max(0, from) / FRAME_MS;
        long end = Math.max(0, to) / FRAME_MS;
        if (end < start) return false;
        int voiced = 0;
        int total = 0;
        for (long i = start; i <= end; i++) {
            total++;
            if (i < mFrames.length && mFrames[(int) i] != 0) voiced++;
        }
        return voiced * 100L >= percent * total;
    }

    /** Live analysis: takes the latest 16-bit samples of the mic. */
    public void addSamples(byte[] data, int length) {
        mLastVoice = isVoice(data, Math.min(length, data.length)) ? 1 : 0;
    }

    /** 1 while the latest samples given to addSamples are voice, else 0. */
    public int get() {
        return mLastVoice;
    }

    private static boolean isVoice(byte[] pcm16le, int length) {
        int samples = length / 2;
        if (samples == 0) return false;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            short s = (short) ((pcm16le[2 * i] & 0xff) | (pcm16le[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / samples);
        if (rms <= 0) return false;
        return 20 * Math.log10(rms / 32768.0) > VOICE_DB;
    }
}
