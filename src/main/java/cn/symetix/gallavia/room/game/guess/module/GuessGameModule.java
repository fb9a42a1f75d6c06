package cn.symetix.gallavia.room.game.guess.module;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.symetix.gallavia.room.game.guess.GuessController;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the guessing game controller of a room fragment (the older simple room).
 */
@Module
public class GuessGameModule {
    private final Activity activity;
    private final Fragment fragment;

    public GuessGameModule(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Provides
    public GuessController provideGuessController() {
        return new GuessController(activity, fragment);
    }
}
