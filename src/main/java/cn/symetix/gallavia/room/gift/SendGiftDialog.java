/*
 * Builds a bottom gift panel that overlays the host activity's content, shows the account balance
 * and lets the user pick a gift from four category tabs, each paged as two-row, four-column grids.
 * show() builds the views and the slide-in animation, loads the cached gift list, requests a fresh
 * list and balance, then attaches the overlay. A tapped gift reaches OnGiftClick: vehicle gifts go
 * to DialogCarBuy, and other gifts go through a confirm dialog and a free-gift rate check before
 * sendGift calls buyGift. The shared simpleListener handles list and balance replies, and finish()
 * tears everything down once.
 */
package cn.symetix.gallavia.room.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.alipay.BaseHelper;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.room.GiftAdapter;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.SimpleLiveRoomActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.FlowIndicator;
import com.garretra.kshare.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

public class SendGiftDialog implements View.OnClickListener, GiftAdapter.OnGiftItemClick {

	private static final String TAG = "SendGiftDailog";
	/**
	 * Cache key for the gift list: initData reads it and simpleListener writes each freshly
	 * fetched list under it, so a newer list appears on the next show().
	 */
	public static String fileName = "gift_classic_file";
	// 爱唱 在线消费 字符
	private TextView mAdTextView;
	// 礼物
	private GiftList mGifts = null;
	// 对哪个用户赠送礼物
	private User toUser = null;
	private String mRoomId;
	private Animation animShow;
	private ProgressDialog mProgress;
	// 当前上下文
	private FragmentActivity mActivity = null;
	// 第一层
	private FrameLayout mPage;
	private View mNormalBtn, mVipBtn, mCarBtn, mLevelBtn;
	// 余额
	private TextView balanceTv;
	// gift 列表
	private ViewPager mViewPager;
	// 游标
	private FlowIndicator mFlowIndicator;

	public SendGiftDialog(FragmentActivity activity, User touser, String roomid) {
		super();
		this.mActivity = activity;
		this.toUser = touser;
		this.mRoomId = roomid;
	}

	/**
	 * mAdapter pages every listed gift, and the other four page one category each. Only the
	 * category adapters are ever put into mViewPager.
	 */
	private ViewPageAdapter mAdapter;
	private ViewPageAdapter mNormalGiftAdapter;
	private ViewPageAdapter mVipGiftAdapter;
	private ViewPageAdapter mCarGiftAdapter;
	private ViewPageAdapter mLevelGiftAdapter;

	public FragmentActivity getActivity() {
		return mActivity;
	}

