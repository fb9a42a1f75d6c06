package cn.symetix.gallavia.record.mixvideo;

/** How a duet or video mix lays out the two videos: picture in picture, or side by side. */
public enum MixVideoFilterType {
    Pip, Split
}
