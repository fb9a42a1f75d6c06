/*
 * Splits a flat gift list into pages of rows times columns items and shows each page as a grid
 * whose adapter also handles taps. The constructor chunks the list once. instantiateItem inflates
 * a grid for a page, builds a RoomGiftAdapter chosen by the dialog's theme and the tab type, and
 * adds the grid to the container. setPrimaryItem records the page on screen, so notifyData can
 * refresh just that grid's adapter.
 */
package cn.symetix.gallavia.room.gift;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.RoomGiftAdapter;

import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

public class SendGiftPagerAdapter extends PagerAdapter {
    private static final String TAG = "SendGiftPagerAdapter";
    private Activity mActivity;
    /**
     * columns and rows are static, so every adapter shares them. count is computed once from them
     * when the class loads, giving 8, and does not follow later changes.
     */
    public static int columns = 4;
    public static int rows = 2;
    public static int count = rows * columns;
    /**
     * Each entry is a subList view over the list passed to the constructor, so it reflects that
     * list's contents rather than holding a copy.
     */
    private List<List<Gift>> mPageList = new ArrayList<List<Gift>>();
    private View currentPageView;

    private SendGiftBottomDialog.TabType tabType;

    private SendGiftBottomDialog sendGiftBottomDialog;

    SendGiftPagerAdapter(Activity activity, List<Gift> itemsList, SendGiftBottomDialog sendGiftBottomDialog,
                         SendGiftBottomDialog.TabType type) {
        mActivity = activity;
        tabType = type;
        this.sendGiftBottomDialog = sendGiftBottomDialog;
        initData(itemsList, rows, columns);
    }

    /**
     * Empties the page list without notifying the pager.
     */
    public void clean() {
        if (mPageList != null) {
            mPageList.clear();
        }
    }

    private void initData(List<Gift> itemsList, int rows, int columns) {
        if (itemsList == null) return;
        mPageList.clear();
        int startPos, endPos;
        int pageitems = rows * columns;
        int i = 0;
        // The do-while always adds at least one page, so an empty list yields one empty page. For
        // 19 gifts at 8 per page it adds [0,8), [8,16) and [16,19), then stops because 19 minus 19
        // is not positive.
        do {
            if (i == 0) {
                startPos = 0;
                endPos = startPos + pageitems;
            } else {
                startPos = i * pageitems + 0;
                endPos = startPos + pageitems;
            }
            endPos = endPos > itemsList.size() ? itemsList.size() : endPos;

            mPageList.add(itemsList.subList(startPos, endPos));
            i++;
        } while (itemsList.size() - endPos > 0);
    }

    @Override
    public int getCount() {
        return mPageList.size();
    }

    // 是否view由object创
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated layouts themselves, so a view matches only the object that
        // instantiateItem returned for it.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Positions past the last page get the container back, and nothing is inflated or added.
        if (position >= mPageList.size()) {
            // position 超出页数时直接返回
            return container;
        }
        View layout;
        GridView page_grid;

        layout = mActivity.getLayoutInflater().inflate(R.layout.item_page_gridview, null);
        page_grid = (GridView) layout.findViewById(R.id.page_grid);
        page_grid.setTag("---------------------pos=" + position);

        page_grid.setNumColumns(columns);

        RoomGiftAdapter adapter;
        // The BLACK theme passes 1 to the gift adapter, and every other theme passes 0.
        if (sendGiftBottomDialog.getTheme() == SendGiftBottomDialog.Theme.BLACK) {
            adapter = new RoomGiftAdapter(mActivity, false, 1, tabType);
        } else {
            adapter = new RoomGiftAdapter(mActivity, false, 0, tabType);
        }
        adapter.setSendGiftView(sendGiftBottomDialog);
        adapter.addItem(mPageList.get(position));
        page_grid.setAdapter(adapter);
        // The same adapter serves as the item click listener, so grid taps reach it directly.
        page_grid.setOnItemClickListener(adapter);

        container.addView(layout);
        return layout;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Remembers the visible page for notifyData and getCurrentPageView; the field stays null
        // until the pager first sets a primary item.
        currentPageView = (View) object;
        ULog.out("setPrimaryItem:pos=" + position);
    }

    public View getCurrentPageView() {
        return currentPageView;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        ULog.d(TAG, "PageAdapter startUpdate");
        super.startUpdate(container);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no adapter state.
        return null;
    }

    /**
     * Refreshes only the grid on the current page; other pages show new data when they are
     * instantiated again.
     */
    public void notifyData() {
        ULog.out("notifyData.currentPageView=" + currentPageView);
        if (currentPageView != null) {
            GridView grid = (GridView) currentPageView.findViewById(R.id.page_grid);
            ListAdapter listAdapter = grid.getAdapter();
            if (grid != null && listAdapter != null && listAdapter instanceof RoomGiftAdapter) {
                RoomGiftAdapter roomGiftAdapter = (RoomGiftAdapter) listAdapter;
                ULog.out("notifyData.roomGiftAdapter=" + roomGiftAdapter);
                roomGiftAdapter.notifyDataSetChanged();
            }
        }
    }
}
