/*
 * Lets the user configure a box draw before it starts: an entry gift and its count, a prize gift
 * and its count, and an optional grand prize, all held in one BoxSet. On creation the BoxSet is
 * loaded from GiftSp for the current uid and given this room's rid. It also gets a request
 * listener that, on success, saves the set back, broadcasts a refresh and closes the activity.
 * Gifts are picked through SendGiftBottomDialogs and counts through one shared
 * NumberInputFragment; enum fields record which slot the next result fills. After every change
 * validCheck enables the start button only when all required values are set.
 */
package cn.symetix.gallavia.room.game.box;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.input.input.NumberInputFragment;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.BoxSet;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

public class BoxSettingFragment extends BaseFragment {

    public TextView head_title;
    public TextView tv_gift, tv_gift_count, tv_prize_gift_count, tv_special_gift, tv_prize_gift;
    public CheckBox switch_special_gift;
    public TextView btn_start;

    /**
     * Holds the grand-prize picker row; it is visible only while the grand-prize switch is on.
     */
    public View rl_special_gift;

    /**
     * This instance is replaced in initBoxSet by the stored set for the current account, so the
     * initial value lasts only until onCreateView.
     */
    private BoxSet boxSet = new BoxSet();

    /**
     * entryDialog is built once in onCreateView, while prizeDialog is rebuilt on every prize pick
     * so it uses the currently selected gift type.
     */
    private SendGiftBottomDialog entryDialog,prizeDialog;
    private String rid;

    /**
     * Passing rid through the arguments bundle lets it survive when the framework recreates the
     * fragment with its no-argument constructor.
     */
    public static BoxSettingFragment getInstance(String rid) {
        Bundle args = new Bundle();

        args.putString("rid", rid);
        BoxSettingFragment fragment = (BoxSettingFragment) Fragment.instantiate(KShareApplication.getInstance(), BoxSettingFragment.class.getName(), args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout params are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.frag_setting_box, null);
        ButterKnife.bind(this, view);
        if (getArguments() != null) {
            rid = getArguments().getString("rid");
        }
        // initBoxSet ends in validCheck, which touches btn_start, so it must run after binding;
        // the entry dialog must exist before onGiftSelect reads its pay model.
        initBoxSet();
        prepareInput();
        initEntryGiftDialog();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        head_title.setText("宝箱抽奖设置");
        // Runs here, once the views exist, to copy the loaded BoxSet values into them.
        restoreUI();
    }

    private void initBoxSet(){
        // The cached list is used only as one condition for restoring the selected gift type
        // below.
        GiftList boxList = GiftUtils.getBoxGiftEnterCachedGiftList();

        GiftSp baseSp = ISp.BaseSp.getSp(getContext(), GiftSp.class);
        boxSet = baseSp.getBoxSet(Session.getCurrentAccount().uid);
        // Whatever rid was stored is overwritten with this fragment's rid, which validCheck
        // requires to be non-empty.
        boxSet.rid = rid;
        boxSet.setListener(new SimpleRequestListener() {
            // The set is persisted only after the server accepts it, so the saved configuration is
            // always the last successful one.
            @Override
            public void onRequestFinished(RequestObj request) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                Toaster.showShortToast("配置成功");
                final GiftSp baseSp = ISp.BaseSp.getSp(getContext(), GiftSp.class);
                baseSp.saveBoxSet(Session.getCurrentAccount().uid, boxSet);
                getActivity().sendBroadcast(new Intent("BROADCAST_GIFT_DIALOG_REFRESH"));
                getActivity().finish();
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if(request.getErrObj() == null || TextUtils.isEmpty(request.getErrObj().mErrorMsg)){
                    btn_start.setEnabled(true);
                    return;
                }

                final Runnable runnable = () -> btn_start.setEnabled(true);
                showAlert(R.string.tip, request.getErrObj().mErrorMsg, R.string.ok , runnable, runnable);
            }
        });

        // Sets the button state from the loaded values before any text is shown.
        validCheck();

