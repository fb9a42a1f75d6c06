/*
 * Shows a gift picker as a bottom panel over the host activity's content, letting the user browse
 * gifts by category, confirm one and buy it for the current account. show() builds the views, then
 * the slide-in animation, then the data, and only then attaches the overlay, because the attach
 * step starts that animation. Gifts come first from a cached GiftList file and are refreshed over
 * the network through the shared simpleListener, which also updates the balance. Each category
 * list is paged into grids of eight by a ViewPageAdapter, and a grid tap flows through
 * OnGiftClick, a confirm dialog and sendGift. finish() releases views, lists and adapters, guarded
 * so it runs once.
 */
package cn.symetix.gallavia.room.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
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
import cn.symetix.gallavia.room.WeiboliuGiftAdapter;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.FlowIndicator;
import com.garretra.kshare.widget.MMAlert;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SendGiftWeiboDialog implements View.OnClickListener, WeiboliuGiftAdapter.OnGiftItemClick {
	private static final String TAG = "SendGiftWeiboDialog";
	/**
	 * Name of the file that stores the last fetched GiftList; initData reads it and simpleListener
	 * overwrites it.
	 */
	public static String fileName = "gift_classic_file";

	private FragmentActivity mActivity = null;
	private GiftList mGifts = null;
	private FlowIndicator mFlowIndicator;
	private ViewPager mViewPager;
	private FrameLayout mPage;
	private ProgressDialog mProgress;
	/**
	 * Set on the first finish() so later calls skip teardown, since the views it touches are
	 * nulled there.
	 */
	private boolean finishing;
	private TextView mAdTextView;
	private Animation animShow;
	private TextView balanceTv;
	private ViewPageAdapter mAdapter;
	private ViewPageAdapter mNormalGiftAdapter;
	private ViewPageAdapter mVipGiftAdapter;
	private ViewPageAdapter mLevelGiftAdapter;
	private View mNormalBtn, mVipBtn, mLevelBtn , mCarBtn;
	private List<Gift> mGiftList = new ArrayList<Gift>();
	private List<Gift> mNormalGiftList = new ArrayList<Gift>();
	private
	List<Gift> mLevelGiftList = new ArrayList<Gift>();
	private List<Gift> mVipGiftList = new ArrayList<Gift>();
	private List<Gift> mCarGiftList = new ArrayList<Gift>();
	private OnSendGiftWeiboDialogLinstener mDialogListener;

	private ViewPageAdapter mCarGiftAdapter;
	private Gift mGift;
	/**
	 * Free-gift ids already sent, parsed from the "free_gift" preference in showDialogForSend and
	 * read back by saveFcid after a successful free send.
	 */
	private List<String> sFcid;
	private String sFcids;

	/**
	 * The passed Gift is a reusable template: OnGiftClick copies the chosen gift's fields into it
	 * before confirming.
	 */
	public SendGiftWeiboDialog(FragmentActivity activity, Gift gift) {
		mActivity = activity;
		mGift = gift;
	}

	public FragmentActivity getActivity() {
		return mActivity;
	}

	public static interface OnSendGiftWeiboDialogLinstener {
		public void onSendGiftSuccess();
	}

	public void setOnSendGiftWeiboDialogLinstener(
			OnSendGiftWeiboDialogLinstener listener) {
		mDialogListener = listener;
	}

	/**
	 * Attaches the full-screen overlay on top of the activity's content, slides the bottom panel
	 * (child 0) up and fades the whole overlay in; animShow must already exist.
	 */
	private void addViewToActivity() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mActivity.addContentView(mPage, params);
		mPage.getChildAt(0).clearAnimation();
		mPage.getChildAt(0).startAnimation(animShow);
		mPage.clearAnimation();
		mPage.startAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.alpha_in));
	}

	/**
	 * Order matters: initData and addViewToActivity use views from initView, and addViewToActivity
	 * needs animShow from initAnim.
	 */
	public void show() {
		initView();
		initAnim();
		initData();
		addViewToActivity();
		System.gc();
	}

	/**
	 * Also drops the activity, so simpleListener ignores any request result that arrives later.
	 */
	public void destory() {
		finish();
		mActivity = null;
	}

	/**
	 * Clears the page's children and nulls the views, the gift lists and the paging adapters.
	 */
	public void finish() {
		if (!finishing) {
			finishing = true;
			mPage.getChildAt(0).clearAnimation();
			mPage.clearAnimation();
			mPage.removeAllViews();
			mPage.setVisibility(View.GONE);
			mPage = null;
			mViewPager = null;
			mFlowIndicator = null;
			if (mGifts != null) {
				mGifts.clear();
			}
			mGifts = null;
			cleanGiftList();

			cleanViewPageAdapter();
			System.gc();
		}
	}

	private void cleanList(List<Gift> list) {
		if (list != null) {
			list.clear();
		}
	}

	/**
	 * Empties each list before nulling it, since adapter pages are subList views backed by these
	 * lists.
	 */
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
	 * Wires the charge buttons, balance label, pager, indicator, ad notice and the four category
	 * buttons inside the inflated gift layout.
	 */
	private void initGiftView(View view) {
		view.findViewById(R.id.gift_charge).setOnClickListener(this);
		view.findViewById(R.id.gift_charge_layout).setOnClickListener(this);
		balanceTv = (TextView) view
				.findViewById(R.id.gift_user_gold_num);

		mViewPager = (ViewPager) view.findViewById(R.id.viewpage);
		mFlowIndicator = (FlowIndicator) view.findViewById(R.id.flow_indicator);
		// Keeps the page indicator's highlighted dot in step with the page shown.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				mFlowIndicator.setSeletion(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
		mAdTextView = (TextView) view.findViewById(R.id.gift_ad_notice);
		mNormalBtn = view.findViewById(R.id.normal_gift_btn);
		mNormalBtn.setOnClickListener(this);
		mVipBtn = view.findViewById(R.id.vip_gift_btn);
		mVipBtn.setOnClickListener(this);
		mCarBtn = view.findViewById(R.id.car_gift_btn);
		mCarBtn.setOnClickListener(this);
		mLevelBtn = view.findViewById(R.id.level_gift_btn);
		mLevelBtn.setOnClickListener(this);
	}

	/**
	 * Builds two layers: a transparent full-screen FrameLayout whose click closes the picker, and
	 * a panel anchored to the bottom holding the gift layout.
	 */
	@SuppressLint("InflateParams") private void initView() {
		//外围背景层布局
		mPage = new FrameLayout(mActivity);
		mPage.setBackgroundResource(R.color.transparent);
		mPage.setOnClickListener(this);
		//白色背景层布局
		LinearLayout llPage = new LinearLayout(mActivity) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// 防止点击穿透
				return true;
			}
		};
		llPage.setOrientation(LinearLayout.VERTICAL);
		llPage.setBackgroundResource(R.color.white_translucent_95);
		FrameLayout.LayoutParams lpLl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lpLl.gravity = Gravity.BOTTOM;
		llPage.setLayoutParams(lpLl);
		mPage.addView(llPage);
		//礼物列表布局，包含viewpage 和礼物分类等布局
		View sendGiftView = LayoutInflater.from(mActivity).inflate(R.layout.sendgiftview_weiboliu, null);
		LinearLayout.LayoutParams lpWg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpWg.setMargins(0, 0, 0, 0);
		sendGiftView.setLayoutParams(lpWg);
		llPage.addView(sendGiftView);

		initGiftView(sendGiftView);
	}

	/**
	 * Slides the panel from one full panel height below its place up to its final position over
	 * 300 ms.
	 */
	private void initAnim() {

		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0.0f);
		animShow.setDuration(300);
	}

	/**
	 * Sorts gifts into category lists and rebuilds one pager adapter per list; an empty or null
	 * input leaves everything unchanged.
	 */
	private void updateGiftList(List<Gift> gifts) {
		if (gifts == null || gifts.size() == 0) {
			return;
		}

		mGiftList.clear();
		for (int i = 0; i < gifts.size(); i++) {
			Gift gift = gifts.get(i);
			if (gift == null) {
				continue;
			}
			// OnlyPlayer gifts are left out of every list; the rest go to mGiftList and to exactly
			// one category.
			if (gift.mViewType != Gift.GiftViewType.OnlyPlayer) {
				mGiftList.add(gift);
				// Vehicle types go to the car list whatever their privilege type; other gifts are
				// placed by privilege, and unknown privilege values end up only in mGiftList.
				if (gift.mType == Gift.GiftType.Vehicle_A || gift.mType == Gift.GiftType.Vehicle_B || gift.mType == Gift.GiftType.Vehicle_C) {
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
		}

		// Each old adapter's page lists are cleared before it is replaced.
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
		// After a rebuild the pager always switches back to the normal category.
		clickGiftTypeView(R.id.normal_gift_btn);
	}

	/**
	 * Deselects all four buttons, then selects the one clicked and shows its adapter; an unknown
	 * id leaves the pager and indicator unchanged.
	 */
	private void clickGiftTypeView(int viewid) {
		mNormalBtn.setSelected(false);
		mLevelBtn.setSelected(false);
		mVipBtn.setSelected(false);
		mCarBtn.setSelected(false);
		ViewPageAdapter adapter = null;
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
		// With one page the indicator is hidden; with, say, three pages it shows three dots and
		// resets to the first.
		if (adapter != null) {
			if (adapter.getCount() > 1) {
				mFlowIndicator.setVisibility(View.VISIBLE);
				mFlowIndicator.setCount(adapter.getCount());
				mFlowIndicator.setSeletion(0);
			} else {
				mFlowIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Shows the balance known now, then loads data in a posted runnable that runs after show() has
	 * attached the overlay.
	 */
	private void initData() {
		setBalanceTv();
		Handler handler = new Handler();
		handler.postAtTime(new Runnable() {

			public void run() {
				mGifts = (GiftList) SharedPreferencesUtil
						.getObjectFromFile(mActivity, fileName);
				// With no cached file an empty group list is created just to issue the request; a
				// cached list fills the pager at once.
				if (mGifts == null) {
					mGifts = new GiftList(GiftList.GiftListType.GiftListGroup);
				} else {
					updateGiftList(mGifts.getList());
					showAdNotice(mGifts);
				}

				// The network result goes to simpleListener, which saves it to the file and
				// updates the ad notice but does not repage, so fresh gifts appear on the next
				// show.
				mGifts.setListener(simpleListener);
				mGifts.getNew();

				// The balance refresh also reports through simpleListener.
				Account account = Session.getCurrentAccount();
				account.setListener(simpleListener);
				account.updateBalance();
			}
		}, 500);
	}

	/**
	 * Shows the first square item's title underlined; hidden when there is no square data or it
	 * has no items.
	 */
	private void showAdNotice(GiftList giftlist) {
		if (giftlist.mGuangChang == null
				|| giftlist.mGuangChang.itemList.size() <= 0) {
			mAdTextView.setVisibility(View.GONE);
		} else {
			mAdTextView.setVisibility(View.VISIBLE);
			mAdTextView.setText(Html.fromHtml("<u>"
					+ giftlist.mGuangChang.itemList.get(0).title + "</u>"));
			mAdTextView.setOnClickListener(this);
			mAdTextView.setSelected(true);
		}
	}

	/**
	 * Shared result handler for the gift list and account balance requests; failure and cancel
	 * only call the base class.
	 */
	private SimpleRequestListener simpleListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			// Results arriving after destory() or while the activity is finishing are ignored.
			if (mActivity == null || mActivity.isFinishing()) {
				return;
			}
			if (rObj instanceof GiftList) {
				ULog.d(TAG, "giftList update");
				GiftList list = (GiftList) rObj;
				SharedPreferencesUtil.saveObjectToFile(getActivity(), list, fileName);
				showAdNotice(list);
			} else if (rObj instanceof Account) {
				// Copies the fetched balance into the session's account so other readers see it,
				// then refreshes the label.
				Session.getCurrentAccount().mBalance = ((Account) rObj).mBalance;
				setBalanceTv();
				ULog.d(TAG,
						"SimpleRequestListener = "
								+ Session.getCurrentAccount().mBalance);
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			super.onRequestFailed(rObj);

		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
			super.onRequestCancel(rObj);
		}
	};

	/**
	 * Splits a gift list into pages of rows × columns = 8 gifts, each shown as a four-column grid.
	 */
	private class ViewPageAdapter extends PagerAdapter {
		private int rows = 2;
		private int columns = 4;
		private int pageNum = 0;
		private List<List<Gift>> mPageList = new ArrayList<List<Gift>>();

		public ViewPageAdapter(List<Gift> gifts) {
			initData(gifts);
		}

		public void clean() {
			if (mPageList != null) {
				mPageList.clear();
			}
		}

		/**
		 * Example with 19 gifts: pages are [0,8), [8,16) and [16,19), and the loop stops once end
		 * reaches 19. An empty list still yields one empty page, so getCount is never zero for a
		 * non-null list.
		 */
		private void initData(List<Gift> gifts) {
			if (gifts != null) {
				mPageList.clear();
				pageNum = 0;
				int end;
				do {
					int start = 0;
					if (pageNum == 0) {
						start = 0;
						end = start + rows * columns;
					} else {
						start += pageNum * rows * columns;
						end = start + rows * columns;
					}
					int len = gifts.size();
					if (end > len) {
						end = len;
					}
					ULog.d(TAG, "ViewPageAdapter new len: " + gifts.size()
							+ "; " + start + " - " + end);
					// subList gives a view backed by the source list, not a copy.
					mPageList.add(gifts.subList(start, end));
					pageNum++;
				} while (gifts.size() - end > 0);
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

		/**
		 * Each page gets its own WeiboliuGiftAdapter whose item clicks reach OnGiftClick on the
		 * outer dialog.
		 */
		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup group, int position) {
			ULog.d(TAG, "PageAdapter instantiateItem position : " + position);
			if (position < mPageList.size()) {
				View view = mActivity.getLayoutInflater().inflate(
						R.layout.item_page_gridview, null);
				GridView grid = (GridView) view.findViewById(R.id.page_grid);
				grid.setNumColumns(columns);
				WeiboliuGiftAdapter adpter = new WeiboliuGiftAdapter(
						mActivity);
				ULog.d(TAG,
						"pageAdapter " + mPageList.get(position).size());
				adpter.addItem(mPageList.get(position));
				grid.setAdapter(adpter);
				adpter.setOnGiftItemClick(SendGiftWeiboDialog.this);
				grid.setOnItemClickListener(adpter);
				group.addView(view);
				return view;
			} else {
				// For a position past the last page the container itself is returned, and no page
				// view is added.
				return group;
			}

		}

		@Override
		public void startUpdate(ViewGroup container) {
			ULog.d(TAG, "PageAdapter startUpdate");
			super.startUpdate(container);
		}

		/**
		 * No pager state is saved, so page position is not restored.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	};

	/**
	 * Returns the comma-separated list of free-gift ids already sent, or an empty string.
	 */
	private String getLocalLikeId(Context context) {
		String like = PreferencesUtils.loadPrefString(context,
				"free_gift", "");
		return like;
	}

	/**
	 * An empty string gives an empty list; "a,b" gives ["a","b"].
	 */
	private List<String> getfcId(String fcid) {
		List<String> fcids = new ArrayList<String>();
		if (!"".equals(fcid)) {
			String[] split = fcid.split(",");
			fcids.addAll(Arrays.asList(split));
		}
		return fcids;
	}
	
	/**
	 * Appends the template's fcid to the stored list: with "a,b" stored and fcid "c" it saves
	 * "a,b,c"; with nothing stored it saves "c". Does nothing if showDialogForSend has not run.
	 */
	private void saveFcid() {
		if (sFcid != null) {
			if (sFcid.size() == 0) {
				PreferencesUtils.savePrefString(getActivity(), "free_gift", mGift.fcid);
			} else {
				PreferencesUtils.savePrefString(getActivity(), "free_gift", sFcids + "," + mGift.fcid);
			}
			sFcid.add(mGift.fcid);
		}
	}

	/**
	 * Reloads the sent free-gift ids, then either refuses a repeat free gift or opens a confirm
	 * dialog whose OK button sends it.
	 */
	private void showDialogForSend(final Gift gift) {
		sFcids = getLocalLikeId(getActivity());
		sFcid = getfcId(sFcids);
		if (gift != null) {
			String msg;
			ULog.d("devSendGiftWeiboDialog", "=gift.toString="+ gift.toString());
			if (gift.touser != null) {
				msg = "确认给 " + gift.touser.nickname + " 送" + gift.name + "吗？";
			} else {
				msg = "确认送" + gift.name + "吗？";
			}
			ULog.d("devSendGiftWeiboDialog","=gift.price="+gift.price);
			ULog.d("devSendGiftWeiboDialog","=sFcids="+sFcids);
			ULog.d("devSendGiftWeiboDialog","=this.mGift.fcid="+mGift.fcid);
			// A gift priced "0" whose fcid is already stored is refused with a toast, and no
			// dialog opens.
			if("0".equalsIgnoreCase(gift.price) && sFcid.contains(mGift.fcid)){
				Toaster.showLong(getActivity(), "免费礼物只能送一次哦");
			} else {
				MyDialogFragment dialog = (MyDialogFragment) com.garretra.kshare.dialog.MyDialogFragment
						.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
						.setTitle(R.string.room_send_gift)
						.setMessage(msg)
						.setNegativeButtonText(R.string.cancel)
						.setPositiveButtonText(R.string.ok)
						.show();
				dialog.setISimpleDialogListener(new ISimpleDialogListener() {
					public void onPositiveButtonClicked(int requestCode) {
						sendGift(gift);
					}
					public void onNegativeButtonClicked(int requestCode) {
					}
				});
			}
		}
	}

	/**
	 * Replaces any open progress dialog, sets a one-off listener on the gift and starts the
	 * purchase; nothing happens if the activity is gone.
	 */
	private void sendGift(final Gift gift) {
		if (gift != null && mActivity != null) {
			closeProgress();
			mProgress = BaseHelper.showProgress(mActivity, "", "正在赠送", false, true);
			gift.setListener(new SimpleRequestListener() {
				
				@Override
				public void onRequestFinished(RequestObj rObj) {
					closeProgress();
					// Errno -1000 is treated as success; any other code is shown as a toast built
					// from ContextError.
					if (rObj.getErrno() != -1000) {
						String str = ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj());
						ToastUtils.show(mActivity, str);
					} else {
						ULog.d("devSendGiftWeiboDialog","==if=="+gift.price);
						// Only free gifts are recorded, which is what lets showDialogForSend block
						// a second send.
						if("0".equalsIgnoreCase(gift.price)){
							saveFcid();
						}
						if (mDialogListener != null) {
							mDialogListener.onSendGiftSuccess();
						}
						Toaster.showShortToast("赠送成功");
						showBalance(gift);
					}
				}
				
				// On failure, errno -1000 still shows success and refreshes the balance, but
				// neither records the free gift nor notifies the listener.
				@Override
				public void onRequestFailed(RequestObj rObj) {
					closeProgress();
					if (rObj.getErrno() != -1000) {
						String str = ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj());
						ToastUtils.show(mActivity, str);
					} else {
						Toaster.showShortToast("赠送成功");
						showBalance(gift);
					}
				}
			});
			gift.buyGift();
		}
	}

	/**
	 * Swallows and logs any exception from dismissing, and clears the field only when dismissal
	 * succeeds.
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
	 * Offers a recharge alert; only button id 102 opens ChargeCashActivity, and other buttons just
	 * close it.
	 */
	public static void showChargePopupWindow(final Activity activity) {
		MMAlert.showMyAlertDialog(activity,
				activity.getString(R.string.alert), "爱币余额不足以致赠送失败，请充值",
				R.string.go_pay, R.string.cancel, new MMAlert.OnAlertSelectId() {

					public void onClick(int whichButton) {
						switch (whichButton) {
						case 102:
							ChargeCashActivity.launch(activity);
							break;
						}
					}
				});
	}

	/**
	 * The gift argument is not used; this only requests a fresh balance, which simpleListener then
	 * displays.
	 */
	private void showBalance(Gift gift) {
		Account account = Session.getCurrentAccount();
		account.setListener(simpleListener);
		account.updateBalance();
	}

	/**
	 * Anonymous users see a login hint instead of a number; skipped before initView has created
	 * the label.
	 */
	private void setBalanceTv() {
		if (balanceTv != null) {
			if (Session.getCurrentAccount().isAnonymous()) {
				balanceTv.setText(R.string.login_tip);
			} else {
				balanceTv.setText(getBalanceString(Session.getCurrentAccount().mBalance));
			}
		}
	}

	/**
	 * For example, a balance of 1250 gives "1250爱币".
	 */
	@SuppressLint("DefaultLocale")
	private String getBalanceString(long blance) {
		return String.format("%d爱币", blance);
	}
	
	/**
	 * A tap on the outer layer closes the picker; the id switch then handles buttons inside the
	 * panel.
	 */
	public void onClick(View v) {
		if (v.equals(mPage)) {
			this.finish();
		}
		switch (v.getId()) {
		case R.id.gift_charge_layout:
		case R.id.gift_charge:
			if (Session.getCurrentAccount().isAnonymous()) {
				// 未登录
				this.finish();
				KShareUtil.tipLoginDialog(mActivity);
			} else {
				// 充值
				ChargeCashActivity.launch(mActivity);
			}
			break;
		case R.id.gift_ad_notice:
			// Opens the same first square item that showAdNotice displayed.
			if (mGifts.mGuangChang != null && mGifts.mGuangChang.itemList.size() > 0) {
				UIUtils.GuangChangItemEntry(getActivity(), mGifts.mGuangChang.itemList.get(0), true);
			}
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
	 * Anonymous users get the login prompt from processAnonymous and the picker closes; otherwise
	 * the chosen gift's id, price, name and recipient nickname are copied into the template before
	 * confirming.
	 */
	@Override
	public void OnGiftClick(Gift gift) {
		if (KShareUtil.processAnonymous(getActivity())) {
			this.finish();
		} else {
			if (mGift != null) {
				mGift.gid = gift.gid;
				mGift.price = gift.price;
				mGift.name = gift.name;
				if (gift.touser != null) {
					mGift.nickname = gift.touser.nickname;
				}
				showDialogForSend(mGift);
			}
		}
	}
}
