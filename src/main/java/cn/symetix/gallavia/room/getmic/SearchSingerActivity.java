/*
 * Shows a list of singers grouped by pinyin initial, with a side letter index and a floating
 * overlay that displays the current letter. The SingerList comes from saved state or the launch
 * intent; initData attaches a request listener and refreshes it, and onRequestFinished builds the
 * letter-to-position map, fills the index bar and hands the singers to the adapter. Touching a
 * letter jumps the list and shows the overlay for one second; scrolling by hand updates the
 * overlay from the first visible singer instead. The shared flag indexWordsView.isshow, set by
 * onTouch and onScrollStateChanged, decides which of those two paths is active. The overlay window
 * is added in onResume and removed in onPause, so the two calls stay paired per visible period.
 */
package cn.symetix.gallavia.room.getmic;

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
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.IndexWordsListView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchSingerActivity extends BaseFragmentActivity implements View.OnClickListener,
        IndexWordsListView.OnTouchingLetterChangedListener,
        View.OnTouchListener, AbsListView.OnScrollListener {
    public final static String TAG = "SearchSingerFragment";

    private TextView mTitle;
    private View mHeadBack;

    private ListView singerListView;
    private SingerAdapter adapter;
    private IndexWordsListView indexWordsView;
    /**
     * Indexed by list position: each group's key is stored at the position where that group
     * starts.
     */
    private String[] sections;// 存放存在的汉语拼音首字母
    /**
     * Posts overlayThread to hide the overlay after a delay; reposts replace pending ones.
     */
    private Handler handler = new Handler();
    private OverlayThread overlayThread; // 隐藏首字母提示框
    /**
     * Filled in map order, so letters keep the order in which the request returned them.
     */
    private Map<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private TextView overlay; // 对话框首字母textview
    private WindowManager wm;
    private String[] indexPinyin;
    private ProgressLoadingDialog dialog;

    /**
     * Saved under "singer_list" in onSaveInstanceState and restored in onCreate.
     */
    public SingerList singerList;

    private RequestObj.RequestListener listener = new RequestObj.RequestListener() {
        @Override
        public void onRequestStarted(RequestObj req) {

            // Shows the loading dialog unless it is already up or the activity is finishing.
            if (!dialog.isShowing() && SearchSingerActivity.this != null && !SearchSingerActivity.this.isFinishing())
                dialog.show();
        }

        @Override
        public void onRequesting(RequestObj req) {

        }

        @Override
        public void onRequestFinished(RequestObj req) {
            if (dialog.isShowing() && SearchSingerActivity.this != null && !SearchSingerActivity.this.isFinishing())
                dialog.cancel();
            // The finished request is the SingerList this listener was attached to in initData.
            SingerList list = (SingerList) req;

            Map<String, List<SingerList.Singer>> singerMap = list.getMap();
            alphaIndexer = new LinkedHashMap<String, Integer>();// 有序哈希表
            // Walks the groups keeping a running start position. For example, groups A with 3
            // singers and B with 2 give A to 0 and sections[0] "A", then index_num becomes 4, so B
            // maps to 3 and sections[3] is "B".
            int index_num = 1;
            // Only written to the log.
            int MAXNUM = list.length() + 1;
            ULog.i("SearchSingerFragment", "MAXNUM:" + MAXNUM);
            // Sized at the list length plus 20 slots because group start positions are used as
            // indexes.
            sections = new String[list.length() + 20];
            for (Map.Entry<String, List<SingerList.Singer>> entry : singerMap.entrySet()) {
                ULog.d("SearchSingerFragment", "key: " + entry.getKey() + "; value: "
                        + entry.getValue().size());
                alphaIndexer.put(entry.getKey(), index_num - 1);
                ULog.i("SearchSingerFragment", "index_num" + index_num);
                sections[index_num - 1] = entry.getKey();
                index_num += (entry.getValue().size());
            }
            indexPinyin = list.getPinYin();
            indexWordsView.setKeyWordAndRefresh(indexPinyin);
            // Adds the flat singer list, in the same order the start positions above were counted
            // against.
            adapter.addItem(list.getSingerList());
            // Empties the map once its keys and positions have been copied into alphaIndexer and
            // sections.
            singerMap.clear();
        }

        @Override
        public void onRequestFailed(RequestObj req) {
            if (dialog.isShowing() && SearchSingerActivity.this != null && !SearchSingerActivity.this.isFinishing())
                dialog.cancel();

            // Shows the request's status as a toast.
            KShareUtil.showToastJsonStatus(SearchSingerActivity.this, req);
        }

        @Override
        public void onRequestCancel(RequestObj req) {
        }
    };

    public static void launch(Context cxt, SingerList singerlist) {
        Intent intent = new Intent(cxt, SearchSingerActivity.class);
        // The extra key "singerlist" is the one read back in onCreate and initData.
        intent.putExtra("singerlist", singerlist);
        cxt.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (singerList != null)
            outState.putSerializable("singer_list", singerList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list is restored before super.onCreate so initData, called below, already has it;
        // saved state takes priority over the intent.
        if (singerList == null) {
            if (savedInstanceState != null) {
                singerList = (SingerList) savedInstanceState.get("singer_list");
            } else {
                singerList = (SingerList) getIntent().getSerializableExtra("singerlist");
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_indexsearch_list_v3);
        initView();
        initData();
    }


    public void initView() {

        mTitle = (TextView) findViewById(R.id.topTvTitle);
        mHeadBack = findViewById(R.id.top_back);
        mHeadBack.setOnClickListener(this);

        singerListView = (ListView) findViewById(R.id.listview_main);
        indexWordsView = (IndexWordsListView) findViewById(R.id.listview_indexword);

    }

    public void initData() {
        // Falls back to the intent once more; if still null, the method returns before the
        // adapter, dialog and listeners are set up.
        if (singerList == null)
            singerList = (SingerList) getIntent().getSerializableExtra("singerlist");
        if (singerList == null)
            return;
        if (!TextUtils.isEmpty(singerList.title))
            mTitle.setText(singerList.title);
        singerList.setListener(listener);
        // The request result arrives through listener, which fills the adapter and index.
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
        // Adds a new overlay window each time the activity resumes; onPause removes it.
        initOverlay();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Removes the overlay added in onResume and clears isshow so letter touches work again on
        // return.
        wm.removeView(overlay);
        indexWordsView.isshow = false;
        super.onPause();
    }

    /**
     * Hides the overlay; posted with a one-second delay after each letter or scroll change.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }

    // 初始化汉语拼音首字母弹出提示框
    private void initOverlay() {
        // Builds the overlay letter popup as an application window that is neither focusable nor
        // touchable, so touches pass through to the list beneath. It starts invisible and is shown
        // only by letter touches or scrolling.
        LayoutInflater inflater = LayoutInflater.from(this);
        overlay = (TextView) inflater.inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(overlay, lp);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Letters without a group in alphaIndexer are ignored, as are touches before the request
        // has finished.
        if (alphaIndexer != null && indexWordsView != null && alphaIndexer.get(s) != null) {
            // isshow is set while the list is touched or scrolling. While it is set, letter
            // touches do not move the list.
            if (!indexWordsView.isshow) {
                int position = alphaIndexer.get(s);
                singerListView.setSelection(position);
                // sections is indexed by the same start position, so it yields the touched group's
                // key.
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide before reposting keeps the overlay up for one second
                // after the last change.
                handler.removeCallbacks(overlayThread);
                // 延迟一秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1000);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // isshow is true while a finger is down on the list and false after UP or CANCEL;
        // returning false lets the list still handle the touch.
        indexWordsView.isshow = event.getAction() != MotionEvent.ACTION_UP
                && event.getAction() != MotionEvent.ACTION_CANCEL;
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Only a touch-driven scroll updates the overlay; a jump made by setSelection leaves
        // isshow false and skips this.
        if (indexWordsView.isshow) {
            // Guards the adapter lookup against a first visible index past its items.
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
        // Any scroll state other than idle, including a fling after the finger lifts, keeps isshow
        // set.
        indexWordsView.isshow = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }
}
