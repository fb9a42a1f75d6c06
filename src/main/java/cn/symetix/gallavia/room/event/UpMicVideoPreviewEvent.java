package cn.symetix.gallavia.room.event;

/**
 * 视频连麦
 */

public class UpMicVideoPreviewEvent {
}
