package cn.symetix.gallavia.mv.event;

/** Posted when the MV guide is closed, so that the make screens go on. */
public class MVGuideEvent {
}
