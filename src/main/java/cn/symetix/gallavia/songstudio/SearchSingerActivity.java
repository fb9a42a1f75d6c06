/*
 * Shows a singer list handed in through the intent, loads it with SingerList.refresh, and lets the
 * user jump to singers by pinyin initial. When the request finishes, the listener maps each
 * initial to the list position where its group starts. The side index uses that map to scroll, and
 * a small letter overlay shows the current initial for one second; the overlay is added to the
 * window on resume and removed on pause. The touch, scroll and letter handlers share the isshow
 * flag on the index view: while the list is touched or scrolling, letter jumps are ignored and
 * scrolling updates the overlay instead.
 */
package cn.symetix.gallavia.songstudio;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SingerAdapter;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SingerList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.IndexWordsListView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchSingerActivity extends BaseFragmentActivity implements View.OnClickListener, IndexWordsListView.OnTouchingLetterChangedListener, View.OnTouchListener, AbsListView.OnScrollListener {
	public static final String TAG = "SearchSingerFragment";
	private SingerAdapter adapter;
	private TextView mTitle;
	private View mHeadBack;
	private ListView singerListView;
	private IndexWordsListView indexWordsView;
	public SingerList singerList;
	/**
	 * Maps each key to the position of its group's first singer; it is set by onRequestFinished
	 * and is null until then, so letter touches do nothing before loading ends.
	 */
	private Map<String, Integer> alphaIndexer;
	/**
	 * Holds a key at each group's start position and null elsewhere, so sections[position] gives
	 * the letter for a position taken from alphaIndexer.
	 */
	private String[] sections;
	private String[] indexPinyin;
	private Handler handler = new Handler();
	private OverlayThread overlayThread;// 显示首字母对话框
	private TextView overlay;// 对话框首字母textview
	private WindowManager wm;
	private ProgressLoadingDialog dialog;

	public static void launch(Context context, SingerList singerList) {
		Intent intent = new Intent(context, SearchSingerActivity.class);
		// The SingerList travels as a Serializable extra; initData reads it back under the same
		// key.
		intent.putExtra("singerlist", singerList);
		context.startActivity(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_indexsearch_list_v3);
		initView();
		initData();
	}

	public void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mHeadBack = findViewById(R.id.head_layout_back);
		mHeadBack.setOnClickListener(this);
		singerListView = (ListView) findViewById(R.id.listview_main);
		indexWordsView = (IndexWordsListView) findViewById(R.id.listview_indexword);
	}

	public void initData() {
		if (singerList == null) {
			singerList = (SingerList) getIntent().getSerializableExtra("singerlist");
		}
		if (singerList == null) {
			return;
		}
		if (!TextUtils.isEmpty(singerList.title)) {
			mTitle.setText(singerList.title);
		}
		// The listener is set before refresh so the start and finish callbacks reach this
		// activity.
		singerList.setListener(listener);
		singerList.refresh();

		adapter = new SingerAdapter(this);
		overlayThread = new OverlayThread();

		dialog = new ProgressLoadingDialog(this, "装载中...");

		singerListView.setAdapter(adapter);
		singerListView.setOnItemClickListener(adapter);
		indexWordsView.setOnTouchingLetterChangedListener(this);

		singerListView.setOnTouchListener(this);
		singerListView.setOnScrollListener(this);
	}

	@Override
	public void onResume() {
		// A new overlay view is added on every resume and onPause removes it, so the two calls
		// must stay paired.
		initOverlay();

		super.onResume();
	}

	@Override
	public void onPause() {
		wm.removeView(overlay);
		indexWordsView.isshow = false;
		super.onPause();
	}

	/**
	 * 头部控制按钮，比如返回
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_layout_back:
			finish();
			break;

		default:
			break;
		}
	}

	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// A 64dp square window that is neither focusable nor touchable, so it never takes input
		// meant for the list or the side index.
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(UIUtil.getInstance().dp2px(64), UIUtil.getInstance().dp2px(64),
				android.view.WindowManager.LayoutParams.TYPE_APPLICATION,
				android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		wm.addView(overlay, lp);
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if (alphaIndexer == null || indexWordsView == null) {
			return;
		}
		if (alphaIndexer.get(s) == null) {
			return;
		}
		// While isshow is true, letter touches are ignored. It is set while the list is touched or
		// scrolling.
		if (indexWordsView.isshow) {
			return;
		}
		// 有此key则获取位置并滚动到该位置
		int position = alphaIndexer.get(s);
		singerListView.setSelection(position);
		overlay.setText(sections[position]);
		overlay.setVisibility(View.VISIBLE);
		// Removing the pending hide before posting it again restarts the one-second delay, so
		// repeated touches keep the overlay visible until one second after the last.
		handler.removeCallbacks(overlayThread);
		// 延迟一秒后执行，让overlay为不可见
		handler.postDelayed(overlayThread, 1000);

	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// True for down and move, false once the finger lifts or the gesture is cancelled;
		// returning false lets the list still handle the touch.
		indexWordsView.isshow = event.getAction() != MotionEvent.ACTION_UP
				&& event.getAction() != MotionEvent.ACTION_CANCEL;
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (indexWordsView.isshow) {
			// The bounds check keeps getItem from being called with a position past the adapter's
			// items.
			if (firstVisibleItem < adapter.getCount()) {

				String key = ((SingerList.Singer) adapter.getItem(firstVisibleItem)).pinYinKey;

				overlay.setText(key);
				overlay.setVisibility(View.VISIBLE);

				handler.removeCallbacks(overlayThread);
				// 延迟一秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1000);
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state other than idle, including a fling after the finger lifts, keeps isshow true.
		indexWordsView.isshow = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	}

	private RequestObj.RequestListener listener = new RequestObj.RequestListener() {

		@Override
		public void onRequestStarted(RequestObj obj) {
			if (!dialog.isShowing()) {
				if (SearchSingerActivity.this != null && !SearchSingerActivity.this.isFinishing()) {
					dialog.show();
				}

			}
		}

		@Override
		public void onRequesting(RequestObj obj) {
		}

		@Override
		public void onRequestFinished(RequestObj obj) {
			if (dialog.isShowing()) {
				if (SearchSingerActivity.this != null && !SearchSingerActivity.this.isFinishing()) {
					dialog.cancel();
				}

			}
			SingerList gList = (SingerList) obj;

			Map<String, List<SingerList.Singer>> map = gList.getMap();
			// Example: groups A with 3 singers then B with 2 give A→0 and B→3, sections[0]="A" and
			// sections[3]="B", and index_num ends at 6; these offsets are used as list positions,
			// so they rely on getSingerList listing singers in the map's group order.
			alphaIndexer = new LinkedHashMap<String, Integer>();
			int MAXNUM = gList.length();
			ULog.i(TAG,"MAXNUM:"+(MAXNUM+1));

			// index_num is one-based, so index_num - 1 is the start position of the current group.
			int index_num = 1;
			sections = new String[gList.length() + 20];
			Set<Map.Entry<String, List<SingerList.Singer>>> set = map.entrySet();
			for (Iterator<Map.Entry<String, List<SingerList.Singer>>> it = set.iterator(); it.hasNext();) {
				Map.Entry<String, List<SingerList.Singer>> entry = it.next();
				ULog.d(TAG, "key: " + entry.getKey() + "; value: " + entry.getValue().size());
				alphaIndexer.put(entry.getKey(), index_num - 1);
				ULog.i(TAG,"index_num"+index_num);
				sections[index_num - 1] = entry.getKey();
				index_num = index_num + entry.getValue().size();
			}
			indexPinyin = gList.getPinYin();
			indexWordsView.setKeyWordAndRefresh(indexPinyin);
			// The full singer list goes to the adapter, and the grouped map is emptied once the
			// index has been built.
			adapter.addItem(gList.getSingerList());
			map.clear();
		}

		@Override
		public void onRequestFailed(RequestObj obj) {
			if (dialog.isShowing()) {
				if (SearchSingerActivity.this != null && !SearchSingerActivity.this.isFinishing()) {
					dialog.cancel();
				}

			}
			// On failure the dialog is cancelled and a toast shows the request's status.
			KShareUtil.showToastJsonStatus(SearchSingerActivity.this, obj);
		}

		@Override
		public void onRequestCancel(RequestObj obj) {

		}

	};

}
