/*
 * Carries a UI request keyed by a final int type, with optional extras data, sub_type and obj that
 * are public and set after construction. Type codes fall in two groups, 1 to 16 and 112 to 116,
 * and every value is distinct.
 */
package cn.symetix.gallavia.room.agora.event;

public class UIEvent {
    public static final int TYPE_SETTING_PADDING = 1; //设置页面
    public static final int TYPE_CANCEL_PADDING = 2; //返回 取消
    public static final int TYPE_GIFT_RECORD = 3; //礼物列表
    public static final int TYPE_FAMILY_MEMBER = 4; // 家族成员
    public static final int TYPE_FAMILY_MEMBER_INVISIBLE = 5; // 家族成员
    public static final int TYPE_CLOSE_USER_IFNO_DIALOG = 6; // 关闭用户信息弹窗
    public static final int TYPE_STATUS_BAR_TRANSPARENT = 7; // 状态栏透明

    public static final int TYPE_DIAN_GE = 8;
    public static final int TYPE_MAIXU = 9;
    public static final int TYPE_RELATION = 10; //关注粉丝
    public static final int TYPE_SHICHANG = 11; //时长
    public static final int TYPE_PLAYER_VOLUM = 12;
    public static final int TYPE_USER_MUTE = 13;//用户禁言
    public static final int TYPE_SHOW_PLAYER_PIC = 14;//图片话题
    public static final int TYPE_THEME_EVT = 15;//聊天主题色
    public static final int TYPE_JX_NOLIKE = 16;

    /**
     * 116 lies outside the 1 to 16 range, so it cannot collide with the low codes.
     */
    public static final int TYPE_GALLAVIA_REQCALLBACK = 116;

    /**
     * Final, so an event's type cannot change after construction, while its extras can.
     */
    public final int type;

    public String data;
    public int sub_type;

    /**
     * Untyped payload; the receiver must know from type what to cast it to.
     */
    public Object obj;

    public UIEvent(int type) {
        this.type = type;
    }

    /**
     * 112 to 115 are declared down here, apart from the other codes; together with 116 they make
     * up the high group, and no value repeats.
     */
    public static final int TYPE_PAIWEI = 115;
    //设置密码
    public static final int TYPE_SET_PASSWD = 114;
    //顶部发送公屏通知
    public static final int TYPE_SEND_PUBLIC_SCREEN = 112;
    public static final int TYPE_SHOW_SEND_CONTENT = 113;
}
