/*
 * Supplies the tabs of PlayGiftActivity, creating each fragment on its first request and keeping
 * it in a field so later calls return the same instance. Each tab is built from the WeiBo passed
 * in. The first comes from a configured URL that carries its fcid, the others from an Account
 * copied out of it by getAccountObj. CONTENT provides the titles and the tab count.
 */
package cn.symetix.gallavia.room.gift;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

class PlayGiftFragmentAdapter extends FragmentPagerAdapter {
	public static final String TAG = "DynamicFragment";
	private AllGiftFragment allGiftFragment;
	private Fragment giftFragment;
	private ConsumerListFragment consumerListFragment;
	private RecentConsumerFragment recentConsumerFragment;
	/**
	 * getCount returns this array's length, three, and getPageTitle indexes into it.
	 */
	private static final String[] CONTENT = new String[] { "全部", "收礼","明细" };
	private WeiBo weibo;
	public PlayGiftFragmentAdapter(FragmentManager fm, WeiBo weibo) {
		super(fm);
		this.weibo = weibo;
	}

	@Override
	public Fragment getItem(int position) {
		ULog.d(TAG,"getItem = " + position);

		switch (position) {
		case 0:
			if (allGiftFragment == null) {
				// weibo is dereferenced here and in getAccountObj, so it must be non-null whenever
				// a tab is built.
				String url = UrlConfig.getConfigUrl("url_richnecks") + "?fcid=" + weibo.fcid;
				if (!TextUtils.isEmpty(url)) {
					allGiftFragment = AllGiftFragment
							.newInstance("", url);
				}
			}
			return allGiftFragment;
		case 1:
			if (giftFragment == null) {
				giftFragment = GiftFragment.newInstance(getAccountObj(weibo));
			}
			return giftFragment;
		case 3:
			if (consumerListFragment == null) {
				consumerListFragment = ConsumerListFragment.newInstance(getAccountObj(weibo));
			}
			return consumerListFragment;
		// Position 2, the third title, maps to RecentConsumerFragment, created with the flag set
		// to true.
		case 2:
			if (recentConsumerFragment == null) {
				recentConsumerFragment = RecentConsumerFragment.newInstance(getAccountObj(weibo), true);
			}
			return recentConsumerFragment;
		default:
			break;
		}
		return null;

	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps any position within the titles; for example, 4 maps to index 1.
		return CONTENT[position % CONTENT.length].toUpperCase();
	}

	private Gift getGiftObj(WeiBo weibo) {
		Gift g = new Gift();
		g.touser = new Gift.SimpleUser();
		g.touser.uid = weibo.uid;
		g.touser.nickname = weibo.nickname;

		g.mBzid = weibo.bzid;
		g.fcid = weibo.fcid;

		return g;
	}

	/**
	 * Copies only uid, fcid and the extension; every other Account field keeps its default.
	 */
	private Account getAccountObj(WeiBo weibo) {
		Account a = new Account();
		a.uid = weibo.uid;
		a.mFcid = weibo.fcid;
		a.setExtension(weibo.getExtension());
		return a;
	}

}
