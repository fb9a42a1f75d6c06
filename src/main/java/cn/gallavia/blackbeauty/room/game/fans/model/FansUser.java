package cn.gallavia.blackbeauty.room.game.fans.model;

import java.io.Serializable;

/**
 * A member of a host's fans group (the account's "fans_group" list and FansGroup.fans): shown
 * by face in the fans row.
 */
public class FansUser implements Serializable {
    public String uid;
    public String name;
    public String face;
}
