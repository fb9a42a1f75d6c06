/*
 * Lets a room owner configure a treasure-box draw: the entry gift and its count, the prize gift
 * and its count, and an optional grand prize. The stored BoxSet for the current account is loaded
 * when the view is created, and restoreUI shows it on screen. Gift pickers and the number pad
 * write into that same object, and validCheck enables the start button only when every required
 * field is filled. On confirm, boxSet.start() sends the settings. Its listener saves them,
 * broadcasts a refresh and closes the activity, or re-enables the button on failure.
 */
package cn.symetix.gallavia.room.box.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.input.input.NumberInputFragment;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.BoxSet;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.widget.MMAlert;

public class BoxSettingFragment extends BaseFragment {
    private String rid;

    /**
     * Set just before a gift dialog is shown, so onGiftSelect knows which field the picked gift
     * fills; both dialogs report through the same callback.
     */
    private GiftSelectType giftSelectType;
    /**
     * Set by onClick before the number pad opens, so the shared input listener writes to the
     * matching count.
     */
    private NumberInputType numberInputType;

    private SendGiftBottomDialog entryDialog;
    /**
     * Shared by the prize and grand-prize rows; giftSelectType decides which of the two a
     * selection updates.
     */
    private SendGiftBottomDialog prizeDialog;
    private NumberInputFragment numberInputFragment;

    @BindView(R.id.head_title)
    public TextView head_title;

    @BindView(R.id.tv_gift)
    public TextView tv_gift;
    @BindView(R.id.tv_gift_count)
    public TextView tv_gift_count;
    @BindView(R.id.tv_prize_gift)
    public TextView tv_prize_gift; // 抽奖礼物
    @BindView(R.id.tv_prize_gift_count)
    public TextView tv_prize_gift_count; // 抽奖礼物数

    @BindView(R.id.rl_special_gift)
    public View rl_special_gift;
    @BindView(R.id.switch_special_gift)
    public CheckBox switch_special_gift; // 开启特等奖开关
    @BindView(R.id.tv_special_gift)
    public TextView tv_special_gift; // 特等奖礼物

    @BindView(R.id.btn_start)
    public TextView btn_start;

    /**
     * The room id goes into the arguments bundle rather than a constructor, so the framework
     * restores it when it recreates the fragment.
     */
    public static BoxSettingFragment getInstance(String rid) {
        Bundle param = new Bundle();
        param.putString("rid", rid);
        return (BoxSettingFragment) Fragment.instantiate(KShareApplication.getInstance(),
                BoxSettingFragment.class.getName(), param);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // ButterKnife.bind must come before initBoxSet, because validCheck inside it calls
        // btn_start.setEnabled. initBoxSet must in turn come before the dialog builders, which
        // read rid.
        View inflate = inflater.inflate(R.layout.frag_setting_box, null);
        ButterKnife.bind(this, inflate);
        initBoxSet();
        prepareInput();
        initEntryGiftDialog();
        initGiftDialog();
        return inflate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        head_title.setText("宝箱抽奖设置");
        // Runs after onCreateView has replaced boxSet with the stored settings, so the views
        // reflect the saved configuration rather than blank defaults.
        restoreUI();
    }


    /**
     * Starts as an empty object but is replaced in initBoxSet by the one stored for the current
     * account's uid; every UI handler mutates this single instance.
     */
    BoxSet boxSet = new BoxSet();
    private void initBoxSet() {
        if (getArguments() != null) {
            rid = getArguments().getString("rid");
        }
        boxSet = ISp.BaseSp.getSp(getContext(), GiftSp.class).getBoxSet(Session.getCurrentAccount().uid);
        // The stored settings may belong to an earlier room, so the rid from the arguments always
        // overwrites it before the request can be sent.
        boxSet.rid = rid;
        boxSet.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {
                // The request can finish after the user has left, so the activity is checked
                // before toasting, saving or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toaster.showShortToast("配置成功");
                    // Saving happens only on success, so a failed start leaves the previously
                    // stored configuration unchanged.
                    ISp.BaseSp.getSp(getContext(), GiftSp.class).saveBoxSet(Session.getCurrentAccount().uid, boxSet);
                    getActivity().sendBroadcast(new Intent("BROADCAST_GIFT_DIALOG_REFRESH"));
                    getActivity().finish();
                }
            }

