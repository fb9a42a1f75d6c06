/*
 * Represents one live-room socket message: the shared fields, how they are read from incoming
 * JSON, and how an outgoing command is built. parseKey chooses a MessageKey from a JSON payload.
 * createByKey turns a key into a new, empty message object of the matching kind, so a single
 * switch here decides which class handles each key. parseOut fills the fields shared by every
 * kind: the raw JSON text, the chat panel, the unique id and mqc. getSocketMessage goes the other
 * way and writes the key, user id and room id into a SocketMessage.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import cn.symetix.gallavia.room.test.room_hechang.CancelChorusMessage;
import cn.symetix.gallavia.room.test.room_hechang.ChorusCloseMessage;
import cn.symetix.gallavia.room.test.room_hechang.ChorusMessage;
import cn.symetix.gallavia.room.test.room_hechang.ChorusOpenMicMessage;
import cn.symetix.gallavia.room.test.room_hechang.ConfirmChorusMessage;
import cn.symetix.gallavia.room.test.room_hechang.ReqChorusMessage;
import cn.symetix.gallavia.room.test.room_hechang.StartChorusMessage;
import cn.symetix.gallavia.room.test.room_hechang.WaitChorusMessage;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class LiveMessage extends BaseMessage<MessageKey> implements Cloneable {
	/**
	 * Key of this message, returned by getKey and written as "cmd" by getSocketMessage. It must be
	 * non-null before getSocketMessage runs, because that method calls mKey.getKey() without a
	 * null check.
	 */
	public MessageKey mKey;
	/**
	 * Sender or owner of the message; when null, getSocketMessage leaves out both "uid" and
	 * "room".
	 */
	public User mUser;
	/**
	 * Defaults to 0; in this class it is only read by toString.
	 */
	public long mTestMessageId = 0;
	/**
	 * Empty until parseOut runs; after that it holds the whole incoming JSON object as text.
	 */
	public String mMsg = "";
	/**
	 * Defaults to 0 and, like mTestMessageId, is only read by toString here.
	 */
	public long mEnd = 0;
	/**
	 * Starts as Public and is overwritten on every parseOut call with non-null data, from "panel"
	 * and then possibly from "view".
	 */
	public PanelType mPanel = PanelType.Public;
	/**
	 * Null until parseOut runs; after that it is the "unique_id" value, or an empty string when
	 * that key is absent.
	 */
	public String mUniqueId;
	/**
	 * Set by parseOut from "mqc"; it becomes 0 when the key is missing or its value cannot be read
	 * as a number.
	 */
	public int mqc;

	/**
	 * Chat panel a message belongs to; each constant carries the lowercase string used on the
	 * wire.
	 */
	public enum PanelType {
		/**
		 * getType never returns Both, because it has no branch for "both"; only the "view" check
		 * in parseOut sets it.
		 */
		Public("public"), TalkTo("talkto"), Gift("gift"), Both("both"), Hanhua("hanhua");
		private String value = "";

		private PanelType(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}

		/**
		 * Matches case-insensitively against the constants' strings, for example "TALKTO" gives
		 * TalkTo. Null, empty, "both" and any unknown text all give Public.
		 */
		public static PanelType getType(String panel) {
			if (TextUtils.isEmpty(panel))
				return Public;
			if (panel.equalsIgnoreCase(Public.value))
				return Public;
			else if (panel.equalsIgnoreCase(TalkTo.value))
				return TalkTo;
			else if (panel.equalsIgnoreCase(Gift.value))
				return Gift;
			else if (panel.equalsIgnoreCase(Hanhua.value))
				return Hanhua;
			// Fallback for text that matches no branch, including "both".
			return Public;
		}
	}

	/**
	 * Leaves mUser null, so a message built this way sends no uid or room.
	 */
	public LiveMessage() {
	}
	
	/**
	 * Ties the message to the current user of the given room; getSocketMessage later reads that
	 * user's mUid and mRoom.rid.
	 */
	public LiveMessage(Room room) {
		this.mUser = User.getCurrentUser(room);
	}

	@Override
	public SocketMessage getSocketMessage() {
		// Builds the outgoing command from three optional parts; each is pushed only when its
		// source is present.
		SocketMessage xml = new SocketMessage();
		// An empty key string leaves out "cmd" but still builds the message; a null mKey throws
		// here.
		if (!TextUtils.isEmpty(mKey.getKey())) {
			xml.pushCommend("cmd", mKey.getKey());
		}

		if (this.mUser != null) {
			xml.pushCommend("uid", this.mUser.mUid);
			// The room id is sent only when the user has a room attached, so a user with no room
			// sends "uid" alone.
			if (this.mUser.mRoom != null) {
				xml.pushCommend("room", this.mUser.mRoom.rid);
			}
		}
		return xml;
	}

	@Override
	public MessageKey parseKey(JSONObject data) {
		// Both fields are parsed, and a missing field is parsed as an empty string. "cmd" wins
		// only when it parses to Message_Share. For example, {"type":"talk","cmd":"share"} gives
		// the key parsed from "share", while any other cmd value falls back to the key parsed from
		// "type".
		MessageKey type = MessageKey.parse(data.optString("type", ""));
		MessageKey cmdType = MessageKey.parse(data.optString("cmd", ""));
		if (cmdType == MessageKey.Message_Share) {
			return cmdType;
		}
		return type;
	}

	@Override
	public String toString() {
		// Includes the inherited mFlag, mRid, mUid and mBegin, but leaves out mUniqueId and mqc.
		return "LiveMessage{" + "mFlag=" + mFlag + ", mKey=" + mKey + ", mUser=" + mUser + ", mRid=" + mRid + ", mUid='" + mUid + '\'' + ", mTestMessageId=" + mTestMessageId + ", mMsg='"
				+ mMsg + '\'' + ", mBegin=" + mBegin + ", mEnd=" + mEnd + ", mPanel=" + mPanel + '}';
	}

	@Override
	public void parseOut(JSONObject data) {
		// A null payload leaves every field unchanged, including mMsg and mPanel.
		if (data == null)
			return;

		// Keeps the full payload as text, so subclasses and readers can still reach fields this
		// method does not parse.
		mMsg = data.toString();
		// json中所有信息合并
		mPanel = PanelType.getType(data.optString("panel", ""));
		if (data.has("view")) {
			// 检测多重聊天面板
			String view = data.optString("view", "");
			// Uses plain substring checks, so "public,talkto" gives Both. A view holding only one
			// of the two words keeps the panel chosen from "panel", and any text that contains
			// both words, whatever else it holds, also counts.
			if (view.contains("public") && view.contains("talkto")) {
				mPanel = PanelType.Both;
			}
		}
		// 某些消息带有的值
		mUniqueId = data.optString("unique_id", "");
		mqc = data.optInt("mqc", 0);
	}

	@Override
	public BaseMessage createByKey(MessageKey key) {
		// Stays null for any key with no case below, so callers must handle a null result.
		BaseMessage message = null;
		// Switching on a null key throws a NullPointerException before any case is tried.
		switch (key) {
		// Most cases pass a type constant and a null second argument, so one subclass such as
		// SimpleMessage or MicMessage covers many keys through its own type enum.
		case Message_Login:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Login, null);
			break;
		case Message_Logout:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Logout, null);
			break;
		case Message_Room_Data:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Room_Data, null);
			break;
		case Message_Join:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Join, null);
			break;
		case Message_Leave:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Leave, null);
			break;
		case Message_Talk:
			// Public and whispered talk map to the same ChatMessage class and differ only by
			// ChatType.
			message = new ChatMessage(ChatMessage.ChatType.Chat_Public, null);
			break;
		case Message_STalk:
			message = new ChatMessage(ChatMessage.ChatType.Chat_Secret, null);
			break;
		case Message_GetMics:
			message = new MicMessage(MicMessage.MicType.GetMicList, null);
			break;
		case Message_GetUsers:
			message = new UserMessage(UserMessage.UserMessageType.User_List, null);
			break;
		case Message_Gift:
			message = new GiftMessage(GiftMessage.GiftMessageType.Message_Gift, null);
			break;
		case Message_Gift_Vehicle:
			message = new GiftMessage(GiftMessage.GiftMessageType.Message_Gift_Vehicle, null);
			break;
		case Message_ReqMic:
			message = new MicMessage(MicMessage.MicType.ReqMic, null);
			break;
		case Message_CancelMic:
			message = new MicMessage(MicMessage.MicType.CancelMic, null);
			break;
		case Message_MultiCancelMic:
			message = new MicMessage(MicMessage.MicType.MultiCancelMic, null);
			break;
		case Message_OpenMic:
			message = new MicMessage(MicMessage.MicType.OpenMic, null);
			break;
		case Message_CloseMic:
			message = new MicMessage(MicMessage.MicType.CloseMic, null);
			break;
		case Message_KickUser:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Kick, null);
			break;
		case Message_ChangeMic:
			message = new MicMessage(MicMessage.MicType.ChangeMic, null);
			break;
		case Message_Media:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Media, null);
			break;
		case Message_MuteRoom:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_MuteRoom, null);
			break;
		case Message_ServerError:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Error, null);
			break;
		case Message_ServerSys:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Sys, null);
			break;
		case Message_AdjustMic:
			message = new MicMessage(MicMessage.MicType.AdjustMic, null);
			break;
		case Message_ChangeBanzou:
			message = new MicMessage(MicMessage.MicType.ChangeBanzou, null);
			break;
		case Message_RoomUpdate:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_RoomUpdate, null);
			break;
		case Message_RoomVehicle:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_RoomVehicle, null);
			break;
		// Family, private-centre and room-version messages use single-purpose classes that take
		// only the null argument.
		case Message_Family:
			message = new ClubMessage(null);
			break;
		case Message_FAMILY_DISSOLVE:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_FAMILY_DISSOLVE, null);
			break;
		case Message_RoomMod:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_RoomMod, null);
			break;
		case Message_Toast:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Toast, null);
			break;
		case Message_RoomParam:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_RoomParam, null);
			break;
		case Message_Share_Room:
			message = new ActionMessage(ActionMessage.ActionType.Message_Share_Room, null);
			break;
		case Message_Follow_User:
			message = new ActionMessage(ActionMessage.ActionType.Message_Follow_User, null);
			break;
		case Message_Send_HostMic:
			message = new ActionMessage(ActionMessage.ActionType.Message_HostMic_Gift, null);
			break;
		case Message_Box_Game:
			message = new ActionMessage(ActionMessage.ActionType.Message_Box_Game, null);
			break;
		case Message_Guess_Game:
			message = new ActionMessage(ActionMessage.ActionType.Message_Guess_Game, null);
			break;
		case Message_Turn_Room:
			message = new ActionMessage(ActionMessage.ActionType.Message_Turn_Room, null);
			break;
		case MessageCenter_Private:
			message = new PrivateMessage(null);
			break;
		case Message_MultiReqMic:
			message = new MicMessage(MicMessage.MicType.MultiReqMic, null);
			break;
		case Message_MultiChangeMic:
			message = new MicMessage(MicMessage.MicType.MultiChangeMic, null);
			break;
		case Message_MultiConfirmMic:
			message = new MicMessage(MicMessage.MicType.MultiConfirmMic, null);
			break;
		case Message_MultiCloseMic:
			message = new MicMessage(MicMessage.MicType.MultiCloseMic, null);
			break;
		case Message_MultiDelMic:
			message = new MicMessage(MicMessage.MicType.MultiDelMic, null);
			break;
		case Message_MultiInviteMic:
			message = new MicMessage(MicMessage.MicType.MultiInviteMic, null);
			break;
		case Message_MultiInviteRoom:
			message = new MicMessage(MicMessage.MicType.MultiInviteRoom, null);
			break;
		case Message_MultiConfirmRoom:
			message = new MicMessage(MicMessage.MicType.MultiConfirmRoom, null);
			break;
		case Message_MultiCancelRoom:
			message = new MicMessage(MicMessage.MicType.MultiCancelRoom, null);
			break;
		case Message_MultiDisconnectRoom:
			message = new MicMessage(MicMessage.MicType.MultiDissconnectRoom, null);
			break;
		// The room PK invite and the multi PK invite share one handler and both become the Invite
		// type.
		case Message_RoomPkInvite:
		case Message_MultiPkInvite:
			message = new McPkMessage(McPkMessage.PkMsgType.Invite, null);
			break;
		case Message_MultiPkConfirm:
			message = new McPkMessage(McPkMessage.PkMsgType.Confirm, null);
			break;
		case Message_MultiPkCancel:
			message = new McPkMessage(McPkMessage.PkMsgType.Cancel, null);
			break;
		case Message_MultiPkScore:
			message = new McPkMessage(McPkMessage.PkMsgType.Score, null);
			break;
		case Message_MultiPkFinish:
			message = new McPkMessage(McPkMessage.PkMsgType.Finish, null);
			break;
		case Message_MultiPkStatus:
			message = new McPkMessage(McPkMessage.PkMsgType.Status, null);
			break;
		case Message_MultiMedia:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_MultiMedia, null);
			break;
		case Message_MultiOpenMic:
			message = new MicMessage(MicMessage.MicType.MultiOpenMic, null);
			break;
		case Message_GlobalGift:
			message = new GiftMessage(GiftMessage.GiftMessageType.Message_GlobalGift, null);
			break;
		case Message_Change_GuestMic:
			message = new MicMessage(MicMessage.MicType.ChangeGuestMic, null);
			break;
		case Message_Open_GuestMic:
			message = new MicMessage(MicMessage.MicType.OpenGuestMic, null);
			break;
		case Message_Close_GuestMic:
			message = new MicMessage(MicMessage.MicType.CloseGuestMic, null);
			break;
		case Message_Set_GuestMic:
			message = new MicMessage(MicMessage.MicType.SetGuestMic, null);
			break;
		case Message_Cancel_GuestMic:
			message = new MicMessage(MicMessage.MicType.CancelGuestMic, null);
			break;
		case Message_Change_OwnerMic:
			message = new MicMessage(MicMessage.MicType.ChangeOwnerMic, null);
			break;
		case Message_Open_OwnerMic:
			message = new MicMessage(MicMessage.MicType.OpenOwnerMic, null);
			break;
		case Message_Close_OwnerMic:
			message = new MicMessage(MicMessage.MicType.CloseOwnerMic, null);
			break;
		case Message_Set_OwnerMic:
			message = new MicMessage(MicMessage.MicType.SetOwnerMic, null);
			break;
		case Message_Cancel_OwnerMic:
			message = new MicMessage(MicMessage.MicType.CancelOwnerMic, null);
			break;
		case Message_Change_HostMic:
			message = new MicMessage(MicMessage.MicType.ChangeHostMic, null);
			break;
		case Message_Open_HostMic:
			message = new MicMessage(MicMessage.MicType.OpenHostMic, null);
			break;
		case Message_Close_HostMic:
			message = new MicMessage(MicMessage.MicType.CloseHostMic, null);
			break;
		case Message_Set_HostMic:
			message = new MicMessage(MicMessage.MicType.SetHostMic, null);
			break;
		case Message_Cancel_HostMic:
			message = new MicMessage(MicMessage.MicType.CancelHostMic, null);
			break;
		case Message_Control_Mic:
			// Message_Control_Mic maps to a type whose name differs from the key; further changes
			// should keep this mapping as it stands.
			message = new MicMessage(MicMessage.MicType.Control_Begin_HostMic, null);
			break;
		case Message_Game:
			message = new GameMessage(GameMessage.GameType.Game, null);
			break;
		case Message_Lottery:
			message = new GameMessage(GameMessage.GameType.Lottery, null);
			break;
		case Message_Room_Version:
			message = new RoomVersionMessage(null);
			break;
		case Message_X_ReqMic:
			message = new MicMessage(MicMessage.MicType.XReqMic, null);
			break;
		case Message_X_ChangeMic:
			message = new MicMessage(MicMessage.MicType.XChangeMic, null);
			break;
		case Message_Silent:
			message = new MicMessage(MicMessage.MicType.Silent, null);
			break;
		case Message_Confirm:
			message = new MicMessage(MicMessage.MicType.ConfirmMic, null);
			break;
		case Message_X_InviteMic:
			message = new MicMessage(MicMessage.MicType.XInviteMic, null);
			break;
		case Message_X_ConfirmMic:
			message = new MicMessage(MicMessage.MicType.XConfirmMic, null);
			break;
		case Message_SwitchMedia:
			message = new MicMessage(MicMessage.MicType.SwitchMedia, null);
			break;
		case Message_X_Choose_Song:
			message = new MicMessage(MicMessage.MicType.XChooseSong, null);
			break;
		case Message_Open_Song:
			message = new MicMessage(MicMessage.MicType.OpenSong, null);
			break;
		case Message_Song_Begin:
			message = new MicMessage(MicMessage.MicType.SongBegin, null);
			break;
		case Message_Sing_Ready:
			message = new MicMessage(MicMessage.MicType.SingReady, null);
			break;
		case Message_Song_End:
			message = new MicMessage(MicMessage.MicType.SongEnd, null);
			break;
		case Message_X_Cancel_Song:
			message = new MicMessage(MicMessage.MicType.XCancelSong, null);
			break;
		case Message_X_Adjust_Song:
			message = new MicMessage(MicMessage.MicType.XAdjustSong, null);
			break;

		case Message_Room_Game_Msg:
			message = new RoomGamePhizMessage(null);
			break;
		// LiveGameMessage receives the key itself, so one class serves both the live-game and
		// Ac-game keys and can still tell them apart.
		case Message_Live_Game:
			message = new LiveGameMessage(null, MessageKey.Message_Live_Game);
			break;
		case Message_NOTIFY:
			message = new NotifyMessage(null);
			break;
		case Message_Ac_Game:
			message = new LiveGameMessage(null, MessageKey.Message_Ac_Game);
			break;
		case Message_Reconnect:
			message = new ReconnectMessage(null);
			break;
		case Message_Report:
			message = new ReportMessage(null);
			break;
		case Message_Share:
			message = new ShareMessage(null);
			break;
		case Message_Fans_Task_Progress:
			message = new FansProgressMessage(null);
			break;
		case Message_Annual_Progress:
			message = new AnnualProgressMessage(null);
			break;
		// FlyMessage is built from the key alone, once for the plain fly message and once for the
		// Svga one.
		case Message_Fly_Msg:
			message = new FlyMessage(MessageKey.Message_Fly_Msg);
			break;
		case Message_Svga_Fly_Msg:
			message = new FlyMessage(MessageKey.Message_Svga_Fly_Msg);
			break;
		case Message_Refresh_Room_ACTIVITY:
			message = new RefreshRoomActivityMessage(null);
			break;
		case Message_Pop_Web:
			message = new PopWebMessage(null);
			break;
		case Message_Room_Action:
			message = new RoomActionMessage(null);
			break;
		case Message_Room_Rank_changed:
			message = new RoomRankChangemMsg(null);
			break;
		case Message_Room_Top_Banners_Update:
			message = new RoomRankMsg(null);
			break;
		// From here on, several classes use no-argument constructors instead of the null-argument
		// form used above.
		case Message_Red_Bag:
			message = new RedBagMessage();
			break;
		case Message_Gift_Wish:
			message = new GiftWishMessage();
			break;
		case Message_Room_Top_Banner_Svga_Update:
			message = new RoomTopRankSvgaAnimMessage(null);
			break;
		case Message_Room_Group_Send_Gift:
			message = new GroupSendGiftMessage(null);
			break;
		case Message_Room_Join_Fans_Group:
			message = new JoinFansGroupMessage(null);
			break;
		case Message_Room_UserInfo_Changed:
			message = new RoomUserInfoChangeMessage(null);
			break;
		case Message_MultiSilent:
			message = new LianMaiMuteMessage(null);
			break;
		case Message_Clear_Tourist:
			message = new ClearTouristMessage(null);
			break;
		case Message_Common_Music:
			message = new MusicMessage();
			break;
		// Chorus messages come from the room_hechang package; most use no-argument constructors,
		// while ConfirmChorusMessage takes two null arguments.
		case Message_Wait_Chorus:
			message = new WaitChorusMessage();
			break;
		case Message_Start_Chorus:
			message = new StartChorusMessage();
			break;
		case Message_Chorus:
			message = new ChorusMessage();
			break;
		case Message_Cancel_Chorus:
			message = new CancelChorusMessage();
			break;
		case Message_Chorus_OpenMic:
			message = new ChorusOpenMicMessage();
			break;
		case Message_Req_Chorus:
			message = new ReqChorusMessage();
			break;
		case Message_Confirm_Chorus:
			message = new ConfirmChorusMessage(null, null);
			break;
		case Message_Chorus_Closemic:
			message = new ChorusCloseMessage();
			break;
		case Message_Room_Volume:
			message = new RoomVolumeMsg();
			break;
		// Both invite keys share InviteHosterMsg, which receives the key so it can tell the host
		// invite from the guest invite.
		case Message_INVITE_HOSTMIC:
		case Message_INVITE_GUESTMIC:
			message = new InviteHosterMsg(key);
			break;
		// Unlisted keys, such as any new MessageKey constant added without a case here, fall
		// through and produce null.
		default:
			break;
		}
		return message;
	}

	@Override
	public MessageKey getKey() {
		// Returns the stored field, not the result of parseKey; the key is kept only when it is
		// assigned to mKey.
		return this.mKey;
	}
}
