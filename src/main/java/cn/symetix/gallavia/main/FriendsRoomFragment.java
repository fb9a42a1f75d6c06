/*
 * Shows a pull-to-refresh list that, for a logged-in account, loads online friends' rooms and then
 * recommended rooms into one adapter, separated by marker rows whose uid starts with "!splitter!".
 * The view tree is built once in onCreate and handed back by onCreateView. onResume picks the list
 * type from the account state and starts the load. The shared requestListen callback receives both
 * the friends page and the recommendation page that it chains after it, and tags each user with
 * the API key that produced it. After the recommendation page, comRequestEnd stops the spinner and
 * updates the empty view and the no-friends tip.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FriendsRoomFragment extends BaseCheckLoginFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	private static final String TAG = "FriendsRoomFragment";
	public static final String USERLIST = "userlist";
    /**
     * 刷新界面 */
    private PullToRefreshListView mRefreshListView;
    private FriendsHomeRoomAdapter mAdapter;
    private ListView mListView;
	/**
	 * Request object for the current list; onResume replaces it when its type does not match the
	 * account state, and its listener must be requestListen so results reach the adapter.
	 */
	private RoomUserList mUserList;
    /**
     * Limits a logged-in account to one delayed load per uid in onResume; it is cleared when the
     * uid changes.
     */
    private boolean hasRequest = false;
    /**
     * Uid seen at the last load, compared ignoring case in onResume to detect an account switch.
     */
    private String mCurrentUid = "";
	/**
	 * Root view inflated once in onCreate and returned by onCreateView; requestListen drops
	 * results while it is null.
	 */
	ViewGroup container;
    /**
     * Read by initView, which runs from onCreate, so it must be set before the fragment is created
     * for the header to appear.
     */
    public boolean isShowTitle = false; 
	
    public static FriendsRoomFragment newInstance(){
    	ULog.d(TAG, "new Instance");
        return new FriendsRoomFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		ULog.out("fragment create:" + this.getClass().getSimpleName());
        // Inflated without a parent so the same tree can be returned later from onCreateView.
        container = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.fragment_listening_live_v4, null);
    	ULog.d(TAG, "onCreateView");
        initView(container);
        // Must follow initView, because initData sets the adapter on mListView, which initView
        // assigns.
        initData();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
    	ULog.d(TAG, "onCreateView");

		return this.container;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);    	
    }
    
    protected void initView(View v){
        if(isShowTitle){
        	v.findViewById(R.id.public_header_layout).setVisibility(View.VISIBLE);
        	((TextView)v.findViewById(R.id.header_title)).setText("在线好友");
        	v.findViewById(R.id.header_left).setOnClickListener(this);
        }
    	
        tv_no_login = v.findViewById(R.id.to_login_view);
        
        mRefreshListView = (PullToRefreshListView) v.findViewById(R.id.public_items_listview);

        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(this);
        // The spinner shows at once and stops in comRequestEnd or when a request finishes.
        mRefreshListView.setRefreshing(true);
        mListView = mRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume(){
    	super.onResume();

		// Anonymous accounts get only the recommendation list: a list of another type is replaced
		// and reloaded, and comRequestEnd then stops the spinner started in initView.
		if (Session.getCurrentAccount().isAnonymous()) {
			mCurrentUid = Session.getCurrentAccount().uid;
			if (mUserList != null && mUserList.type != RoomUserList.UserListType.GetRecommentRoom) {

				mUserList = new RoomUserList(RoomUserList.UserListType.GetRecommentRoom);
				mUserList.setListener(requestListen);
				refreshDataMy();
			}
			comRequestEnd();
		} else {
			ULog.d(TAG, "onResume 004: " + mCurrentUid + "; currentuid: " + Session.getCurrentAccount().uid
					+ "; hasRequest: " + hasRequest);
			// A different uid means another account logged in, so the flag is cleared to force a
			// new friends load.
			if (!(Session.getCurrentAccount().uid).equalsIgnoreCase(mCurrentUid)) {
				hasRequest = false;
				mCurrentUid = Session.getCurrentAccount().uid;
			}

			if (!hasRequest) {
				// Runs 100 ms later on the main thread; the adapter is emptied first so rows from
				// an earlier account or list type are gone while the friends page loads.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mUserList != null && mUserList.type != RoomUserList.UserListType.GetFriendsRoom) {
							mUserList = new RoomUserList(RoomUserList.UserListType.GetFriendsRoom);
							mUserList.setListener(requestListen);
						}

						if (mAdapter != null) {
							mAdapter.clearItem();
							mAdapter.notifyDataSetChanged();
						}

						mUserList.refreshPage();
					}
				}, 100);
				// Set before the delayed task runs, so further resumes with the same uid queue no
				// second load.
				hasRequest = true;
			}

		}
		
    }
    
    /**
     * Same pull-down refresh as refreshData but without the analytics event; forcing pull-down
     * mode lets requestListen empty the adapter when the friends page arrives.
     */
    private void refreshDataMy(){
        ULog.d(TAG, "refreshDataMy");

        if (mRefreshListView != null) {
            mRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
            // MODE is pull down
			mRefreshListView.setRefreshingInternal(true);
			onPullDownToRefresh();
        }
    }

    /**
     * Builds the adapter and request object only when no adapter exists. Anonymous accounts start
     * with the friends type and logged-in ones with the recommendation type; onResume swaps in the
     * matching type before loading.
     */
    private void initData() {
        ULog.d(TAG, "initData");
        hasRequest = false;
		mCurrentUid = Session.getCurrentAccount().uid;
        if(mAdapter == null) {
            mAdapter = new FriendsHomeRoomAdapter(getActivity(), this);
            if(mUserList == null) {
            	if(Session.getCurrentAccount().isAnonymous()) {
            		mUserList = new RoomUserList(RoomUserList.UserListType.GetFriendsRoom);
            	}else {
            		mUserList = new RoomUserList(RoomUserList.UserListType.GetRecommentRoom);
            	}
            }
            mUserList.setListener(requestListen);
        }
        mListView.setAdapter(mAdapter);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			getActivity().finish();
			break;
		case R.id.to_close_btn:
			container.findViewById(R.id.to_tip_view).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests another friends page; isLoadMoreFriend keeps requestListen from emptying the
	 * adapter, and with rows present the page is merged in without a new recommendation request.
	 */
	public void getNextFriendRoom() {
		isLoadMoreFriend = true;
		mUserList.clear();
		mUserList.doAPI(APIKey.APIKey_Friends_ROOM);
	}
	
	private boolean hasCloseTip ;
	/**
	 * The tip shows only when it has not been closed, the account is logged in and isEmpty is
	 * true; every other case hides it.
	 */
	private void setCommentTip(boolean isEmpty){
		if(!hasCloseTip && !Session.getCurrentAccount().isAnonymous() && isEmpty){
			container.findViewById(R.id.to_tip_view).setVisibility(View.VISIBLE);
			container.findViewById(R.id.to_close_btn).setOnClickListener(this);
		}else{
			container.findViewById(R.id.to_tip_view).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取完成之后的设置
	 */
	private void comRequestEnd(){
		// Clearing isPullDown means a later result counts as pull-down only through the list's
		// current mode.
		isPullDown = false;
		mRefreshListView.onRefreshComplete();
		updateNoResultView();
		updateOnlineFriendTip();
	}
	
	/**
	 * An empty adapter leaves the tip as it is. Otherwise the tip shows when no row is tagged with
	 * the friends API key; rows without a tag are skipped.
	 */
	private void updateOnlineFriendTip(){
		if(mAdapter == null || mAdapter.getCount() == 0)
			return;
		boolean isFriend = false;
		for(User user : mAdapter.getList()){
			if(user.tag == null)
				continue;
			if((APIKey)user.tag == APIKey.APIKey_Friends_ROOM){
				isFriend = true;
				break;
			}
		}
		if(!isFriend){
			setCommentTip(true);
		}else{
			setCommentTip(false);
		}
	}
	
	private boolean isLoadMoreFriend;
	private SimpleRequestListener requestListen = new SimpleRequestListener(){
        @Override
        public void onRequestFinished(RequestObj obj) {
            // With no root view there is nothing to update, so the result is dropped.
            if (container == null)
                return;
            
            mRefreshListView.onRefreshComplete();
            // A pull-down friends result replaces the list, while a load-more friends page is kept
            // for merging. Anonymous accounts always start from an empty adapter.
            if((mRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH || isPullDown)
            		&& obj.getAPIKey() == APIKey.APIKey_Friends_ROOM && !isLoadMoreFriend){
				mAdapter.clearItem();
				mAdapter.notifyDataSetChanged();
            }
            if (Session.getCurrentAccount().isAnonymous()) {
            	mAdapter.clearItem();
            	mAdapter.notifyDataSetChanged();
            }
			// Copies the fetched users, empties the request object's own list so the next request
			// starts empty, and tags each user with its API key for updateOnlineFriendTip.
			List<User> list = new ArrayList<User>();
			for (User user : mUserList.getList()) {
				list.add(user);
			}
			mUserList.getList().clear();
			for(User user : list){
				user.tag = obj.getAPIKey();
			}
			// With rows already present, the page goes to addItem at the index of the last
			// "!splitter!-more" row, or 0 if there is none, and no recommendation request follows.
			// Example: rows [online, F1, F2, more, recommend, R1] give index 3.
			if(obj.getAPIKey() == APIKey.APIKey_Friends_ROOM){
				if(mAdapter.getCount() > 0) {
					int position = 0;
					for(User user_ : mAdapter.getList()){
						if(user_.mUid.equals("!splitter!-more")){
							position = mAdapter.getList().indexOf(user_);
						}
					}
					mAdapter.addItem(position, list);
					isLoadMoreFriend = false;
					return;
				}
				// On a first friends page, a non-empty result is framed by an online marker and,
				// when another page exists, a more marker. Either way the recommendation request
				// follows and its result returns to this listener.
				if(list.size() > 0){
					User user_ = new User();
					user_.mUid = "!splitter!-online";
					mAdapter.addItem(user_, true);
					mAdapter.addItem(list);
					if(isTestModel || mUserList.canDoNext()){
						user_ = new User();
						user_.mUid = "!splitter!-more";
						mAdapter.addItem(user_, true);
					}
				}

				mUserList.getRecommendRoom();
			}else{
				// Any other API key is handled as the recommendation page: it is appended after
				// its marker and ends the load cycle.
				User user_ = new User();
				user_.mUid = "!splitter!-recommed";
				mAdapter.addItem(user_, true);
				mAdapter.addItem(list);				
				comRequestEnd();
			}
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            // Stops the spinner and updates the empty view and tip before the server status is
            // shown as a toast.
            comRequestEnd();
            KShareUtil.showToastJsonStatus(getActivity(), obj);
        }

		@Override
		public void onRequestCancel(RequestObj obj) {
			comRequestEnd();
		}
	};

	private void updateNoResultView(){
		// A null adapter or any row hides the placeholder; an empty adapter shows a network-error
		// placeholder whose tap starts a pull-down refresh.
		if(mAdapter == null || mAdapter.getCount() != 0){
			container.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
			return;
		}
		container.findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
        container.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				mRefreshListView.setRefreshing(true);
	            onPullDownToRefresh();
			}
        });
        ((ImageView)container.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
        ((TextView)container.findViewById(R.id.no_result_text_tip)).setText(R.string.neterror_tip_retry);
	}
	
	@Override
	public void refreshData() {
		// Records the analytics event, then forces a pull-down refresh in the same way as
		// refreshDataMy.
		MobclickAgent.onEvent(getActivity(), "UIuserListZaiXian");

		ULog.d(TAG, "refreshData");

		if (mRefreshListView != null) {
			mRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
			mRefreshListView.setRefreshingInternal(true);
			onPullDownToRefresh();
		}
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int nPos,
				long arg3) {
			ULog.d("luoleiitemclick", "position: " + nPos + "; count: " + mAdapter.getCount());
			// the list view's header occupies position 0
			if (nPos-1 > -1 && nPos-1 < mAdapter.getCount()) {
				// Rows whose user has no room open nothing.
				Room liveRoom = ((User)mAdapter.getItem(nPos-1)).mRoom;
				if(liveRoom == null){
					return;
				}
                List<User> mlisT = mAdapter.getList();
                List<Room> mList = new LinkedList<Room>();
                User info = null;
			    int count = -1;
				int ncount = -1;
                // Gathers every room in adapter order and finds the tapped one among them by
                // reference. Example: if marker rows carry no room, rows [online, A, B, recommend,
                // C] with C tapped at nPos 5 give mList [A, B, C] and ncount 2.
                for(int i = 0; i < mlisT.size(); i ++ ){
					info = mlisT.get(i);
					if(info != null && info.mRoom != null)
					{
						mList.add(info.mRoom);
						count++;
						if(info.mRoom == liveRoom){
							ncount = count;
						}
					}
                    
                }
				LiveRoomShareObject.launch(getActivity(), mList, ncount);
			}
		}
    };
    
	@Override
	public void startUmeng() {
		super.startUmeng();
		// Pairs with onPageEnd in endUmeng to mark this page's visible span for analytics.
		MobclickAgent.onPageStart("在线列表界面");
	}
	
	@Override
	public void endUmeng() {
		super.endUmeng();
		MobclickAgent.onPageEnd("在线列表界面");
	}
	
	@Override
    public void startUmengEvent() {
        super.startUmengEvent();
        MobclickAgent.onEvent(getActivity(), "UIuserListZaiXian");
    }
	
	boolean isPullDown = false;
	@Override
	public void onPullDownToRefresh() {
		// Lets requestListen treat the result as a fresh first page even when the list's mode
		// differs.
		isPullDown = true;
		if (mUserList != null) {
			mUserList.refreshPage();
		}
	}

	@Override
	public void onPullUpToRefresh() {
		isPullDown = false;
		// On the last page no request is made, so the spinner is stopped here after the toast.
		if (mUserList.canDoNext()) {
			mUserList.getNextPage();
		} else {
			Toaster.showShort(getActivity(), R.string.listview_no_more);
			mRefreshListView.onRefreshComplete();
		}
	}
	/**
	 * When true, the more marker is added even if no next page exists.
	 */
	private boolean isTestModel = false; 

}
