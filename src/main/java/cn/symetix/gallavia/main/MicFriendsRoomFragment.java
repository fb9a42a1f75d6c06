/*
 * Shows a pull-to-refresh list of friends' rooms through FriendsRoomAdapter. The rows are loaded
 * by a RoomUserList whose type, friends' rooms or recommended rooms, is swapped depending on
 * whether the account is anonymous. onCreateView runs initView and then initData, and onResume
 * then starts the request: friend loads are posted 100 ms later and repeated only when the account
 * uid changes. Every result reaches requestListen, which replaces or appends rows, falls back to
 * recommended rooms when the friend list is empty, toggles a dismissible tip and ends through
 * comRequestEnd. isPullDown, hasRequest, mCurrentUid and container are state shared across these
 * callbacks.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.RoomUserList.UserListType;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshBase.Mode;
import com.garretra.kshare.widget.PullToRefreshBase.OnRefreshListener2;
import com.garretra.kshare.widget.PullToRefreshListView;

/**
 * 好友房间fragment
 */
public class MicFriendsRoomFragment extends BaseCheckLoginFragment implements OnClickListener,OnRefreshListener2 {
	private final static String TAG = "FriendsRoomFragment";
	private PullToRefreshListView mRefreshListView;
	private FriendsRoomAdapter mAdapter;
	private RoomUserList mUserList;
	private ListView mListView;
	/**
	 * True once a friend-room load has been scheduled for mCurrentUid; onResume reloads only while
	 * it is false.
	 */
	private boolean hasRequest = false;
	private String mCurrentUid = "";
	
