package cn.symetix.gallavia.room.card.model;

import org.dortevel.fastapi.model.Model;

import java.util.Map;

/**
 * The card art of the games: game name (CardGameType.name) to the URL of its zip archive.
 */
public class CardResource extends Model {
    public Map<String, String> res;
}
