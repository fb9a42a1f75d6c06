package cn.symetix.gallavia.input.phiz;

/**
 * Event posted when an emoji of the board is tapped: its text code and the same text with the emoji span.
 */
public class EmojiClick {
    public String emojiText;
    public CharSequence emojiSpanText;

    public EmojiClick(String emojiText, CharSequence emojiSpanText) {
        this.emojiText = emojiText;
        this.emojiSpanText = emojiSpanText;
    }
}