	/**
	 * initView reads this flag, so it must be set before onCreateView runs.
	 */
	public boolean isShowTitle = false;

	
	/**
	 * Every RoomUserList this fragment creates is given this listener, so recommended and friend
	 * results arrive through the same callbacks.
	 */
	private SimpleRequestListener requestListen = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			// container is assigned in onCreateView; results that arrive before it is set skip all
			// UI work.
			if(container != null) {
				mRefreshListView.onRefreshComplete();
				// A pull-down, or a refresh that set isPullDown, replaces the rows; a pull-up page
				// is appended to them.
				if (mRefreshListView
						.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH
						|| isPullDown) {
					mAdapter.clearItem();
				}
				mAdapter.addItem(mUserList.getList());
				// An empty friend-room result reuses the same list object to request recommended
				// rooms, whose result comes back here under the recommend key.
				if (mAdapter.getCount() == 0 && mUserList.getList().size() == 0 && rObj.getAPIKey() == APIKey.APIKey_Friends_ROOM && mUserList != null) {
					mUserList.getRecommendRoom();
				}
				
				// The tip shows only for a non-empty recommended result; any other result hides
				// it.
				if(mUserList.getList().size() > 0 && rObj.getAPIKey() == APIKey.APIKey_Friends_Recommend_ROOM) {
					setCommentTip(true);
				}else{
					setCommentTip(false);
				}
				
				comRequestEnd();
			}
		}
		@Override
		public void onRequestFailed(RequestObj rObj) {
			// Failures and cancels still go through comRequestEnd so the refresh indicator stops
			// and the empty view is updated.
			comRequestEnd();
			KShareUtil.showToastJsonStatus(getActivity(), rObj);
		}
		@Override
		public void onRequestCancel(RequestObj obj) {
			comRequestEnd();
		}
	};

	public static final String USERLIST = "userlist";
	/**
	 * Set by onPullDownToRefresh and cleared by onPullUpToRefresh and comRequestEnd.
	 */
	boolean isPullDown = false;

	private OnItemClickListener listener  = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ULog.d("luoleiitemclick","position: " + position + "; count: " + mAdapter.getCount());
			// List positions are one ahead of adapter entries (position 1 maps to item 0), and the
			// check keeps the shifted index inside the adapter.
			if(position - 1 > -1 && position - 1 < mAdapter.getCount()) {
					User user = (User) (mAdapter.getItem(position - 1));
					Room room = user.mRoom;
					LiveRoomShareObject.launch(getActivity(), room);
			}
		}
		
	};
	 public static MicFriendsRoomFragment newInstance() {
	      MicFriendsRoomFragment fragment = new MicFriendsRoomFragment();
	      return fragment;
	  }

	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * This is the inflated root, not the parent passed to onCreateView; the tip and no-result
	 * helpers look up their views in it.
	 */
	ViewGroup container;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.container = (ViewGroup)inflater.inflate(R.layout.fragment_listening_live_mic, null);
		initView(this.container);
		// initData must follow initView because it sets the adapter on mListView, which initView
		// assigns.
		initData();
		return this.container;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	protected void initView(View view) {
		if(isShowTitle) {
			view.findViewById(R.id.public_header_layout).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.public_header_title)).setText("在线好友");
			view.findViewById(R.id.public_header_left).setOnClickListener(this);
		}
		tv_no_login = view.findViewById(R.id.to_login_view);
		mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.public_items_listview);
		// BOTH lets a pull-down reload the first page and a pull-up fetch the next page;
		// setRefreshing shows the indicator straight away.
		mRefreshListView.setMode(Mode.BOTH);
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setRefreshing(true);
		
		mListView = mRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Anonymous accounts switch to recommended rooms, but only when a list of another type
		// already exists. Otherwise the empty state is refreshed at once.
		if(Session.getCurrentAccount().isAnonymous()) {
			mCurrentUid = Session.getCurrentAccount().uid;
			if (mUserList != null && mUserList.type != UserListType.GetRecommentRoom) {
				mUserList = new RoomUserList(UserListType.GetRecommentRoom);
				mUserList.setListener(requestListen);
				refreshData();
			} else {
				comRequestEnd();
			}
			return ;
		}
		
		// A different uid clears hasRequest, so switching accounts triggers a fresh friend load.
		if(!Session.getCurrentAccount().uid.equalsIgnoreCase(mCurrentUid)) {
			hasRequest = false;
			mCurrentUid = Session.getCurrentAccount().uid;
		}
		if (!hasRequest) {
			// The Handler is created in onResume, so the delayed Runnable runs on the main thread
			// about 100 ms later.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// A list of another type is replaced by a friends list, and the new list needs
					// the shared listener.
					if (mUserList != null && mUserList.type != UserListType.GetFriendsRoom) {
						mUserList = new RoomUserList(UserListType.GetFriendsRoom);
						mUserList.setListener(requestListen);
					}
					if(mAdapter != null)
						mAdapter.clearItem();
					mUserList.refreshPage();
				}
			}, 100);
			
			// Set as soon as the load is posted, so later resumes for the same uid do not reload.
			hasRequest = true;
		}
	}
	
	private void initData() {
		// Each new view resets hasRequest, so the next onResume schedules a load for it.
		hasRequest = false;
		mCurrentUid = Session.getCurrentAccount().uid;
		// The adapter and list outlive a recreated view and are built only once, but setAdapter
		// runs every time because mListView is new.
		if(mAdapter == null) {
			mAdapter = new FriendsRoomAdapter(getActivity());
			if (mUserList == null) {
				if (Session.getCurrentAccount().isAnonymous()) {
					mUserList = new RoomUserList(UserListType.GetFriendsRoom);
				} else {
					mUserList = new RoomUserList(UserListType.GetRecommentRoom);
				}
			}
			mUserList.setListener(requestListen);
		}
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_header_left:
			getActivity().finish();
			break;
		case R.id.to_close_btn:
			// Once closed, the tip stays hidden for the fragment's lifetime, because setCommentTip
			// checks this flag.
			hasCloseTip = true;
			container.findViewById(R.id.to_tip_view).setVisibility(View.GONE);
			break;
		}
	}
	
	private boolean hasCloseTip = false;
	private void setCommentTip(boolean show) {
		// The tip becomes visible only when it has not been closed, the account is not anonymous
		// and show is true.
		if(!hasCloseTip && !Session.getCurrentAccount().isAnonymous() && show) {
			container.findViewById(R.id.to_tip_view).setVisibility(View.VISIBLE);
			container.findViewById(R.id.to_close_btn).setOnClickListener(this);
		}else{
			container.findViewById(R.id.to_tip_view).setVisibility(View.GONE);
		}
	}
	
	private void comRequestEnd(){
		isPullDown = false;
		mRefreshListView.onRefreshComplete();
		updateNoResultView();
	}
	
	private void updateNoResultView(){
		// The no-result view is updated only for anonymous accounts.
		if(Session.getCurrentAccount().isAnonymous()) {
			if(mAdapter != null && mAdapter.getCount() == 0) {
				container.findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
				// Tapping the empty view restarts a pull-down refresh.
				container.findViewById(R.id.no_result_layout).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mRefreshListView.setRefreshing(true);
						onPullDownToRefresh();
					}
				});
				((ImageView)container.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
				((TextView)container.findViewById(R.id.no_result_text_tip)).setText("网络出问题了，点击重连");
			}else{
				container.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void refreshData() {
		if(mRefreshListView != null) {
			// Forcing pull-down mode makes requestListen clear the old rows; the refresh is then
			// started directly rather than by a gesture.
			mRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
			mRefreshListView.setRefreshingInternal(true);
			onPullDownToRefresh();
		}
	}
	@Override
	public void onPullDownToRefresh() {
		isPullDown = true;
		if (mUserList != null) {
			mUserList.refreshPage();
		}
	}

	@Override
	public void onPullUpToRefresh() {
		isPullDown = false;
		// When no next page exists, no request will call back, so the indicator is stopped here.
		if (mUserList.canDoNext()) {
			mUserList.getNextPage();
		} else {
			Toaster.showShort(getActivity(), R.string.listview_no_more);
			mRefreshListView.onRefreshComplete();
		}
	}
}
