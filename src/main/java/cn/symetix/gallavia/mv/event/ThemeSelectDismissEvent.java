package cn.symetix.gallavia.mv.event;

/** Posted when the theme choice is closed. */
public class ThemeSelectDismissEvent {
}
