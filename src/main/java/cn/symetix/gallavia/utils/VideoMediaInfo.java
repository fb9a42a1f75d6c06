package cn.symetix.gallavia.utils;

/**
 * The video track of a media file, as MediaUtil.getVideoMediaInfo reads it (durationTime in
 * microseconds); an optional key the track lacks keeps 0.
 */
public class VideoMediaInfo {
    public String name;
    public int trackIndex;
    public String language;
    public int width;
    public int height;
    public long durationTime;
    public int maxByteCount;
    public int colorFormat;
    public int frameRate;
    public int tileWidth;
    public int tileHeight;
    public int gridRows;
    public int gridColumns;

    @Override
    public String toString() {
        return "VideoMediaInfo{name=" + name + ", trackIndex=" + trackIndex + ", language=" + language
                + ", width=" + width + ", height=" + height + ", durationTime=" + durationTime
                + ", maxByteCount=" + maxByteCount + ", colorFormat=" + colorFormat + ", frameRate=" + frameRate + '}';
    }
}
