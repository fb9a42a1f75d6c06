/*
 * Dagger members injector for SimpleLiveRoomFragment that fills its guessController field.
 * injectMembers asks the provider for a GuessController on each call and assigns it through the
 * static helper, which can also be called directly with a ready instance.
 */
package cn.symetix.gallavia.room.test;

import cn.symetix.gallavia.room.game.guess.GuessController;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class SimpleLiveRoomFragment_MembersInjector implements MembersInjector<SimpleLiveRoomFragment> {
    private final Provider<GuessController> guessControllerProvider;

    public SimpleLiveRoomFragment_MembersInjector(Provider<GuessController> guessControllerProvider) {
        this.guessControllerProvider = guessControllerProvider;
    }

    public static MembersInjector<SimpleLiveRoomFragment> create(Provider<GuessController> guessControllerProvider) {
        return new SimpleLiveRoomFragment_MembersInjector(guessControllerProvider);
    }

    @Override
    public void injectMembers(SimpleLiveRoomFragment instance) {
        // The provider decides whether repeated injections share one controller or get new ones.
        injectGuessController(instance, this.guessControllerProvider.get());
    }

    /**
     * The annotation names the exact field this helper writes, so renaming that field needs the
     * string changed too.
     */
    @InjectedFieldSignature("cn.symetix.gallavia.room.test.SimpleLiveRoomFragment.guessController")
    public static void injectGuessController(SimpleLiveRoomFragment instance, GuessController guessController) {
        instance.guessController = guessController;
    }
}
