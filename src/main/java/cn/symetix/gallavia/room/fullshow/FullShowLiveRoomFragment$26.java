/*
 * Runnable that shows the fragment's floating containers again: the game container only if it
 * exists, the activities container every time.
 */
package cn.symetix.gallavia.room.fullshow;

class FullShowLiveRoomFragment$26
  implements Runnable
{
  final FullShowLiveRoomFragment fragment;
  
  FullShowLiveRoomFragment$26(FullShowLiveRoomFragment fragment) { this.fragment = fragment; }
  
  public void run()
  {
    if (this.fragment.floatGameViewContainer != null) {
      this.fragment.floatGameViewContainer.show();
    }
    this.fragment.floatActivitiesViewContainer.show();
  }
}
