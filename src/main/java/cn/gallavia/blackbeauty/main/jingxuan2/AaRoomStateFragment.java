/*
 * Live-room fragment that owns an AaRoomState tied to its view lifecycle. The state is created and
 * initialized in onCreate, told about the view in onViewCreated, and finished in onDestroyView. A
 * fragment can get a new view, e.g. back from the back stack, without a new onCreate. So a
 * finished state is replaced by a fresh one before onViewCreate runs. Messages go through the
 * inherited messageController.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.os.Bundle;
import android.view.View;

import cn.symetix.gallavia.interfaces.IAaRoomSession;
import cn.symetix.gallavia.interfaces.IRoomStateNeedFun;
import cn.symetix.gallavia.room.AaRoomState;
import cn.symetix.gallavia.room.RoomGameManager;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;

import com.garretra.kshare.requestobjs.Room;

public class AaRoomStateFragment extends LiveRoomAgoraFragment implements IRoomStateNeedFun {

    protected AaRoomState mAaRoomState;

    /**
     * Set when onDestroyView finishes the state; cleared once onViewCreated builds its
     * replacement.
     */
    private boolean mRoomStateFinished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAaRoomState = new AaRoomState(this);
        mAaRoomState.initRoomState(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mRoomStateFinished) {
            mAaRoomState = new AaRoomState(this);
            mAaRoomState.initRoomState(false);
            // onViewCreate's createRoomGame needs the session that onCreate set on the old state.
            if (this instanceof IAaRoomSession) {
                mAaRoomState.setIAaRoomSession((IAaRoomSession) this);
            }
            mRoomStateFinished = false;
        }
        // Runs on the fresh or original state, never on a finished one.
        RoomState().onViewCreate();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean isMiniState () {
        return false;
    }

    @Override
    public LiveMessageController getMessageController() {
        return messageController;
    }

    @Override
    public void sendMessage(LiveMessage msg) {
        messageController.sendMessage(msg, false);
    }

    @Override
    public void onDestroyView() {
        // The state is created in onCreate (and again in onViewCreated after a finish), so the null
        // check covers a view destroyed before creation.
        super.onDestroyView();
        if(mAaRoomState !=null) {
            mAaRoomState.finish();
            mRoomStateFinished = true;
        }
    }

    /**
     * May return a finished state between onDestroyView and the next onViewCreated.
     */
    public AaRoomState RoomState() {
        return mAaRoomState;
    }

    @Override
    public RoomGameManager getPreLoadRoomManager(Room.RoomGame namerate) {
        // Null for every game: this fragment provides no preloaded manager.
        return null;
    }
}
