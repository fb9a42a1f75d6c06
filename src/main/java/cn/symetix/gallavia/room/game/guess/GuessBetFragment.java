/*
 * Shows a full-screen bet panel for one answer of a guessing game, built in code from the
 * DataGuess and answer index given to newInstance. The - and + buttons change mCount, which never
 * drops below 1, and every change rewrites the cost line. The ok button sends a GuessData bet with
 * the current room's rid, the answer index and the count. Success pops the panel if it is still
 * attached; failure shows the server's message and leaves the panel open.
 */
package cn.symetix.gallavia.room.game.guess;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

/**
 * Bet on one answer of a running guessing game: the answer, the entry gift it costs and how many
 * (- / +); the bet goes to the server (jcbet), then the panel closes.
 */
public class GuessBetFragment extends Fragment {
    /**
     * newInstance and onCreate must use the same keys.
     */
    private static final String ARG_DATA = "dataGuess";
    private static final String ARG_OPTION = "option";

    private LiveGame.DataGuess mDataGuess;
    private int mOption;
    /**
     * Not stored in the arguments, so a recreated fragment starts again at 1.
     */
    private int mCount = 1;

    public static GuessBetFragment newInstance(LiveGame.DataGuess dataGuess, int option) {
        GuessBetFragment fragment = new GuessBetFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, dataGuess);
        args.putInt(ARG_OPTION, option);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments mDataGuess stays null; onCreateView then shows an empty answer and
            // no gift name.
            mDataGuess = (LiveGame.DataGuess) getArguments().getSerializable(ARG_DATA);
            mOption = getArguments().getInt(ARG_OPTION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // Alpha 0xEE makes the panel nearly opaque.
        root.setBackgroundColor(0xEE202030);
        // The empty listener consumes taps so they don't reach the views under the panel.
        root.setOnClickListener(v -> { });

        // The bounds test shows an empty answer rather than throwing: option 3 with only 2 answers
        // gives "".
        TextView answer = text(mDataGuess != null && mOption < mDataGuess.options.size() ? mDataGuess.options.get(mOption) : "");
        root.addView(answer);
        final TextView cost = text("");
        root.addView(cost);

        LinearLayout counter = new LinearLayout(inflater.getContext());
        counter.setGravity(Gravity.CENTER);
        Button minus = new Button(inflater.getContext());
        minus.setText("-");
        Button plus = new Button(inflater.getContext());
        plus.setText("+");
        counter.addView(minus);
        counter.addView(plus);
        root.addView(counter);
        // With count 3 the line reads the guess_cost text, then " 3 x " and the gift name.
        Runnable showCost = () -> cost.setText(getString(R.string.guess_cost) + " " + mCount + " x "
                + (mDataGuess == null ? "" : mDataGuess.giftname));
        minus.setOnClickListener(v -> {
            // At 1 a tap on - keeps 1; from 4 it goes to 3.
            mCount = Math.max(1, mCount - 1);
            showCost.run();
        });
        plus.setOnClickListener(v -> {
            // The panel sets no upper limit on the count.
            mCount++;
            showCost.run();
        });
        showCost.run();

        Button bet = new Button(inflater.getContext());
        bet.setText(android.R.string.ok);
        bet.setOnClickListener(v -> bet());
        root.addView(bet);
        return root;
    }

    private void bet() {
        GuessData data = new GuessData();
        // getRoom() must return a room here, since its rid is read directly.
        data.rid = LiveRoomShareObject.getInstance().getRoom().rid;
        data.option = mOption;
        data.count = mCount;
        data.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // The reply can come after the panel was removed; popping then would need a
                // fragment manager it no longer has.
                if (isAdded()) {
                    KShareUtil.pop(GuessBetFragment.this, getFragmentManager());
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                // With no server message the failure stays silent.
                if (obj.getErrObj() != null && obj.getErrObj().mErrorMsg != null) {
                    Toaster.showShortToast(obj.getErrObj().mErrorMsg);
                }
            }
        });
        data.bet();
    }

    private TextView text(String s) {
        TextView t = new TextView(getContext());
        t.setTextColor(Color.WHITE);
        t.setGravity(Gravity.CENTER);
        t.setText(s);
        return t;
    }
}
