package cn.symetix.gallavia.dynamic;

/**
 * Unread private messages of the two messages pages, for the tabs' red dots: from people I follow
 * (and groups, system users) and from strangers. TalkListAdapter3 counts them.
 */
public class SiXinUnreadMessage {
    public static int messageGunazhu = 0;
    public static int messageMoshengren = 0;
}
