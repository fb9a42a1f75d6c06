/*
 * Hosts a two-page tab pager, with one page for song recording and one for rooms, backed by
 * SongStudioFragmentAdapter and tied to a TabPageIndicator. The adapter is created once in
 * onCreate with the child fragment manager and reused by each onCreateView. onResume and
 * updateNotify refresh the recording page's recommendation list adapter when it exists.
 */
package cn.symetix.gallavia.songstudio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentTab;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.ULog;

public class SongStudioFragment extends BaseFragmentTab {
	private SongStudioFragmentAdapter mAdapter;
	private ViewPager mPager;
	private View container;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new SongStudioFragmentAdapter(getChildFragmentManager());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		container = (ViewGroup)inflater.inflate(R.layout.activity_changge, null);
		mPager = (ViewPager)container.findViewById(R.id.pager);
		// An offscreen limit equal to the page count (2) keeps both pages alive while the user
		// switches tabs.
		mPager.setOffscreenPageLimit(mAdapter.getCount());
		mPager.setAdapter(mAdapter);
		TabPageIndicator indicator = (TabPageIndicator)container
				.findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		mPager.setCurrentItem(0);
		// The page listener is set on the indicator, not on the pager, and here it only logs the
		// selected position.
		indicator.setOnPageChangeListener(mOnPageChangeListener);
		return container;
	}

	public void retDowningNotify(){
		// The shared download counter is reset before the broadcast is sent, so receivers of the
		// broadcast read zero.
		KShareApplication.downingSongCount = 0;
		getActivity().sendBroadcast(new Intent("update_download_notify_broadcast"));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (mAdapter.vodFragment.topTuijianAdapter != null) {
			mAdapter.vodFragment.topTuijianAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateNotify() {
		// Skips the refresh while isRunningInBg is set.
		if (!isRunningInBg && mAdapter.vodFragment.topTuijianAdapter != null) {
			mAdapter.vodFragment.topTuijianAdapter.notifyDataSetChanged();
		}
	}
	
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        	ULog.d(TAG, "onPageSelected ID = " + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
