package cn.symetix.gallavia.room.agora.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.TalkListFragmentFriend3;

import com.garretra.kshare.requestobjs.Room;

/**
 * The private chats of the user inside a room, over the room: the conversation list of the room
 * (TalkListFragmentFriend3) in the content area; a tap on the dim area around it closes the
 * dialog. managerUid tells where it was opened from (1 the room's message button, 2 back from
 * a chat).
 */
public class ChatPrivateDialog extends BaseRoomDialog {
    public static final String TAG = "ChatPrivateDialog";
    private static final String ARG_MANAGER_UID = "managerUid";
    private static final String ARG_ROOM = "room";

    @BindView(R.id.rootLayout)
    ViewGroup rootLayout;
    @BindView(R.id.contentLayout)
    RelativeLayout contentLayout;

    public static ChatPrivateDialog newInstance(int managerUid, Room room) {
        ChatPrivateDialog dialog = new ChatPrivateDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MANAGER_UID, managerUid);
        args.putSerializable(ARG_ROOM, room);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_chat_private, container, false);
        ButterKnife.bind(this, view);
        rootLayout.setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Room room = getArguments() != null ? (Room) getArguments().getSerializable(ARG_ROOM) : null;
        if (getChildFragmentManager().findFragmentById(R.id.contentLayout) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.contentLayout, TalkListFragmentFriend3.newInstance(room))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setStatusBarDarkFont(getBarDarkFont());
        }
    }
}
