/*
 * Callbacks that report a resource or an emoji being selected or deleted; the fragments in this
 * package pass one to their adapters.
 */
package cn.gallavia.djshow;

public interface KeyboardListener {

    void onResMetaInfoSelect(ResMetaInfo resMetaInfo);

    void onResMetaInfoDelete(ResMetaInfo resMetaInfo);

    void onEmojiClick(String emoji);

    void onEmojiDelete();
}
