/*
 * Hosts a zone list inside a player screen and manages a "recently looked" label floating above
 * it. The player fragment must be set before onCreate, because creation reads the starting item's
 * tid from it and hands that tid to the adapter, the tabs view and the container. initView wires
 * three pieces together. A click on the label scrolls the list through the container. A tab click
 * asks the container to recompute whether the label shows. The container's show-state callback
 * then decides the label's arrow and visibility. setIsShowing and releaseCurPlayView let the host
 * switch playback in the adapter on and off.
 */
package cn.symetix.gallavia.zone;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MultiItemAdapterForZone;
import cn.symetix.gallavia.dynamic.PlayMultiItemAdapterForZone;
import cn.symetix.gallavia.interfaces.IRecentlyLookViewShowState;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.player.list.PlayerFragment2;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import java.util.ArrayList;

public class PlayZoneFragment extends ZoneFragmentNew2{
    private static final String TAG = "PlayZoneFragment";
    private TextView recently_look_tv;
    private String initTid;
    public PlayerFragment2 playerFragment;
    private boolean isUp;

    public TextView upLoadingVw;

    @Override
    protected MultiItemAdapterForZone getAdapterMulti() {
        // Builds the play-specific adapter over an empty list; items are added later through the
        // container and the adapter.
        PlayMultiItemAdapterForZone mAdapterMulti =new PlayMultiItemAdapterForZone(new ArrayList<>(), (Activity) getContext(), mRecyclerView, false);
        mAdapterMulti.setHasStableIds(false);
        return mAdapterMulti;
    }


