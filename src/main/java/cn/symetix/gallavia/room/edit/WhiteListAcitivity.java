/*
 * Shows a room's mic whitelist as a pull-to-refresh list and lets the user remove entries. launch
 * puts the Room in the Intent, and onCreate reads it back. initView binds the widgets, then
 * initData creates the adapter and a whitelist UserList request for the room id. onResume reloads
 * the first page. Every list request ends in mUserRequestListener, which replaces or appends rows
 * according to isPullDown, then hides the spinner and toggles the empty view. A delete goes
 * through a confirm alert and a UserRelationship request, and the row is removed only when that
 * request finishes.
 */
package cn.symetix.gallavia.room.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SimplePeopleAdapter;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SearchCommonActivity;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class WhiteListAcitivity extends BaseFragmentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2{
	public static final String TAG = WhiteListAcitivity.class.getName();
	
	private SimplePeopleAdapter mUserAdapter;
	private Room mRoom = null;
	private TextView mTitle;
	private Button headRight;
	private ListView mListView;
	private UserList mUserList;
	private PullToRefreshListView mRefreshListView;
	private ProgressLoadingDialog dialog;
	private View noResultView;
	/**
	 * A null room starts nothing, since initData reads mRoom.rid.
	 */
	public static void launch(Context context,Room room){
		Intent i = new Intent(context, WhiteListAcitivity.class);
		if(room == null)
			return ;
		i.putExtra("room", room);
		context.startActivity(i);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ULog.d(TAG, "OnCreate");
		setContentView(R.layout.activity_white_list);
		mRoom = (Room) getIntent().getSerializableExtra("room");
		// initView must run first, because initData uses mListView and mRefreshListView.
		initView();
		initData();
	}
	private void initView() {
		dialog = new ProgressLoadingDialog(this, "正在加载...");
		mTitle = (TextView) findViewById(R.id.common_header_title_txtv);
		// The title starts with a count of 0 and is updated after each adapter refresh.
		mTitle.setText(String.format(getString(R.string.room_white_list_title), 0));
		mTitle.setOnClickListener(this);
		findViewById(R.id.common_header_back_btn).setOnClickListener(this);
		headRight =  (Button) findViewById(R.id.header_right_btn);
		headRight.setText(R.string.search_people);
		headRight.setVisibility(View.VISIBLE);
		headRight.setOnClickListener(this);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
		// initData later switches this to BOTH, which enables pull-up paging.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshListView.setOnRefreshListener(this);
		mListView = mRefreshListView.getRefreshableView();
		noResultView = findViewById(R.id.no_result_layout);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads page one on every resume, including the return from the search screen opened by
		// the header button.
		refreshData();
	}
	private void refreshData() {
		// Tells onRequestFinished to clear the old rows before adding the fresh first page.
		isPullDown = true;
		mUserList.refreshPage();
	}
	/**
	 * Shared end step for finished, failed and cancelled requests: it resets isPullDown so later
	 * pages append, stops the refresh animation, hides the dialog and updates the empty view.
	 */
	private void comRequestEnd() {
		isPullDown = false;
		mRefreshListView.onRefreshComplete();
		dialog.dismiss();
		updateNoResultView();
	}
    private void updateNoResultView() {

        // The empty view appears only when an adapter exists and has no rows.
        if (mUserAdapter != null && mUserAdapter.getCount() == 0) {
            noResultView.setVisibility(View.VISIBLE);
			TextView  textView = (TextView) noResultView.findViewById(R.id.no_result_text_tip);
			textView.setText("还没有指定允许排麦用户，快去搜索添加用户吧");
        } else if (noResultView != null) {
        	noResultView .setVisibility(View.GONE);
        }
    }
	private void initData() {
		mUserAdapter = new SimplePeopleAdapter(this, false);
		mUserAdapter.setOnNotifyDataSetChangedListener(new ArrayListAdapter.OnNotifyDataSetChangedListener() {
			@Override
			public void onNotifyDataSetChangedEnd() {
				if (mTitle != null)
					mTitle.setText(String.format(getString(R.string.room_white_list_title), mUserAdapter.getCount()));
			}

			@Override
			public void onNotifyDataSetChangedBefore() {

			}
		});
		mUserAdapter.isShowAllowedMicBtn = true;
		mListView.setAdapter(mUserAdapter);
		mUserList = new UserList(UserList.UserListType.GetMicsWhiteList);
		
		// mRoom is non-null here, because launch never starts this activity without a room.
		mUserList.roomid = mRoom.rid;
		mUserList.setListener(mUserRequestListener);
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	@Override
	public void onPullDownToRefresh() {
		refreshData();
	}

	@Override
	public void onPullUpToRefresh() {
		// With no further page, the refresh animation is stopped at once so the list does not stay
		// in the loading state.
		if (mUserList.canDoNext()) {
			mUserList.getNextPage();
		} else {
			mRefreshListView.onRefreshComplete();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_header_back_btn:
			finish();
			break;
		case R.id.header_right_btn:
			SearchCommonActivity.launch(this, SearchCommonActivity.SearchType.People,true,mRoom);
			break;
			// Row buttons with this id route here; their tag must hold an Account and the view
			// must be a TextView, or the casts fail.
			case R.id.useritem_add_or_del_btn:
				addOrDeleteWhiteList(v);
				break;
		default:
			break;
		}
	}
	boolean isPullDown = false;
	private SimpleRequestListener mUserRequestListener = new SimpleRequestListener() {
		@Override
		public void onRequestStarted(RequestObj request) {
			// Shown once per request; a dialog that is already showing is left as it is.
			if (!dialog.isShowing()) {
				dialog.setTitle("正在加载...");
				dialog.show();
			}
		}

		@Override
		public void onRequestFinished(RequestObj request) {
			// A resume or pull-down reload replaces the list, while a next-page load appends to
			// it.
			if (isPullDown) {
				mUserAdapter.clearItem();
			}
			mUserAdapter.addItem(mUserList.mUserList);
			comRequestEnd();
		}

		@Override
		public void onRequestFailed(RequestObj request) {
			comRequestEnd();
		}

		@Override
		public void onRequestCancel(RequestObj request) {
			comRequestEnd();
		}
	};
	private UserRelationship userRelationship;
	public void addOrDeleteWhiteList(final View view){
		MMAlert.showMyAlertDialog(this, "确定删除该用户吗？", new MMAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				 // Only MMAlertOK goes on to delete; any other choice does nothing.
				 if(whichButton == MMAlert.MMAlertOK)
			         addOrDeleteWhiteList((Account) view.getTag(),(TextView)view);
			}
		});
	}
	private void addOrDeleteWhiteList(final Account account, TextView view) {
		if(userRelationship == null)
			userRelationship = new UserRelationship();
		  if (dialog == null)
	            dialog = new ProgressLoadingDialog(this, "正在添加");
		// Preset to true; the row is removed only if the finished request reports it as false.
		userRelationship.isAddedWhiteList = true;
		// A new listener is set on the shared UserRelationship for each delete, so account refers
		// to the row being deleted now.
		userRelationship.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				// The dialog is dismissed on success and on failure alike; a failure leaves the
				// row in place.
				KShareUtil.dismissAlerDialog(dialog);
				if (!((UserRelationship) request).isAddedWhiteList)
					if (mUserAdapter != null) {
						mUserAdapter.getList().remove(account);
						mUserAdapter.notifyDataSetChanged();
					}
			}
			@Override
			public void onRequestFailed(RequestObj request) {
				KShareUtil.dismissAlerDialog(dialog);
			}

		});
		dialog.setTitle("正在删除");
		dialog.show();
		// The delete is keyed by the user's uid and the room id.
		userRelationship.delWhite(account.uid,mRoom.rid);
	}
	
}
