package cn.symetix.gallavia.room.card.api;

import cn.symetix.gallavia.room.card.model.CardResource;
import cn.symetix.gallavia.room.card.model.GameConfig;

import org.dortevel.fastapi.extension.SimpleObservable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The card game's HTTP calls (through fastapi; the path is the URL key).
 */
public interface CardApi {

    /** The game socket of the room (live_siggameserver). */
    @GET("live_siggameserver")
    SimpleObservable<GameConfig> getConfig(@Query("rid") String rid);

    /** The card art archives of the games (game name to zip URL), for CardResourceHelper. */
    @GET("livegame_cardres")
    SimpleObservable<CardResource> getCardResource();
}
