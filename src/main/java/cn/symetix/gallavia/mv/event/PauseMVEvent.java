package cn.symetix.gallavia.mv.event;

/** Posted to pause the MV preview (a theme list is opened). */
public class PauseMVEvent {
}
