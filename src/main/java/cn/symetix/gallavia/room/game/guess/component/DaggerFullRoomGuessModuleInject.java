/*
 * Wires the show room fragment to its guess controller. The Builder takes a
 * FullRoomGuessGameModule, and build() throws if none was given. The component then keeps that
 * module. Each inject call asks the module for a controller and hands it to the fragment's members
 * injector.
 */
package cn.symetix.gallavia.room.game.guess.component;

import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment_MembersInjector;
import cn.symetix.gallavia.room.game.guess.module.FullRoomGuessGameModule;

import dagger.internal.Preconditions;

/**
 * The FullRoomGuessModuleInject component as Dagger would generate it (written by hand: the
 * Dagger processor doesn't run in this build).
 */
public final class DaggerFullRoomGuessModuleInject implements FullRoomGuessModuleInject {
    private final FullRoomGuessGameModule fullRoomGuessGameModule;

    private DaggerFullRoomGuessModuleInject(FullRoomGuessGameModule module) {
        this.fullRoomGuessGameModule = module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(FullShowLiveRoomFragment fragment) {
        // Each call makes a fresh controller, since the module builds a new one every time. A null
        // result throws with this message instead of being injected.
        FullShowLiveRoomFragment_MembersInjector.injectGuessController(fragment,
                Preconditions.checkNotNull(fullRoomGuessGameModule.provideGuessController(),
                        "Cannot return null from a non-@Nullable @Provides method"));
    }

    public static final class Builder {
        private FullRoomGuessGameModule fullRoomGuessGameModule;

        private Builder() {
        }

        public Builder fullRoomGuessGameModule(FullRoomGuessGameModule module) {
            // A null module is rejected here at once, not later in build().
            this.fullRoomGuessGameModule = Preconditions.checkNotNull(module);
            return this;
        }

        public FullRoomGuessModuleInject build() {
            Preconditions.checkBuilderRequirement(fullRoomGuessGameModule, FullRoomGuessGameModule.class);
            return new DaggerFullRoomGuessModuleInject(fullRoomGuessGameModule);
        }
    }
}
