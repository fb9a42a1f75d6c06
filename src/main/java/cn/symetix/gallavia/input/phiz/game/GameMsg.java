package cn.symetix.gallavia.input.phiz.game;

/**
 * Event posted when a game icon of the phiz board is tapped: msg is the game's bracketed name, "[name]".
 */
public class GameMsg {
    public String msg;

    public GameMsg(String msg) {
        this.msg = msg;
    }
}
