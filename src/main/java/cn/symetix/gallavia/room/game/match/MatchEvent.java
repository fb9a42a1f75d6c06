package cn.symetix.gallavia.room.game.match;

/**
 * The host's match (mic contest) switch from the room menu: 0 start it, 1 stop it.
 */
public class MatchEvent {
    public int type;

    public MatchEvent(int type) {
        this.type = type;
    }
}
