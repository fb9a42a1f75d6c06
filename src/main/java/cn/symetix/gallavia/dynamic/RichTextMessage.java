package cn.symetix.gallavia.dynamic;

/**
 * A chat message whose text is JSON of one kind: match tells whether a text is of this kind,
 * parseOut reads it (null when it isn't).
 */
public abstract class RichTextMessage<T> {

    public abstract boolean match(String from);

    public abstract T parseOut(String from);
}
