/*
 * Dialog that lists room modes and reports the one chosen, allowing the multi-person mode only
 * when the room's privilege flag is set. newInstance packs the mode list and the Room into
 * arguments, onCreate restores them, and onViewCreated fills a vertical list adapter with the
 * modes. Tapping a normal mode calls onSelectMode on the inherited listener. Tapping the multi
 * mode does so only when mRoom.mPrivilegeMulti is true; otherwise it posts a charge event on
 * EventBus.
 */
package cn.symetix.gallavia.room.edit;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.event.VipChargeSuccessEvent;
import cn.symetix.gallavia.room.bean.RoomMode;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 房间类型Dialog
 */
public class EditModeDialog extends EditDialogFragment {
    public static final String TAG = "EditModeDialog";
    private static final String ROOM_MODE = "room_mode";
    private static final String ROOM = "room";

    RecyclerView recyclerView;
    /**
     * Must be non-null when the view is created, since its entries are added to the adapter in
     * onViewCreated.
     */
    private ArrayList<RoomMode> mRoomModeList;
    /**
     * Read only when a multi-mode row is tapped, so it must be non-null for that tap.
     */
    private Room mRoom;

    public static EditModeDialog newInstance(ArrayList<RoomMode> data,
                                             Room room){
        EditModeDialog dialog = new EditModeDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ROOM_MODE, data);
        bundle.putSerializable(ROOM, room);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mRoomModeList = getArguments().getParcelableArrayList(ROOM_MODE);
            mRoom = (Room) getArguments().getSerializable(ROOM);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        setTitle(getResources().getString(R.string.select_mode));

        // Calls refresh on the current account each time the view is created; the selection logic
        // below reads the privilege from mRoom, not from the account.
        Session.getCurrentAccount().refresh();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        EditModeAdapter adapter = new EditModeAdapter(getActivity(), R.layout.layout_recycler_view_text);
        recyclerView.setAdapter(adapter);
        // The adapter starts with its own empty list, so the modes are copied in and a full
        // refresh is requested.
        adapter.getDataList().addAll(mRoomModeList);
        adapter.notifyDataSetChanged();
    }

    private class EditModeAdapter extends BaseRecyclerAdapter<RoomMode> {
        public EditModeAdapter(Context context, int layoutId) {
            super(context, layoutId);
            mDataList = new ArrayList<>();
        }

        @Override
        public void bindData(RecyclerViewHolder holder, RoomMode roomMode, int position) {
            holder.setText(R.id.tvContent, roomMode.typeName);
            // The check mark shows only for a mode whose isSelect equals 1.
            holder.setVisible(R.id.ivSelect, roomMode.isSelect == 1);
            holder.getView(R.id.root).setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    // Dismissal depends on the branch. With a listener, the selection is reported
                    // and the dialog closes; with no listener it stays open. Without the privilege
                    // it always closes after posting VipChargeSuccessEvent with 1.
                    if(roomMode.roomClass == Room.RoomClass.Multi) {
                        if(mRoom.mPrivilegeMulti) { // 有多人权限
                            if (mOnEditOperationListener != null) {
                                mOnEditOperationListener.onSelectMode(roomMode);
                                dismiss();
                            }
                        } else { // 没有多人权限时发送充值事件
                            EventBus.getDefault().post(new VipChargeSuccessEvent(1));
                            dismiss();
                        }
                    } else { // 普通模式点击回调设置模式
                        if (mOnEditOperationListener != null) {
                            mOnEditOperationListener.onSelectMode(roomMode);
                            dismiss();
                        }
                    }
                }
            });
        }
    }
}