	/**
	 * addContentView stacks the overlay above the activity's existing content without replacing
	 * it. The panel slides up while the whole overlay fades in, so both animations are cleared
	 * first in case an earlier run is still pending.
	 */
	private void addViewToActivity() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mActivity.addContentView(mPage, params);
		mPage.getChildAt(0).clearAnimation();
		mPage.getChildAt(0).startAnimation(animShow);
		mPage.clearAnimation();
		mPage.startAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.alpha_in));
	}

	/**
	 * The order matters: initView creates mPage and the widgets, which initAnim's caller and
	 * initData's updateGiftList both use. addViewToActivity needs mPage and animShow already set.
	 */
	public void show() {
		initView();
		initAnim();
		initData();
		addViewToActivity();
		System.gc();
	}

	/**
	 * Clearing mActivity makes simpleListener drop any late reply, because it returns early when
	 * the activity is null.
	 */
	public void destory() {
		finish();
		mActivity = null;
	}

	/**
	 * One-shot guard: it is never reset, so later finish() calls do nothing and the torn-down
	 * views are not touched again.
	 */
	private boolean finishing;

	/**
	 * Runs when the backdrop is tapped, when an anonymous user tries to charge or pick a gift, and
	 * from destory(). It detaches the views, clears and nulls the gift lists and adapters, then
	 * drops the fields so the panel can be collected.
	 */
	public void finish() {
		if (finishing == false) {
			finishing = true;
			mPage.getChildAt(0).clearAnimation();
			mPage.clearAnimation();
			mPage.removeAllViews();
			mPage.setVisibility(View.GONE);
			mPage = null;
			mViewPager = null;
			mFlowIndicator = null;
			if (mGifts != null)
				mGifts.clear();
			mGifts = null;

			cleanGiftList();
			cleanViewPageAdapter();
			System.gc();
		}
	}

	private void cleanList(List<Gift> mlist) {
		if (mlist != null) {
			mlist.clear();
		}
	}

	private void cleanGiftList() {
		cleanList(mGiftList);
		cleanList(mNormalGiftList);
		cleanList(mVipGiftList);
		cleanList(mLevelGiftList);
		cleanList(mCarGiftList);

		mGiftList = null;
		mNormalGiftList = null;
		mVipGiftList = null;
		mLevelGiftList = null;
		mCarGiftList = null;
	}

	private void cleanAdapter(ViewPageAdapter adapter) {
		if (adapter != null) {
			adapter.clean();
		}
	}

	private void cleanViewPageAdapter() {
		cleanAdapter(mAdapter);
		cleanAdapter(mNormalGiftAdapter);
		cleanAdapter(mVipGiftAdapter);
		cleanAdapter(mLevelGiftAdapter);

		mAdapter = null;
		mNormalGiftAdapter = null;
		mVipGiftAdapter = null;
		mLevelGiftAdapter = null;
	}

	/**
	 * Wires the inflated panel: the charge button and its row share one handler, the page listener
	 * keeps the dot indicator on the current page, and the four tab buttons route to
	 * clickGiftTypeView through onClick.
	 */
	private void initGiftView(View view) {
		view.findViewById(R.id.gift_charge).setOnClickListener(this);
		view.findViewById(R.id.gift_charge_layout).setOnClickListener(this);
		balanceTv = (TextView) view.findViewById(R.id.gift_user_gold_num);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpage);
		mFlowIndicator = (FlowIndicator) view
				.findViewById(R.id.flow_indicator);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mFlowIndicator.setSeletion(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mAdTextView = (TextView) view.findViewById(R.id.gift_ad_notice);

		mNormalBtn = view.findViewById(R.id.normal_gift_btn);
		mNormalBtn.setOnClickListener(SendGiftDialog.this);
		mVipBtn = view.findViewById(R.id.vip_gift_btn);
		mVipBtn.setOnClickListener(SendGiftDialog.this);
		mCarBtn = view.findViewById(R.id.car_gift_btn);
		mCarBtn.setOnClickListener(SendGiftDialog.this);
		mLevelBtn = view.findViewById(R.id.level_gift_btn);
		mLevelBtn.setOnClickListener(SendGiftDialog.this);
	}

	@SuppressLint("InflateParams")
	private void initView() {
		mPage = new FrameLayout(mActivity);
		mPage.setBackgroundResource(R.color.transparent);
		// Taps on the transparent area around the panel reach this listener and close the dialog
		// through onClick.
		mPage.setOnClickListener(this);

		// 拦截触摸事件，避免点击面板时关闭
		LinearLayout llPage = new LinearLayout(mActivity) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};
		llPage.setOrientation(LinearLayout.VERTICAL);
		llPage.setBackgroundResource(R.color.white_translucent_95);
		FrameLayout.LayoutParams lpLl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lpLl.gravity = Gravity.BOTTOM;
		llPage.setLayoutParams(lpLl);

		mPage.addView(llPage);

		View sendGiftView = LayoutInflater.from(mActivity).inflate(
				R.layout.sendgiftview, null);
		LinearLayout.LayoutParams lpWg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpWg.setMargins(0, 0, 0, 0);
		sendGiftView.setLayoutParams(lpWg);
		llPage.addView(sendGiftView);
		initGiftView(sendGiftView);
	}

	/**
	 * Y goes from 1 to 0 relative to the view itself: the panel starts one full panel height below
	 * its place and slides up into view over 300 ms.
	 */
	private void initAnim() {
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		animShow.setDuration(300);
	}

	private List<Gift> mGiftList = new ArrayList<Gift>();
	private List<Gift> mNormalGiftList = new ArrayList<Gift>();
	private List<Gift> mLevelGiftList = new ArrayList<Gift>();
	private List<Gift> mVipGiftList = new ArrayList<Gift>();
	private List<Gift> mCarGiftList = new ArrayList<Gift>();

	/**
	 * Null or empty input is ignored, leaving the current adapters as they are. Each gift marked
	 * OnlyPlayer is skipped. Vehicle types go to the car list whatever their privilege; the rest
	 * are sorted by mPrivilegeType, and any other privilege value is left out of every tab.
	 */
	private void updateGiftList(List<Gift> mlist) {
		if (mlist == null || mlist.size() == 0)
			return;
		mGiftList.clear();
		for (int i = 0; i < mlist.size(); i++) {
			Gift gift = mlist.get(i);
			if (gift == null || gift.mViewType == Gift.GiftViewType.OnlyPlayer)
				continue;
			mGiftList.add(gift);

			if (gift.mType == Gift.GiftType.Vehicle_A
					|| gift.mType == Gift.GiftType.Vehicle_B
					|| gift.mType == Gift.GiftType.Vehicle_C) {
				mCarGiftList.add(gift);
			} else {
				switch (gift.mPrivilegeType) {
				case Normal:
					mNormalGiftList.add(gift);
					break;
				case Level:
					mLevelGiftList.add(gift);
					break;
				case VIP:
					mVipGiftList.add(gift);
					break;
				default:
					break;
				}
			}
		}
		// Each old adapter's page list is cleaned before it is replaced. Then the Normal tab is
		// selected so the pager shows gifts at once.
		cleanAdapter(mAdapter);
		mAdapter = null;
		mAdapter = new ViewPageAdapter(mGiftList);

		cleanAdapter(mNormalGiftAdapter);
		mNormalGiftAdapter = null;
		mNormalGiftAdapter = new ViewPageAdapter(mNormalGiftList);

		cleanAdapter(mLevelGiftAdapter);
		mLevelGiftAdapter = null;
		mLevelGiftAdapter = new ViewPageAdapter(mLevelGiftList);

		cleanAdapter(mVipGiftAdapter);
		mVipGiftAdapter = null;
		mVipGiftAdapter = new ViewPageAdapter(mVipGiftList);

		cleanAdapter(mCarGiftAdapter);
		mCarGiftAdapter = null;
		mCarGiftAdapter = new ViewPageAdapter(mCarGiftList);
		clickGiftTypeView(R.id.normal_gift_btn);
	}

	/**
	 * Clears all four tab highlights, then marks one and swaps its adapter into the pager. The dot
	 * indicator appears only with more than one page; one page, including the single empty page an
	 * empty category produces, hides it.
	 */
	private void clickGiftTypeView(int viewid) {
		ViewPageAdapter adapter = null;
		mNormalBtn.setSelected(false);
		mLevelBtn.setSelected(false);
		mVipBtn.setSelected(false);
		mCarBtn.setSelected(false);
		switch (viewid) {
		case R.id.normal_gift_btn:
			mNormalBtn.setSelected(true);
			mViewPager.setAdapter(mNormalGiftAdapter);
			adapter = mNormalGiftAdapter;
			break;
		case R.id.level_gift_btn:
			mLevelBtn.setSelected(true);
			mViewPager.setAdapter(mLevelGiftAdapter);
			adapter = mLevelGiftAdapter;
			break;
		case R.id.vip_gift_btn:
			mVipBtn.setSelected(true);
			mViewPager.setAdapter(mVipGiftAdapter);
			adapter = mVipGiftAdapter;
			break;
		case R.id.car_gift_btn:
			mCarBtn.setSelected(true);
			mViewPager.setAdapter(mCarGiftAdapter);
			adapter = mCarGiftAdapter;
			break;
		default:
			break;
		}
		if (adapter != null) {
			if (adapter.getCount() > 1) {
				mFlowIndicator.setVisibility(LinearLayout.VISIBLE);
				mFlowIndicator.setCount(adapter.getCount());
				mFlowIndicator.setSeletion(0);
			} else {
				mFlowIndicator.setVisibility(LinearLayout.INVISIBLE);
			}
		}
	}

	/**
	 * The balance text is set at once from the session. The runnable then shows the cached list
	 * and ad straight away if a cache exists, or starts from an empty grouped list, and requests a
	 * fresh list and balance either way.
	 */
	private void initData() {
		setBalanceTv();
		Handler mHandler = new Handler();
		mHandler.postAtTime(new Runnable() {

			@Override
			public void run() {
				mGifts = (GiftList) SharedPreferencesUtil
						.getObjectFromFile(mActivity, fileName);
				if (mGifts == null) {
					mGifts = new GiftList(GiftList.GiftListType.GiftListGroup);

				} else {
					updateGiftList(mGifts.getList());
					showAdNotice(mGifts);
				}
				mGifts.setListener(simpleListener);
				mGifts.getNew();

				Account account = Session.getCurrentAccount();
				account.setListener(simpleListener);
				account.updateBalance();
			}
		}, 500);

	}

	/**
	 * Shared by the gift list and the account. A list reply is only saved to the cache file and
	 * refreshes the ad line; the tabs are not rebuilt from it. A balance reply is copied into the
	 * session account and shown.
	 */
	private SimpleRequestListener simpleListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj Obj) {
			super.onRequestFinished(Obj);
			// After destory() or once the activity is finishing, no view or file work is done.
			if (mActivity == null || mActivity.isFinishing())
				return;
			if (Obj instanceof GiftList) {
				ULog.d(TAG, "giftList update");
				GiftList list = (GiftList) Obj;
				SharedPreferencesUtil.saveObjectToFile(getActivity(), list,
						fileName);
				if (mGifts != null)
					showAdNotice(mGifts);

			} else if (Obj instanceof Account) {
				Session.getCurrentAccount().mBalance = ((Account) Obj).mBalance;
				setBalanceTv();
				ULog.d(TAG, "SimpleRequestListener = "
						+ Session.getCurrentAccount().mBalance);
			}

		}

		@Override
		public void onRequestFailed(RequestObj Obj) {
			super.onRequestFailed(Obj);
		}

		@Override
		public void onRequestCancel(RequestObj Obj) {
			super.onRequestCancel(Obj);
		}

	};

	/**
	 * Only the first item of mGuangChang is shown, underlined. Tapping it opens that same item
	 * through onClick.
	 */
	private void showAdNotice(GiftList list) {
		if (list.mGuangChang != null && list.mGuangChang.itemList.size() > 0) {
			mAdTextView.setVisibility(LinearLayout.VISIBLE);
			mAdTextView.setText(Html.fromHtml("<u>"
					+ list.mGuangChang.itemList.get(0).title + "</u>"));
			mAdTextView.setOnClickListener(this);
			mAdTextView.setSelected(true);
		} else
			mAdTextView.setVisibility(LinearLayout.GONE);

	}

	/**
	 * With no target user, only the SaQian type can be sent, and the message then asks about
	 * sending to everyone. Any other type gets a toast instead of a dialog.
	 */
	private void showDialogForSend(final Gift gift) {
		if (this.toUser == null
				&& gift.mType != Gift.GiftType.SaQian) {
			ToastUtils.show(getActivity(), "麦上没有人，无法赠送礼物");
		} else {
			String mMsg = null;
			if (this.toUser == null) {
				mMsg = "确认要给所有人" + gift.name + "吗？";
			} else {
				mMsg = "确认给" + this.toUser.getFullName() + "送" + gift.name + "吗？";
			}
			if (gift != null) {
				MyDialogFragment diag = (MyDialogFragment) MyDialogFragment
						.createBuilder(
								getActivity(),
								getActivity().getSupportFragmentManager())
						.setTitle(R.string.room_send_gift).setMessage(mMsg)
						.setNegativeButtonText(R.string.cancel)
						.setPositiveButtonText(R.string.ok).show();
				Room tRoom = SimpleLiveRoomActivity.mRoom != null ? SimpleLiveRoomActivity.mRoom
						: SimpleLiveRoomActivity.mRoom;
				ULog.d("SnsService", "talk_fre_time =" + tRoom.talk_fre_time
						+ ";talk_level=" + tRoom.talk_level
						+ ";send_flower_fre_time ="
						+ tRoom.send_flower_fre_time);

				diag.setISimpleDialogListener(new ISimpleDialogListener() {
					@Override
					public void onPositiveButtonClicked(int requestCode) {

						LiveConfig lConfig = SimpleLiveRoomActivity.mConfigProgram;
						Room tRoom = SimpleLiveRoomActivity.mRoom != null ? SimpleLiveRoomActivity.mRoom
								: SimpleLiveRoomActivity.mRoom;
						// Free-gift throttle: it applies only when the price string is "0" and the
						// room config sets a positive interval in seconds. Example: interval 10,
						// last free gift 4 s ago gives 4000 < 10000, so a toast is shown and
						// nothing is sent. Otherwise the time is stamped before sending, so a
						// later failed send still counts.
						if ("0".equalsIgnoreCase(gift.price) && lConfig != null
								&& lConfig.send_flower_fre_time > 0) {
							if (System.currentTimeMillis()
									- tRoom.send_flower_last_time < lConfig.send_flower_fre_time * 1000) {
								Toaster.showLong(getActivity(),
										"管理员限制了刷免费礼物的频率，手慢一点哦");
								return;
							} else
								tRoom.send_flower_last_time = System
										.currentTimeMillis();
						}
						sendGift(gift);

					}

					@Override
					public void onNegativeButtonClicked(int requestCode) {

					}

				});

			}

		}
	}

	/**
	 * Any progress dialog still open is closed before a new one opens, so only one is on screen.
	 * The finished and failed callbacks act alike: only errno -1000 counts as success, which logs
	 * an analytics event, shows a toast and refreshes the balance; any other code is shown as its
	 * error text.
	 */
	private void sendGift(Gift gift) {
		if (gift != null && mActivity != null) {
			closeProgress();
			mProgress = BaseHelper.showProgress(mActivity, "", "正在赠送", false,
					true);
			gift.setListener(new SimpleRequestListener() {

				@Override
				public void onRequestFinished(RequestObj Obj) {
					closeProgress();
					if (Obj.getErrno() != -1000)
						ToastUtils.show(mActivity,
								ContextError.getErrorString(Obj.getErrno(),
										Obj.getErrObj()));
					else {
						MobclickAgent.onEvent(getActivity(),
								"GiveGiftSuccessedInLiveRoom");
						Toaster.showShortToast("赠送成功");
						showBalance(gift);
					}

				}

				@Override
				public void onRequestFailed(RequestObj Obj) {
					closeProgress();
					if (Obj.getErrno() != -1000)
						ToastUtils.show(mActivity,
								ContextError.getErrorString(Obj.getErrno(),
										Obj.getErrObj()));
					else {
						MobclickAgent.onEvent(getActivity(),
								"GiveGiftSuccessedInLiveRoom");
						Toaster.showShortToast("赠送成功");
						showBalance(gift);
					}
				}

			});
			// A uid of "0" marks a gift with no single target. Accompaniment and mic ids are
			// copied only when a target exists, and the room id only when it is non-empty.
			gift.touser = new Gift.SimpleUser();
			if (toUser != null) {
				gift.touser.uid = toUser.mUid;
				gift.touser.nickname = toUser.mNickname;
				if (this.toUser.mBanzou != null)
					gift.mBzid = this.toUser.mBanzou.bzid;
				gift.mMicId = this.toUser.mMicId;
			} else {
				gift.touser.uid = "0";
			}
			if (!TextUtils.isEmpty(mRoomId))
				gift.touser.room = mRoomId;
			gift.buyGift();
		}
	}

	/**
	 * Dismiss may throw if its window is gone; the exception is printed and not passed on.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static so other screens can call it. Of the two buttons, only whichButton 102 opens the
	 * charge screen; any other choice closes the alert.
	 */
	public static void showChargePopupWindow(final Activity activity) {
		MMAlert.showMyAlertDialog(activity, activity.getString(R.string.alert),
				"爱币余额不足以致赠送失败，请充值", R.string.go_pay, R.string.cancel,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 102:
							ChargeCashActivity.launch(activity);
							break;
						default:
							break;
						}

					}
				});

	}

	/**
	 * The gift argument is not used: it just asks for the balance again, and simpleListener writes
	 * the result into the session and into balanceTv.
	 */
	private void showBalance(final Gift gift) {
		Account account = Session.getCurrentAccount();
		account.setListener(simpleListener);
		account.updateBalance();
	}

	/**
	 * The null check covers calls made before initView or after teardown. Anonymous accounts see a
	 * login prompt instead of a number.
	 */
	private void setBalanceTv() {
		if (balanceTv != null) {
			if (Session.getCurrentAccount().isAnonymous())
				balanceTv.setText(R.string.login_tip);
			else
				balanceTv.setText(getBalanceString(Session.getCurrentAccount().mBalance));
		}
	}

	@SuppressLint("DefaultLocale")
	private String getBalanceString(long blance) {
		return String.format("%d爱币", blance);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(this.mPage)) {
			finish();
		}
		switch (v.getId()) {
		case R.id.gift_charge_layout:
		case R.id.gift_charge:// / 用户充值
			if (Session.getCurrentAccount().isAnonymous()) {
				finish();
				KShareUtil.tipLoginDialog(mActivity);
			} else
				ChargeCashActivity.launch(mActivity);
			break;
		case R.id.gift_ad_notice:
			if (mGifts.mGuangChang != null
					&& mGifts.mGuangChang.itemList.size() > 0)
				UIUtils.GuangChangItemEntry(getActivity(),
						mGifts.mGuangChang.itemList.get(0), true);
			break;
		case R.id.normal_gift_btn:
		case R.id.level_gift_btn:
		case R.id.vip_gift_btn:
		case R.id.car_gift_btn:
			clickGiftTypeView(v.getId());
			break;
		default:
			break;

		}
	}

	/**
	 * Splits one gift list into fixed pages of rows × columns (8) items, each page shown as a
	 * GridView. Pages are subList views that share storage with the list passed in.
	 */
	private class ViewPageAdapter extends PagerAdapter {
		// 每一页显示的矩阵
		private int rows = 2;
		private int columns = 4;
		private int pageNum = 0;
		/** 页数 */
		private List<List<Gift>> mPageList = new ArrayList<List<Gift>>();

		public ViewPageAdapter(List<Gift> list) {
			initData(list);
		}

		public void clean() {
			if (mPageList != null)
				mPageList.clear();
		}

		/** 初始化数据 */
		private void initData(List<Gift> list) {
			if (list != null) {
				int end = 0;
				mPageList.clear();
				pageNum = 0;
				do {
					int start = 0;
					if (pageNum == 0) {
						start = 0;
						end = start + rows * columns;
					} else {
						// start is reset to 0 on each pass, so this gives pageNum × 8 as the
						// page's first index.
						start += pageNum * rows * columns;
						end = start + rows * columns;
					}
					int len = list.size();
					if (end > len) {
						end = len;
					}
					ULog.d(TAG, "ViewPageAdapter new len: " + list.size() + "; "
							+ start + " - " + end);
					mPageList.add(list.subList(start, end));
					pageNum++;
				} while (list.size() - end > 0);
			}
		}

		@Override
		public int getCount() {
			ULog.d(TAG, "PageAdapter size: " + mPageList.size());
			return mPageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			ULog.d(TAG, "PageAdapter isViewFromObject: " + view + "; " + object);
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup pager, int position, Object view) {
			ULog.d(TAG, "PageAdapter destroyItem");
			pager.removeView((View) view);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			ULog.d(TAG, "PageAdapter finishUpdate");
			super.finishUpdate(container);
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup group, int position) {
			ULog.d(TAG, "PageAdapter instantiateItem position : " + position);
			if (position < mPageList.size()) {
				View view = mActivity.getLayoutInflater().inflate(
						R.layout.item_page_gridview, null);

				GridView gridView = (GridView) view.findViewById(R.id.page_grid);
				gridView.setNumColumns(this.columns);
				GiftAdapter pageAdapter = new GiftAdapter(mActivity);
				ULog.d(TAG, "pageAdapter " + mPageList.get(position).size());
				pageAdapter.addItem(mPageList.get(position));
				gridView.setAdapter(pageAdapter);
				pageAdapter.setOnGiftItemClick(SendGiftDialog.this);
				gridView.setOnItemClickListener(pageAdapter);
				group.addView(view);

				return view;
			}
			return group;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			ULog.d(TAG, "PageAdapter startUpdate");
			super.startUpdate(container);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	public void OnGiftClick(final Gift gift) {
		if (KShareUtil.processAnonymous(getActivity())) {
			finish();
			return;
		}
		if (gift != null) {
			if (gift.mType == Gift.GiftType.Vehicle_A
					|| gift.mType == Gift.GiftType.Vehicle_B
					|| gift.mType == Gift.GiftType.Vehicle_C) {
				if (this.toUser == null
						&& gift.mType != Gift.GiftType.SaQian) {
					ToastUtils.show(getActivity(), "麦上没有人，无法赠送礼物");
					return;
				}
				gift.touser = new Gift.SimpleUser();
				if (this.toUser != null) {
					gift.touser.uid = toUser.mUid;
					gift.touser.nickname = toUser.mNickname;
					if (this.toUser.mBanzou != null)
						gift.mBzid = this.toUser.mBanzou.bzid;
					gift.mMicId = this.toUser.mMicId;
				} else {
					gift.touser.uid = "0";
				}
				if (!TextUtils.isEmpty(mRoomId))
					gift.touser.room = mRoomId;
				new DialogCarBuy(getActivity(), gift).showDialog();

			} else {
				showDialogForSend(gift);
			}
		}
	}
}
