/*
 * Builds the host's game setup form in code, prefilled from the game last saved for the current
 * account, or blank, with a question, four answer fields and a duration. Start reads the fields
 * back into the same GuessData, drops blank answers, and needs a question plus at least two
 * answers before sending; the button stays disabled while the request runs. Success saves the data
 * for the account and closes the screen; failure re-enables the button and shows the server's
 * message.
 */
package cn.symetix.gallavia.room.game.guess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;

/**
 * The host sets up a guessing game for the room: the question, the answers and the betting time
 * (seconds, 0 for no limit). Start sends it to the server (jcstart); the settings are kept for
 * the next game.
 */
public class GuessSettingActivity extends AppCompatActivity {
    private static final String EXTRA_ROOM = "room";
    /**
     * Saved answers beyond four get no field, so the next start, which rebuilds options from the
     * fields, drops them.
     */
    private static final int OPTIONS = 4;

    private Room mRoom;
    private GuessData mData;
    private EditText mTitle;
    private EditText mDuration;
    private final List<EditText> mOptions = new ArrayList<>();

    public static void launch(Activity activity, Room room) {
        Intent intent = new Intent(activity, GuessSettingActivity.class);
        intent.putExtra(EXTRA_ROOM, room);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a room extra mRoom is null and the rid sent is null.
        mRoom = (Room) getIntent().getSerializableExtra(EXTRA_ROOM);
        GiftSp sp = ISp.BaseSp.getSp(this, GiftSp.class);
        // Saved per account; null before the first successful start.
        mData = sp.getGuessData(Session.getCurrentAccount().uid);
        if (mData == null) {
            mData = new GuessData();
        }
        // Saved data may come back without an answer list.
        if (mData.options == null) {
            mData.options = new ArrayList<>();
        }
        // The rid is always this room's, never the saved game's.
        mData.rid = mRoom == null ? null : mRoom.rid;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitle = new EditText(this);
        mTitle.setHint(R.string.guess_subject);
        mTitle.setText(mData.title);
        root.addView(mTitle);
        for (int i = 0; i < OPTIONS; i++) {
            EditText option = new EditText(this);
            option.setHint(getString(R.string.guess_select) + " " + (i + 1));
            if (mData.options != null && i < mData.options.size()) {
                option.setText(mData.options.get(i));
            }
            mOptions.add(option);
            root.addView(option);
        }
        mDuration = new EditText(this);
        mDuration.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        // A new game shows 0, the int default.
        mDuration.setText(String.valueOf(mData.duration));
        root.addView(mDuration);
        Button start = new Button(this);
        start.setText(android.R.string.ok);
        start.setOnClickListener(v -> start(start));
        root.addView(start);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    private void start(Button start) {
        mData.title = mTitle.getText().toString().trim();
        // Rebuilt from the fields, so blank ones close up: "A", "", "C", "" give ["A", "C"], and
        // the bet index of "C" is 1.
        mData.options = new ArrayList<>();
        for (EditText option : mOptions) {
            String text = option.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                mData.options.add(text);
            }
        }
        try {
            // An empty field, or more digits than an int holds, makes parseInt throw and the
            // duration 0.
            mData.duration = Integer.parseInt(mDuration.getText().toString().trim());
        } catch (NumberFormatException e) {
            mData.duration = 0;
        }
        // A game needs its question and at least two answers.
        if (TextUtils.isEmpty(mData.title) || mData.options.size() < 2) {
            // Both a missing question and too few answers show the guess_subject text.
            Toaster.showShortToast(getString(R.string.guess_subject));
            return;
        }
        // Disabled so a second tap can't send another start while one is pending.
        start.setEnabled(false);
        mData.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // Nothing is saved once the screen is already closing.
                if (isFinishing()) {
                    return;
                }
                ISp.BaseSp.getSp(GuessSettingActivity.this, GiftSp.class).saveGuessData(Session.getCurrentAccount().uid, mData);
                finish();
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                // Re-enabled only on failure; success closes the screen instead.
                start.setEnabled(true);
                if (obj.getErrObj() != null && obj.getErrObj().mErrorMsg != null) {
                    Toaster.showShortToast(obj.getErrObj().mErrorMsg);
                }
            }
        });
        mData.start();
    }
}
