/*
 * Models the co-host preview flow as seven states and decides which single-step moves between them
 * are allowed. isInPreview counts every state except No_Preview and End_Preview as active, and
 * isWaitingMessage narrows that to the active states other than In_Preview. checkNextStatusOk
 * allows only these moves: No_Preview to In_Preview, In_Preview to Req_Mic or Down_Mic, Down_Mic
 * to Req_Mic, then Req_Mic to Open_Mic to Media_Mic to End_Preview.
 */
package cn.symetix.gallavia.room.enums;

/**
 * 预览状态
 * No_Preview 没有预览房主未请求连麦
 * In_Preview 连麦预览状态(可以多次上下麦)
 * Req_Mic 请求连麦中
 * Down_Mic 下麦中
 * Open_Mic 打开麦克风中
 * Media_Mic 启动媒体中
 * End_Preview 连麦播放中
 */
public enum PreviewStatus {
    No_Preview,
    In_Preview,
    Req_Mic,
    Down_Mic,
    Open_Mic,
    Media_Mic,
    End_Preview;


    public boolean isInPreview() {
        return this != No_Preview && this != End_Preview;
    }

    /*
    是否正在等待上下麦消息
     */
    public boolean isWaitingMessage() {
        // For example, Req_Mic, Down_Mic, Open_Mic and Media_Mic give true, while In_Preview gives
        // false.
        return isInPreview() && this!=In_Preview;
    }

    /**
     * Staying in the same state is rejected, and End_Preview falls to default, so it accepts no
     * next state; a null previewStatus makes the enum switch throw NullPointerException.
     */
    public static boolean checkNextStatusOk(PreviewStatus previewStatus,PreviewStatus nextStatus) {
        switch (previewStatus) {
            case No_Preview: {
                if (nextStatus==In_Preview) {
                    return true;
                }
                return false;
            }
            case In_Preview: {
                if (nextStatus==Req_Mic||nextStatus==Down_Mic){
                    return true;
                }
                return false;
            }
            case Req_Mic: {
                if (nextStatus==Open_Mic){
                    return true;
                }
                return false;
            }
            case Down_Mic: {
                if (nextStatus==Req_Mic){
                    return true;
                }
                return false;
            }
            case Open_Mic: {
                if (nextStatus==Media_Mic){
                    return true;
                }
                return false;
            }
            case Media_Mic: {
                if (nextStatus==End_Preview){
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }
}
