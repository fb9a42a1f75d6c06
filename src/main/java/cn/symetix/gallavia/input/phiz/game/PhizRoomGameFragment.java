/*
 * Shows the room's games as a five-column grid in the phiz panel. Games come from the RoomGameMsg
 * given to setData. Only those whose gameid is in the config list of the hosting
 * ILiveRoomActivity's Room are shown. Data set before the view exists is shown in onViewCreated.
 * Later data needs refreshData, which clears the adapter and adds the games again. isGameMsg tells
 * whether chat text names a game in the bracket form GameItemAdapter posts. onDestroy passes on to
 * the adapter so its download helper and callback are released.
 */
package cn.symetix.gallavia.input.phiz.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.phiz.PhizChildFragment;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomGameMsg;

import java.util.List;

public class PhizRoomGameFragment extends PhizChildFragment {


    private RoomGameMsg roomGameMsg;
    private List<String> config;

    /**
     * Created with the application context and no arguments bundle, so game data must come
     * afterwards through setData.
     */
    public static PhizRoomGameFragment getInstance() {
        return (PhizRoomGameFragment) Fragment.instantiate(KShareApplication.getInstance(), PhizRoomGameFragment.class.getName(), null);
    }

    @BindView(R.id.rcv)
    public RecyclerView rcv;

    private GameItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_recycleview, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        rcv.setLayoutManager(new GridLayoutManager(getContext(), 5));
        adapter = new GameItemAdapter(getContext(), R.layout.layout_room_game_phiz_item);
        if (getActivity() instanceof ILiveRoomActivity) {
            Room room = ((ILiveRoomActivity) getActivity()).getRoom();
            // config stays null when the activity is not an ILiveRoomActivity or has no room, and
            // then addGames adds nothing.
            if (room != null) config = room.roomGamePhizConfig;
        }
        addGames();
        rcv.setAdapter(adapter);
    }

    /**
     * Returns this so it can be chained after getInstance. It only stores the message and does not
     * update the grid.
     */
    public PhizRoomGameFragment setData(RoomGameMsg roomGameMsg) {
        this.roomGameMsg = roomGameMsg;
        return this;
    }

    public void refreshData() {
        // Does nothing before onViewCreated has created the adapter, or when no message has been
        // set.
        if (adapter != null && roomGameMsg != null) {
            adapter.clear();
            addGames();
        }
    }

    private void addGames() {
        if (roomGameMsg != null && roomGameMsg.mGames != null && roomGameMsg.mGames.size() > 0) {
            for (RoomGameMsg.Game game : roomGameMsg.mGames) {
                // E.g. config ["a","b"] and games with ids a and c: only game a is added.
                if (config != null && config.size() > 0 && config.contains(game.gameid))
                    adapter.add(game);
            }
        }
    }

    public boolean isGameMsg(String msg) {
        if (TextUtils.isEmpty(msg)) return false;
        if (roomGameMsg != null && roomGameMsg.mGames != null && roomGameMsg.mGames.size() > 0) {
            for (RoomGameMsg.Game game : roomGameMsg.mGames) {
                // Matches a substring anywhere in msg: with a game named dice, "go [dice] now" is
                // true, while plain "dice" is not.
                if (msg.contains("[" + game.name + "]"))
                    return true;
            }
        }
        return false;
    }

    @Override
    public int icon() {
        return 0;
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter is only assigned in onViewCreated, so this expects that method to have run.
        adapter.onDestory();
    }
}
