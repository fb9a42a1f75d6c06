package cn.symetix.gallavia.room.game.guess;

import android.app.Activity;

import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;

/**
 * The guessing game's controller of a show room (FullShowLiveRoomFragment), provided by
 * FullRoomGuessGameModule.
 */
public class FullRoomGuessController extends GuessController {
    public FullRoomGuessController(Activity activity, FullShowLiveRoomFragment fragment) {
        super(activity, fragment);
    }
}
