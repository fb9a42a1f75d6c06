package cn.gallavia.blackbeauty.player.comment.event;

import cn.gallavia.blackbeauty.base.bean.Comment;

/**
 * EventBus event of a first-level comment row (TopSegment, CommentChildSegment): a click to reply
 * or to open the second-level page, or a long click for the comment menu. reply tells whether the
 * second-level page opens with the input aimed at this comment (default true).
 */
public class CommentItemClick {

    public enum Type {click, longclick}

    public enum ClickOp {Reply, SecondPage}

    public final Type type;
    public final ClickOp clickOp;
    public final Comment comment;
    public final boolean reply;

    private CommentItemClick(Type type, ClickOp clickOp, Comment comment, boolean reply) {
        this.type = type;
        this.clickOp = clickOp;
        this.comment = comment;
        this.reply = reply;
    }

    public static CommentItemClick click(ClickOp op, Comment comment) {
        return click(op, comment, true);
    }

    public static CommentItemClick click(ClickOp op, Comment comment, boolean reply) {
        return new CommentItemClick(Type.click, op, comment, reply);
    }

    public static CommentItemClick longclick(Comment comment) {
        return new CommentItemClick(Type.longclick, null, comment, false);
    }
}
