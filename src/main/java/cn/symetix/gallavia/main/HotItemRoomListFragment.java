package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

/**
 * The rooms of one list that a square item names (a room rank), as rows of HotRoomAdapter;
 * refreshData loads the list again.
 */
public class HotItemRoomListFragment extends Fragment {
    private static final String ARG_ROOM_LIST = "room_list";

    private RoomList mRoomList;
    private HotRoomAdapter mAdapter;

    public static HotItemRoomListFragment newInstance(RoomList roomList) {
        HotItemRoomListFragment fragment = new HotItemRoomListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ROOM_LIST, roomList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoomList = getArguments() == null ? null : (RoomList) getArguments().getSerializable(ARG_ROOM_LIST);
        ListView listView = new ListView(inflater.getContext());
        listView.setDividerHeight(0);
        mAdapter = new HotRoomAdapter(getActivity(), null, false);
        listView.setAdapter(mAdapter);
        if (mRoomList != null) {
            mRoomList.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    if (getActivity() == null || mAdapter == null) {
                        return;
                    }
                    mAdapter.refreshUI(mRoomList.getList());
                }
            });
            mRoomList.getNextPage();
        }
        return listView;
    }

    public void refreshData() {
        if (mRoomList != null) {
            mRoomList.refreshPage();
        }
    }
}
