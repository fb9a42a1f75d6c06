/*
 * Shows a full-screen dialog in which the current account sets up a chat red bag and then asks the
 * server to create it. It takes its total amount, recipient count, copy writing, countdown and
 * blessing line from the user. launch packs the Gift, the ChatInfo and a caller hash code into the
 * arguments. initView reads them and fills the screen from the Gift's first RedBagItem. Each row
 * click sets textInputType and opens one shared input fragment, whose listener checks the text and
 * writes it back to the row. The chosen pay type changes the minimum amount, and submitRedBag
 * checks every field before calling LiveApi and posting the created bag on EventBus.
 */
package cn.symetix.gallavia.room.gift;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.SelectorOption;
import cn.symetix.gallavia.player.PlayerRedBagInputFragment;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.event.RedBagDialogDismissEvent;
import cn.symetix.gallavia.room.event.RoomControlEvent;
import cn.symetix.gallavia.room.event.SendGiftDialogEvent;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.SimpleNoFullWebView;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RedBagItem;
import com.garretra.kshare.requestobjs.RedBagItem.DurationItem;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dortevel.fastapi.API;

public class ChatRedBagDialog extends DialogFragment{

    private final static String TAG = "ChatRedBagDialog";

    private static final String GIFT_OBJ = "gift_obj";
    private static final String HASH_CODE = "sendGiftBottomDialogHashcode";
    private static final String CHATINFO = "chatinfo";

    /**
     * Returns false and shows nothing when the gift is null or the context is not a
     * FragmentActivity. The hash code is only stored and later handed back in
     * RedBagDialogDismissEvent, so whoever opened the dialog can tell that this dialog closed.
     */
    public static boolean launch(Context context, Gift obj, ChatInfo chatInfo, int hashCode) {
        if (obj != null && context instanceof FragmentActivity) {
            ChatRedBagDialog sendGiftFragment = new ChatRedBagDialog();
            Bundle args = new Bundle();
            args.putSerializable(GIFT_OBJ, obj);
            args.putInt(HASH_CODE,hashCode);
            args.putSerializable(CHATINFO, chatInfo);
            sendGiftFragment.setArguments(args);
            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(ChatRedBagDialog.TAG);
            // show commits the transaction and keeps its back-stack entry, so that dismiss pops
            // that entry again.
            sendGiftFragment.show(ft, ChatRedBagDialog.TAG);
            return true;
        }
        return false;
    }

    /**
     * Holds the Gift from the arguments; only its first red bag item is used to fill the form.
     */
    private Gift mGift = null;
    /**
     * Caller hash from the arguments; it is echoed in the dismiss event when no bag was created.
     */
    private int giftDialogHashCode;
    /**
     * The red bag rules in use, covering the limits, defaults, comment list, duration list and pay
     * types. It stays null if initView bails out, and most handlers return early on null.
     */
    private RedBagItem mItem = null;

    /**
     * The target chat; submitRedBag refuses to send without a non-empty id.
     */
    private ChatInfo chatInfo;

    @BindView(R.id.realLayout)
    ViewGroup realLayout;

    @BindView(R.id.tv_head_title)
    TextView headTitle;

    @BindView(R.id.tv_head_right)
    Button headRight;

    @BindView(R.id.view_head_back)
    View headBack;

    @BindView(R.id.tv_peoplenum)
    TextView peopleNumTv;

    @BindView(R.id.tv_fullvalue)
    TextView fullValueTv;

    @BindView(R.id.tv_copy_writing)
    TextView copyWritingTv;

    @BindView(R.id.tv_countdown)
    TextView countDownTv;

    @BindView(R.id.tv_peoplenum_tips)
    TextView peopleNumTips;

    @BindView(R.id.tv_fullvalue_tips)
    TextView fullValueTips;

    @BindView(R.id.tv_copy_writing_tips)
    TextView copyWritingTips;

    @BindView(R.id.tv_follow_user)
    TextView followUserTv;

    @BindView(R.id.iv_follow_user_icon)
    ImageView followUserIcon;

    @BindView(R.id.red_bag_bless_tv)
    TextView red_bag_bless_tv;

    @BindView(R.id.family_red_type_rl)
    RelativeLayout family_red_type_rl;

    @BindView(R.id.redbag_blessInputlayout)
    ViewGroup inputTopLayout;

