package cn.symetix.gallavia.mv.event;

/** Posted when the recently used themes change. */
public class ThemeHistoryUpdateEvent {
}
