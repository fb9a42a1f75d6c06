/*
 * Runnable holding a LiveGame from construction; when run, it passes that game to setLiveGameEvent
 * with isHostMic(), which is read at run time.
 */
package cn.symetix.gallavia.room.fullshow;

import com.garretra.kshare.requestobjs.LiveGame;

class FullShowLiveRoomFragment$54
  implements Runnable
{
  final FullShowLiveRoomFragment fragment;
  final LiveGame liveGame;
  
  FullShowLiveRoomFragment$54(FullShowLiveRoomFragment fragment, LiveGame liveGame) {
    this.fragment = fragment;
    this.liveGame = liveGame;
  }
  
  public void run() { this.fragment.setLiveGameEvent(this.liveGame, this.fragment.isHostMic()); }
}
