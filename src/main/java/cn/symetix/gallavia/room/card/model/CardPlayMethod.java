package cn.symetix.gallavia.room.card.model;

/**
 * How cards are used in a round, by the "method" code of the game: 0 shown (each player turns
 * the hand up once), 1 played (players pick cards and play or pass).
 */
public enum CardPlayMethod {
    Show("0"),
    Play("1");

    public final String code;

    CardPlayMethod(String code) {
        this.code = code;
    }

    /** The method of a code; Show for an unknown one. */
    public static CardPlayMethod parse(String code) {
        for (CardPlayMethod m : values()) {
            if (m.code.equals(code)) {
                return m;
            }
        }
        return Show;
    }
}
