package com.garretra.songstudio;

/**
 * Pitch of the mic's voice for scoring: the note number (MIDI, 69 = A4) of the strongest
 * period of a buffer of 16-bit PCM, found by autocorrelation between 70 Hz and 1000 Hz; 0 for
 * silence or when no period stands out.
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
        int maxLag = Math.min(n - 1, (int) (mSampleRate / MIN_FREQ));
        int bestLag = -1;
        double best = 0;
        for (int lag = minLag; lag <= maxLag; lag++) {
            double sum = 0;
            for (int i = 0; i + lag < n; i++) {
                sum += x[i] * x[i + lag];
            }
            sum /= (n - lag);
            if (sum > best) {
                best = sum;
                bestLag = lag;
            }
        }
        if (bestLag <= 0 || best < 0.3 * energy / n) return 0;
        double freq = (double) mSampleRate / bestLag;
        return 69 + 12 * Math.log(freq / 440.0) / Math.log(2);
    }
}
