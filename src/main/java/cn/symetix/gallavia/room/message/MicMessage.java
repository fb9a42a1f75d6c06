/*
 * Builds and decodes microphone, room-link and song messages for a live room. The constructor maps
 * a MicType to a MessageKey. getSocketMessage adds to the base SocketMessage only the fields that
 * type needs, and parseOut fills the public fields from a server JSON reply. Callers set public
 * fields such as mUid, mMicId, mMedia or mAction between construction and getSocketMessage,
 * because the request reads them only at that moment. Chorus state for outgoing requests comes
 * from the shared RoomHCInfo singleton, not from this object, and a reply's action number is
 * decoded through two separate tables.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class MicMessage extends LiveMessage {

    /**
     * Sent as the "want" field of a ReqMic request; it stays zero unless the caller sets it.
     */
    public int     chageMicDelayTime = 0;
    /**
     * Sent as "activityid" with ReqMic, and only when non-empty.
     */
    public String  activityId        = null;

    /**
     * Chooses between a picked and a random invitee. Its string, "0" or "1", goes out as the
     * "random" field of MultiInviteRoom, while the int random field is only filled by parseOut.
     */
    public enum InviteMicType {
        SelectInvite("0"), RandomInvite("1");
        private final String type;
        private InviteMicType(String type) {
            this.type = type;
        }
    };

    /**
     * Operation this message carries. The constructor turns each value into a MessageKey, and
     * getSocketMessage switches on it to pick extra fields. Types with no case there, such as
     * OpenMic or SongEnd, send only what the base message holds.
     */
    public enum MicType {
        ReqMic, CancelMic, GetMicList, OpenMic, CloseMic, ChangeMic, AdjustMic, ChangeBanzou,
        MultiReqMic, MultiDelMic, MultiInviteMic, MultiCloseMic, MultiConfirmMic, MultiChangeMic, MultiOpenMic, MultiCancelMic,
        ChangeHostMic, OpenHostMic, CloseHostMic, SetHostMic, CancelHostMic,
        ChangeGuestMic, OpenGuestMic, CloseGuestMic, SetGuestMic, CancelGuestMic,
        ChangeOwnerMic, OpenOwnerMic, CloseOwnerMic, SetOwnerMic, CancelOwnerMic,
        Control_Begin_HostMic, Control_End_HostMic, MultiInviteRoom, MultiConfirmRoom, MultiCancelRoom, MultiDissconnectRoom,
        XReqMic, XChangeMic, Silent, ConfirmMic, XInviteMic, XConfirmMic, SwitchMedia, XChooseSong, OpenSong, SongBegin,
        SingReady, SongEnd, XCancelSong, XAdjustSong,
    };

    /**
     * Placeholder only; the constructor always overwrites it with its type argument.
     */
    public MicType     mType              = MicType.GetMicList;
    /**
     * Target user id on requests, sent as "touid" or "destuid" depending on the type. parseOut
     * replaces it with the reply's "uid", or with an empty string when that key is missing.
     */
    public String      mUid               = "";
    public User        mUser              = null;
    public User        from;
    public User        to;
    public String      mBzid              = null;
    public Banzou      mBanzou            = null;
    public User        mUpUser            = null;
    public User        mDownUser          = null;
    public User        inviteOtherUser;                         // 房间邀请其他人上麦。
    /**
     * Mic slot id. It is sent only when non-empty, and parseOut resets it to "" when the reply has
     * no "mid".
     */
    public String      mMicId             = null;
    public UserList    mUsers             = null;
    /**
     * Reason that pushAction sends as a numeric action code; No and OVERTIME add no action field.
     */
    public CannelMicAction mAction          = CannelMicAction.No;
    /**
     * Set by parseOut, which uses the reply's action number as an ordinal.
     */
    public SwitchMicReason mReason          = SwitchMicReason.NO_USER_ON_MIC;
    /**
     * Raw action number of the last reply, or 0 when absent.
     */
    public int         action             = 0;
    public Rtmp        mRtmp              = null;
    public Trtc        mTrtc              = null;
    public String      mSongId            = "";
    public String      mSongName          = "";
    public String      mSongArtist        = "";
    public String      mSongDuration      = "";
    /**
     * Media kind. parseOut sets it to "" when the reply lacks media; ReqMic, MultiInviteMic and
     * MultiConfirmMic then omit it, while XReqMic, XInviteMic and SwitchMedia still send it.
     */
    public String      mMedia             = "audio";
    /**
     * Queue position for AdjustMic; a value of zero or below is raised to 1 on send.
     */
    public int         mOrder             = 1;
    /**
     * Mic count from the reply's "micnt", kept as a string, with "-1" when absent.
     */
    public String      micNum             = "-1";
    public int         random;
    public int         delay;
    /**
     * Answer sent as "ack" by MultiConfirmRoom, ConfirmMic and XConfirmMic; parseOut reads it back
     * from the reply.
     */
    public ACKType     mAckType          = ACKType.NoSurport;
    /**
     * Set by parseOut through CannelMicAction.valueOf, from the same action number that feeds
     * mReason.
     */
    public CannelMicAction mRoomDissConnAction = CannelMicAction.No;
    public int         code;
    public int         state;
    /**
     * Seat position; XReqMic sends it only when it is above zero.
     */
    public int         pos;
    public String      upuid              = "";
    public String      opuid              = "";
    public int         silent;
    public InviteMicType inviteType = InviteMicType.SelectInvite;
    public int         songcnt;                                // 同屏、歌曲数计数
    public int         chorus = 0;                             // 1，合唱状态
    public String      slid;                                   // 合集id
    /**
     * Sent with XChooseSong only when slid is set; parseOut also reads it back.
     */
    public int         volume;

    /**
     * Only the key is chosen here. Type-specific fields are read later, when getSocketMessage
     * runs, so setting them after construction is enough. Control_Begin_HostMic and
     * Control_End_HostMic share one key and differ only in their "op" field.
     */
    public MicMessage(MicType type, Room room) {
        super(room);
        mType = type;
        switch(mType) {
            case ReqMic:
                mKey = MessageKey.Message_ReqMic;
                break;
            case CancelMic:
                mKey = MessageKey.Message_CancelMic;
                break;
            case GetMicList:
                mKey = MessageKey.Message_GetMics;
                break;
            case OpenMic:
                mKey = MessageKey.Message_OpenMic;
                break;
            case CloseMic:
                mKey = MessageKey.Message_CloseMic;
                break;
            case ChangeMic:
                mKey = MessageKey.Message_ChangeMic;
                break;
            case AdjustMic:
                mKey = MessageKey.Message_AdjustMic;
                break;
            case ChangeBanzou:
                mKey = MessageKey.Message_ChangeBanzou;
                break;
            case MultiReqMic:
                mKey = MessageKey.Message_MultiReqMic;
                break;
            case MultiDelMic:
                mKey = MessageKey.Message_MultiDelMic;
                break;
            case MultiCloseMic:
                mKey = MessageKey.Message_MultiCloseMic;
                break;
            case MultiConfirmMic:
                mKey = MessageKey.Message_MultiConfirmMic;
                break;
            case MultiInviteMic:
                mKey = MessageKey.Message_MultiInviteMic;
                break;
            case MultiChangeMic:
                mKey = MessageKey.Message_MultiChangeMic;
                break;
            case MultiOpenMic:
                mKey = MessageKey.Message_MultiOpenMic;
                break;
            case MultiCancelMic:
                mKey = MessageKey.Message_MultiCancelMic;
                break;

                // 主播麦
            case ChangeHostMic:
                mKey = MessageKey.Message_Change_HostMic;
                break;
            case OpenHostMic:
                mKey = MessageKey.Message_Open_HostMic;
                break;
            case CloseHostMic:
                mKey = MessageKey.Message_Close_HostMic;
                break;
            case SetHostMic:
                mKey = MessageKey.Message_Set_HostMic;
                break;
            case CancelHostMic:
                mKey = MessageKey.Message_Cancel_HostMic;
                break;

                // 密播麦
            case ChangeGuestMic:
                mKey = MessageKey.Message_Change_GuestMic;
                break;
            case OpenGuestMic:
                mKey = MessageKey.Message_Open_GuestMic;
                break;
            case CloseGuestMic:
                mKey = MessageKey.Message_Close_GuestMic;
                break;
            case SetGuestMic:
                mKey = MessageKey.Message_Set_GuestMic;
                break;
            case CancelGuestMic:
                mKey = MessageKey.Message_Cancel_GuestMic;
                break;

                // 房主麦
            case ChangeOwnerMic:
                mKey = MessageKey.Message_Change_OwnerMic;
                break;
            case OpenOwnerMic:
                mKey = MessageKey.Message_Open_OwnerMic;
                break;
            case CloseOwnerMic:
                mKey = MessageKey.Message_Close_OwnerMic;
                break;
            case SetOwnerMic:
                mKey = MessageKey.Message_Set_OwnerMic;
                break;
            case CancelOwnerMic:
                mKey = MessageKey.Message_Cancel_OwnerMic;
                break;

            case Control_Begin_HostMic:
                mKey = MessageKey.Message_Control_Mic;
                break;

            case Control_End_HostMic:
                mKey = MessageKey.Message_Control_Mic;
                break;

            case MultiInviteRoom:
                mKey = MessageKey.Message_MultiInviteRoom;
                break;

            case MultiConfirmRoom:
                mKey = MessageKey.Message_MultiConfirmRoom;
                break;

            case MultiCancelRoom:
                mKey = MessageKey.Message_MultiCancelRoom;
                break;
            case MultiDissconnectRoom:
                mKey = MessageKey.Message_MultiDisconnectRoom;
                break;
            case XReqMic:
                mKey = MessageKey.Message_X_ReqMic;
                break;
            case XChangeMic:
                mKey = MessageKey.Message_X_ChangeMic;
                break;
            case Silent:
                mKey = MessageKey.Message_Silent;
                break;
            case ConfirmMic:
                mKey = MessageKey.Message_Confirm;
                break;
            case XInviteMic:
                mKey = MessageKey.Message_X_InviteMic;
                break;
            case XConfirmMic:
                mKey = MessageKey.Message_X_ConfirmMic;
                break;
            case SwitchMedia:
                mKey = MessageKey.Message_SwitchMedia;
                break;
            case XChooseSong:
                mKey = MessageKey.Message_X_Choose_Song;
                break;
            case OpenSong:
                mKey = MessageKey.Message_Open_Song;
                break;
            case SongBegin:
                mKey = MessageKey.Message_Song_Begin;
                break;
            case SingReady:
                mKey = MessageKey.Message_Sing_Ready;
                break;
            case SongEnd:
                mKey = MessageKey.Message_Song_End;
                break;
            case XCancelSong:
                mKey = MessageKey.Message_X_Cancel_Song;
                break;
            case XAdjustSong:
                mKey = MessageKey.Message_X_Adjust_Song;
                break;
            default:
                break;
        }
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage msg = super.getSocketMessage();

        switch(mType) {
            case ReqMic: {
                if (!TextUtils.isEmpty(mMedia)) msg.pushCommend("media", mMedia);
                // cdata goes out only together with a bzid, and name, singer and bztime only when
                // a song name is also set.
                if (!TextUtils.isEmpty(mBzid)) {
                    msg.pushCommend("bzid", mBzid);
                    msg.pushCommend("cdata", mSongId);
                    if (!TextUtils.isEmpty(mSongName)) {
                        msg.pushCommend("name", mSongName);
                        msg.pushCommend("singer", mSongArtist);
                        msg.pushCommend("bztime", mSongDuration);
                    }
                }
                if (!TextUtils.isEmpty(activityId)) msg.pushCommend("activityid", activityId);
                // Always sent; an empty or null source becomes "unknown".
                msg.pushCommend("song_source", TextUtils.isEmpty(song_source) ? "unknown" : song_source);
                msg.pushCommend("want", chageMicDelayTime);
                // The chorus choice comes from the RoomHCInfo singleton. With part B selected, the
                // request carries chorus 1, part "B" and wait 30; with no chorus selected it
                // carries just chorus 0.
                RoomHCInfo info = RoomHCInfo.get();
                if (info.selected_hc) {
                    msg.pushCommend("chorus", 1);
                    msg.pushCommend("part", info.selected_part == RoomHCInfo.HCPart.A ? "A" : "B");
                    msg.pushCommend("wait", 30);
                } else {
                    msg.pushCommend("chorus", 0);
                }
                break;
            }
            // Falls through, so both cancel types send the same fields, including the action code
            // from pushAction.
            case CancelMic:
            case MultiCancelMic:
                if (!TextUtils.isEmpty(mUid)) msg.pushCommend("touid", mUid);
                if (!TextUtils.isEmpty(mMicId)){
                    msg.pushCommend("mid", mMicId);
                }else{
                    // 未指定 mid 时，合唱中使用合唱的 mid
                    RoomHCInfo info = RoomHCInfo.get();
                    if(info.isHC()&&!TextUtils.isEmpty(RoomHCInfo.get().getMid()))
                        msg.pushCommend("mid", RoomHCInfo.get().getMid());
                }
                pushAction(msg);
                break;
            case AdjustMic:
                if (!TextUtils.isEmpty(mUid)) msg.pushCommend("touid", mUid);
                if (!TextUtils.isEmpty(mMicId)) msg.pushCommend("mid", mMicId);
                // Clamps the field itself, so an order of 0 becomes 1 and stays 1 on this object
                // after sending.
                if(mOrder <= 0) mOrder = 1;
                msg.pushCommend("order", mOrder);
                break;
            case ChangeBanzou:
                // Unlike ReqMic, bzid here is sent without an emptiness check.
                msg.pushCommend("bzid", mBzid);
                if(!TextUtils.isEmpty(mMicId)) msg.pushCommend("mid", mMicId);
                if (!TextUtils.isEmpty(mSongName)) {
                    msg.pushCommend("name", mSongName);
                    msg.pushCommend("singer", mSongArtist);
                    msg.pushCommend("bztime", mSongDuration);
                }
                break;
            case MultiDelMic:
                if (!TextUtils.isEmpty(mUid)) msg.pushCommend("destuid", mUid);
                if (!TextUtils.isEmpty(mMicId)) msg.pushCommend("mid", mMicId);
                break;
            case MultiInviteMic:
                if (!TextUtils.isEmpty(mMedia)) msg.pushCommend("media", mMedia);
                if (!TextUtils.isEmpty(mUid)) msg.pushCommend("destuid", mUid);
                break;
            case MultiConfirmMic:
                if (!TextUtils.isEmpty(mMedia)) msg.pushCommend("media", mMedia);
                break;
            case CloseHostMic:
                pushAction(msg);
                break;
            case Control_Begin_HostMic:
                msg.pushCommend("op", "begin");
                break;

            case Control_End_HostMic:
                msg.pushCommend("op", "end");
                break;

            case MultiInviteRoom:
                // All four fields depend on inviteOtherUser; without it the invite carries only
                // the base message. "random" takes inviteType's string, not the int random field.
                if(inviteOtherUser != null) {
                    msg.pushCommend("destroom", inviteOtherUser.mRid);
                    msg.pushCommend("destuid", inviteOtherUser.mUid);
                    msg.pushCommend("random", inviteType.type);
                    msg.pushCommend("delay", delay);
                }
                break;

            case MultiConfirmRoom:
                if(inviteOtherUser != null) {
                    msg.pushCommend("destroom", inviteOtherUser.mRid);
                    msg.pushCommend("destuid", inviteOtherUser.mUid);
                }
                // ack is sent even when no invitee is set.
                msg.pushCommend("ack", mAckType.getKey());
                break;

            case MultiCancelRoom:
                // Sends the target room only when an invitee is known, but the action code always
                // gets a chance to go out.
                if(inviteOtherUser != null) {
                    msg.pushCommend("destroom", inviteOtherUser.mRid);
                }
                pushAction(msg);
                break;

            //主动断开房间
            case MultiDissconnectRoom:
                if(inviteOtherUser != null) {
                    msg.pushCommend("destroom", inviteOtherUser.mRid);
                }
                pushAction(msg);
                break;

            case XReqMic:
                msg.pushCommend("media", mMedia);
                if(pos > 0) msg.pushCommend("pos", pos);
                break;
            case Silent:
                if(!TextUtils.isEmpty(mUid)) msg.pushCommend("destuid", mUid);
                msg.pushCommend("state", state);
                break;
            case ConfirmMic:
                if(!TextUtils.isEmpty(mUid)) msg.pushCommend("destuid", mUid);
                if(!TextUtils.isEmpty(mMicId)) msg.pushCommend("mid", mMicId);
                msg.pushCommend("ack", mAckType.getKey());
                break;
            case XInviteMic:
                if(!TextUtils.isEmpty(mUid)) msg.pushCommend("destuid", mUid);
                msg.pushCommend("media", mMedia);
                break;
            case XConfirmMic:
                if(!TextUtils.isEmpty(mUid)) msg.pushCommend("destuid", mUid);
                msg.pushCommend("ack", mAckType.getKey());
                break;
            case SwitchMedia:
                msg.pushCommend("media", mMedia);
                if(!TextUtils.isEmpty(mMicId)) msg.pushCommend("mid", mMicId);
                msg.pushCommend("code", code);
                break;
            case XChooseSong:
                if(!TextUtils.isEmpty(mMicId)) msg.pushCommend("mid", mMicId);
                if (!TextUtils.isEmpty(mBzid)) {
                    msg.pushCommend("bzid", mBzid);
                    msg.pushCommend("cdata", mSongId);
                    if (!TextUtils.isEmpty(mSongName)) {
                        msg.pushCommend("name", mSongName);
                        msg.pushCommend("singer", mSongArtist);
                        msg.pushCommend("bztime", mSongDuration);
                    }
                }
                // A non-empty slid marks a collection pick: it goes out as hjid, together with
                // type "heji" and the volume.
                if(!TextUtils.isEmpty(slid)) {
                    msg.pushCommend("type", "heji");
                    msg.pushCommend("hjid", slid);
                    msg.pushCommend("volume", volume);
                }
                msg.pushCommend("song_source", TextUtils.isEmpty(song_source) ? "unknown" : song_source);
                break;
            case SingReady:
                // SingReady sends only the song id, even when that id is empty.
                msg.pushCommend("cdata", mSongId);
                break;
            case XCancelSong:
                if(!TextUtils.isEmpty(mMicId)) msg.pushCommend("mid", mMicId);
                if(!TextUtils.isEmpty(mBzid)) msg.pushCommend("bzid", mBzid);
                if(!TextUtils.isEmpty(mUid)) msg.pushCommend("touid", mUid);
                break;
            case XAdjustSong:
                if(!TextUtils.isEmpty(mMicId)) msg.pushCommend("mid", mMicId);
                if(!TextUtils.isEmpty(mUid)) msg.pushCommend("touid", mUid);
                break;
            default:
                break;
        }

        return msg;
    }
    /**
     * Writes mAction as a numeric "action" field; a null action, No or OVERTIME adds nothing.
     * These codes differ from the ones CannelMicAction.valueOf reads. For example, OnList goes out
     * as 8, but 8 reads back as AGORA_ERROR, so one table cannot stand in for the other.
     */
    private void pushAction(SocketMessage msg) {
        if (mAction == null) return;
        switch(mAction) {
            case OnLine:
                msg.pushCommend("action", 1);
                break;
            case NetError:
                msg.pushCommend("action", 2);
                break;
            case OnLineByAdmin:
                msg.pushCommend("action", 3);
                break;
            case OnList:
                msg.pushCommend("action", 8);
                break;
            case OnListByAdmin:
                msg.pushCommend("action", 9);
                break;
            case TIME_END:
                msg.pushCommend("action", 7);
                break;
            case AGORA_ERROR:
                msg.pushCommend("action", 22);
                break;
            default:
                break;
        }
    }
    /**
     * Reasons for cancelling a mic or room link. valueOf(int) decodes a reply's action number: 1
     * to 8 map as listed, and any other number, 0 included, gives No.
     */
    public enum CannelMicAction {
        No, OnLine, OnList, OnLineByAdmin, OVERTIME, OnListByAdmin, NetError, TIME_END, AGORA_ERROR;
        public static CannelMicAction valueOf(int index) {
            switch(index) {
                case 1:
                    return OnLine;
                case 2:
                    return OnList;
                case 3:
                    return OnLineByAdmin;
                case 4:
                    return OVERTIME;
                case 5:
                    return OnListByAdmin;
                case 6:
                    return NetError;
                case 7:
                    return TIME_END;
                case 8:
                    return AGORA_ERROR;
            }
            return No;
        }
    }

    @Override
    public void parseOut(JSONObject jobj) {
        super.parseOut(jobj);
        if (mUsers != null) {
            mUsers = null;
        }

        if (jobj == null) {
            return;
        }

        if (jobj.has("users")) {
            mUsers = new UserList();
            mUsers.parseUsers(jobj);
        }

        action = jobj.optInt("action", 0);

        // The action number indexes SwitchMicReason by ordinal, so its declaration order is part
        // of the protocol. There are 23 values: action 7 gives SERVER_TIME_END, while 23 or -1
        // falls back to NO_USER_ON_MIC.
        SwitchMicReason[] values = SwitchMicReason.values();
        if (action >= 0 && action < values.length) {
            mReason = SwitchMicReason.values()[action];
        } else {
            mReason = SwitchMicReason.NO_USER_ON_MIC;
        }

        if (jobj.has("user")) {
            mUser = new User();
            mUser.parseUser(jobj.optJSONObject("user"));
        }

        if (jobj.has("from")) {
            from = new User();
            from.parseUser(jobj.optJSONObject("from"));
        }

        if (jobj.has("to")) {
            to = new User();
            to.parseUser(jobj.optJSONObject("to"));
        }

        mUid = jobj.optString("uid", "");
        upuid = jobj.optString("upuid", "");
        opuid = jobj.optString("opuid", "");// 主动断开房间的用户id
        // Set to -1 when the reply has no rid.
        mRid = jobj.optInt("rid", -1);
        mAckType = ACKType.getType(jobj.optString("ack", ""));

        // The same number through a second table: action 3 gives ADMIN_CANEL_MIC above, but
        // OnLineByAdmin here.
        mRoomDissConnAction = CannelMicAction.valueOf(action);

        if (jobj.has("banzou")) {
            mBanzou = new Banzou();
            mBanzou.parseBanzou(jobj.optJSONObject("banzou"));
        }

        if (jobj.has("up")) {
            JSONObject jobjUp = jobj.optJSONObject("up");
            // An empty object leaves mUpUser unset, so it keeps its earlier value; the down block
            // below works the same way.
            if (jobjUp.length() > 0) {
                mUpUser = new User();
                mUpUser.parseUser(jobjUp);
            }
        }

        if (jobj.has("down")) {
            JSONObject jobjUp = jobj.optJSONObject("down");
            if (jobjUp.length() > 0) {
                mDownUser = new User();
                mDownUser.parseUser(jobjUp);
            }
        }

        // A "V" or "v" media becomes "video", but a present "mt" key replaces the result outright.
        // For example, media "v" with mt "audio" ends as "audio".
        mMedia = jobj.optString("media", "");
        if (mMedia.equalsIgnoreCase("V")) {
            mMedia = "video";
        }
        if (jobj.has("mt")) {
            mMedia = jobj.optString("mt", "");
        }

        if (jobj.has("rtmp")) {
            mRtmp = new Rtmp();
            mRtmp.parseRtmp(jobj.optJSONObject("rtmp"));
        }
        if(jobj.has("trtc")) {
            mTrtc = new Trtc();
            mTrtc.parseTrtc(jobj.optJSONObject("trtc"));
        }
        // Runs after the rtmp block, so the TRTC audio URLs update the freshly parsed Rtmp. When
        // the reply had no rtmp, they go into a new empty one.
        if(jobj.has("trtc_aud")) {
            Rtmp aud = new Rtmp();
            aud.parseTRTCAud(jobj.optJSONObject("trtc_aud"));
            if(mRtmp == null) {
                mRtmp = new Rtmp();
            }
            mRtmp.updateRtmpListToTRTC(aud.urlsList);
            mRtmp.updateHostRtmpListToTRTC(aud.hostMicUrlsList);
        }

        random = jobj.optInt("random");
        delay = jobj.optInt("delay");
        mSongId = jobj.optString("cdata", "");
        // "message" takes precedence over "text" when both are present.
        mMsg = jobj.optString("text", "");
        if (jobj.has("message")) mMsg = jobj.optString("message", "");
        mMicId = jobj.optString("mid", "");
        micNum = jobj.optString("micnt", "-1");

        this.pos = jobj.optInt("pos");
        this.silent = jobj.optInt("silent");
        this.songcnt = jobj.optInt("songcnt");
        this.chorus = jobj.optInt("chorus", 0);
        // The id is stored in hjid, not in slid, so XChooseSong does not resend a parsed
        // collection id unless it is copied over.
        this.hjid = jobj.optString("hjid");
        this.volume = jobj.optInt("volume");
    }

    /**
     * True only when chorus is exactly 1; any other value, including the default 0, means no
     * chorus.
     */
    public boolean isChorus() {
        return chorus == 1;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces text such as "MicMessage: (FLAG) KEY" from the names of mFlag and mKey.
        sb.append("MicMessage: (").append(mFlag.name()).append(") ").append(mKey.name());
        return sb.toString();
    }

    public String      hjid;

    /**
     * parseOut indexes this list by the reply's action number, so entries must not be reordered or
     * inserted mid-list.
     */
    public enum SwitchMicReason {
        NO_USER_ON_MIC, // 麦上无人
        USER_CANCEL_MIC, // 用户下麦..
        USER_CANCEL_WEAK_NET, // 网速很差用户退麦
        ADMIN_CANEL_MIC, // 管理员踢下麦
        SERVER_CANCEL_NO_HB, // 服务器自动踢未发送心跳
        SERVER_CANCEL_HB_DIE, // 服务器自动踢死链接
        SERVER_CANCEL_USERLEAVE, // 服务器自动踢下掉线用户
        SERVER_TIME_END, // 上麦时间到，服务器踢
        USER_CANCEL_MIC_QUEUE, // 取消排队中，在排队的状态下，按下麦按钮
        ADMIN_CANCEL_MIC_QUEUE, // 管理员踢排队中的用户
        SERVER_KICK_ON_LOW_SCORE,// 服务器自动踢分数不合格的注意
        MASTER_CANCEL_JOIN_MIC,// 其他直播端在接听合麦的时候把当前用户踢掉
        ADMIN_SWITCH_HOSTMIC, // 管理员切换主播麦
        USER_CLOSE_HOSTMIC, // 主动关闭主播麦
        USER_LEAVE_HOSTMIC, // 主动离开主播麦
        USER_REMOVE_HOSTMIC, // 主动离开密播麦
        ROOM_MODE_CHANGE, // 房间模式变更
        USER_CANCEL_HOSTMIC, // 主播通过点击 标签 自己踢掉自己
        OWNER_CANCEL_HOSTMIC, // 房主踢掉
        OWNER_SWITCH_HOSTMIC, // 房主切换
        HOSTMIC_CONTROLLING, // 房主控制
        ADMIN_INVITE_MIC, // 管理员邀请嘉宾上麦
        USER_ERROR_CANCEL_MIC // 出现错误时，主动下麦
    }

    /**
     * Sent by ReqMic and XChooseSong; an empty value is replaced with "unknown".
     */
    public String      song_source;

}
