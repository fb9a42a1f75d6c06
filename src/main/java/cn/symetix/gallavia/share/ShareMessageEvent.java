package cn.symetix.gallavia.share;

/**
 * Posted by PMShareDialogFragment when the user sends the previewed share: the share type
 * (PMShareActivity.TYPE_PM_*) and the words typed with it.
 */
public class ShareMessageEvent {
    public int mType;
    public String content;

    public ShareMessageEvent(int type, String text) {
        this.mType = type;
        this.content = text;
    }
}
