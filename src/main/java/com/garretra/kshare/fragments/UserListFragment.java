/*
 * Builds its view in code as a list that refreshes in both pull directions over a
 * SimplePeopleAdapter, fed by a UserList for the given type and uid. Pulling down, and the first
 * display, call reload, which sets mReloading and asks for the first page. Pulling up asks for the
 * next page when there is one. When a request finishes, a reload first clears the adapter and each
 * page's users are then appended, so mReloading tells a fresh first page from a further page.
 */
package com.garretra.kshare.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.symetix.gallavia.adapter.SimplePeopleAdapter;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

/**
 * One page of a user's people (the users it follows, its subscriptions ...): a list that pulls
 * down to load again and up for the next page; a tap opens the user's zone. With isMe the rows
 * show the controls for one's own list.
 */
public class UserListFragment extends Fragment {

	private static final String ARG_TYPE = "type";
	private static final String ARG_UID = "uid";
	private static final String ARG_IS_ME = "is_me";

	private PullToRefreshListView mRefreshListView;
	private SimplePeopleAdapter mAdapter;
	private UserList mUserList;
	private boolean mReloading;

	public static UserListFragment newInstance(UserList.UserListType type, String uid) {
		return newInstance(type, uid, false);
	}

	public static UserListFragment newInstance(UserList.UserListType type, String uid, boolean isMe) {
		UserListFragment fragment = new UserListFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_TYPE, type);
		args.putString(ARG_UID, uid);
		args.putBoolean(ARG_IS_ME, isMe);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Bundle args = getArguments();
		mRefreshListView = new PullToRefreshListView(getActivity(), PullToRefreshBase.Mode.BOTH);
		mAdapter = new SimplePeopleAdapter(getActivity(), false);
		mAdapter.isMe = args.getBoolean(ARG_IS_ME, false);
		ListView listView = mRefreshListView.getRefreshableView();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows whose item is an Account open a zone, and any other item is ignored.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof Account) {
					ZoneActivity.launch(getActivity(), (Account) item);
				}
			}
		});

		mUserList = new UserList((UserList.UserListType) args.getSerializable(ARG_TYPE));
		mUserList.uid = args.getString(ARG_UID);
		mUserList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);
				// The answer can arrive after the fragment has left its activity, and then nothing
				// is touched.
				if (getActivity() == null) {
					return;
				}
				// Clearing here rather than in reload keeps the old rows on screen until the new
				// first page has arrived.
				if (mReloading) {
					mAdapter.clearItem();
					mReloading = false;
				}
				mAdapter.addItem(mUserList.getList());
				mRefreshListView.onRefreshComplete();
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				super.onRequestFailed(request);
				// A failed reload drops the flag, so the next page that finishes is appended to
				// the old rows instead of replacing them.
				mReloading = false;
				if (mRefreshListView != null) {
					mRefreshListView.onRefreshComplete();
				}
			}
		});
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {
				reload();
			}

			@Override
			public void onPullUpToRefresh() {
				if (mUserList.canDoNext()) {
					mUserList.getNextPage();
				} else {
					// With no further page the indicator must still be stopped, or the list would
					// stay in its refreshing state.
					mRefreshListView.onRefreshComplete();
				}
			}
		});
		// Shows the indicator for the first load, which reload starts right after.
		mRefreshListView.setRefreshing(true);
		reload();
		return mRefreshListView;
	}

	private void reload() {
		mReloading = true;
		mUserList.refreshPage();
	}
}
