package cn.symetix.gallavia.room.game.guess.component;

import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.game.guess.module.FullRoomGuessGameModule;

import dagger.Component;

@Component(modules = FullRoomGuessGameModule.class)
public interface FullRoomGuessModuleInject {
    /**
     * Sets the show room fragment's guess controller from FullRoomGuessGameModule.
     */
    void inject(FullShowLiveRoomFragment fragment);
}
