/*
 * Hosts a vertically paged list of rooms inside the home screen, wiring a pull-to-refresh layout,
 * a recycler view with its PlayerListAdapter, and a network-error view. Playback is driven through
 * doStop and doResume, which forward to the adapter's current holder and unregister or register a
 * connectivity receiver that loads the next page when the network comes back on the last item.
 * onStart resumes only when the home fragment's current tab is the JX page and the activity's
 * workspace index is 0. onLoadData and onLoadError end refreshing, swap between list and error
 * view, and preload web games. EventBus subscriptions, held from onViewCreated to onDestroyView,
 * toggle the one-key login bar and trigger refreshes.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.HomeFragment;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dialogs.LoginPrivacyDialog;
import cn.symetix.gallavia.event.JxRefreshEvent;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.player.list.PlayerSeekBar3;
import cn.symetix.gallavia.room.ListRoomGameManager;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.HomeTabsObj;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JingXuan2Fragment extends BaseFragment implements OnRefreshListener, View.OnClickListener {
    SmartRefreshLayout refresh_layout;
    public PlayerRecyclerView recycler_view;
    public PlayerListAdapter adapter;
    View root_view;
    View progress;
    /**
     * Source of the shared seek bar, touch view and current tab index; fixed at construction.
     */
    final HomeFragment home_frag;
    /**
     * Starts true; doResume sets it false and doStop sets it back to true.
     */
    public boolean is_stop = true;
    private JX2RoomFragment.NetErrorView net_err;
    public RelativeLayout one_key_login_rl;

    public JingXuan2Fragment(HomeFragment frag) {
        this.home_frag = frag;
    }

    /**
     * Null until onCreateView has built the adapter; otherwise the holder at the adapter's current
     * position, which may itself be null.
     */
    public PlayerViewHolder getCurrentPVH() {
        return adapter == null ? null : adapter.getViewHolder(adapter.getCurrentPosition());
    }

    public IJX2BaseFragment getCurrentFragment() {
        PlayerViewHolder pvh = getCurrentPVH();
        if (pvh == null) {
            return null;
        }

        return pvh.the_fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ULog.d(TAG, "setUserVisibleHint:" + isVisibleToUser);
        // The seek bar is shown only when this fragment becomes visible and the current page is a
        // player page; every other case hides it.
        if (getSeekBar() != null) {
            if (isVisibleToUser && this.getCurrentFragment() instanceof JX2PlayerFragment) {
                getSeekBar().setVisibility(View.VISIBLE);
            } else {
                getSeekBar().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ULog.d("_aaa", "_aaa myuid: " + Session.getCurrentAccount().uid);
        FragmentActivity activity = getActivity();
        // When the host is MainHostActivity and its rcv exists, this fragment is stored as
        // rcv.frag.
        if ((activity != null) && (activity instanceof MainHostActivity)) {
            MainHostActivity act = (MainHostActivity) activity;
            if (act.rcv != null)
                act.rcv.frag = this;
        }
        // The root view is inflated once and reused on later onCreateView calls, so the adapter,
        // listeners and views survive view recreation.
        if (root_view == null) {
            root_view = inflater.inflate(R.layout.jx2_fragment, null);
            progress = root_view.findViewById(R.id.progress);
            net_err = new JX2RoomFragment.NetErrorView(root_view.findViewById(R.id.empty_content), progress);
            net_err.tv_enter_room.setOnClickListener(this);

            refresh_layout = root_view.findViewById(R.id.refresh_layout);
            // Load-more is off; further pages come from PagerLayoutManager attaching the last item
            // or from the connectivity receiver.
            refresh_layout.setEnableLoadMore(false);
            refresh_layout.setOnRefreshListener(this);
            recycler_view = root_view.findViewById(R.id.recycler_view);
            adapter = new PlayerListAdapter(this, recycler_view);
            recycler_view.setAdapter(adapter);
            one_key_login_rl = root_view.findViewById(R.id.one_key_login_rl);
        }

        return root_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with the unregister in onDestroyView; EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this);
    }

    /**
     * True only when the recycler view exists and is not scrolling.
     */
    public boolean isRecycleViewIdle() {
        if (recycler_view != null && recycler_view.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            return true;
        }
        return false;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On idle, after 200 ms, the seek bar is shown if the page then current is a player page
        // and web games are preloaded around the current position; starting a drag hides the seek
        // bar.
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ULog.d(TAG, "newState==" + newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (getCurrentFragment() instanceof JX2PlayerFragment) {
                                if (home_frag.getSeekBar() != null) {
                                    home_frag.getSeekBar().setVisibility(View.VISIBLE);
                                }
                            }
                            // The delayed task can run after the view is gone, so preloading is
                            // skipped then.
                            if (getView()!=null) {
                                ListRoomGameManager.instance.preLoadWebGame(getContext(), getView().findViewById(R.id.fg_container), adapter.mCurrentPosition, adapter.rooms);
                            }
                        }
                    }, 200);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    home_frag.getSeekBar().setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is stopped here only while the JX tab is the home fragment's current tab.
        if (HomeTabsObj.getInstance().isJxPage(this.home_frag.getCurPos())) {
            doStop();
        }
    }

    public void doStop() {
        if (adapter != null) {
            PlayerViewHolder holder = adapter.mCurrentHolder;
            if (holder != null) {
                holder.doStop();
            }
        }

        is_stop = true;
        // Unregistering a receiver that is not registered throws; the exception is swallowed so
        // doStop can run more than once.
        try {
            getActivity().unregisterReceiver(recv);
        } catch (Exception e) {

        }
    }


    public void doResume() {
        if (adapter != null) {
            // An empty list triggers a full reload before the current holder resumes.
            if (adapter.getItemCount() == 0) {
                adapter.loadData(true);
            }
            PlayerViewHolder holder = adapter.mCurrentHolder;
            if (holder != null) {
                holder.doResume();
            }
        }
        // re_enter is consumed once; with items present it reschedules the page-enter task through
        // enterDelay, 250 ms later.
        if (re_enter) {
            re_enter = false;
            if (adapter.getItemCount() != 0){
                ((PagerLayoutManager) recycler_view.getLayoutManager()).enterDelay();
            }
        }
        is_stop = false;
        // Registered for connectivity changes; doStop undoes this.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(recv, filter);
        } catch (Exception e) {

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Anonymous accounts see the one-key login bar unless zhibo mode is on; signed-in accounts
        // never see it. The click listener is reassigned on each resume.
        if (Session.getSharedSession().getAccount().isAnonymous()) {
            if (!LiveRoomManager.get().is_zhibo_mode) {
                one_key_login_rl.setVisibility(View.VISIBLE);
            } else {
                one_key_login_rl.setVisibility(View.GONE);
            }
            one_key_login_rl.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    LoginPrivacyDialog dd = new LoginPrivacyDialog();
                    dd.show(getFragmentManager(), LoginPrivacyDialog.class.getSimpleName());
                }
            });
        } else {
            one_key_login_rl.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // After 100 ms, if the JX tab is current, resumes when the activity's workspace index is
        // 0, otherwise calls enableWorkspace(true) instead.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (HomeTabsObj.getInstance().isJxPage(home_frag.getCurPos())) {
                    MainHostActivity act = (MainHostActivity) getActivity();
                    if (act == null) {
                        return;
                    }
                    if (act.getWorkspaceIdx() == 0) {
                        doResume();
                    } else {
                        act.enableWorkspace(true);
                    }
                }
            }
        }, 100);
    }

    /**
     * Reacts only to connectivity changes with an active network; loads the next page only when
     * the current position is at or past the last item.
     */
    private final BroadcastReceiver recv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null != adapter && null != cm && null != cm.getActiveNetworkInfo()) {
                    // With 10 items, position 9 satisfies 9 >= 9 and loads more; position 8 does
                    // not.
                    if (adapter.mCurrentPosition >= adapter.getItemCount() - 1) {
                        adapter.loadData(false);
                    }
                }
            }
        }
    };


    public void setListView(View v) {
        if (recycler_view != null) {
            recycler_view.setListView(v);
        }
    }

    public void switchRoomListMode(boolean listmode) {
        if (adapter != null) {
            adapter.switchRoomListMode(listmode, false);
        }
    }

    /**
     * A pull reloads the list from scratch and also re-requests the home tabs.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (adapter != null) {
            adapter.loadData(true);
        }
        HomeTabsObj.getInstance().getHomeTabs();
    }

    public void stopRefrehsing() {
        if (refresh_layout != null) {
            refresh_layout.finishRefresh();
        }
    }

    /**
     * Re-enables pulling if it was disabled, then autoRefresh starts the refresh animation, which
     * leads to onRefresh.
     */
    @Override
    public void refreshData() {
        if (refresh_layout != null) {
            if (!refresh_layout.isEnableRefresh()) {
                refresh_layout.setEnableRefresh(true);
            }
            refresh_layout.autoRefresh();
        }
    }

    /**
     * Refreshing always ends; only when on is true are the progress and list hidden and the error
     * view shown.
     */
    void onLoadError(boolean on) {
        stopRefrehsing();
        if (!on) {
            return;
        }
        net_err.show(true);
        progress.setVisibility(View.GONE);
        refresh_layout.setVisibility(View.GONE);
    }

    /**
     * Restores the list and hides the error view if either was swapped out by onLoadError.
     */
    void onLoadData(boolean is_refresh) {
        stopRefrehsing();

        if (refresh_layout.getVisibility() != View.VISIBLE) {
            refresh_layout.setVisibility(View.VISIBLE);
        }

        if (net_err.isShow()) {
            net_err.show(false);
            progress.setVisibility(View.GONE);
        }

        // Posted to a later main-loop pass; a refresh clears all game managers and preloads from
        // position 0, otherwise preloading starts at the current position.
        new Handler().post(new Runnable() {
            public void run() {
                if (is_refresh) {
                    ListRoomGameManager.instance.clarAllManager();
                }
                if (getView()!=null){
                    ULog.d(TAG,"...........onLoadData");
                    ListRoomGameManager.instance.preLoadWebGame(getContext(), getView().findViewById(R.id.fg_container), is_refresh ? 0 : adapter.mCurrentPosition, adapter.rooms);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The error view's retry button shows progress and reloads from scratch.
        if (v == net_err.tv_enter_room) {
            progress.setVisibility(View.VISIBLE);
            adapter.loadData(true);
        }
    }

    /**
     * Returns null when no home fragment was given.
     */
    public PlayerSeekBar3 getSeekBar() {
        if (null == home_frag) {
            return null;
        }
        return this.home_frag.getSeekBar();
    }

    public JXProgressTouchView getTouchView() {
        if (null == home_frag) {
            return null;
        }
        return this.home_frag.getTouchView();
    }

    public View getOneKeyLoginView() {
        return one_key_login_rl;
    }

    /**
     * Mirrors onViewCreated's registration and releases the preloaded game managers.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        ListRoomGameManager.instance.clarAllManager();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomModeEvt(LiveRoomManager.JX2ZhiboModeEvt event) {
        boolean zhibo_mode = LiveRoomManager.get().is_zhibo_mode;
        if (Session.getCurrentAccount().isAnonymous()) {
            if (zhibo_mode) {
                one_key_login_rl.setVisibility(View.GONE);
            } else {
                one_key_login_rl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJxRefreshEvent(JxRefreshEvent event) {
        // refreshData runs 80 ms after the event.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                refreshData();
            }
        }, 80);
    }
    
    public static final String TAG = "JingXuan2Fragment";
    // re-enter the current page on the next resume
    public static boolean re_enter = false;
    private boolean _1st = false;
}
