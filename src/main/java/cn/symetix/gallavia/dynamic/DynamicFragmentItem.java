/*
 * Shows a pull-to-refresh feed of WeiBo posts of one list type, with a header strip of progress
 * tips for songs being uploaded. onCreate inflates the layout once and builds a WeiBoList, forced
 * to TodaySelected for anonymous accounts. Its results reach the adapter through likeListener, and
 * onCreate starts the first load. onCreateView only returns that prebuilt container and starts a
 * 500 ms timer whose ticks reach refeshDowningTip through refreshHandler. A broadcast receiver,
 * onCreateView and onResume rebuild the list when the account or list type no longer matches, and
 * an empty online result swaps in a TodaySelected list as a fallback.
 */
package cn.symetix.gallavia.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.WeiBoAdapterV6;
import cn.symetix.gallavia.adapter.WeiBoAdapterV7;
import cn.symetix.gallavia.main.BaseCheckLoginFragment;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the title bar's right button and for the three buttons of every
 * upload tip row; onClick tells them apart by view id.
 */
public final class DynamicFragmentItem extends BaseCheckLoginFragment implements View.OnClickListener {
    private static final String TAG = "DynamicFragmentItem";
	/**
	 * Bundle key for type. onCreate reads it before falling back to MyFriends, so a restored
	 * fragment keeps the list type it was created with.
	 */
	private static final String KEY_CONTENT = "Fragment:Content";
    //  ----关——注——动——态——
    private WeiBoList.WeiBoListType type;
    
    /**
     * The list whose requests feed the adapter. It is replaced rather than reset in several
     * places, and each replacement here sets uid and a listener before requesting. Its type can
     * differ from the type field for anonymous users or after the empty-result fallback.
     */
    private WeiBoList mWeiBoList;
    
    /**
     * Inflated once in onCreate and returned by every onCreateView. onDestroyView detaches it from
     * its parent so that a later onCreateView can attach the same view again.
     */
    private ViewGroup container;
    /**
     * Empty-state panel, used both for the no-network retry prompt and for the no-items state.
     */
    private View noResultView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * The inner list of mPullToRefreshListView. It carries mHeader as a header view, so list
     * positions are shifted by the header count relative to adapter items.
     */
    private ListView listView;
    
    /**
     * Whichever adapter initData installed; all result merging and clearing go through this
     * reference.
     */
    private ArrayListAdapter<WeiBo> mAdapter;
    /**
     * Only one of these two is created, depending on type: mSimpleAdapter for CommentMe, adapter
     * for every other type. The other stays null.
     */
    private WeiBoAdapterV7 mSimpleAdapter;
    private WeiBoAdapterV6 adapter;
    
    /**
     * Pull-down reloads from the first page and rebuilds the tip header. Pull-up, also triggered
     * when the last item becomes visible, asks for the next page only while more data exists.
     */
    private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh() {//刷新
            fefresh();//获取最新数据
            addChildView();
        }

