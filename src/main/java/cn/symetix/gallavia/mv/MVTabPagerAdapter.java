/*
 * Supplies the tabs of the MV pager: tab 0 is the theme list for the given MV and type, and tab 1,
 * present only when the window is not a preview, is the filter list. Titles and the tab count both
 * come from the title array built in the constructor.
 */
package cn.symetix.gallavia.mv;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.bean.MV;

import com.garretra.kshare.KShareApplication;

public class MVTabPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Static, so each new adapter replaces the titles and the count seen by every existing
	 * instance.
	 */
	private static String[] CONTENT;
    
	private MV mMV;
	private MVActivity.TYPE mType;
	
	public MVTabPagerAdapter(FragmentManager fm, MV mv, MVActivity.TYPE type, boolean isTypeAPreviewWnd) {
		super(fm);
		mMV = mv;
		mType = type;
		if(isTypeAPreviewWnd)
		{
			CONTENT = new String[] { KShareApplication.getInstance().getResources().getString(R.string.subject) };
		}
		else
		{
			CONTENT = new String[] { KShareApplication.getInstance().getResources().getString(R.string.subject),KShareApplication.getInstance().getResources().getString(R.string.filter_horizontal) };
		}
	}

	@Override
	public Fragment getItem(int position) { 	
		switch (position) {
		case 0:
			return ThemeClassifyFragment.newInstance(mMV, mType); 
		case 1:
			return FilterListFragment.newInstance();
		}
		
		// Any position other than 0 or 1 yields null.
		return null;
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position];
	}
}
