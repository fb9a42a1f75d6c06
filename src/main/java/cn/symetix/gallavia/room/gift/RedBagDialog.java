/*
 * A full-screen dialog where the user sets up a red packet for the current live room and submits
 * it. It takes a Gift with one or more RedBagItem variants from its arguments, shows a tile for
 * each variant, and fills the amount, people count, comment, countdown and pay type from the
 * selected item. One shared input fragment edits the amount, the people count or the comment, and
 * textInputType decides which one, how input is filtered and how it is checked. Choosing the pay
 * type only applies while the amount is being edited. The dialog talks to the room through
 * EventBus: it posts SendGiftDialogEvent when it opens and after a packet is created, and posts
 * RedBagDialogDismissEvent with the caller's hash code when it closes without creating one.
 */
package cn.symetix.gallavia.room.gift;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.SelectorOption;
import cn.symetix.gallavia.player.PlayerRedBagInputFragment;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.event.RedBagDialogDismissEvent;
import cn.symetix.gallavia.room.event.RoomControlEvent;
import cn.symetix.gallavia.room.event.SendGiftDialogEvent;
import cn.symetix.gallavia.room.model.RedBagResult;
import cn.symetix.gallavia.room.model.RedBagUser;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.SimpleNoFullWebView;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RedBagItem;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dortevel.fastapi.API;

public class RedBagDialog extends DialogFragment {

	private static final String TAG = "RedBagDialog";

	private static final String GIFT_OBJ = "gift_obj";
	private static final String HASH_CODE = "sendGiftBottomDialogHashcode";

	/**
	 * Hash code given by the caller in launch; it is sent back in RedBagDialogDismissEvent so the
	 * caller can recognise its own dialog.
	 */
	private int giftDialogHashCode;

	/**
	 * Selects which field the shared input fragment is editing. It drives the listener in
	 * prepareInput, CheckInputFilter, checkInputStr and bindPayModelInput.
	 */
	private enum TextInputType {
		FullValueType,
		PeopleNumType,
		CopyWritingType,
	}

	private Gift mGift = null;

	/**
	 * The RedBagItem that is currently selected. Limits, defaults, comment list, durations and pay
	 * types are all read from it, and many methods do nothing while it is null.
	 */
	private RedBagItem mItem = null;

	@BindView(R.id.top_back)
	View headBack;

	@BindView(R.id.top_title_tv)
	TextView headTitle;

	@BindView(R.id.top_right_btn)
	Button headRight;

	@BindView(R.id.red_bag_full_number_tv)
	TextView fullValueTv;

	@BindView(R.id.red_bag_people_number_tv)
	TextView peopleNumTv;

	@BindView(R.id.red_bag_copy_writing_tv)
	TextView copyWritingTv;

	@BindView(R.id.red_bag_full_value_tips_tv)
	TextView fullValueTips;

	@BindView(R.id.red_bag_countdown_tv)
	TextView countDownTv;

	@BindView(R.id.red_bag_follow_user_tv)
	TextView followUserTv;

	@BindView(R.id.red_bag_copy_writing_tips_tv)
	TextView copyWritingTips;

	@BindView(R.id.red_bag_people_number_tips_tv)
	TextView peopleNumTips;

	@BindView(R.id.red_bag_follow_user_iv)
	ImageView followUserIcon;

	@BindView(R.id.red_bag_type_layout)
	ViewGroup redBagTypeLayout;

	@BindView(R.id.typeLayout)
	LinearLayout typeLayout;

	@BindView(R.id.input_top_layout)
	ViewGroup inputTopLayout;

	// 记录当前输入的文案
	private String copyWritingStr = "";

	// 记录当前输入的总金额
	private String fullValueStr = "";

	// 记录当前互关的用户列表
	private RedBagResult mFollowUsers = null;

	// 记录当前选中的用户
	private RedBagUser selectUser = null;

	@BindView(R.id.realLayout)
	ViewGroup realLayout;

	/**
	 * hasCreated is set after a successful create so onDismiss does not post the dismiss event.
	 * isCreating blocks a second submit while a request is still in flight.
	 */
	boolean hasCreated = false;
	boolean isCreating = false;

	private PlayerRedBagInputFragment textInputFragment;

	/**
	 * Null until one of the click handlers sets it. The switch in the input listener therefore
	 * assumes the input was opened through showInput.
	 */
	private TextInputType textInputType;
	private SelectorOption payTypeOption;
	/**
	 * Tracks whether the pay-type panel is shown under the input. It also sets the arrow's
	 * rotation in updatePayModelInputView.
	 */
	private boolean payModelPanelExpanded;
	private View payModelPanelView;
	private View payModelInputView;

