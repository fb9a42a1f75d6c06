/*
 * Shows a pull-to-refresh list of recommended rooms loaded by a RoomUserList, and opens a room
 * when a row is tapped. onCreate builds the views first and then the adapter and list, because
 * initData needs mListView. onResume asks for the first page once, and only for signed-in
 * accounts. Pulling down refreshes the list and pulling up loads the next page. Each result goes
 * through requestListen into the adapter, and every finished, failed or cancelled request ends in
 * comRequestEnd, which stops the spinner and updates the empty tip.
 */
package cn.symetix.gallavia.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

/**
 * 房间推荐
 */
public class RecommendRoomActivity extends BaseFragmentActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
	
	public static final String USERLIST = "userlist";

	private FriendsRoomAdapter mAdapter;
	private RoomUserList mUserList;
	private ListView mListView;
	private PullToRefreshListView mRefreshListView;
	private View noResultView;

	private boolean hasRequest = false;
	/**
	 * On success the adapter is cleared before adding mUserList.getList() when the list is in
	 * pull-down mode or the previous result came from cache, so those rows are replaced rather
	 * than appended.
	 */
	private SimpleRequestListener requestListen = new SimpleRequestListener() {
		// Records whether the last finished result was cached. Example: a cached page arrives
		// (false, no clear, becomes true, rows added), then the network page arrives (true, so
		// clear, becomes false, rows added), and the cached rows are replaced.
		private boolean useCache = false;
		
		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (mRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
				mAdapter.clearItem();
			}
			if (useCache) {
				mAdapter.clearItem();
			}
			useCache = rObj.isCache();
			mAdapter.addItem(mUserList.getList());
			comRequestEnd();
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			// The spinner is stopped before the status toast, so a failed pull does not leave the
			// list stuck refreshing.
			comRequestEnd();
			KShareUtil.showToastJsonStatus(RecommendRoomActivity.this, rObj);
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
			comRequestEnd();
		}
	};

	public static void launch(Context c) {
		Intent intent = new Intent(c, RecommendRoomActivity.class);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_friends_room_v4);
		initView();
		initData();
	}

	/**
	 * 初始化界面
	 */
	protected void initView() {
		findViewById(R.id.btn_find_friends).setOnClickListener(this);
		findViewById(R.id.rl_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.recommend_friend_room);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
		// BOTH turns on pull-down refresh and pull-up paging. setRefreshing(true) shows the
		// spinner until comRequestEnd or onRefreshComplete clears it.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setRefreshing(true);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(listener);
		
		noResultView = findViewById(R.id.no_result_layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Anonymous accounts never request. The spinner is stopped, and the empty tip stays hidden
		// because updateNoResultView shows it only for signed-in accounts.
		if (Session.getCurrentAccount().isAnonymous()) {
			comRequestEnd();
		} else {
			// hasRequest limits the automatic first-page request to one per activity instance, so
			// returning to the screen does not reload or duplicate rows.
			if (hasRequest == false) {
				mUserList.getNextPage();
				hasRequest = true;
			}
		}
	}

	private void initData() {
		// The null check keeps repeated calls from creating a second adapter or list. Only the
		// setAdapter call runs again.
		if (mAdapter == null) {
			// ListView适配器
			mAdapter = new FriendsRoomAdapter(this);
			if (mUserList == null) {
				mUserList = new RoomUserList(
						RoomUserList.UserListType.GetRecommentRoom);
			}
			// 请求监听接口
			mUserList.setListener(requestListen);
		}
		// 设置listview适配器
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		}
	}

	/**
	 * Listview的item点击监听
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are shifted down by one before indexing the adapter. Position 1 maps to
			// item 0, and position 0 or anything past the item count is ignored.
			if (position - 1 > -1 && position - 1 < mAdapter.getCount()) {
				User u = (User) mAdapter.getItem(position - 1);
				// 跳转的主播演唱室过去
				Room room = u.mRoom;
				LiveRoomShareObject.launch(RecommendRoomActivity.this, room);
			}
		}
	};

	/**
	 * Set on pull-down and reset whenever any request ends.
	 */
	boolean isPullDown = false;

	/**
	 * 请求完成后
	 */
	private void comRequestEnd() {
		// Reached from success, failure, cancel and anonymous resume, so it is the single place
		// the spinner is stopped and the empty tip is updated.
		isPullDown = false;
		mRefreshListView.onRefreshComplete();
		updateNoResultView();
	}

	/**
	 * 是否为空
	 */
	private void updateNoResultView() {
		// The tip shows only for a signed-in account whose adapter exists and has zero items.
		// Otherwise it is hidden if the view was found.
		if (!(Session
				.getCurrentAccount().isAnonymous())	&& (mAdapter != null && mAdapter.getCount() == 0)) {
			noResultView.setVisibility(View.VISIBLE);
			TextView noResultTV = (TextView) noResultView.findViewById(R.id.no_result_text_tip);
			noResultTV.setText("暂无歌友在线，快去关注吧");
		} else if (null != noResultView) {
			noResultView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullDownToRefresh() {
		isPullDown = true;
		mUserList.refreshPage();
	}

	@Override
	public void onPullUpToRefresh() {
		// When no further page exists, the spinner is completed directly, because no request will
		// arrive to call comRequestEnd.
		if (mUserList.canDoNext()) {
			mUserList.getNextPage();
		} else {
			mRefreshListView.onRefreshComplete();
		}
	}

}
