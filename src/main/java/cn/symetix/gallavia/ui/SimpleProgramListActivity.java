/*
 * Runs a picker screen that loads a list of "hot" programs and returns the tapped program's title
 * to the activity that started it. mProgramList holds the full list filled by the network request,
 * mShowProgramList holds the currently filtered subset, and SimpleProgramAdapter shows rows. Each
 * change in the search field starts an UpdateProgramListTask. That task copies the full list on
 * the UI thread, filters titles by substring in the background, and puts the matches in the
 * adapter on the UI thread. onCreate must run initView before initData, because initData uses the
 * title and list views it finds.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.symetix.gallavia.R;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleProgramList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

public class SimpleProgramListActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SimpleProgramListActivity";
	/**
	 * Used both as the request code when launching and as the result code passed to setResult, so
	 * callers can check either against it.
	 */
	public static final int requestCode = 0x6c;
	private ListView  mListView;

	private EditText mSearchEdit;

	private View ll_edit_layout; // 编辑的layout

	private SimpleProgramList mProgramList;
	private SimpleProgramList mShowProgramList;
	private SimpleProgramAdapter mProgramAdapter;

	private TextView mTitle;

	private View mHeadBack;

	private View headTitleView;

	/**
	 * On a successful load the adapter is refilled with the full list, which is held by
	 * mProgramList. The ll_edit_layout check ensures initView has run. Failures and cancels change
	 * nothing, so the list stays empty.
	 */
	private SimpleRequestListener requestListen = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj result) {
			if (result instanceof SimpleProgramList) {
				SimpleProgramList obj = (SimpleProgramList) result;
				if (ll_edit_layout != null) {
					if (mProgramAdapter != null && mProgramList != null) {
						mProgramAdapter.clearItem();
						mProgramAdapter.addItem(mProgramList.getList());
					}
				}
			}
		}

		@Override
		public void onRequestFailed(RequestObj result) {

		}

		@Override
		public void onRequestCancel(RequestObj result) {

		}
	};

	/**
	 * Reads the whole trimmed field rather than the changed range, so every keystroke filters on
	 * the complete current key. AsyncTask.execute uses the default serial executor, so the tasks
	 * run in order and the last keystroke's result is applied last.
	 */
	private TextWatcher getTextWatcher() {
		return new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String key = mSearchEdit.getText().toString().trim();
				ULog.i(TAG, "key-search:" + key);
				if (key == null) {
					key = "";
				}
				new UpdateProgramListTask().execute(key);
			}
		};
	}

	/**
	 * The chosen title comes back in the "title" extra of the result Intent.
	 */
	public static void launchActivityForResult(Activity activity) {
		Intent intent = new Intent(activity, SimpleProgramListActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firends_list_v3);
		initView();
		initData();
	}

	@Override
	public void onStart() {
		super.onStart();
	} 

	protected int preContentView() {
		return R.layout.frag_simplebanzou_list_v3;
	}
	
	
	protected void initView() {
		mTitle = ((TextView) findViewById(R.id.head_title));
		mHeadBack = findViewById(R.id.head_layout_back);
		mHeadBack.setOnClickListener(this);
		headTitleView = findViewById(R.id.title_layout_rel);
		headTitleView.setOnClickListener(this);
		mListView = ((ListView) findViewById(R.id.firends_listview));
		// Any touch on the list hides the soft keyboard. Returning false leaves scrolling and item
		// clicks working.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KShareUtil.hideSoftInputFromActivity(SimpleProgramListActivity.this);
				return false;
			}
		});
		// Shows the search row and hides the separate search_input view, so the search box is the
		// one in ll_edit_layout.
		findViewById(R.id.ll_edit_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.search_input).setVisibility(View.GONE);
		findViewById(R.id.head_layout_back).setVisibility(View.VISIBLE);
		mSearchEdit = ((EditText) findViewById(R.id.search_user_edit));
		mSearchEdit.setHint(R.string.search_program_hint);
		mSearchEdit.addTextChangedListener(getTextWatcher());
		ll_edit_layout = findViewById(R.id.ll_edit_layout);
	}

	/**
	 * getHotProgram only starts the load. Rows appear when requestListen's onRequestFinished
	 * refills the adapter.
	 */
	protected void initData() {
		mProgramList = new SimpleProgramList();
		mTitle.setText("参与活动");
		mProgramList.setListener(requestListen);
		mShowProgramList = new SimpleProgramList();
		mProgramAdapter = new SimpleProgramAdapter(this);
		mListView.setAdapter(mProgramAdapter);
		mListView.setOnItemClickListener(this);
		mProgramList.getHotProgram();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_layout_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * position indexes the adapter's current (possibly filtered) items, so the returned title
	 * matches the tapped row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ULog.d(TAG, "POSITION:" + position + ",id:" + id);
		SimpleProgramList.SimpleProgram program = (SimpleProgramList.SimpleProgram) mProgramAdapter.getItem(position);
		Intent data = new Intent();
		data.putExtra("title", program.title);
		setResult(requestCode, data);
		finish();
	}

	/**
	 * Filters program titles off the UI thread. The snapshot is taken in onPreExecute, on the UI
	 * thread, so the background loop walks its own copy rather than the live list.
	 */
	private class UpdateProgramListTask extends AsyncTask<String, Void, Void> {
		private boolean mShow = false;
		private ArrayList<SimpleProgramList.SimpleProgram> mSource = null;
		private ArrayList<SimpleProgramList.SimpleProgram> mResult = new ArrayList<SimpleProgramList.SimpleProgram>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgramList != null) {
				mSource = new ArrayList<SimpleProgramList.SimpleProgram>(mProgramList.getList());
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// mShow stays false when there is no snapshot or no key; onPostExecute then leaves the
			// shown list unchanged.
			mShow = false;
			// The do/while(false) is only a block that break can leave early.
			do {
				if (mSource == null || params.length <= 0) {
					break;
				}
				String key = params[0];
				// An empty key restores the full list.
				if (TextUtils.isEmpty(key)) {
					mShow = true;
					mResult.clear();
					mResult.addAll(mSource);
					break;
				} else {
					mShow = true;
					mResult.clear();
					for (SimpleProgramList.SimpleProgram program : mSource) {
						if (TextUtils.isEmpty(program.title)) {
							continue;
						}
						// Plain case-sensitive substring match. Example: key "Run" keeps "Morning
						// Run" but not "run club". Titles that are null or empty are skipped
						// above.
						int index = program.title.indexOf(key);
						if (index > -1) {
							mResult.add(program);
						}
					}
					break;
				}
			} while (false);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread. The matches go through mShowProgramList into the adapter, and
			// notifyDataSetChanged redraws the rows.
			if (mShow) {
				mShowProgramList.clear();
				mShowProgramList.getList().addAll(mResult);
				mProgramAdapter.clearItem();
				mProgramAdapter.addItem(mShowProgramList.getList());
				mProgramAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows each program's title in a single text row, reusing row views through a holder stored
	 * in the view's tag.
	 */
	private class SimpleProgramAdapter extends ArrayListAdapter<SimpleProgramList.SimpleProgram> {

		public SimpleProgramAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			SimpleProgramList.SimpleProgram obj = (SimpleProgramList.SimpleProgram) getItem(position);
			// A recycled view without a holder tag is treated like a new row and re-inflated.
			if ((view != null) && (view.getTag() != null)) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = this.mInflater.inflate(R.layout.simple_program_item, null);
				holder = createHolder(view);
				view.setTag(holder);
			}
			holder.item.setText(obj.title);
			return view;
		}

		private SimpleProgramAdapter.ViewHolder createHolder(View view) {
			SimpleProgramAdapter.ViewHolder holder = new SimpleProgramAdapter.ViewHolder();
			holder.item = (TextView) view.findViewById(R.id.textItem);
			return holder;
		}

		class ViewHolder {
			TextView item;
		}
	}

	private String[] items = null;
}