	public static RedBagDialog launch(Context context, Gift gift, int hashCode) {
		// Returns null, and shows nothing, when gift is null or the context is not a
		// FragmentActivity. show commits the transaction and keeps its back-stack entry, so that
		// dismiss pops that entry again.
		if (gift != null && context instanceof FragmentActivity) {
			RedBagDialog f = new RedBagDialog();
			Bundle b = new Bundle();
			b.putSerializable(GIFT_OBJ, gift);
			b.putInt(HASH_CODE, hashCode);
			f.setArguments(b);
			FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager()
					.beginTransaction();
			ft.addToBackStack(TAG);
			f.show(ft, TAG);
			return f;
		}
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applies the popup theme before the dialog is created, so the style reaches the dialog
		// window.
		setStyle(STYLE_NORMAL, R.style.SimpleWebviewPopupFragment);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dismissPayModelPanel();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stretches the dialog window to fill the screen and gives it a transparent, translucent
		// background, so only the inflated layout is visible.
		if (getDialog().getWindow() != null) {
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
			getDialog().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.frag_redbag, null);
		// 初始化View
		initView(view);
		// This registration is paired with the unregister in onDestroyView. The subscriber then
		// receives RoomControlEvent only while the view exists.
		EventBus.getDefault().register(this);
		EventBus.getDefault().post(new SendGiftDialogEvent());
		return view;
	}
	
	private void initView(ViewGroup v) {
		// Each failed check returns before ButterKnife.bind, so the bound views stay null and no
		// data is filled in. Only the toast tells the user what went wrong.
		Bundle args = getArguments();
		if (args == null || args.isEmpty()) {
			Toaster.showShort(getActivity(), "没有传递红包参数");
			return;
		}
		Serializable redbag = args.getSerializable(GIFT_OBJ);
		if (!(redbag instanceof Gift)) {
			Toaster.showShort(getActivity(), "红包参数错误");
			return;
		}
		mGift = (Gift)redbag;
		if (mGift.redBagItems == null || mGift.redBagItems.size() == 0) {
			Toaster.showShort(getActivity(), "红包条件参数错误");
			return;
		}
		giftDialogHashCode = args.getInt(HASH_CODE);
		ButterKnife.bind(this, v);

		// 初始化数据
		headTitle.setText(R.string.red_bag_setting_title);
		headRight.setVisibility(View.VISIBLE);
		headRight.setText(R.string.rule_str);
		headBack.setVisibility(View.GONE);

		// An empty listener makes the content layout clickable, so taps on it are taken by it and
		// do not reach the views beneath it.
		v.findViewById(R.id.realLayout).setOnClickListener(v1 -> {

		});

		// Shows the "please select" state until initUserList's request returns and picks the first
		// user.
		updateUser(null);

		prepareInput();

		initUserList();

		// Tile 0 is marked selected so that it matches the item that initRedBagItem loads on the
		// next line.
		initRedBagTypes(0);
		RedBagItem item = mGift.redBagItems.get(0);
		initRedBagItem(item);
	}

	private void initUserList() {
		// Without a room no request is made and mFollowUsers stays null, so followUserClick does
		// nothing.
		if (LiveRoomShareObject.getInstance().getRoom() == null) return;

		API.get(getActivity(), LiveApi.class).getRedBagFollowUsers(LiveRoomShareObject.getInstance().getRoom().rid)
				.success(result -> {
					mFollowUsers = result;
					// The first followed user is chosen by default. An empty list leaves
					// selectUser null, and submitRedBag will then refuse to submit.
					if (mFollowUsers.getResult() != null && mFollowUsers.getResult().size() > 0) {
						updateUser(mFollowUsers.getResult().get(0));
					}
				});
	}

	private void updateUser(RedBagUser user) {
		// The request callback can arrive after the fragment has been detached. Without an
		// activity there is nothing to load into, so the dialog closes itself.
		if (getActivity() == null) {
			this.dismiss();
			return;
		}
		selectUser = user;
		if (user == null) {
			followUserIcon.setVisibility(View.GONE);
			followUserTv.setText(R.string.please_select);
		}else {
			followUserIcon.setVisibility(View.VISIBLE);
			GlideApp.with(getActivity()).load(user.getFace())
					.placeholder(R.drawable.default_ovaled).circleCrop().into(followUserIcon);
			followUserTv.setText(selectUser.getNickname());
		}
	}

