/*
 * Controls an echo-mode picker panel inside a given container. It binds the panel's views with
 * ButterKnife, spaces its radio buttons, and shows a third-party echo toggle when ThirdEcho
 * reports a type. A radio change stores the record mode in RecordParams, saves preference flags
 * and notifies OnModeSelected. updateModCheck works the other way, checking the button that
 * matches the current mode. The two share lastCheckId and isFirstEchoCheck so that a selection
 * made in code during setup is not applied as a user choice. Setters return this for chaining, and
 * the callbacks read the listener fields at event time.
 */
package cn.symetix.gallavia.record.realtime;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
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
import com.garretra.kshare.widget.MMAlert;

public class EchoGuideViewController {
	public static final String TAG = "EchoGuideViewController";
	private ViewGroup mContainer;
	@BindView(R.id.echo_mod_group)
	RadioGroup mEchoRadioGroup;
	@BindView(R.id.echo_guide_close)
	View mClose;
	@BindView(R.id.no_echo_can_use)
	View mNoEchoUse;
	@BindView(R.id.echo_guide_bottom)
	View mBottomView;
	@BindView(R.id.third_echo_layout)
	ViewGroup thirdEchoLayout;
	@BindView(R.id.third_echo_tips)
	TextView thirdEchoTv;
	@BindView(R.id.third_echo_toggle_button)
	MyToggleButtonRed thirdEchoButton;

	public interface OnModeSelected {
		void onModeSelected(int mode);
	}

	public interface OnViewClick {
		void onClick();
	}

	private OnModeSelected modeSelected;
	private OnViewClick modeDismissed;
	private Activity mActivity;

	/**
	 * All binding and wiring happens here. With a null container nothing is bound and the bound
	 * fields stay null.
	 */
	public EchoGuideViewController(Activity activity, ViewGroup container) {
		mContainer = container;
		mActivity = activity;
		initEchoGuideView();
	}
	
	public EchoGuideViewController setOnModeSelect(OnModeSelected l) {
		modeSelected = l;
		return this;
	}

	public EchoGuideViewController setOnModeDismiss(OnViewClick l) {
		modeDismissed = l;
		return this;
	}

	OnViewClick modeNoEchoClick;

	public EchoGuideViewController setOnNoUseEchoClick(OnViewClick l) {
		modeNoEchoClick = l;
		return this;
	}

	public EchoGuideViewController show() {
		if (mContainer != null) {
			mContainer.setVisibility(View.VISIBLE);
			// Each show re-syncs the checked button and the third-party toggle, even when the
			// toggle's layout is hidden.
			updateModCheck();
			updateThirdEchoStatus();
		}
		return this;
	}

	public EchoGuideViewController disShow() {
		if (mContainer != null) {
			mContainer.setVisibility(View.GONE);
		}
		return this;
	}

	public boolean isShow() {
		return mContainer != null && mContainer.getVisibility() == View.VISIBLE;
	}

	public boolean isClickable() {
		// Reports true before binding.
		return mEchoRadioGroup == null ? true : mEchoRadioGroup.isClickable();
	}

	/**
	 * Only the group and the default, 1 and 2 buttons change; echo_mod_3 is left as it is.
	 */
	public void changeEchoRadioBtn(boolean clickable) {
		if (mEchoRadioGroup == null)
			return;
		mEchoRadioGroup.setClickable(clickable);
		mEchoRadioGroup.findViewById(R.id.echo_mod_default).setClickable(clickable);
		mEchoRadioGroup.findViewById(R.id.echo_mod_1).setClickable(clickable);
		mEchoRadioGroup.findViewById(R.id.echo_mod_2).setClickable(clickable);
	}

	private Activity getActivity() {
		return mActivity;
	}

	/**
	 * Needs the activity passed to the constructor to be non-null.
	 */
	private String getString(int id) {
		return mActivity.getString(id);
	}

