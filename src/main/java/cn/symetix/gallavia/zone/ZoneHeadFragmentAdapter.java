/*
 * Pager adapter that serves the two header pages for one account: position 0 gets ZoneHeadFragment
 * and every other position gets ZoneHeadInfoFragment. Each fragment is created on first request
 * and cached for reuse.
 */
package cn.symetix.gallavia.zone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garretra.kshare.requestobjs.Account;

public class ZoneHeadFragmentAdapter extends FragmentPagerAdapter {

	private ZoneHeadFragment mZoneHeadFragment;
	private ZoneHeadInfoFragment mZoneHeadInfoFragment;
	
	public Account account;
	
	public ZoneHeadFragmentAdapter(FragmentManager supportFragmentManager,
			Account account) {
		super(supportFragmentManager);
		this.account = account;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		if (position == 0) {
			if (mZoneHeadFragment == null) {
				mZoneHeadFragment = ZoneHeadFragment.newInstance(account);
			}
			fragment = mZoneHeadFragment;
		} else {
			if (mZoneHeadInfoFragment == null) {
				mZoneHeadInfoFragment = ZoneHeadInfoFragment.newInstance(account);
			}
			fragment = mZoneHeadInfoFragment;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// The page count comes from shared static state in BaseZoneActivity, not from this
		// adapter.
		return BaseZoneActivity.fragmentNum;
	}

}
