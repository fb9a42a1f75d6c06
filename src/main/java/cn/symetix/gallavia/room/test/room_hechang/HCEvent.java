/*
 * Event object for the chorus flow: a fixed type from EvtType plus an optional part and a string
 * data field.
 */
package cn.symetix.gallavia.room.test.room_hechang;

public class HCEvent {
    final public EvtType type;
    public RoomHCInfo.HCPart part; // 角色
    public String data;

    public HCEvent(EvtType type) {
        this.type = type;
    }

    public enum EvtType {
        switch_stream,    // 分路模式
        lyric_sentence,
        waitting_user,  // 等待连麦的用户
        req_mic,    // 房主请求我连麦
    }
}
