/*
 * Supplies a ViewPager with one page per tab-info entry, and builds each page on demand as a
 * SendGiftTabView from that entry's gift list. The page view is also the key object returned to
 * the pager, so isViewFromObject compares by identity and destroyItem removes that same view. A
 * Bag tab opens each page at the inner position stored in its entry, and every other tab type
 * opens at 0. The pager's primary page is cached so that callers can reach the tab view currently
 * shown.
 */
package cn.symetix.gallavia.room.gift;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.room.gift.SendGiftBottomDialog.TabGiftListInfo;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog.TabType;

import com.garretra.kshare.utils.ULog;

import java.util.List;

public class SendGiftTabAdapter extends PagerAdapter {
    private List<TabGiftListInfo> tabGiftListInfos;
    private SendGiftBottomDialog dialog;
    private TabType tabType;

    /**
     * Only the list reference is replaced here, so the pager learns the new page count only after
     * it is notified of a data change.
     */
    public void setTabGiftListInfos(List<TabGiftListInfo> tabGiftListInfos) {
        this.tabGiftListInfos = tabGiftListInfos;
    }

    public SendGiftTabAdapter(SendGiftBottomDialog dialog, List<TabGiftListInfo> tabGiftListInfos, TabType tabType) {
        this.dialog = dialog;
        this.tabGiftListInfos = tabGiftListInfos;
        this.tabType = tabType;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager can be attached before any data arrives.
        return tabGiftListInfos == null ? 0 : tabGiftListInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SendGiftTabView sendGiftTabView = new SendGiftTabView(container.getContext(), tabType);
        sendGiftTabView.setParentView(dialog);
        // This has to come before setGiftList, because setGiftList builds the inner pager and
        // jumps to the stored position right away.
        sendGiftTabView.setInitCurPosi(tabType == TabType.Bag ? tabGiftListInfos.get(position).innerPosi : 0);
        sendGiftTabView.setGiftList(tabGiftListInfos.get(position).gifts);
        container.addView(sendGiftTabView);
        return sendGiftTabView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabGiftListInfos.get(position).label;
    }

    private SendGiftTabView currPageView;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Caching the object the pager reports as primary keeps getCurrPageView pointing at the
        // page the user sees.
        currPageView = (SendGiftTabView) object;
        ULog.out("setPrimaryItem:pos=" + position);
    }

    public List<TabGiftListInfo> getTabGiftListInfos() {
        return tabGiftListInfos;
    }

    public SendGiftTabView getCurrPageView() {
        return currPageView;
    }
}
