/*
 * Session hooks for play start and end, creating the video and photo views, and building a
 * RoomGameManager.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.RoomGameManager;

public interface IAaRoomSession {
    void onHeJiPlayStar();
    void onHeJiPlayEnd();
    RoomGameManager createRoomGame();
    void createHeJiVideoView();
    void createHeJiPhotoView();
}