	private void initEchoGuideView() {
		if (mContainer == null)
			return;
		mContainer.setVisibility(View.GONE);
		ButterKnife.bind(this, mContainer);
		mBottomView.setOnClickListener(v -> {
			// 空实现，拦截点击事件，不让其传到下面的View
		});
		// Hides the container directly and then notifies the dismiss listener.
		mClose.setOnClickListener(v -> {
			mContainer.setVisibility(View.GONE);
			if (modeDismissed != null)
				modeDismissed.onClick();
		});

		ThirdEcho.ThirdEchoType thirdEchoType = ThirdEcho.getThirdEchoType();
		//第三方耳返
		if (thirdEchoType != null && thirdEchoType != ThirdEcho.ThirdEchoType.None) {
			thirdEchoLayout.setVisibility(View.VISIBLE);
			updateThirdEchoStatus();
			thirdEchoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves the opposite of the checked state as read here, then redraws the
					// button and text from the saved flag.
					ThirdEcho.saveThirdEchoOpenFlag(!thirdEchoButton.isChecked());
					updateThirdEchoStatus();
				}
			});
		} else {
			thirdEchoLayout.setVisibility(View.GONE);
		}

		// 动态计算RadioGroup的RadioButton的边距，这样可以做到美观点
		int totalWidth = UIUtil.getInstance().getmScreenWidth(); // 全屏宽度
		int count = mEchoRadioGroup.getChildCount(); // RadioButton个数
		int selfWidth = UIUtil.getInstance().dp2px(50); // RadioButton的初始宽度
		// E.g. a 1080 px screen, 4 buttons and 50 dp at density 3 (150 px) give (270 - 150) / 2 =
		// 60 px on each side; a negative result is raised to 0.
		int leftMargin = ((totalWidth / count) - selfWidth) / 2; // RadioButton的单侧边距
		if (leftMargin < 0)
			leftMargin = 0;
		for (int i = 0; i < mEchoRadioGroup.getChildCount(); i++) {
			View view = mEchoRadioGroup.getChildAt(i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			params.leftMargin = leftMargin;
			params.rightMargin = leftMargin;
			view.setLayoutParams(params);
		}
		
		// The no-echo entry is shown only when echo control is not supported.
		if(RecordParams.getInstance().isSupportControlEcho()) {
			mNoEchoUse.setVisibility(View.GONE);
		} else {
			mNoEchoUse.setVisibility(View.VISIBLE);
		}

		mNoEchoUse.setOnClickListener(v -> {
			MMAlert.showMyAlertDialog(getActivity(), getString(R.string.exit), getString(R.string.no_used_echo_tips), R.string.close_echo_btn, R.string.cancel,
					new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int Id) {
							// Only Id 102 acts. It sets mode 33 with exe false, so modeSelected is
							// not called, re-syncs the group and then calls the no-echo listener.
							if (Id == 102) {
								setEchoMod(33, false);
								updateModCheck();
								if (modeNoEchoClick != null)
									modeNoEchoClick.onClick();
							}
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		});

		mEchoRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
			// 同一选项重复回调时忽略
			if (lastCheckId == checkedId)
				return;
			// lastCheckId is updated before the first-check test, so a swallowed selection made in
			// code still counts as the last selection.
			lastCheckId = checkedId;
			ULog.d(TAG, "onChecked changed: " + checkedId + "; ");
			// The first change after setup comes from updateModCheck, not from the user, and is
			// not applied.
			if (isFirstEchoCheck) {
				isFirstEchoCheck = false;
				return;
			}
			// is_default_mod is cleared on every applied change and set again only for the default
			// button.
			SharedPreferencesUtil.setSimpleBoolean(KShareApplication.getInstance(), "is_default_mod", false);
			switch (checkedId) {
			case R.id.echo_mod_default:
				SharedPreferencesUtil.setSimpleBoolean(KShareApplication.getInstance(), "is_default_mod", true);
				setEchoMod(RecordParams.getInstance().getDefaultMod());
				break;
			case R.id.echo_mod_1:
				setEchoMod(34);
				break;
			case R.id.echo_mod_2:
				setEchoMod(18);
				break;
			case R.id.echo_mod_3:
				setEchoMod(36);
				break;
			default:
				break;
			}
			// Shown after any applied change, including ids that match no case.
			showEchoToast();
		});
		// The listener is installed before updateModCheck, so the initial check reaches it while
		// isFirstEchoCheck is true.
		changeEchoRadioBtn(true);
		isFirstEchoCheck = true;
		updateModCheck();
	};

	private void showEchoToast() {
		// A tip is shown only when echo control is supported; isEchoSelf chooses which one.
		if(!RecordParams.getInstance().isSupportControlEcho()) {
			return;
		}
		
		if(RecordParams.getInstance().isEchoSelf()) {
			Toaster.showLongToast(R.string.huawei_echo_tips);
			
		} else {
			Toaster.showLongToast(R.string.gallavia_echo_tips);
		}
		
	}
	
	private void updateThirdEchoStatus() {
		boolean enable = ThirdEcho.getThirdEchoOpenFlag();
		thirdEchoButton.setChecked(enable);
		if (enable) {
			thirdEchoTv.setText(R.string.third_echo_close_text);
		} else {
			thirdEchoTv.setText(R.string.third_echo_open_text);
		}
	}

	private boolean isFirstEchoCheck = true;
	private int lastCheckId = -1;

	/**
	 * lastCheckId returns to -1, so the next updateModCheck rebuilds the selection from
	 * RecordParams.
	 */
	public void cleanCheck() {
		if (mEchoRadioGroup != null) {
			isFirstEchoCheck = true;
			mEchoRadioGroup.clearCheck();
			lastCheckId = -1;
		}
	}

	final void updateModCheck() {
		ULog.d(TAG, "updateModCheck: " + lastCheckId + "; mod: " + RecordParams.getInstance().getRecordMod());
		// The third mode button is visible only when echo control is supported.
		if(RecordParams.getInstance().isSupportControlEcho()) {
			mEchoRadioGroup.findViewById(R.id.echo_mod_3).setVisibility(View.VISIBLE);
		} else {
			mEchoRadioGroup.findViewById(R.id.echo_mod_3).setVisibility(View.GONE);
		}
		
		// A known last selection is reused unless RecordParams reports no echo, in which case the
		// group is cleared.
		if (lastCheckId != -1) {
			if(RecordParams.getInstance().isNoEcho()) {
				mEchoRadioGroup.clearCheck();
			} else {
				mEchoRadioGroup.check(lastCheckId);
			}
			return;
		} else {
			// The default button wins when RecordParams is in default mode and either the saved
			// config mode is negative or is_default_mod is set.
			if (RecordParams.getInstance().isDefaultMod() && (SharedPreferencesUtil.getRecordConfigMod() < 0 || SharedPreferencesUtil.getSimpleBoolean(KShareApplication.getInstance(), "is_default_mod"))) {
				mEchoRadioGroup.check(R.id.echo_mod_default);
				return;
			}
			// Mode 34 maps to button 1 and 18 to button 2, as in the listener. Any other mode, 36
			// included, clears the group.
			switch (RecordParams.getInstance().getRecordMod()) {
			case 34:
				mEchoRadioGroup.check(R.id.echo_mod_1);
				break;
			case 18:
				mEchoRadioGroup.check(R.id.echo_mod_2);
				break;
			default:
				mEchoRadioGroup.clearCheck();
				// Nothing is checked here, so no change made in code will use up the first-check
				// flag; clearing it lets the next user selection through.
				isFirstEchoCheck = false;
				break;
			}
		}

	}

	private void setEchoMod(int mode) {
		setEchoMod(mode, true);
	}

	/**
	 * Stores the mode first and then saves record_echo_new_v3 as true when RecordParams reports
	 * echo AC or echo control support, otherwise false. exe false skips the listener.
	 */
	final void setEchoMod(int mode, boolean exe) {
		RecordParams.getInstance().setRecordMod(mode);
		if(RecordParams.getInstance().isEchoAc() || RecordParams.getInstance().isSupportControlEcho())
			PreferencesUtils.savePrefBoolean(getActivity(), "record_echo_new_v3", true);
		else
			PreferencesUtils.savePrefBoolean(getActivity(), "record_echo_new_v3", false);
		
		ULog.d("OpenSLConfig", "echoAC: "+RecordParams.getInstance().isEchoAc() + "; set: "+PreferencesUtils.loadPrefBoolean(getActivity(), "record_echo_new_v3", false));
		
		if (exe) {
			// 如果是来自UI的触发，那么要通知监听者
			if (modeSelected != null)
				modeSelected.onModeSelected(mode);
		}
	}
}
