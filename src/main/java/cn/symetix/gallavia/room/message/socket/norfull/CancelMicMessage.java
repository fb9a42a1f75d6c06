package cn.symetix.gallavia.room.message.socket.norfull;

/**
 * 取消上麦 消息
 */
public class CancelMicMessage
{
}
