package cn.symetix.gallavia.room.agora.event;

import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;

/**
 * A mic action asked for by a list, dialog or socket handler and carried out by the room screen.
 * The type says which (as the posters use it): 1 user card, 2 a user's mic request changed,
 * 3 cancel a mic (mid, action, uid), 6 answer a mic request (user, ackType; isAdmin when the
 * answer comes from an admin's list), 7 go down from the mic, 8 mic control switched,
 * 9 invite the user to the mic, 11 refresh the mic lists, 14 cancel one's mic request,
 * 16 ask for the mic at pos, 18 and 5 as posted, 19 send the given socket message.
 */
public class MicEvent {
    public int type;
    public User user;
    public String uid;
    public String mid;
    public MicMessage.CannelMicAction action;
    public BaseMessage.ACKType ackType;
    public boolean isAdmin;
    public boolean isControlMic;
    public LiveMessage message;
    public int pos;

    public MicEvent(int type) {
        this.type = type;
    }

    public MicEvent(int type, User user) {
        this.type = type;
        this.user = user;
        if (user != null) {
            this.uid = user.mUid;
        }
    }

    public MicEvent(int type, String uid) {
        this.type = type;
        this.uid = uid;
    }

    public MicEvent(int type, boolean isControlMic) {
        this.type = type;
        this.isControlMic = isControlMic;
    }

    public MicEvent(int type, LiveMessage message) {
        this.type = type;
        this.message = message;
    }

    public MicEvent(int type, User user, boolean isAdmin) {
        this(type, user);
        this.isAdmin = isAdmin;
    }

    public MicEvent(int type, User user, BaseMessage.ACKType ackType, boolean isAdmin) {
        this(type, user);
        this.ackType = ackType;
        this.isAdmin = isAdmin;
    }

    public MicEvent(int type, String mid, MicMessage.CannelMicAction action) {
        this.type = type;
        this.mid = mid;
        this.action = action;
    }

    public MicEvent(int type, String mid, MicMessage.CannelMicAction action, String uid) {
        this(type, mid, action);
        this.uid = uid;
    }
}
