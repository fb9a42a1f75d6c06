package cn.symetix.gallavia.room.card.model;

/**
 * The card games the game socket runs, by the game name the server sends ("name"): dou dizhu,
 * werewolf roles, "who is the spy" word cards, and a custom deck. The unpacked card art of each
 * lies in the card folder under this name.
 */
public enum CardGameType {
    DDZ("ddz"),
    LRS("lrs"),
    SSWD("sswd"),
    Custom("custom");

    public final String name;

    CardGameType(String name) {
        this.name = name;
    }

    /** The type of a game name (case ignored); null for an unknown one. */
    public static CardGameType parse(String name) {
        if (name != null) {
            for (CardGameType t : values()) {
                if (t.name.equalsIgnoreCase(name)) {
                    return t;
                }
            }
        }
        return null;
    }
}
