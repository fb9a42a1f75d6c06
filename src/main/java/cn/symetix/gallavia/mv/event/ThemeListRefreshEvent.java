package cn.symetix.gallavia.mv.event;

/** Posted to redraw the theme lists. */
public class ThemeListRefreshEvent {
}
