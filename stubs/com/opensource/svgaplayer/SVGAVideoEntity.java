// Stand-in for SVGAPlayer-Android 2.x (not served on Maven Central): parses and renders nothing, only reports the callbacks; only what the app calls.
package com.opensource.svgaplayer;

/** A "parsed" animation: it holds only its frame count and rate, nothing to draw. */
public class SVGAVideoEntity {
    private final int frames;
    private final int fps;

    public SVGAVideoEntity(int frames, int fps) {
        this.frames = frames;
        this.fps = fps;
    }

    public int getFrames() {
        return frames;
    }

    public int getFPS() {
        return fps;
    }
}
