package cn.gallavia.blackbeauty.player.comment.event;

import cn.gallavia.blackbeauty.base.bean.Comment;

/**
 * EventBus event of a row on the second-level comment page (SecondAuthorSegment,
 * SecondCommentSegment): a click to reply to comment, or a long click for its menu; pos is the
 * row to scroll to.
 */
public class SecondCommentItemClick {

    public enum Type {click, longclick}

    public final Type type;
    public final Comment comment;
    public final int pos;

    public SecondCommentItemClick(Type type, Comment comment, int pos) {
        this.type = type;
        this.comment = comment;
        this.pos = pos;
    }
}
