/*
 * Shows paged search results for one search category inside the new search screen. At creation it
 * picks a request object and a matching list adapter for users, clubs, rooms, works or song
 * collections. A pull-down or doSearch(true) reloads from the start, and a pull-up loads the next
 * page. Both kinds of request report to the shared request listener, which fills the adapter,
 * toggles the no-result image and switches pull modes by whether more pages exist. The isPullDown
 * flag ties the two halves together: it is raised before a refresh and cleared in comRequestEnd,
 * so only refresh results replace the list. Item taps open a user zone, a live room or a club
 * page, depending on the category.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SimplePeopleAdapter;
import cn.symetix.gallavia.room.farmily.FarmilyRoomAdapterHasLine;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.room.livehall.SearchRoomAdapter;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.SearchCommonActivity;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.ClubList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class OldSearchFragment extends BaseSearchFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Intent extra key read into isShowAllowedMicBtn, which decides whether user rows show the
	 * allow-mic button and whether tapping a user opens their zone.
	 */
	private static final String SHOW_BTN = "isShowAllowedMicBtn";
	private static final String TYPE = "type";
	private PullToRefreshListView mRefreshListView = null;
	private ListView mListView = null;
	private SearchRoomAdapter mRoomAdapter = null;
	private FarmilyRoomAdapterHasLine mFarmilyAdapter = null;
	private ArrayListAdapter mAdapter = null;
	private SimplePeopleAdapter mUserAdapter;
	/**
	 * Request object for the current category, set once in initData; it stays null for an unknown
	 * category, and doSearch then does nothing.
	 */
	private SearchCommonActivity.CommonSearch mSearchObj = null;

	private LinearLayout bottomLineGroup;
	private LinearLayout textViewGroup;
	private Room mRoom;

	protected Dialog loadingDialog;

	private boolean isShowAllowedMicBtn = false;

	/**
	 * True while a refresh is pending, so the next finished request clears the adapter before
	 * adding; comRequestEnd resets it on finish, failure, cancel or an empty key.
	 */
	boolean isPullDown = false;

	private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh() {
			isPullDown = true;
			doSearch(true);
		}

		@Override
		public void onPullUpToRefresh() {
			doSearch(false);
		}
	};

	private SimpleRequestListener simpleRequestListener = new SimpleRequestListener() {
		@Override
		public void onRequestStarted(RequestObj obj) {
			// Shows the refresh spinner for every request, load-more ones included.
			mRefreshListView.setRefreshing(true);
			super.onRequestStarted(obj);
		}

		@Override
		public void onRequestFinished(RequestObj obj) {
			// A refresh replaces the rows with the new page, while a load-more result is appended
			// after the rows already shown.
			if (isPullDown) {
				mAdapter.clearItem();
			}
			mAdapter.addItem(mSearchObj.commonGetList());
			// A non-null but empty list counts as no result: zero hits shows the centered toast
			// and the no-result image, while a null list hides the image.
			if (mSearchObj.commonGetList() != null && mSearchObj.commonGetList().size() == 0) {
				Toaster.showLongAtCenter(OldSearchFragment.this.getActivity(), "什么也没有搜到");
				OldSearchFragment.this.findViewById(R.id.iv_no_result).setVisibility(View.VISIBLE);
			} else {
				OldSearchFragment.this.findViewById(R.id.iv_no_result).setVisibility(View.GONE);
			}
			comRequestEnd();
			// With no further pages, pull-up is turned off so only pull-to-refresh remains;
			// otherwise both directions are enabled again.
			if (!mSearchObj.commonHasMore()) {
				mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			} else {
				mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}

		@Override
		public void onRequestFailed(RequestObj obj) {
			// A failure keeps the current rows; only the spinner and the flag are reset before the
			// toast.
			comRequestEnd();
			Toaster.showLong(OldSearchFragment.this.getActivity(), "网络异常");
		}

		@Override
		public void onRequestCancel(RequestObj obj) {
			comRequestEnd();
		}
	};

	public OldSearchFragment(NewSearchAdapter.SearchType search_type, NewSearchActivity activity) {
		super(search_type, activity);
	}

	private UserList mUserList;
	private RoomList mRoomList;
	private ClubList mClubList;

	/**
	 * Returns a new Intent on each call, with no extras put into it by this class.
	 */
	private Intent getIntent() {
		return new Intent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The shared layout is reused, and its own search input and tab header views are removed
		// when they are present.
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_song_v3, null);
		int removeids[] = {R.id.search_input, R.id.layout_head_search, R.id.head_bottom_line_group};
		for (int removeid : removeids) {
			View v = rootView.findViewById(removeid);
			if (v != null) {
				rootView.removeView(v);
			}
		}
		// With no room, the tab header groups are looked up and tab 0 is marked; setTabChecked
		// skips its work when either group is missing.
		isShowAllowedMicBtn = getIntent().getBooleanExtra(SHOW_BTN, false);
		mRoom = (Room) getIntent().getSerializableExtra("room");
		if (null == mRoom) {
			bottomLineGroup = (LinearLayout) findViewById(R.id.head_bottom_line_group);
			textViewGroup = (LinearLayout) findViewById(R.id.head_textview_group);
			setTabChecked(0);
		}
		// initView must run before initData, because initData attaches the adapter and click
		// listener to the list view that initView finds.
		initView();
		initData();
		return rootView;
	}

	@Override
	public void onPause() {
		KShareUtil.hideSoftInputFromActivity(getActivity());
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void initView() {
		// The no-result image stays visible until the first search returns.
		findViewById(R.id.iv_no_result).setVisibility(View.VISIBLE);
		mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.public_items_listview);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mListView = mRefreshListView.getRefreshableView();
		// Touching the list hides the soft keyboard; returning false lets the list still scroll
		// and receive item clicks.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KShareUtil.hideSoftInputFromActivity(getActivity());
				return false;
			}
		});
	}

	public void initData() {
		// Each category pairs its request object with the adapter that can draw its items, and
		// both are kept in the shared fields used by the listener and by onItemClick.
		if (search_type == NewSearchAdapter.SearchType.geyou) {
			mUserList = new UserList(UserList.UserListType.Search);
			mUserAdapter = new SimplePeopleAdapter(getActivity(), true);
			mUserAdapter.isShowAllowedMicBtn = isShowAllowedMicBtn;
			mSearchObj = mUserList;
			mAdapter = mUserAdapter;
		} else if (search_type == NewSearchAdapter.SearchType.jiazu) {
			mClubList = new ClubList(ClubList.ClubListType.Search);
			mFarmilyAdapter = new FarmilyRoomAdapterHasLine(getActivity());
			mSearchObj = mClubList;
			mAdapter = mFarmilyAdapter;
		} else if (search_type == NewSearchAdapter.SearchType.fanjian) {
			mRoomList = new RoomList(RoomList.RoomListType.Search);
			mRoomAdapter = new SearchRoomAdapter(getActivity());
			mSearchObj = mRoomList;
			mAdapter = mRoomAdapter;


		} else if (search_type == NewSearchAdapter.SearchType.zuopin) {
			mSearchObj = new ZuoPinList();
			mAdapter = new SearchTopicAdapter(act);
		} else if (search_type == NewSearchAdapter.SearchType.heji) {
			mSearchObj = new HeJiList();
			mAdapter = new SearchHeJiAdapter(act);
		} else {
			// An unknown type returns before the listener and adapter are wired, leaving
			// mSearchObj null.
			ULog.d("_aaa", "bad search type: " + search_type);
			return;
		}
		mSearchObj.commonSetListener(simpleRequestListener);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);

	}

	@Override
	protected void doSearch(boolean refresh) {
		if (mSearchObj == null) return;
		String searchKey = getSearchContent();

		// Drops any pending toast, such as an earlier no-result message, before the new search.
		Toaster.cancelToast();
		if (!TextUtils.isEmpty(searchKey)) {
			mSearchObj.setKey(searchKey);
			// A refresh sets isPullDown so the results replace the list; load-more leaves it false
			// so the results are appended.
			if (refresh) {
				isPullDown = true;
				mSearchObj.commonRefresh();
			} else {
				mSearchObj.commonMore();
			}
		} else {
			// An empty key sends no request and only stops the spinner.
			comRequestEnd();
		}
	}


	/**
	 * Marks the given position as current: its underline child becomes visible and the others
	 * invisible, keeping their space, and the text view at the same index is selected and sized
	 * with the larger dimension while the rest use the medium one.
	 */
	private void setTabChecked(int position) {
		if (bottomLineGroup != null && textViewGroup != null) {
			for (int i = 0; i < bottomLineGroup.getChildCount(); i++) {

				if (position == i) {

					bottomLineGroup.getChildAt(i).setVisibility(View.VISIBLE);

				} else {
					bottomLineGroup.getChildAt(i).setVisibility(View.INVISIBLE);
				}

			}

			for (int i = 0; i < textViewGroup.getChildCount(); i++) {


				if (position == i) {
					((TextView) textViewGroup.getChildAt(position)).setSelected(true);
					((TextView) textViewGroup.getChildAt(position)).setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.bb_large_medium_text_dp));
				} else {

					((TextView) textViewGroup.getChildAt(i)).setSelected(false);
					((TextView) textViewGroup.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.bb_medium_medium_text_dp));
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The button's tag holds the Account of its row.
			case R.id.useritem_add_or_del_btn:
				addOrDeleteWhiteList((Account) v.getTag(), (TextView) v);
				break;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the request object and the rows when the fragment is destroyed.
		if (mSearchObj != null) {
			mSearchObj.commonClean();
		}
		if (mAdapter != null) {
			mAdapter.clearItem();
		}
	}

	private UserRelationship userRelationship;

	private void addOrDeleteWhiteList(final Account account, final TextView btn) {

		// The relationship request and the loading dialog are created once and reused; the
		// listener is replaced on every call, so its callbacks update this call's button and
		// account.
		if (userRelationship == null) {
			userRelationship = new UserRelationship();
		}

		if (loadingDialog == null) {
			loadingDialog = new ProgressLoadingDialog(getActivity(), "正在添加");
		}

		userRelationship.setListener(new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj obj) {
				KShareUtil.dismissAlerDialog(loadingDialog);
				UserRelationship userRel = (UserRelationship) obj;
				if (userRel.isAddedWhiteList) { //已经加了白名单
					btn.setText(btn.getContext().getString(R.string.has_added));
					account.isAddedWhiteList = userRel.isAddedWhiteList;
				}
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				KShareUtil.dismissAlerDialog(loadingDialog);
			}
		});
		// The dialog is shown and the request sent only when a room is known; without a room the
		// call does nothing further.
		if (mRoom != null) {
			loadingDialog.setTitle("正在添加");
			loadingDialog.show();
			userRelationship.addWhite(account.uid, mRoom.rid);
		}
	}

	private void comRequestEnd() {
		isPullDown = false;
		mRefreshListView.onRefreshComplete();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		ULog.d("_aaa", "POSITION:" + position + ",id:" + id);
		// Positions are shifted by one before indexing the adapter: a click at position 1 reads
		// item 0, while position 0 or anything past the last item is ignored.
		final int pos = position - 1;
		if (pos <= -1 || pos >= mAdapter.getCount()) { // 判断不在数组内
			return;
		}
		Object object = mAdapter.getItem(pos);

		if (search_type == NewSearchAdapter.SearchType.geyou) {  // 搜索歌友
			// A user row opens that user's zone only when the mic button is not shown.
			if (!isShowAllowedMicBtn && (object != null && object instanceof Account)) {
				Account account = (Account) object;
				ZoneActivity.launch(getActivity(), account);
			}
		} else if (search_type == NewSearchAdapter.SearchType.fanjian) {  // 搜索房间
			if (object == null || !(object instanceof Room)) {
				return;
			}
			final Room room = (Room) object;
			Account currentAccount = Session.getCurrentAccount();
			// Tapping the current account's own room runs the face-auth check first and launches
			// the room from its callback; the return keeps the room from also opening directly
			// below.
			if (currentAccount != null && currentAccount.mRoom != null && TextUtils.equals(currentAccount.mRoom.rid, room.rid)) {
				AuthCheck.checkFaceAuth(getActivity(),
						UserIdentify.FROM_CREATE_ROOM, new Runnable() {
							@Override
							public void run() {
								LiveRoomShareObject.launch(getActivity(), room);
							}
						});
				return;
			}

			LiveRoomShareObject.launch(getActivity(), room);
		} else if (search_type == NewSearchAdapter.SearchType.jiazu) { //实现搜索家族
			if (object != null && object instanceof Club) {
				Club item = (Club) object;
				// A club without a room is ignored; the launch passes the club's id, not the room.
				if (item.mRoom != null) {
					MyFarmilyFragmentActivity.launch(getActivity(), item.mId);
				}
			}
		}

	}


}
