package cn.symetix.gallavia.room.test;

/**
 * Playback or recording, each in audio or video (or PCM encoding, screen recording). None means neither.
 */
public enum LiveControllerType {
    AudioPlay,
    VideoPlay,

    AudioRecord,
    VideoRecord,
    PCMEncode,
    ScreenRecord,

    None
}
