package cn.symetix.gallavia.room.card.model;

import org.dortevel.fastapi.model.Model;

/**
 * Where the room's game (card) socket is: the address and port GameMessageController connects
 * to, and the signature (livesig) sent with the game login.
 */
public class GameConfig extends Model {
    public String addr;
    public int port;
    public String livesig;
}
