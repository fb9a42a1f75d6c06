package cn.symetix.gallavia.input.phiz.game;

/**
 * A game emote picked on the game page ("[name]"), posted to the emote board that puts it into
 * the input.
 */
public class GameMsg {
    public String msg;

    public GameMsg(String msg) {
        this.msg = msg;
    }
}
