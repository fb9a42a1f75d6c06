/*
 * Drives a hidden panel that lets the user pick a recording mode from a radio group of up to four
 * buttons and switch a third-party echo on or off. The constructor binds views from the container
 * and wires the listeners. show() then re-syncs the checked button and the echo toggle from
 * RecordParams and ThirdEcho each time the panel appears. A user pick goes through setMod into
 * RecordParams and is reported to the OnModeSelected callback. lastCheckId and isFirstEchoCheck
 * are shared by the change listener, updateModCheck and cleanCheck, so that checks made by the
 * code are not treated as user choices.
 */
package cn.symetix.gallavia.record.realtime;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.songstudio.ThirdEcho;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class LatencyModViewController {
    public static final String TAG = LatencyModViewController.class.getSimpleName();

    /**
     * Raised before the code checks a button, so the next change event is swallowed instead of
     * writing a mode. It is lowered by that event, or when no stored mode matches any button.
     */
    private boolean isFirstEchoCheck = true;
    /**
     * Id of the button last seen by the change listener, or -1 for none. While it is set,
     * updateModCheck restores it instead of reading the stored modes.
     */
    private int lastCheckId = -1;

    RadioGroup mLatencyRadioGroup;

    View mClose;

    View mBottomView;

    ViewGroup thirdEchoLayout;

    TextView thirdEchoTv;

    MyToggleButtonRed thirdEchoButton;

    private Activity mActivity = null;
    private ViewGroup mContainer = null;


    private OnModeSelected modeSelected;
    private OnViewClick modeDismissed;


    /**
     * The container may be null; then nothing is bound and the view fields stay null, so show and
     * disShow do nothing and isShow reports false.
     */
    public LatencyModViewController(Activity activity, ViewGroup container) {
        super();

        this.mContainer = container;
        this.mActivity = activity;

        initView();
    }

    /**
     * Returns this so the setters can be chained after construction.
     */
    public LatencyModViewController setOnModeSelect(OnModeSelected mod) {
        this.modeSelected = mod;
        return this;
    }

    public LatencyModViewController setOnModeDismiss(OnViewClick dismiss){
        this.modeDismissed = dismiss;
        return this;
    }


    /**
     * Re-reads visibility, checked state and the echo toggle on every show, so the panel matches
     * the current RecordParams and ThirdEcho values each time it appears.
     */
    public LatencyModViewController show() {
        if (null != mContainer) {
            mContainer.setVisibility(View.VISIBLE);
            updateModCheck();
            updateThirdEchoStatus();
        }
        return this;
    }

    /**
     * Only hides the container; unlike the close button, it does not call the dismiss callback.
     */
    public LatencyModViewController disShow() {
        if (null != mContainer) {
            mContainer.setVisibility(View.GONE);
        }
        return this;
    }

    public boolean isShow() {
        return mContainer!=null && mContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Reports true when no group is bound, which matches the clickable state that
     * changeRadioBtn(true) sets during init.
     */
    public boolean isClickable() {
        if (mLatencyRadioGroup == null) {
            return true;
        }
        return this.mLatencyRadioGroup.isClickable();
    }

    /**
     * Sets both the group and each of the four buttons, because the group's own clickable flag
     * does not stop taps on its child buttons.
     */
    public void changeRadioBtn(boolean clickable) {
        if (mLatencyRadioGroup == null) {
            return;
        }
        this.mLatencyRadioGroup.setClickable(clickable);
        this.mLatencyRadioGroup.findViewById(R.id.latency_mod_1).setClickable(clickable);
        this.mLatencyRadioGroup.findViewById(R.id.latency_mod_2).setClickable(clickable);
        this.mLatencyRadioGroup.findViewById(R.id.latency_mod_3).setClickable(clickable);
        this.mLatencyRadioGroup.findViewById(R.id.latency_mod_4).setClickable(clickable);
    }

    private Activity getActivity() {
        return mActivity;
    }

    private String getString(int id) {
        return mActivity.getString(id);
    }

    private void initView() {
        if (null == mContainer) {
            return;
        }

        // Starts hidden; show() is what makes the panel visible.
        mContainer.setVisibility(View.GONE);
        // Binding fills the view fields from the container, and every step below uses them.
        ButterKnife.bind(this, mContainer);
        // A listener, even an empty one, marks the bottom view clickable, so taps on it are
        // consumed there instead of reaching views behind the panel.
        mBottomView.setOnClickListener(view->{
        });

        // Closing hides the container directly and, unlike disShow, notifies the dismiss callback.
        mClose.setOnClickListener(v->{
            mContainer.setVisibility(View.GONE);
            if (modeDismissed!=null) modeDismissed.onClick();
        });

        ThirdEcho.ThirdEchoType thirdEchoType = ThirdEcho.getThirdEchoType();
        // The echo row is shown, and its click handler attached, only for a known type other than
        // None.
        if (thirdEchoType == null || thirdEchoType == ThirdEcho.ThirdEchoType.None) {
            thirdEchoLayout.setVisibility(View.GONE);
        } else {
            thirdEchoLayout.setVisibility(View.VISIBLE);
            updateThirdEchoStatus();
            thirdEchoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the opposite of the state isChecked reports at click time.
                    // updateThirdEchoStatus then reloads the flag, so the button and its text
                    // follow the saved value.
                    ThirdEcho.saveThirdEchoOpenFlag(!thirdEchoButton.isChecked());
                    updateThirdEchoStatus();
                }
            });
        }

        int cnt = mLatencyRadioGroup.getChildCount();
        // Centres a 50dp button in an equal share of the screen width. Example: 1080px width, 4
        // children and 50dp = 150px give (270 - 150) / 2 = 60px on each side. cnt also counts
        // hidden buttons, and the group needs at least one child for the division.
        int margin = (UIUtil.getInstance().getmScreenWidth() / cnt - UIUtil.getInstance().dp2px(50.0F)) / 2;
        // Clamped so a narrow screen never produces negative margins.
        if (margin < 0) {
            margin = 0;
        }
        for (int i = 0; i < mLatencyRadioGroup.getChildCount(); i++) {
            View btn = mLatencyRadioGroup.getChildAt(i);
            // RadioGroup lays out as a LinearLayout, so its children's params can take this cast.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btn.getLayoutParams();
            param.leftMargin = margin;
            param.rightMargin = margin;
            btn.setLayoutParams(param);
        }

        mLatencyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (lastCheckId == checkedId) return;  // 如果当前设置 和上次设置同样 则返回
                lastCheckId = checkedId;
                ULog.d(TAG, "onChecked changed: " + checkedId + "; ");
                // The first event after init or cleanCheck comes from the code restoring the saved
                // mode. It is recorded in lastCheckId but does not write a mode, clear the default
                // flag or fire the callback.
                if (isFirstEchoCheck) {
                    isFirstEchoCheck = false;
                    return;
                }
                // Any real user pick marks the mode as no longer the default.
                SharedPreferencesUtil.setSimpleBoolean(KShareApplication.getInstance(), "is_default_mod", false);
                
                // In more mode, buttons 1 and 2 map to record modes 34 and 18; otherwise they map
                // to latency modes 32 and 16. Buttons 3 and 4 are visible only in more mode and
                // map to 36 and 20. An id of -1 from clearing matches no case and only leads to
                // the toast.
                switch (checkedId) {
                    case R.id.latency_mod_1:
                        if (isMoreMode()) {
                            setMod(34);
                        } else {
                            setMod(32, true, true);
                        }
                        break;
                    case R.id.latency_mod_2:
                        if (isMoreMode()) {
                            setMod(18);
                        } else {
                            setMod(16, true, true);
                        }
                        break;
                    case R.id.latency_mod_3:
                        setMod(36);
                        break;
                    case R.id.latency_mod_4:
                        setMod(20);
                        break;
                }
                showEchoToast();
            }
        });
        // isFirstEchoCheck is raised right before updateModCheck checks the stored mode, so that
        // check is not taken as a user pick.
        changeRadioBtn(true);
        isFirstEchoCheck = true;
        updateModCheck();
    }

    /**
     * Builds a single toast from the echo state plus a mode label; if none of the three echo flags
     * is set, nothing is shown. The label is the normal-mode string whenever isLowLatency() is
     * false.
     */
    private void showEchoToast() {
        String mod = getString(R.string.latency_mod);
        if (!RecordParams.getInstance().isLowLatency()) {
            mod = getString(R.string.normal_mod);
        }
        if (RecordParams.getInstance().isEchoAc()) {
            Toaster.showLongToast(getString(R.string.gallavia_echo_tips) + ", " + mod);
        } else if (RecordParams.getInstance().isNoEcho()) {
            Toaster.showLongToast(getString(R.string.close_echo_tips) + ", " + mod);
        } else if (RecordParams.getInstance().isEchoSelf()) {
            Toaster.showLongToast(getString(R.string.self_echo_tips) + ", " + mod);
        }
    }

    /**
     * Pushes the saved flag into both the toggle and its caption, so it can be called after any
     * change to resync them.
     */
    private void updateThirdEchoStatus() {
        boolean isOpen = ThirdEcho.getThirdEchoOpenFlag();
        thirdEchoButton.setChecked(isOpen);
        if (isOpen) {
            thirdEchoTv.setText(R.string.third_echo_open_text);
        } else {
            thirdEchoTv.setText(R.string.third_echo_close_text);
        }
    }

    /**
     * The flag is raised first, so any change event the clear raises is swallowed instead of
     * writing a mode. Resetting lastCheckId to -1 makes the next updateModCheck choose from
     * RecordParams again.
     */
    public void cleanCheck() {
        if (mLatencyRadioGroup != null) {
            isFirstEchoCheck = true;
            mLatencyRadioGroup.clearCheck();
            lastCheckId = -1;
        }
    }

    /**
     * Read from RecordParams on every call, so each show re-evaluates which buttons appear and
     * which mapping the listener uses.
     */
    private boolean isMoreMode() {
        return RecordParams.getInstance().isCanControlEcho();
    }

    /**
     * Missing ids, or views that are not RadioButtons, are skipped silently by the catch.
     */
    private void setRadioItemText(int id, String str) {
        try {
            RadioButton btn = (RadioButton) mLatencyRadioGroup.findViewById(id);
            btn.setText(str);
        } catch (Exception e) {

        }
    }

    /**
     * In normal mode, buttons 3 and 4 are hidden and buttons 1 and 2 are relabelled. A remembered
     * lastCheckId wins; otherwise the stored value picks the button. For example, record mode 18
     * in more mode checks button 2, and latency mode 32 in normal mode checks button 1.
     */
    private void updateModCheck() {
        ULog.d(TAG, "updateModCheck: " + lastCheckId + "; mod: " + RecordParams.getInstance().getRecordMod());
        if (isMoreMode()) {
            mLatencyRadioGroup.findViewById(R.id.latency_mod_3).setVisibility(View.VISIBLE);
            mLatencyRadioGroup.findViewById(R.id.latency_mod_4).setVisibility(View.VISIBLE);
        } else {
            mLatencyRadioGroup.findViewById(R.id.latency_mod_3).setVisibility(View.GONE);
            mLatencyRadioGroup.findViewById(R.id.latency_mod_4).setVisibility(View.GONE);
            setRadioItemText(R.id.latency_mod_1, getString(R.string.low_latency));
            setRadioItemText(R.id.latency_mod_2, getString(R.string.high_latency));
        }

        if (lastCheckId != -1) {
            mLatencyRadioGroup.check(lastCheckId);
        } else {
            if (isMoreMode()) { // 走更多K歌模式
                switch (RecordParams.getInstance().getRecordMod()) {
                    case 34:
                        mLatencyRadioGroup.check(R.id.latency_mod_1);
                        break;
                    case 18:
                        mLatencyRadioGroup.check(R.id.latency_mod_2);
                        break;
                    case 36:
                        mLatencyRadioGroup.check(R.id.latency_mod_3);
                        break;
                    case 20:
                        mLatencyRadioGroup.check(R.id.latency_mod_4);
                        break;
                    // With no match nothing is checked, so no restoring event will arrive. The
                    // flag is lowered so the user's first pick is not swallowed.
                    default:
                        mLatencyRadioGroup.clearCheck();
                        isFirstEchoCheck = false;
                        break;
                }
            } else {
                ULog.d(TAG, "getLatencyMod: " + RecordParams.getInstance().getLatencyMod() + "; 32; 16");
                switch (RecordParams.getInstance().getLatencyMod()) {
                    case 32:
                        mLatencyRadioGroup.check(R.id.latency_mod_1);
                        break;
                    case 16:
                        mLatencyRadioGroup.check(R.id.latency_mod_2);
                        break;
                    // Same fallback for latency values other than 32 and 16.
                    default:
                        mLatencyRadioGroup.clearCheck();
                        isFirstEchoCheck = false;
                        break;
                }
            }
        }
    }

    /**
     * Record-mode form that always reports the mode to the callback.
     */
    private void setMod(int mod) {
        setMod(mod, false, true);
    }

    /**
     * isLatency chooses which RecordParams setter receives mod. val gates the OnModeSelected
     * callback, and both callers pass true.
     */
    private void setMod(int mod, boolean isLatency, boolean val) {
        if (isLatency) {
            RecordParams.getInstance().setLatencyMode(mod);
        } else {
            RecordParams.getInstance().setRecordMod(mod);
        }
        ULog.d(TAG, "echoAC: " + RecordParams.getInstance().isEchoAc() + "; set: " + PreferencesUtils.loadPrefBoolean(getActivity(), "record_echo_new_v3", false));
        if (val && modeSelected != null)
            modeSelected.onModeSelected(mod);
    }


    /**
     * Receives the raw number written by setMod, such as 34 or 32.
     */
    public interface OnModeSelected {
        void onModeSelected(int mode);
    }

    /**
     * Fired only by the close button.
     */
    public interface OnViewClick {
        void onClick();
    }

}
