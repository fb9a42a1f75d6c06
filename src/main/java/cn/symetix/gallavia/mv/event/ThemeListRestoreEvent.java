package cn.symetix.gallavia.mv.event;

/** Posted to put every theme tab back to the chosen theme. */
public class ThemeListRestoreEvent {
}
