/*
 * Hosts a two-page picker for adding items to a song list. Page 0 is ZuoPinFragment and page 1 is
 * DailySelfFragment. Each page reports its selected count and total size back through
 * IUpdataSongListCallback, and this fragment keeps the select-all label, tab titles and add count
 * in step. onCreate puts the slid argument into mSongList and calls getSongListPrePage. addTo
 * combines both pages' selections with the song list's existing tids, sends updateSongList, and
 * finishes the activity on success.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IOfferId;
import cn.symetix.gallavia.interfaces.IUpdataSongListCallback;
import cn.symetix.gallavia.songlist.util.SongListUtil;
import cn.symetix.gallavia.widget.TabPageIndicatorCollection;

import com.gallavia.douyin.ui.adapter.OnPageChangeListenerAdapter;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加到收藏
 */

public class AddToCollectionFragment extends BaseFragment implements IUpdataSongListCallback {

    /**
     * Assigned by the view binding in onViewCreated and set back to null on unbind.
     */
    TextView head_left;
    ViewPager viewPager;
    TabPageIndicatorCollection indicator;
    RelativeLayout rl_add;
    TextView tv_add_count;
    /**
     * Not filled from the arguments, which go only into mSongList.slid. Pages created by MyAdapter
     * get whatever value this field holds at that moment.
     */
    public String slid;
    private ProgressLoadingDialog dialog;
    private MyAdapter myAdapter;
    private SongList mSongList = new SongList();
    /**
     * The latest selected count for each page; updateAddCount shows their sum.
     */
    private int selectNum0;
    private int selectNum1;

    public static AddToCollectionFragment getInstance(String slid) {
        AddToCollectionFragment addToCollectionFragment = new AddToCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("slid", slid);
        addToCollectionFragment.setArguments(bundle);
        return addToCollectionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments, as set by getInstance; without them getArguments returns null and
        // this line throws.
        mSongList.slid = getArguments().getString("slid");
        mSongList.getSongListPrePage(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_add_to_collection, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        myAdapter = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(myAdapter);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new OnPageChangeListenerAdapter(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Tells the newly shown page its position through IOfferId.changePage.
                IOfferId curIOfferId = getCurIOffid(position);
                curIOfferId.changePage(position);
            }
        });
    }

    public IOfferId getCurIOffid(int position){
        // Returns the page cached in MyAdapter, creating it if needed. Both page classes must
        // implement IOfferId for this cast, and any position other than 0 or 1 yields null.
        return (IOfferId) myAdapter.getItem(position);
    }

    public void selectOrUnselectAll(){
        // Affects only the page currently visible.
        getCurIOffid(viewPager.getCurrentItem()).onSelectAll();
    }

    public void addTo(){
        showProgressDialog(getString(R.string.songlist_add_now));
        // Both pages are read even if one was never shown, because getItem creates any missing
        // page on demand.
        IOfferId curIOfferId0 = getCurIOffid(0);
        IOfferId curIOfferId1 = getCurIOffid(1);
        List<WeiBo> selectList = SongListUtil.getSelectList(curIOfferId0.getAdapterData());
        List<WeiBo> selectList1 = SongListUtil.getSelectList(curIOfferId1.getAdapterData());
        ArrayList<WeiBo> items = new ArrayList<>();
        if (selectList != null && selectList.size() > 0)items.addAll(selectList);
        if (selectList1 != null && selectList1.size() > 0)items.addAll(selectList1);
        // songsArr is built from the song list's existing tids plus the selected items. songs is
        // its string form.
        mSongList.songsArr = SongListUtil.addSelectListToAnotherList2(getContext(), mSongList.songCollectList.tids,
                    items);
        mSongList.songs = SongListUtil.convertListToString(mSongList.songsArr);
        ULog.out("SongList.songs:" + mSongList.songs);
        mSongList.updateSongList();
        // On success the activity finishes, unless the fragment has already lost its activity. On
        // failure the request's status is shown as a toast, and in both cases the progress dialog
        // is dismissed.
        mSongList.setListener(new SimpleRequestListener() {
           @Override
           public void onRequestFinished(RequestObj request) {
               super.onRequestFinished(request);
               if (getActivity() == null) return;
               ToastUtil.showShort(getString(R.string.songlist_add_success));
               getActivity().finish();
               dismissProgressDialog();
           }

           @Override
           public void onRequestFailed(RequestObj request) {
               KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), request);
               dismissProgressDialog();
           }
        });
    }

    public void goBack(){
        getActivity().finish();
    }

    @Override
    public void updateAddCount(int currentCount, int klayoutId) {
        // The header shows the deselect-all label only when the report comes from the visible page
        // and every item on it is selected. For example, on page 0 with 5 items, (5, 0) shows it
        // and (3, 0) shows the select-all label.
        int currentItem = viewPager.getCurrentItem();
        int adapterItemCount = getCurIOffid(currentItem).getAdapterData().size();
        if(currentItem == klayoutId && adapterItemCount == currentCount){
            head_left.setText("取消全选");
        }else{
            head_left.setText("全选");
        }

        // Any klayoutId other than 0 counts as page 1. With selectNum0 = 2 and selectNum1 = 3, the
        // add text is formatted with 5.
        if(klayoutId == 0){
            selectNum0 = currentCount;
        }else{
            selectNum1 = currentCount;
        }
        int i = selectNum0 + selectNum1;
        tv_add_count.setText(String.format(getResources().getString(R.string.add_to_songlist),i));
    }

    @Override
    public void dataTotalNum(int totalSize, int klayoutId) {
        if(klayoutId == 0){
            // The tab title becomes a fixed label plus the page's total item count.
            indicator.getChildTextView(klayoutId).setText("作品 "+totalSize);
        }else{
            indicator.getChildTextView(klayoutId).setText("日常动态 "+totalSize);
        }
    }

    public class MyAdapter extends FragmentPagerAdapter {

        /**
         * The titles also fix the page count at two.
         */
        private String[] mTitles = {"作品", "日常动态"};

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Cached so that getItem returns the same instances each time, which getCurIOffid and
         * addTo rely on to read selections.
         */
        private ZuoPinFragment zuoPinFragment;
        private DailySelfFragment dailySelfFragment;
        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    if(zuoPinFragment == null){
                        zuoPinFragment = new ZuoPinFragment();
                        // slid and the callback are set only when the page is first created; later
                        // changes to slid do not reach an existing page.
                        zuoPinFragment.mSongList.slid = slid;
                        zuoPinFragment.setCallback(AddToCollectionFragment.this);
                    }
                    return zuoPinFragment;
                case 1:
                    if(dailySelfFragment == null){
                        dailySelfFragment = new DailySelfFragment();
                        dailySelfFragment.mSongList.slid = slid;
                        dailySelfFragment.setCallback(AddToCollectionFragment.this);
                    }
                    return dailySelfFragment;
                default:
                    break;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }
    }

    private void showProgressDialog(String title) {
        // An existing dialog is reused and only its title is updated.
        if(dialog==null)dialog = new ProgressLoadingDialog(getContext(),title);
        else dialog.setTitle(title);
        dialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (dialog != null) {
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
}
