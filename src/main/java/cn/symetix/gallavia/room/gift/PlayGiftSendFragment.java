/*
 * Shows a grid of gifts and the user's coin balance, and sends the chosen gift to the recipient
 * carried by the `Gift` passed into the constructor. `initData` fills the grid from the cached
 * gift list, then refreshes the list and the account balance through the shared `simpleListener`,
 * which dispatches on the result type. Tapping a gift copies its id, price and name onto that
 * constructor `Gift`, asks for confirmation, and calls `buyGift`. On success, the id of a free
 * gift is appended to a comma-separated "free_gift" preference so it cannot be sent twice, the
 * session balance is updated, and the host activity finishes.
 */
package cn.symetix.gallavia.room.gift;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.alipay.BaseHelper;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayGiftSendFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "RoomSendMessageFragment";
	private ProgressDialog mProgress;
	private TextView balanceTv;
	/**
	 * Template gift holding the recipient fields (`touser`, `nickname`, `fcid`); each grid tap
	 * overwrites its gid, price and name, and when it is null grid taps do nothing.
	 */
	private Gift gift;
	private boolean isShowHead;
	private String mBalance;
	
	/**
	 * Leaves `gift` null and `isShowHead` false, so the header is hidden and grid taps return
	 * early.
	 */
	public PlayGiftSendFragment() {
		
	}
	
	public PlayGiftSendFragment(Gift gift, boolean isShowHead) {
		this.gift = gift;
		this.isShowHead = isShowHead;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ULog.d(TAG, "onCreateView");
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.frag_roomgiftsend_view, null);
		// `initView` must run first, because the deferred runnable in `initData` uses `mGiftGrid`,
		// and `setBalance` needs `balanceTv`.
		initView(root);
		initData();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		setBalance("" + Session.getCurrentAccount().mBalance);
	}
	/**
	 * Anonymous users see the login tip instead of a number; an empty `balance` falls back to the
	 * session account's balance, so `setBalance("")` shows for example "120" when the session
	 * holds 120.
	 */
	private void setBalance(String balance) {
		// `balanceTv` is null until `onCreateView` has inflated the layout, so early calls are
		// ignored.
		if(balanceTv == null)
			return;
		
		if(Session.getCurrentAccount().isAnonymous()) {
			balanceTv.setText(R.string.login_tip);
		} else {
			if(!TextUtils.isEmpty(balance)) {
				balanceTv.setText(balance);
			} else {
				balanceTv.setText("" + Session.getCurrentAccount().mBalance);
			}
		}
	}
	
	private void initView(ViewGroup root) {
		if (isShowHead) {
			root.findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
			if (gift != null) {
				((TextView) root.findViewById(R.id.head_title2)).setText("给" + gift.nickname);
			}
			((TextView) root.findViewById(R.id.head_title)).setText(R.string.room_send_gift);
			root.findViewById(R.id.head_leftbtn).setOnClickListener(this);
			((ImageView) root.findViewById(R.id.head_leftbtn)).setImageResource(R.drawable.bg_btn_close);
		}else {
			root.findViewById(R.id.head_layout).setVisibility(View.GONE);
		}
		root.findViewById(R.id.gift_charge).setOnClickListener(this);
		root.findViewById(R.id.gift_charge_layout).setOnClickListener(this);
		balanceTv = (TextView) root.findViewById(R.id.gift_user_gold_num);
		mGiftGrid = (GridView) root.findViewById(R.id.giftGrid);
		mGiftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// `processAnonymous` returns true for anonymous users, and the tap is then
				// ignored.
				if(KShareUtil.processAnonymous(getActivity()))
					return;
				if(PlayGiftSendFragment.this.gift == null)
					return;
				// The selected entry only supplies gid, price and name; the recipient stays the
				// one given to the constructor.
				final Gift gift = (Gift) mGiftAdapter.getItem(position);
				PlayGiftSendFragment.this.gift.gid = gift.gid;
				PlayGiftSendFragment.this.gift.price = gift.price;
				PlayGiftSendFragment.this.gift.name = gift.name;
				// When a target user is attached, its nickname replaces the stored one and is
				// shown in the confirmation message.
				if(PlayGiftSendFragment.this.gift.touser != null){					
					PlayGiftSendFragment.this.gift.nickname = PlayGiftSendFragment.this.gift.touser.nickname;
				}
				showDialogForSend(PlayGiftSendFragment.this.gift);
			}
		});
		
		mAdTextView = (TextView) root.findViewById(R.id.gift_ad_notice);
	}

	/**
	 * Only the first item of `mGuangChang` is shown, underlined through HTML; a missing or empty
	 * list hides the notice.
	 */
	private void showAdNotice(GiftList gifts) {
		if(gifts.mGuangChang != null && gifts.mGuangChang.itemList.size() > 0){
			mAdTextView.setVisibility(View.VISIBLE);
			mAdTextView.setText(Html.fromHtml("<u>" + gifts.mGuangChang.itemList.get(0).title + "</u>"));
			mAdTextView.setOnClickListener(this);
			mAdTextView.setSelected(true);
		}else {
			mAdTextView.setVisibility(View.GONE);
		}
	}

	private void showDialogForSend(final Gift gift) {
		// The stored free-gift ids are loaded lazily on the first send and then kept in `sFcids`
		// and `sFcid` for the life of the fragment.
		if(sFcid == null || sFcids == null){
			sFcids = getLocalLikeId(getActivity());
			sFcid = getfcId(sFcids);
		}
		if(gift != null) {
			String message = "确认给" + gift.nickname + "送" + gift.name + "吗？";
			// A price of "0" means a free gift; if its fcid is already recorded, for example
			// stored "a,b" and fcid "b", only the toast is shown and no dialog opens.
			if("0".equalsIgnoreCase(gift.price) && sFcid.contains(PlayGiftSendFragment.this.gift.fcid)) {
				Toaster.showLong(getActivity(), "免费礼物只能送一次哦");
				return;
			}
			
			final MyDialogFragment dialog = (MyDialogFragment)
		            MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
		                    .setTitle(R.string.room_send_gift)
		                    .setMessage(message)
		                    .setNegativeButtonText(R.string.cancel)
		                    .setPositiveButtonText(R.string.ok)
		                    .show();
			
			// Only the positive button has an effect, and it starts the request in `sendGift`.
			dialog.setISimpleDialogListener(new ISimpleDialogListener() {

				@Override
				public void onPositiveButtonClicked(int requestCode) {
					sendGift(gift);
				}

				@Override
				public void onNegativeButtonClicked(int requestCode) {
					
				}
			});
		}
	}

	private void sendGift(final Gift gift) {
		if (gift == null || getActivity() == null) return;
		mProgress = BaseHelper.showProgress(getActivity(), "", "正在赠送", false, true);
		gift.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				closeProgress(); 
				// Errno -1000 is handled as success here; any other errno is shown as a toast with
				// the matching error string.
				if (obj.getErrno() != -1000) {
					ToastUtils.show(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
				} else {
					// Only free gifts are recorded, which is what makes the once-only check in
					// `showDialogForSend` work.
					if("0".equalsIgnoreCase(gift.price)) {
						saveFcid();
					}
					PlayerFragmentActivity.isNeedRefeshSuperFans = true;
					MobclickAgent.onEvent(getActivity(),"GiveGiftSuccessedInPlayer");
					Toaster.showShortToast("赠送成功");
					showBalance(gift);
				}
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				closeProgress();
				// The failure callback uses the same errno test, but its success branch neither
				// records the free gift nor sets the player flag.
				if (obj.getErrno() != -1000) {
					ToastUtils.show(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
				} else {
					MobclickAgent.onEvent(getActivity(),"GiveGiftSuccessedInPlayer");
					Toaster.showShortToast("赠送成功");
					showBalance(gift);
				}
			}

		});
		// Starts the request; the outcome arrives in the listener set just above, which closes the
		// progress dialog.
		gift.buyGift();
	}
	
	/**
	 * Returns the comma-separated free-gift ids, or "" when nothing has been saved.
	 */
	private String getLocalLikeId(Context activity) {
		return PreferencesUtils.loadPrefString(activity, "free_gift","");
	}

	private List<String> getfcId(String fcids) {
		List<String> ids = new ArrayList<String>();
		// An empty string yields an empty list instead of [""], so "a,b" gives [a, b] and "" gives
		// [].
		if(!"".equals(fcids)){
			ids.addAll(Arrays.asList(fcids.split(",")));
		}
		return ids;
	}

	/**
	 * Writes either the new fcid alone or `sFcids` + "," + the new fcid, then adds it to the
	 * in-memory list; for example `sFcids` "a" and fcid "c" saves "a,c" and the list becomes [a,
	 * c].
	 */
	private void saveFcid() {
		if(sFcid == null)
			return;
		if (sFcid.size() == 0) {
			PreferencesUtils.savePrefString(getActivity(), "free_gift", gift.fcid);
		}else {
			PreferencesUtils.savePrefString(getActivity(), "free_gift", sFcids+","+gift.fcid);
		}
		sFcid.add(gift.fcid);
	}

	/**
	 * Nulls `mProgress` after dismissing it, so repeat calls do nothing; any exception from
	 * `dismiss` is caught and printed.
	 */
	void closeProgress()
	{
		try
		{
			if (mProgress != null)
			{
				mProgress.dismiss();
				mProgress = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a recharge prompt; the positive button id reported to `onClick` launches the charge
	 * screen for the given activity.
	 */
	public static void showChargePopupWindow(final Activity activity) {
		MMAlert.showMyAlertDialog(activity, activity.getString(R.string.alert), "爱币余额不足以致赠送失败，请充值", R.string.go_pay, R.string.cancel, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton == 102) {
					ChargeCashActivity.launch(activity);
				}
			}
		});
	}
	
	private void showBalance(Gift gift) {
		// The session balance is only overwritten when the response carries a non-negative
		// balance.
		if(gift.mBalance >= 0) {
			Session.getCurrentAccount().mBalance = gift.mBalance;
		}
		
		if(getActivity() != null && !getActivity().isFinishing())
			getActivity().finish();
	}
	
	/**
	 * Posts the grid setup and both network requests to a `Handler` on the calling thread, so they
	 * run after the current view creation returns.
	 */
	private void initData() {
		Handler handler = new Handler();
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				mGiftAdapter = new cn.symetix.gallavia.room.GiftAdapter(getActivity());
				mGiftGrid.setAdapter(mGiftAdapter);
				
				mGifts = GiftUtils.getCachedGiftList();
				// With no cache, an empty group-type list is created, and the grid stays empty
				// until `refresh` answers.
				if(mGifts == null){
					mGifts = new GiftList(GiftList.GiftListType.GiftListGroup);
				}else{
					addGiftList(mGifts);
					showAdNotice(mGifts);
				}
					
				// The gift list and the account share one listener, which tells the two results
				// apart with `instanceof`.
				mGifts.setListener(simpleListener);
				mGifts.refresh();
				
				Account account = Session.getCurrentAccount();
				account.setListener(simpleListener);
				account.updateBalance();
			}
		}, 200);
	}

	private void addGiftList(GiftList gifts) {
		if(gifts == null)
			return;
		List<Gift> hotList = gifts.getList();
		List<Gift> hotgiftlist = new ArrayList<Gift>();
		// The adapter is cleared only when the new list has entries, so an empty refresh keeps the
		// cached gifts on screen.
		if( hotList != null && hotList.size() != 0){
			mGiftAdapter.clearItem();
		 
			// vehicles and room-only gifts cannot be sent from the player
			for(int i=0; i<hotList.size();i++){
				Gift gift = hotList.get(i);

						if(gift !=null && gift.mViewType != Gift.GiftViewType.OnlyRoom && 
								gift.mType != Gift.GiftType.Vehicle_A && gift.mType != Gift.GiftType.Vehicle_B
								&& gift.mType != Gift.GiftType.Vehicle_C && gift.mType != Gift.GiftType.Vehicle_D){
							hotgiftlist.add(gift);
						}
			}
			mGiftAdapter.addItem(hotgiftlist);
		}
	}

	private GiftList mGifts = null;
	private GridView mGiftGrid = null;
	private cn.symetix.gallavia.room.GiftAdapter mGiftAdapter = null;
	/**
	 * Decides whether the close button finishes the host activity or pops this fragment.
	 */
	public boolean isFinishActivity = false;
	
	private SimpleRequestListener simpleListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj obj) {
			super.onRequestFinished(obj);
			// Results that arrive after the activity is gone or finishing are dropped.
			if (getActivity() == null || getActivity().isFinishing()) return;
			
			if (obj instanceof GiftList) {
				GiftList gift = (GiftList) obj;
				addGiftList(gift);
				// The fresh list is cached so the next opening can fill the grid at once.
				GiftUtils.saveGiftListToCache(gift);
				showAdNotice(mGifts);
			} else if (obj instanceof Account) {
				Account account = Session.getCurrentAccount();
				Account info = (Account) obj;
				// The refreshed balance is copied into the session account and into `mBalance`
				// before it is shown.
				account.mBalance = info.mBalance;
				mBalance = "" + info.mBalance;
				setBalance(mBalance);
				ULog.d(TAG, "SimpleRequestListener = " + Session.getCurrentAccount().mBalance);

			}
		}

		@Override
		public void onRequestFailed(RequestObj obj) {
			super.onRequestFailed(obj);
		}

		@Override
		public void onRequestCancel(RequestObj obj) {
			super.onRequestCancel(obj);
		}
	};
	private TextView mAdTextView;
	private String sFcids;
	/**
	 * `sFcids` is the raw preference string and `sFcid` the parsed list; both stay null until the
	 * first send.
	 */
	private List<String> sFcid;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_leftbtn:
			if(isFinishActivity){
				getActivity().finish();
			}else{
				KShareUtil.pop(this);
			}
		break;
		case R.id.gift_ad_notice:
			// Opens the first square item, the same one whose title `showAdNotice` displays.
			if(mGifts.mGuangChang != null && mGifts.mGuangChang.itemList.size() > 0){
				UIUtils.GuangChangItemEntry(getActivity(), mGifts.mGuangChang.itemList.get(0), true);
			}
			break;
		case R.id.gift_charge:
		case R.id.gift_charge_layout:
			if(KShareUtil.processAnonymous(getActivity()))
				return;
			ChargeCashActivity.launch(getActivity());
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the charge request with result data counts; a missing balance extra keeps the
		// current session balance.
		if(requestCode == Constants.CHARGE_REQUES_CODE && data != null) {
			Session.getCurrentAccount().mBalance = data.getLongExtra(Constants.BALANCE, Session.getCurrentAccount().mBalance);
			setBalance("" + Session.getCurrentAccount().mBalance);
			ULog.d(TAG, "onActivityResult = " + requestCode);
		}
	}
}
