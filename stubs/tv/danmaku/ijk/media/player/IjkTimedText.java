// Stand-in for the Java side of ijkplayer (tv.danmaku.ijk.media.player, not served on Maven Central; its core is native ffmpeg).
package tv.danmaku.ijk.media.player;

public class IjkTimedText {
}
