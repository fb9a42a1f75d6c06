/*
 * Hosts a two-page tab screen: a follow feed and a family page, shown in a pager driven by a tab
 * indicator. The adapter creates and caches the child fragments. On each page change, the outgoing
 * page ends its analytics session and the incoming one starts one, the create button shows only on
 * page 0, and the header is restyled. Reselecting a tab refreshes that page's data. A broadcast
 * receiver lives from onCreateView to onDestroyView; it records the item now playing and
 * re-applies the remembered tab on update notices. The header colour reported through colorChange
 * is kept in mColor and reused on later page changes.
 */
package cn.symetix.gallavia.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IScrollChangeState;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragment2;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.ui.BaseFragmentTab;
import cn.symetix.gallavia.widget.TabPageIndicatorDynamic;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import tv.danmaku.ijk.media.MediaPlayerService;

/**
 * 动态模块的添加在这里
 */
public class DynamicMessageFragment extends BaseFragmentTab implements IScrollChangeState {

    private TabPageIndicatorDynamic indicator;
    public TextView create_dynamic;
    private DynamicMessageFragmentAdapter mAdapter;
    private ViewPager mPager;
    public String clubid = "";

    /**
     * Mirrors the pager's selected page: onPageSelected writes it, and onResume, the update
     * broadcast and refreshData read it.
     */
    public int position = 0; // 默认为关注
    /**
     * Last item announced by a cur_play_weibo broadcast; releaseDynamicPlayer reads it to pause
     * its first media URL if that URL is still playing.
     */
    private WeiBo mCurPlayWeiBo;

    public DynamicMessageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ULog.d(TAG, "onCreate");
        // Read once at creation, so a later change to the account's club is not reflected here.
        clubid = Session.getCurrentAccount().clubId;
        // Built before any view exists, so the adapter and the child pages it caches survive view
        // recreation; the child fragment manager nests the pages under this fragment.
        mAdapter = new DynamicMessageFragmentAdapter(getChildFragmentManager(), this);
        // Zero is the value setHeadLayou treats as the transparent-header case on page 1.
        mColor = 0;

        ULog.d(TAG, "onCreate end");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        ULog.d(TAG, "onCreateView 001");
        ULog.out("fragment create:" + this.getClass().getSimpleName());
        // Inflated with no parent, so the root's XML layout params are not resolved against a
        // parent here.
        this.container = (ViewGroup) inflater.inflate(R.layout.activity_changge, null);
        create_dynamic = (TextView) container.findViewById(R.id.create_dynamic);

        main_head = container.findViewById(R.id.main_head);

        mPager = (ViewPager) container.findViewById(R.id.pager);
        // The limit equals the page count (2), so both pages stay alive while swiping instead of
        // being torn down.
        mPager.setOffscreenPageLimit(mAdapter.getCount());

        mPager.setAdapter(mAdapter);

        indicator = (TabPageIndicatorDynamic) container.findViewById(R.id.indicator);
        indicator.setViewPager(mPager);

        indicator.setOnTabReselectedListener(new TabPageIndicatorDynamic.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                refreshData();
            }

