/*
 * Builds the banner in code, as a single TextView whose look and text come from the type and user
 * in the fragment's arguments. It grows the banner from 30% to full size in 400 ms and removes the
 * fragment after SHOW_TIME (2.5 s). Only the win type posts an event on the way out.
 */
package cn.symetix.gallavia.room.game.tibao;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.tibao.TiBaoEvent;

import com.garretra.kshare.utils.KShareUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The short banner of the ti/bao duel over the room: type 0 the duel begins (with its host),
 * type 1 a "bao" won (with the winner). After the animation the page closes itself; the win
 * banner then tells the room that the animation ended (TYPE_TB_ANIM_END).
 */
public class TiBaoAnimFragment extends Fragment {
    public static final int TYPE_START = 0;
    public static final int TYPE_BAO_SUCCESS = 1;
    private static final long SHOW_TIME = 2500;

    private int type;
    private User user;

    /**
     * The type and user travel in the Bundle, so they survive the fragment being recreated. The
     * user goes through putSerializable, so it must be Serializable.
     */
    public static TiBaoAnimFragment newInstance(int type, User user) {
        TiBaoAnimFragment fragment = new TiBaoAnimFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 0 (TYPE_START) and user stays null. The banner then shows
        // the start text with an empty name.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            user = (User) getArguments().getSerializable("user");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView banner = new TextView(inflater.getContext());
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setTextSize(22);
        // Any type other than TYPE_BAO_SUCCESS, not just TYPE_START, gets the start colour and
        // text.
        banner.setBackgroundColor(type == TYPE_BAO_SUCCESS ? 0xCCE7394B : 0xCC17BFE6);
        String name = user != null ? user.getFullName() : "";
        banner.setText(type == TYPE_BAO_SUCCESS ? "BAO! " + name : "TI / BAO " + name);
        return banner;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setScaleX(0.3f);
        view.setScaleY(0.3f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(400).start();
        // The delayed call runs on the view's message queue after the scale animation has long
        // finished.
        view.postDelayed(this::finish, SHOW_TIME);
    }

    private void finish() {
        // If the fragment was removed before the delay fired, finish stops here. No end event is
        // posted and no second pop is attempted.
        if (!isAdded()) {
            return;
        }
        if (type == TYPE_BAO_SUCCESS) {
            EventBus.getDefault().post(new TiBaoEvent(TiBaoEvent.TYPE_TB_ANIM_END));
        }
        KShareUtil.pop(this, getFragmentManager());
    }
}
