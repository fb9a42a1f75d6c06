package cn.symetix.gallavia.mv.event;

/** Posted to close the video classify screen. */
public class VideoClassifyCloseEvent {
}
