package cn.symetix.gallavia.dynamic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Sms;
import com.garretra.kshare.requestobjs.SmsList;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

/**
 * Private-message conversation page; DynamicActivity shows it at pager index 3.
 */
public final class DynamicSmsFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemLongClickListener {

	private static final String KEY_CONTENT = "Fragment:Content";
	private BaseFragmentActivity.ComScrollViewOnTouch mComScrollViewOnTouch;
	private static final String TAG = "DynamicFragmentItem";
	private View mHeadView;
	private boolean isHaveRequest = false;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView listView;
	private SmsList mWeiBoList;
	private SmsListAdapter adapter;
	private PullToRefreshBase.OnRefreshListener mOnRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
		}
	};

	private SimpleRequestListener requestListener = new SimpleRequestListener() {
		@Override
		public void onRequestFailed(RequestObj rObj) {
			mPullToRefreshListView.onRefreshComplete();
			processToken(rObj);
		};

		@Override
		public void onRequestFinished(RequestObj rObj) {
			// The request can complete after the fragment has left its activity. Touching views or
			// broadcasting then would fail, so it returns early.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Session.getCurrentAccount();
			mPullToRefreshListView.onRefreshComplete();
			// isMore marks an appended next page. Otherwise this is a fresh first page: it
			// replaces the list and triggers a message-count refresh.
			if (mWeiBoList.isMore) {
				adapter.addItem(mWeiBoList.getList());
			} else {
				adapter.clearItem();
				adapter.addItem(mWeiBoList.getList());
				// update notify
				getActivity().sendBroadcast(new Intent("update_notifymessage_broadcast"));
			}
			ULog.d("WeiBoList", "friendWeiBoList SIZE =" + mWeiBoList.getList().size());
			updateNoResultView();
		}

		@Override
		public void onRequestCancel(RequestObj object) {
			mPullToRefreshListView.onRefreshComplete();
		}
	};

	/**
	 * Use this instead of the constructor. The no-argument constructor leaves the touch handler
	 * null.
	 */
	public static DynamicSmsFragment newInstance(BaseFragmentActivity.ComScrollViewOnTouch mComScrollViewOnTouch) {
		DynamicSmsFragment mSectionFragment = new DynamicSmsFragment();
		mSectionFragment.mComScrollViewOnTouch = mComScrollViewOnTouch;
		return mSectionFragment;
	}

	public DynamicSmsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new SmsListAdapter(this);
		mWeiBoList = new SmsList(SmsList.SmsListType.MyAllList);
		// Falls back to cached data if the network request fails.
		mWeiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		mWeiBoList.setListener(requestListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup inflate = (ViewGroup) inflater.inflate(R.layout.fragment_dynamic_item_v3, null);
		initView(inflate);
		initData();
		return inflate;
	}

	public void processToken(RequestObj rObj) {
	}

	/**
	 * Needs onCreateView to have run, since it touches mPullToRefreshListView.
	 */
	public void getNewData() {
		if (getActivity() == null)
			return;
		// Fetches at most once per fragment instance, because isHaveRequest is never reset in this
		// class. Later refreshes come from pull-down.
		if (!isHaveRequest && !Session.getCurrentAccount().isAnonymous()) {
			mPullToRefreshListView.setRefreshing(true);
			mWeiBoList.getNew();
			isHaveRequest = true;
		}
	}

	protected void initView(ViewGroup view) {
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.dynamic_fragment_listview);
		listView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(this);
		
		mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.sms_headview_v3, null);
		mHeadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserList ulist = new UserList(UserList.UserListType.FRIENDS);
				ulist.mTitle = "我的好友";
				SimpleUserListActivity.launch(getActivity(), ulist, true);
			}
		});
		// The header is added here, before initData calls setAdapter. Older ListView versions
		// reject addHeaderView after an adapter is set.
		listView.addHeaderView(mHeadView);
		UIUtils.addEmptyFooterView(this.getActivity(), listView);
		listView.setOnTouchListener(mComScrollViewOnTouch);
		// Row positions include header rows. With the one header, list position 1 maps to item 0.
		adapter.setOffset(listView.getHeaderViewsCount());
		noResultView = view.findViewById(R.id.no_result_layout);
	}

	public void initData() {
		listView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(this);

		listView.setOnItemClickListener(adapter);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(adapter);
	}

	public void resetData(WeiBo mWeiBo) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private View noResultView;

	private void updateNoResultView() {
		if (adapter.getCount() == 0) {
			noResultView.setVisibility(View.VISIBLE);
			((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText("还没有人和你私信，去找个朋友吧");
		} else {
			noResultView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullDownToRefresh() {
		// Always reloads the first page, regardless of isHaveRequest.
		mWeiBoList.getNew();
	}

	@Override
	public void onPullUpToRefresh() {
		if (mWeiBoList.hasMoreData()) {
			mWeiBoList.getNextPage();
		} else {
			// With no further page, the refresh indicator is ended here; nothing else would end
			// it.
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	SmsList deleteList = null;
	int position = -1;

	/**
	 * The list and position go into fields read by the dialog's button. Opening a second dialog
	 * overwrites the first one's target.
	 */
	private void showDeleteListDialog(SmsList list, int pos) {
		deleteList = list;
		position = pos;
		AlertDialog isExit = new AlertDialog.Builder(getActivity()).setTitle("确定删除？").setMessage("您确定删除与该用户的私信吗？").setIcon(R.drawable.app_icon)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (deleteList != null) {
							deleteList.setListener(new SmsListDeleteListener(position));
							deleteList.deleteSmsListForFixedPeople();
						} else {
							position = -1;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		isExit.show();
	}

	private class SmsListDeleteListener extends SimpleRequestListener {

		public SmsListDeleteListener(int postion) {

		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			super.onRequestFailed(rObj);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Accepts only rows that map to an item, skipping header and footer. Example: offset 1 and
		// 5 items means positions 1–5 pass, while 0 and 6 are rejected.
		if ((position - adapter.getOffset()) > -1 && position - adapter.getOffset() < adapter.getList().size()) {
			Sms message = adapter.getList().get(position - adapter.getOffset());
			String mUid = Session.getCurrentAccount().uid;
			// The conversation partner is whichever side is not the current user: the sender if
			// the user received the message, otherwise the recipient.
			if (mUid.equalsIgnoreCase(message.mTo)) {
				showDeleteListDialog(new SmsList(SmsList.SmsListType.DelList, message.mFrom), position);
			} else {
				showDeleteListDialog(new SmsList(SmsList.SmsListType.DelList, message.mTo), position);
			}
		}
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}

}
