/*
 * Edits gift challenge settings for one room and submits them. Initial values come from the
 * fragment arguments. They are then replaced by the room's live game data once
 * refreshSettingsFromRoomGames gets a reply for the same rid. Toggles, the resurrection radio
 * group, a target score dialog and a separate duration picker activity all write into the shared
 * data object, which the UI mirrors. On confirm, data is checked against its score range, sent
 * through a GiftChallengeData request, announced on EventBus and returned to the caller as the
 * activity result.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.widget.MMAlert;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GiftChallengeSettingFragment extends BaseFragment {

    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and are null again after
     * unbind.
     */
    TextView headTitle;
    RelativeLayout rlLoopChallenge;
    MyToggleButtonRed toggleLoopChallenge;
    TextView tvRoundDuration;
    TextView tvTargetScore;
    RelativeLayout rlLeaveMicOnFail;
    MyToggleButtonRed toggleLeaveMic;
    RadioGroup rgResurrection;
    Button btnConfirm;

    private String rid;
    /**
     * Starts as a default instance so that the UI methods always have a non-null object before
     * arguments or room data arrive.
     */
    private GiftChallengeSettingData data = new GiftChallengeSettingData();
    private GiftChallengeSettingData settings;

    /**
     * Matched in onActivityResult to tell the duration picker's result apart.
     */
    private static final int REQ_PICK_DURATION = 10011;

    /**
     * The "rid" and "data" keys must match what onViewCreated reads back from the arguments.
     */
    public static GiftChallengeSettingFragment getInstance(String rid, GiftChallengeSettingData settings) {
        Bundle bundle = new Bundle();
        bundle.putString("rid", rid);
        if (settings != null) {
            bundle.putSerializable("data", settings);
        }
        return (GiftChallengeSettingFragment) Fragment.instantiate(KShareApplication.getInstance(),
                GiftChallengeSettingFragment.class.getName(), bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.settings != null) {
            this.data = this.settings;
            this.settings = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_gift_challenge_setting, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headTitle.setText(R.string.gift_challenge_setting_title);

        // Without a "rid" argument, rid becomes the empty string; refreshSettingsFromRoomGames
        // then never applies room data.
        Bundle args = getArguments();
        if (args != null) {
            rid = args.getString("rid", "");
            GiftChallengeSettingData fromArgs = (GiftChallengeSettingData) args.getSerializable("data");
            if (fromArgs != null) {
                data = fromArgs;
            }
        }
        // rid from the arguments wins over any rid carried inside the passed settings.
        data.rid = rid;

        applySettingDataToUi(data);

        // Clicking the whole row flips the switch, then its new state is copied into data.
        rlLoopChallenge.setOnClickListener(v -> {
            toggleLoopChallenge.toggle();
            data.loopChallenge = toggleLoopChallenge.isChecked();
        });
        rlLeaveMicOnFail.setOnClickListener(v -> {
            toggleLeaveMic.toggle();
            data.leaveMicImmediatelyOnFail = toggleLeaveMic.isChecked();
            // Whether the resurrection choice is enabled depends on this flag, so the group is
            // refreshed on each change.
            updateResurrectionBlockVisibility();
        });
        refreshSettingsFromRoomGames();
    }

    /**
     * Reloads the settings from the room's live games when the settings page is shown.
     */
    private void refreshSettingsFromRoomGames() {
        // Runs asynchronously. When the callback arrives it replaces data and every shown value
        // entirely.
        LiveRoomShareObject.getInstance().updateRoomGames((r, modify) -> {
            // The reply may arrive after the screen has closed, so it is then dropped.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            Room room = r != null ? r : LiveRoomShareObject.getInstance().getRoom();
            // Data for another room, or an unknown rid, is ignored so that one room's settings are
            // never shown for another.
            if (room == null || TextUtils.isEmpty(rid) || !rid.equals(room.rid)) {
                return;
            }
            LiveGame liveGame = LiveGameUtil.find(room.liveGames, LiveGameMessage.GameType.GiftChallenge);
            // If the room has no gift challenge game, fromLiveGame gets null and yields defaults
            // carrying only rid.
            data = GiftChallengeSettingData.fromLiveGame(rid,
                    liveGame != null ? liveGame.dataGiftChallenge : null);
            applySettingDataToUi(data);
        });
    }

    private void applySettingDataToUi(GiftChallengeSettingData source) {
        if (source == null) {
            return;
        }
        // The source object itself becomes data, not a copy, and rid is set again to this screen's
        // room.
        data = source;
        data.rid = rid;
        toggleLoopChallenge.setChecked(data.loopChallenge);
        tvRoundDuration.setText(data.getRoundDurationText());
        tvTargetScore.setText(String.valueOf(data.targetScore));
        toggleLeaveMic.setChecked(data.leaveMicImmediatelyOnFail);
        updateResurrectionBlockVisibility();
    }

    /**
     * The group always stays visible. It is enabled only while leave-mic-on-fail is on, and its
     * disabled children are dimmed to 0.4 alpha.
     */
    private void updateResurrectionBlockVisibility() {
        boolean expanded = data.leaveMicImmediatelyOnFail;
        rgResurrection.setVisibility(View.VISIBLE);
        rgResurrection.setEnabled(expanded);
        for (int i = 0; i < rgResurrection.getChildCount(); i++) {
            View child = rgResurrection.getChildAt(i);
            child.setEnabled(expanded);
            child.setAlpha(expanded ? 1f : 0.4f);
        }
        // The listener is detached while the selection is set in code, so that programmatic checks
        // are not written back into data, then attached again.
        rgResurrection.setOnCheckedChangeListener(null);
        applyResurrectionSelection();
        bindResurrectionCheckedChangeListener();
    }

    private void bindResurrectionCheckedChangeListener() {
        rgResurrection.setOnCheckedChangeListener((group, checkedId) -> {
            // -1 is what clearCheck reports; it is ignored so allowResurrection keeps its value
            // while the group is cleared.
            if (checkedId == -1) {
                return;
            }
            data.allowResurrection = checkedId == R.id.rb_allow_resurrection;
        });
    }

    private void applyResurrectionSelection() {
        if (data.leaveMicImmediatelyOnFail) {
            // When leave-mic is off the group shows no choice, but data.allowResurrection is kept
            // for when it is switched on again.
            rgResurrection.check(data.allowResurrection ? R.id.rb_allow_resurrection : R.id.rb_no_resurrection);
        } else {
            rgResurrection.clearCheck();
        }
    }

    public void onPickDuration() {
        if (getActivity() == null) {
            return;
        }
        ArrayList<String> titles = new ArrayList<>();
        // Each option is shown by its label; for example, "10", "90" and "120" give "10秒", "90秒"
        // and "2分钟". Non-numeric entries are skipped.
        for (String sec : data.durationOptionsSec) {
            try {
                titles.add(GiftChallengeSettingData.formatDurationSeconds(Integer.parseInt(sec)));
            } catch (NumberFormatException ignored) {
            }
        }
        // If no option parses, the current duration is offered as the only choice.
        if (titles.isEmpty()) {
            titles.add(GiftChallengeSettingData.formatDurationSeconds(data.roundDurationSeconds));
        }
        // The picker is started through the activity, so its result reaches this fragment only
        // through GiftChallengeSettingActivity.onActivityResult.
        GiftChallengeOptionPickerActivity.launch(getActivity(), REQ_PICK_DURATION,
                getString(R.string.gift_challenge_round_duration), titles, data.getRoundDurationText());
    }

    public void onPickScore() {
        showTargetScoreInputDialog();
    }

    private void showTargetScoreInputDialog() {
        if (getActivity() == null) {
            return;
        }
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_gift_challenge_target_score, null);
        EditText etScore = (EditText) dialogView.findViewById(R.id.et_target_score);
        // The field is prefilled only with a positive score, with the cursor placed at the end for
        // editing.
        if (data.targetScore > 0) {
            etScore.setText(String.valueOf(data.targetScore));
            etScore.setSelection(etScore.getText().length());
        }
        MMAlert.showViewDialog(getActivity(), getString(R.string.gift_challenge_input_target_score_title),
                dialogView, R.string.ok, R.string.cancel, which -> {
                    // OK applies the trimmed text; any other button only hides the keyboard.
                    if (which == MMAlert.MMAlertOK) {
                        applyTargetScoreInput(etScore.getText().toString().trim());
                    } else {
                        KShareUtil.hideSoftInputFromWindow(getActivity(), dialogView);
                    }
                });
    }

    private void applyTargetScoreInput(String input) {
        // Empty input shows the allowed range.
        if (TextUtils.isEmpty(input)) {
            showTargetScoreRangeToast();
            return;
        }
        try {
            // Text that is not an integer, including numbers too large for int such as
            // "99999999999", throws and shows the invalid-score toast instead.
            int score = Integer.parseInt(input);
            // With the default range 200..100000, "150" is rejected with the range toast and
            // "5000" is accepted.
            if (!isTargetScoreInRange(score)) {
                showTargetScoreRangeToast();
                return;
            }
            data.targetScore = score;
            tvTargetScore.setText(String.valueOf(score));
        } catch (NumberFormatException e) {
            KShareUtil.showToast(getContext(), getString(R.string.gift_challenge_invalid_score));
        }
    }

    private boolean isTargetScoreInRange(int score) {
        // Both bounds are inclusive.
        return score >= data.targetScoreMin && score <= data.targetScoreMax;
    }

    private void showTargetScoreRangeToast() {
        KShareUtil.showToast(getContext(),
                getString(R.string.gift_challenge_target_score_range, data.targetScoreMin, data.targetScoreMax));
    }

    public void onBackClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onConfirm() {
        // Reads the toggles and group into data first, so the request uses what is shown on
        // screen.
        syncUiToData();
        // Guards against a score that arrived outside the range, for example from room data with
        // different bounds.
        if (!isTargetScoreInRange(data.targetScore)) {
            showTargetScoreRangeToast();
            return;
        }
        // The request is built from data and given a listener; the two callbacks below handle its
        // outcome.
        GiftChallengeData request = new GiftChallengeData();
        request.init(data);
        request.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                // Nothing happens if the screen was closed while the request was pending.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (request.snapshot != null) {
                        // Only a reply that carries a snapshot is announced to other listeners as
                        // a config update.
                        EventBus.getDefault().post(GiftChallengeEvent.configUpdated(request.snapshot));
                    }
                    Intent intent = new Intent();
                    // data is returned serialized under RESULT_SETTINGS for callers that used
                    // launchForResult.
                    intent.putExtra(GiftChallengeSettingActivity.RESULT_SETTINGS, data);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }

            @Override
            public void onRequestFailed(RequestObj requestObj) {
                // Every error except errno -1000 is shown as a toast, using the application
                // context so that it works even after the activity is gone.
                if (requestObj != null && requestObj.getErrno() != -1000) {
                    KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), requestObj);
                }
            }
        });
    }

    private void syncUiToData() {
        data.loopChallenge = toggleLoopChallenge.isChecked();
        data.leaveMicImmediatelyOnFail = toggleLeaveMic.isChecked();
        // allowResurrection is read from the group only while leave-mic is on. If nothing is
        // checked, the id is -1 and the value becomes false.
        if (data.leaveMicImmediatelyOnFail) {
            data.allowResurrection = rgResurrection.getCheckedRadioButtonId() == R.id.rb_allow_resurrection;
        }
    }

    /**
     * Maps a label back to seconds by formatting each option and comparing; for example, "2分钟"
     * matches "120". The first match wins and -1 means no match.
     */
    private int parseSecondsFromOption(String formatted) {
        if (formatted == null) {
            return -1;
        }
        for (String sec : data.durationOptionsSec) {
            try {
                int seconds = Integer.parseInt(sec);
                if (GiftChallengeSettingData.formatDurationSeconds(seconds).equals(formatted)) {
                    return seconds;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String result = data.getStringExtra("result_selected");
        if (result == null) {
            return;
        }
        if (requestCode == REQ_PICK_DURATION) {
            int seconds = parseSecondsFromOption(result);
            if (seconds > 0) {
                this.data.roundDurationSeconds = seconds;
            }
            // The label is always shown, but roundDurationSeconds changes only when the label maps
            // back to a positive option.
            tvRoundDuration.setText(result);
        }
    }
}
