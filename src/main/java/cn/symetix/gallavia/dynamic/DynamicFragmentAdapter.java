package cn.symetix.gallavia.dynamic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.requestobjs.WeiBoList;

/**
 * DynamicActivity's four pages, in the order of its head buttons and badges: friends' updates,
 * mentions of me, comments to me, then the private messages.
 */
public class DynamicFragmentAdapter extends FragmentPagerAdapter {
	private final Fragment[] mPages;

	public DynamicFragmentAdapter(FragmentManager fm, BaseFragmentActivity.ComScrollViewOnTouch onTouch) {
		super(fm);
		mPages = new Fragment[] { DynamicFragmentItem.newInstance(WeiBoList.WeiBoListType.MyFriends),
				DynamicFragmentItem.newInstance(WeiBoList.WeiBoListType.AtMe),
				DynamicFragmentItem.newInstance(WeiBoList.WeiBoListType.CommentMe),
				DynamicSmsFragment.newInstance(onTouch) };
	}

	@Override
	public Fragment getItem(int position) {
		return mPages[position];
	}

	@Override
	public int getCount() {
		return mPages.length;
	}
}
