/*
 * Shows an account's cars. For the signed-in user it shows a three-tab ViewPager; for any other
 * account it shows a single CarHouseFragment in user_car_content. launch and launchToShop pass the
 * account in the intent, and launchToShop first sends anonymous users to the login screen and also
 * asks for tab 2. initView chooses between the two layouts by comparing the account's uid with the
 * session's uid, and then applies the requested tab.
 */
package cn.symetix.gallavia.room.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;

public class CarGiftActivity extends BaseFragmentActivity {
	public static void launch(Context activity, Account account) {
		if (account == null) {
			return;
		}
		Intent i = new Intent(activity, CarGiftActivity.class);
		i.putExtra("account", account);
		activity.startActivity(i);
	}
	
	public static void launchToShop(Context context) {
		// An anonymous session is sent to third-party login instead of opening the shop tab.
		if(Session.getCurrentAccount().isAnonymous()){
			LoginByThirdActivity.launch(context);
			return;
		}
		Intent intent = new Intent(context, CarGiftActivity.class);
		intent.putExtra("account", Session.getCurrentAccount());
		intent.putExtra("tab", 2);
		context.startActivity(intent);
	}

	private CarGiftFragmentAdapter mAdapter;
	private ViewPager mPager;

	private Account account;
	private CarHouseFragment mCarHouseFragment;
	private FragmentManager fragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_list_tabs);
		fragmentManager = getSupportFragmentManager();
		if (getIntent().getExtras() != null) {
			account = (Account) getIntent().getExtras().getSerializable(
					"account");
		}
		initView();
	}

	private void initView() {
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title depends on an exact uid match with the signed-in account.
		if(Session.getCurrentAccount().uid.equals(account.uid)){
			((TextView) findViewById(R.id.tv_title)).setText("我的座驾");
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("车库");
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		mAdapter = new CarGiftFragmentAdapter(getSupportFragmentManager(),
				account);
		int defaultTab =0;

		// For the signed-in user's own account, the single-fragment container is hidden and the
		// pager shows three pages, starting on the first.
		if (account != null && account.uid != null
				&& account.uid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
			hideFragments(transaction);
			findViewById(R.id.user_car_content).setVisibility(View.GONE);
			mAdapter.mCount = 3;
			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setAdapter(mAdapter);
			TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);
			mPager.setCurrentItem(defaultTab);
		}else if (account != null && account.uid != null) {
			findViewById(R.id.indicator).setVisibility(View.GONE);
			findViewById(R.id.pager).setVisibility(View.GONE);
			findViewById(R.id.user_car_content).setVisibility(View.VISIBLE);
			hideFragments(transaction);
			if (mCarHouseFragment == null) {
				mCarHouseFragment = CarHouseFragment.newInstance(account);
				transaction.add(R.id.user_car_content, mCarHouseFragment);
			}
			transaction.show(mCarHouseFragment);
			transaction.commit();
		}

		// A tab extra of -1, the default, keeps the current page; launchToShop passes 2, which
		// selects the third page.
		int tIndex = getIntent().getIntExtra("tab", -1);
		if (tIndex >= 0) {
			mPager.setCurrentItem(tIndex);
		}
	}

	/**
	 * Does nothing while mCarHouseFragment is still null; the field is set only in the
	 * other-account branch of initView.
	 */
	public void hideFragments(FragmentTransaction transaction) {

		if (mCarHouseFragment != null) {
			findViewById(R.id.user_car_content).setVisibility(View.GONE);
			transaction.hide(mCarHouseFragment);
		}
	}
}
