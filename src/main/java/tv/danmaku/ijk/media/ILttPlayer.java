package tv.danmaku.ijk.media;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A work's player as the gift danmaku sees it: the layers gifts are drawn in, and whether it is paused. */
public interface ILttPlayer {
    ViewGroup getBigGiftView();

    FrameLayout getGiftAnimateView();

    View getGiftDanMuView();

    boolean isPaused();
}
