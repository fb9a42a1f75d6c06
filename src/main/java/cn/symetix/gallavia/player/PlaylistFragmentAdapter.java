/*
 * Supplies the two pages of the playlist pager: position 0 is the online list and position 1 is
 * the download list. Each fragment is built on first request and kept in mFragments, so later
 * calls for the same position return the same instance.
 */
package cn.symetix.gallavia.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

class PlaylistFragmentAdapter extends FragmentPagerAdapter {
	
	public static final String TAG = "PlaylistFragmentAdapter";
	
	private int mCount = 2;
	
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	
	private PlaylistActivity.DataSetListener dataSetListener;

	public PlaylistFragmentAdapter(FragmentManager fm,PlaylistActivity.DataSetListener dataSetListener) {
		super(fm);
		this.dataSetListener = dataSetListener;
	}

	@Override
	public Fragment getItem(int position) {
		ULog.d(TAG,"getItem = " + position);
		// Makes sure the list has a slot for every position before get and set are used.
		initFragments();
		Fragment fragment = null;
		if(mFragments.get(position) != null) {
			fragment = mFragments.get(position);
		}else{
			
			if(position < 1) {
				fragment = PlaylistOnlineFragment.newInstance(dataSetListener);
			}else{
				fragment = PlaylistDownloadFragment.newInstance(dataSetListener);
			}
			mFragments.set(position, fragment);
		}
		return fragment;
	}
	
	private void initFragments() {
		// The size check stops repeated calls from adding more null slots.
		if(mFragments.size() < getCount()) {
			for(int i = 0;i < getCount();i ++) {
				mFragments.add(null);
			}
		}
	}

	@Override
	public int getCount() {
		return mCount;
	}
}
