package cn.symetix.gallavia.mv.event;

/** Posted to go on saving the MV after an interruption. */
public class ResumeSaveEvent {
}