            @Override
            public void onTabClicked(int position) {
            }
        });
        // Each new view opens on page 0; onResume later moves the indicator back to the remembered
        // position.
        mPager.setCurrentItem(0);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Starts at -1 but is always overwritten from position before it is used.
            int lastPosition = -1;

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Example: swiping from 0 to 1 sets lastPosition 0 and position 1, so page 0 ends
                // its analytics session and page 1 starts one. getItem returns the cached
                // instances, so these calls reach the live pages.
                lastPosition = position;
                position = pos;
                if (mAdapter != null) {
                    ((BaseFragment) mAdapter.getItem(lastPosition)).endUmeng();
                    ((BaseFragment) mAdapter.getItem(position)).startUmeng();
                    ((BaseFragment) mAdapter.getItem(position)).startUmengEvent();
                }
                create_dynamic.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
                // Passes false and the stored mColor so that returning to page 1 restores the
                // colour last reported through colorChange.
                setHeadLayou(false, mColor);
            }
        });
        dealWithStatusBarHolderHight();
        // Paired with the unregister in onDestroyView, one registration per view.
        registerUpdateUIReceiver(getActivity());
        // The initial page gets no onPageSelected call, so its event is started here.
        if (mAdapter != null) {
            BaseFragment baseFragment = (BaseFragment) mAdapter.getItem(mPager.getCurrentItem());
            baseFragment.startUmengEvent();
        }
        ULog.d(TAG, "onCreateView end");
        return container;
    }

    /**
     * 修复状态栏被遮挡内容
     */
    private void dealWithStatusBarHolderHight() {
        // 顶部状态栏填充区域高度。
        int statusBarHeight = UIUtil.getInstance().getStatusBarHeight();
        // Only a negative height is rejected; zero is kept as a valid height.
        if (statusBarHeight < 0) {
            // 高度无效，使用默认值
            int defaultHeight = KShareApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.status_bar_height);
            statusBarHeight = defaultHeight;
        }
        // 获取状态栏填充区域控件，设置高度属性。
        View paddingView = container.findViewById(R.id.title_layout_rl);
        // The cast below needs the title view's parent to be a RelativeLayout, or it throws
        // ClassCastException.
        ViewGroup.LayoutParams paddingViewLayoutParams = paddingView.getLayoutParams();
        ((RelativeLayout.LayoutParams) paddingViewLayoutParams).topMargin = statusBarHeight;
        paddingView.setLayoutParams(paddingViewLayoutParams);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        create_dynamic.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                CreateImageDynamicActivity.lanche(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        ULog.d(TAG, "onResume 001");
        super.onResume();

        // A one-shot application flag: when set, it jumps to page 0 and is cleared so the jump
        // happens only once.
        boolean selectWorkFragment = KShareApplication.getInstance().selectWorkFragment;
        if (selectWorkFragment) {
            mPager.setCurrentItem(0);
            KShareApplication.getInstance().selectWorkFragment = false;
        }

        if (mAdapter != null) {

            ((BaseFragment) mAdapter.getItem(mPager.getCurrentItem())).startUmeng();
            mAdapter.notifyDataSetChanged();

        }

        Session.getCurrentAccount().refresh();
        // Restores the remembered page on the indicator after the view may have been rebuilt on
        // page 0.
        indicator.setCurrentItem(position);
        ULog.d(TAG, "onResume end");
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mAdapter != null) {
            ((BaseFragment) mAdapter.getItem(mPager.getCurrentItem())).endUmeng();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ULog.out("onHiddenChanged:" + hidden);
        // Only page 0 is told about the hidden-state change.
        if (mPager.getCurrentItem() == 0) {
            ((DynamicFragmentItemTest) mAdapter.getItem(mPager.getCurrentItem())).onHiddenChanged(hidden);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterUpdateUIReceiver(getActivity());
    }

    /**
     * 播放停止动态语音
     */
    private void releaseDynamicPlayer() {
        MediaPlayerService serv = MediaPlayerService.getInstance();
        // Needs a running service, a remembered item and at least one media entry; only the first
        // entry's URL is checked.
        if (serv != null && mCurPlayWeiBo != null && mCurPlayWeiBo.mediaContent != null && mCurPlayWeiBo.mediaContent.size() > 0) {
            DynamicMediaBean mediaBean = mCurPlayWeiBo.mediaContent.get(0);
            if (PlayListContorller.getInstance().isPlaying(mediaBean.getUrl())) {
                serv.pause();
            }
        }
    }

    // to update UI.
    public void registerUpdateUIReceiver(Context context) {
        // Dropping any earlier receiver first keeps at most one registered.
        if (mUpdateUIReceiver != null) {
            unregisterUpdateUIReceiver(context);
        }
        mUpdateUIReceiver = new UpdateUIReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_notify_broadcast");
        intentFilter.addAction("cur_play_weibo");
        context.registerReceiver(mUpdateUIReceiver, intentFilter);
    }

    public void unregisterUpdateUIReceiver(Context context) {
        if (mUpdateUIReceiver != null) {
            context.unregisterReceiver(mUpdateUIReceiver);
            // Clearing the field makes a second unregister a no-op instead of a failing Context
            // call.
            mUpdateUIReceiver = null;
        }
    }

    private UpdateUIReceiver mUpdateUIReceiver;

    private class UpdateUIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the last reported item is remembered. A missing or unreadable extra sets it to null.
            if (TextUtils.equals(action, "cur_play_weibo")) {
                Object extra = null;
                try {
                    extra = intent.getSerializableExtra("cur_play_weibo");
                } catch (RuntimeException e) {
                    ULog.d(TAG, "cur_play_weibo extra unreadable");
                }
                mCurPlayWeiBo = extra instanceof WeiBo ? (WeiBo) extra : null;
            }
            else if (!TextUtils.isEmpty(action) && action.equals("update_notify_broadcast")) {
                // Re-applies the remembered page to the indicator.
                indicator.setCurrentItem(position);
            }
        }
    }

    private View container;
    private View main_head;

    @Override
    public int colorChange(boolean isList, int color) {
        setHeadLayou(isList, color);
        return color;
    }

    private int mColor;

    /**
     * Rules: when isList is true, or the current page is not 1, the themed title colour and navbar
     * are applied. On page 1 with the family fragment showing, colour 0 gives white text on a
     * transparent header and any other colour gives the themed look. On page 1 with any other
     * fragment, nothing changes.
     */
    private void setHeadLayou(boolean isList, int color) {
        // Only the first tab's text is recoloured.
        TextView v = indicator.getChildTextView(0);
        if (!isList) {
            if (mPager.getCurrentItem() == 1) {
                if (mAdapter.mContainerFragment != null && mAdapter.mContainerFragment.getmFragment() instanceof MyFarmilyFragment2) {
                    // This is the only place mColor changes, so it keeps the last colour seen on
                    // the family page.
                    mColor = color;
                    if (mColor == 0) {
                        v.setTextColor(getResources().getColor(R.color.white));
                        main_head.setBackgroundResource(R.color.transparent);
                    } else {
                        v.setTextColor(AttrsUtils.getValueOfColorStateAttr(getActivity(), R.attr.tab_head_title_color));
                        main_head.setBackground(AttrsUtils.getValueOfDrawableAttr(getActivity(), R.attr.bb_navbar_background));
                    }
                }
            } else {
                v.setTextColor(AttrsUtils.getValueOfColorStateAttr(getActivity(), R.attr.tab_head_title_color));
                main_head.setBackground(AttrsUtils.getValueOfDrawableAttr(getActivity(), R.attr.bb_navbar_background));
            }
        } else {
            v.setTextColor(AttrsUtils.getValueOfColorStateAttr(getActivity(), R.attr.tab_head_title_color));
            main_head.setBackground(AttrsUtils.getValueOfDrawableAttr(getActivity(), R.attr.bb_navbar_background));
        }

    }

    @Override
    public void refreshData() {
        // Uses the remembered position to pick the page to refresh; a page the adapter has not
        // created yet is skipped.
        if (position == 0 && mAdapter.mDynamicFragmentItem != null) {
            mAdapter.mDynamicFragmentItem.refreshData();
        } else if (position == 1 && mAdapter.mContainerFragment != null) {
            mAdapter.mContainerFragment.refreshData();
        }
    }

    public void setAdapterCurrentItemZero() {
        // The pager exists only after onCreateView, so a call before then does nothing.
        if (mPager != null) {
            mPager.setCurrentItem(0);
        }
    }
}
