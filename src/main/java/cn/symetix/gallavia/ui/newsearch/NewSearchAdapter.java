/*
 * Supplies the search screen's tabs, one page per SearchType in declaration order, each titled
 * from its type's string resource. Fragments are created on first use and kept in frags, so the
 * activity can reach the fragment of the current tab by its position.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;

public class NewSearchAdapter extends FragmentPagerAdapter {
	public static final String TAG = "cn.symetix.gallavia.ui.newsearch.NewSearchAdapter";
	public final NewSearchActivity act;

	/**
	 * A constant's ordinal is its tab position, so reordering the constants moves tabs and changes
	 * which tab gets SearchSongFragment.
	 */
	public enum SearchType {
		banzhou(R.string.record_song), 
		zuopin(R.string.zone_works), 
		heji(R.string.songlist), 
		fanjian(R.string.room), 
		geyou(R.string.find_friends), 
		jiazu(R.string.find_farmilys);
		
		public final int res;
		SearchType(int res) {
			this.res = res;
		}
	}

	/**
	 * One cached fragment per tab, created on first request in getItem or taken from a restored
	 * page in instantiateItem.
	 */
	BaseSearchFragment[] frags = new BaseSearchFragment[SearchType.values().length];

	public NewSearchAdapter(FragmentManager fm, NewSearchActivity act) {
		super(fm);
		this.act = act;
	}

	@Override
	public Fragment getItem(int position) {
		if (frags[position] != null) {
			return frags[position];
		}
		// Position 0 gets SearchSongFragment; every other position, in either branch, gets an
		// OldSearchFragment for its type.
		if (position == 0) {
			frags[position] = new SearchSongFragment(act);
		} else if (position == SearchType.geyou.ordinal() || position == SearchType.fanjian.ordinal() || position == SearchType.jiazu.ordinal()) {
			frags[position] = new OldSearchFragment(SearchType.values()[position], act);
		} else {
			frags[position] = new OldSearchFragment(SearchType.values()[position], act);
		}
		return frags[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass can return a fragment the FragmentManager already holds without calling
		// getItem, so the cache is pointed at that instance.
		Object item = super.instantiateItem(container, position);
		if (item instanceof BaseSearchFragment) {
			frags[position] = (BaseSearchFragment) item;
		}
		return item;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return act.getString(SearchType.values()[position].res);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged treat every page as changed.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return SearchType.values().length;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
