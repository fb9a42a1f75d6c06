/*
 * Shows change-face star categories as tabs in a ViewPager, lets the user search star entries by
 * title across every category in a popup grid, and passes a chosen entry to an
 * OnStarAssortmentListener once its zip is on disk. A tap from a tab page or from the search popup
 * takes the same route: if the star zip file already exists, its status becomes 2 and onSelectStar
 * fires at once; otherwise the Zip is remembered in mDownLoadZips and downloaded. Download
 * callbacks from DownloadManagerListener become DOWN_START, DOWN_OVER and DOWN_ERROR messages on
 * mHandler. The handler toggles the loading overlay in the popup when the popup is showing, or in
 * the root view otherwise. A connectivity receiver, registered from onCreateView and onResume and
 * dropped in onPause, also posts DOWN_ERROR when mobile and Wi-Fi are both disconnected.
 */
package cn.symetix.gallavia.record.changeface;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.TabPageIndicator3;

import com.golshadi.majid.core.DownloadManagerPro;
import com.golshadi.majid.report.listener.DownloadManagerListener;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.ChangeFaceList.Content.Result.Face;
import com.garretra.kshare.requestobjs.ChangeFaceList.Content.Result.Face.Zip;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StarAssortmentFragment extends Fragment implements OnClickListener, DownloadManagerListener {

    /**
     * Message codes for mHandler; DOWN_ERROR is also posted with a delay as a download timeout.
     */
    public static final int DOWN_OVER = 1000;
    public static final int DOWN_START = 1001;
    public static final int DOWN_ERROR = 1002;

    /**
     * When this argument is false, initView sets the title bar's top margin to zero.
     */
    public static final String BUNDLE_IS_TOP_MARGIN = "isUseTopMargin"; //是否距离顶部留出边距

    private ViewPager pager;
    private StarAssortmentPageAdapter mAdapter;
    private TabPageIndicator3 indicator;
    private View rootView;
    private View iv_search_cancel;
    private EditText search_edit_text;
    private TextView search_btn;

    private GridView gv_search_star;
    private SearchStarAdapter mSearchStarAdapter;

    private PopupWindow mPopupWindow;
    private View mPopupView;
    public OnStarAssortmentListener mListener;

    /**
     * Categories to show: each Face gives a tab title and its own zips list. Only newInstance and
     * upDataChangeFaceList set this, and it is never put into the arguments bundle.
     */
    private List<Face> mFaces = new ArrayList<>();
    /**
     * Results of the latest search, cleared at the start of every search; popup grid positions
     * index straight into this list.
     */
    private List<Zip> mSearchZips = new ArrayList<>();
    /**
     * Zips whose download was requested; OnDownloadCompleted finds the finished Zip by matching
     * tokenId against this list, and contains() checks keep each Zip in it once.
     */
    private List<Zip> mDownLoadZips = new ArrayList<>();
    public ChangeFaceStarBroadcastReceiver mBroadcastReceiver;
    private boolean isUseTopMargin = true;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Zip changeFaceZip = null;
            switch (msg.what) {
                case DOWN_OVER:
                    // Removes the pending 5-second DOWN_ERROR timeout posted by OnDownloadStarted,
                    // so a finished download does not also show the failure toast.
                    mHandler.removeMessages(DOWN_ERROR);
                    // The overlay is chosen by where the tap came from: popup taps dismiss the
                    // popup first, so those downloads use the root overlay.
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupView.findViewById(R.id.rl_loading).setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.rl_loading).setVisibility(View.GONE);
                    }
                    changeFaceZip = (Zip) msg.obj;
                    if (mListener != null) {
                        mListener.onSelectStar(changeFaceZip);
                    }
                    break;
                case DOWN_START:
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupView.findViewById(R.id.rl_loading).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.rl_loading).setVisibility(View.VISIBLE);
                    }
                    break;
                case DOWN_ERROR:
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupView.findViewById(R.id.rl_loading).setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.rl_loading).setVisibility(View.GONE);
                    }
                    // The toast reports a network failure and asks the user to retry.
                    ToastUtils.show(getActivity(), "网络连接失败,请重试");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The face list is kept by reference and is not saved in the arguments; only the top-margin
     * flag goes into the Bundle.
     */
    public static StarAssortmentFragment newInstance(List<ChangeFaceList.Content.Result.Face> mFaces, boolean isUseTopMargin) {
        StarAssortmentFragment mFragment = new StarAssortmentFragment();
        mFragment.mFaces = mFaces;
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_IS_TOP_MARGIN,isUseTopMargin);
        mFragment.setArguments(args);
        return mFragment;
    }

    /**
     * Replaces the categories and rebuilds the tabs through initView, which reads rootView, so
     * this must run after onCreateView.
     */
    public void upDataChangeFaceList(List<ChangeFaceList.Content.Result.Face> mFaces){
        this.mFaces = mFaces;
        initView();
    }

    public void setOnStarAssortmentListener(OnStarAssortmentListener mListener){
        this.mListener = mListener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null){
            isUseTopMargin = getArguments().getBoolean(BUNDLE_IS_TOP_MARGIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_star_assortment, container, false);
        initView();
        registerBroadcastReceiver();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView already registers the receiver for the first resume, so this registers
        // again only after onPause has cleared it.
        if (mBroadcastReceiver == null) {
            registerBroadcastReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBroadcastReceiver();
    }

    /**
     * Wires the search bar, then builds the pager only when categories exist. With an empty list,
     * it leaves the loading overlay visible and returns, so a later upDataChangeFaceList with data
     * can build the tabs.
     */
    private void initView() {
        if (!isUseTopMargin){
            View  api_actionbar = rootView.findViewById(R.id.title_layout_rel);
            // The cast requires the title bar's parent to be a LinearLayout; the margin is changed
            // in place on the existing params.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) api_actionbar.getLayoutParams();
            layoutParams.topMargin = 0;
        }
        rootView.findViewById(R.id.search_close_btn).setOnClickListener(this);
        // onClick has no case for rl_loading, so this listener only makes the overlay take taps
        // that would otherwise reach views beneath it.
        rootView.findViewById(R.id.rl_loading).setOnClickListener(this);
        search_btn = (TextView) rootView.findViewById(R.id.search_btn);
        search_btn.setOnClickListener(this);
        iv_search_cancel = rootView.findViewById(R.id.iv_search_cancel);
        search_edit_text = (EditText) rootView.findViewById(R.id.search_edit_text);
        search_edit_text.setHint("搜索你喜欢的明星吧");
        search_edit_text.addTextChangedListener(getTextWatcher());
        search_edit_text.setFocusable(true);
        search_edit_text.setFocusableInTouchMode(true);
        search_edit_text.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    search_edit_text.setHint("输入名字搜索");
                } else {
                    search_edit_text.setHint("搜索你喜欢的明星吧");
                }
            }
        });
        search_edit_text.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same search as the search button and
                // consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SearchHttp();
                    return true;
                }
                return false;
            }
        });
        if (mFaces.size() <= 0) {
            rootView.findViewById(R.id.rl_loading).setVisibility(View.VISIBLE);
            return;
        }
        rootView.findViewById(R.id.rl_loading).setVisibility(View.GONE);
        // The tab titles come from each Face's title, in list order, so index i names tab i.
        String[] CONTENT = new String[mFaces.size()];
        for (int i = 0; i < mFaces.size(); i++) {
            CONTENT[i] = mFaces.get(i).title;
        }
        mAdapter = new StarAssortmentPageAdapter(getChildFragmentManager(), mFaces, CONTENT);
        indicator = (TabPageIndicator3) rootView.findViewById(R.id.indicator);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(mAdapter);
        indicator.setViewPager(pager);
        indicator.setCurrentItem(0);
    }

    private TextWatcher getTextWatcher() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon and greys the search button; otherwise the clear
                // icon appears and empties the field when tapped.
                if (TextUtils.isEmpty(search_edit_text.getText())) {
                    iv_search_cancel.setVisibility(View.GONE);
                    search_btn.setTextColor(getResources().getColor(R.color.color_b2b2b2));
                } else {
                    iv_search_cancel.setVisibility(View.VISIBLE);
                    iv_search_cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            search_edit_text.setText("");
                        }
                    });
                    search_btn.setTextColor(getResources().getColor(R.color.white));
                }

            }
        };
    }

    /**
     * Searches only the in-memory list: it makes a trimmed, lower-cased, case-insensitive
     * substring match on each Zip title in every Face. For example, input " AB " becomes "ab" and
     * matches a title like "Abby". Every match is added to mSearchZips, and the results popup is
     * shown even when nothing matches.
     */
    private void SearchHttp() {
        // The results are cleared before the empty-input check, so an empty search leaves no stale
        // results and does not open the popup.
        mSearchZips.clear();
        KShareUtil.hideSoftInputFromActivity(getActivity());
        String searchString = search_edit_text.getText().toString().trim().toLowerCase();
        if (TextUtils.isEmpty(searchString)) {
            ToastUtils.show(getActivity(), "未曾输入搜索内容");
            return;
        }
        for (int i = 0; i < mFaces.size(); i++) {
            for (int j = 0; j < mFaces.get(i).zips.size(); j++) {
                if (mFaces.get(i).zips.get(j).title.toLowerCase().contains(searchString)) {
                    mSearchZips.add(mFaces.get(i).zips.get(j));
                }
            }
        }
        showPopup();
    }


    /**
     * 弹出PopupWindow
     */
    private void showPopup() {
        // The popup and its view are built once and reused. Its height fills the screen below the
        // title bar and status bar: for example, 1920 − 144 − 72 = 1704 px.
        if (mPopupWindow == null) {
            mPopupView = View.inflate(getActivity(), R.layout.popup_window_search_star, null);
            int height = (int) (UIUtil.getInstance().getmScreenHeight() - getResources().getDimension(R.dimen.title_layout_height) - UIUtil.getInstance().getStatusBarHeight());
            mPopupWindow = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT, height, true);
        }
        mPopupView.findViewById(R.id.rl_loading).setOnClickListener(this);
        // 设置背景色透明
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // 弹出的和隐藏的动画
        mPopupWindow.setAnimationStyle(R.style.take_photo_anim);
        // 显示弹出的位置
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // The grid adapter is recreated on every show, so addList starts from an empty adapter and
        // results from earlier searches do not pile up.
        initViewPopupWindow();
        initDataPopupWindow();
    }

    private void initViewPopupWindow() {
        gv_search_star = (GridView) mPopupView.findViewById(R.id.gv_search_star);
        gv_search_star.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mSearchStarAdapter = new SearchStarAdapter(getActivity());
        gv_search_star.setAdapter(mSearchStarAdapter);
        gv_search_star.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first means a DOWN_START triggered by this tap shows the overlay in
                // rootView, not in the closed popup.
                mPopupWindow.dismiss();
                // The path is built from the same directory and the same "<id>.zip" name that
                // downloadChangeFace gives the downloader, so a finished download is found here on
                // the next tap.
                if (fileIsExists(CommonUtil.getChangeFaceDir() + "star/" + mSearchZips.get(position).id + ".zip")) {
                    mSearchZips.get(position).status = 2;
                    if (mListener != null) {
                        mListener.onSelectStar(mSearchZips.get(position));
                    }
                } else {
                    if (!mDownLoadZips.contains(mSearchZips.get(position))) {
                        mDownLoadZips.add(mSearchZips.get(position));
                    }
                    downLoadChangeFace(mSearchZips.get(position));
                }
            }
        });
    }

    private void initDataPopupWindow() {
        // With no matches, only the no-result text is shown and the grid keeps its fresh, empty
        // adapter.
        if (mSearchZips.size() > 0) {
            mPopupView.findViewById(R.id.tv_no_result).setVisibility(View.GONE);
            mSearchStarAdapter.addList(mSearchZips);
        } else {
            mPopupView.findViewById(R.id.tv_no_result).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_close_btn:
                KShareUtil.hideSoftInputFromActivity(getActivity());
                if (mListener!=null){
                    mListener.onFinish();
                }
                break;
            case R.id.search_btn:
                SearchHttp();
                break;
        }
    }

    /**
     * Returns true whenever the path exists, including when it is a directory. Any exception from
     * File creation or exists() is reported as false.
     */
    public boolean fileIsExists(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void downLoadChangeFace(Zip pZip) {
        // A new download manager is made for each request and given this fragment as its listener,
        // so every task reports back through the callbacks below.
        DownloadManagerPro mDownloadMgr = new DownloadManagerPro(getActivity());
        File desFile = new File(CommonUtil.getChangeFaceDir(), "star");
        if (!desFile.exists()) {
            desFile.mkdirs();
        }
        mDownloadMgr.init(desFile.getAbsolutePath(), 1, this);
        int downloadToken = mDownloadMgr.addTask(pZip.id + ".zip", pZip.res, true, false);
        // Status 1 marks the Zip as downloading. The token is stored so OnDownloadCompleted can
        // match the finished task back to this Zip.
        pZip.status = 1;
        pZip.tokenId = downloadToken;
        try {
            // An IOException here is printed and reported through DOWN_ERROR.
            mDownloadMgr.startDownload(downloadToken);
        } catch (IOException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(DOWN_ERROR);
        }
    }

    @Override
    public void OnDownloadFinished(long totalTime) {

    }

    @Override
    public void OnDownloadRebuildStart(long totalTime) {

    }

    @Override
    public void OnDownloadRebuildFinished(long totalTime) {

    }

    /**
     * The callback's long argument is compared with each stored tokenId, so it is treated as the
     * finished task's token. Every matching Zip gets status 2 and its own DOWN_OVER message.
     */
    @Override
    public void OnDownloadCompleted(long totalTime) {
        for (int i = 0; i < mDownLoadZips.size(); i++) {
            if (mDownLoadZips.get(i).tokenId == totalTime) {
                mDownLoadZips.get(i).status = 2;
                Message msg = new Message();
                msg.obj = mDownLoadZips.get(i);
                msg.what = DOWN_OVER;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void connectionLost(long totalTime) {
        // A lost connection hides the overlay and shows the failure toast through the handler.
        mHandler.sendEmptyMessage(DOWN_ERROR);
    }

    @Override
    public void OnDownloadStarted(long totalTime) {
        mHandler.sendEmptyMessage(DOWN_START);
        // Timeout: unless DOWN_OVER arrives within 5000 ms and removes it, DOWN_ERROR hides the
        // overlay and toasts, even if the download is still running.
        mHandler.sendEmptyMessageDelayed(DOWN_ERROR, 5000);
    }

    @Override
    public void OnDownloadPaused(long totalTime) {

    }

    @Override
    public void onDownloadProcess(long totalTime, double process, long downloadTime) {

    }

    /**
     * Builds one page fragment per Face up front. Each page gets the whole shared list plus its
     * own index, and page taps go through the same exists-or-download path as search results.
     */
    class StarAssortmentPageAdapter extends FragmentPagerAdapter {

        private List<Face> mFaces = new ArrayList<>();
        private List<StarAssortmentPageFragment> mPageList = new ArrayList<>();
        public String[] CONTENT;

        public StarAssortmentPageAdapter(FragmentManager fm, List<Face> mFaces, String mTitle[]) {
            super(fm);
            this.mFaces = mFaces;
            this.CONTENT = mTitle;
            for (int i = 0; i < this.mFaces.size(); i++) {
                mPageList.add(StarAssortmentPageFragment.newInstance(i, this.mFaces));
            }
        }

        @Override
        public Fragment getItem(int position) {
            StarAssortmentPageFragment mFragment = mPageList.get(position);
            // The tap listener is attached here rather than in the constructor, so a page has no
            // listener until the pager first asks for it.
            mFragment.setOnStarAssortmentPageListener(new StarAssortmentPageFragment.OnStarAssortmentPageListener() {
                @Override
                public void onItemClickStar(Zip zip) {
                    if (fileIsExists(CommonUtil.getChangeFaceDir() + "star/" + zip.id + ".zip")) {
                        zip.status = 2;
                        if (mListener != null) {
                            mListener.onSelectStar(zip);
                        }
                    } else {
                        if (!mDownLoadZips.contains(zip)) {
                            mDownLoadZips.add(zip);
                        }
                        downLoadChangeFace(zip);
                    }
                }
            });
            return mFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside CONTENT, and toUpperCase changes only letters that
            // have case.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            // The page count equals the number of titles, that is, the number of Faces when the
            // adapter was built.
            return CONTENT.length;
        }

    }

    /**
     * 换脸明星列表 广播接收相关
     */
    public class ChangeFaceStarBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return;
                }

                NetworkInfo netWorkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo netWorkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // DOWN_ERROR is posted only when both network infos exist and neither is
                // connected; if either info is null, nothing is posted.
                if (netWorkInfoWifi != null && netWorkInfoMobile != null && !netWorkInfoMobile.isConnected() && !netWorkInfoWifi.isConnected()) {
                    mHandler.sendEmptyMessage(DOWN_ERROR);
                }
            }
        }
    }

    public void registerBroadcastReceiver() {
        mBroadcastReceiver = new ChangeFaceStarBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(Integer.MAX_VALUE);
        // With no attached activity the receiver is not registered, yet mBroadcastReceiver is
        // still set, so onResume will not try again until onPause clears it.
        if (getActivity() != null)
            getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public void unregisterBroadcastReceiver() {
        if (mBroadcastReceiver != null) {
            if (getActivity() != null)
                getActivity().unregisterReceiver(mBroadcastReceiver);
            // The field is cleared even when there is no activity, so a later onResume registers a
            // fresh receiver.
            mBroadcastReceiver = null;
        }
    }

    /**
     * Does the same as the close button: hides the keyboard and calls onFinish.
     */
    public void finish(){
        KShareUtil.hideSoftInputFromActivity(getActivity());
        if (mListener!=null){
            mListener.onFinish();
        }
    }
    /**
     * onSelectStar gets a Zip with status 2 whose zip is already on disk or has just finished
     * downloading. onFinish is called when the screen is closed.
     */
    public interface OnStarAssortmentListener {
        void onSelectStar(Zip zip);

        void onFinish();
    }
}
