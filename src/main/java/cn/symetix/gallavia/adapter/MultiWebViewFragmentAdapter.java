/*
 * Shows one web page per WebPageInfo in a pager. Each page's fragment is created on first request
 * and stored in its info, so later requests return the same instance. The empty destroyItem keeps
 * fragments attached when they leave the screen.
 */
package cn.symetix.gallavia.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.symetix.gallavia.ui.AndroidBug5497Workaround;
import cn.symetix.gallavia.ui.MultiWebViewActivity;
import cn.symetix.gallavia.ui.SimpleWebViewFragment;

import com.garretra.kshare.utils.ULog;

public class MultiWebViewFragmentAdapter extends FragmentPagerAdapter {
	public static final String TAG = "VipFragmentAdapter";
	private MultiWebViewActivity.WebPageInfo[] pageInfos;
	private Activity mActivity;
	
	public MultiWebViewFragmentAdapter(Activity activity, FragmentManager fm, MultiWebViewActivity.WebPageInfo[] infos) {
		super(fm);
		this.pageInfos = infos;
		this.mActivity = activity;
	}
	
	@Override
	public Fragment getItem(int position) {
		ULog.d(TAG, "getItem = " + position);
		MultiWebViewActivity.WebPageInfo info = pageInfos[position];
		// The cached fragment means init runs once per page, even if getItem is called again.
		if (info.fragment == null) {
			info.fragment = new SimpleWebViewFragment();
			// The workaround is registered with the fragment before init loads the URL.
			AndroidBug5497Workaround.assistActivity(mActivity, info.fragment);
			info.fragment.init(null, info.url, true, false, false, null, false);
		}
		return info.fragment;
	}
    
    @Override
    public CharSequence getPageTitle(int position) {
        return pageInfos[position].title.toUpperCase();
    }

	@Override
	public int getCount() {
		// A null array yields no pages.
		return pageInfos == null ? 0 : pageInfos.length;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
