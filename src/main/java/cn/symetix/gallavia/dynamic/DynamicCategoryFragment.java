/*
 * Hosts the tabbed dynamic feed: a ViewPager of feed pages under a tab strip, a pull-to-refresh
 * wrapper, two recommendation banners and a header strip of upload-progress rows. It talks to the
 * pages only through DynamicNotifyEvent on EventBus. It posts refresh, load-more and visibility
 * events tagged with the current feed type, and it handles finished, no-result, refresh-request
 * and recommendation events. A 500 ms timer drives refeshDowningTip on the handler's thread to
 * update or drop progress rows. addChildView rebuilds those rows from the upload lists on each
 * resume.
 */
package cn.symetix.gallavia.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.DynamicInfoBean;
import cn.symetix.gallavia.dynamic.event.DynamicNotifyEvent;
import cn.symetix.gallavia.event.DyTabsChangedEvent;
import cn.symetix.gallavia.main.BaseCheckLoginFragment;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.DynamicReleaseIngView;
import cn.symetix.gallavia.widget.RelativeVisiable;
import cn.symetix.gallavia.widget.SongReleaseIngView;
import cn.symetix.gallavia.widget.VideoReleaseingView;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.HomeTabsObj;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBoLiuResponse;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicCategoryFragment extends BaseCheckLoginFragment implements OnRefreshListener, OnLoadMoreListener {
    @BindView(R.id.view_holder)
    View view_holder;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refresh_layout;
    @BindView(R.id.tabLayout)
    public RoomTabLayout tabLayout;
    @BindView(R.id.vp_content)
    public ViewPager vp_content;
    @BindView(R.id.to_login_tip_text1)
    TextView to_login_tip_text1;
    @BindView(R.id.head_layout_ll)
    LinearLayout head_layout_ll;
    @BindView(R.id.tab_wrap_ll)
    LinearLayout tab_wrap_ll;

    @BindView(R.id.rl_tuijian_head)
    public RelativeVisiable rl_tuijian_head;

    @BindView(R.id.to_tuijian_view)
    public RelativeVisiable to_tuijian_view;

    @BindView(R.id.to_tuijian_close_btn)
    public View to_tuijian_close_btn;


    @BindView(R.id.head_layout_song)
    LinearLayout mHeadView;

    private static final String TAG = "DynamicCategoryFragment";
    private DynamicCategoryAdpter adapter;
    public static DynamicCategoryFragment getInstance() {
        return new DynamicCategoryFragment();
    }
    /**
     * Starts as NUll, becomes All in onCreate, then follows the selected page. Every event this
     * fragment posts carries this value.
     */
    private WeiBoLiuResponse.Type curWeiBoLiuType = WeiBoLiuResponse.Type.NUll;
    private Timer mTimer;
    /**
     * Static, so the last visibility hint is shared by every instance of this fragment.
     */
    public static boolean lastVisible = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curWeiBoLiuType = WeiBoLiuResponse.Type.All;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The event handlers touch bound views, so registration is tied to the view's lifetime and
        // paired with unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_dynamic_categroy, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already bound the views by this point, so these calls can use the
        // bound fields.
        dealWithStatusBarHolderHight();
        initView();
        ULog.d(TAG, "oncreateView");
        // timerStart does nothing if a timer already exists, so a repeated call does not add a
        // second ticker.
        timerStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        lastVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        // Posted on every hint change, even before the view exists, so the pages learn whether
        // their parent is visible.
        EventBus.getDefault().post(new DynamicNotifyEvent(curWeiBoLiuType, DynamicNotifyEvent.NotifyType.parentVisiablestate,isVisibleToUser));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Anonymous accounts never keep the no-data recommendation banner on resume.
        if(Session.getCurrentAccount().isAnonymous()){
            to_tuijian_view.setVisibility(View.GONE);
        }
        // Runs on every resume. The actual rebuild happens one second later on the handler.
        addChildView();
    }

    private void initView(){
        to_login_tip_text1.setText("查看关注好友发歌动态");
        refresh_layout.setOnRefreshListener(this);
        refresh_layout.setOnLoadMoreListener(this);

        // The child fragment manager makes the pages children of this fragment.
        adapter = new DynamicCategoryAdpter(getChildFragmentManager());
        vp_content.setAdapter(adapter);
        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshContentType(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setViewPager(vp_content);

        // This listener and the next one mirror each other. The tab strip's top margin is 0 when
        // either banner is visible and 8dp when both are hidden. For example, if this header
        // becomes GONE while to_tuijian_view is VISIBLE, the margin stays 0.
        rl_tuijian_head.setListenerForVisibility(new RelativeVisiable.IListenerForVisibility() {
            @Override
            public void onVisibility(int visiable) {
                LinearLayout.MarginLayoutParams mlp = (LinearLayout.MarginLayoutParams)tab_wrap_ll.getLayoutParams();
                if(visiable == View.VISIBLE || to_tuijian_view.getVisibility()==View.VISIBLE) {
                    mlp.topMargin = UIUtil.getInstance().dp2px(0.0F);
                }else{
                    mlp.topMargin = UIUtil.getInstance().dp2px(8.0F);
                }
                tab_wrap_ll.setLayoutParams(mlp);
            }
        });

        to_tuijian_view.setListenerForVisibility(new RelativeVisiable.IListenerForVisibility() {
            @Override
            public void onVisibility(int visiable) {
                LinearLayout.MarginLayoutParams mlp = (LinearLayout.MarginLayoutParams)tab_wrap_ll.getLayoutParams();
                if(visiable == View.VISIBLE || rl_tuijian_head.getVisibility()==View.VISIBLE) {
                    mlp.topMargin = UIUtil.getInstance().dp2px(0.0F);
                }else{
                    mlp.topMargin = UIUtil.getInstance().dp2px(8.0F);
                }
                tab_wrap_ll.setLayoutParams(mlp);
            }
        });
    }



    private void dealWithStatusBarHolderHight(){
        int statusbarHeight = UIUtil.getInstance().getStatusBarHeight();
        // A negative height from UIUtil is treated as unknown and replaced by the
        // status_bar_height dimension.
        if(statusbarHeight < 0){
            statusbarHeight = KShareApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_holder.getLayoutParams();
        layoutParams.topMargin = statusbarHeight;
        view_holder.setLayoutParams(layoutParams);
    }

    private void refreshContentType(int position){
        Context context = getContext();
        // Returns early when the fragment is detached, because the preference store needs a
        // context.
        if(context == null){
            return;
        }
        curWeiBoLiuType = DynamicCategoryAdpter.getWeiBoType(position);
        // Saves the type first, then tells the host activity to read it. Both instanceof checks
        // run, so either host activity type gets the update.
        ISp.BaseSp.getSp(getContext(), TempSp.class).setDynimicContentType(curWeiBoLiuType);
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity!= null){
            if(fragmentActivity instanceof  MainTabHostActivity){
                ((MainTabHostActivity) fragmentActivity).updateDynimacContentType();
            }
            if(fragmentActivity instanceof MainHostActivity){
                ((MainHostActivity) fragmentActivity).updateDynimacContentType();
            }
        }
    }
    public void onClick(View view){
        // The binding routes only the recommendation header here. A tap sends a broadcast with
        // action jump_main_page_jingxuan.
        if(view.getId() == R.id.rl_tuijian_head){
            Intent intent = new Intent("jump_main_page_jingxuan");
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer must stop with the view, because its ticks reach refeshDowningTip, which walks
        // mHeadView.
        timerStop();
        // Also drops any pending addChildView or refreshData runnables.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    private boolean hasTuiJianClose = false;
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void showGoJingxuanTip(DynamicNotifyEvent notifyEvent){
        // Ignores events for other feed types, such as the recommendation types that showNoDataTip
        // handles.
        if(WeiBoLiuResponse.Type.All != notifyEvent.requestType &&
                WeiBoLiuResponse.Type.Friend != notifyEvent.requestType &&
                WeiBoLiuResponse.Type.Dynamic != notifyEvent.requestType &&
                WeiBoLiuResponse.Type.HongBao != notifyEvent.requestType){
            return;
        }
        if(DynamicNotifyEvent.NotifyType.isGoJingXun == notifyEvent.notifyType){
            if(notifyEvent.isHasMoreDynamic()){//有发更多歌曲
                rl_tuijian_head.setVisibility(View.GONE);
            }else{
                rl_tuijian_head.setVisibility(View.VISIBLE);
            }
        }

        // Padding is recomputed for every event of these four types, even when the banner did not
        // change.
        setHeadLayoutLLPadding();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void showNoDataTip(DynamicNotifyEvent notifyEvent){
        if(notifyEvent.notifyType != DynamicNotifyEvent.NotifyType.noResult){
            return;
        }
        // Only no-result events for the two recommendation types show this banner. Once the user
        // closes it, hasTuiJianClose keeps it hidden for the rest of this instance.
        if(notifyEvent.requestType == WeiBoLiuResponse.Type.Recomment ||
                notifyEvent.requestType == WeiBoLiuResponse.Type.RECEMTEWS){
            if(!hasTuiJianClose){
                to_tuijian_view.setVisibility(View.VISIBLE);
                // Each matching event sets a fresh listener, which replaces the previous one.
                to_tuijian_close_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        to_tuijian_view.setVisibility(View.GONE);
                        hasTuiJianClose = true;
                    }
                });
            }else{
                to_tuijian_view.setVisibility(View.GONE);
            }


        }

        setHeadLayoutLLPadding();
    }

    /**
     * 判断推荐 有推荐内容 和有发歌正在上传的view
     */
    private void setHeadLayoutLLPadding(){
        int dp8 = UIUtil.getInstance().dp2px(8.0F);
        // Bottom padding is 8dp only when a banner is visible and the strip has rows. For example,
        // a visible banner with two upload rows gives 8dp, and a visible banner with no rows gives
        // 0.
        boolean needPadding8 = to_tuijian_view.getVisibility()==View.VISIBLE||rl_tuijian_head.getVisibility()==View.VISIBLE;
        if(needPadding8){
            if(mHeadView.getChildCount() > 0){
                mHeadView.setPadding(0,0,0, dp8);
            }else{
                mHeadView.setPadding(0,0,0, 0);
            }
        }else{
            mHeadView.setPadding(0,0,0, 0);
        }
    }

    /**
     * A Handler built without a Looper uses the looper of the thread that constructs the fragment.
     * Message 0 from the timer thread therefore runs refeshDowningTip there.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                refeshDowningTip();
            }
        }
    };

    private void timerStart() {
        if(mTimer == null){
            mTimer = new Timer();
            // Fires at once, then every 500 ms on the Timer's own thread. The task only posts a
            // message and does no view work itself.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    ULog.d(TAG, "mTimer run");
                    // mHandler is nulled in onDestroy, and the timer thread may still tick after
                    // that, hence this check.
                    if(mHandler != null) {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }, 0, 500);
        }
    }
    private void timerStop() {
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }

        ULog.d(TAG, "mTimer timer stop");
    }

    public void refeshDowningTip(){
        // Rows are collected and removed after the loop, so child indices do not shift during
        // iteration.
        List<View> removes = new ArrayList<>();
        for (int i = 0; i < mHeadView.getChildCount(); i++) {
            // The cast requires every header child to be a DynamicReleaseIngView. addChildView
            // adds only the song and video subclasses.
            DynamicReleaseIngView child = (DynamicReleaseIngView) mHeadView.getChildAt(i);
            if(child instanceof SongReleaseIngView) {
                // Looks up the live upload record by the uid of the song the row shows.
                Song song_but = Channel.getUploadSong(((Song)child.getmObj()).uid);

                if(song_but != null && song_but.isTip == true){
                    // A finished song stays visible for 3 s after uploadedTime, then its row is
                    // removed and a feed refresh is posted. For example, uploadedTime 10000 and
                    // now 13500 give 3500 > 3000, so the row is removed.
                    if(song_but.uploadedTime > 0 && System.currentTimeMillis()-song_but.uploadedTime > 3000){
                        removes.add(child);
                        EventBus.getDefault().post(new DynamicNotifyEvent(curWeiBoLiuType, DynamicNotifyEvent.NotifyType.refresh));
                    }else{
                        child.upViewData(song_but);
                    }
                }else{
                    // A row whose song is no longer found, or no longer flagged isTip, is removed
                    // on the next tick.
                    removes.add(child);
                }

            }else if(child instanceof VideoReleaseingView) {
                DynamicInfoBean infoBean = (DynamicInfoBean)child.getmObj();

                // A null bean also enters this branch. There the row is kept and updated unless
                // the view's own uploaded time is more than 3 s old.
                if(infoBean==null || infoBean.isTip == true || infoBean.getUpLoadStatus()== 6 || infoBean.getUpLoadStatus()== 5){
                    long uploadTime = ((VideoReleaseingView) child).getUploadedTime();
                    long curTime = System.currentTimeMillis();
                    long diffTime = curTime - uploadTime;
                    if(uploadTime > 0 && diffTime > 3000){
                        removes.add(child);
                        EventBus.getDefault().post(new DynamicNotifyEvent(curWeiBoLiuType, DynamicNotifyEvent.NotifyType.refresh));
                    }else{
                        child.upViewData(infoBean);
                    }
                }else{

                    removes.add(child);
                }
            }
        }
        if(removes.size() > 0){
            for (View view : removes) {
                mHeadView.removeView(view);
            }
        }
    }
    private void addChildView(){
        // Clearing the strip before re-adding rows means repeated resumes do not duplicate rows.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHeadView.removeAllViews();
                if(Session.getCurrentAccount().isAnonymous()){
                    return;
                }
                try{
                    List<Song> songs = Channel.getUploadSongs();
                    for (Song song : songs) {
                        // Only songs flagged isTip that are loading or paused get a row.
                        if(song.isTip && (song.isLoading() || song.isPaused())){
                            SongReleaseIngView songReleaseIngView = new SongReleaseIngView(getActivity());
                            songReleaseIngView.upViewData(song);
                            mHeadView.addView(songReleaseIngView);
                        }
                    }

                    List<DynamicInfoBean> infoBeans = Channel.getDyanmicReleaseObgs();
                    for (DynamicInfoBean infoBean : infoBeans) {
                        // Video entries use the same test that refeshDowningTip applies to keep a
                        // row alive.
                        if(infoBean.isTip || infoBean.getUpLoadStatus()== 6 || infoBean.getUpLoadStatus()== 5){
                            VideoReleaseingView videoReleaseingView = new VideoReleaseingView(getActivity());
                            videoReleaseingView.upViewData(infoBean);
                            mHeadView.addView(videoReleaseingView);
                        }
                    }

                    setHeadLayoutLLPadding();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the handler here is why the timer task and refreshData need a handler that is
        // still present.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if(mHeadView != null){
            mHeadView.removeAllViews();
            mHeadView = null;
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void requestFinished(DynamicNotifyEvent notifyEvent){
        if(DynamicNotifyEvent.NotifyType.reuestFinished == notifyEvent.notifyType){
            // Both calls run, so whichever of refresh or load-more is active gets closed.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void requestRefresh(DynamicNotifyEvent notifyEvent){
        if(DynamicNotifyEvent.NotifyType.requestRefresh == notifyEvent.notifyType){
            refreshData();
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Only posts load-more for the current feed type. This fragment does no loading itself.
        EventBus.getDefault().post(new DynamicNotifyEvent(curWeiBoLiuType, DynamicNotifyEvent.NotifyType.loadmore));
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        EventBus.getDefault().post(new DynamicNotifyEvent(curWeiBoLiuType, DynamicNotifyEvent.NotifyType.refresh));
        // A pull-to-refresh also calls getHomeTabs on the shared tab object, besides asking the
        // pages to refresh.
        HomeTabsObj.getInstance().getHomeTabs();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // After 500 ms, autoRefresh starts the refresh animation, and onRefresh runs through the
        // listener set in initView. refresh_layout is checked because the binding may be gone by
        // then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(refresh_layout!= null)
                    refresh_layout.autoRefresh();
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabsChangedEvent(DyTabsChangedEvent event){
        // The event can arrive before initView has created the adapter, or after the views are
        // released.
        if(vp_content == null || adapter == null || tabLayout == null){
            return;
        }
        // The tab strip is refreshed before the adapter, so both read the same updated tab list.
        tabLayout.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }
}
