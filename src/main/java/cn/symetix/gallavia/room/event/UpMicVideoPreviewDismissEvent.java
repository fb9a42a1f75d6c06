package cn.symetix.gallavia.room.event;

/**
 * 视频连麦dissmiss
 */
public class UpMicVideoPreviewDismissEvent {
}
