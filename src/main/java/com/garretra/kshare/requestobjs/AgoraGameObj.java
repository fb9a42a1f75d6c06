/*
 * Switches a room's game mode with the theater request's flow. parseIn first lets the parent add
 * sig and rid, and then adds the game name as a post parameter. Enable and disable both use the
 * game-mode key; disable clears the game, so "game" is sent empty.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import java.util.List;
import java.util.Map;

public class AgoraGameObj extends AgoraTheaterObj {
    Room.RoomGame game;
    public AgoraGameObj(Room.RoomGame game) {
        this.game = game;
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object out) {
        super.parseIn(key, urls, out);

        KURL url0=urls.get(0);
        Map<String, String> getMap = url0.postParameter;
        getMap.put("game", game==null ? "" : game.game_name);
    }

    @Override
    public void enableTheaterModel(String rid) {
        this.param_rid = rid;
        doAPI(APIKey.APIKEY_LIVE_SET_GAME_MODE);
    }

    @Override
    public void disEnableTheaterModel(String rid) {
        this.param_rid = rid;
        // With game null, parseIn sends "" as the game, which is what marks the mode as off.
        this.game = null;
        doAPI(APIKey.APIKEY_LIVE_SET_GAME_MODE);
    }
}
