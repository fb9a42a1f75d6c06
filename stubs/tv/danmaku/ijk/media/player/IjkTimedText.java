// Stand-in for the Java side of ijkplayer (tv.danmaku.ijk.media.player, not served on Maven Central; its core is native ffmpeg).
package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

/** A subtitle line with where it shows. */
public final class IjkTimedText {
    private final Rect textBounds;
    private final String textChars;

    public IjkTimedText(Rect bounds, String text) {
        this.textBounds = bounds;
        this.textChars = text;
    }

    public Rect getBounds() {
        return textBounds;
    }

    public String getText() {
        return textChars;
    }
}
