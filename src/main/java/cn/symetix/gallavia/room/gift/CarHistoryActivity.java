/*
 * Reuses CarActivity's screen, changing only the title and the list type it loads. launch puts the
 * account in the "account" extra and does nothing for a null account.
 */
package cn.symetix.gallavia.room.gift;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GiftList;

/**
 * The account's car purchase history: the car list screen over UserBoughtCarHistoryList.
 */
public class CarHistoryActivity extends CarActivity {

	public static void launch(Context activity, Account account) {
		if (account == null) {
			return;
		}
		Intent i = new Intent(activity, CarHistoryActivity.class);
		i.putExtra("account", account);
		activity.startActivity(i);
	}

	@Override
	protected void initView() {
		// The title is set after super.initView, which the lookup of tv_title relies on.
		super.initView();
		((TextView) findViewById(R.id.tv_title)).setText("购买记录");
	}

	@Override
	protected GiftList.GiftListType getListType() {
		return GiftList.GiftListType.UserBoughtCarHistoryList;
	}
}
