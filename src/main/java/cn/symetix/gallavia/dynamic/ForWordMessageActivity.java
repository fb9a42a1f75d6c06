/*
 * Lets the user pick up to 10 contacts, plus the user's own group when there is one, and returns
 * them to the caller as forwarding targets. initData builds the two adapters, loads the group's
 * info when the account has a clubId, and only then fetches the friend list, so the group lands
 * first. The search field swaps the list between the full contact adapter and a filtered search
 * adapter as it gains or loses focus, and it filters friends on each text change. Selections go
 * through onItemClick; the share button turns them into id maps, sets the result with code 100 and
 * finishes.
 */
package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.share.PMAccountHasRecContactAdapter;
import cn.symetix.gallavia.share.PMAccountSearchAdapter;
import cn.symetix.gallavia.share.PMMultiItemTypeSupport;
import cn.symetix.gallavia.share.UpdateRecentContactEvent;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.KeyboardUtils;
import cn.symetix.gallavia.utils.RecentContactUtil;
import cn.symetix.gallavia.widget.BaseRecyclerView;
import cn.symetix.gallavia.widget.PMInterceptLayout;

import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.model.GroupInfoProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ForWordMessageActivity extends BaseFragmentActivity implements BaseRecyclerView.ILoadListener,PMAccountSearchAdapter.OnItemClickListener
{

	/**
	 * Result extra: a HashMap from chat id to whether that id is a group chat.
	 */
	public static final String FORWORD_IDS = "forword_ids";
    /**
     * Result extra: a HashMap from chat id to the display name of that chat.
     */
    public static final String FORWORD_CHATNAMES = "forword_chatnames";

	/**
	 * Passed to setResult as the result code, so callers see 100 rather than RESULT_OK and must
	 * compare against this value.
	 */
	private static final int FORWORD_RESULT_CODE = 100;

	@BindView(R.id.btn_close)
	ImageView btnSearchClose;
	@BindView(R.id.et_find_friend)
	EditText searchEditText;
	@BindView(R.id.head_layout)
	ViewGroup headLayout;
	@BindView(R.id.btn_searchcancel)
	ImageView btnSearchCancel;
	@BindView(R.id.search_view)
	ViewGroup searchView;
	@BindView(R.id.btn_search)
	TextView btnSearch;
	@BindView(R.id.btn_share)
	TextView btnShare;
	@BindView(R.id.rcv_content)
	BaseRecyclerView recyclerView;
	@BindView(R.id.content_layout)
	PMInterceptLayout contentLayout;

	private PMAccountSearchAdapter searchAdapter;
	private PMAccountHasRecContactAdapter mAdapter;

	/**
	 * Search filters only this list, so the group entry and anything RecentContactUtil adds never
	 * show up in search results.
	 */
	private UserList mAllFriends = new UserList(UserList.UserListType.FRIENDS);
	/**
	 * Set only when the group info load succeeds; it stays null otherwise, which keeps the group
	 * out of the list.
	 */
	private Account mGroupAccount;
	private Handler handler = new Handler();

	/**
	 * Opens the picker for a result; the result code on success is FORWORD_RESULT_CODE, not the
	 * requestCode passed here.
	 */
	public static void lanucher(Activity activity,int requestCode) {
		Intent intent = new Intent(activity, ForWordMessageActivity.class);
		activity.startActivityForResult(intent,requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
		// keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_share_pm);
		ButterKnife.bind(this);
		// Registered before initData creates mAdapter, which is why onUpdateRecentContactEvent
		// checks for null.
		EventBus.getDefault().register(this);
		initViews();
		initData();
	}

	private void initViews()
	{

		headLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.bb_all_small_merge),0,getResources().getDimensionPixelSize(R.dimen.bb_all_medium_merge),0);
		searchEditText.setHint(getResources().getString(R.string.input_friend_name));
		// Runs before the text watcher and focus listener are attached, so clearing the text here
		// does not reach searchAdapter, which does not exist yet.
		resetSearchView();
		btnSearch.setVisibility(View.GONE);

		btnSearchClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnSearchCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				// Works as a backspace: it removes the one character before the cursor and does
				// nothing when the cursor is at the start or the field is empty. Example: "abc"
				// with the cursor at 2 becomes "ac".
				int index = searchEditText.getSelectionStart();
				if (index > 0 && !TextUtils.isEmpty(searchEditText.getText().toString())){
					searchEditText.getText().delete(index -1, index);
				}
			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Account> selectedAccounts = mAdapter.getSelectedAccounts();
				// With nothing selected, a short prompt is shown and the screen stays open.
				if (selectedAccounts.size() > 0){
					Map<String, Boolean> forwordIds = new HashMap<>();//key为id,Boolean为是否群聊
					Map<String, String> forwordNames = new HashMap<>();//key为id,String为聊天窗口的名称
					for (Account selectAccount : selectedAccounts) {
						// The group entry carries clubId as its uid but is sent under group_id
						// with true; every other account is keyed by its uid with false. Accounts
						// with the same id collapse into one map entry.
						if (TextUtils.equals(selectAccount.uid, Session.getCurrentAccount().clubId)) {
							forwordIds.put(Session.getCurrentAccount().group_id,true);
							forwordNames.put(Session.getCurrentAccount().group_id,selectAccount.nickname);
							continue;
						}
						forwordIds.put(selectAccount.uid,false);
						forwordNames.put(selectAccount.uid,selectAccount.nickname);
					}

					Intent intent = new Intent();
					intent.putExtra(FORWORD_IDS, (Serializable) forwordIds);
					intent.putExtra(FORWORD_CHATNAMES, (Serializable) forwordNames);
					setResult(FORWORD_RESULT_CODE,intent);
					finish();
				}else {
					Toaster.showShort(ForWordMessageActivity.this, "请选择分享对象");
				}
			}
		});

		contentLayout.setSearchView(searchEditText);
		searchEditText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The field starts unfocusable, so the first tap makes it focusable, focuses it
				// and opens the keyboard; taps while it already has focus do nothing here.
				if (!searchEditText.hasFocus())
				{
					searchEditText.setFocusable(true);
					searchEditText.setFocusableInTouchMode(true);
					searchEditText.requestFocus();
					KShareUtil.showSoftInputFromActivity(ForWordMessageActivity.this);
				}
			}
		});
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View view, boolean b)
			{
				// Gaining focus empties the old search results and shows the search adapter;
				// losing focus brings back the full list and hides the keyboard.
				if (b)
				{
					searchAdapter.getDataList().clear();
					recyclerView.setAdapter(searchAdapter);
				}
				else
				{
					recyclerView.setAdapter(mAdapter);
					KeyboardUtils.hideSoftInput(ForWordMessageActivity.this);
				}
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// Text made only of spaces counts as empty: the results are cleared and the cancel
				// button is hidden. Any other text is trimmed and searched again on every change.
				if (!TextUtils.isEmpty(searchEditText.getText().toString().trim()))
				{
					btnSearchCancel.setVisibility(View.VISIBLE);
					searchFriends(searchEditText.getText().toString().trim());
				}
				else
				{
					btnSearchCancel.setVisibility(View.GONE);
					searchAdapter.getDataList().clear();
					searchAdapter.notifyDataSetChanged();
					contentLayout.setCanIntercept(true);
				}
			}
		});

		recyclerView.setLoadListener(this);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
	}

	@Override
	public void onLoadMore()
	{

	}
	private void initData()
	{
		searchAdapter = new PMAccountSearchAdapter(this,R.layout.layout_pm_account_rc);
		searchAdapter.setOnItemClickListener(this);

		mAdapter = new PMAccountHasRecContactAdapter(this, -1, new PMMultiItemTypeSupport());
		recyclerView.setAdapter(mAdapter);

		// Always fetches the friend list fresh instead of from cache.
		mAllFriends.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);

		// 有所属群时先加载群信息，群排在好友列表第一个
		if (!TextUtils.isEmpty(Session.getCurrentAccount().clubId)) {
			GroupInfoProvider provider = new GroupInfoProvider();
			// The friend fetch starts only after this load ends, on success and on error alike, so
			// the group entry exists before the list is filled.
			provider.loadGroupInfo(Session.getCurrentAccount().group_id, new IUIKitCallback<GroupInfo>() {
				@Override
				public void onSuccess(GroupInfo data) {
					super.onSuccess(data);
					mGroupAccount = new Account();
					// The group appears in the list as an Account whose uid is clubId; the share
					// button maps that uid back to group_id.
					mGroupAccount.uid = Session.getCurrentAccount().clubId;
					String fullName = data.getGroupName();
					mGroupAccount.nickname = fullName;
					mGroupAccount.setFace(data.getFaceUrl());
					getAcAllFriend();
				}

				@Override
				public void onError(String module, int errCode, String errMsg) {
					super.onError(module, errCode, errMsg);
					getAcAllFriend();
				}
			});
		} else {
			getAcAllFriend();
		}
	}

	private void getAcAllFriend() {
		mAllFriends.setListener(new SimpleRequestListener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onRequestFinished(RequestObj request)
			{
				super.onRequestFinished(request);
				if (request instanceof UserList)
				{
					UserList list = (UserList) request;
					if (list.getList() != null)
					{
						// Adds the group first and then the friends, then passes the combined list
						// to RecentContactUtil's two calls in this order. A response with a null
						// list adds nothing.
						if (mGroupAccount != null) {
							mAdapter.getDataList().add(mGroupAccount);
						}
						mAdapter.getDataList().addAll(list.getList());
						RecentContactUtil.getInstance().deleteRecentContactIfHas(mAdapter.getDataList());
						RecentContactUtil.getInstance().addRecentContactUsersToAdapter(ForWordMessageActivity.this,mAdapter.getDataList());
					}
				}
			}
		});

		mAllFriends.refreshPage();
	}

	private void resetSearchView()
	{
		contentLayout.setCanIntercept(true);
		searchEditText.setText("");
		searchEditText.setFocusable(false);
		searchEditText.setFocusableInTouchMode(false);
		searchEditText.clearFocus();
	}

	private void searchFriends(String keyword)
	{
		searchAdapter.getDataList().clear();
		// Case-insensitive match: the contains test already covers the startsWith and equals
		// tests, so any friend whose full name includes the keyword is kept. Example: the keyword
		// "An" matches "Joanna".
		for (int i = 0; i < mAllFriends.getList().size(); i++)
		{
			Account item = mAllFriends.getList().get(i);
			if (item.getFullName().toLowerCase().startsWith(keyword.toLowerCase()) || item.getFullName().toLowerCase().contains(keyword.toLowerCase()) || item.getFullName().toLowerCase().equals(keyword.toLowerCase()))
			{
				searchAdapter.getDataList().add(item);
			}
		}
		// Interception is turned off only while there are results to show.
		if (searchAdapter.getDataList().size() > 0)
		{
			contentLayout.setCanIntercept(false);
		}
		else
		{
			contentLayout.setCanIntercept(true);
		}
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(Account account, boolean isChecked) {
		KeyboardUtils.hideSoftInput(ForWordMessageActivity.this);
		// An 11th account is refused: with 10 already selected, the account's isSelected flag is
		// reset, a toast is shown, and the selection stays at 10.
		if (isChecked){
			if (mAdapter.getSelectedAccounts().size() >= 10){
				account.isSelected = false;
				Toaster.showLong(ForWordMessageActivity.this,R.string.too_much_friends);
				return;
			}
			// The contains check keeps an account from being added twice.
			if (!mAdapter.getSelectedAccounts().contains(account)){
				mAdapter.getSelectedAccounts().add(account);
				mAdapter.checkSameAccount(account,true);
			}
		}else {
			mAdapter.getSelectedAccounts().remove(account);
			mAdapter.checkSameAccount(account,false);
		}
	}

    @Override
    public void onDestroy()
    {
        super.onDestroy();
		handler.removeCallbacksAndMessages(null);
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUpdateRecentContactEvent(UpdateRecentContactEvent event)
    {
        // mAdapter is null between the EventBus registration and initData, so events in that
        // window are ignored.
        if (null != mAdapter)
            mAdapter.notifyDataSetChanged();
    }

	@Override
	public void onBackPressed()
	{
		// While the search field has focus, back only leaves search mode; a second back then
		// closes the screen.
		if (searchEditText.hasFocus())
		{
			resetSearchView();
		}
		else super.onBackPressed();
	}
}
