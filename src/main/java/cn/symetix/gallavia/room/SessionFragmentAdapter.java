/*
 * Pager adapter with four pages titled from TITLES: positions 0 and 1 are PrivateSessionFragment
 * pages fed by message adapters from mAdapters, 2 is a Micer_List UserListFragment and 3 a
 * MoreFragment. Each page is created once and cached in a field, and destroyItem only logs, so
 * cached pages are reused rather than rebuilt. mRouter, mOnTouch and the adapters are handed over
 * only when a page is first created, so they must be set before the pager asks for it.
 */
package cn.symetix.gallavia.room;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.symetix.gallavia.room.agora.ui.ListViewOnTouch;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ULog;

import java.util.List;

public class SessionFragmentAdapter extends FragmentStatePagerAdapter {
	private static final String[] TITLES = new String[] { "公屏", "私聊", "麦序", "更多" };
	private int fragmentNum = 4;
	private Room room;
	public SocketRouter mRouter;

	public SessionFragmentAdapter(FragmentManager fm, Room r) {
		super(fm);
		room = r;
	}

	/**
	 * Set by the list constructor or setAdapters; with the Room constructor it stays null until
	 * setAdapters, and pages 0 and 1 then get a null adapter.
	 */
	private List<ArrayListAdapter<BaseMessage>> mAdapters;

	public SessionFragmentAdapter(FragmentManager fm, List<ArrayListAdapter<BaseMessage>> adapters) {
		super(fm);
		mAdapters = adapters;
	}

	public void setAdapters(List<ArrayListAdapter<BaseMessage>> adapters) {
		mAdapters = adapters;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ULog.d("PrivateSessionFragment", position + " DestroyItem");
	}

	public PrivateSessionFragment[] mPrivateFragment = new PrivateSessionFragment[2];
	public UserListFragment mUserListFragment;
	public MoreFragment mMoreFragment;

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
		case 1: 
			if(mPrivateFragment[position] == null) {
				PrivateSessionFragment f = new PrivateSessionFragment();
				// mId tells the two private-session pages apart, 0 or 1.
				f.mId = position;
				f.setListViewOnTouch(mOnTouch);
				f.setAdapter(getAdapter(position));
				mPrivateFragment[position] = f;
			}
			fragment = mPrivateFragment[position];
			break;

		case 2:
			if(mUserListFragment == null)
				mUserListFragment = new UserListFragment(mRouter, room, UserListFragment.UserListType.Micer_List);
			fragment = mUserListFragment;
			break;
		case 3:
			if(mMoreFragment == null)
				mMoreFragment = MoreFragment.newInstance(room);
			fragment = mMoreFragment;
			break;

		default:
			break;
		}

		return fragment;
	}

	/**
	 * pos modulo getCount(), which is 4, indexes mAdapters; an index at or past its size gives
	 * null, so with two adapters pos 1 uses index 1.
	 */
	private ArrayListAdapter<BaseMessage> getAdapter(int pos) {
		ArrayListAdapter<BaseMessage> adapter = mAdapters != null && pos % getCount() < mAdapters.size() ? mAdapters
		        .get(pos % getCount()) : null;
		return adapter;
	}

	@Override
	public int getCount() {
		return fragmentNum;
	}

	/**
	 * Drops the cached user-list and more pages and the touch handler, and empties the adapters
	 * list itself, the same list that was passed in; the mPrivateFragment entries are kept.
	 */
	public void destory() {
		mUserListFragment = null;
		mMoreFragment = null;
		mOnTouch = null;
		if (mAdapters != null)
			mAdapters.clear();
	}

	private ListViewOnTouch mOnTouch;

	/** The room's centre gift animation view, kept for the pages. */
	public LiveCenterGiftView mCenterGiftView;

	public void setCenterGiftView(LiveCenterGiftView centerGiftView) {
		mCenterGiftView = centerGiftView;
	}

	public ListViewOnTouch getOnTouch() {
		return mOnTouch;
	}

	public void setOnTouch(ListViewOnTouch mOnTouch) {
		this.mOnTouch = mOnTouch;
	}

	@Nullable
	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps any non-negative position within the four titles.
		return TITLES[position % TITLES.length];
	}
}
