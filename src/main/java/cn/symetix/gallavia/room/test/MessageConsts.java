package cn.symetix.gallavia.room.test;

/**
 * The "what" codes of the room fragment's delayed UI messages (hide a continued gift, hide an
 * entrance notice, the gift entrance). They stay clear of the other codes its handler switches on
 * (0, 1, 7, 0x100, 0x200, 0x300).
 */
public final class MessageConsts {
    public static final int GIFT_MSG_CONTINUE_CLOSE = 0x401;
    public static final int ENTER_BLACK_ROOM_MSG_SHOW = 0x402;
    public static final int ENTER_NORMAL_ROOM_MSG_SHOW = 0x403;
    public static final int ENTER_HIDDEN_ROOM_MSG_SHOW = 0x404;
    public static final int ENTER_ASSISTANT_MSG_SHOW = 0x405;
    public static final int GIFT_ENTER_ROOM = 0x406;

    private MessageConsts() {
    }
}
