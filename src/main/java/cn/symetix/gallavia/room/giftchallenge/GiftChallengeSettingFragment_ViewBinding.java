/*
 * Connects the settings fragment's fields to views in the inflated layout, wires four clicks to
 * its methods, and lets unbind undo both. The constructor runs when the fragment calls
 * ButterKnife.bind in onCreateView, so every field is set before onViewCreated reads it. Each
 * clickable view is kept in a field only so that unbind can detach its listener.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

public class GiftChallengeSettingFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; set to null by unbind, which is how a second unbind is detected.
     */
    private GiftChallengeSettingFragment target;

    private View view2131296560;
    private View view2131299495;
    private View view2131299507;
    private View view2131297692;

    public GiftChallengeSettingFragment_ViewBinding(GiftChallengeSettingFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails at bind time when the id is missing from the layout or the
        // view has another class, so a renamed id shows up at once instead of as a later null
        // field.
        target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
        target.rlLoopChallenge = Utils.findRequiredViewAsType(source, R.id.rl_loop_challenge, "field 'rlLoopChallenge'", RelativeLayout.class);
        target.toggleLoopChallenge = Utils.findRequiredViewAsType(source, R.id.toggle_loop_challenge, "field 'toggleLoopChallenge'", MyToggleButtonRed.class);
        target.tvRoundDuration = Utils.findRequiredViewAsType(source, R.id.tv_round_duration, "field 'tvRoundDuration'", TextView.class);
        target.tvTargetScore = Utils.findRequiredViewAsType(source, R.id.tv_target_score, "field 'tvTargetScore'", TextView.class);
        target.rlLeaveMicOnFail = Utils.findRequiredViewAsType(source, R.id.rl_leave_mic_on_fail, "field 'rlLeaveMicOnFail'", RelativeLayout.class);
        target.toggleLeaveMic = Utils.findRequiredViewAsType(source, R.id.toggle_leave_mic, "field 'toggleLeaveMic'", MyToggleButtonRed.class);
        target.rgResurrection = Utils.findRequiredViewAsType(source, R.id.rg_resurrection, "field 'rgResurrection'", RadioGroup.class);
        // The confirm button is both a field and a click target, so it is looked up once, stored,
        // and then cast.
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onConfirm'");
        target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
        view2131296560 = view;
        // ButterKnife's DebouncingOnClickListener drops clicks that follow each other too closely,
        // which keeps a quick double tap from running onConfirm twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onConfirm();
            }
        });
        // The duration row, the score row and back only receive click listeners and are never
        // stored on the fragment.
        view = Utils.findRequiredView(source, R.id.rl_round_duration, "method 'onPickDuration'");
        view2131299495 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onPickDuration();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_target_score, "method 'onPickScore'");
        view2131299507 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onPickScore();
            }
        });
        view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
        view2131297692 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        GiftChallengeSettingFragment t = target;
        // A second unbind throws instead of silently doing nothing.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Fields are cleared so the fragment holds no views after teardown.
        t.headTitle = null;
        t.rlLoopChallenge = null;
        t.toggleLoopChallenge = null;
        t.tvRoundDuration = null;
        t.tvTargetScore = null;
        t.rlLeaveMicOnFail = null;
        t.toggleLeaveMic = null;
        t.rgResurrection = null;
        t.btnConfirm = null;

        // Listeners are removed so the views no longer reference the fragment.
        view2131296560.setOnClickListener(null);
        view2131296560 = null;
        view2131299495.setOnClickListener(null);
        view2131299495 = null;
        view2131299507.setOnClickListener(null);
        view2131299507 = null;
        view2131297692.setOnClickListener(null);
        view2131297692 = null;
    }
}
