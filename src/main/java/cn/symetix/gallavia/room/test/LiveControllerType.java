package cn.symetix.gallavia.room.test;

/**
 * Playback or recording, each in audio or video. None means neither.
 */
public enum LiveControllerType {
    AudioPlay,
    VideoPlay,

    AudioRecord,
    VideoRecord,

    None
}
