package com.garretra.songstudio;

/**
 * Pitch of the mic's voice for scoring: the note number (MIDI, 69 = A4) of a buffer of 16-bit
 * PCM, from its normalised autocorrelation between 70 Hz and 1000 Hz. A voice's period's
 * multiples correlate about as well as the period itself, so the shortest lag whose peak comes
 * near the strongest one is the period; 0 for silence or when no period stands out.
 */
public class Pitch {
    private static final double MIN_FREQ = 70;
    private static final double MAX_FREQ = 1000;
    private static final double SILENCE_RMS = 300;

    private final int mSampleRate;
    private final int mFrameSize;
    private final int mBytesPerSample;
    private final int mChannels;

    public Pitch(int sampleRate, int frameSize, int bytesPerSample, int channels) {
        mSampleRate = sampleRate;
        mFrameSize = frameSize;
        mBytesPerSample = bytesPerSample;
        mChannels = channels;
    }

    public double getPitch(byte[] data) {
        int step = mBytesPerSample * mChannels;
        int n = Math.min(mFrameSize, data.length / step);
        if (n <= 0 || mBytesPerSample != 2) return 0;
        double[] x = new double[n];
        double energy = 0;
        for (int i = 0; i < n; i++) {
            int p = i * step;
            x[i] = (short) ((data[p] & 0xff) | (data[p + 1] << 8));
            energy += x[i] * x[i];
        }
        if (Math.sqrt(energy / n) < SILENCE_RMS) return 0;
        int minLag = (int) (mSampleRate / MAX_FREQ);
        int maxLag = Math.min(n - 2, (int) (mSampleRate / MIN_FREQ));
        double[] r = new double[maxLag + 2];
        double best = 0;
        int start = -1;
        double squares = 2 * energy;   // the sum of x[i]² + x[i + lag]² over the overlap
        for (int lag = 1; lag <= maxLag + 1; lag++) {
            squares -= x[lag - 1] * x[lag - 1] + x[n - lag] * x[n - lag];
            double sum = 0;
            for (int i = 0; i + lag < n; i++) {
                sum += x[i] * x[i + lag];
            }
            r[lag] = squares <= 0 ? 0 : 2 * sum / squares;
            // peaks count only past the first dip below zero, the end of the lag-0 peak
            if (start < 0 && r[lag] < 0) start = lag;
            if (start > 0 && lag >= minLag && lag <= maxLag && r[lag] > best) best = r[lag];
        }
        if (start < 0 || best < 0.3) return 0;
        int bestLag = Math.max(start, minLag);
        while (bestLag < maxLag && (r[bestLag] < 0.9 * best || r[bestLag + 1] > r[bestLag])) bestLag++;
        double freq = (double) mSampleRate / bestLag;
        return 69 + 12 * Math.log(freq / 440.0) / Math.log(2);
    }
}
