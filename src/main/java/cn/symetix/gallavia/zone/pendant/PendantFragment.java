/*
 * Shows the account's avatar with a pendant frame, lets the user preview pendants from a paged
 * list and apply or remove one with the confirm button. On every resume, initData chains three
 * requests (account, user setting, pendant list) in order, then setData fills the pager and marks
 * the pendant in use. Item taps arrive as PendantClick events and go to changePendantImage, which
 * sets the button state, updates the public static ids and posts PendantListRefresh.
 * onConfirmClick passes the button state to apply, which checks privilege, may show dialogs and
 * send requests, and reports through a success or fail runnable.
 */
package cn.symetix.gallavia.zone.pendant;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.pay.ChargeVipActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.TabPageIndicator;
import cn.symetix.gallavia.zone.pendant.adapter.PendantPagerAdapter;
import cn.symetix.gallavia.zone.pendant.event.PendantClick;
import cn.symetix.gallavia.zone.pendant.event.PendantListRefresh;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Pendant;
import com.garretra.kshare.requestobjs.Pendant.Privilege;
import com.garretra.kshare.requestobjs.PendantList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserSetting;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PendantFragment extends BaseFragment {

	/**
	 * The same request objects are reused on every resume. Their fields are read in setData and
	 * apply; mAccount is taken from the session when the fragment is built.
	 */
	PendantList mPendantList = new PendantList();
	Account mAccount = Session.getCurrentAccount();
	UserSetting mUserSetting = new UserSetting();

	public TextView head_title;
	public View head_back;
	public TabPageIndicator indicator;
	public ViewPager pager;
	public PendantView pv_head;
	public ImageView iv_face;
	public Button btn_confirm;
	private PendantPagerAdapter mPagerAdapter;
	private Pendant usedPendant;
	private Pendant currSelectPendant;
	private BtnStatus currStatus;
	/**
	 * Public static, so they can be read without a reference to this fragment. They outlive the
	 * fragment and are overwritten by setData, changePendantImage and the confirm success path.
	 */
	public static String USED_ID = null;
	public static String PEERAGE_ID = null;
	public static String SELECT_ID = null;
	/**
	 * True while a confirm action is running. onPendantItemClick ignores taps while it is set; the
	 * confirm runnables and initData2 clear it.
	 */
	boolean isApplying = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Pairs with the unregister in onDestroy; this is what lets onPendantItemClick receive
		// PendantClick posts.
		EventBus.getDefault().register(this);
		View root = inflater.inflate(R.layout.fragment_pendant, null);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ButterKnife.bind(this, view);
		// initView uses the bound fields, so bind must run first.
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so account, setting and list are fetched again
		// each time the fragment returns.
		initData();
	}

	private void initView() {
		head_title.setText(getString(R.string.pendant_title));
		head_back.setOnClickListener(v -> getActivity().finish());
		mPagerAdapter = new PendantPagerAdapter(getFragmentManager());
		pager.setAdapter(mPagerAdapter);
		GlideApp.with(getContext()).load(mAccount.getFace()).into(iv_face);
		// The button stays disabled until setData or a tap picks a pendant.
		changeBtnStatus(BtnStatus.Dissable);
	}

	private void initData() {
		// Each stage emits its object on both finish and failure, so a failed request still moves
		// the chain on with whatever the object already holds. No stage calls onComplete or
		// onError. Cache_Policy_UseALL lets cached responses be used.
		Observable.create((ObservableOnSubscribe<Account>) config -> {
			mAccount.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
			mAccount.refresh();
			mAccount.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					config.onNext(mAccount);
				}

				@Override
				public void onRequestFailed(RequestObj obj) {
					config.onNext(mAccount);
				}
			});
		}).flatMap((Function<Account, ObservableSource<UserSetting>>) config -> Observable.create((ObservableOnSubscribe<UserSetting>) emitter -> {
			mUserSetting.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
			mUserSetting.getSetting();

			mUserSetting.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					emitter.onNext(mUserSetting);
				}

				@Override
				public void onRequestFailed(RequestObj obj) {
					emitter.onNext(mUserSetting);
				}
			});
		})).flatMap((Function<UserSetting, ObservableSource<PendantList>>) config -> Observable.create((ObservableOnSubscribe<PendantList>) emitter -> {
			mPendantList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
			mPendantList.getPendantDatas();

			mPendantList.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					emitter.onNext(mPendantList);
				}

				@Override
				public void onRequestFailed(RequestObj obj) {
					emitter.onNext(mPendantList);
				}
			});
		})).subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(pendantList -> {
					setData();
					ULog.out("initData.over");
				});
	}

	/**
	 * Fetches only the account, with the cache bypassed, so the just-removed pendant is reflected.
	 * It clears isApplying and then redraws through setData.
	 */
	private void initData2() {
		Observable.create((ObservableOnSubscribe<Account>) config -> {
			mAccount.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
			mAccount.refresh();
			mAccount.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					config.onNext(mAccount);
				}

				@Override
				public void onRequestFailed(RequestObj obj) {
					config.onNext(mAccount);
				}
			});
		}).subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(account -> {
					isApplying = false;
					setData();
					ULog.out("initData2.over");
				});
	}

	private void setData() {
		// Request callbacks can arrive after the activity has closed; touching views then is
		// skipped.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		ULog.out("setData.url=" + mAccount.getExtension().face_frame);
		mPagerAdapter.setData(mPendantList);
		mPagerAdapter.notifyDataSetChanged();
		indicator.setViewPager(pager);
		// getCurrPendant picks the list entry the account wears, or null if none.
		usedPendant = mPendantList.getCurrPendant(mAccount);
		USED_ID = usedPendant == null ? null : usedPendant.id;
		PEERAGE_ID = mAccount.getExtension().peerage_frame_id;
		// A peerage pendant with nonzero peerage_lowkey is treated as not worn: the used state is
		// cleared and the preview is drawn with no pendant.
		if (usedPendant != null && usedPendant.privilege == Privilege.Peerage && mAccount.getExtension().peerage_lowkey != 0) {
			usedPendant = null;
			USED_ID = null;
			changePendantImage(null, false);
		} else {
			changePendantImage(usedPendant, false);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPendantItemClick(PendantClick event) {
		// Events without a pendant are ignored.
		if (event == null || event.pendant == null) {
			return;
		}
		if (isApplying) {
			return;
		}
		changePendantImage(event.pendant, true);
	}

	/**
	 * Stores the state in currStatus, which onConfirmClick reads to choose the action. Dissable
	 * sets no text, so the previous label stays.
	 */
	private void changeBtnStatus(BtnStatus status) {
		currStatus = status;
		switch (status) {
			case Use:
				btn_confirm.setBackgroundResource(R.drawable.bb_text_button_accent_bg);
				btn_confirm.setTextColor(ContextCompat.getColor(getContext(), R.color.bb_text_normal));
				btn_confirm.setText(getString(R.string.pendant_use));
				btn_confirm.setEnabled(true);
				break;
			case Nonuse:
				btn_confirm.setBackgroundResource(R.drawable.bb_text_button_disable_bg);
				btn_confirm.setTextColor(ContextCompat.getColor(getContext(), R.color.bb_text_black));
				btn_confirm.setText(getString(R.string.pendant_unuse));
				btn_confirm.setEnabled(true);
				break;
			case Dissable:
				btn_confirm.setBackgroundResource(R.drawable.bb_text_button_disable_bg);
				btn_confirm.setTextColor(ContextCompat.getColor(getContext(), R.color.bb_text_black));
				btn_confirm.setEnabled(false);
				break;
		}
	}

	/**
	 * Chooses the button state by comparing ids with usedPendant. Example: with usedPendant id
	 * "a", tapping "a" gives Nonuse, tapping "b" gives Use, and a pendant without an id gives
	 * Dissable. A null pendant becomes an empty Pendant, so the code below never dereferences
	 * null.
	 */
	private void changePendantImage(Pendant pendant, boolean isSelect) {
		ULog.out("changePendantImage.pendant=" + pendant);
		if (pendant == null) {
			pendant = new Pendant();
		}
		if (pendant.id == null) {
			changeBtnStatus(BtnStatus.Dissable);
		} else if (usedPendant != null && pendant.id.equals(usedPendant.id)) {
			changeBtnStatus(BtnStatus.Nonuse);
		} else {
			changeBtnStatus(BtnStatus.Use);
		}
		// Only user taps pass true; setData and the confirm success path pass false, which clears
		// the selection marker.
		if (isSelect) {
			SELECT_ID = pendant.id;
		} else {
			SELECT_ID = null;
		}
		// Posted after the static ids change, so receivers of the refresh event see the new
		// values.
		EventBus.getDefault().post(new PendantListRefresh());
		TitleController.getInstance("头像挂件", null).pendantForce(pv_head, pendant.iconpath, pendant.svga_id, pendant.size);
		// Holds even an empty placeholder pendant; apply and pendantChange act on this object.
		currSelectPendant = pendant;
	}

	public void onConfirmClick() {
		// The state is captured before the button is disabled, so the fail runnables can restore
		// it. Dissable has no case here; in that state the button is disabled.
		final BtnStatus status = currStatus;
		changeBtnStatus(BtnStatus.Dissable);
		isApplying = true;
		switch (status) {
			case Use:
				// On success the selected pendant becomes the used one, and the redraw turns the
				// button to Nonuse.
				apply(true, () -> {
					usedPendant = currSelectPendant;
					USED_ID = currSelectPendant == null ? null : currSelectPendant.id;
					changePendantImage(usedPendant, false);
					isApplying = false;
				}, () -> {
					changeBtnStatus(status);
					isApplying = false;
				});
				break;
			case Nonuse:
				// After a removal succeeds, this waits 1000 ms and then refreshes the account
				// without cache. isApplying stays true until initData2 finishes. The activity
				// check covers the case where the screen closed during the delay.
				apply(false, () -> new Handler().postDelayed(() -> {
					if (getActivity() != null && !getActivity().isFinishing()) {
						initData2();
					}
				}, 1000), () -> {
					changeBtnStatus(status);
					isApplying = false;
				});
				break;
		}

	}

	private enum BtnStatus {Use, Nonuse, Dissable}

	private boolean isUsePeeragePendant() {
		return usedPendant != null && usedPendant.privilege == Privilege.Peerage;
	}

	/**
	 * True only when the selected pendant has a non-empty id equal to the account's
	 * peerage_frame_id.
	 */
	private boolean isPendantCanUse() {
		if (currSelectPendant == null) {
			return false;
		} else {
			if (TextUtils.isEmpty(currSelectPendant.id)) {
				return false;
			} else {
				return currSelectPendant.id.equals(mAccount.getExtension().peerage_frame_id);
			}
		}
	}

	/**
	 * Dispatches on the selected pendant's privilege. VIP checks membership and level, Peerage
	 * checks ownership and the hide setting, and Action applies at once. A missing selection or a
	 * missing or NULL privilege fails straight away.
	 */
	private void apply(boolean isUse, Runnable success, Runnable fail) {
		if (currSelectPendant == null) {
			if (fail != null) fail.run();
			return;
		}
		if (currSelectPendant.privilege == null || currSelectPendant.privilege == Privilege.NULL) {
			if (fail != null) fail.run();
			return;
		}
		switch (currSelectPendant.privilege) {
			case VIP:
				if (isUse) {
					// vip 0 means no membership: the charge screen opens, and fail restores the
					// button.
					if (mAccount.getExtension().vip == 0) {
						ChargeVipActivity.launch(getActivity());
						if (fail != null) fail.run();
						return;
					} else if (mAccount.getExtension().vip_level < currSelectPendant.viplevel) {
						showAlert(R.string.alert, R.string.pendant_vip_not_allow, R.string.knowed, fail, fail);
						return;
					} else if (isUsePeeragePendant()) {
						showAlert(R.string.alert, R.string.pendant_use_vip, R.string.ok, R.string.cancel, () -> {
							pendantChange(success, fail);
						}, fail);
						return;
					} else {
						pendantChange(success, fail);
					}
				} else {
					pendantCancel(success, fail);
				}
				break;
			// Using a peerage pendant goes through pendantCancel on the selected pendant. When
			// peerageLowkey is positive, the user must first confirm a peerageSwitch(true).
			case Peerage:
				if (isUse) {
					if (mAccount.getExtension().peerage == 0) {
						// With no peerage, the dialog offers the peerage detail page; either
						// choice runs fail, so the button is restored.
						showAlert(R.string.alert, R.string.pendant_buyguizu_msg, R.string.buyguizu, R.string.nothink, () -> {
							String url = UrlConfig.urlForApiKey(APIKey.APIKey_Peerage_Detail);
							url = UIUtils.addSigToUrl(url);
							SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams()
									.title("贵族等级")
									.url(url + "&uid=" + mAccount.uid));
							if (fail != null) fail.run();
							return;
						}, () -> {
							if (fail != null) fail.run();
							return;
						});
					} else if (isPendantCanUse()) {
						if (mUserSetting.peerageLowkey > 0) {
							showAlert(R.string.alert, R.string.pendant_show_peerage, R.string.ok, R.string.cancel, () -> {
								peerageSwitch(true, () -> {
									pendantCancel(success, fail);
								}, fail);
							}, () -> {
								if (fail != null) fail.run();
							});
						} else {
							pendantCancel(success, fail);
						}
					} else {
						showAlert(R.string.alert, R.string.pendant_peerage_not_allow, R.string.knowed, fail, fail);
						return;
					}
				} else {
					// Removing a peerage pendant needs confirmation, then peerageSwitch(false),
					// then pendantCancel.
					showAlert(R.string.alert, R.string.pendant_hide_peerage, R.string.ok, R.string.cancel, () -> {
						peerageSwitch(false, () -> {
							pendantCancel(success, fail);
						}, fail);
					}, () -> {
						if (fail != null) fail.run();
					});
				}
				break;

			// Action pendants have no ownership checks.
			case Action:
				if (isUse) {
					pendantChange(success, fail);
				} else {
					pendantCancel(success, fail);
				}
				break;
		}
	}

	/**
	 * OK runs success; any other button or dismissing the dialog runs cancel. A title id of 0
	 * shows no title.
	 */
	private void showAlert(int tittle, int msg, int sureText, int cancelText, Runnable success, Runnable cancel) {
		final String title = tittle == 0 ? null : getString(tittle);
		final String content = getString(msg);
		MMAlert.showMyAlertDialog(getActivity(), title, content, sureText, cancelText, which -> {
			if (which == MMAlert.MMAlertOK) {
				if (success != null) success.run();
			} else {
				if (cancel != null) cancel.run();
			}
		}).setOnCancelListener(dialog -> {
			if (cancel != null) cancel.run();
		});
	}

	/**
	 * Single-button variant with the same routing: OK runs success, anything else runs cancel.
	 */
	private void showAlert(int tittle, int msg, int sureText, Runnable success, Runnable cancel) {
		final String title = tittle == 0 ? null : getString(tittle);
		final String content = getString(msg);
		MMAlert.showMyAlertDialog(getActivity(), title, content, sureText, which -> {
			if (which == MMAlert.MMAlertOK) {
				if (success != null) success.run();
			} else {
				if (cancel != null) cancel.run();
			}
		}).setOnCancelListener(dialog -> {
			if (cancel != null) cancel.run();
		});
	}

	/**
	 * Replaces mUserSetting's listener, so later callbacks come here and no longer go to the
	 * initData stage. If the activity is finishing, neither runnable runs and isApplying keeps its
	 * value.
	 */
	private void peerageSwitch(boolean hidePeerage, Runnable success, Runnable fail) {
		mUserSetting.hidePeerageSwitch(hidePeerage);
		mUserSetting.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				if (success != null) success.run();
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				if (fail != null) fail.run();
			}
		});
	}

	/**
	 * On failure, the server status is shown as a toast before fail restores the button.
	 */
	private void pendantChange(Runnable success, Runnable fail) {
		if (currSelectPendant == null) {
			if (fail != null) fail.run();
			return;
		}
		currSelectPendant.setPendant();
		currSelectPendant.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				if (success != null) success.run();
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
				if (fail != null) fail.run();
			}
		});
	}

	/**
	 * If no pendant is selected, this returns without running either runnable.
	 */
	private void pendantCancel(Runnable success, Runnable fail) {
		if (currSelectPendant == null) {
			return;
		}
		currSelectPendant.unsetPendant();
		currSelectPendant.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// Sets the label back to "use" before success runs.
				btn_confirm.setText(getString(R.string.pendant_use));
				if (success != null) success.run();
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
				if (fail != null) fail.run();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops event delivery registered in onCreateView.
		EventBus.getDefault().unregister(this);
	}
}