            @Override
            public void onRequestFailed(RequestObj rObj) {
                // With a server message, the user sees it in a single-button alert, and the button
                // is re-enabled whether the alert is confirmed or dismissed. Without a message,
                // the button is re-enabled at once.
                if(rObj.getErrObj() != null && !TextUtils.isEmpty(rObj.getErrObj().mErrorMsg)) {
                    Runnable complete = () -> btn_start.setEnabled(true);
                    showAlert(R.string.tip, rObj.getErrObj().mErrorMsg, R.string.ok, complete, complete);
                } else {
                    btn_start.setEnabled(true);
                }
            }
        });
        validCheck();
    }

    private void prepareInput() {
        numberInputFragment = NumberInputFragment.getInstance();
        // Presumably allows an empty entry. The listener below still receives a number and writes
        // it straight into the BoxSet.
        numberInputFragment.setBlankEnable(true);
        numberInputFragment.setInputListener(number -> {
            // Whichever row was tapped last decides the target. For example, after tapping
            // rl_prize_count, entering 5 sets prizecount to 5 and shows "5".
            switch (numberInputType) {
                case GIFT_COUNT:
                    tv_gift_count.setText(String.valueOf(number));
                    boxSet.giftcount = number;
                    break;
                case PRIZE_COUNT:
                    tv_prize_gift_count.setText(String.valueOf(number));
                    boxSet.prizecount = number;
                    break;
            }
            validCheck();
        });
        // Attaches the number pad to the R.id.fl_input container through the child fragment
        // manager, so its lifetime follows this fragment.
        numberInputFragment.prepare(getChildFragmentManager(), R.id.fl_input);
    }

    @OnClick({R.id.rl_gift, R.id.rl_gift_count, R.id.rl_prize_gift, R.id.rl_prize_count,
            R.id.rl_special_gift_switch, R.id.rl_special_gift, R.id.btn_start})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                ULog.out("boxset:" + boxSet);
                // Disabled before the confirmation appears so repeated taps cannot queue several
                // starts. Only the cancel path or the request failure handler turns it back on.
                btn_start.setEnabled(false);
                showAlert(R.string.tip, R.string.box_game_setting_tip, R.string.ok, R.string.cancel,
                        () -> boxSet.start(),() -> btn_start.setEnabled(true));
                break;
            case R.id.rl_gift:
                giftSelectType = GiftSelectType.GIFT;
                entryDialog.show();
                break;
            case R.id.rl_gift_count:
                numberInputType = NumberInputType.GIFT_COUNT;
                // The current label text is passed as the starting value, so editing begins from
                // the shown count.
                showInput(tv_gift_count.getText().toString(), getString(R.string.box_game_setting_hint_gift));
                break;
            case R.id.rl_prize_gift:
                giftSelectType = GiftSelectType.PRIZE_GIFT;
                prizeDialog.show();
                break;
            case R.id.rl_prize_count:
                numberInputType = NumberInputType.PRIZE_COUNT;
                showInput(tv_prize_gift_count.getText().toString(), getString(R.string.box_game_setting_hint_prize));
                break;
            case R.id.rl_special_gift_switch:
                // The whole row toggles the checkbox by hand. The BoxSet flag and the visibility
                // of the grand-prize row follow the new checked state.
                switch_special_gift.setChecked(!switch_special_gift.isChecked());
                boxSet.hasGrandPrize = switch_special_gift.isChecked();
                rl_special_gift.setVisibility(switch_special_gift.isChecked() ? View.VISIBLE : View.GONE);
                validCheck();
                break;
            case R.id.rl_special_gift:
                giftSelectType = GiftSelectType.SPECIAL_PRIZE_GIFT;
                prizeDialog.show();
                break;
        }
    }

    private void showInput(String text, String hint) {
        // show() runs before setText; the text and hint are applied to the pad after it is
        // displayed.
        numberInputFragment.show();
        numberInputFragment.setText(text, hint);
    }

    /**
     * 门票礼物选择dialog
     */
    private void initEntryGiftDialog() {
        // rid must already be set by initBoxSet, since it is copied into the dialog here.
        entryDialog = new SendGiftBottomDialog.Builder(getActivity())
                .setFrom(SendGiftBottomDialog.FROM.BOX_SETTING)
                .setBoxType(SendGiftBottomDialog.BoxType.ENTRY)
                .setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE
                        : SendGiftBottomDialog.Theme.BLACK)
                .setRid(rid)
                .setGiftSelectListener(gift -> onGiftSelect(gift)).build();
    }

    /**
     * 奖品礼物和特等奖礼物选择dialog
     */
    private void initGiftDialog() {
        prizeDialog = new SendGiftBottomDialog.Builder(getActivity())
                .setFrom(SendGiftBottomDialog.FROM.BOX_SETTING)
                .setBoxType(SendGiftBottomDialog.BoxType.PRIZE)
                .setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE
                        : SendGiftBottomDialog.Theme.BLACK)
                .setRid(rid)
                .setGiftSelectListener(gift -> onGiftSelect(gift)).build();
    }

    final void onGiftSelect(Gift gift) {
        // Builds the label from the gift name followed by its display value in parentheses. The
        // same string is stored as the *Name field, so restoreUI can show it later without looking
        // the gift up again.
        String desc = gift.name + "(" + gift.mShowValue + "爱币)";
        switch (giftSelectType) {
            case GIFT:
                tv_gift.setText(desc);
                boxSet.entrygift = gift.gid;
                boxSet.entrygiftName = desc;
                break;
            case PRIZE_GIFT:
                tv_prize_gift.setText(desc);
                boxSet.prize = gift.gid;
                boxSet.prizeName = desc;
                break;
            case SPECIAL_PRIZE_GIFT:
                tv_special_gift.setText(desc);
                boxSet.grandprize = gift.gid;
                boxSet.grandprizeName = desc;
                break;
        }

        validCheck();
    }

    private void restoreUI() {
        // The name is restored only when a gift id exists, so an empty stored id leaves the label
        // as the layout defines it.
        if(!TextUtils.isEmpty(boxSet.entrygift)) {
            tv_gift.setText(boxSet.entrygiftName);
        }
        // Counts are always written, so a fresh configuration shows "0"; validCheck treats that as
        // not yet set.
        tv_gift_count.setText(String.valueOf(boxSet.giftcount));

        if(!TextUtils.isEmpty(boxSet.prize)) {
            tv_prize_gift.setText(boxSet.prizeName);
        }
        tv_prize_gift_count.setText(String.valueOf(boxSet.prizecount));

        // The checkbox and the row visibility are set explicitly in both branches, so they always
        // match the stored flag no matter how the layout starts.
        if (boxSet.hasGrandPrize) {
            switch_special_gift.setChecked(true);
            rl_special_gift.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(boxSet.grandprize)) {
                tv_special_gift.setText(boxSet.grandprizeName);
            }
        } else {
            switch_special_gift.setChecked(false);
            rl_special_gift.setVisibility(View.GONE);
        }
    }

    /**
     * 验证当前设置是否有效
     */
    private void validCheck() {
        boolean valid = true;

        if (boxSet == null) {
            valid = false;
        } else {
            // Every field needed to start must be present. For example, with the grand-prize
            // switch on but no grand-prize gift picked, the last clause makes valid false and the
            // button stays disabled.
            if (TextUtils.isEmpty(boxSet.rid) ||
                    TextUtils.isEmpty(boxSet.entrygift) ||
                    boxSet.giftcount == 0 ||
                    TextUtils.isEmpty(boxSet.prize) ||
                    boxSet.prizecount == 0 ||
                    (boxSet.hasGrandPrize && TextUtils.isEmpty(boxSet.grandprize))) {
                valid = false;
            }
        }

        btn_start.setEnabled(valid);
    }

    private enum GiftSelectType {
        GIFT,
        PRIZE_GIFT,
        SPECIAL_PRIZE_GIFT
    }

    private enum NumberInputType {
        GIFT_COUNT,
        PRIZE_COUNT
    }

    private void showAlert(int titleId, int msgId, int rightTxt, int leftTxt, Runnable pButton,
                           Runnable nButton) {
        // A titleId of 0 means no title. The same convention applies in the single-button overload
        // below.
        String title = titleId == 0 ? null : getString(titleId);
        Dialog dialog = MMAlert
                .showMyAlertDialog(getActivity(), title,
                        getString(msgId), rightTxt, leftTxt,
                        whichButton -> {
                            // The code treats code 102 as confirm and anything else as cancel.
                            switch (whichButton) {
                                case 102: // confirm
                                    if (pButton != null) {
                                        pButton.run();
                                    }
                                    break;
                                default: // cancel
                                    if (nButton != null) {
                                        nButton.run();
                                    }
                                    break;
                            }
                        });
        // Dismissing by back press or an outside tap runs the same negative action, so btn_start
        // is not left disabled.
        dialog.setOnCancelListener(di -> {
            if (nButton != null) {
                nButton.run();
            }
        });
    }


    /**
     * Single-button variant used for server error messages. Confirm and cancel both map to
     * runnables, so the caller can restore UI state on either path.
     */
    final void showAlert(int titleId, final String msg, int confirmTxt, Runnable runnable,
                         Runnable cancelRun) {
        String title = titleId == 0 ? null : getString(titleId);
        Dialog dialog = MMAlert
                .showSingleBtnAlertDialog(getActivity(), title, msg, confirmTxt,
                        whichButton -> {
                            switch (whichButton) {
                                case 102: // confirm
                                    if (runnable != null) {
                                        runnable.run();
                                    }
                                    break;
                                default: // cancel
                                    if (cancelRun != null) {
                                        cancelRun.run();
                                    }
                                    break;
                            }
                        });
        dialog.setOnCancelListener(di -> {
            if (cancelRun != null) {
                cancelRun.run();
            }
        });
    }

    @OnClick(R.id.head_back)
    public void onBackClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The gift dialogs were built against the activity, so they are released here together
        // with the fragment.
        entryDialog.destroy();
        prizeDialog.destroy();
    }

}
