/*
 * Lists rooms previously saved to the local room_list object file; tapping an entry launches
 * LiveRoomShareObject with that Room. The list is rebuilt with a new adapter on every onResume.
 * Pull-to-refresh only ends the refresh gesture. The empty-state view appears only for a
 * non-anonymous account with no saved rooms.
 */
package cn.symetix.gallavia.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.livehall.SearchRoomAdapter;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

/**
 * 房间历史
 *
 */
public class RoomRordActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Replaced with a new instance on every onResume; it is null until the first one.
	 */
	private SearchRoomAdapter mAdapter;
	private ListView mListView;
	private View noResultView;


	public static void launch(Context context) {
		Intent intent = new Intent(context, RoomRordActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_rord);
		initView();
	}

	protected void initView() {
		findViewById(R.id.head_left_back).setOnClickListener(this);

		((TextView)findViewById(R.id.head_title)).setText("房间历史");
		findViewById(R.id.farmily_creat_btn).setVisibility(View.GONE);
		findViewById(R.id.farmily_gonggao_layout).setVisibility(View.GONE);
		
		final PullToRefreshListView mRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
		// The refresh listener ends the refresh immediately, without reloading any data.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mRefreshListView.onRefreshComplete();
			}
		});

		// The click listener is set on the inner list; onItemClick shifts the position down by one
		// before indexing the adapter.
		mListView = (ListView) mRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(listener);
		
		noResultView = findViewById(R.id.no_result_layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than in onCreate makes the list re-read the file whenever the screen
		// returns to the foreground.
		initData();
	}

	private void initData() {
		mAdapter = new SearchRoomAdapter(this);
		
		// A null result or an empty list takes the else branch, where only the empty view is
		// updated.
		RoomList roomList = (RoomList) SharedPreferencesUtil.getObjectFromFile(KShareApplication.getInstance(), "room_list");
		if (roomList != null && roomList.length() != 0) {
			for (Room room : roomList.getList()) {
				if (room != null) {
					// Clears liveGames on every stored room before display.
					room.liveGames = null;
				}
			}
			mAdapter.addItem(roomList.getList());
			// The adapter is attached only when there are rooms; otherwise the list keeps whatever
			// adapter it had, which is none on the first visit.
			mListView.setAdapter(mAdapter);
			updateNoResultView();
		} else {
			updateNoResultView();
		}
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping list position 1 maps to adapter index 0. Position 0 becomes -1 and is
			// ignored, as is any index past the adapter's count.
			position = position - 1;
			if (position > -1 && position < mAdapter.getCount() && mAdapter.getItem(position) != null) {
				Room icon = (Room) mAdapter.getItem(position);
				if (icon != null) {
					LiveRoomShareObject.launch(RoomRordActivity.this, icon);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_left_back) {
			finish();
		}
	}
	
	private void updateNoResultView() {
		// An anonymous account, a null adapter or a non-empty adapter hides the empty view. Only a
		// logged-in user with no rooms sees it, together with its tip text.
		if (Session.getCurrentAccount().isAnonymous() || mAdapter == null || mAdapter.getCount() != 0) {
			if (noResultView != null) {
				noResultView.setVisibility(View.GONE);
			}
			return;
		}
		noResultView.setVisibility(View.VISIBLE);
		((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText("暂无歌友在线，去发现感兴趣的人。");
	}
}
