/*
 * Shows a fixed list of recommendation items taken from a GuangChang passed in the launching
 * intent, with the GuangChang's title in the header. launch stores the GuangChang under the key
 * "mGuangChang", and initData reads it back under the same key before filling a
 * SimpleTuijianAdapter with its item list. Tapping a row opens that item through UIUtils, tapping
 * the title scrolls to the top, and the back button finishes the activity.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SimpleTuijianAdapter;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class UserListTuijianActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2
{
	private TextView mTitle;
	private GuangChang mGuangChang;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private SimpleTuijianAdapter mAdapter;
	public static void launch(Context c, GuangChang mGuangChang)
	{
		Intent intent = new Intent(c, UserListTuijianActivity.class);
		intent.putExtra("mGuangChang", mGuangChang);
		c.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_simplebanzou_list_v3);
		// initView must run first, because initData writes into mListView and mTitle.
		initView();
		initData();
	}
	
	protected void initView()
	{
		mTitle = (TextView) findViewById(R.id.head_title);
    	mTitle.setOnClickListener(this);
    	findViewById(R.id.head_back).setOnClickListener(this);
    	mRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
    	// Pull-up is the only gesture enabled, and both refresh callbacks end the refresh at once
    	// without loading more data.
    	mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mListView = mRefreshListView.getRefreshableView();
        
        mRefreshListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
	}
	
	protected void initData()
	{
		mGuangChang = (GuangChang) getIntent().getSerializableExtra("mGuangChang");
		mAdapter = new SimpleTuijianAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.addItem(mGuangChang.itemList);
		mTitle.setText(mGuangChang.mTitle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// List positions run one ahead of adapter indexes: position 1 opens item 0, and position 0
		// or any position past the list is ignored.
		if(position-1<0 || position-1>=mAdapter.getList().size()) return;
		GuangChang.Item item = (GuangChang.Item) mAdapter.getList().get(position-1);
		UIUtils.GuangChangItemEntry(this, item, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.head_title:
			// Scrolls only when the list has items.
			if(mAdapter.getCount()>0)mListView.setSelection(0);
			break;
		}
		
	}

	@Override
	public void onPullDownToRefresh() {
		mRefreshListView.onRefreshComplete();  
	}

	@Override
	public void onPullUpToRefresh() {
		mRefreshListView.onRefreshComplete();
	}
}