    /**
     * The currently chosen pay type. It is read by getCurrentMinAmount, the amount texts and the
     * value sent to the server.
     */
    private SelectorOption payTypeOption;
    /**
     * True while the pay-type choice panel is attached below the input; drives the arrow rotation.
     */
    private boolean payModelPanelExpanded;
    /**
     * Lazily inflated pay-type selector shown to the left of the input field, only while the total
     * amount is being edited.
     */
    private View payModelInputView;
    /**
     * Inflated once and reused each time the pay-type panel opens.
     */
    private View payModelPanelView;

    /**
     * The copy writing to submit. An empty string means none, and the row then shows a placeholder
     * string instead.
     */
    private String copyWritingStr = "";
    /**
     * Raw digit string of the total amount, kept apart from fullValueTv because the view shows a
     * formatted version of it.
     */
    private String fullValueStr = "";

    /**
     * A single input fragment serves all four text fields. textInputType decides which field its
     * result goes to.
     */
    private PlayerRedBagInputFragment textInputFragment;

    /**
     * Set once the server accepted the bag, so onDismiss skips the dismiss event.
     */
    boolean hasCreated = false;
    /**
     * Guards against a second create request while one is in flight; cleared on success and on
     * failure.
     */
    boolean isCreating = false;

    /**
     * Which field the shared input is editing. It is null until the first row click, and null
     * counts as none of the numeric types.
     */
    private TextInputType textInputType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the dialog theme before the dialog is built; setStyle has to run before
        // onCreateDialog to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SimpleWebviewPopupFragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the pay-type panel from the input fragment as the views go away.
        dismissPayModelPanel();
        // Pairs with the register in onCreateView, so subscriptions live exactly as long as the
        // view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the dialog window to the full screen and makes it transparent, so the layout
        // draws its own backdrop and dismiss area.
        if(getDialog().getWindow() != null) {
        	getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
    				ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the window size is set in onActivityCreated instead.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frag_chat_redbag, null);
        initView(view);
        EventBus.getDefault().register(this);
        // Announces that a gift dialog has opened, for other subscribers.
        EventBus.getDefault().post(new SendGiftDialogEvent());
        return view;
    }

    private void initView(ViewGroup inflateView) {
        // Arguments are checked before ButterKnife binds the views, and any failure shows a toast
        // and returns without filling the screen.
        if (getArguments() == null || getArguments().isEmpty()) {
            Toaster.showShort(getActivity(), "没有传递红包参数");
            return;
        }
        Serializable obj = getArguments().getSerializable(GIFT_OBJ);
        if (obj instanceof Gift == false) {
            Toaster.showShort(getActivity(), "红包参数错误");
            return;
        }
        mGift = (Gift) obj;
        // A gift without red bag items is rejected, because the form is built from items.get(0).
        if (mGift.redBagItems == null || mGift.redBagItems.size() == 0) {
            Toaster.showShort(getActivity(), "红包条件参数错误");
            return;
        }

        giftDialogHashCode = getArguments().getInt(HASH_CODE);
        chatInfo = (ChatInfo)getArguments().getSerializable(CHATINFO);
        ButterKnife.bind(this, inflateView);

        headTitle.setText(R.string.red_bag_setting_title);
        headRight.setVisibility(View.VISIBLE);
        headRight.setText(R.string.rule_str);
        headBack.setVisibility(View.GONE);
        // swallow clicks so they do not reach the dismiss area behind
        inflateView.findViewById(R.id.realLayout).setOnClickListener(v -> {

        });
        // prepareInput must run before initRedBagItem: initRedBagItem ends in bindPayModelInput,
        // which does nothing while textInputFragment is null.
        family_red_type_rl.setSelected(true);
        updateUser();
        prepareInput();
        initRedBagItem(mGift.redBagItems.get(0));
    }


    /**
     * Shows the sender's avatar, cropped to a circle, and full name from the session. It dismisses
     * the dialog when it is no longer attached to an activity.
     */
    private void updateUser(){
        if (getActivity() == null) {
            dismiss();
            return;
        }

        followUserIcon.setVisibility(View.VISIBLE);

        GlideApp.with(getActivity())
                .load(Session.getCurrentAccount().getFace())
                .placeholder(R.drawable.default_ovaled)
                .circleCrop()
                .into(followUserIcon);
        followUserTv.setText(Session.getCurrentAccount().getFullName());
    }
    /**
     * Resets the form to the item's defaults. The pay type becomes the previous choice if still
     * offered, else the first supported one, and the amount and count take the default values. The
     * copy writing becomes the first preset comment or empty, and the countdown becomes the first
     * duration name.
     */
    private void initRedBagItem(RedBagItem item) {
        if (item == null) {
            return;
        }
        mItem = item;
        payTypeOption = getDefaultPayTypeOption();
        fullValueStr = "" + mItem.getDefault_amount();
        updateFullValueDisplay();

        peopleNumTv.setText(String.format("%d", mItem.getDefault_count()));
        if (mItem.getComment_list() == null || mItem.getComment_list().size() == 0) {
            copyWritingStr = "";
            updateTextColor(copyWritingTv, true);
            copyWritingTv.setText(R.string.red_bag_empty_copy_writing);
        }
        else {
            copyWritingStr = mItem.getComment_list().get(0);
            updateTextColor(copyWritingTv, true);
            copyWritingTv.setText(copyWritingStr);
        }

        List<DurationItem> durationItems = mItem.getDuration_list();
        if (durationItems != null && durationItems.size() > 0) {
            countDownTv.setText(durationItems.get(0).getName());
        }
        bindPayModelInput();
    }
    /**
     * Checks a numeric entry against the active field's limits, and passes any text outside the
     * two numeric modes. A number that cannot be parsed leaves num at -1, which always fails with
     * a toast, while empty text counts as 0. For the total, the range runs from
     * getCurrentMinAmount to getMax_amount; for the count it runs from getMin_count to
     * getMax_count. With showToast false, values below the minimum still pass, so typing "5"
     * toward a minimum of 50 is not blocked. Values above the maximum fail in both modes.
     */
    private boolean checkInputStr(String value, boolean showToast) {
        if (mItem == null) {
            return true;
        }
        if (textInputType != TextInputType.FullValueType && textInputType != TextInputType.PeopleNumType) {
            return true;
        }

        long num = -1;
        try {
            if (TextUtils.isEmpty(value) == false) {
                num = Long.parseLong(value);
            }
            else {
                num = 0;
            }
        }
        catch (Exception e) {
        }

        long minValue = 1;
        long maxValue = Integer.MAX_VALUE;
        String errTips = "%s%s";
        if (textInputType == TextInputType.FullValueType) {
            // The pay-type label is appended to the total-amount message so the unit matches the
            // current selection.
            errTips = "红包总额不能%s%s" + getCurrentPayTypeText();
            minValue = getCurrentMinAmount();
            maxValue = mItem.getMax_amount();

        }
        else if (textInputType == TextInputType.PeopleNumType) {
            errTips = "人数不能%s%s";
            minValue = mItem.getMin_count();
            maxValue = mItem.getMax_count();
        }

        if (num < 0) {
            Toaster.showShort(getActivity(), "输入的数字太大了，或者不是正确的数字格式");
            return false;
        }
        else if (minValue > 0 && num < minValue && showToast == true) {
            Toaster.showShort(getActivity(), String.format(errTips, "小于", UIUtils.numberChange(minValue)));
            return false;
        }
        else if (num > maxValue) {
            Toaster.showShort(getActivity(), String.format(errTips, "大于", UIUtils.numberChange(maxValue)));
            return false;
        }
        return true;
    }

    /**
     * Resolves the colour from a theme attribute with a colour-resource fallback; it does nothing
     * when the fragment has no context.
     */
    private void updateTextColor(TextView textView, boolean normal) {
        if (textView == null || getContext() == null) {
            return;
        }

        if (normal) {
            copyWritingTv.setTextColor(AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_normal_color, R.color.bb_text_normal));
        }
        else {
            copyWritingTv.setTextColor(AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_dark_color, R.color.bb_text_dark));
        }
    }

    private void prepareInput() {
        textInputFragment = PlayerRedBagInputFragment.getInstance();
        textInputFragment.setBlankEnable(true);
        // Trims the entry and then acts on the field named by textInputType. The numeric fields
        // are accepted only if checkInputStr passes, and the listener returns false when it
        // rejects. Empty copy writing restores the placeholder and clears copyWritingStr.
        textInputFragment.setInputListener(text -> {
            text = text.trim();

            switch (textInputType) {
                case FullValueType: {
                    if (checkInputStr(text, true) == true) {
                        fullValueStr = text;
                        updateFullValueDisplay();
                    }
                    else {
                        return false;
                    }
                }
                break;
                case PeopleNumType: {
                    if (checkInputStr(text, true) == true) {
                        peopleNumTv.setText(text);
                    }
                    else {
                        return false;
                    }
                }
                break;
                case CopyWritingType: {
                    if (TextUtils.isEmpty(text)) {
                        updateTextColor(copyWritingTv, true);
                        copyWritingTv.setText(R.string.red_bag_empty_copy_writing);
                        copyWritingStr = "";
                    }
                    else {
                        updateTextColor(copyWritingTv, true);
                        copyWritingTv.setText(text);
                        copyWritingStr = text;
                    }
                }
                break;
                case BlessTextType: {
                    red_bag_bless_tv.setText(text);
                }
                break;
            }
            return true;
        });

        // Cancelling closes the pay-type panel and hides the layout that holds the input.
        textInputFragment.setOnCancelListener(v -> {
            dismissPayModelPanel();
            inputTopLayout.setVisibility(View.GONE);
        });

        // Hosts the input fragment in the bless input layout using the child fragment manager, so
        // it belongs to this dialog.
        textInputFragment.prepare(getChildFragmentManager(), R.id.redbag_blessInputlayout);
    }

    /**
     * Reconfigures the shared input for the current textInputType. Numeric fields get a number
     * keyboard capped at 10 characters, copy writing is capped at 15 and the blessing at 25.
     * CheckInputFilter runs first in each array, so its rewrites are measured by the length filter
     * after it.
     */
    private void showInput(String text, String hintText) {
        dismissPayModelPanel();
        textInputFragment.show(false);

        if (textInputType == TextInputType.FullValueType || textInputType == TextInputType.PeopleNumType) {
            textInputFragment.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter filters[] = new InputFilter[]{
                    new CheckInputFilter(),
                    new InputFilter.LengthFilter(10)
            };
            textInputFragment.setInputFilters(filters);
        }

        if (textInputType == TextInputType.CopyWritingType) {
            textInputFragment.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter filters[] = new InputFilter[]{
                    new CheckInputFilter(),
                    new InputFilter.LengthFilter(15),
            };
            textInputFragment.setInputFilters(filters);
        }

        if (textInputType == TextInputType.BlessTextType) {
            textInputFragment.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter filters[] = new InputFilter[]{
                    new CheckInputFilter(),
                    new InputFilter.LengthFilter(25),
            };
            textInputFragment.setInputFilters(filters);
        }

        // Adds the pay-type selector for the total amount and removes it for every other field.
        bindPayModelInput();
        textInputFragment.setText(text, hintText);
        inputTopLayout.setVisibility(View.VISIBLE);
        
        // The keyboard request is posted with a delay so it runs after the input layout has been
        // made visible.
        inputTopLayout.postDelayed(() -> {
        	textInputFragment.showKeyBoard();
        }, 50);
    }

    @OnClick(R.id.tv_head_back)
    public void disMissClick() {
        dismiss();
    }


    @OnClick(R.id.tv_head_right)
    public void ruleClick() {
        // The rule page takes the measured height of the dialog content, or half the display
        // height when the layout has not been measured yet.
        int height = DisplayUtils.getDisplayHeight(getActivity()) / 2;
        if (realLayout != null && realLayout.getMeasuredHeight() > 0) {
            height = realLayout.getMeasuredHeight();
        }
        SimpleNoFullWebView.launch(getActivity(), null, UrlConfig.getConfigUrl("live_grouphongbao_help"), height,
                SimpleNoFullWebView.HbType.chat,null);
    }

    /**
     * Tapping the empty area outside the input closes the pay-type panel and then the input.
     */
    @OnClick(R.id.view_empty_dismiss)
    public void disInput() {
        dismissPayModelPanel();
        textInputFragment.closeInput(true);
    }

    @OnClick(R.id.rl_fullvalue)
    public void fullValueClick() {
        if (mItem == null) {
            return;
        }
        textInputType = TextInputType.FullValueType;
        // Opens with empty text, so the hint shows the current minimum and unit.
        showInput("", getFullValueHint());
    }

    @OnClick(R.id.rl_peoplenum)
    public void peopleNumClick() {
        textInputType = TextInputType.PeopleNumType;
        // The hint shows the item's maximum recipient count.
        showInput("", String.format("最多%d人", mItem.getMax_count()));
    }

    /**
     * Copies the preset comments into an array for the choice list; returns null when there are
     * none.
     */
    private String[] getAlterTexts() {

        if (mItem == null || mItem.getComment_list() == null || mItem.getComment_list().size() == 0) {
            return null;
        }

        List<String> titles = new ArrayList<>();
        titles.addAll(mItem.getComment_list());
        String[] items = new String[titles.size()];
        items = titles.toArray(items);
        return items;
    }

    @OnClick(R.id.bless_text_reViewId)
    public void onBlessInputListener() {
        textInputType = TextInputType.BlessTextType;
        showInput("", getString(R.string.red_bag_bless_writing_tip5));
    }

    @OnClick(R.id.rl_copy_writing)
    public void copyWritingClick() {

        // With preset comments, the user picks one from a list and cannot type. Without them, free
        // text is typed, starting from the current copy writing.
        final String[] items = getAlterTexts();
        // 提供选择
        if (items == null) {
            textInputType = TextInputType.CopyWritingType;
            showInput(copyWritingStr, getString(R.string.red_bag_copy_writing_tip3));
        }
        else {
            MMAlert.showAlertListView(getActivity(), "请选择", items, null, true, index -> {
                // Guards against an out-of-range index from the list dialog, such as -1.
                if (index < items.length && index > -1) {
                    updateTextColor(copyWritingTv, true);
                    copyWritingTv.setText(items[index]);
                    copyWritingStr = items[index];
                }
            });
        }
    }

    /**
     * Collects the duration names for the choice list; returns null when the item has no
     * durations.
     */
    private String[] getDurations() {
        if (mItem == null) {
            return null;
        }
        List<DurationItem> items = mItem.getDuration_list();
        if (items == null || items.size() == 0) {
            return null;
        }
        String[] durations = new String[items.size()];
        for (int index = 0; index < items.size(); index++) {
            DurationItem item = items.get(index);
            durations[index] = item.getName();
        }
        return durations;
    }

    @OnClick(R.id.rl_countdown)
    public void countDownClick() {
        final String[] items = getDurations();
        // With no durations, the countdown row does nothing.
        if (items == null || items.length == 0) {
            return;
        }
        MMAlert.showAlertListView(getActivity(), "请选择", items, null, true, index -> {
            if (index < items.length && index > -1) {
                countDownTv.setText(items[index]);
            }
        });
    }

    /**
     * Reads the form, validates it field by field and stops at the first problem with a toast. The
     * count must parse to between 1 and getMax_count. The total must parse to a non-zero value of
     * at least getCurrentMinAmount when that minimum is positive. A countdown must be set and the
     * chat must have an id. A text that fails to parse leaves 0 and is rejected as such.
     */
    @OnClick(R.id.submit_tv)
    public void submitRedBag() {
        if (mItem == null) {
            return;
        }
        if (isCreating == true) {
            return;
        }

        final String comment = copyWritingStr;
        // The count is taken from the view text; only the total keeps a separate raw string.
        final String people = peopleNumTv.getText().toString();
        final String countDown = countDownTv.getText().toString();
        final String title = red_bag_bless_tv.getText().toString();
        ULog.d(TAG, String.format("full: %s, comment: %s, people: %s, duration: %s, title:%s", fullValueStr, comment, people, countDown,title));

        int peopleNum = 0;
        try {
            peopleNum = Integer.parseInt(people);
        }
        catch (Exception e) {

        }
        if (peopleNum < 1) {
            Toaster.showShort(getActivity(), "输入正确的红包人数");
            return;
        }
        else if (peopleNum > mItem.getMax_count()) {
            Toaster.showShort(getActivity(), "输入的红包个数超过了最大值: " +  mItem.getMax_count());
            return;
        }


        long fullValue = 0;
        try {
            fullValue = Long.parseLong(fullValueStr);
        }
        catch (Exception e) {

        }

        if (fullValue == 0) {
            Toaster.showShort(getActivity(), "输入正确的红包总额");
            return;
        }
        
        long minAmount = getCurrentMinAmount();
        if (minAmount > 0 && fullValue < minAmount) {
        	Toaster.showShort(getActivity(), "输入的红包总额小于最小值: " +  minAmount);
            return;
        }

        if (TextUtils.isEmpty(countDown)) {
            Toaster.showShort(getActivity(), "请选择正确的倒计时");
            return;
        }
        if(chatInfo==null|| TextUtils.isEmpty(chatInfo.getId())){
            Toaster.showShort(getActivity(),"服务异常");
            return;
        }
        // fallback duration when the selected name matches no item
        int durationValue = 3;
        List<DurationItem> list = mItem.getDuration_list();
        // The countdown is stored as its display name, so the duration value is found again by
        // comparing names.
        for (DurationItem item : list) {
            if (countDown.equals(item.getName())) {
            	durationValue = item.getValue();
                break;
            }
        }
        // Set just before the request so that further taps return early until a result arrives.
        isCreating = true;
        API.get(getActivity(), LiveApi.class)
                .createChatRedBag(mItem.getType().getValue(), getCurrentPayTypeValue(),chatInfo.getId(), fullValue, Session.getCurrentAccount().uid, comment,title, durationValue, peopleNum)
                .success(bag -> {
                    // hasCreated is set before dismiss so that onDismiss does not report a
                    // cancelled dialog.
                    hasCreated = true;
                    isCreating = false;
                    // The created bag object itself is posted as the event.
                    EventBus.getDefault().post(bag);
                    dismiss();
                })
                .toastError()
                .faild(e -> isCreating = false);
    }

    /**
     * Delivered on the main thread. Room control type 1 closes the dialog with
     * dismissAllowingStateLoss, which does not throw if the activity state is already saved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomControlEvent(RoomControlEvent event) {
        if (event.type == 1){
            dismissAllowingStateLoss();
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissPayModelPanel();
        // The dismiss event goes out for every close that did not create a bag, whether by back,
        // outside tap or room control event.
        if (!hasCreated) {
            EventBus.getDefault().post(new RedBagDialogDismissEvent(giftDialogHashCode));
        }
    }

    /**
     * Filters each edit of the shared input, given the result of the edit. In numeric modes it
     * rebuilds the text as it would look after the edit. A leading zero is refused: typing "0"
     * into an empty field returns "", and deleting "1" from "10" returns the deleted span, which
     * puts the "1" back. Otherwise it checks the result without the minimum check. Copy writing
     * has spaces removed from inserted text, and the blessing has newlines removed.
     */
    private class CheckInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Log.e(TAG, "filter: source=" + source + " start==" + start + "  end==" + end + "  dest==" + dest + "  dstart=" + dstart + "  dend=" + dend);

            if (textInputType == TextInputType.PeopleNumType || textInputType == TextInputType.FullValueType) {
                StringBuilder sb = new StringBuilder(dest);
                sb.replace(dstart, dend, source.subSequence(start, end).toString());
                if (sb.toString().startsWith("0")) {
                    if (TextUtils.isEmpty(source) == false) {
                        return "";
                    }
                    else {
                        // 删除
                        return new StringBuilder(dest).subSequence(dstart, dend);
                    }
                }

                boolean valid = checkInputStr(sb.toString(), false);
                if (valid == true) {
                    return source;
                }
                else {
                    if (TextUtils.isEmpty(source) == false) {
                        return "";
                    }
                    else {
                        // 删除
                        return new StringBuilder(dest).subSequence(dstart, dend);
                    }
                }
            }
            else if (textInputType == TextInputType.CopyWritingType) {
                if (CommonUtil.containSpace(source)) {
                    String sourceStr = new StringBuilder(source).toString();
                    return sourceStr.replaceAll(" ", "");
                }
            }else if(textInputType == TextInputType.BlessTextType){
                if(source.toString().contains("\n")){
                    String sourceStr = source.toString().replaceAll("\n","");
                    return sourceStr;
                }
            }
            return source;
        }
    }


    /**
     * Names the four fields that the shared input can edit.
     */
    private enum TextInputType {
        FullValueType,
        PeopleNumType,
        CopyWritingType,
        BlessTextType
    }

    /**
     * Keeps the item's pay types whose value is 0, 1 or 2, skipping nulls, in the server's order.
     * If none remain, it falls back to one option of value 0, so the result is never empty.
     */
    private List<SelectorOption> getSupportedPayTypeOptions() {
        List<SelectorOption> result = new ArrayList<>();
        if (mItem != null && mItem.getGift_type_list() != null && !mItem.getGift_type_list().isEmpty()) {
            for (SelectorOption option : mItem.getGift_type_list()) {
                if (option != null && isSupportedPayType(option.getValue())) {
                    result.add(option);
                }
            }
        }
        if (result.isEmpty()) {
            result.add(new SelectorOption(0, "爱币"));
        }
        return result;
    }

    /**
     * Keeps the current selection when a supported option has the same value and returns that
     * list's instance. Otherwise it takes the first supported option.
     */
    private SelectorOption getDefaultPayTypeOption() {
        List<SelectorOption> options = getSupportedPayTypeOptions();
        if (payTypeOption != null) {
            for (SelectorOption option : options) {
                if (option != null && option.getValue() == payTypeOption.getValue()) {
                    return option;
                }
            }
        }
        return options.isEmpty() ? null : options.get(0);
    }

    /**
     * Switching is offered only when more than one pay type is supported.
     */
    private boolean canSwitchPayModel() {
        return getSupportedPayTypeOptions().size() > 1;
    }

    private String getCurrentPayTypeText() {
        if (payTypeOption != null && !TextUtils.isEmpty(payTypeOption.getOption())) {
            return payTypeOption.getOption();
        }
        return "爱币";
    }

    /**
     * Sent to the server as a string, and "0" is the default when nothing is selected.
     */
    private String getCurrentPayTypeValue() {
        if (payTypeOption != null) {
            return String.valueOf(payTypeOption.getValue());
        }
        return "0";
    }

    /**
     * Refreshes the minimum tip and the formatted amount. The tip is blank when the current
     * minimum is zero or less.
     */
    private void updateFullValueDisplay() {
        if (mItem == null) {
            return;
        }
        long minAmount = getCurrentMinAmount();
        if (minAmount > 0) {
            fullValueTips.setText(String.format("(最少%s%s)", UIUtils.numberChange(minAmount), getCurrentPayTypeText()));
        }
        else {
            fullValueTips.setText("");
        }
        if (TextUtils.isEmpty(fullValueStr)) {
            fullValueTv.setText("");
        }
        else {
            fullValueTv.setText(String.format("%s", UIUtils.numberChange(fullValueStr)));
        }
    }

    private String getFullValueHint() {
        if (mItem == null) {
            return "";
        }
        long minAmount = getCurrentMinAmount();
        if (minAmount > 0) {
            return String.format("最少%s%s", UIUtils.numberChange(minAmount), getCurrentPayTypeText());
        }
        return "请输入金额";
    }

    /**
     * Shows the pay-type selector beside the input only while the total amount is being edited.
     * For any other field it removes the selector and closes the panel.
     */
    private void bindPayModelInput() {
        if (textInputFragment == null) {
            return;
        }
        if (textInputType != TextInputType.FullValueType) {
            textInputFragment.clearExtraLeft();
            dismissPayModelPanel();
            return;
        }
        ensurePayModelInputView();
        updatePayModelInputView();
        textInputFragment.setExtraLeftView(payModelInputView);
    }

    /**
     * Inflates the selector once; later calls reuse it. Without an activity nothing is inflated,
     * and updatePayModelInputView then does nothing.
     */
    private void ensurePayModelInputView() {
        if (payModelInputView != null || getActivity() == null) {
            return;
        }
        payModelInputView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_player_redbag_input_left, null);
        payModelInputView.setOnClickListener(v -> {
            if (canSwitchPayModel()) {
                togglePayModelPanel();
            }
        });
    }

    /**
     * Shows the icon for the current pay type. The arrow appears and the view responds to clicks
     * only when switching is possible, and the arrow turns 180 degrees while the panel is open.
     */
    private void updatePayModelInputView() {
        if (payModelInputView == null) {
            return;
        }
        ImageView iconView = (ImageView) payModelInputView.findViewById(R.id.iv_pay_mode);
        ImageView arrowView = (ImageView) payModelInputView.findViewById(R.id.iv_pay_mode_arrow);
        boolean switchable = canSwitchPayModel();
        iconView.setImageResource(getPayTypeIconRes(payTypeOption));
        arrowView.setVisibility(switchable ? View.VISIBLE : View.GONE);
        arrowView.setAlpha(1f);
        arrowView.setRotation(payModelPanelExpanded ? 180f : 0f);
        payModelInputView.setClickable(switchable);
    }

    /**
     * Opens or closes the panel, but only while editing the total and with more than one pay type.
     */
    private void togglePayModelPanel() {
        if (!canSwitchPayModel() || textInputFragment == null || textInputType != TextInputType.FullValueType) {
            return;
        }
        if (payModelPanelExpanded) {
            dismissPayModelPanel();
        }
        else {
            showPayModelPanel();
        }
    }

    /**
     * Fills the three fixed slots from the supported options; any slot without an option is
     * hidden, and options beyond the third get no slot. The panel is attached below the input and
     * the arrow is refreshed.
     */
    private void showPayModelPanel() {
        if (getActivity() == null || textInputFragment == null || !canSwitchPayModel() || textInputType != TextInputType.FullValueType) {
            return;
        }
        if (payModelPanelView == null) {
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
     * A blank option label falls back to the default text for its value. Tapping a slot selects
     * that type, rebinds the selector and closes the panel.
     */
    private void bindPayModelPanelItem(View root, int containerId, int iconId, int textId, List<SelectorOption> options, int index) {
        View item = root.findViewById(containerId);
        ImageView iconView = (ImageView) root.findViewById(iconId);
        TextView textView = (TextView) root.findViewById(textId);
        if (index >= options.size()) {
            item.setVisibility(View.GONE);
            return;
        }
        SelectorOption option = options.get(index);
        item.setVisibility(View.VISIBLE);
        textView.setText(TextUtils.isEmpty(option.getOption()) ? getPayTypeDefaultText(option.getValue()) : option.getOption());
        iconView.setImageResource(getPayTypeIconRes(option));
        item.setOnClickListener(v -> {
            onPayTypeOptionSelected(option);
            bindPayModelInput();
            dismissPayModelPanel();
        });
    }

    /**
     * Called from many places, including teardown; works even when the input fragment is null, and
     * always leaves the panel marked closed.
     */
    private void dismissPayModelPanel() {
        if (textInputFragment != null) {
            textInputFragment.clearExtraBottom();
        }
        payModelPanelExpanded = false;
        updatePayModelInputView();
    }

    /**
     * A change of pay type, or a null on either side, resets the amount to "0", because the
     * minimum and unit depend on the type. A "0" total is rejected at submit, so the user must
     * enter the amount again. Choosing the same type keeps the amount.
     */
    private void onPayTypeOptionSelected(SelectorOption option) {
        boolean changed = payTypeOption == null || option == null || payTypeOption.getValue() != option.getValue();
        payTypeOption = option;
        if (changed) {
            fullValueStr = "0";
            updateFullValueDisplay();
            if (textInputFragment != null && textInputFragment.onGetEditText() != null) {
                textInputFragment.setText("0", getFullValueHint());
            }
        }
        updatePayModelInputView();
    }

    /**
     * Pay type 2 halves the item's minimum using integer division: a minimum of 1000 becomes 500,
     * and a minimum of 1 becomes 0, which turns the minimum check off.
     */
    private long getCurrentMinAmount() {
        if (mItem == null) {
            return 0;
        }
        if (payTypeOption != null && payTypeOption.getValue() == 2) {
            return mItem.getMin_amount() / 2;
        }
        return mItem.getMin_amount();
    }

    /**
     * A null option, value 0 and any unknown value share the same icon.
     */
    private int getPayTypeIconRes(SelectorOption option) {
        if (option == null) {
            return R.drawable.icon_gift_gold_middle;
        }
        switch (option.getValue()) {
            case 1:
                return R.drawable.ic_diamond;
            case 2:
                return R.drawable.icon_star;
            case 0:
            default:
                return R.drawable.icon_gift_gold_middle;
        }
    }

    private String getPayTypeDefaultText(int value) {
        switch (value) {
            case 1:
                return "钻石";
            case 2:
                return "星星";
            case 0:
            default:
                return "爱币";
        }
    }

    /**
     * Only values 0, 1 and 2 have icons and labels here, so other values from the server are
     * dropped.
     */
    private boolean isSupportedPayType(int value) {
        return value == 0 || value == 1 || value == 2;
    }
}