        @Override
        public void onPullUpToRefresh() {
            if (mWeiBoList.hasMoreData()) {
                // Paging uses cached data only when the request fails, so a page loaded earlier
                // can still be shown offline.
                mWeiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
                mWeiBoList.getNextPage();
            } else {
                Toaster.showShort(getActivity(), R.string.listview_no_more);
                // No request is made on this path, so likeListener will not end the refresh
                // animation; it has to be ended here or the footer spinner stays visible.
                mPullToRefreshListView.onRefreshComplete();
            }
        }
    };
    /**
     * Header inflated in initData. Its head_layout holds one tip row per uploading song and is
     * rebuilt by addChildView and updated by refeshDowningTip.
     */
    private View mHeader;
    
    /**
     * type is set on the field rather than in arguments, so after the system recreates the
     * fragment it is recovered only from onSaveInstanceState. Without a saved value, onCreate
     * defaults it to MyFriends.
     */
    public static DynamicFragmentItem newInstance(WeiBoList.WeiBoListType type){
    	DynamicFragmentItem fragment = new DynamicFragmentItem();
    	fragment.type = type;
    	ULog.d(TAG, "type = " + type);
    	return fragment;
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_CONTENT, type);
	}
    
    /**
     * All view setup happens here, not in onCreateView, because container is reused across view
     * recreations. initView must run first, since initHeadView, initData and getNewData use the
     * views it looks up. initData must run before getNewData, because the results go into the
     * adapter it creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	if(savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)){
        	type = (WeiBoList.WeiBoListType) savedInstanceState.getSerializable(KEY_CONTENT);
    	}
    	// Inflated with no parent so it can be attached to whatever container the fragment is
    	// later placed in.
    	container = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_dynamic_item_v3, null);
    	
    	if(type == null){
    		type = WeiBoList.WeiBoListType.MyFriends;
    	}
        // 匿名用户只看今日精选
        if(Session.getCurrentAccount().isAnonymous()) {
        	// Anonymous accounts always load TodaySelected; the type field keeps the requested
        	// type so a later login can switch back in onResume.
        	mWeiBoList = new WeiBoList(WeiBoList.WeiBoListType.TodaySelected);
        } else {
        	mWeiBoList = new WeiBoList(type);
        }
        
        // Records the account this list belongs to. onCreateView, the receiver, getNewData and
        // RefreshList compare it with the current account to detect a switch.
        mWeiBoList.uid = Session.getCurrentAccount().uid;
        mWeiBoList.setListener(likeListener);
        
        // 初始化频控变量--拉动刷新
        isHaveRequest = false;
        initView(container);
        
        // Registered on the activity context here and unregistered in onDestroy, so it lives
        // across view recreations.
        registerUpdateUIReceiver(getActivity());
        
        // Only the CommentMe and AtMe lists show the title bar, whose right button finishes the
        // activity.
        if(type == WeiBoList.WeiBoListType.CommentMe) {
        	initHeadView(container, R.string.comment);
        }
        
        if(type == WeiBoList.WeiBoListType.AtMe) {
        	initHeadView(container, R.string.message_atme);
        }
        
        initData();
        
        // isHaveRequest was just reset, so this always issues the first request while the fragment
        // is attached.
        getNewData();
        
    }
    
    /**
     * Empty hook invoked by both request listeners on failure.
     */
    public void processToken(RequestObj obj) {
    }
    
    /**
     * Ignores the inflater and returns the container built in onCreate. It also restarts the tip
     * timer and rebuilds the tip rows. If the account changed while the view was gone, it clears
     * the adapter and reloads for the new account.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	ULog.d(TAG, "onCreateView begin");
    	
    	// Does nothing if the timer is already running; onDestroyView stops it, so each view
    	// lifetime has exactly one timer.
    	timerStart();
        
        addChildView();
        
        if (!NetWorkUtil.isNetworkState(getActivity())) {
            noResultView.setVisibility(View.VISIBLE);
            noResultView.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPullToRefreshListView.setRefreshing(true);
                    fefresh();
                }
            });
            ((ImageView) noResultView.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
            ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText("网络出问题了，点击重连");
            // Offline but with posts already in the adapter, the panel is hidden again so the
            // existing items stay visible.
            if (mAdapter != null && mAdapter.getCount() != 0) {
                noResultView.setVisibility(View.GONE);
            }
        }

        if (mWeiBoList != null) {
            if (!mWeiBoList.uid.equals(Session.getCurrentAccount().uid)) {
                // Cleared before the new list is requested, so posts of the previous account never
                // mix with the new ones.
                mAdapter.clearItem();
                if(Session.getCurrentAccount().isAnonymous()) {
                	mWeiBoList = new WeiBoList(WeiBoList.WeiBoListType.TodaySelected);
                } else {
                	mWeiBoList = new WeiBoList(type);
                }
                mWeiBoList.uid = Session.getCurrentAccount().uid;
                mWeiBoList.setListener(likeListener);
                mWeiBoList.getNew();
            }
        }
        
        ULog.d(TAG, "onCreateView end");
        return this.container;
    }
    
    @Override
    public void onStop() {
        // Resetting the guard lets the next getNewData call request fresh data after the fragment
        // returns.
        super.onStop();
        isHaveRequest = false;
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Never requests data itself. It only replaces a list whose type no longer fits the account
     * and resets isHaveRequest, so the next getNewData call loads it.
     */
    @Override
    public void onResume() {
        super.onResume();
        ULog.d(TAG, "onResume");
        if(Session.getCurrentAccount().isAnonymous()) {
            if (mWeiBoList == null) {
            } else {
            	// Anonymous accounts are moved onto TodaySelected if they were on another list,
            	// for example after logging out.
            	if(mWeiBoList.type != WeiBoList.WeiBoListType.TodaySelected) {
                	mWeiBoList = new WeiBoList(WeiBoList.WeiBoListType.TodaySelected);
                    mWeiBoList.uid = Session.getCurrentAccount().uid;
                    mWeiBoList.setListener(likeListener);
                    isHaveRequest = false;
            	}
            }
        } else {
            // A logged-in account gets the requested type back. This also undoes the TodaySelected
            // fallback installed by updateNoResultView.
            if (mWeiBoList != null && mWeiBoList.type != type) {
                mWeiBoList = new WeiBoList(type);
                mWeiBoList.uid = Session.getCurrentAccount().uid;
                mWeiBoList.setListener(likeListener);
                isHaveRequest = false;
            }
        }
        
        ULog.d(TAG, "onResume end");
        
    }

    /**
     * At most one receiver is registered at a time: registering again unregisters the previous one
     * first.
     */
    private UpdateUIReceiver mUpdateUIReceiver;
    public void registerUpdateUIReceiver(Context context) {
        if (mUpdateUIReceiver != null) {
            unregisterUpdateUIReceiver(context);
        }
        mUpdateUIReceiver = new UpdateUIReceiver();
        IntentFilter filter = new IntentFilter();
        // These two action strings are the only ones onReceive handles.
        filter.addAction("tuichuzhanghao");
        filter.addAction("share_chenggong");
        context.registerReceiver(mUpdateUIReceiver, filter);
    }

    /**
     * Safe to call twice, since the field is nulled after unregistering and a second call does
     * nothing.
     */
    public void unregisterUpdateUIReceiver(Context context) {
        if (mUpdateUIReceiver != null) {
            context.unregisterReceiver(mUpdateUIReceiver);
            mUpdateUIReceiver = null;
        }
    }

    /**
     * For the first action, the list is rebuilt only when the account uid differs from the list's
     * uid. For the second action, it is rebuilt and reloaded whenever a list exists, with the
     * refresh indicator shown.
     */
    private class UpdateUIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && "tuichuzhanghao".equals(action)) {
                if (mWeiBoList != null) {
                    if (!mWeiBoList.uid.equals(Session.getCurrentAccount().uid)) {
                        mAdapter.clearItem();
                        if(Session.getCurrentAccount().isAnonymous()) {
                        	mWeiBoList = new WeiBoList(WeiBoList.WeiBoListType.TodaySelected);
                        } else {
                        	mWeiBoList = new WeiBoList(type);
                        }
                        
                        mWeiBoList.uid = Session.getCurrentAccount().uid;
                        mWeiBoList.setListener(likeListener);
                        mWeiBoList.getNew();
                    }
                }
            } else if ("share_chenggong".equals(action)) {
                // Unlike the account action, this reload ignores the uid, so the same account's
                // feed is refetched.
                if (mWeiBoList != null) {
                    mAdapter.clearItem();
                    if(Session.getCurrentAccount().isAnonymous()) {
                    	mWeiBoList = new WeiBoList(WeiBoList.WeiBoListType.TodaySelected);
                    } else {
                    	mWeiBoList = new WeiBoList(type);
                    }
                    
                    mWeiBoList.uid = Session.getCurrentAccount().uid;
                    mWeiBoList.setListener(likeListener);
                    // Shows the refresh indicator without triggering the refresh listener;
                    // likeListener hides it when the request ends.
                    mPullToRefreshListView.setRefreshingInternal(true);
                    mWeiBoList.getNew();
                }
            }
        }
    }

    /**
     * item is a string resource id used as the bar title; right_btn is routed to onClick, which
     * finishes the activity.
     */
    private void initHeadView(View view, int item) {
    	view.findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
    	((TextView)view.findViewById(R.id.title)).setText(item);
    	view.findViewById(R.id.right_btn).setOnClickListener(this);
    }
    
    protected void initView(ViewGroup container) {
        tv_no_login = container.findViewById(R.id.to_login_view);
        mPullToRefreshListView = (PullToRefreshListView) container.findViewById(R.id.public_items_listview);
        noResultView = container.findViewById(R.id.no_result_layout);
        ((TextView)container.findViewById(R.id.to_login_tip_text1)).setText("查看关注好友发歌动态");
    }
    
    /**
     * Header, listeners, adapter and scroll listener are attached to the inner list. addHeaderView
     * is called before setAdapter, as older ListView versions require.
     */
    public void initData() {
    	mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.head_dynamic, null);
    	
        listView = mPullToRefreshListView.getRefreshableView();
        listView.addHeaderView(mHeader);
        mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
        // Reaching the end of the list runs the same code as pulling up, so the next page loads
        // without a gesture.
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onPullUpToRefresh();
                }
            }
        });
        // CommentMe uses WeiBoAdapterV7 with CommentListViewOnItemClick, which opens the action
        // menu. Every other type uses WeiBoAdapterV6, which is itself the item click listener.
        if(type == WeiBoList.WeiBoListType.CommentMe) {
            mSimpleAdapter = new WeiBoAdapterV7(getActivity());
            listView.setOnItemClickListener(new CommentListViewOnItemClick());
            listView.setAdapter(mSimpleAdapter);
            mAdapter = mSimpleAdapter;
        } else {
            adapter = new WeiBoAdapterV6(getActivity());
            listView.setOnItemClickListener(adapter);
            listView.setAdapter(adapter);
            mAdapter = adapter;
        }
        
        // pause image loading only while flinging
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoaderUtil.getInstance(), false, true);
        listView.setOnScrollListener(listener);
        // Passes the header count to the adapter, one here because mHeader is the only header.
        mAdapter.setOffset(listView.getHeaderViewsCount());
    }
    
    /**
     * Clears head_layout and adds one row per upload song flagged isTip that is loading or paused.
     * Anonymous accounts get no rows. Finished songs are not re-added here; an existing row that
     * turns finished is updated by refeshDowningTip until it is removed.
     */
    private void addChildView() {
        List<Song> songs = Channel.getUploadSongs();
        LinearLayout view = (LinearLayout) mHeader.findViewById(R.id.head_layout);
        view.removeAllViews();
        if (!Session.getCurrentAccount().isAnonymous()) {
            for (Song song : songs) {
                if (song.isTip && (song.isLoading() || song.isPaused())) {
                    View childView = LayoutInflater.from(getActivity()).inflate(R.layout.item_downing_tip, null);
                    updateView(childView, song);
                    childView.findViewById(R.id.song_tip_state_btn).setOnClickListener(this);
                    childView.findViewById(R.id.song_tip_close_btn).setOnClickListener(this);
                    childView.findViewById(R.id.song_tip_cancel_btn).setOnClickListener(this);
                    // Every button carries the song uid, so onClick can look the song up;
                    // refeshDowningTip reads the state button's tag for the whole row.
                    childView.findViewById(R.id.song_tip_state_btn).setTag(song.uid);
                    childView.findViewById(R.id.song_tip_close_btn).setTag(song.uid);
                    childView.findViewById(R.id.song_tip_cancel_btn).setTag(song.uid);
                    view.addView(childView);
                }
            }
        }
    }
    

    /**
     * right_btn finishes the activity. Any other id is treated as a tip button whose tag holds a
     * song uid.
     */
    @Override
    public void onClick(View v) {
    	switch(v.getId()) {
		case R.id.right_btn:
			getActivity().finish();
			break;
		default:
			Song song = Channel.getUploadSong((String) v.getTag());
			switch (v.getId()) {
            case R.id.song_tip_state_btn:
                // retry the upload
                if(Session.getCurrentAccount().isAnonymous()) {
                    KShareUtil.tipLoginDialog(getActivity());
                } else {
                    if (NetWorkUtil.isNetworkState(getActivity()) == false) {
                        Toaster.showLong(getActivity(), R.string.neterror);
                    } else {
                        // Retry is only attempted for a logged-in user with a network connection;
                        // otherwise a login dialog or error toast is shown instead.
                        song.upload(null);
                    }
                }
                break;
            case R.id.song_tip_close_btn:
                // save to cache
                song.isTip = false;
                // Stores the cleared flag through Channel; the next timer tick sees isTip false
                // and removes the row.
                Channel.pushUploadSong(song);
                break;
            case R.id.song_tip_cancel_btn:
                // stop upload
                song.isTip = false;
                // Pauses the upload and clears isTip, so the next refeshDowningTip tick removes
                // the row.
                song.mAction = Song.SongActionType.Upload;
                song.pauseLoad();
                break;
            default:
                break;
            }
		}
		
	}
    
    /**
     * Runs on every 500 ms timer tick through refreshHandler. Each row is identified by the uid on
     * its state button. A row is removed when its song is gone or no longer flagged, or more than
     * 3000 ms after the song was first shown as published. Any other row is redrawn by updateView.
     */
    public void refeshDowningTip() {
        // 1.上传歌曲消失3秒
        // 2.改变UI上传状态 上传中 上传失败 上传成功
        // 3.listview 刷新
        LinearLayout view = (LinearLayout) mHeader.findViewById(R.id.head_layout);
        for (int i = 0; i < view.getChildCount(); i++) {
            String uid = (String) view.getChildAt(i).findViewById(R.id.song_tip_state_btn).getTag();
            Song song = Channel.getUploadSong(uid);
            // song is gone or cancelled: remove its tip
            if (song == null || song.isTip == false) {
                // The index is stepped back so the loop revisits the slot now holding the next
                // row. With three rows and row 0 removed, i goes to -1 and then 0, which checks
                // the former row 1 instead of skipping it.
                view.removeViewAt(i--);
                continue;
            }
            // uploadedTime stays 0 until updateView first renders the song as published. If that
            // happened at time t, a tick at t+2500 ms keeps the row and a tick at t+3500 ms
            // removes it.
            if (song.uploadedTime > 0 && System.currentTimeMillis() - song.uploadedTime > 3000L) {
                view.removeViewAt(i--);
                // 自动刷新listview
                mPullToRefreshListView.setRefreshing(true);
                // Reattaches likeListener before reloading, because mWeiBoList may be the fallback
                // list from updateNoResultView, which carries its own listener.
                mWeiBoList.setListener(likeListener);
                mWeiBoList.getNew();
                continue;
            }
            View childView = view.getChildAt(i);
            updateView(childView, song);
        }
    }

    /**
     * Draws one of three states: loading shows the percentage and only the cancel button; paused
     * shows failure with retry and cancel; anything else shows success with only the close button,
     * and stamps uploadedTime.
     */
    public void updateView(View childView, Song song) {
        if (childView != null) {
            TextView song_name = (TextView) childView.findViewById(R.id.song_name);
            song_name.setText(song.name);
            TextView song_down_progressbar = (TextView) childView.findViewById(R.id.song_down_progressbar);
            if (song.isLoading()) {
                song_name.setTextColor(getResources().getColor(R.color.color_4c4c4c));
                // The progress fraction is scaled and truncated, so 0.456 is shown as 45%.
                song_down_progressbar.setText("-上传中" + ((int) (Session.getSharedSession().getUploadProgress(song.uid) * 100)) + "%");
                song_down_progressbar.setTextColor(getResources().getColor(R.color.color_4c4c4c));
                childView.findViewById(R.id.song_tip_state_btn).setVisibility(View.GONE);
                childView.findViewById(R.id.song_tip_close_btn).setVisibility(View.GONE);
                childView.findViewById(R.id.song_tip_cancel_btn).setVisibility(View.VISIBLE);
                setUpdateStatusIcon(song_name, null);
            } else if (song.isPaused()) {
                song_name.setTextColor(getResources().getColor(R.color.color_fd466e));
                song_down_progressbar.setText("-上传失败");
                song_down_progressbar.setTextColor(getResources().getColor(R.color.color_fd466e));
                childView.findViewById(R.id.song_tip_state_btn).setVisibility(View.VISIBLE);
                childView.findViewById(R.id.song_tip_close_btn).setVisibility(View.GONE);
                childView.findViewById(R.id.song_tip_cancel_btn).setVisibility(View.VISIBLE);
                setUpdateStatusIcon(song_name, getResources().getDrawable(R.drawable.song_update_fail));
            } else {
                song_name.setTextColor(getResources().getColor(R.color.color_5FCB0C));
                song_down_progressbar.setText("-发布成功");
                song_down_progressbar.setTextColor(getResources().getColor(R.color.color_5FCB0C));

                // remember when the upload finished, the tip is removed 3 s later
                if (song.uploadedTime == 0 && mPullToRefreshListView != null) {
                    song.uploadedTime = System.currentTimeMillis();
                }
                // Stores the song, with its timestamp, back through Channel so later lookups by
                // uid see it.
                Channel.pushUploadSong(song);
                
                childView.findViewById(R.id.song_tip_state_btn).setVisibility(View.GONE);
                childView.findViewById(R.id.song_tip_close_btn).setVisibility(View.VISIBLE);
                childView.findViewById(R.id.song_tip_cancel_btn).setVisibility(View.GONE);
                setUpdateStatusIcon(song_name, getResources().getDrawable(R.drawable.song_update_succed));
            }
        }
    }
    
    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set to
     * the icon's minimum size first. A null icon removes the left icon.
     */
    private void setUpdateStatusIcon(TextView view, Drawable icon) {
        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        }
        view.setCompoundDrawables(icon, null, null, null);
    }
    
    /**
     * Guard so getNewData issues only one request until onStop, an onResume rebuild or an account
     * change resets it.
     */
    private boolean isHaveRequest = false;
    public void getNewData() {
        // Does nothing while the fragment is detached from an activity.
        if (getActivity() != null) {
            // A list built for another account clears the guard, so the switch always triggers a
            // new request.
            if (!Session.getCurrentAccount().uid.equalsIgnoreCase(mWeiBoList.uid)) {
                isHaveRequest = false;
            }
            if (isHaveRequest == false) {
                mPullToRefreshListView.setRefreshing(true);
                mWeiBoList.getNew();
                isHaveRequest = true;
                
                ULog.d(TAG, "onPageSelected ID = getNewData");
                
            }
        }
    }
     
    private Timer mTimer;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * created the fragment. Timer ticks arrive on the Timer's own thread and are posted here
     * because refeshDowningTip touches views. Message 0 is the only one handled.
     */
    Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                refeshDowningTip();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Stops the timer so no more ticks touch this view. It then detaches the reused container from
     * its parent, because a view that still has a parent cannot be added to another one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timerStop();
        ViewGroup mGroup = (ViewGroup) container.getParent();
        if (mGroup != null) {
            mGroup.removeAllViews();
        }
    }
    
    /**
     * If the list has no uid or belongs to another account, it is reset, rebound to the current
     * account and fetched with the full cache policy, and the adapter is emptied first. Otherwise
     * getNew runs with the caller's policy.
     */
    private void RefreshList() {
    	if(TextUtils.isEmpty(mWeiBoList.uid) || !mWeiBoList.uid.equals(Session.getCurrentAccount().uid))
    	{
    		 mWeiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
    		 mWeiBoList.reset();
             mWeiBoList.uid = Session.getCurrentAccount().uid;
             mAdapter.clearItem();
    	}
        mWeiBoList.getNew();
    }

    /**
     * With items already shown, cached data is used only when the request fails; on an empty
     * adapter every cache policy is allowed. RefreshList may still switch to the full policy on an
     * account change.
     */
    public void fefresh() {
    	if (mAdapter.getCount() > 0)
    	{
    		mWeiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
    	} else {
    		mWeiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
    	}
    	RefreshList();
    }

    /**
     * Handles the result of account.updateNotifyNum started by likeListener. When errno equals
     * -1000 and any listed counter meets its threshold, it broadcasts update_notify_broadcast.
     */
    private SimpleRequestListener mListener_updata_tixin = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj rObj) {
            switch (rObj.getAPIKey()) {
            case APIKey_AccountUpdateNotify:
                Account account = (Account) rObj;
                if (account.getErrno() == -1000) {
                    if (Session.getSharedSession().getNotifyNum().notifyFans > 0
                            || Session.getSharedSession().getNotifyNum().notifyat > 0
                            || Session.getSharedSession().getNotifyNum().notifyReply > 0
                            || Session.getSharedSession().getNotifyNum().notifyFanchang > 0
                            || Session.getSharedSession().getNotifyNum().notifySnsSina > 0
                            || Session.getSharedSession().getNotifyNum().notifySnsQQWeiBo > 0
                            || Session.getSharedSession().getNotifyNum().notifyRecevingGift > 0
                            || Session.getSharedSession().getNotifyNum().friend_topic >= 0
                            || Session.getSharedSession().getNotifyNum().friend_first_topic >= 0
                            || Session.getSharedSession().getNotifyNum().family_topic >= 0
                            || Session.getSharedSession().getNotifyNum().notifyClubApply >= 0) {
                        getActivity().sendBroadcast(new Intent("update_notify_broadcast"));
                    }
                }
                break;

            default:
                break;
            }

        }

    };

    /**
     * Main listener for mWeiBoList. Cancel, failure and finish all end the refresh animation and
     * toast when offline. Finish merges the new posts, updates the empty state and, for MyFriends,
     * refreshes notification counts.
     */
    private SimpleRequestListener likeListener = new SimpleRequestListener() {
        private boolean useCache = false;

        @Override
        public void onRequestStarted(RequestObj rObj) {
        }

        @Override
        public void onRequesting(RequestObj rObj) {

        }

        @Override
        public void onRequestCancel(RequestObj rObj) {
            mPullToRefreshListView.onRefreshComplete();
            if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext())) {
                Toaster.showShort(getActivity(), R.string.neterror);
            }
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
            mPullToRefreshListView.onRefreshComplete();
            if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext())) {
                Toaster.showShort(getActivity(), R.string.neterror);
            }
            processToken(rObj);
        }

        @Override
        public void onRequestFinished(RequestObj rObj) {
            mPullToRefreshListView.onRefreshComplete();
            container.findViewById(R.id.rl_no_result).setVisibility(View.GONE);
            if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext())) {
                Toaster.showShort(getActivity(), R.string.neterror);
            }
            // A next page is appended. A first page replaces the items when it is at least as long
            // as what is shown; otherwise it is inserted in front. With 20 shown and 20 fetched,
            // the adapter ends with those 20. With 30 shown after paging and 20 fetched, it ends
            // with 50.
            if (mWeiBoList.isMore) {
                mAdapter.addItem(mWeiBoList.getList());
            } else {
                if (mWeiBoList.getList().size() >= mAdapter.getList().size()) {
                    mAdapter.clearItem();
                }

                mAdapter.addItem(0, mWeiBoList.getList());
            }
            useCache = rObj.isCache();
            // May replace mWeiBoList with the TodaySelected fallback when the adapter is still
            // empty.
            updateNoResultView();
            // 更新提醒数
            if (type == WeiBoList.WeiBoListType.MyFriends) {
                Account account = Session.getCurrentAccount();
                if (account != null && !account.isAnonymous()) {
                    account.setListener(mListener_updata_tixin);
                    account.updateNotifyNum();
                }
            }
        };
    };

    /**
     * With an empty adapter: offline shows a retry panel; online hides the panel, shows a
     * dismissible banner and loads TodaySelected in place of the current list. With items: hides
     * the panel and, on a first-page load, stores the first tid as fri_tid.
     */
    private void updateNoResultView() {
        if (mAdapter != null && mAdapter.getCount() == 0) {
            // Restores the last saved fri_tid onto the current account, if one was stored.
            String simpleString = SharedPreferencesUtil.getSimpleString(getActivity(), "fri_tid");
            if (!TextUtils.isEmpty(simpleString)) {
                Session.getCurrentAccount().fri_tid = simpleString;
            }
            noResultView.setVisibility(View.VISIBLE);

            if (!NetWorkUtil.isNetworkState(getActivity())) {
                noResultView.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPullToRefreshListView.setRefreshing(true);
                        fefresh();
                    }
                });
                ((ImageView) noResultView.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
                ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText(R.string.neterror_tip_retry);
            } else {
                noResultView.setVisibility(View.GONE);
                ((ImageView) noResultView.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.default_no_result_tip);
                // Tip text depends on the requested type; any other type gets empty text.
                switch (type) {
                case MyFriends_Original:
                    ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText("暂无作品动态，快去关注吧");
                    break;
                case MyFriends:
                    ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText("还没有朋友发新歌，去找个朋友吧");
                    break;
                case AtMe:
                    ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText("还没有人@你哦，去找个朋友吧");
                    break;
                case CommentMe:
                    ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText("还没有人评论你哦，去找个朋友吧");
                    break;
                default:
                    ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText("");
                    break;
                }

                ((TextView) container.findViewById(R.id.tv_close_no_result)).setText(R.string.tip_no_friend_postsong);
                container.findViewById(R.id.rl_no_result).setVisibility(View.VISIBLE);
                container.findViewById(R.id.iv_close_no_result).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.findViewById(R.id.rl_no_result).setVisibility(View.GONE);
                    }
                });

                // The fallback uses a listener without updateNoResultView, so an empty fallback does not
                // recurse. Its type now differs from type, so a logged-in user's next onResume
                // rebuilds the list with type.
                mWeiBoList = new WeiBoList(WeiBoList.WeiBoListType.TodaySelected);
                mWeiBoList.uid = Session.getCurrentAccount().uid;
                mWeiBoList.getNew();
                mAdapter.clearItem();
                // The fallback listener merges results the same way as likeListener but skips the
                // offline toast and the notification update.
                mWeiBoList.setListener(new SimpleRequestListener() {

                    @Override
                    public void onRequestCancel(RequestObj rObj) {
                        mPullToRefreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onRequestFailed(RequestObj rObj) {
                        mPullToRefreshListView.onRefreshComplete();
                        processToken(rObj);
                    }

                    @Override
                    public void onRequestFinished(RequestObj rObj) {
                        mPullToRefreshListView.onRefreshComplete();
                        if (mWeiBoList.isMore) {
                            mAdapter.addItem(mWeiBoList.getList());
                        } else {
                            if (mWeiBoList.getList().size() >= mAdapter.getList().size()) {
                                mAdapter.clearItem();
                            }
                            mAdapter.addItem(0, mWeiBoList.getList());
                        }
                    }
                });
            }
        } else {
            if (noResultView != null) {
                noResultView.setVisibility(View.GONE);
            }
            // Only a first-page load updates fri_tid, which is kept on the account and in shared
            // preferences.
            if (mWeiBoList.tids.size() > 0 && !mWeiBoList.isMore) {
                Session.getCurrentAccount().fri_tid = mWeiBoList.tids.get(0);
                SharedPreferencesUtil.setSimpleString(getActivity(), "fri_tid", mWeiBoList.tids.get(0));
            }
        }
    }
    
    /**
     * Anonymous users go straight to the player. For a logged-in user, a post with no usable
     * original and no root_topic only gets a toast. The owner of the post or of its root_topic
     * gets a menu that includes delete; everyone else gets comment and play only.
     */
    private void showChangAlert(final WeiBo weibo) {
        final WeiBo fangchangWeibo = weibo.getFanchangWeibo();
        if(Session.getCurrentAccount().isAnonymous()) {
        	PlayerFragmentActivity.launch(getActivity(), weibo);
        } else {
            if ((fangchangWeibo == null || fangchangWeibo.isDeleted()) && weibo.root_topic == null) {
            	String[] items = getResources().getStringArray(R.array.reply_and_delete_item);
            	
                ToastUtils.show(getActivity(), "原作品已删除");
            } else {
                String[] items;
                if (((weibo.root_topic != null && Session.getCurrentAccount().uid.equals(weibo.root_topic.uid)) || Session.getCurrentAccount().uid.equals(weibo.uid))) {
                    items = getResources().getStringArray(R.array.comment_reply_item_new);
                    MMAlert.showAlertListView(getActivity(), getResources().getString(R.string.please_select), items, null, true, new MMAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                            case 0:
                                SendMessageActivity.launch(getActivity(), weibo, WeiBo.WeiBoType.WriteComment, null);
                                break;
                            case 1:
                                // Play opens root_topic with its tid replaced by roottid when
                                // there is one; otherwise a reply opens the post it replies to,
                                // and other posts open themselves. Each case passes the clicked
                                // post's tid.
                                if (weibo.root_topic != null) {
                                    weibo.root_topic.tid = weibo.root_topic.roottid;
                                    PlayerFragmentActivity.launch(getActivity(), weibo.root_topic, weibo.tid);
                                    break;
                                }
                                if (weibo.type.equalsIgnoreCase("reply")) {
                                    WeiBo weibo1 = weibo.replyTo;
                                    PlayerFragmentActivity.launch(getActivity(), weibo1, weibo.tid);
                                } else {
                                    PlayerFragmentActivity.launch(getActivity(), weibo, weibo.tid);
                                }
                                break;
                            case 2:
                                // The listener is set before deleteWeibo is called. This menu is
                                // only reached from CommentListViewOnItemClick, which exists only
                                // for CommentMe, so mSimpleAdapter is the installed adapter here.
                                weibo.setListener(new SimpleRequestListener() {

                                    @Override
                                    public void onRequestFinished(RequestObj rObj) {
                                        // When errno equals -1000, the post is removed from the
                                        // adapter's list and the view is refreshed.
                                        if (rObj.getErrno() == -1000) {
                                            Toaster.showLong(getActivity(), R.string.delete_weibo_ok);
                                            mSimpleAdapter.getList().remove(weibo);
                                            mSimpleAdapter.notifyDataSetChanged();
                                        } else {
                                            failToast(rObj);
                                        }
                                    }

                                    @Override
                                    public void onRequestFailed(RequestObj rObj) {
                                        failToast(rObj);
                                    }

                                    private void failToast(RequestObj rObj) {
                                        // If the error maps to the generic unknown-error text, the
                                        // delete-failed resource string is shown; otherwise the
                                        // specific error text is shown.
                                        if ("未知错误".equals(ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()))) {
                                            Toaster.showLong(getActivity(), R.string.delete_weibo_fail);
                                        } else {
                                            Toaster.showLong(getActivity(), ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
                                        }
                                    }

                                });
                                weibo.deleteWeibo();
                                break;
                            default:
                                break;
                            }
                        }
                    });
                } else {
                    items = getResources().getStringArray(R.array.comment_reply_no_me_item);
                    MMAlert.showAlertListView(getActivity(), getResources().getString(R.string.please_select), items, null, true, new MMAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                            case 0:
                                SendMessageActivity.launch(getActivity(), weibo, WeiBo.WeiBoType.WriteComment, null);
                                break;
                            case 1:
                                if (weibo.root_topic != null) {
                                    weibo.root_topic.tid = weibo.root_topic.roottid;
                                    PlayerFragmentActivity.launch(getActivity(), weibo.root_topic, weibo.tid);
                                    break;
                                }
                                if (weibo.type.equalsIgnoreCase("reply")) {
                                    WeiBo weibo1 = weibo.replyTo;
                                    PlayerFragmentActivity.launch(getActivity(), weibo1, weibo.tid);
                                } else {
                                    PlayerFragmentActivity.launch(getActivity(), weibo, weibo.tid);
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    });
                }
            }
        }
    
    }
    
    /**
     * Cancelling stops future ticks; nulling the field lets timerStart create a new Timer, since a
     * cancelled Timer cannot be reused.
     */
    private void timerStop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    
    /**
     * Posts message 0 every 500 ms, which is two tip refreshes per second. The TimerTask runs on
     * the Timer thread and does no UI work itself.
     */
    private void timerStart() {
        if (mTimer == null) {
            mTimer = new Timer();
            // refresh at once
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    refreshHandler.sendEmptyMessage(0);
                }
            }, 0, 500);
        }
    }
    
    /**
     * 刷新页面
     */
    @Override
    public void refreshData(){
    	//打点
        MobclickAgent.onEvent(getActivity(), "UIdongTaiToAttentionUser");
        // 设置为下拉刷新模式
        if(mPullToRefreshListView != null) {
            // Switches briefly to pull-down mode so setRefreshingInternal shows the top indicator,
            // then restores both directions.
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mPullToRefreshListView.setRefreshingInternal(true);
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            // After 800 ms the handler reloads the feed and rebuilds the tip rows.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fefresh();
                    addChildView();
                }
            },800);
            
        }
    }
    
    /**
     * Marks the analytics page start; endUmeng closes it with the same page label.
     */
    @Override
    public void startUmeng() {
    	super.startUmeng();
    	MobclickAgent.onPageStart("关注的人的动态列表界面");
    }
    
    @Override
    public void endUmeng() {
    	super.endUmeng();
    	MobclickAgent.onPageEnd("关注的人的动态列表界面");
    }
    
    /**
     * Sends the same analytics event as refreshData.
     */
    @Override
    public void startUmengEvent() {
    	super.startUmengEvent();
    	 MobclickAgent.onEvent(getActivity(), "UIdongTaiToAttentionUser");
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        // Balances the registration made in onCreate.
        unregisterUpdateUIReceiver(getActivity());
    }

	/**
	 * Turns a list position into an adapter index by subtracting the header count. With one
	 * header, position 0 is the header and gives -1, which is ignored; position 3 opens item 2.
	 * Indexes past the end are ignored too.
	 */
	private class CommentListViewOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int itemPosition = position - listView.getHeaderViewsCount();
            if (itemPosition < 0 || itemPosition >= mSimpleAdapter.getList().size()) {
                return;
            }
            WeiBo mWeiBo = mSimpleAdapter.getList().get(itemPosition);
            showChangAlert(mWeiBo);

        }
    }
	
	
}
