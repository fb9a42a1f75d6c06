/*
 * Shows a pull-to-refresh list of mic rooms, with the first room of each response promoted into a
 * header card above the list. The layout is inflated once in onCreate, returned as-is by
 * onCreateView and detached from its old parent in onDestroyView so it can be attached again.
 * initData binds a HotRoomAdapter and, after a short delay, asks a RoomList for its first page.
 * requestListen then fills the adapter, moves the first room into the header and toggles the
 * no-result panel through comRequestEnd. Pulling down reloads with a fall-back-to-cache policy,
 * while pulling up only reports that there is nothing more.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.RoomRordActivity;
import cn.symetix.gallavia.room.edit.EditRoomActivity;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.songstudio.FamilyMicRoomActivity;
import cn.symetix.gallavia.songstudio.MicOningFriendsActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest.HttpCachePolicy;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.widget.PullToRefreshBase.Mode;
import com.garretra.kshare.widget.PullToRefreshBase.OnRefreshListener2;
import com.garretra.kshare.widget.PullToRefreshListView;

public class MicRoomFragmentNew extends BaseFragment implements OnClickListener,
		OnRefreshListener2 {
	public static final String USERLIST = "userlist";
	private static final String TAG = MicRoomFragmentNew.class.getName();
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private HotRoomAdapter mAdapter;
	private RoomList mUserList;
	/**
	 * Root view inflated once in onCreate; every onCreateView returns this same instance instead
	 * of inflating a new one.
	 */
	private ViewGroup container;
	private View noResultView;
	private View headView;
	private View room_img_layout;

	public static MicRoomFragmentNew newInstance() {
		MicRoomFragmentNew fragment = new MicRoomFragmentNew();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with a null parent, so the view stays unattached until onCreateView hands it to
		// the framework.
		container = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.frag_mic_room_new, null);
		initView(container);
		// initView must run first, because initData sets the adapter on mListView, which initView
		// assigns.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return this.container;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The same container is returned on every onCreateView, so it must leave its previous
		// parent here; a view can have only one parent, and adding it again without this would
		// throw.
		ViewGroup parent = (ViewGroup) container.getParent();
		if (parent != null) {
			parent.removeView(container);
		}
	}

	protected void initView(View group) {
		group.findViewById(R.id.btn_topbar_left).setOnClickListener(this);
		TextView title = (TextView) group.findViewById(R.id.tv_topbar_title);
		title.setText("房间K歌");
		mRefreshListView = (PullToRefreshListView) group
				.findViewById(R.id.public_items_listview);
		// BOTH enables pull-down, which reloads, and pull-up, which only shows a no-more toast.
		mRefreshListView.setMode(Mode.BOTH);
		mRefreshListView.setOnRefreshListener(this);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(listener);
		noResultView = group.findViewById(R.id.no_result_layout);
		// addHeadView uses mListView, so it must come after the list view is looked up.
		addHeadView();
	}

	public void addHeadView() {
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_hot_room_first_mic, null);
		// Hidden until a response supplies a room for it in adapterHeaderView.
		headView.setVisibility(View.GONE);
		headView.findViewById(R.id.tv_micnt_num_01).setVisibility(View.VISIBLE);
		RelativeLayout relativeLayout = (RelativeLayout) headView
				.findViewById(R.id.hot_item_01);
		relativeLayout.setBackgroundResource(R.drawable.default_room_touxiang);
		LayoutParams layoutParams = relativeLayout.getLayoutParams();
		// The card height is 5/8 of the screen width, with the multiply done before the integer
		// divide; a 1080 px wide screen gives 1080 * 5 / 8 = 675 px.
		layoutParams.height = UIUtil.getInstance().getmScreenWidth() * 5 / 8;
		relativeLayout.setLayoutParams(layoutParams);
		mListView.addHeaderView(headView);
		View onBtn = headView.findViewById(R.id.mic_on_friends_btn);
		onBtn.setOnClickListener(this);
		View myBtn = headView.findViewById(R.id.mic_my_room_btn);
		myBtn.setOnClickListener(this);
		View hisBtn = headView.findViewById(R.id.mic_history_room_btn);
		hisBtn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initData() {
		// A repeated call reuses the existing adapter and RoomList, and the listener is attached
		// only when they are first created.
		if (mAdapter == null) {
			mAdapter = new HotRoomAdapter(getActivity(), null, true);
			if (mUserList == null) {
				mUserList = new RoomList(RoomList.RoomListType.GetMicRoomList);
			}
			mUserList.setListener(requestListen);
		}
		mListView.setAdapter(mAdapter);
		// The first load is posted 100 ms later on a Handler bound to the calling thread's looper.
		// It accepts any cached or network data through Cache_Policy_UseALL.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mUserList.setCachePolicy(HttpCachePolicy.Cache_Policy_UseALL);
				mUserList.refreshPage();
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.room_img_layout:
			// Expects the clicked view to carry its Room in the tag.
			Room room = (Room) v.getTag();
			LiveRoomShareObject.launch(getActivity(), room);
			break;
		case R.id.btn_topbar_left:
			getActivity().finish();
			break;
		case R.id.mic_on_friends_btn:
			MicOningFriendsActivity.launch(getActivity());
			break;
		case R.id.mic_my_room_btn:
			// Anonymous users get only a login prompt. Signed-in users open their own room if they
			// have one, otherwise the room editor.
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
				return;
			}
			if (Session.getCurrentAccount().mRoom != null) {
				LiveRoomShareObject.launch(getActivity(), Session
						.getCurrentAccount().mRoom);
			} else {
				EditRoomActivity.launch(getActivity());
			}
			break;
		case R.id.mic_jiazu_room_btn:
			FamilyMicRoomActivity.launch(getActivity());
			break;
		case R.id.mic_history_room_btn:
			RoomRordActivity.launch(getActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the room into the header card through the adapter's own holder and binding code, or
	 * hides the header when room is null.
	 */
	private void adapterHeaderView(Room room) {
		if (headView == null) {
			return;
		}
		if (room != null) {
			headView.setVisibility(View.VISIBLE);
			mAdapter.showRoom(mAdapter.createHolder(headView, false), room);
		} else {
			headView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared ending for the finished, failed and cancelled callbacks: it stops the refresh
	 * indicator and re-evaluates the empty state.
	 */
	private void comRequestEnd() {
		mRefreshListView.onRefreshComplete();
		updateNoResultView();
	}

	// 判断是否有数据
	private void updateNoResultView() {
		// An empty adapter is shown as a network problem, with the no-network icon and a
		// tap-to-reconnect tip.
		if (mAdapter != null && mAdapter.getCount() == 0) {
			container.findViewById(R.id.no_result_layout).setVisibility(
					View.VISIBLE);
			container.findViewById(R.id.no_result_layout).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Shows the refreshing indicator, then starts the same reload as a
							// pull-down.
							mRefreshListView.setRefreshing(true);
							onPullDownToRefresh();
						}
					});
			ImageView iconImageView = (ImageView) container
					.findViewById(R.id.no_result_icon);
			iconImageView.setImageResource(R.drawable.btn_no_network);
			TextView textTip = (TextView) container
					.findViewById(R.id.no_result_text_tip);
			textTip.setText("网络出问题了，点击重连");
		} else {
			container.findViewById(R.id.no_result_layout).setVisibility(
					View.GONE);
		}
	}

	private SimpleRequestListener requestListen = new SimpleRequestListener() {
		// Remembers whether the previous response came from cache, so the next response replaces
		// those items instead of appending to them.
		private boolean useCache = false;

		@Override
		public void onRequestFinished(RequestObj request) {
			mRefreshListView.onRefreshComplete();
			// A pull-down reload replaces the list; in other modes new rooms are appended.
			if (mRefreshListView.getCurrentMode() == Mode.PULL_DOWN_TO_REFRESH) {
				mAdapter.clearItem();
			}
			if (useCache) {
				mAdapter.clearItem();
			}
			useCache = request.isCache();
			// Appends the rooms held by mUserList before the empty check in comRequestEnd runs.
			mAdapter.addItem(mUserList.getList());
			comRequestEnd();
			// The first room of the combined list is moved out of the adapter into the header. For
			// example, with rooms A, B and C, A fills the header and the list shows B and C.
			if(mAdapter.getList().size()>0){
				Room room = mAdapter.getList().get(0);
				adapterHeaderView(room);
				mAdapter.removeItem(room,true);
			}else{
				adapterHeaderView(null);
			}
		}

		@Override
		public void onRequestFailed(RequestObj request) {
			comRequestEnd();
			// Shows a toast built from the failed request's status.
			KShareUtil.showToastJsonStatus(getActivity(), request);
		}

		@Override
		public void onRequestCancel(RequestObj request) {
			comRequestEnd();
		}

	};

	private OnItemClickListener listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The first two list rows are not adapter items, so 2 is subtracted. List position 2
			// maps to adapter item 0, and taps on those leading rows give negative values that the
			// range check ignores.
			position = position - 2;
			if (position > -1 && position < mAdapter.getCount()) {
				Room m = (Room) mAdapter.getItem(position);
				LiveRoomShareObject.launch(getActivity(), m);
			}
		}
	};

	@Override
	public void refreshData() {
		if (mRefreshListView != null) {
			// Forces pull-down mode before refreshing, so onRequestFinished clears the list
			// instead of appending.
			mRefreshListView.mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
			mRefreshListView.setRefreshingInternal(true);
			this.onPullDownToRefresh();
		}
	}

	@Override
	public void onPullDownToRefresh() {
		if (mUserList != null) {
			mUserList
					.setCachePolicy(HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
			mUserList.refreshPage();
		}
	}

	@Override
	public void onPullUpToRefresh() {
		// There is no paging, so pull-up only toasts and closes the indicator.
		Toaster.showShort(getActivity(), R.string.listview_no_more);
		mRefreshListView.onRefreshComplete();
	}
}
