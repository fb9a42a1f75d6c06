/*
 * Keeps draft text per key in the "draft" store. Saving null or empty text removes the key, so get
 * then returns its "" default.
 */
package cn.symetix.gallavia.utils.sp;

/** Unsent text of input boxes, by key. */
public class DraftSp extends ISp.BaseSp<Object> {

    public void save(String key, String content) {
        if (content == null || content.isEmpty()) remove(key);
        else putByType(key, content, String.class);
    }

    public String get(String key) {
        return getByType(key, "", String.class);
    }

    @Override
    public String file() {
        return "draft";
    }
}
