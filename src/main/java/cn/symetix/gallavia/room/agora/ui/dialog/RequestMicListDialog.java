package cn.symetix.gallavia.room.agora.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garretra.kshare.requestobjs.Room;

import cn.symetix.gallavia.room.AgoraRequestMicListFragment;

/**
 * The multi room's mic request list as a dialog: it holds an AgoraRequestMicListFragment (whose
 * log tag is this dialog's name) for the seat, type and role it is opened with.
 */
public class RequestMicListDialog extends BaseRoomDialog {
    private static final String KEY_FRAME_ID = "frame_id";
    private AgoraRequestMicListFragment mListFragment;

    public static RequestMicListDialog newInstance(int type, Room room, int pos, boolean isAdmin, boolean isOnMic) {
        RequestMicListDialog dialog = new RequestMicListDialog();
        dialog.setArguments(new Bundle());
        dialog.mListFragment = AgoraRequestMicListFragment.newInstance(type, room, pos, isAdmin, isOnMic);
        return dialog;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        Bundle args = getArguments();
        int frameId = args != null ? args.getInt(KEY_FRAME_ID, View.NO_ID) : View.NO_ID;
        if (frameId == View.NO_ID) {
            frameId = View.generateViewId();
            if (args != null) {
                args.putInt(KEY_FRAME_ID, frameId);
            }
        }
        frame.setId(frameId);
        if (mListFragment != null) {
            getChildFragmentManager().beginTransaction().replace(frame.getId(), mListFragment).commitAllowingStateLoss();
        }
        return frame;
    }

    /** Across the foot of the window, as the room's other panels. */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
    }
}
