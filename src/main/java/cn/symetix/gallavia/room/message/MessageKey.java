/*
 * Maps each socket message type to the string key that names it on the wire. Each constant carries
 * its key; getKey returns it for outgoing messages; parse does the reverse for incoming keys,
 * falling back to Message_Null. McPkMessage, for example, picks its key from the multi_pk and
 * inroom_pk constants here.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

public enum MessageKey {

    /**
     * parse returns Message_Null for any empty or unknown key, so callers can test for it instead
     * of null.
     */
    Message_Null(""), Message_ALL("allmessage"),
    Message_Login("login"), Message_Logout("logout"),
    Message_Join("join"), Message_Leave("leave"),
    Message_Talk("talk"), Message_STalk("talkto"),
    Message_Gift("gift"), Message_GetUsers("getusers"),
    Message_GetMics("getmics"), Message_HeartBeat("heartbeat"),
    Message_ReqMic("reqmic"), Message_CancelMic("cancelmic"),
    Message_KickUser("kick"), Message_MuteUser("mute"),
    Message_OpenMic("openmic"), Message_CloseMic("closemic"),
    Message_ChangeMic("changemic"), Message_Media("media"),
    Message_MuteRoom("muteroom"), Message_ServerError("error"),
    Message_ServerSys("system"), Message_AdjustMic("adjustmic"),
    Message_ChangeBanzou("banzou"), Message_RoomUpdate("roomupdate"),
    Message_Family("family"), Message_FAMILY_DISSOLVE("family_dissolve"),
    Message_RoomMod("roommodify"), Message_Toast("toast"),
    Message_RoomParam("roomparam"), MessageCenter_Private("private"),
    Message_ACK("ack"), Message_MultiReqMic("multi_reqmic"),
    Message_MultiDelMic("multi_delmic"), Message_MultiInviteMic("multi_invitemic"),
    Message_MultiCloseMic("multi_closemic"), Message_MultiConfirmMic("multi_confirmmic"),
    Message_MultiMedia("multi_media"), Message_MultiChangeMic("multi_changemic"),
    Message_MultiOpenMic("multi_openmic"), Message_RtmpProp("rtmpprop"),
    Message_MultiCancelMic("multi_cancelmic"), Message_GlobalGift("global_gift"),
    Message_RoomVehicle("vehicle"), Message_Gift_Vehicle("vehiclegift"),
    Message_Change_HostMic("change_hostmic"), Message_Open_HostMic("open_hostmic"),
    Message_Close_HostMic("close_hostmic"), Message_Set_HostMic("set_hostmic"),
    Message_Cancel_HostMic("cancel_hostmic"), Message_Change_GuestMic("change_guestmic"),
    Message_Open_GuestMic("open_guestmic"), Message_Close_GuestMic("close_guestmic"),
    Message_Set_GuestMic("set_guestmic"), Message_Cancel_GuestMic("cancel_guestmic"),
    Message_Change_OwnerMic("change_ownermic"), Message_Open_OwnerMic("open_ownermic"),
    Message_Close_OwnerMic("close_ownermic"), Message_Set_OwnerMic("set_ownermic"),
    Message_Cancel_OwnerMic("cancel_ownermic"), Message_Control_Mic("control_hostmic"),
    Message_Sing_End("singend"), Message_MultiSilent("multi_roomsilent"),
    Message_Share_Room("shareroom"), Message_Follow_User("followuser"),
    Message_Send_HostMic("sendhostmic"), Message_Share("share"),
    Message_Game("game"), Message_Lottery("lotterydraw"),
    Message_MultiInviteRoom("multi_inviteroom"), Message_MultiConfirmRoom("multi_confirmroom"),
    Message_MultiCancelRoom("multi_cancelroom"), Message_MultiDisconnectRoom("multi_disconnectroom"),
    /**
     * McPkMessage uses Message_RoomPkInvite for invites when its room's joinmode is not 2, and
     * Message_MultiPkInvite otherwise.
     */
    Message_MultiPkInvite("multi_pk_invite"), Message_RoomPkInvite("inroom_pk_invite"),
    Message_MultiPkConfirm("multi_pk_confirm"), Message_MultiPkCancel("multi_pk_cancel"),
    Message_MultiPkFinish("multi_pk_finish"), Message_MultiPkScore("multi_pk_score"),
    Message_MultiPkStatus("multi_pk_status"), Message_Room_Version("checkversion"),
    Message_X_ReqMic("x_reqmic"), Message_X_ChangeMic("x_changemic"),
    Message_Silent("silent"), Message_Confirm("confirm"),
    Message_X_InviteMic("x_invitemic"), Message_X_ConfirmMic("x_confirm"),
    Message_SwitchMedia("switchmedia"), Message_X_Choose_Song("x_choose_song"),
    Message_Open_Song("opensong"), Message_Song_Begin("songbegin"),
    Message_Sing_Ready("singready"), Message_Song_End("songend"),
    Message_X_Cancel_Song("x_cancel_song"), Message_X_Adjust_Song("x_adjust_song"),
    Message_Room_Game_Msg("gamemsg"), Message_Box_Game("baoxiang"), //宝箱游戏消息
    Message_Guess_Game("jingcai"), Message_Turn_Room("enterroom"),
    Message_Live_Game("livegame"), Message_NOTIFY("notify"),
    Message_Ac_Game("acgame"), Message_Reconnect("reconnect"),//重新链接
    Message_Report("report"), Message_Fans_Task_Progress("fansgroup"),
    Message_Annual_Progress("annualscore"), Message_Fly_Msg("flymsg"),
    Message_Svga_Fly_Msg("svgaflymsg"), Message_Refresh_Room_ACTIVITY("refresh"),
    Message_Pop_Web("pop_web"), Message_Room_Action("roomaction"),
    Message_Room_Rank_changed("roomrankchanged"), Message_Room_Top_Banners_Update("room_top_banners_update"),// 房间直播间顶部banner
    Message_Red_Bag("hongbao"),//红包
    Message_Gift_Wish("wishgift"),//许愿礼物
    Message_Room_Top_Banner_Svga_Update("room_top_banner_svga_update"),//房间直播间顶部banner动画
    Message_Room_Group_Send_Gift("room_svga_multigift"),//svga礼物
    /**
     * Keys in mixed case, like this one, still match lower-case input, because parse compares
     * without regard to case.
     */
    Message_Room_UserInfo_Changed("UserInfoChanged"),//房间内usere_info发生变化了
    Message_Room_Join_Fans_Group("JoinFansGroup"),//加入粉丝团通知
    Message_Clear_Tourist("clear"),//清空房间游客
    Message_Wait_Chorus("waitchorus"), Message_Req_Chorus("reqchorus"), //房间合唱等待 申请合唱
    Message_Confirm_Chorus("confirmchorus"), Message_Start_Chorus("startchorus"), //确认合唱，开始合唱
    Message_Chorus("chorus"), Message_Cancel_Chorus("cancelchorus"), //合唱，取消合唱
    Message_Chorus_OpenMic("chorus_openmic"), Message_Chorus_Closemic("chorus_closemic"),//合唱-开麦 合唱-闭麦
    Message_Switch("switch"),
    Message_INVITE_HOSTMIC("invite_hostmic"), Message_INVITE_GUESTMIC("invite_guestmic"), //邀请上主麦 邀请上客人麦
    Message_Room_Data("roomdata"),
    Message_Room_Volume("changevolume"),//更改房间音量
    Message_Common_Music("room_notify_audio"),
    /**
     * The trailing comma before the semicolon is legal, so new constants can be added just above
     * the semicolon.
     */
    Message_Vibe_Mode("vibe_mode"), Message_Vibe_Game_Pg("vibe_game_pg"),
    ;

    /**
     * mKey is final and set once per constant, so the key-to-constant mapping is fixed.
     */
    private final String mKey;

    MessageKey(String key) {
        this.mKey = key;
    }

    /**
     * Outgoing messages use this value as their type string.
     */
    public String getKey() {
        return mKey;
    }

    /**
     * 通过key解析MessageType
     */
    public static MessageKey parse(String key) {
        if (!TextUtils.isEmpty(key)) {
            for (MessageKey type : MessageKey.values()) {
                if (key.equalsIgnoreCase(type.getKey())) {
                    return type;
                }
            }
        }
        return Message_Null;
    }
}
