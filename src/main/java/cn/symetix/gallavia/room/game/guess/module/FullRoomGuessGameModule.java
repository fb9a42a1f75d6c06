/*
 * Holds one show room's activity and fragment. Each provideGuessController call returns a new
 * FullRoomGuessController over them.
 */
package cn.symetix.gallavia.room.game.guess.module;

import android.app.Activity;

import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.game.guess.FullRoomGuessController;

import dagger.Module;
import dagger.Provides;

/**
 * Provides a show room's guessing game controller for its activity and fragment.
 */
@Module
public class FullRoomGuessGameModule {
    private final Activity activity;
    private final FullShowLiveRoomFragment fragment;

    public FullRoomGuessGameModule(Activity activity, FullShowLiveRoomFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Provides
    public FullRoomGuessController provideGuessController() {
        // Nothing is cached, so two calls give two controllers sharing the same activity and
        // fragment.
        return new FullRoomGuessController(activity, fragment);
    }
}
