package cn.symetix.gallavia.game.test;

/**
 * One slot of the lucky wheel: the gift id the game's result names (gid as text), its label and
 * the picture shown in the slot.
 */
public class LuckyBean {
    public String id = "";
    public String text = "";
    public String url = "";
}