    /**
     * Reads initTid before super.onCreate and assigns it to the adapter after. A null
     * playerFragment at this point throws NullPointerException, so setPlayerFragment must come
     * first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initTid = playerFragment.weibo.getFanchangWeibo().tid;
        super.onCreate(savedInstanceState);
        mAdapterMulti.setRecentlyLookTid(initTid);
    }

    @Override
    protected void initView() {
        super.initView();
        recently_look_tv = (TextView) container.findViewById(R.id.recently_look_tv);
        recently_look_tv.setVisibility(View.GONE);
        recently_look_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The label does nothing when the tab and the item type disagree: the works tab
                // with a dynamic item, or the daily tab with a non-dynamic item. The show-state
                // callback hides it in those same cases.
                if (tabsView.currTab == MyZoneTabsView.TAB_ZUOPING && playerFragment.weibo.getFanchangWeibo().isDynamicWeibo()) {
                    return;
                }

                if (tabsView.currTab == MyZoneTabsView.TAB_RICHANG && !playerFragment.weibo.getFanchangWeibo().isDynamicWeibo()) {
                    return;
                }
                // Records that the label was used on this tab. The show-state callback reads these
                // per-tab tags and keeps the label hidden on that tab from then on.
                if (tabsView.currTab == MyZoneTabsView.TAB_ZUOPING) {
                    recently_look_tv.setTag(R.id.tab_zuopin_click,true);
                }
                if (tabsView.currTab == MyZoneTabsView.TAB_RICHANG) {
                    recently_look_tv.setTag(R.id.tv_tab_richang,true);
                }
                if (tabsView.currTab == MyZoneTabsView.TAB_ZHUANFA) {
                    recently_look_tv.setTag(R.id.tab_zhuanfa_click,true);
                }
                // isUp is the direction last reported by the show-state callback, so the tabs view
                // scrolls the way the arrow points.
                tabsView.onRecentlyClick(isUp);
                container.onRecentlyClick();
            }
        });

        tabsView.setInitTid(initTid);
        tabsView.addClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Only the forward and works tabs can show the label. Any other tab hides it at
                // once and skips the container's recomputation.
                if (tabsView.currTab == MyZoneTabsView.TAB_ZHUANFA || tabsView.currTab == MyZoneTabsView.TAB_ZUOPING) {
                }else {
                    recently_look_tv.setVisibility(View.GONE);
                    return;
                }
                container.processRecentlyLookIsShow();
            }
        });
        upLoadingVw = (TextView)tabsView.findViewById(R.id.uploading_vw);
        container.init(tabsView, tabsFloatView, mRecyclerView, mAdapterMulti,(LinearLayoutManager)mRecyclerView.getLayoutManager(),upLoadingVw,initTid, account.uid);

        container.setLookViewShowState(new IRecentlyLookViewShowState() {
            @Override
            public void onShowState(boolean isUp, boolean isShow) {
                // The checks run in order and the first match hides the label. Invite items hide
                // it, then the same tab/type mismatch rules as the click handler apply.
                if (playerFragment.weibo.isInvite()) {
                    recently_look_tv.setVisibility(View.GONE);
                    return;
                }
                if (tabsView.currTab == MyZoneTabsView.TAB_ZUOPING && playerFragment.weibo.getFanchangWeibo().isDynamicWeibo()) {
                    recently_look_tv.setVisibility(View.GONE);
                    return;
                }

                if (tabsView.currTab == MyZoneTabsView.TAB_RICHANG && !playerFragment.weibo.getFanchangWeibo().isDynamicWeibo()) {
                    recently_look_tv.setVisibility(View.GONE);
                    return;
                }
                // isHide starts false, so a tab whose tag was never set can still show the label.
                // Example: on the works tab after one label click, the tag is true, and the label
                // stays hidden even when isShow is true.
                boolean isHide = false;
                if (tabsView.currTab == MyZoneTabsView.TAB_ZHUANFA) {
                    Object zhuanfa = recently_look_tv.getTag(R.id.tab_zhuanfa_click);
                    if (zhuanfa != null) {
                        isHide = (boolean) zhuanfa;
                    }
                }
                if (tabsView.currTab == MyZoneTabsView.TAB_ZUOPING) {
                    Object tag = recently_look_tv.getTag(R.id.tab_zuopin_click);
                    if (tag != null) {
                        isHide = (boolean) tag;
                    }
                }
                if (tabsView.currTab == MyZoneTabsView.TAB_RICHANG) {
                    Object tag = recently_look_tv.getTag(R.id.tv_tab_richang);
                    if (tag != null) {
                        isHide = (boolean) tag;
                    }
                }
                // Saves the direction for the next label click and picks the up or down arrow icon
                // to match.
                PlayZoneFragment.this.isUp = isUp;
                recently_look_tv.setCompoundDrawablesWithIntrinsicBounds(isUp ? R.drawable.icon_up_gude: R.drawable.icon_down_gude, 0, 0, 0);
                recently_look_tv.setVisibility(isShow && !isHide ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected LinearLayoutManager getLayoutManager() {
        // Vertical scrolling of the list is allowed only while container.canScrollY() says so,
        // letting the container gate list scrolling.
        return new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return container.canScrollY();
            }
        };
    }

    /**
     * When showing, the status bar goes dark only under the light theme; when hidden, it is always
     * set non-dark.
     */
    public void setIsShowing(boolean isShowing) {
        if (isShowing) {
            ((BaseFragmentActivity)getActivity()).switchBarDark(ThemeUtils.getInstance().isLightTheme());
        }else {
            ((BaseFragmentActivity)getActivity()).switchBarDark(false);
        }
        // The instanceof check also covers a null adapter. The adapter gets the current player
        // fragment on every call, not only once.
        if (mAdapterMulti != null && mAdapterMulti instanceof PlayMultiItemAdapterForZone) {
            PlayMultiItemAdapterForZone adapter = (PlayMultiItemAdapterForZone) mAdapterMulti;
            adapter.setPlayerFragment(playerFragment);
            adapter.setShowing(isShowing);
            if (isShowing) {
                // A full rebind happens only when the screen becomes visible and no item view is
                // playing, so a view that is already playing is not rebound.
                if (!mAdapterMulti.hasViewIsPlaying()) {
                    mAdapterMulti.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks the adapter to release its current player; does nothing before the adapter exists.
     */
    public void releaseCurPlayView() {
        if (mAdapterMulti != null) {
            mAdapterMulti.releaseCurrentPlayingLttPlayer();
        }
    }

    public void setPlayerFragment(PlayerFragment2 playerFragment) {
        this.playerFragment = playerFragment;
    }
}
