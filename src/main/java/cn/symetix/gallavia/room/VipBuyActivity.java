/*
 * Shows the VIP options for a room and buys one after the user confirms. launch passes the Room as
 * an extra, and initData requests a RoomVip GiftList for that room's rid. When the request
 * finishes, adapteGiftList inflates one clickable row per Gift. A row click opens a confirmation
 * dialog whose buy button calls buyVip, which attaches result toasts to that Gift and sends the
 * purchase for the same rid. The title buttons lead to the charge screen, the configured help
 * page, or close the screen.
 */
package cn.symetix.gallavia.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SimpleWebView;

import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

public class VipBuyActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final String TAG = VipBuyActivity.class.getName();
	/**
	 * Starts the screen only when a room is given; with a null room it returns without starting
	 * anything, even though the Intent has already been built.
	 */
	public static void launch(Context context, Room room) {
		ULog.d(TAG, "launch");
		Intent intent = new Intent(context, VipBuyActivity.class);
		if(room == null){
			return;
		}
		intent.putExtra("room", room);
		context.startActivity(intent);
	}

	private Room room;
	private GiftList giftList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_buy);
		this.initView();
		this.initData();
	}

	private void initView() {

		((TextView) this.findViewById(R.id.title_center_text)).setText(R.string.vip_buy_title);
		// title
		Button btn = (Button) this.findViewById(R.id.btn_right);
		btn.setVisibility(View.VISIBLE);
		btn.setText(R.string.pay);
		btn.setPadding(5, 0, 5, 0);
		btn.setOnClickListener(this);
		this.findViewById(R.id.title_left_btn).setOnClickListener(this);
		findViewById(R.id.vip_privilege_btn).setOnClickListener(this);
	}
	
	/**
	 * A missing extra is replaced by a new Room so the rid reads here and in buyVip have an object
	 * to read; a failed list request leaves the price list as it was.
	 */
	private void initData() {
		this.room = (Room) this.getIntent().getSerializableExtra("room");
		if (this.room == null) {
			this.room = new Room();
		}
		this.giftList = new GiftList(GiftList.GiftListType.RoomVip);
		this.giftList.rid = this.room.rid;
		this.giftList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj requestObj) {
				adapteGiftList();
			}

			@Override
			public void onRequestFailed(RequestObj requestObj) {

			}
		});
		this.giftList.refresh();
	}
	
	private void adapteGiftList() {
		if (this.giftList == null) {
			return;
		}
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.vip_price_list);
		// Clears earlier rows so a second finish of the list request does not duplicate entries.
		ll.removeAllViews();
		for (Gift gift : this.giftList.mGiftList) {
			View view = this.creatView(gift);
			if (view != null) {
				ll.addView(view);
			}
		}
	}
	
	private View creatView(final Gift gift) {
		// Inflated without a parent, so layout attributes on the row's root are not applied.
		View view = LayoutInflater.from(this).inflate(R.layout.item_vip_buy_gift_list, null);
		TextView title = (TextView) view.findViewById(R.id.vip_gift_title);
		TextView value = (TextView) view.findViewById(R.id.vip_price);
		
		// The gift rides on the row's tag, and the click handler reads it back from the clicked
		// view.
		view.setTag(gift);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyAffirm((Gift) v.getTag());
			}
		});
		
		title.setText(gift.mTitle);
		value.setText(gift.mShowValue);
		return view;
	}
	
	public void buyAffirm(final Gift gift) {
		// The message embeds the gift's display value as the price; only dialog button id 102
		// leads to buyVip, and any other choice does nothing.
		MMAlert.showMyAlertDialog(this, getString(R.string.alert), "购买此服务将花费爱币" + gift.mShowValue + ",确认购买吗", R.string.buy, R.string.cancel, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton == 102) {
					// buy
					buyVip(gift);
				}
			}
		});
	}
	
	private void buyVip(Gift gift) {
		// The listener is set before buyVip starts the request, so the result reaches these
		// callbacks. An errno of -1000 counts as success; 536 and 621 show the ContextError text,
		// and other codes show a generic failure toast.
		gift.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj requestObj) {
				if (requestObj.getErrno() != -1000) {
					switch (requestObj.getErrno()) {
					case 536:
					case 621: {
						ToastUtils.show(VipBuyActivity.this, ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
						break;
					}
					default:
						Toaster.showShortToast("购买失败");
					}
					return;
				}else{
					Toaster.showShortToast("购买成功");

				}
			}

			@Override
			public void onRequestFailed(RequestObj requestObj) {
				// On the failure path every code except -1000 shows the ContextError text, so both
				// switch branches behave the same.
				if (requestObj.getErrno() != -1000) {
					switch (requestObj.getErrno()) {
					case 536:
					case 621: {
						ToastUtils.show(VipBuyActivity.this, ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
						break;
					}
					default:
						ToastUtils.show(VipBuyActivity.this, ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
					}
					return;
				}else{
					Toaster.showShortToast("购买成功");

				}
			}
		});
		gift.buyVip(this.room.rid);
	}

	@Override
	public void onClick(View v) {
		// Dispatches only the title and privilege buttons by view id; gift rows have their own
		// listener.
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			this.finish();
		} else if (id == R.id.btn_right) {
			ChargeCashActivity.launch(this);
		} else if (id == R.id.vip_privilege_btn) {
			String viphelpurl = UrlConfig.getConfigUrl("common_viphelp");
			SimpleWebView.launch(this, new SimpleWebView.SimpleWebViewParams().title(getResources().getString(R.string.vip_privilege)).url(viphelpurl).showTitle(true));
		}
	}

}
