/*
 * Dagger component declaring that SimpleLiveRoomFragment is injected from the bindings in
 * GuessGameModule.
 */
package cn.symetix.gallavia.room.game.guess.component;

import cn.symetix.gallavia.room.game.guess.module.GuessGameModule;
import cn.symetix.gallavia.room.test.SimpleLiveRoomFragment;

import dagger.Component;

@Component(modules= GuessGameModule.class)
public interface GuessModuleInject {
    void inject(SimpleLiveRoomFragment fragment);
}
