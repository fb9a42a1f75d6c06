package cn.symetix.gallavia.room.gift;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garretra.kshare.requestobjs.Account;

/**
 * Pager of the signed-in user's cars: the car in use (pick one), the garage, and the list of
 * bought cars with the link to the purchase history. mCount is how many of these pages show.
 */
public class CarGiftFragmentAdapter extends FragmentPagerAdapter {

	private static final String[] CONTENT = new String[] { "座驾", "车库", "我的" };

	private final Account account;
	public int mCount = CONTENT.length;
	private final Fragment[] pages = new Fragment[CONTENT.length];

	public CarGiftFragmentAdapter(FragmentManager fm, Account account) {
		super(fm);
		this.account = account;
	}

	@Override
	public Fragment getItem(int position) {
		if (pages[position] == null) {
			switch (position) {
				case 0:
					pages[position] = MyCarGiftFragment.newInstance(account);
					break;
				case 1:
					pages[position] = CarHouseFragment.newInstance(account);
					break;
				default:
					pages[position] = MyCarFragment.newInstance(account);
					break;
			}
		}
		return pages[position];
	}

	@Override
	public int getCount() {
		return Math.min(mCount, CONTENT.length);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position % CONTENT.length];
	}
}
