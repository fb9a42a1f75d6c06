/*
 * Injects the guess controller into a FullShowLiveRoomFragment for Dagger: injectMembers asks the
 * provider for a controller and hands it to the static injectGuessController, which writes the
 * fragment's field directly.
 */
package cn.symetix.gallavia.room.fullshow;

import cn.symetix.gallavia.room.game.guess.FullRoomGuessController;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Sets guessController on a FullShowLiveRoomFragment (as Dagger would generate it; written by
 * hand: the Dagger processor doesn't run in this build).
 */
public final class FullShowLiveRoomFragment_MembersInjector implements MembersInjector<FullShowLiveRoomFragment> {
    /**
     * Holds the provider rather than a controller, so each injection gets whatever the provider
     * returns at that moment.
     */
    private final Provider<FullRoomGuessController> guessControllerProvider;

    public FullShowLiveRoomFragment_MembersInjector(Provider<FullRoomGuessController> guessControllerProvider) {
        this.guessControllerProvider = guessControllerProvider;
    }

    public static MembersInjector<FullShowLiveRoomFragment> create(Provider<FullRoomGuessController> guessControllerProvider) {
        return new FullShowLiveRoomFragment_MembersInjector(guessControllerProvider);
    }

    @Override
    public void injectMembers(FullShowLiveRoomFragment instance) {
        injectGuessController(instance, guessControllerProvider.get());
    }

    @InjectedFieldSignature("cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment.guessController")
    public static void injectGuessController(FullShowLiveRoomFragment instance, FullRoomGuessController guessController) {
        // Direct assignment needs guessController to be non-private and reachable from this
        // package.
        instance.guessController = guessController;
    }
}
