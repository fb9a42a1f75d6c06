package cn.symetix.gallavia.mv.event;

/** Posted when the save button of the theme list is pressed. */
public class SaveClickEvent {
}
