/*
 * Lets the user pick a group member to mention and returns the choice to the caller. Two adapters
 * share one recycler view: mAdapter holds the paged member list, and searchAdapter holds filtered
 * hits. The search field's text watcher switches between them. Member pages come from a
 * ContactProvider, whose next sequence decides whether more can load. For the group owner, an
 * extra first entry stands for all members. The chosen nickname and id go back as string list
 * extras with result code 100.
 */
package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.KeyboardUtils;
import cn.symetix.gallavia.widget.BaseRecyclerView;
import cn.symetix.gallavia.widget.PMInterceptLayout;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUsersInfoObj;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.utils.KShareUtil;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.model.ContactProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AtUserSelectActivity extends BaseFragmentActivity implements BaseRecyclerView.ILoadListener, AtUserSearchAdapter.OnItemClickListener {
	/**
	 * Intent extra key for the serialized GroupInfo. launch writes it and getIntentData reads it.
	 */
	public static final String TYPE_GROUP_INFO = "groupinfo";
	private ContactProvider provider = new ContactProvider();
	PMInterceptLayout contentLayout;

	BaseRecyclerView recyclerView;

	ImageView btnSearchClose;
	TextView btnSearch;
	ImageView btnSearchCancel;
	EditText searchEditText;
	ViewGroup searchView;
	ViewGroup headLayout;

	private AtUserSearchAdapter searchAdapter;
	private AtUserSearchAdapter mAdapter;

	private GroupInfo groupInfo;
	private String groupId;

	/**
	 * The caller gets the selection back in onActivityResult with its own requestCode.
	 */
	public static void launch(Activity activity, GroupInfo info, int requestCode) {
		Intent it = new Intent(activity, AtUserSelectActivity.class);
		it.putExtra(TYPE_GROUP_INFO, info);
		activity.startActivityForResult(it, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at_user_select);
		ButterKnife.bind (this);
		// groupId must be set before initData starts loading members. initViews can register
		// listeners that use adapters created later in initData, because those listeners fire only
		// on later user input.
		getIntentData();
		initViews();
		initData();
	}

	private void getIntentData() {
		groupInfo = (GroupInfo) getIntent().getSerializableExtra(TYPE_GROUP_INFO);
		groupId = groupInfo.getId();
	}

	private void initViews() {
		// Runs before the text watcher is added below. If the watcher were attached, clearing the
		// text here would reach searchAdapter before initData creates it.
		resetSearchView();
		btnSearch.setVisibility(View.GONE);
		headLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.bb_all_small_merge), 0,
				getResources().getDimensionPixelSize(R.dimen.bb_all_medium_merge), 0);
		searchEditText.setHint(getResources().getString(R.string.input_friend_name2));
		btnSearchClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnSearchCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// deletes the character before the cursor
				int currentPosi = searchEditText.getSelectionStart();
				// Backspace button: with text "abc" and the cursor at 2, this removes "b". Nothing
				// is removed when the cursor is at 0.
				if (currentPosi > 0 && !TextUtils.isEmpty(searchEditText.getText().toString())) {
					searchEditText.getText().delete(currentPosi - 1, currentPosi);
				}

			}
		});
		contentLayout.setSearchView(searchEditText);
		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!searchEditText.hasFocus()) {
					searchEditText.setFocusable(true);
					searchEditText.setFocusableInTouchMode(true);
					searchEditText.requestFocus();
					KShareUtil.showSoftInputFromActivity (AtUserSelectActivity.this);
				}

				// Every tap on the field empties the search results, even if the text is
				// unchanged. The next edit fills them again.
				searchAdapter.getDataList().clear();
				searchAdapter.notifyDataSetChanged();
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text that is only whitespace counts as empty and brings back the full member
				// list.
				if (!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
					if (recyclerView.getAdapter() != searchAdapter) {
						recyclerView.setAdapter(searchAdapter);
					}
					btnSearchCancel.setVisibility(View.VISIBLE);
					doSearch(searchEditText.getText().toString().trim());
				} else {
					btnSearchCancel.setVisibility(View.GONE);
					searchAdapter.getDataList().clear();
					// Switching back to mAdapter keeps the members already loaded, so no reload is
					// needed.
					recyclerView.setAdapter(mAdapter);
					contentLayout.setCanIntercept(true);
				}

			}
		});
		recyclerView.setLoadListener(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager (layoutManager);
	}

	private void initData() {
		searchAdapter = new AtUserSearchAdapter(this, R.layout.item_at_user_select);
		searchAdapter.setOnItemClickListener(this);
		mAdapter = new AtUserSearchAdapter(this, R.layout.item_at_user_select);
		mAdapter.setOnItemClickListener(this);
		recyclerView.setAdapter(mAdapter);
		getGroupMembers();
	}

	private void resetSearchView() {
		contentLayout.setCanIntercept(true);
		searchEditText.setText ("");
		searchEditText.setFocusable(false);
		searchEditText.setFocusableInTouchMode(false);
		searchEditText.clearFocus();
	}

	@Override
	public void onLoadMore() {
		// Loads another page only while the provider reports a positive next sequence. A value of
		// zero or less stops paging.
		if (provider.getNextSeq() > 0) {
			getGroupMembers ();
		}
	}

	private void doSearch(String filter) {
		// The text watcher calls this only with non-empty trimmed text, so the else branch is a
		// fallback.
		if (!TextUtils.isEmpty(filter)) {
			provider.searchGroupMembers(groupId, filter, new IUIKitCallback<List<ContactItemBean>>() {
				@Override
				public void onSuccess(List<ContactItemBean> data) {
					if (data != null && data.size() >= 0) {
						// Each result set replaces the previous hits instead of adding to them. An
						// error empties the list.
						searchAdapter.getDataList().clear();
						searchAdapter.addAll(data);
						searchAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onError(String module, int errCode, String errMsg) {
					searchAdapter.getDataList().clear();
					searchAdapter.notifyDataSetChanged();
				}
			});

		} else {
			recyclerView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(ContactItemBean bean, int position) {
		// for the group owner, the first item is the "at all" entry
		if (position==0 && recyclerView.getAdapter() == mAdapter
				&& TextUtils.equals(TxImManager.getInstance().getTxUid(),groupInfo.getOwner())){
			Intent intent = new Intent();
			ArrayList namecardSelect = new ArrayList<>(Arrays.asList(getString(R.string.at_all)));
			intent.putStringArrayListExtra("user_namecard_select",namecardSelect);
			// A reserved id string that stands for mentioning every member, in place of a member
			// id.
			ArrayList<String> ids = new ArrayList<>(Arrays.asList("__kImSDK_MesssageAtALL__"));
			intent.putStringArrayListExtra("user_id_select",ids);
			setResult(100,intent);
		}else{
			Intent intent = new Intent();
			ArrayList namecardSelect = new ArrayList<>();
			namecardSelect.add(bean.getNickName());
			intent.putStringArrayListExtra("user_namecard_select",namecardSelect);
			ArrayList<String> ids = new ArrayList<>();
			ids.add(bean.getId());
			intent.putStringArrayListExtra("user_id_select",ids);
			// Only the single-member result copies the launching intent's extras, including the
			// group info, into the result.
			intent.putExtras(getIntent());
			setResult(100,intent);
		}
		KeyboardUtils.hideSoftInput(this);
		finish();
	}

	private void getGroupMembers() {
		// The owner's extra entry is added only while the list is empty, so onLoadMore pages do
		// not add it again.
		if (mAdapter.getDataList().isEmpty() && groupInfo != null && !TextUtils.isEmpty(groupInfo.getOwner())
				&& TextUtils.equals(TxImManager.getInstance().getTxUid(),groupInfo.getOwner())){
			ContactItemBean allBean = new ContactItemBean();
			allBean.setNickName("所有人");
			allBean.setAvatarUrl(groupInfo.getFaceUrl());
			mAdapter.getDataList().add(allBean);
			mAdapter.notifyDataSetChanged();
		}
		provider.loadGroupMembers(groupId, new IUIKitCallback<List<ContactItemBean>>() {
			@Override
			public void onSuccess(List<ContactItemBean> data) {
				if (data != null && data.size() > 0) {
					Iterator<ContactItemBean> iterator = data.iterator();
					List<String> uidList = new ArrayList<>();
					while (iterator.hasNext()){
						ContactItemBean bean = iterator.next();
						String uid = TxImManager.getAcUid(bean.getId());
						// Drops the current user from the page so they cannot pick themselves.
						if (Session.getCurrentAccount().uid.equals(uid)){
							iterator.remove();
						}
						// Collects uids missing from the shared user cache for one batch request.
						// After it finishes, the list redraws so rows can find levels in the
						// cache.
						if (!TextUtils.isEmpty(uid) && !SimpleUsersInfoObj.containsKey(uid)) {
							uidList.add(uid);
						}
					}
					mAdapter.getDataList().addAll(data);
					mAdapter.notifyDataSetChanged();
					new SimpleUsersInfoObj().requestUsersInfo(uidList, new SimpleRequestListener() {
						@Override
						public void onRequestFinished(RequestObj req) {
							super.onRequestFinished(req);
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}

			@Override
			public void onError(String module, int errCode, String errMsg) {

			}
		});
	}

	/**
	 * Same value as the literal that onItemClick passes to setResult.
	 */
	public static final int TYPE_AT_RESULT_CODE = 100;
}
