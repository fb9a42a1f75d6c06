package cn.symetix.gallavia.mv.event;

/** Posted to close the recording and MV host screens (a work is saved or published). */
public class CloseHostEvent {
}
