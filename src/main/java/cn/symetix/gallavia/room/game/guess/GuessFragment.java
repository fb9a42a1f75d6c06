/*
 * Renders the guessing game panel in code from a DataGuess, rebuilding all its content on each
 * show(). The view is built in onCreateView; onViewCreated registers on EventBus and shows the
 * data, and update() swaps the data but redraws only once the content exists. Answer, award and
 * detail buttons post GuessEvents or open a dialog, while the anchor's stop button sends the stop
 * request itself. Destroying the view unregisters and then posts GuessEvent(10); a sticky
 * GuessStickyEvent replaces the result text.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.utils.KShareUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.game.guess.event.GuessEvent;
import cn.symetix.gallavia.room.game.guess.event.GuessStickyEvent;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

/**
 * The guessing game's panel in a room: the question and its answers with what was bet on each and
 * the odds. While betting is open a viewer taps an answer to bet (GuessEvent 4); the host (the
 * anchor) can stop the game; after the end the result, the award list (GuessEvent 3) and my bet
 * details (GuessDetailFragment) show. GuessController refreshes it through update().
 */
public class GuessFragment extends Fragment {
    private static final String ARG_DATA = "dataGuess";
    private static final String ARG_ANCHOR = "isAnchor";

    /**
     * May be null; show() then leaves the panel empty.
     */
    private LiveGame.DataGuess mDataGuess;
    private boolean mIsAnchor;
    private LinearLayout mContent;
    /**
     * Recreated on every show(), so the sticky event always writes into the current one.
     */
    private TextView mResultText;

    public static GuessFragment getInstance(LiveGame.DataGuess dataGuess, boolean isAnchor) {
        GuessFragment fragment = new GuessFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, dataGuess);
        args.putBoolean(ARG_ANCHOR, isAnchor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDataGuess = (LiveGame.DataGuess) getArguments().getSerializable(ARG_DATA);
            mIsAnchor = getArguments().getBoolean(ARG_ANCHOR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.setBackgroundColor(0xEE202030);
        mContent = new LinearLayout(inflater.getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mContent.setPadding(pad, pad, pad, pad);
        scroll.addView(mContent);
        // The empty listener keeps taps on the panel from reaching views beneath it.
        scroll.setOnClickListener(v -> { });
        return scroll;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered with the view and unregistered in onDestroyView, so events only arrive while
        // the view exists.
        EventBus.getDefault().register(this);
        show();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Posted after unregistering, so this fragment doesn't receive its own event.
        EventBus.getDefault().post(new GuessEvent(10));
    }

    public void update(LiveGame.DataGuess dataGuess) {
        mDataGuess = dataGuess;
        // Before onCreateView mContent is null; the data is kept and shown later by onViewCreated.
        if (mContent != null) {
            show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGuessStickyEvent(GuessStickyEvent event) {
        // Removing the sticky event means it is used once and not redelivered on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
        if (mResultText != null && event.message != null) {
            mResultText.setText(event.message.mMessage);
        }
    }

    private void show() {
        // Every show() starts from an empty content view, so nothing of an older state stays.
        mContent.removeAllViews();
        if (mDataGuess == null) {
            return;
        }
        TextView title = text(mDataGuess.title, 18);
        mContent.addView(title);
        // A status in neither set enables no answer and shows no result; the anchor still gets the
        // stop button then.
        boolean betting = mDataGuess.status == LiveGame.Data.STATUS.INIT || mDataGuess.status == LiveGame.Data.STATUS.RUNNING;
        boolean ended = mDataGuess.status == LiveGame.Data.STATUS.CLOSE || mDataGuess.status == LiveGame.Data.STATUS.STOP;
        for (int i = 0; i < mDataGuess.options.size(); i++) {
            // A final copy, since the click lambda can't capture the loop counter.
            final int option = i;
            StringBuilder line = new StringBuilder(mDataGuess.options.get(i));
            // result may be shorter than options; an answer without a result shows its text alone,
            // otherwise e.g. "Red  120  x1.5".
            if (i < mDataGuess.result.size()) {
                LiveGame.DataGuess.ResultOptionBean bean = mDataGuess.result.get(i);
                line.append("  ").append(bean.total);
                if (bean.rate != null) {
                    line.append("  x").append(bean.rate);
                }
            }
            // The mark needs winner to equal the answer text exactly; a null winner marks none.
            if (ended && mDataGuess.options.get(i).equals(mDataGuess.winner)) {
                line.append("  ✓");
            }
            Button b = new Button(getContext());
            b.setAllCaps(false);
            b.setText(line);
            // The anchor can never bet, and a disabled button fires no click.
            b.setEnabled(betting && !mIsAnchor);
            b.setOnClickListener(v -> EventBus.getDefault().post(new GuessEvent(4, mDataGuess, option)));
            mContent.addView(b);
        }
        mResultText = text(ended ? mDataGuess.text : null, 14);
        mContent.addView(mResultText);
        if (ended) {
            Button award = new Button(getContext());
            award.setText(R.string.award_list);
            award.setOnClickListener(v -> EventBus.getDefault().post(new GuessEvent(3, mDataGuess)));
            mContent.addView(award);
            Button detail = new Button(getContext());
            detail.setText(R.string.guess_detail);
            // The child fragment manager makes the dialog belong to this panel.
            detail.setOnClickListener(v -> GuessDetailFragment.newInstance(mDataGuess)
                    .show(getChildFragmentManager(), GuessDetailFragment.TAG));
            mContent.addView(detail);
        } else if (mIsAnchor) {
            Button stop = new Button(getContext());
            stop.setText(android.R.string.cancel);
            stop.setOnClickListener(v -> {
                // No listener is set, so this click itself changes nothing on the panel.
                GuessData data = new GuessData();
                data.rid = LiveRoomShareObject.getInstance().getRoom().rid;
                data.stop();
            });
            mContent.addView(stop);
        }
        Button close = new Button(getContext());
        close.setText(android.R.string.ok);
        // Pops from the parent's child manager when nested, else from its own manager; it must be
        // the one the panel was pushed on.
        close.setOnClickListener(v -> KShareUtil.pop(this, getParentFragment() != null ? getParentFragment().getChildFragmentManager() : getFragmentManager()));
        mContent.addView(close);
    }

    private TextView text(String s, int sp) {
        TextView t = new TextView(getContext());
        t.setTextColor(Color.WHITE);
        t.setTextSize(sp);
        t.setGravity(Gravity.CENTER);
        t.setText(s);
        return t;
    }
}
