package cn.symetix.gallavia.mv.event;

/** Posted to put the theme lists back to the theme that was chosen before. */
public class ThemeRestoreEvent {
}
