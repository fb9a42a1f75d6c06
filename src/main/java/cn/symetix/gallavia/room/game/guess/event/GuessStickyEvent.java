package cn.symetix.gallavia.room.game.guess.event;

import cn.symetix.gallavia.room.message.ActionMessage;

/**
 * A guessing game's result line for me, kept sticky so that a result panel opened later still
 * gets it: type 1 shows its result, type 2 its text.
 */
public class GuessStickyEvent {
    public final int type;
    public final ActionMessage message;

    public GuessStickyEvent(int type, ActionMessage message) {
        this.type = type;
        this.message = message;
    }
}
