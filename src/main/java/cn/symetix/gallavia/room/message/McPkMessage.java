/*
 * Models one message of a player-versus-player contest between rooms or users, built from a
 * PkMsgType that picks its MessageKey. The constructor maps the type to a key; getSocketMessage
 * adds type-specific fields to the message built by LiveMessage; parseOut fills the public fields
 * from an incoming JSON object. The nested PK, Score and Prop classes each parse their own JSON
 * part, and PK can turn a user's critical-hit score into a Prop.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.Room;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McPkMessage extends LiveMessage {

    private PkMsgType mType = null;

    /**
     * A null type makes the switch throw NullPointerException. Every current PkMsgType constant
     * has a case, so the default branch leaves mKey as LiveMessage set it only if a new constant
     * is added.
     */
    public McPkMessage(PkMsgType type, Room room) {
        super(room);
        this.mType = type;
        switch (this.mType) {
            case Invite:
                // Example: with room.joinmode 1 the key is inroom_pk_invite; with joinmode 2 or no
                // room it is multi_pk_invite.
                this.mKey = (room == null || room.joinmode == 2) ? MessageKey.Message_MultiPkInvite : MessageKey.Message_RoomPkInvite;
                break;
            case Confirm:
                this.mKey = MessageKey.Message_MultiPkConfirm;
                break;
            case Cancel:
                this.mKey = MessageKey.Message_MultiPkCancel;
                break;
            case Finish:
                this.mKey = MessageKey.Message_MultiPkFinish;
                break;
            case Score:
                this.mKey = MessageKey.Message_MultiPkScore;
                break;
            case Status:
                this.mKey = MessageKey.Message_MultiPkStatus;
                break;
            default:
                break;
        }
    }

    @Override
    public SocketMessage getSocketMessage() {
        // Invite and Confirm add the same fields: destroom and destuid only when inviteOtherUser
        // is set, then ack only when mAckType is non-null. Finish, Score and Status send only what
        // the base message holds.
        SocketMessage msg = super.getSocketMessage();
        switch (mType) {
            case Invite:
                if (inviteOtherUser != null) {
                    msg.pushCommend("destroom", inviteOtherUser.mRid);
                    msg.pushCommend("destuid", inviteOtherUser.mUid);
                }
                if (mAckType != null) {
                    msg.pushCommend("ack", mAckType.getKey());
                }
                break;
            case Confirm:
                if (inviteOtherUser != null) {
                    msg.pushCommend("destroom", inviteOtherUser.mRid);
                    msg.pushCommend("destuid", inviteOtherUser.mUid);
                }
                if (mAckType != null) {
                    msg.pushCommend("ack", mAckType.getKey());
                }
                break;
            case Cancel:
                if (mPkDissConnAction != null) {
                    // The enum's ordinal is sent here, so reordering the CannelMicAction constants
                    // changes the value on the wire.
                    msg.pushCommend("ack", mPkDissConnAction.ordinal());
                }
                break;
            default:
                break;
        }

        return msg;
    }

    /**
     * Defaults hold until parseOut overwrites them; mAckType and mPkDissConnAction are read by
     * getSocketMessage when sending.
     */
    public MicMessage.CannelMicAction mPkDissConnAction = MicMessage.CannelMicAction.No;
    public String opuid = "";
    public BaseMessage.ACKType mAckType = ACKType.NoSurport;
    public User inviteOtherUser;
    public User from;
    public User to;
    public PK pk;
    public int duration;
    public Prop prop;

    @Override
    public void parseOut(JSONObject obj) {
        // If obj is null, the method returns after the base parse, and every field keeps its
        // earlier value.
        super.parseOut(obj);
        if (obj == null) {
            return;
        }

        // from and to are replaced only when their key is present; otherwise an earlier value
        // stays.
        if (obj.has("from")) {
            User f = new User();
            f.parseUser(obj.optJSONObject("from"));
            this.from = f;
        }
        if (obj.has("to")) {
            User t = new User();
            t.parseUser(obj.optJSONObject("to"));
            this.to = t;
        }

        int action = obj.optInt("action", 0);
        mPkDissConnAction = MicMessage.CannelMicAction.valueOf(action);

        opuid = obj.optString("opuid", "");
        mAckType = ACKType.getType(obj.optString("ack", ""));

        // pk and prop become null when their object is absent, so callers must check them before
        // use.
        pk = PK.parseOut(obj.optJSONObject("pk"));

        // optInt without a default yields 0 when duration is missing.
        duration = obj.optInt("duration");

        prop = Prop.parseOut(obj.optJSONObject("prop"));
    }

    public enum PkMsgType {
        Invite, Confirm, Cancel, Finish, Score, Status;
    }

    /**
     * PK holds the live contest state: both sides' scores, the remaining countdown and the
     * winner's uid.
     */
    public static class PK {

        /**
         * 分数
         */
        public Score fromScore;

        /**
         * 分数
         */
        public Score toScore;

        /**
         * 剩余时间
         */
        public int countdown;

        public String winnerUid;

        public static PK parseOut(JSONObject obj) {
            if (obj == null)
                return null;
            PK pk = new PK();
            try {
                // Index 0 of scores is always the from side and index 1 the to side. With a single
                // entry, getJSONObject(1) throws, the catch prints the stack trace, and the PK is
                // returned with fromScore set but toScore, countdown and winnerUid left unset.
                JSONArray scores = obj.optJSONArray("scores");
                if (scores != null) {
                    pk.fromScore = Score.parseOut(scores.getJSONObject(0));
                    pk.toScore = Score.parseOut(scores.getJSONObject(1));
                }

                pk.countdown = obj.optInt("countdown", 0);
                pk.winnerUid = obj.optString("winner");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return pk;
        }

        /**
         * The match ignores case, and fromScore is checked before toScore. A null or empty uid, or
         * one that matches neither side, returns null.
         */
        public Score getScoreByUid(String uid) {
            Score s = null;
            if (!TextUtils.isEmpty(uid)) {
                if (this.fromScore != null && uid.equalsIgnoreCase(this.fromScore.uid))
                    s = this.fromScore;
                else if (this.toScore != null && uid.equalsIgnoreCase(this.toScore.uid))
                    s = this.toScore;
            }

            return s;
        }

        /**
         * Builds a new Prop named baoji in the start state only when that user's score has baoji
         * equal to 1; rid, from, text and effect keep their defaults.
         */
        public Prop getPKPropByUid(String uid) {
            Score score = getScoreByUid(uid);
            if (score != null && score.baoji == 1) {
                Prop prop = new Prop();
                prop.name = "baoji";
                prop.state = "start";
                prop.duration = score.duration;
                prop.bonus = score.bonus;
                return prop;
            }

            return null;
        }

        public static class Score {
            public String uid;
            /**
             * 当前分数
             **/
            public int score;
            /**
             * 是否暴击
             **/
            public int baoji;
            /**
             * 打投时间
             **/
            public int duration;
            /** 暴击、打投 增加的数目 **/
            public double bonus;
            /**
             * 暴击的排名用户
             */
            public ArrayList<User> top;

            public static Score parseOut(JSONObject obj) {
                if (obj == null)
                    return null;

                Score score = new Score();
                score.uid = obj.optString("uid");
                score.score = obj.optInt("score");
                score.baoji = obj.optInt("baoji", 0);
                // optDouble without a default gives NaN when bonus is missing, unlike Prop, which
                // uses 0.
                score.bonus = obj.optDouble("bonus");
                score.duration = obj.optInt("duration");

                // top stays null, not an empty list, when the array is missing or empty. An entry
                // that is not an object passes null to parseUser.
                if (obj.has("top")) {
                    JSONArray tops = obj.optJSONArray("top");
                    if (tops != null && tops.length() > 0) {
                        score.top = new ArrayList<User>();
                        for (int i = 0; i < tops.length(); i++) {
                            JSONObject usObj = tops.optJSONObject(i);
                            User us = new User();
                            us.parseUser(usObj);
                            score.top.add(us);
                        }
                    }
                }

                return score;
            }

        }

    }

    public static class Prop {
        public String name;
        public String rid;
        public User from;
        public String state;// start end
        public int duration;
        public double bonus;
        public String text;
        public int effect;// 特效

        /**
         * Missing strings become empty and missing numbers become 0. from is set only when its key
         * is present.
         */
        public static Prop parseOut(JSONObject obj) {
            if (obj == null)
                return null;
            Prop prop = new Prop();
            prop.name = obj.optString("name", "");
            prop.rid = obj.optString("rid", "");
            prop.state = obj.optString("state", "");
            prop.duration = obj.optInt("duration", 0);
            prop.bonus = obj.optDouble("bonus", 0);
            prop.text = obj.optString("text", "");
            prop.effect = obj.optInt("effect", 0);

            if (obj.has("from")) {
                User from = new User();
                from.parseUser(obj.optJSONObject("from"));
                prop.from = from;
            }
            return prop;
        }
    }
}
