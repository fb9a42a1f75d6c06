package cn.symetix.gallavia.room.card.model;

/**
 * A point on the screen (pixels), where a card is dealt from or to.
 */
public class Loc {
    public float x;
    public float y;

    @Override
    public String toString() {
        return "Loc{" + x + "," + y + "}";
    }
}
