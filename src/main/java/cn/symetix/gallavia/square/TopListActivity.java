/*
 * Shows a ranking list loaded through a GuangChang request object taken from the launch intent.
 * launch always stores a non-null GuangChang, using a GUANGCHANG_TOP one when none is given.
 * initData still falls back to a new one titled from resources if the extra is missing. The
 * request reports to requestListen, which copies the returned items into mItems, the same list the
 * adapter was built on, and notifies the adapter. The adapter also handles row clicks. The
 * pull-to-refresh and onClick callbacks do nothing.
 */
package cn.symetix.gallavia.square;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.widget.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class TopListActivity extends BaseFragmentActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2 {
	/**
	 * A null argument becomes a default top-list request. The object is read back with
	 * getSerializableExtra, so GuangChang must be Serializable.
	 */
	public static void launch(Context c, GuangChang guangchang) {
		Intent intent = new Intent(c, TopListActivity.class);
		intent.putExtra("guangchang",
				guangchang == null ? (new GuangChang(GuangChang.GUANGCHANG_TYPE.GUANGCHANG_TOP))
						: guangchang);
		c.startActivity(intent);
	}

	private List<GuangChang.Item> mItems = new ArrayList<GuangChang.Item>();
	private ListView mListView;
	TopListAdapter mAdapter;
	private TextView mTitle;
	GuangChang mGuangChang;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isRegisterUpdateUIReceiver = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_top_list_v3);
		initView();
		initData();
		this.initBottomTab(this);
	}

	protected void initView() {
		mTitle = (TextView) findViewById(R.id.head_title);
		// Placeholder title, replaced in initData when the request carries a non-empty mTitle.
		mTitle.setText("排名");
		findViewById(R.id.head_back).setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.public_items_listview);
		mListView.setOnTouchListener(new ComScrollViewOnTouch());
		// setDividerHeight takes pixels, so the gap is 10 px whatever the screen density.
		mListView.setDividerHeight(10);
	}

	private void initData() {
		mGuangChang = (GuangChang) getIntent().getSerializableExtra(
				"guangchang");
		if (mGuangChang == null) {
			mGuangChang = new GuangChang(GuangChang.GUANGCHANG_TYPE.GUANGCHANG_TOP);
			mGuangChang.mTitle = getResources().getString(R.string.top_list);
		}
		if (mGuangChang != null) {
			if (!TextUtils.isEmpty(mGuangChang.mTitle))
				mTitle.setText(mGuangChang.mTitle);
			// The adapter holds mItems itself, so updateList must refill that list in place rather
			// than assign a new one.
			mAdapter = new TopListAdapter(this, mItems);
			mListView.setOnItemClickListener(mAdapter);
			mListView.setAdapter(mAdapter);
			mGuangChang.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
			mGuangChang.setListener(requestListen);
			// Results come back through requestListen, which was attached just before this call.
			mGuangChang.refresh();
		}
	}

	private SimpleRequestListener requestListen = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			// Finished requests of any other type are ignored.
			if (rObj instanceof GuangChang) {
				updateList((GuangChang) rObj);
			}
		}
	};

	private void updateList(GuangChang guangchang) {
		mGuangChang = guangchang;
		// mItems is refilled from this snapshot of itemList. For example, 12 returned items
		// replace whatever rows were shown.
		List<GuangChang.Item> lists = new ArrayList<GuangChang.Item>();
		lists.addAll(guangchang.itemList);

		// An empty result keeps the items already shown
		if (lists.size() > 0) {
			mItems.clear();
			for (int i = 0; i < lists.size(); i++) {
				mItems.add(lists.get(i));
			}
			// The adapter is notified only when mItems actually changed.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh() {

	}

	@Override
	public void onPullUpToRefresh() {

	}

}
