/*
 * Checks Pitch.getPitch on synthetic 1024-sample, 16-bit little-endian tones at 44100 Hz. Each of
 * six notes is tried at eight start phases and must read within half a semitone. A silent buffer
 * must read exactly 0.
 */
package com.garretra.songstudio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PitchTest {
    private final Pitch pitch = new Pitch(44100, 1024, 2, 1);

    /** 1024 samples of a note with its second harmonic (as a voice has), started at a phase. */
    private static byte[] tone(int note, double phase) {
        // Note 69 gives 440 Hz. Note 45 gives 110 Hz, about 401 samples per period, so the buffer
        // holds roughly 2.5 periods.
        double freq = 440 * Math.pow(2, (note - 69) / 12.0);
        byte[] data = new byte[2048];
        for (int i = 0; i < 1024; i++) {
            double t = 2 * Math.PI * freq * i / 44100 + phase;
            // The peaks add to at most 9000, which fits in a short.
            short s = (short) (6000 * Math.sin(t) + 3000 * Math.sin(2 * t + 1));
            // Low byte first, then high byte.
            data[2 * i] = (byte) s;
            data[2 * i + 1] = (byte) (s >> 8);
        }
        return data;
    }

    @Test
    public void aSungNoteReadsAsItselfNotAMultipleOfItsPeriod() {
        for (int note : new int[] {45, 62, 69, 72, 76, 83}) {
            for (int k = 0; k < 8; k++) {
                assertEquals("note " + note + " at phase " + k, note,
                        pitch.getPitch(tone(note, k * Math.PI / 4)), 0.5);
            }
        }
        assertEquals(0, pitch.getPitch(new byte[2048]), 0);
    }
}
