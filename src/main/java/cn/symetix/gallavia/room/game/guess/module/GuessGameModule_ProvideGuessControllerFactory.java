/*
 * Wraps a GuessGameModule as a Factory of GuessController. Both get() and the static
 * provideGuessController call the module's provider. A null result throws with the message instead
 * of being returned.
 */
package cn.symetix.gallavia.room.game.guess.module;

import cn.symetix.gallavia.room.game.guess.GuessController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger's factory for GuessGameModule.provideGuessController (written by hand: the Dagger
 * processor doesn't run in this build).
 */
public final class GuessGameModule_ProvideGuessControllerFactory implements Factory<GuessController> {
    private final GuessGameModule module;

    public GuessGameModule_ProvideGuessControllerFactory(GuessGameModule module) {
        this.module = module;
    }

    @Override
    public GuessController get() {
        // Each get() yields a new controller, because the module builds one per call.
        return provideGuessController(module);
    }

    public static GuessGameModule_ProvideGuessControllerFactory create(GuessGameModule module) {
        return new GuessGameModule_ProvideGuessControllerFactory(module);
    }

    public static GuessController provideGuessController(GuessGameModule instance) {
        return Preconditions.checkNotNull(instance.provideGuessController(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
