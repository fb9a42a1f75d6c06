package cn.symetix.gallavia.room.agora.event;

import cn.symetix.gallavia.room.message.User;
import com.garretra.kshare.requestobjs.GuangChang;

/**
 * A server action in the room; type 2 asks to follow the user on the mic (or the given user).
 */
public class UserFlowEvent {
    public int type;
    public User user;
    public GuangChang.Item item;

    public UserFlowEvent(int type, User user, GuangChang.Item item) {
        this.type = type;
        this.user = user;
        this.item = item;
    }
}