	/**
	 * With two or more items it shows one tile per item, marking the tile at position as selected.
	 * With fewer it hides the tile row and uses the single-type title.
	 */
	private void initRedBagTypes(int position) {
		if (mGift != null && mGift.redBagItems != null && mGift.redBagItems.size() >= 2) {
			redBagTypeLayout.setVisibility(View.VISIBLE);
			typeLayout.setVisibility(View.VISIBLE);
			int margin = DisplayUtils.dip2px(getContext(), 16);
			// Each tile gets half of the screen width left over after three 16dp margins. For
			// example, if 16dp is 48px on a 1080px-wide screen, that is (1080 - 144) / 2 = 468px.
			int weight = (DisplayUtils.getDisplayWidth(getContext()) - 3*margin) / 2;
			int lastRightMargin = 0;
			// With more than two items each tile loses another 24dp, so a third tile partly shows
			// and hints that the row scrolls. The last tile also gets a right margin.
			if (mGift.redBagItems.size() > 2) {
				weight -= DisplayUtils.dip2px(getContext(), 24);
				lastRightMargin = margin;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(weight, ViewGroup.LayoutParams.MATCH_PARENT);
			params.setMargins(margin,0,0,0);
			LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(weight, ViewGroup.LayoutParams.MATCH_PARENT);
			lastParams.setMargins(margin,0,lastRightMargin,0);
			typeLayout.removeAllViews();
			// Every tile except the last uses params. The last tile is added on its own with
			// lastParams so it can carry the right margin.
			for (int i = 0; i < mGift.redBagItems.size() - 1; i++) {
				typeLayout.addView(createTypeView(mGift.redBagItems.get(i), i == position), params);
			}
			typeLayout.addView(createTypeView(mGift.redBagItems.get(mGift.redBagItems.size() - 1), position == mGift.redBagItems.size() - 1), lastParams);
		}else {
			headTitle.setText(R.string.red_bag_all_setting_title);
			redBagTypeLayout.setVisibility(View.GONE);
			typeLayout.setVisibility(View.GONE);
		}
	}

	private View createTypeView(RedBagItem item, boolean selected) {
		View v = View.inflate(getContext(), R.layout.view_redbag_type, null);
		String title = null;
		String tips = null;
		// A type that is not listed here leaves title and tips null, so both text views are set to
		// null.
		switch (item.getType()) {
			case ALL:
				title = getString(R.string.red_bag_all);
				tips = getString(R.string.red_bag_all_tips);
				break;
			case FANSGROUP:
				title = getString(R.string.red_bag_fans);
				tips = getString(R.string.red_bag_fans_tips);
				break;
			case FAMILY:
				title = getString(R.string.red_bag_family);
				tips = getString(R.string.red_bag_family_tips);
				break;
		}
		((TextView)v.findViewById(R.id.red_bag_type_tv)).setText(title);
		((TextView)v.findViewById(R.id.red_bag_tips_tv)).setText(tips);
		// Tapping a tile reloads every field from that item's defaults, which throws away what the
		// user entered. The tap then clears all selections and selects only this tile.
		v.setOnClickListener(v1 -> {
			initRedBagItem(item);
			for (int i = 0; i < typeLayout.getChildCount(); i++) {
				typeLayout.getChildAt(i).setSelected(false);
			}
			v1.setSelected(true);
		});
		v.setSelected(selected);
		return v;
	}

	/**
	 * Text that does not parse as a long leaves the tips as they were.
	 */
	private void updateFullValueTips(RedBagItem item, String inputStr) {
		try {
			updateFullValueTips(item, Long.parseLong(inputStr));
		} catch (NumberFormatException ignore) {}
	}

	/**
	 * A tip appears only when a fly-message threshold exists for the current pay type. Amounts at
	 * or above the threshold get tips2; lower amounts get a tip naming the threshold.
	 */
	private void updateFullValueTips(RedBagItem item, long input) {
		if (item == null) return;
		long currentFlyMsgAmount = getCurrentFlyMsgAmount();
		if (currentFlyMsgAmount <= 0) {
			fullValueTips.setText("");
		}else {
			if (input >= currentFlyMsgAmount) {
				fullValueTips.setText(R.string.red_bag_fly_tips2);
			}else {
				fullValueTips.setText(getString(R.string.red_bag_fly_tips, UIUtils.numberChange(currentFlyMsgAmount)));
			}
		}
	}

	private void initRedBagItem(RedBagItem item) {
		if (item == null) return;
		mItem = item;
		// Keeps the current pay type when the new item also supports it. Otherwise the new item's
		// first supported option is used.
		payTypeOption = getDefaultPayTypeOption();
		// The raw number is kept in fullValueStr because fullValueTv shows the formatted text from
		// UIUtils.numberChange. submitRedBag parses the stored string, not the view.
		fullValueStr = "" + mItem.getDefault_amount();
		updateFullValueDisplay();
		peopleNumTv.setText(String.format("%d", mItem.getDefault_count()));

		if (mItem.getComment_list() != null && mItem.getComment_list().size() != 0) {
			copyWritingStr = mItem.getComment_list().get(0);
			updateTextColor(copyWritingTv, true);
			copyWritingTv.setText(copyWritingStr);
		}else {
			copyWritingStr = "";
			updateTextColor(copyWritingTv, true);
			copyWritingTv.setText(R.string.red_bag_empty_copy_writing);
		}

		List<RedBagItem.DurationItem> durationItemList = mItem.getDuration_list();
		if (durationItemList != null && durationItemList.size() > 0) {
			countDownTv.setText(durationItemList.get(0).getName());

		}
		// Called here so the pay-mode view reflects the new item's pay types whenever the amount
		// input is active.
		bindPayModelInput();
	}

	/**
	 * Checks the amount or the people count against the item's limits and shows a toast for any
	 * failure. Other input types always pass. Empty text counts as 0, and text that cannot be
	 * parsed keeps the -1 sentinel, which triggers the "not a number" toast.
	 */
	private boolean checkInputStr(String inputStr, boolean isAlert) {
		if (mItem == null) return true;
		if (textInputType != TextInputType.FullValueType && textInputType != TextInputType.PeopleNumType) {
			return true;
		}

		String fStr = "%s%s";
		long inputNumber = -1;
		try {
			if (TextUtils.isEmpty(inputStr)) {
				inputNumber = 0;
			}else
			{
				inputNumber = Long.parseLong(inputStr);
			}
		} catch (Exception ignore) {
		}

		long minValue = 1;
		long maxValue = Integer.MAX_VALUE;

		if (textInputType == TextInputType.FullValueType) {
			// The amount message ends with the pay-type name, for example "不能小于" + 50 + "星星" when
			// the pay type is 2 and the item's minimum is 100.
			fStr = "红包总额不能%s%s" + getCurrentPayTypeText();
			minValue = getCurrentMinAmount();
			maxValue = mItem.getMax_amount();
		} else if (textInputType == TextInputType.PeopleNumType) {
			minValue = mItem.getMin_count();
			maxValue = mItem.getMax_count();
			fStr = "人数不能%s%s";
		}

		if (inputNumber < 0) {
			Toaster.showShort(getActivity(), "输入的数字太大了，或者不是正确的数字格式");
			return false;
		}else if (isAlert && minValue > 0 && inputNumber < minValue) {
			Toaster.showShort(getActivity(), String.format(fStr, "小于", UIUtils.numberChange(minValue)));
			return false;
		}else if (inputNumber > maxValue) {
			Toaster.showShort(getActivity(), String.format(fStr, "大于", UIUtils.numberChange(maxValue)));
			return false;
		}else {
			return true;
		}
	}

	private void updateTextColor(TextView tv, boolean isInputColor) {
		if (tv == null || getContext() == null) return;
		if (isInputColor) {
			copyWritingTv.setTextColor(AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_normal_color, R.color.bb_text_normal));
		}else {
			copyWritingTv.setTextColor(AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_dark_color, R.color.bb_text_dark));
		}
	}

	/**
	 * 初始化文案输入
	 */
	private void prepareInput() {
		// A single input fragment is prepared once and reused by all three fields. It is placed
		// inside input_top_layout through the child fragment manager.
		textInputFragment = PlayerRedBagInputFragment.getInstance();
		textInputFragment.setBlankEnable(true);
		// Returns whether the edited value was accepted. The amount and the people count must pass
		// the full checkInputStr check, including the minimum. The comment is always accepted, and
		// empty text brings back the placeholder.
		textInputFragment.setInputListener(editText -> {
			editText = editText.trim();
			boolean flag = false;
			switch (textInputType) {
				case FullValueType: {
					if (checkInputStr(editText, true)) {
						fullValueStr = editText;
						updateFullValueDisplay();
						updateFullValueTips(mItem, editText);
						flag = true;
					}
					break;
				}
				case PeopleNumType: {
					if (checkInputStr(editText, true)) {
						peopleNumTv.setText(editText);
						flag = true;
					}
					break;
				}
				case CopyWritingType: {
					if (TextUtils.isEmpty(editText)) {
						updateTextColor(copyWritingTv, true);
						copyWritingTv.setText(R.string.red_bag_empty_copy_writing);
						copyWritingStr = "";
					}else {
						updateTextColor(copyWritingTv, true);
						copyWritingTv.setText(editText);
						copyWritingStr = editText;
					}
					flag = true;
					break;
				}
			}
			return flag;
		});
		// Cancelling closes the pay-type panel and hides the input area. The fields keep their
		// last accepted values.
		textInputFragment.setOnCancelListener(v -> {
			dismissPayModelPanel();
			inputTopLayout.setVisibility(View.GONE);
		});
		textInputFragment.prepare(getChildFragmentManager(), R.id.input_top_layout);
	}

	/**
	 * 显示输入框，并且设置一些默认值
	 * @param text 应该要显示的文字
	 */
	private void showInput(String text, String hint) {
		dismissPayModelPanel();
		textInputFragment.show(false);
		// Number fields get the digit keyboard and at most 10 characters, and the comment gets at
		// most 15. CheckInputFilter runs before the length limit in both cases.
		if (textInputType == TextInputType.FullValueType || textInputType == TextInputType.PeopleNumType) {
			textInputFragment.setInputType(InputType.TYPE_CLASS_NUMBER);
			textInputFragment.setInputFilters(new InputFilter[] { new CheckInputFilter(), new InputFilter.LengthFilter(10)});
		}
		if (textInputType == TextInputType.CopyWritingType) {
			textInputFragment.setInputType(InputType.TYPE_CLASS_TEXT);
			textInputFragment.setInputFilters(new InputFilter[] { new CheckInputFilter(), new InputFilter.LengthFilter(15)});
		}
		// Must run after textInputType has been set by the caller, because it decides whether the
		// pay-mode selector is attached to the left of the input.
		bindPayModelInput();
		textInputFragment.setText(text, hint);
		inputTopLayout.setVisibility(View.VISIBLE);
		// The keyboard is asked for 50 ms later, after the input layout has been made visible.
		inputTopLayout.postDelayed(() -> {
			textInputFragment.showKeyBoard();
		}, 50);
	}

	public void disMissClick() {
		this.dismiss();
	}

	public void ruleClick() {
		// The rule page uses the measured height of the content layout. Before that layout has
		// been measured, it falls back to half the screen height.
		int height = DisplayUtils.getDisplayHeight(getActivity()) / 2;
		if (realLayout != null && realLayout.getMeasuredHeight() > 0) {
			height = realLayout.getMeasuredHeight();
		}
		SimpleNoFullWebView.launch(getActivity(), null, UrlConfig.getConfigUrl("live_hongbao_help"), height, SimpleNoFullWebView.HbType.room, null);
	}

	public void disInput() {
		dismissPayModelPanel();
		textInputFragment.closeInput(true);
	}

	public void fullValueClick() {
		if (mItem == null) return;
		textInputType = TextInputType.FullValueType;
		// 显示输入框
		showInput("", getFullValueHint());
	}

	public void peopleNumClick() {
		textInputType = TextInputType.PeopleNumType;
		// The hint shows the current item's maximum people count.
		showInput("", String.format("最多%d人", mItem.getMax_count()));
	}

	public void followUserClick() {
		// 弹出用户列表
		if (mFollowUsers == null) return;
		int height = DisplayUtils.getDisplayHeight(getActivity()) / 2;
		if (realLayout != null && realLayout.getMeasuredHeight() > 0) {
			height = realLayout.getMeasuredHeight();
		}
		// The callback index is bounds-checked against the list as it is at that moment, so a
		// stale or negative index is ignored.
		MMAlert.showAlertUserListView(getActivity(), "选择用户", mFollowUsers.getResult(), height, which -> {
			if (mFollowUsers != null) {
				List<RedBagUser> users = mFollowUsers.getResult();
				if (users != null && which < users.size() && which > -1) {
					updateUser(users.get(which));
				}
			}
		});
	}

	/**
	 * Copies the item's preset comments into an array for the picker. It returns null when there
	 * are none, and copyWritingClick then opens free text input instead.
	 */
	private String[] getAlterTexts() {
		if (mItem == null || mItem.getComment_list() == null || mItem.getComment_list().size() == 0) {
			return null;
		}
		List<String> texts = new ArrayList<>();
		texts.addAll(mItem.getComment_list());
		return texts.toArray(new String[0]);
	}

	public void copyWritingClick() {
		final String[] texts = getAlterTexts();
		// 弹出ListView提供选择，或者弹出文字输入模式输入
		if (texts == null) {
			textInputType = TextInputType.CopyWritingType;
			// 显示输入框
			showInput(copyWritingStr, getString(R.string.red_bag_copy_writing_tip3));
		}else {
			// When presets exist, the user can only choose one of them. There is no free text
			// input in that case.
			MMAlert.showAlertListView(getActivity(), "请选择", texts, Gravity.CENTER_VERTICAL, null, true, which -> {
				if (which < texts.length && which > -1) {
					updateTextColor(copyWritingTv, true);
					copyWritingTv.setText(texts[which]);
					copyWritingStr = texts[which];
				}
			});
		}
	}

	/**
	 * Returns the display names of the item's durations, in list order, or null when there are
	 * none.
	 */
	private String[] getDurations() {
		if (mItem == null) return null;
		List<RedBagItem.DurationItem> durationItems = mItem.getDuration_list();
		if (durationItems == null || durationItems.size() == 0) return null;
		String[] durations = new String[durationItems.size()];
		for (int i = 0; i < durationItems.size(); i++) {
			durations[i] = durationItems.get(i).getName();
		}
		return durations;
	}

	public void countDownClick() {
		final String[] texts = getDurations();
		if (texts == null || texts.length == 0) return;
		// 弹出ListView提供选择
		MMAlert.showAlertListView(getActivity(), "请选择", texts, null, true, which -> {
			// 更新倒计时
			if (which < texts.length && which > -1) {
				countDownTv.setText(texts[which]);
			}
		});
	}

	public void submitRedBag() {
		if (mItem == null || LiveRoomShareObject.getInstance().getRoom() == null) return;
		if (isCreating) return;
		// 点击提交，包括所有类型的提交
		String copyWriting = copyWritingStr;

		// The people count is read back from the view's text, while the amount comes from
		// fullValueStr because fullValueTv holds formatted text.
		String peopleNumber = peopleNumTv.getText().toString();
		String countDown = countDownTv.getText().toString();

		ULog.d(TAG, String.format("full: %s, comment: %s, people: %s, duration: %s", fullValueStr, copyWriting, peopleNumber, countDown));

		// A count that cannot be parsed stays 0, so it fails the check below just like an explicit
		// 0.
		int people = 0;
		try {
			people = Integer.parseInt(peopleNumber);
		} catch (Exception ignore) {
		}
		if (people < 1) {
			Toaster.showShort(getActivity(), "输入正确的红包人数");
			return;
		}
		if (people > mItem.getMax_count()) {
			Toaster.showShort(getActivity(), "输入的红包个数超过了最大值: " + mItem.getMax_count());
			return;
		}

		// An amount that cannot be parsed stays 0 and is rejected. The minimum for the current pay
		// type is checked next, for example 50 instead of 100 when the pay type is 2.
		long fullValue = 0;
		try {
			fullValue = Long.parseLong(fullValueStr);
		} catch (Exception ignore) {
		}
		if (fullValue == 0) {
			Toaster.showShort(getActivity(), "输入正确的红包总额");
			return;
		}
		long currentMinAmount = getCurrentMinAmount();
		if (currentMinAmount > 0 && fullValue < currentMinAmount) {
			Toaster.showShort(getActivity(), "输入的红包总额小于最小值: " + currentMinAmount);
			return;
		}

		// 未匹配到时默认为3
		int duration = 3;
		if (TextUtils.isEmpty(countDown)) {
			Toaster.showShort(getActivity(), "请选择正确的倒计时");
			return;
		}else {
			// Looks up the chosen name in the item's durations. If no name matches, the default
			// value of 3 is sent.
			for (RedBagItem.DurationItem item : mItem.getDuration_list()) {
				if (countDown.equals(item.getName())) {
					duration = item.getValue();
					break;
				}
			}
		}

		if (selectUser == null) {
			Toaster.showShort(getActivity(), "请选择需要关注的人");
			return;
		}
		// Set just before the request, and cleared again in both the success and the failure
		// callbacks, so a failed request lets the user try again.
		isCreating = true;

		final int temp = duration;
		API.get(getActivity(), LiveApi.class).createRedBag(mItem.getType().getValue(), getCurrentPayTypeValue(),
				LiveRoomShareObject.getInstance().getRoom().rid, fullValue,
				selectUser.getUid(), copyWriting, temp, people)
				.success(result -> {
					// Marking the packet as created before dismissing means onDismiss will not
					// post RedBagDialogDismissEvent for this dialog.
					hasCreated = true;
					isCreating = false;
					EventBus.getDefault().post(new SendGiftDialogEvent());
					this.dismiss();
				})
				.toastError()
				.faild(e -> {
					isCreating = false;
				});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRoomControlEvent (RoomControlEvent event) {
		switch (event.type) {
			// Only event type 1 closes the dialog. Other types are ignored.
			case 1:
				this.dismiss();
				break;
		}
	}

	/**
	 * For number fields it builds the text as it would look after the edit. It rejects a leading
	 * zero and any value that checkInputStr rejects without the minimum check. For the comment it
	 * removes spaces.
	 */
	private class CheckInputFilter implements InputFilter {

		/**
		 * @param source 表示新输入的字符,
		 * @param start 表示新的字符的开始下标,
		 * @param end 表示新的字符的结束下标,
		 * @param dest 表示输入之前文本框已经存在的字符,
		 * @param dstart 表示已经存在字符串的开始下标,
		 * @param dend 表示已经存在字符串的结束下标
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {
			Log.e(TAG, "filter: source="+source +" start=="+start+"  end=="+end+"  dest=="+dest+"  dstart="+dstart+"  dend="+dend );
			if (textInputType == TextInputType.PeopleNumType || textInputType == TextInputType.FullValueType) {
				StringBuilder sb = new StringBuilder(dest);
				sb.replace(dstart, dend, source.subSequence(start, end).toString());

				// A result starting with "0" is refused. For a deletion, source is empty and the
				// removed characters are returned, which undoes the deletion; for example,
				// deleting "1" from "105" would leave "05", so "1" stays. An insertion is dropped
				// by returning "".
				if (sb.toString().startsWith("0")) {
					if (TextUtils.isEmpty(source)) {
						return new StringBuilder(dest).subSequence(dstart, dend);
					}
					return "";
				}

				// Failing values are refused in the same way. For example, typing a digit that
				// makes the people count larger than the item's maximum is dropped, and
				// checkInputStr shows its toast.
				if (checkInputStr(sb.toString(), false)) {
					return source;
				}else {
					if (TextUtils.isEmpty(source)) {
						return new StringBuilder(dest).subSequence(dstart, dend);
					}
					return "";
				}
			}
			if (textInputType == TextInputType.CopyWritingType) {
				if (CommonUtil.containSpace(source)) {
					StringBuilder sb = new StringBuilder(source);
					return sb.toString().replaceAll(" ", "");
				}
			}
			return source;
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		dismissPayModelPanel();
		// Callers only hear about a dismissal when no packet was created. The hash code is sent
		// along so the right caller handles it.
		if (!hasCreated) {
			EventBus.getDefault().post(new RedBagDialogDismissEvent(giftDialogHashCode));
		}
	}

	/**
	 * Keeps only the item's options whose value is 0, 1 or 2. If none remain, it adds a single
	 * value-0 option, so the list handed back has at least one entry.
	 */
	private List<SelectorOption> getSupportedPayTypeOptions() {
		List<SelectorOption> options = new ArrayList<>();
		if (mItem != null && mItem.getGift_type_list() != null && !mItem.getGift_type_list().isEmpty()) {
			for (SelectorOption option : mItem.getGift_type_list()) {
				if (option != null && isSupportedPayType(option.getValue())) {
					options.add(option);
				}
			}
		}
		if (options.isEmpty()) {
			options.add(new SelectorOption(0, "爱币"));
		}
		return options;
	}

	private SelectorOption getDefaultPayTypeOption() {
		List<SelectorOption> options = getSupportedPayTypeOptions();
		// A previously chosen pay type survives a change of item when an option with the same
		// value exists. Otherwise the first supported option is used.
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
	 * The pay type can only be switched when there are at least two supported options. This also
	 * controls the arrow and whether the pay-mode view is clickable.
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
	 * The pay-type value is sent to createRedBag as a string, with "0" when no option is set.
	 */
	private String getCurrentPayTypeValue() {
		if (payTypeOption != null) {
			return String.valueOf(payTypeOption.getValue());
		}
		return "0";
	}

	private void updateFullValueDisplay() {
		if (mItem == null) return;
		// Empty or unparsable text counts as 0 for the tips, but the field itself shows an empty
		// string only when fullValueStr is empty.
		long totalAmount = 0;
		try {
			if (!TextUtils.isEmpty(fullValueStr)) {
				totalAmount = Long.parseLong(fullValueStr);
			}
		} catch (Exception ignore) {
		}
		updateFullValueTips(mItem, totalAmount);
		if (TextUtils.isEmpty(fullValueStr)) {
			fullValueTv.setText("");
		}else {
			fullValueTv.setText(String.format("%s", UIUtils.numberChange(fullValueStr)));
		}
	}

	/**
	 * Builds the amount hint from the current pay type's minimum and fly-message threshold. Each
	 * part appears only when it is positive, and "请输入金额" is used when neither is.
	 */
	private String getFullValueHint() {
		if (mItem == null) return "";
		long currentMinAmount = getCurrentMinAmount();
		long currentFlyMsgAmount = getCurrentFlyMsgAmount();
		boolean flyTips = currentFlyMsgAmount > 0;
		if (currentMinAmount > 0 && flyTips) {
			return String.format("最少%s%s，%s", UIUtils.numberChange(currentMinAmount),
					getCurrentPayTypeText(),
					getString(R.string.red_bag_fly_tips, UIUtils.numberChange(currentFlyMsgAmount)));
		} else if (currentMinAmount > 0) {
			return String.format("最少%s%s", UIUtils.numberChange(currentMinAmount), getCurrentPayTypeText());
		} else if (flyTips) {
			return getString(R.string.red_bag_fly_tips, UIUtils.numberChange(currentFlyMsgAmount));
		}
		return "请输入金额";
	}

	/**
	 * Only the amount input gets the pay-mode view on its left. Any other input type clears that
	 * view and closes the panel.
	 */
	private void bindPayModelInput() {
		if (textInputFragment == null) return;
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
	 * Inflated once and reused. A tap opens or closes the panel only when more than one pay type
	 * is supported.
	 */
	private void ensurePayModelInputView() {
		if (payModelInputView != null || getActivity() == null) return;
		payModelInputView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_player_redbag_input_left, null);
		payModelInputView.setOnClickListener(v -> {
			if (canSwitchPayModel()) {
				togglePayModelPanel();
			}
		});
	}

	private void updatePayModelInputView() {
		if (payModelInputView == null) return;
		ImageView payModeIcon = payModelInputView.findViewById(R.id.iv_pay_mode);
		ImageView payModeArrow = payModelInputView.findViewById(R.id.iv_pay_mode_arrow);
		// The icon follows the current pay type. The arrow is shown only when switching is
		// possible and turns 180 degrees while the panel is open.
		payModeIcon.setImageResource(getPayTypeIconRes(payTypeOption));
		payModeArrow.setVisibility(canSwitchPayModel() ? View.VISIBLE : View.GONE);
		payModeArrow.setRotation(payModelPanelExpanded ? 180f : 0f);
		payModelInputView.setClickable(canSwitchPayModel());
	}

	private void togglePayModelPanel() {
		// Does nothing unless switching is possible and the amount is the field being edited.
		if (!canSwitchPayModel() || textInputFragment == null || textInputType != TextInputType.FullValueType) return;
		if (payModelPanelExpanded) {
			dismissPayModelPanel();
		} else {
			showPayModelPanel();
		}
	}

	private void showPayModelPanel() {
		if (getActivity() == null || textInputFragment == null || !canSwitchPayModel() || textInputType != TextInputType.FullValueType) {
			return;
		}
		// The panel view is inflated once. Its three slots are refreshed from the current item's
		// options every time it opens.
		if (payModelPanelView == null) {
			payModelPanelView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_player_redbag_charge_mode, null);
		}
		List<SelectorOption> options = getSupportedPayTypeOptions();
		bindPayModelPanelItem(payModelPanelView, R.id.item_one, R.id.item_one_icon, R.id.item_one_text, options, 0);
		bindPayModelPanelItem(payModelPanelView, R.id.item_two, R.id.item_two_icon, R.id.item_two_text, options, 1);
		// The panel has exactly three slots, so an option past the third would not be shown.
		bindPayModelPanelItem(payModelPanelView, R.id.item_three, R.id.item_three_icon, R.id.item_three_text, options, 2);
		textInputFragment.setExtraBottomView(payModelPanelView);
		payModelPanelExpanded = true;
		updatePayModelInputView();
	}

	private void bindPayModelPanelItem(View root, int itemViewId, int iconViewId, int textViewId, List<SelectorOption> options, int index) {
		View itemView = root.findViewById(itemViewId);
		ImageView iconView = root.findViewById(iconViewId);
		TextView textView = root.findViewById(textViewId);
		// Slots with no matching option are hidden.
		if (index >= options.size()) {
			itemView.setVisibility(View.GONE);
			return;
		}
		final SelectorOption option = options.get(index);
		itemView.setVisibility(View.VISIBLE);
		// Uses the option's own label, or the default name for its value when the label is empty.
		textView.setText(TextUtils.isEmpty(option.getOption()) ? getPayTypeDefaultText(option.getValue()) : option.getOption());
		iconView.setImageResource(getPayTypeIconRes(option));
		// Choosing an option applies the pay type, refreshes the pay-mode view and closes the
		// panel.
		itemView.setOnClickListener(v -> {
			onPayTypeOptionSelected(option);
			bindPayModelInput();
			dismissPayModelPanel();
		});
	}

	/**
	 * Safe to call before the input exists. It also resets the arrow through
	 * updatePayModelInputView.
	 */
	private void dismissPayModelPanel() {
		if (textInputFragment != null) {
			textInputFragment.clearExtraBottom();
		}
		payModelPanelExpanded = false;
		updatePayModelInputView();
	}

	private void onPayTypeOptionSelected(SelectorOption option) {
		// A change of pay type resets the amount to "0" and refreshes the input's text and hint,
		// because the minimum depends on the pay type. Picking the pay type that is already active
		// keeps the amount.
		boolean typeChanged = payTypeOption == null || option == null || payTypeOption.getValue() != option.getValue();
		payTypeOption = option;
		if (typeChanged) {
			fullValueStr = "0";
			updateFullValueDisplay();
			if (textInputFragment != null && textInputFragment.onGetEditText() != null) {
				textInputFragment.setText("0", getFullValueHint());
			}
		}
		updatePayModelInputView();
	}

	private long getCurrentMinAmount() {
		if (mItem == null) return 0;
		// Pay type 2 halves the item's minimum using integer division, so a minimum of 101 becomes
		// 50.
		if (payTypeOption != null && payTypeOption.getValue() == 2) {
			return mItem.getMin_amount() / 2;
		}
		return mItem.getMin_amount();
	}

	private long getCurrentFlyMsgAmount() {
		// Returns 0 when the item has no positive threshold, which hides the fly tips. Pay type 2
		// halves the threshold, for example 1000 becomes 500.
		if (mItem == null || mItem.getFly_msg_amount() <= 0) return 0;
		if (payTypeOption != null && payTypeOption.getValue() == 2) {
			return mItem.getFly_msg_amount() / 2;
		}
		return mItem.getFly_msg_amount();
	}

	/**
	 * Maps a pay-type value to its icon. A null option or any value other than 1 or 2 uses the
	 * value-0 icon.
	 */
	private int getPayTypeIconRes(SelectorOption option) {
		if (option == null) return R.drawable.icon_gift_gold_middle;
		switch (option.getValue()) {
			case 2:
				return R.drawable.icon_star;
			case 1:
				return R.drawable.ic_diamond;
			default:
				return R.drawable.icon_gift_gold_middle;
		}
	}

	private String getPayTypeDefaultText(int value) {
		switch (value) {
			case 2:
				return "星星";
			case 1:
				return "钻石";
			default:
				return "爱币";
		}
	}

	/**
	 * Only values 0, 1 and 2 have an icon, a default name and a place in the supported options.
	 */
	private boolean isSupportedPayType(int value) {
		return value == 0 || value == 1 || value == 2;
	}
}