        // If a stored entry gift exists, this restores its type so the prize pickers work without
        // reselecting it; for example, a stored gifttype of "" becomes "0" and picks the third
        // label, while "1" picks the first.
        if(TextUtils.isEmpty(mSeleGiftType) && boxList != null && !TextUtils.isEmpty(boxSet.entrygift)){
            mSeleGiftType = TextUtils.isEmpty(boxSet.gifttype) ? "0" : boxSet.gifttype;
            suffix = "1".equals(mSeleGiftType) ? "钻石" : "2".equals(mSeleGiftType) ? "星星" : "爱币";
        }
    }

    /**
     * One input panel serves both count rows; numberInputType must be set before showInput so the
     * listener knows which count to update.
     */
    private NumberInputFragment numberInputFragment;
    private enum NumberInputType {
        GIFT_COUNT, PRIZE_COUNT
    }
    private NumberInputType numberInputType;
    private void prepareInput() {
        numberInputFragment = NumberInputFragment.getInstance();
        numberInputFragment.setBlankEnable(true);
        // For example, entering 5 while numberInputType is GIFT_COUNT shows "5" in tv_gift_count
        // and sets boxSet.giftcount to 5.
        numberInputFragment.setInputListener(giftcount -> {
            switch (numberInputType) {
                case GIFT_COUNT:
                    tv_gift_count.setText(String.valueOf(giftcount));
                    boxSet.giftcount = giftcount;
                    break;
                case PRIZE_COUNT:
                    tv_prize_gift_count.setText(String.valueOf(giftcount));
                    boxSet.prizecount = giftcount;
                    break;
            }

            validCheck();
        });

        // Attaches the input panel into input_fragment_panel through the child fragment manager.
        numberInputFragment.prepare(getChildFragmentManager(), R.id.input_fragment_panel);
    }

    @OnClick({R.id.btn_start, R.id.rl_gift, R.id.rl_gift_count, R.id.rl_prize_gift, R.id.rl_prize_count, R.id.rl_special_gift, R.id.rl_special_gift_switch})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                ULog.out("boxset:" + boxSet);
                // Start is disabled before the confirmation shows, so repeated taps cannot send
                // twice. OK calls boxSet.start(), while cancel re-enables the button; after that,
                // the request listener decides the button's state.
                btn_start.setEnabled(false);
                showAlert(R.string.tip, R.string.box_game_setting_tip, R.string.ok, R.string.cancel, () -> boxSet.start(), () -> btn_start.setEnabled(true));
                break;
            case R.id.rl_gift:
                // giftSelectType must be set before either dialog opens, because both route their
                // selection into the shared onGiftSelect.
                giftSelectType = GiftSelectType.GIFT;
                entryDialog.show();
                break;
            case R.id.rl_gift_count:
                numberInputType = NumberInputType.GIFT_COUNT;
                showInput(tv_gift_count.getText().toString(), getString(R.string.box_game_setting_hint_gift));
                break;
            case R.id.rl_prize_gift:
                // The prize dialogs are built with mSeleGiftType, so they are blocked until an
                // entry gift has set it.
                if(TextUtils.isEmpty(mSeleGiftType)){
                    ToastUtils.show(getActivity(), "请先选择宝箱入场礼物");
                    return;
                }
                giftSelectType = GiftSelectType.PRIZE_GIFT;
                showPrizeDialog();
                break;
            case R.id.rl_prize_count:
                numberInputType = NumberInputType.PRIZE_COUNT;
                showInput(tv_prize_gift_count.getText().toString(), getString(R.string.box_game_setting_hint_prize));
                break;
            case R.id.rl_special_gift:
                if(TextUtils.isEmpty(mSeleGiftType)){
                    ToastUtils.show(getActivity(), "请先选择宝箱入场礼物");
                    return;
                }
                giftSelectType = GiftSelectType.SPECIAL_PRIZE_GIFT;
                showPrizeDialog();
                break;
            case R.id.rl_special_gift_switch:
                // The row click flips the checkbox itself. Turning it off leaves any chosen
                // grandprize in boxSet, but validCheck then ignores it.
                switch_special_gift.setChecked(!switch_special_gift.isChecked());
                boxSet.hasGrandPrize = switch_special_gift.isChecked();
                rl_special_gift.setVisibility(switch_special_gift.isChecked() ? View.VISIBLE : View.GONE);
                validCheck();
                break;
        }
    }

    private enum GiftSelectType {
        GIFT, PRIZE_GIFT, SPECIAL_PRIZE_GIFT
    }

    private GiftSelectType giftSelectType;
    /**
     * Holds the entry gift's type as "0", "1" or "2"; while it is empty, no entry gift has been
     * chosen or restored.
     */
    private String mSeleGiftType;

    private void showPrizeDialog(){
        prizeDialog = new SendGiftBottomDialog.Builder(getActivity())
                .setFrom(SendGiftBottomDialog.FROM.BOX_SETTING)
                .setBoxType(SendGiftBottomDialog.BoxType.PRIZE)
                .setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK)
                .setRid(rid)
                .setGifttype(mSeleGiftType)
                .setGiftSelectListener(gift -> onGiftSelect(gift))
                .build();
        prizeDialog.show();
    }

    private void showInput(String value, String hit) {
        numberInputFragment.show();
        numberInputFragment.setText(value, hit);
    }

    private void initEntryGiftDialog() {
        this.entryDialog = new SendGiftBottomDialog.Builder(getActivity())
                .setFrom(SendGiftBottomDialog.FROM.BOX_SETTING)
                .setBoxType(SendGiftBottomDialog.BoxType.ENTRY)
                .setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK)
                .setRid(rid)
                .setGiftSelectListener(gift -> onGiftSelect(gift))
                .build();
    }

    /**
     * The currency label appended to every gift name shown here; it is set when the entry gift is
     * chosen or restored.
     */
    String suffix = "爱币";

    private void onGiftSelect(Gift gift) {
        String cost = null;
        switch (giftSelectType) {
            case GIFT:
                // Choosing a new entry gift clears both prize selections, so they must be picked
                // again under the new gift type.
                boxSet.entrygift = gift.gid;
                tv_prize_gift.setText("");
                boxSet.prize = "";
                boxSet.prizeName = "";
                tv_special_gift.setText("");
                boxSet.grandprize = "";
                boxSet.grandprizeName = "";
                if("1".equals(gift.gifttype)){
                    //钻石
                    suffix = "钻石";
                    mSeleGiftType = "1";
                    cost = gift.mShowValue;
                }else if("2".equals(gift.gifttype)){
                    //星星
                    suffix = "星星";
                    mSeleGiftType = "2";
                    cost = gift.mShowValue;
                }else {
                    //爱币
                    SendGiftBottomDialog.AiBiGiftPayModel model = entryDialog.getAiBiCurPayModel();
                    if(model == SendGiftBottomDialog.AiBiGiftPayModel.Aibi){
                        //爱币
                        suffix = "爱币";
                        mSeleGiftType = "0";
                        cost = gift.mShowValue;
                    }else if(model == SendGiftBottomDialog.AiBiGiftPayModel.Star) {
                        //星星
                        suffix = "星星";
                        mSeleGiftType = "2";
                        cost = gift.star_abbr;
                    }
                }
                String giftName = gift.name + "(" + cost + suffix + ")";
                tv_gift.setText(giftName);
                boxSet.entrygiftName = giftName;
                boxSet.gifttype = mSeleGiftType;
                break;
            case PRIZE_GIFT:
                // Prize names use mShowValue with the entry gift's suffix, never star_abbr.
                giftName = gift.name + "(" + gift.mShowValue + suffix + ")";
                tv_prize_gift.setText(giftName);
                boxSet.prize = gift.gid;
                boxSet.prizeName = giftName;
                break;
            case SPECIAL_PRIZE_GIFT:
                giftName = gift.name + "(" + gift.mShowValue + suffix + ")";
                tv_special_gift.setText(giftName);
                boxSet.grandprize = gift.gid;
                boxSet.grandprizeName = giftName;
                break;
        }

        validCheck();
    }

    private void restoreUI(){
        if (!TextUtils.isEmpty(boxSet.entrygift)) {
            tv_gift.setText(boxSet.entrygiftName);
        }

        // Counts are always written out, so an unset count shows "0"; gift names are shown only
        // when their ids are set.
        tv_gift_count.setText(String.valueOf(boxSet.giftcount));

        if (!TextUtils.isEmpty(boxSet.prize)) {
            tv_prize_gift.setText(boxSet.prizeName);
        }

        tv_prize_gift_count.setText(String.valueOf(boxSet.prizecount));

        if (boxSet.hasGrandPrize) {
            switch_special_gift.setChecked(true);
            rl_special_gift.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(boxSet.grandprize)) {
                tv_special_gift.setText(boxSet.grandprizeName);
            }
        } else {
            switch_special_gift.setChecked(false);
            rl_special_gift.setVisibility(View.GONE);
        }
    }

    private void validCheck() {
        // Start is allowed only with a rid, an entry gift, both counts non-zero, a prize, and a
        // grand prize whenever the switch is on; for example, hasGrandPrize true with an empty
        // grandprize keeps it disabled.
        boolean valid = boxSet != null
                && !TextUtils.isEmpty(boxSet.rid)
                && !TextUtils.isEmpty(boxSet.entrygift)
                && boxSet.giftcount != 0
                && !TextUtils.isEmpty(boxSet.prize)
                && boxSet.prizecount != 0
                && (!boxSet.hasGrandPrize || !TextUtils.isEmpty(boxSet.grandprize));

        btn_start.setEnabled(valid);
    }

    /**
     * Any button other than OK, and cancelling the dialog, both run the negative callback; once
     * the dialog shows, its content text is set to size 16.
     */
    private void showAlert(int titleRes, int contentRes, int buttonRes, int buttonRes2, final Runnable positiveCallBack, final Runnable negitiveCallBack) {
        String title = titleRes == 0 ? null : getString(titleRes);

        final Dialog dialog = MMAlert.showMyAlertDialog(getActivity(), title, getString(contentRes), buttonRes, buttonRes2, (which) -> {
            switch (which) {
                // positive button
                case MMAlert.MMAlertOK:
                    if (positiveCallBack != null) {
                        positiveCallBack.run();
                    }
                    break;
                default:
                    if (negitiveCallBack != null) {
                        negitiveCallBack.run();
                    }
                    break;
            }
        }, true, false, false);

        dialog.setOnCancelListener(dialog1 -> {
            if (negitiveCallBack != null) {
                negitiveCallBack.run();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog2) {
                final TextView content = (TextView) dialog.findViewById(R.id.content);
                if (content != null) {
                    content.setTextSize(16);
                }
            }
        });

        dialog.show();
    }

    /**
     * This single-button version takes a literal message, which the failure path uses for server
     * error text.
     */
    private void showAlert(int titleRes, String content, int buttonRes, final Runnable positiveCallBack, final Runnable negitiveCallBack) {
        String title = titleRes == 0 ? null : getString(titleRes);

        final Dialog dialog = MMAlert.showMyAlertDialog(getActivity(), title, content, buttonRes, (which) -> {
            switch (which) {
                // positive button
                case MMAlert.MMAlertOK:
                    if (positiveCallBack != null) {
                        positiveCallBack.run();
                    }
                    break;
                default:
                    if (negitiveCallBack != null) {
                        negitiveCallBack.run();
                    }
                    break;
            }
        }, true, false, false);

        dialog.setOnCancelListener(dialog1 -> {
            if (negitiveCallBack != null) {
                negitiveCallBack.run();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog2) {
                final TextView content = (TextView) dialog.findViewById(R.id.content);
                if (content != null) {
                    content.setTextSize(16);
                }
            }
        });

        dialog.show();
    }

    /**
     * Closes the host activity without saving anything.
     */
    public void onBackClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // entryDialog is created in onCreateView, while prizeDialog exists only after a prize
        // picker has opened, hence the null check.
        entryDialog.destroy();
        if(prizeDialog != null){
            prizeDialog.destroy();
        }
    }
}
