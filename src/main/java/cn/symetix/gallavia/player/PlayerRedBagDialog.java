/*
 * Runs a full-screen dialog where the user sets up a red bag tied to a gift: total amount, people
 * count, reply and gift conditions, pay type, and a followed user to pick. launch packs the gift,
 * tid and a caller hash code into the arguments; initView checks them, requests the candidate
 * users and seeds amount and count from the gift's first RedBagItem. Every text edit goes through
 * one shared PlayerRedBagInputFragment, whose confirm listener and CheckInputFilter both validate
 * through checkInputStr according to the textInputType field, so that field must be set before
 * showInput runs. The chosen pay type changes the minimum amount and resets the total.
 * submitRedBag validates everything and sends the create request; on success it posts
 * CreateRedBagEvent, and any other dismissal posts RedBagDialogDismissEvent with the caller's hash
 * code.
 */
package cn.symetix.gallavia.player;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.SelectorOption;
import cn.symetix.gallavia.event.CreateRedBagEvent;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.event.RedBagDialogDismissEvent;
import cn.symetix.gallavia.room.event.RoomControlEvent;
import cn.symetix.gallavia.room.event.SendGiftDialogEvent;
import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.room.model.RedBagResult;
import cn.symetix.gallavia.room.model.RedBagUser;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.SimpleNoFullWebView;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RedBagItem;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dortevel.fastapi.API;

public class PlayerRedBagDialog extends DialogFragment {
    /**
     * Argument keys shared by launch, which writes them, and initView, which reads them back.
     */
    private static final String GIFT_OBJ = "gift_obj";
    private static final String HASH_CODE = "sendGiftBottomDialogHashcode";
    private static final String TID = "tid";
    private static final String TAG = "PlayerRedBagDialog";
    /**
     * Gift taken from the arguments; only its first RedBagItem is ever applied.
     */
    private Gift mGift = null;
    private RedBagItem mItem = null;
    /**
     * Digits of the total amount as last accepted; submitRedBag parses this string rather than the
     * text view, which shows the UIUtils.numberChange form. It is set to "0" whenever the pay type
     * changes.
     */
    private String fullValueStr = "";
    /**
     * Stays null until the follow-user request succeeds, and followUserClick does nothing until
     * then.
     */
    private RedBagResult mFollowUsers = null;
    /**
     * Followed user the red bag is created for; submitRedBag refuses to send while it is null.
     */
    private RedBagUser selectUser = null;

    /**
     * One input fragment shared by all editable fields and reconfigured by showInput on each open.
     */
    private PlayerRedBagInputFragment textInputFragment;

    private String tid;

    /**
     * Field the shared input is editing; it selects the keyboard type, the filters and the
     * validation bounds.
     */
    private enum TextInputType {
        FullValueType, //总额
        PeopleNumType,
        CopyWritingType,//文案
        BlessTextType,//祝福语
    }

    /**
     * Set by the click methods before showInput; the confirm listener and CheckInputFilter both
     * branch on it.
     */
    private TextInputType textInputType;
    /**
     * When laid out with a non-zero height, this view's height is used as the window height for
     * the rule page and the user list; otherwise half the display height is used.
     */
    ViewGroup realLayout;
    ViewGroup inputTopLayout;
    View headBack;
    TextView headTitle;
    Button headRight;

    TextView fullValueTv;
    TextView fullValueTips;
    TextView peopleNumTv;
    TextView red_bag_pinglun_select_tv;
    TextView red_bag_send_gift_select_tv;
    ImageView followUserIcon;
    TextView followUserTv;

    /**
     * Left-side pay-type view inside the amount input, inflated once and reused.
     */
    private View payModelInputView;
    /**
     * Inline pay-type panel shown under the input; inflated once and rebound on every open.
     */
    private View payModelPanelView;
    private PopupWindow payModelPopupWindow;
    /**
     * Drives the arrow rotation in the left view: 180 degrees while the panel is open.
     */
    private boolean payModelPanelExpanded;
    /**
     * Current pay type; null counts as value 0 with the default label in getCurrentPayTypeText and
     * getCurrentPayTypeValue.
     */
    private SelectorOption payTypeOption;

    /**
     * Caller's hash code, echoed back in RedBagDialogDismissEvent when the dialog closes without
     * creating.
     */
    private int giftDialogHashCode;

