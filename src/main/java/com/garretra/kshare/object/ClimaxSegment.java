package com.garretra.kshare.object;

import java.io.Serializable;

/** A part of a song (its climax, or a part to sing again): lyric lines and times in ms. */
public class ClimaxSegment implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Id of the segment accompaniment on the server. */
    public String id;
    public int beginLine = -1;
    public int endLine = -1;
    public long startTime;
    public long endTime;
    /** Extra time (ms) kept after the segment's end. */
    public long offsetTime;

    /** Whether the segment names a real stretch: lines in order and a positive length. */
    public boolean isValid() {
        return beginLine >= 0 && endLine >= beginLine && endTime > startTime;
    }
}
