// Stand-in for SVGAPlayer-Android 2.x (not served on Maven Central): parses and renders nothing, only reports the callbacks; only what the app calls.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

/** Reads the stream through and answers on the main thread with an entity that holds no frames. */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /** Told the audio files of a parsed animation. */
    public interface PlayCallback {
        void onPlay(java.util.List<java.io.File> files);
    }

    private static final long PARSE_DELAY_MS = 50;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        decodeFromInputStream(inputStream, cacheKey, callback, false);
    }

    /** As the four-argument form; the play callback and alias (for the player's audio) are not used here. */
    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback,
                                      boolean closeInputStream, PlayCallback playCallback, String alias) {
        decodeFromInputStream(inputStream, cacheKey, callback, closeInputStream);
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, final ParseCompletion callback,
                                      boolean closeInputStream) {
        boolean ok;
        try {
            byte[] buf = new byte[8192];
            long total = 0;
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                total += len;
            }
            ok = total > 0;
            if (closeInputStream) {
                inputStream.close();
            }
        } catch (IOException | RuntimeException e) {
            ok = false;
        }
        final boolean parsed = ok;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (parsed) {
                    callback.onComplete(new SVGAVideoEntity(1, 20));
                } else {
                    callback.onError();
                }
            }
        }, PARSE_DELAY_MS);
    }
}
