/*
 * Opens the zone page for an Account passed in the intent. Both launch methods hand
 * LiveRoomShareObject.checkDownMic a Runnable that builds and starts the intent, and return
 * checkDownMic's result. onCreate picks the own-zone fragment or the other-user fragment by
 * comparing uids with the session account. It pushes that fragment into a full-screen FrameLayout
 * and later forwards activity results to it.
 */
package cn.symetix.gallavia.zone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class ZoneActivity extends BaseFragmentActivity {

	public static final String TAG = ZoneActivity.class.getName();
	/**
	 * Id given to the FrameLayout built in onCreate, which KShareUtil.push uses as the fragment
	 * container.
	 */
	private final static int CONTENT_ID = 0x01;
	private BaseZoneFragmentNew fra;
	
	public static boolean launch(final Context context, final Account account){
		return LiveRoomShareObject.checkDownMic(context, new Runnable() {
			@Override
			public void run() {
				Account nAccount = null;
				if (account != null) {
					// An account with more than 800 albums is sent as a clone whose albums are
					// cleared, so 801 albums sends an empty list and 800 sends the account as is.
					// If clone throws, nAccount stays null and nothing is started.
					if (account.albums.size() > 800) {
						try {
							nAccount = (Account) account.clone();
							if (nAccount != null) {
								nAccount.albums.clear();
							}
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					} else {
						nAccount = account;
					}
				}
				// A null account, or a failed clone, starts nothing.
				if (nAccount != null) {
					Intent intent = new Intent(context, ZoneActivity.class);
					ULog.d(TAG, "launch");
					intent.putExtra("account", nAccount);
					context.startActivity(intent);
				}
			}
		});
	}
	
	public static boolean launch(final Activity activity, final Account account, final View sharedView) {
		return LiveRoomShareObject.checkDownMic(activity, new Runnable() {
			@Override
			public void run() {
				Account nAccount = null;
				if (account != null) {
					// Same album cap and clone rule as the Context overload.
					if (account.albums.size() > 800) {
						try {
							nAccount = (Account) account.clone();
							if (nAccount != null) {
								nAccount.albums.clear();
							}
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					} else {
						nAccount = account;
					}
				}
				if (nAccount != null) {
					Intent intent = new Intent(activity, ZoneActivity.class);
					ULog.d(TAG, "launch");
					intent.putExtra("account", nAccount);
					activity.startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the base class already sees false while its onCreate
		// runs.
		isRegisterUpdateUIReceiver = false;
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "UIzoneActivity");
		Account account = null;
		// A restored state holding "account" wins; otherwise the intent must carry extras with a
		// serialized Account, which is dereferenced below without null checks.
		if (savedInstanceState != null && savedInstanceState.containsKey("account")) {
			account = (Account)savedInstanceState.getSerializable("account");
		} else {
			Bundle intentParams = getIntent().getExtras();
			account = (Account) intentParams.getSerializable("account");
		}
		FrameLayout layout = new FrameLayout(this);
		layout.setId(CONTENT_ID);
		setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// 只有InfoItem才主动处理UID
		if (account.mType == Account.AccountType.InfoItem && account.item != null
				&& account.item.url != null) {
			// The "uid" query parameter of the item URL replaces account.uid only when present and
			// non-empty.
			Map params = URLUtils.URLRequest(account.item.url);
			String thisUid = (String) params.get("uid");
			if (!TextUtils.isEmpty(thisUid)) {
				account.uid = thisUid;
			} 
		} 
		
		// A case-insensitive uid match with the logged-in account picks the own-zone fragment.
		if (Session.getCurrentAccount().uid.equalsIgnoreCase(account.uid)) {
			fra = new MyZoneFragmentNew2();
		} else {
			fra = new ZoneFragmentNew2();
		}
		
		fra.setAccount(account, true);
		// Set after setAccount, on the same object that is then also assigned to fra.account.
		account.param_access_home = "1";
		fra.account = account;
		KShareUtil.push(this, fra, CONTENT_ID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on so the fragment handles requests it started through this activity.
		if (fra != null) {
			fra.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The MobclickAgent pause and resume calls pair up to track the page session.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
