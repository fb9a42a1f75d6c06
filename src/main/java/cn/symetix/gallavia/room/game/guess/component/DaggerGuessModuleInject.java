/*
 * Builds a GuessModuleInject that fills a SimpleLiveRoomFragment's guess controller from a
 * GuessGameModule. The Builder must be given a non-null module before build, and the component
 * keeps that module for its lifetime. Each inject call asks the module for a controller and passes
 * it to the fragment's members injector.
 */
package cn.symetix.gallavia.room.game.guess.component;

import cn.symetix.gallavia.room.game.guess.module.GuessGameModule;
import cn.symetix.gallavia.room.game.guess.module.GuessGameModule_ProvideGuessControllerFactory;
import cn.symetix.gallavia.room.test.SimpleLiveRoomFragment;
import cn.symetix.gallavia.room.test.SimpleLiveRoomFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerGuessModuleInject implements GuessModuleInject {
  private final GuessGameModule guessGameModule;

  private DaggerGuessModuleInject(GuessGameModule guessGameModuleParam) {
    this.guessGameModule = guessGameModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(SimpleLiveRoomFragment simpleLiveRoomFragment) {
    injectSimpleLiveRoomFragment(simpleLiveRoomFragment);
  }

  private SimpleLiveRoomFragment injectSimpleLiveRoomFragment(
      SimpleLiveRoomFragment instance) {
    // The module is asked again on every inject call, and this component caches nothing, so two
    // fragments share a controller only if the module returns the same one.
    SimpleLiveRoomFragment_MembersInjector.injectGuessController(
        instance, GuessGameModule_ProvideGuessControllerFactory.provideGuessController(guessGameModule));
    return instance;
  }

  public static final class Builder {
    private GuessGameModule guessGameModule;

    private Builder() {}

    public Builder guessGameModule(GuessGameModule guessGameModule) {
      this.guessGameModule = Preconditions.checkNotNull(guessGameModule);
      return this;
    }

    public GuessModuleInject build() {
      // Fails when guessGameModule was never set, rather than building a component that would
      // break on inject.
      Preconditions.checkBuilderRequirement(guessGameModule, GuessGameModule.class);
      return new DaggerGuessModuleInject(guessGameModule);
    }
  }
}
