/*
 * Supplies two pager tabs, friends' choruses and ranked choruses. Each tab is a HeChangFragment
 * over a WeiBoList with a page size of 20. Each fragment is created on first request and reused
 * after that. The titles and the tab count both come from CONTENT.
 */
package cn.symetix.gallavia.songstudio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garretra.kshare.requestobjs.WeiBoList;

public class HeChangFragmentAdapter extends FragmentPagerAdapter {
	private static final String[] CONTENT = new String[] { "  好友合唱  ",
			"  热门合唱  "};

	private HeChangFragment fragment1;
	private HeChangFragment fragment2;


	public HeChangFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (fragment1 == null)
				fragment1 = HeChangFragment.newInstance(new WeiBoList(WeiBoList.WeiBoListType.FriendsHechang, 20));
			fragment = fragment1;
			break;
		case 1:
			if (fragment2 == null)
				fragment2 = HeChangFragment.newInstance(new WeiBoList(WeiBoList.WeiBoListType.WeiBoRank, 20));
			fragment = fragment2;
			break;
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps any position inside the two titles. toUpperCase changes only cased
		// letters and keeps the padding spaces.
		return CONTENT[position % CONTENT.length].toUpperCase();
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}
}