    /**
     * Returns null without showing anything when the gift is null or the context is not a
     * FragmentActivity. The transaction is added to the back stack under a fixed tag before show
     * commits it.
     */
    public static PlayerRedBagDialog launch(Context context, Gift giftObj, String tid, int hashCode) {
        if(giftObj == null || !(context instanceof FragmentActivity)) {
            return null;
        }
        PlayerRedBagDialog dialog = new PlayerRedBagDialog();
        Bundle args = new Bundle();
        args.putSerializable(GIFT_OBJ, giftObj);
        args.putInt(HASH_CODE, hashCode);
        args.putString(TID, tid);
        dialog.setArguments(args);
        FragmentManager manager = ((FragmentActivity)context).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        final String tag = "ChatRedBagDialog";
        transaction.addToBackStack(tag);
        // show commits the transaction and keeps its back-stack entry, so that dismiss pops that
        // entry again.
        dialog.show(transaction, tag);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the popup style before the dialog is built, so it takes effect for this dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SimpleWebviewPopupFragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the popup and the inline panel before the views go away. The unregister pairs
        // with the register in onCreateView.
        dismissPayModelPopup();
        dismissPayModelPanel();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the window to full screen with a transparent background, so only the inflated
        // layout is visible.
        if(getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the window size set in onActivityCreated supplies the
        // full-screen size instead.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frag_player_redbag, null);
        initView(view);
        // Registers even when initView stopped early. The SendGiftDialogEvent is posted on every
        // view creation.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new SendGiftDialogEvent());
        return view;
    }

    private void initView(ViewGroup view) {

        // Each failed check shows a toast and returns, leaving the views unset, except an empty
        // tid, which returns silently. Later steps rely on mGift, tid and the hash code all being
        // set here.
        Bundle args = getArguments();
        if(args == null || args.isEmpty()) {
            Toaster.showShort(getActivity(), "没有传递红包参数");
            return;
        }

        Serializable serializable = args.getSerializable(GIFT_OBJ);
        if(!(serializable instanceof Gift)) {
            Toaster.showShort(getActivity(), "红包参数错误");
            return;
        }
        mGift = (Gift) serializable;
        if(mGift.redBagItems == null || mGift.redBagItems.size() == 0) {
            Toaster.showShort(getActivity(), "红包条件参数错误");
            return;
        }
        tid = args.getString(TID);
        if(TextUtils.isEmpty(tid)) return;

        giftDialogHashCode = args.getInt(HASH_CODE);

        // The header fields are only touched after this bind call.
        ButterKnife.bind(this, view);
        headTitle.setText(R.string.red_bag_setting_title);
        headRight.setVisibility(View.VISIBLE);
        headRight.setText(R.string.rule_str);
        headBack.setVisibility(View.GONE);

        // The empty listener makes the content area clickable, so taps on it are consumed there
        // instead of reaching the views behind it.
        view.findViewById(R.id.realLayout).setOnClickListener(v -> {
        });

        // The user request is asynchronous, so updateUser(null) shows the placeholder until a
        // response arrives. prepareInput runs before any field can be opened, and the first
        // RedBagItem supplies the defaults.
        initUserList();
        updateUser(null);
        prepareInput();
        initRedBagItem(mGift.redBagItems.get(0));
    }

    private void initUserList() {
        // On success it stores the result and picks the first user. A null or empty list keeps the
        // placeholder, while followUserClick can still open the picker.
        API.get(getActivity(), LiveApi.class).getPlayerRedBagFollowUsers(tid).success((RedBagResult result) -> {
            mFollowUsers = result;
            if(mFollowUsers.getResult() != null && mFollowUsers.getResult().size() > 0) {
               updateUser(mFollowUsers.getResult().get(0));
            }
        });
    }

    private void updateUser(RedBagUser user) {
        // A response can arrive after the fragment has detached; with no activity the dialog just
        // closes instead of touching its views.
        if(getActivity() == null) {
            dismiss();
            return;
        }
        selectUser = user;
        if(selectUser == null) {
            followUserIcon.setVisibility(View.GONE);
            followUserTv.setText(R.string.please_select);
            return;
        }
        followUserIcon.setVisibility(View.VISIBLE);
        GlideApp.with(getActivity()).load(selectUser.getFace()).placeholder(R.drawable.default_ovaled).circleCrop().into(followUserIcon);
        followUserTv.setText(selectUser.getNickname());
    }

    /**
     * mItem must be set before getDefaultPayTypeOption, which reads the item's gift_type_list. The
     * first time payTypeOption is null, so the first supported option is chosen.
     */
    private void initRedBagItem(RedBagItem item) {
        if(item == null) return;

        mItem = item;
        payTypeOption = getDefaultPayTypeOption();
        fullValueStr = "" + mItem.getDefault_amount();
        updateFullValueDisplay();
        peopleNumTv.setText(String.format("%d", mItem.getDefault_count()));
    }

    /**
     * Returns true at once when there is no item or the field is not numeric. Empty text counts as
     * 0; a non-number or a value past the range of long leaves val at -1, which triggers the
     * format toast. The lower bound is checked only when canBeenZero is true, which the confirm
     * listener passes and the filter does not. So with a minimum of 100, typing "1" on the way to
     * "150" is allowed, but confirming "1" is rejected.
     */
    private boolean checkInputStr(String str, boolean canBeenZero) {
        if(mItem == null) return true;
        if(textInputType != TextInputType.FullValueType && textInputType != TextInputType.PeopleNumType) return true;
        long val = -1;
        try {
            if(TextUtils.isEmpty(str))
                val = 0;
            else
                val = Long.parseLong(str);
        }catch (Exception e) {}

        long min = 1;
        long max = Integer.MAX_VALUE;
        String format = "%s%s";
        if(textInputType == TextInputType.FullValueType) {
            // The message ends with the current pay-type label, so it names the unit the minimum
            // is counted in.
            format = "红包总额不能%s%s" + getCurrentPayTypeText();
            // This minimum depends on the pay type; see getCurrentMinAmount.
            min = getCurrentMinAmount();
            max = mItem.getMax_amount();
        } else if(textInputType == TextInputType.PeopleNumType) {
            min = mItem.getMin_count();
            max = mItem.getMax_count();
            format = "人数不能%s%s";
        }

        if(val < 0) {
            Toaster.showShort(getActivity(), "输入的数字太大了，或者不是正确的数字格式");
            return false;
        }
        // A minimum of 0 or less turns the lower-bound check off.
        if (canBeenZero && min > 0 && val < min) {
            Toaster.showShort(getActivity(), String.format(format, "小于", UIUtils.numberChange(min)));
            return false;
        }

        if(val > max) {
            Toaster.showShort(getActivity(), String.format(format, "大于", UIUtils.numberChange(max)));
            return false;
        }
        return true;
    }

    /**
     * The listener returns false when it rejects a value and true otherwise. The people count is
     * kept only in peopleNumTv, which submitRedBag reads back. Other field types fall through,
     * store nothing and return true.
     */
    private void prepareInput() {
        textInputFragment = PlayerRedBagInputFragment.getInstance();
        textInputFragment.setBlankEnable(true);
        textInputFragment.setInputListener((value) -> {
            // Trimmed before validation, so surrounding blanks neither fail the number parse nor
            // get stored.
            value = value.trim();
            switch (textInputType) {
                case FullValueType:
                    if(checkInputStr(value, true)) {
                        fullValueStr = value;
                        fullValueTv.setText(UIUtils.numberChange(value));
                    } else {
                        return false;
                    }
                    break;
                case PeopleNumType:
                    if(checkInputStr(value, true)) {
                        peopleNumTv.setText(value);
                    } else {
                        return false;
                    }
                    break;
            }
            return true;
        });
        // Cancelling also collapses the pay-type panel, so it is not left open on a hidden input.
        textInputFragment.setOnCancelListener((view) -> {
            dismissPayModelPanel();
            inputTopLayout.setVisibility(View.GONE);
        });
        // Attaches the input into top_Layout through the child fragment manager, so it lives and
        // dies with this dialog.
        textInputFragment.prepare(getChildFragmentManager(), R.id.top_Layout);
    }

    /**
     * Any pay-type popup or panel is closed first. The input type and filters are then set for the
     * current field: 10 digits for numbers, 15 characters for copy text, 25 for blessings. After
     * that the left view is bound, the text is set, and the overlay is shown.
     */
    private void showInput(String text, String blankText) {
        dismissPayModelPopup();
        dismissPayModelPanel();
        textInputFragment.show(false);
        if(textInputType == TextInputType.FullValueType || textInputType == TextInputType.PeopleNumType) {
            textInputFragment.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] filters = new InputFilter[2];
            filters[0] = new CheckInputFilter();
            // Ten digits is at most 9,999,999,999, which still fits a long; checkInputStr then
            // applies the real maximum.
            filters[1] = new InputFilter.LengthFilter(10);
            textInputFragment.setInputFilters(filters);
        }
        if(textInputType == TextInputType.CopyWritingType) {
            textInputFragment.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] btnFilters = new InputFilter[2];
            btnFilters[0] = new CheckInputFilter();
            btnFilters[1] = new InputFilter.LengthFilter(15);  //红包文案
            textInputFragment.setInputFilters(btnFilters);
        }
        if(textInputType == TextInputType.BlessTextType) {
            textInputFragment.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] filters = new InputFilter[2];
            filters[0] = new CheckInputFilter();
            filters[1] = new InputFilter.LengthFilter(25);//祝福语
            textInputFragment.setInputFilters(filters);
        }
        // Runs after the filters are set, so only the amount field gets the pay-type view; every
        // other field clears it.
        bindPayModelInput();
        textInputFragment.setText(text, blankText);
        inputTopLayout.setVisibility(View.VISIBLE);
        // The keyboard is requested 50 ms after the overlay becomes visible, not on the same pass.
        inputTopLayout.postDelayed(() -> {
            textInputFragment.showKeyBoard();
        }, 50);
    }

    public void disMissClick() {
        dismiss();
    }

    public void ruleClick() {
            // Same height rule as followUserClick: half the display height unless realLayout has a
            // measured height.
            int windowHeight = DisplayUtils.getDisplayHeight(getActivity()) / 2;
            if(realLayout != null && realLayout.getMeasuredHeight() > 0) {
                windowHeight = realLayout.getMeasuredHeight();
            }
            SimpleNoFullWebView.launch(getActivity(), null, UrlConfig.getConfigUrl("live_hongbao_help") , windowHeight, SimpleNoFullWebView.HbType.live, null);
    }

    /**
     * Closes the popup and panel along with the input, so none of them outlive the keyboard.
     */
    public void disInput() {
        dismissPayModelPopup();
        dismissPayModelPanel();
        textInputFragment.closeInput(true);
    }

    public void fullValueClick() {
        if(mItem == null) return;
        textInputType = TextInputType.FullValueType;
        // The hint includes the minimum for the current pay type, or a plain prompt when the
        // minimum is 0.
        showInput("", getFullValueHint());
    }

    public void peopleNumClick() {
        textInputType = TextInputType.PeopleNumType;
        // The hint shows the item's maximum count.
        showInput("", String.format("最多%d人", mItem.getMax_count()));
    }

    public void followUserClick() {
        if(mFollowUsers == null) return;
        int windowHeight = DisplayUtils.getDisplayHeight(getActivity()) / 2;
        if(realLayout != null && realLayout.getMeasuredHeight() > 0) {
            windowHeight = realLayout.getMeasuredHeight();
        }
        // The callback rechecks the list and the index bounds against the current result before
        // selecting, so an index outside the list is ignored.
        MMAlert.showAlertUserListView(getActivity(), "选择用户", mFollowUsers.getResult(), windowHeight, (item) -> {
            if(mFollowUsers==null){
                return;
            }
            List<RedBagUser> result = mFollowUsers.getResult();
            if(result==null){
                return;
            }
            if(item<result.size() && item>-1){
                updateUser(result.get(item));
            }
        });
    }


    public void isNeedPinglun() {
             // The chosen option is stored as the text view's tag; submitRedBag reads that tag,
             // and an untouched tag is sent as an empty string.
             SelectorDialog dialog = SelectorDialog.getInstance(mItem.getReply_options());
             dialog.setListener(new SelectorDialog.OnSelectorListener() {
                 @Override
                 public void onSelect(SelectorOption item) {
                     red_bag_pinglun_select_tv.setTag(item);
                     red_bag_pinglun_select_tv.setText(item.getOption());
                     dialog.dismissAllowingStateLoss();
                 }
             });
        dialog.show(getChildFragmentManager(), SelectorDialog.TAG);
    }

    public void onSendGiftSelect() {
        // Works the same way as isNeedPinglun but for the gift condition; the choice is also kept
        // in the view's tag.
        SelectorDialog dialog = SelectorDialog.getInstance(mItem.getGift_options());
        dialog.setListener(new SelectorDialog.OnSelectorListener() {

            @Override
            public void onSelect(SelectorOption item) {
                red_bag_send_gift_select_tv.setTag(item);
                red_bag_send_gift_select_tv.setText(item.getOption());
                dialog.dismissAllowingStateLoss();
            }
        });
        dialog.show(getChildFragmentManager(), SelectorDialog.TAG);
    }

    /**
     * Checks run in order: a request already in flight, people count from 1 to max_count, a
     * non-zero total, the pay-type minimum, then a selected user. An unparsable count or total
     * stays 0 and fails its check. For example, with min_amount 1000 and pay type 2 the minimum is
     * 500, so a total of 400 is refused.
     */
    public void submitRedBag() {
        if(mItem == null) return;

        if(isCreating) return;

        String peopleNumText = peopleNumTv.getText().toString();

        ULog.d(TAG, String.format("full: %s, people: %s", fullValueStr, peopleNumText));
        int peopleNum = 0;
        try{
            peopleNum = Integer.parseInt(peopleNumText);
        }catch (Exception e) {}
        if(peopleNum < 1) {
            Toaster.showShort(getActivity(), "输入正确的红包人数");
            return;
        }
        if(peopleNum > mItem.getMax_count()) {
            Toaster.showShort(getActivity(), "输入的红包个数超过了最大值: " + mItem.getMax_count());
            return;
        }
        long fullValue = 0;
        try{
            fullValue = Long.parseLong(fullValueStr);
        }catch (Exception e) {}
        if (fullValue == 0) {
            Toaster.showShort(getActivity(), "输入正确的红包总额");
            return;
        }
        long minValue = getCurrentMinAmount();
        if(minValue > 0 && (fullValue < minValue)) {
            Toaster.showShort(getActivity(), "输入的红包总额小于最小值: " + minValue);
            return;
        }

        if(selectUser == null) {
            Toaster.showShort(getActivity(), "请选择需要关注的人");
            return;
        }

        ULog.d(TAG, "create redbag tid:" + tid);

        SelectorOption pinglunOption = (SelectorOption) red_bag_pinglun_select_tv.getTag();
        SelectorOption sendGiftOption = (SelectorOption) red_bag_send_gift_select_tv.getTag();

        // Set before the request so repeated taps return early; both the success and failure
        // callbacks clear it.
        isCreating = true;
        // A reply or gift option that was never chosen is sent as an empty string, and the pay
        // type defaults to "0" when none is set.
        API.get(getActivity(), LiveApi.class).createPlayerRedBag(
                Session.getCurrentAccount().mToken,
                tid,
                pinglunOption==null?"":String.valueOf(pinglunOption.getValue()),
                sendGiftOption==null?"":String.valueOf(sendGiftOption.getValue()),
                mItem.getType().getValue(),
                getCurrentPayTypeValue(),
                fullValue,
                selectUser.getUid(),
                peopleNum
        ).success((RedBag redbag) -> {
            // Set before dismiss so onDismiss does not also post the dismiss event.
            hasCreated = true;
            isCreating = false;
            EventBus.getDefault().post(new CreateRedBagEvent(tid, redbag.getId()));
            dismiss();
            }).toastError().faild((e) -> {
                isCreating = false;
        });
    }

    boolean hasCreated = false;
    boolean isCreating = false;

    /**
     * Room control type 1 closes the dialog; the state-loss variant allows this after the activity
     * has saved its state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomControlEvent(RoomControlEvent event) {
        if(event.type == 1) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissPayModelPopup();
        dismissPayModelPanel();
        if(!hasCreated) {
            EventBus.getDefault().post(new RedBagDialogDismissEvent(giftDialogHashCode));
        }
    }

    /**
     * Keeps only non-null options with values 0, 1 or 2, in server order. If none remain, a single
     * value-0 option is added, so the list is never empty.
     */
    private List<SelectorOption> getSupportedPayTypeOptions() {
        List<SelectorOption> list = new ArrayList<>();
        if(mItem != null && mItem.getGift_type_list() != null && !mItem.getGift_type_list().isEmpty()) {
            for(SelectorOption option : mItem.getGift_type_list()) {
                if(option != null && isSupportedPayType(option.getValue())) {
                    list.add(option);
                }
            }
        }
        if(list.isEmpty()) {
            list.add(new SelectorOption(0, "爱币"));
        }
        return list;
    }

    private boolean isSupportedPayType(int value) {
        return value == 0 || value == 1 || value == 2;
    }

    /**
     * Keeps the current pay type if the item still offers it; otherwise it takes the first
     * supported option. For example, current 1 with offered [0, 2] gives 0.
     */
    private SelectorOption getDefaultPayTypeOption() {
        List<SelectorOption> options = getSupportedPayTypeOptions();
        if(payTypeOption != null) {
            for(SelectorOption option : options) {
                if(option != null && option.getValue() == payTypeOption.getValue()) {
                    return option;
                }
            }
        }
        return options.isEmpty() ? null : options.get(0);
    }

    /**
     * Switching is possible only with more than one supported option. With one option, the arrow
     * is hidden and the view is not clickable.
     */
    private boolean canSwitchPayModel() {
        return getSupportedPayTypeOptions().size() > 1;
    }

    private String getCurrentPayTypeText() {
        return payTypeOption != null && !TextUtils.isEmpty(payTypeOption.getOption()) ? payTypeOption.getOption() : "爱币";
    }

    private String getCurrentPayTypeValue() {
        return payTypeOption != null ? String.valueOf(payTypeOption.getValue()) : "0";
    }

    /**
     * The tip shows the minimum with its unit when the minimum is positive and is cleared
     * otherwise; an empty amount shows empty text.
     */
    private void updateFullValueDisplay() {
        if(mItem == null) return;
        long minValue = getCurrentMinAmount();
        if(minValue > 0) {
            fullValueTips.setText(String.format("(最少%s%s)", UIUtils.numberChange(minValue), getCurrentPayTypeText()));
        } else {
            fullValueTips.setText("");
        }
        if(TextUtils.isEmpty(fullValueStr)) {
            fullValueTv.setText("");
        } else {
            fullValueTv.setText(String.format("%s", UIUtils.numberChange(fullValueStr)));
        }
    }

    private String getFullValueHint() {
        if(mItem == null) return "";
        long minValue = getCurrentMinAmount();
        return minValue > 0 ? String.format("最少%s%s", UIUtils.numberChange(minValue), getCurrentPayTypeText()) : "请输入金额";
    }

    /**
     * Safe to call repeatedly: it reinflates nothing and rebinds the left view to the current pay
     * type.
     */
    private void bindPayModelInput() {
        if(textInputFragment == null) return;
        if(textInputType != TextInputType.FullValueType) {
            textInputFragment.clearExtraLeft();
            return;
        }
        ensurePayModelInputView();
        updatePayModelInputView();
        textInputFragment.setExtraLeftView(payModelInputView);
    }

    /**
     * Inflated once; clicks toggle the inline panel only when switching is possible.
     */
    private void ensurePayModelInputView() {
        if(payModelInputView != null || getActivity() == null) return;
        payModelInputView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_player_redbag_input_left, null);
        payModelInputView.setOnClickListener(v -> {
            if(!canSwitchPayModel()) return;
            togglePayModelPanel();
        });
    }

    /**
     * Refreshes the icon, arrow visibility, arrow rotation and clickability from the current pay
     * type and panel state.
     */
    private void updatePayModelInputView() {
        if(payModelInputView == null) return;
        ImageView ivPayMode = payModelInputView.findViewById(R.id.iv_pay_mode);
        ImageView ivPayModeArrow = payModelInputView.findViewById(R.id.iv_pay_mode_arrow);
        ivPayMode.setImageResource(getPayTypeIconRes(payTypeOption));
        ivPayModeArrow.setVisibility(canSwitchPayModel() ? View.VISIBLE : View.GONE);
        ivPayModeArrow.setRotation(payModelPanelExpanded ? 180f : 0f);
        payModelInputView.setClickable(canSwitchPayModel());
    }

    /**
     * Ignored unless the amount field is the one being edited.
     */
    private void togglePayModelPanel() {
        if(!canSwitchPayModel() || textInputFragment == null || textInputType != TextInputType.FullValueType) return;
        if(payModelPanelExpanded) {
            dismissPayModelPanel();
        } else {
            showPayModelPanel();
        }
    }

    /**
     * There are three fixed slots, matching the three supported values 0, 1 and 2. They are
     * rebound on each open so labels and click targets follow the current item.
     */
    private void showPayModelPanel() {
        if(getActivity() == null || textInputFragment == null || !canSwitchPayModel() || textInputType != TextInputType.FullValueType) return;
        if(payModelPanelView == null) {
            payModelPanelView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_player_redbag_charge_mode, null);
        }
        List<SelectorOption> options = getSupportedPayTypeOptions();
        bindPayModelPanelItem(payModelPanelView, R.id.item_one, R.id.item_one_icon, R.id.item_one_text, options, 0);
        bindPayModelPanelItem(payModelPanelView, R.id.item_two, R.id.item_two_icon, R.id.item_two_text, options, 1);
        bindPayModelPanelItem(payModelPanelView, R.id.item_three, R.id.item_three_icon, R.id.item_three_text, options, 2);
        textInputFragment.setExtraBottomView(payModelPanelView);
        payModelPanelExpanded = true;
        updatePayModelInputView();
    }

    /**
     * Slots beyond the option count are hidden. An empty label falls back to the default text for
     * the value. A click selects the option, refreshes the left view and closes the panel.
     */
    private void bindPayModelPanelItem(View contentView, int itemId, int iconId, int textId, List<SelectorOption> options, int index) {
        View pay = contentView.findViewById(itemId);
        ImageView ivPayModeIcon = contentView.findViewById(iconId);
        TextView tvPayMode = contentView.findViewById(textId);
        if(index >= options.size()) {
            pay.setVisibility(View.GONE);
            return;
        }
        final SelectorOption option = options.get(index);
        pay.setVisibility(View.VISIBLE);
        tvPayMode.setText(TextUtils.isEmpty(option.getOption()) ? getPayTypeDefaultText(option.getValue()) : option.getOption());
        ivPayModeIcon.setImageResource(getPayTypeIconRes(option));
        pay.setOnClickListener(v -> {
            onPayTypeOptionSelected(option);
            bindPayModelInput();
            dismissPayModelPanel();
        });
    }

    /**
     * Clears the panel and the expanded flag, then refreshes the arrow. It is also called when no
     * panel is showing.
     */
    private void dismissPayModelPanel() {
        if(textInputFragment != null) {
            textInputFragment.clearExtraBottom();
        }
        payModelPanelExpanded = false;
        updatePayModelInputView();
    }

    /**
     * Builds a fresh 85 dp wide popup with the same content as the panel. It measures the popup at
     * that width to get its height, then places it so its bottom edge sits at the anchor's top.
     */
    private void showPayModelPopu(View anchor) {
        if(getActivity() == null || !canSwitchPayModel()) return;
        dismissPayModelPopup();
        int width = UIUtil.getInstance().dp2px(85);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_player_redbag_charge_mode, null);
        payModelPopupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        payModelPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        payModelPopupWindow.setOutsideTouchable(true);

        List<SelectorOption> options = getSupportedPayTypeOptions();
        bindPayModelPopupItem(contentView, R.id.item_one, R.id.item_one_icon, R.id.item_one_text, options, 0);
        bindPayModelPopupItem(contentView, R.id.item_two, R.id.item_two_icon, R.id.item_two_text, options, 1);
        bindPayModelPopupItem(contentView, R.id.item_three, R.id.item_three_icon, R.id.item_three_text, options, 2);

        contentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        int[] locationOnScreen = new int[2];
        anchor.getLocationInWindow(locationOnScreen);
        payModelPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, locationOnScreen[0],
                locationOnScreen[1] - contentView.getMeasuredHeight());
    }

    /**
     * Same binding as bindPayModelPanelItem, except that a click closes the popup instead of the
     * panel.
     */
    private void bindPayModelPopupItem(View contentView, int itemId, int iconId, int textId, List<SelectorOption> options, int index) {
        View pay = contentView.findViewById(itemId);
        ImageView ivPayModeIcon = contentView.findViewById(iconId);
        TextView tvPayMode = contentView.findViewById(textId);
        if(index >= options.size()) {
            pay.setVisibility(View.GONE);
            return;
        }
        final SelectorOption option = options.get(index);
        pay.setVisibility(View.VISIBLE);
        tvPayMode.setText(TextUtils.isEmpty(option.getOption()) ? getPayTypeDefaultText(option.getValue()) : option.getOption());
        ivPayModeIcon.setImageResource(getPayTypeIconRes(option));
        pay.setOnClickListener(v -> {
            onPayTypeOptionSelected(option);
            bindPayModelInput();
            dismissPayModelPopup();
        });
    }

    /**
     * Any change of pay type resets the total to "0", since the minimum and the unit differ by
     * type. The open input is also reset with a matching hint. Choosing the same value again keeps
     * the amount.
     */
    private void onPayTypeOptionSelected(SelectorOption option) {
        boolean changed = payTypeOption == null
                || option == null
                || payTypeOption.getValue() != option.getValue();
        payTypeOption = option;
        if(changed) {
            fullValueStr = "0";
            updateFullValueDisplay();
            if(textInputFragment != null && textInputFragment.onGetEditText() != null) {
                textInputFragment.setText("0", getFullValueHint());
            }
        }
        updatePayModelInputView();
    }

    /**
     * Pay type 2 halves the item minimum with integer division, so 1001 becomes 500; every other
     * type uses the minimum unchanged.
     */
    private long getCurrentMinAmount() {
        if(mItem == null) return 0;
        if(payTypeOption != null && payTypeOption.getValue() == 2) {
            return mItem.getMin_amount() / 2;
        }
        return mItem.getMin_amount();
    }

    /**
     * A null option and any value other than 1 or 2 share the value-0 icon.
     */
    private int getPayTypeIconRes(SelectorOption option) {
        if(option == null) return R.drawable.icon_gift_gold_middle;
        switch(option.getValue()) {
            case 1:
                return R.drawable.ic_diamond;
            case 2:
                return R.drawable.icon_star;
            default:
                return R.drawable.icon_gift_gold_middle;
        }
    }

    /**
     * The reference is cleared, so later calls do nothing.
     */
    private void dismissPayModelPopup() {
        if(payModelPopupWindow != null) {
            payModelPopupWindow.dismiss();
            payModelPopupWindow = null;
        }
    }

    private String getPayTypeDefaultText(int value) {
        switch(value) {
            case 1:
                return "钻石";
            case 2:
                return "星星";
            default:
                return "爱币";
        }
    }

    /**
     * For numeric fields it rebuilds the text as it would read after the edit and rejects any
     * result that starts with 0. It also rejects a result that fails checkInputStr, which here
     * checks only format and maximum. A rejected insertion returns "". A rejected deletion, where
     * source is empty, returns the removed text so it stays in place. For example, deleting the 5
     * from "50" would leave "0", so the 5 is kept.
     */
    private class CheckInputFilter implements InputFilter {


        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
              Log.e(TAG, "filter: source=" + source + " start==" + start + "  end==" + end + "  dest==" + dest + "  dstart=" +dstart +"  dend=" + dend);
            if (textInputType == TextInputType.PeopleNumType || textInputType == TextInputType.FullValueType) {
                StringBuilder stringBuilder = new StringBuilder(dest);
                stringBuilder.replace(dstart, dend, source.subSequence(start, end).toString());

                //如果是以0开头
                   if(stringBuilder.toString().startsWith("0")){
                       if(TextUtils.isEmpty(source)){
                           CharSequence sub = new StringBuilder(dest).subSequence(dstart,dend);

                           return sub;
                       }
                       return "";
                   }
                if(checkInputStr(stringBuilder.toString(), false)){
                    return source;
                }
                if(TextUtils.isEmpty(source)){
                    CharSequence sub = new StringBuilder(dest).subSequence(dstart,dend);

                    return sub;
                }
                return "";
            } else if(textInputType == TextInputType.CopyWritingType) {
                // Plain spaces are removed only when CommonUtil.containSpace reports one;
                // otherwise the source passes unchanged.
                if (CommonUtil.containSpace(source)) {
                    String sourceStr = new StringBuilder(source).toString();
                    String resultStr = sourceStr.replaceAll(" ", "");
                    return resultStr;
                }
            } else if(textInputType == TextInputType.BlessTextType) {
                // Newlines are removed from blessing text before it is inserted.
                String s = source.toString();
                if(s.contains("\n")) {
                    s = s.replaceAll("\n", "");
                    source = s;
                }
            }
            return source;
        }
    }
}
