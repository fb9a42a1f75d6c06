// Stand-in for the native parts of the mix engine (com.garretra.songstudio: the ffmpeg decoder, the mixer, the
// effects) on the host, where their C code isn't: it reads and writes WAVs.
package com.garretra.songstudio;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The decoder reads a WAV (its header's rate, channels and bits, then its PCM) and hands its samples on in the
 * stream format it is given, as the native decoder converts them, from the start time to the end time; the mic's
 * buffer hands on what was captured in that format; the mixer
 * adds its buses up at their volumes; an effect leaves the sound as it is. The encoder's file (the PCM it is fed, as
 * FFAudioEncoder writes it) gets a WAV header, so a mixed take has the length of what was mixed into it.
 * Registered in robolectric.properties.
 */
public final class ShadowMixEngine {
    private ShadowMixEngine() {
    }

    /** The 44-byte header of a WAV holding {@code data} bytes of PCM in the form {@code sd}. */
    public static byte[] wavHeader(StreamDescription sd, int data) {
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes(StandardCharsets.US_ASCII))
                .putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) sd.mChannels).putInt(sd.mSampleRate).putInt(sd.getByteSize(1000))
                .putShort((short) sd.getSampleSize()).putShort((short) (sd.mAudioFormat == 0 ? 8 : 16))
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data).array();
    }

    /** A sample as 16-bit: 8-bit PCM is unsigned. */
    static int sample(ByteBuffer pcm, int at, boolean eightBit) {
        return eightBit ? ((pcm.get(at) & 0xff) - 128) << 8 : pcm.getShort(at);
    }

    static void put(ByteBuffer pcm, int at, boolean eightBit, int value) {
        value = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        if (eightBit) pcm.put(at, (byte) ((value >> 8) + 128));
        else pcm.putShort(at, (short) value);
    }

    /** Effects leave the sound as it is: every byte valid. */
    @Implements(AudioNode.class)
    public static class Node {
        @Implementation
        protected int doEffect(byte[] buffer, int sizeInBytes) {
            return sizeInBytes;
        }
    }

    @Implements(AudioNodeMixer.class)
    public static class Mixer extends Node {
        /** The sum of the first {@code buses} inputs at their volumes, {@code frames} frames of {@code sd}. */
        @Implementation
        protected void doMix(byte[] outBuffer, int buses, byte[][] inputBuffers, int frames, StreamDescription sd, float[] volumes) {
            boolean eightBit = sd.mAudioFormat == 0;
            int width = eightBit ? 1 : 2;
            ByteBuffer out = ByteBuffer.wrap(outBuffer).order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer[] in = new ByteBuffer[buses];
            for (int b = 0; b < buses; b++)
                in[b] = ByteBuffer.wrap(inputBuffers[b]).order(ByteOrder.LITTLE_ENDIAN);
            for (int at = 0; at + width <= Math.min(frames * sd.getSampleSize(), outBuffer.length); at += width) {
                float sum = 0;
                for (int b = 0; b < buses; b++)
                    sum += sample(in[b], at, eightBit) * volumes[b];
                put(out, at, eightBit, Math.round(sum));
            }
        }
    }

    /**
     * The mic's buffer: the capture thread writes its mono samples at the mic's rate, render reads them back as frames
     * of the stream format (the nearest sample for each frame); up to a second is kept, the oldest dropped first.
     */
    @Implements(AudioNodeMic.class)
    public static class Mic extends Node {
        @RealObject
        private AudioNodeMic mic;
        private final int[] ring = new int[65536];
        private int first, size;
        private long in, out;

        @Implementation
        protected synchronized int write(byte[] data, int offset, int samples) {
            StreamDescription sd = mic.getOutputStreamFormat();
            int rate = ReflectionHelpers.getField(mic, "mInSampleRate");
            boolean eightBit = sd.mAudioFormat == 0;
            ByteBuffer pcm = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < samples; i++, in++) {
                int value = sample(pcm, offset + i * (eightBit ? 1 : 2), eightBit);
                for (; out * rate < (in + 1) * sd.mSampleRate; out++) {
                    if (size == Math.min(ring.length, sd.mSampleRate)) {
                        first = (first + 1) % ring.length;
                        size--;
                    }
                    ring[(first + size++) % ring.length] = value;
                }
            }
            return samples;
        }

        /** Up to {@code frames} frames of what was written: the frames read. */
        @Implementation
        protected synchronized int read(byte[] data, int offset, int frames) {
            StreamDescription sd = mic.getOutputStreamFormat();
            ByteBuffer pcm = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int width = sd.mAudioFormat == 0 ? 1 : 2, read = Math.min(frames, size);
            for (int f = 0; f < read; f++, size--, first = (first + 1) % ring.length)
                for (int c = 0; c < sd.mChannels; c++)
                    put(pcm, offset + f * sd.getSampleSize() + c * width, sd.mAudioFormat == 0, ring[first]);
            return read;
        }

        @Implementation
        protected synchronized void reset() {
            first = size = 0;
        }
    }

    @Implements(FFAudioDecoder.class)
    public static class Decoder extends Node {
        private FileChannel file;
        private ByteBuffer pcm;
        private int rate, channels;
        private boolean eightBit;
        private StreamDescription out;
        /** The input frames decoding begins at and ends before; the output frames handed on since. */
        private long first, last, done;

        /** 0 once the file is open as a WAV, -1 when it can't be read as one. */
        @Implementation
        protected int nativeOpen(String path, StreamDescription out, float begin, float end) {
            nativeClose();
            try {
                file = new RandomAccessFile(new File(path), "r").getChannel();
                ByteBuffer head = file.map(FileChannel.MapMode.READ_ONLY, 0, file.size()).order(ByteOrder.LITTLE_ENDIAN);
                if (head.remaining() < 12 || head.getInt(0) != 0x46464952) throw new IOException("no WAV: " + path);   // "RIFF"
                int at = 12;
                while (at + 8 <= head.limit()) {
                    String id = new String(new byte[]{head.get(at), head.get(at + 1), head.get(at + 2), head.get(at + 3)}, StandardCharsets.US_ASCII);
                    int size = head.getInt(at + 4);
                    if (id.equals("fmt ")) {
                        channels = head.getShort(at + 10);
                        rate = head.getInt(at + 12);
                        eightBit = head.getShort(at + 22) == 8;
                    } else if (id.equals("data") && rate > 0) {
                        head.position(at + 8).limit(Math.min(head.limit(), at + 8 + size));
                        pcm = head.slice().order(ByteOrder.LITTLE_ENDIAN);
                        break;
                    }
                    at += 8 + size + (size & 1);
                }
                if (pcm == null) throw new IOException("no WAV data: " + path);
            } catch (IOException e) {
                nativeClose();
                return -1;
            }
            this.out = out;
            long frames = pcm.limit() / (channels * (eightBit ? 1 : 2));
            first = begin > 0 ? Math.min(frames, (long) (begin * rate)) : 0;
            last = end > 0 ? Math.max(first, Math.min(frames, (long) (end * rate))) : frames;
            done = 0;
            return 0;
        }

        /** The next samples in the output format (the nearest input frame for each output frame): bytes written, 0 at the end. */
        @Implementation
        protected int nativeDecode(byte[] buffer, int size) {
            if (pcm == null) return 0;
            ByteBuffer to = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
            boolean outEight = out.mAudioFormat == 0;
            int inWidth = eightBit ? 1 : 2, outWidth = outEight ? 1 : 2;
            int written = 0;
            while (written + out.getSampleSize() <= size) {
                long frame = first + done * rate / out.mSampleRate;
                if (frame >= last) break;
                for (int c = 0; c < out.mChannels; c++)
                    put(to, written + c * outWidth, outEight,
                            sample(pcm, (int) (frame * channels + Math.min(c, channels - 1)) * inWidth, eightBit));
                written += out.getSampleSize();
                done++;
            }
            return written;
        }

        /** Where decoding began, in seconds. */
        @Implementation
        protected double nativeGetBeginTime() {
            return rate > 0 ? (double) first / rate : 0;
        }

        /** The open file's length in seconds. */
        @Implementation
        protected double nativeGetDuration() {
            return pcm == null ? 0 : (double) pcm.limit() / (channels * (eightBit ? 1 : 2)) / rate;
        }

        @Implementation
        protected void nativeClose() {
            pcm = null;
            try {
                if (file != null) file.close();
            } catch (IOException e) {
                // closed already
            }
            file = null;
        }
    }

    /** The encoder's file begins with a WAV header, filled in when the file is closed. */
    @Implements(FFAudioEncoder.class)
    public static class Encoder extends Node {
        @RealObject
        private FFAudioEncoder encoder;

        @Implementation
        protected boolean open() {
            Encoding real = reflector(Encoding.class, encoder);
            if (!real.open()) return false;
            real.consume(new byte[44], 44);
            return true;
        }

        @Implementation
        protected void close() {
            Encoding real = reflector(Encoding.class, encoder);
            boolean open = real.getOut() != null;
            real.close();
            if (!open || real.getPath() == null) return;
            StreamDescription sd = encoder.getOutputStreamFormat();
            try (RandomAccessFile wav = new RandomAccessFile(real.getPath(), "rw")) {
                int data = (int) wav.length() - 44;
                if (data < 0) return;
                wav.write(wavHeader(sd, data));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @ForType(FFAudioEncoder.class)
    interface Encoding {
        @Direct
        boolean open();

        @Direct
        void close();

        void consume(byte[] data, int bytes);

        @Accessor("mPath")
        String getPath();

        @Accessor("mOut")
        java.io.OutputStream getOut();
    }
}
