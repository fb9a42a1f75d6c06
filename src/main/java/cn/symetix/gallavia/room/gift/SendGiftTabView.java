/*
 * Shows one tab's gifts as a vertical layout that holds an inflated pager and a page indicator,
 * and splits the gifts across pages with SendGiftPagerAdapter. Callers set the parent dialog and
 * the start position first, then call setGiftList, which builds the adapter from those stored
 * values. setGiftList also sizes the indicator to the adapter's page count and jumps to the start
 * position. A page-change listener moves the indicator along with swipes. notifyData refreshes the
 * grids of the pages that the pager currently holds as children.
 */
package cn.symetix.gallavia.room.gift;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.RoomGiftAdapter;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog.TabType;

import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.FlowIndicator;

import java.util.List;

public class SendGiftTabView extends LinearLayout {
    private ViewPager mViewPager;
    private FlowIndicator mFlowIndicator;
    private List<Gift> mGiftList;
    // 标识符
    private TabType tabType;
    private int initCurPosi = 0;
    private SendGiftBottomDialog sendGiftBottomDialog;

    private SendGiftPagerAdapter sendGiftPagerAdapter;

    public SendGiftTabView(Context context, TabType tabType) {
        super(context);
        this.tabType = tabType;
        // The context is cast to Activity, so creating this view from any other kind of context
        // throws ClassCastException.
        this.activity = (Activity) context;
        // initView runs after activity is assigned, because the inflation inside it goes through
        // that activity.
        initView();
    }

    private Activity activity;

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // With this view passed as the root, the layout's contents are attached under this
        // LinearLayout, and the lookups below find the inflated children.
        View view = LayoutInflater.from(activity).inflate(
                R.layout.fragment_send_gift, this);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mFlowIndicator = (FlowIndicator) view
                .findViewById(R.id.flow_indicator);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Only selection changes move the indicator, so it stays on the previous page
                // during a drag.
                mFlowIndicator.setSeletion(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * Each call builds a fresh adapter, so the parent dialog, tab type and start position must
     * already be set when this runs.
     */
    public void setGiftList(List<Gift> _giftList) {
        mGiftList = _giftList;
        initData();
    }

    public void setParentView(SendGiftBottomDialog _parentView) {
        sendGiftBottomDialog = _parentView;
    }

    private void initData() {
        sendGiftPagerAdapter = new SendGiftPagerAdapter(activity, mGiftList, sendGiftBottomDialog, tabType);
        // The indicator is sized from the same adapter that is then set on the pager, so the two
        // page counts match.
        mFlowIndicator.setCount(sendGiftPagerAdapter.getCount());
        mViewPager.setAdapter(sendGiftPagerAdapter);
        // ViewPager clamps an index that is out of range, so a stored position past the last page
        // lands on the last page.
        mViewPager.setCurrentItem(initCurPosi);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setInitCurPosi(int initCurPosi) {
        this.initCurPosi = initCurPosi;
    }

    /**
     * 刷新各页的礼物列表
     */
    public void notifyData() {
        // Only pages the pager has already created are its children, meaning the current page and
        // its offscreen neighbours, so pages outside that window are not touched here.
        int childCount = mViewPager.getChildCount();
        ULog.out("notifyData.childCount=" + childCount);
        for (int i = 0; i < childCount; i++) {
            View page = mViewPager.getChildAt(i);
            GridView gridView = (GridView) page.findViewById(R.id.page_grid);
            ListAdapter listAdapter = gridView.getAdapter();
            // Only grids backed by a RoomGiftAdapter are refreshed, and pages with any other
            // adapter are skipped.
            if (gridView != null && listAdapter != null && listAdapter instanceof RoomGiftAdapter) {
                RoomGiftAdapter roomGiftAdapter = (RoomGiftAdapter) listAdapter;
                ULog.out("notifyData.roomGiftAdapter=" + roomGiftAdapter);
                roomGiftAdapter.notifyDataSetChanged();
            }
        }
    }
}
