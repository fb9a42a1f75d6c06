/*
 * Declares what a room must provide to its UI: notices about the camera surface and camera
 * actions, per-user mic, silence and singing queries, handling of event messages, two counts, and
 * the game helper.
 */
package cn.symetix.gallavia.room.agora.listener;

import android.view.SurfaceView;

import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.EventMessage;

public interface OnCommunicationListener {
    // Camera related
    public static final int ACTION_SWITCH_CAMERA = 0x00;
    
    public void onCameraSurfaceChanged(SurfaceView surfaceView);
    public void onCameraStop();
    /**
     * ACTION_SWITCH_CAMERA is the only action constant declared in this interface.
     */
    public void onCameraAction(int action);
    
    public int getSilent(User user);
    public boolean isOnMic(User user);
    public boolean isSinging(User user);
    public void onMessageToHandle(EventMessage message);
    
    public int getGiftRecordNum();
    
    public int getClubApplyNum();

    public RoomGameHelper getRoomGameHelper();
}
