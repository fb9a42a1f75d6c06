/*
 * Floating panel that pages between a red bag page and a box page in a ViewPager, showing only the
 * pages whose data is present and hiding itself when neither is. Callers drive it through
 * syncRedBagPage and bindBoxData. Both rebuild pageTypes via updatePages, which the adapter reads
 * to build its pages and which also sets visibility, the dot indicator and the auto-advance that
 * this object runs as a Runnable every 5 seconds. Touches on the pager that land where a supplied
 * game WebView overlaps it are forwarded to that WebView.
 */
package cn.symetix.gallavia.room.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameIndicator;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.BoxView;

import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

public class AgoraRedBagAndBaoXiangcontainer extends FrameLayout implements Runnable {

    private static final int PAGE_RED_BAG = 0;
    private static final int PAGE_BAO_XIANG = 1;
    private static final int DURATION = 5000;

    private String TAG = AgoraRedBagAndBaoXiangcontainer.class.getSimpleName();
    private ViewPager viewPager;
    private FloatViewPageAdapter adapter;
    private RoomFloatGameIndicator indicator;
    private LinearLayout indicatorContainer;
    private WebView gameWebView;

    private final Handler handler = new Handler();
    /**
     * Page order the adapter follows: PAGE_RED_BAG first when present, then PAGE_BAO_XIANG, so the
     * list holds zero, one or two entries.
     */
    private final List<Integer> pageTypes = new ArrayList<>();

    private boolean hasRedBag;
    private RedBagViewContainer redBagViewContainer;
    private View redBagPageView;
    private LiveGame.DataBox boxData;
    private BoxView boxView;
    private View.OnClickListener boxClickListener;

    public AgoraRedBagAndBaoXiangcontainer(Context context) {
        super(context);
        init();
    }

    public AgoraRedBagAndBaoXiangcontainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AgoraRedBagAndBaoXiangcontainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.layout_agora_redbao_baoxiang_container, this);
        viewPager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.indicator);
        indicatorContainer = findViewById(R.id.ll_indicator);
        indicatorContainer.setVisibility(View.INVISIBLE);
        adapter = new FloatViewPageAdapter();
        viewPager.setAdapter(adapter);
        // A limit of 2 covers every page this pager can hold (at most two), so swiping never
        // destroys a page.
        viewPager.setOffscreenPageLimit(2);
        // A true return from handleViewPagerTouch consumes the event, so the pager does not swipe.
        viewPager.setOnTouchListener((v, event) -> handleViewPagerTouch(event));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setSeletion(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setVisibility(View.VISIBLE);
        ensureRedBagPage();
        // With no red bag and no box data yet, this leaves pageTypes empty and sets the container
        // to GONE.
        updatePages(true);
    }

    public void setGameWebView(WebView gameWebView) {
        this.gameWebView = gameWebView;
    }

    public RedBagViewContainer getPagerRedBagViewContainer() {
        ensureRedBagPage();
        return redBagViewContainer;
    }

    public void syncRedBagPage() {
        ensureRedBagPage();
        boolean nextHasRedBag = redBagViewContainer != null && redBagViewContainer.hasBag();
        // Only a red bag appearing (false to true) resets to index 0, which is then the red bag
        // page; an existing or vanishing bag keeps the current page type.
        boolean shouldReset = !hasRedBag && nextHasRedBag;
        hasRedBag = nextHasRedBag;
        updatePages(shouldReset);
    }

    public void selectBoxPage() {
        if (viewPager == null || pageTypes.isEmpty()) {
            return;
        }
        // Nothing happens when no box data is bound, because the box page is then absent.
        int index = pageTypes.indexOf(PAGE_BAO_XIANG);
        if (index < 0) {
            return;
        }
        viewPager.setCurrentItem(index, false);
        if (indicator != null) {
            indicator.setSeletion(index);
        }
    }

    private void ensureRedBagPage() {
        // The page is inflated once and reused; if the layout had no float_red_bag_container, the
        // container would stay null and the next call would inflate again.
        if (redBagPageView != null && redBagViewContainer != null) {
            return;
        }
        // With attachToRoot false, the view gets this FrameLayout's layout params but is added
        // later by the adapter.
        redBagPageView = LayoutInflater.from(getContext()).inflate(R.layout.layout_pager_redbag_item, this, false);
        redBagViewContainer = redBagPageView.findViewById(R.id.float_red_bag_container);
        if (redBagViewContainer != null) {
            redBagViewContainer.setVisibility(View.GONE);
        }
    }

    public void bindBoxData(LiveGame.DataBox data) {
        boxData = data;
        updatePages(false);
        // This pushes the data to the current boxView if one exists; a box page built later
        // receives it from instantiateItem.
        applyBoxData();
    }

    public void setOnBoxClickListener(View.OnClickListener listener) {
        boxClickListener = listener;
        applyBoxData();
    }

    /**
     * Remembers the type of the visible page, rebuilds pageTypes, then selects that type's new
     * index unless preferRedBagPage asks for index 0. Example: pages [RED_BAG, BAO_XIANG] with
     * index 1 shown; the red bag goes away, pages become [BAO_XIANG], and index 0, still the box
     * page, is selected.
     */
    private void updatePages(boolean preferRedBagPage) {
        int previousType = PAGE_RED_BAG;
        if (!pageTypes.isEmpty()) {
            int currentIndex = viewPager.getCurrentItem();
            if (currentIndex >= 0 && currentIndex < pageTypes.size()) {
                previousType = pageTypes.get(currentIndex);
            }
        }
        pageTypes.clear();
        if (hasRedBag) {
            pageTypes.add(PAGE_RED_BAG);
        }
        if (boxData != null) {
            pageTypes.add(PAGE_BAO_XIANG);
        }

        // Because getItemPosition returns POSITION_NONE, this makes the pager destroy and rebuild
        // every page.
        adapter.notifyDataSetChanged();
        if (indicator != null) {
            indicator.setCount(pageTypes.size());
        }

        if (pageTypes.isEmpty()) {
            indicatorContainer.setVisibility(View.INVISIBLE);
            stopLoop();
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);
        // A single page needs no dots or rotation; two pages show the indicator and restart the
        // timer.
        if (pageTypes.size() <= 1) {
            indicatorContainer.setVisibility(View.INVISIBLE);
            stopLoop();
        } else {
            indicatorContainer.setVisibility(View.VISIBLE);
            startLoop();
        }

        int targetIndex = 0;
        if (!preferRedBagPage) {
            int previousIndex = pageTypes.indexOf(previousType);
            // When the previous type is gone, indexOf returns -1 and the first page is used.
            if (previousIndex >= 0) {
                targetIndex = previousIndex;
            }
        }
        if (!pageTypes.isEmpty()) {
            viewPager.setCurrentItem(targetIndex, false);
            if (indicator != null) {
                indicator.setSeletion(targetIndex);
            }
        }
    }

    private void applyBoxData() {
        if (boxView == null) {
            return;
        }
        boxView.updateProgress(boxData);
        // The click listener is attached only while box data is bound.
        boxView.setOnClickListener(boxData == null ? null : boxClickListener);
    }

    private void startLoop() {
        // Removing any pending post first keeps at most one timer queued, even when updatePages
        // calls this repeatedly.
        stopLoop();
        handler.postDelayed(this, DURATION);
    }

    private void stopLoop() {
        handler.removeCallbacks(this);
    }

    /**
     * Forwards a touch to gameWebView when it falls in the band where the WebView's bottom reaches
     * below the pager's top, within the WebView's horizontal span. Example: a WebView at screen y
     * 100 with height 500 ends at 600; with the pager top at 550, a touch at raw y 570 inside the
     * WebView's width is sent on with local y 470.
     */
    private boolean handleViewPagerTouch(MotionEvent event) {
        if (gameWebView == null || !gameWebView.isShown() || viewPager == null) {
            return false;
        }
        int[] webPosition = new int[2];
        int[] viewPagerPosition = new int[2];
        gameWebView.getLocationOnScreen(webPosition);
        viewPager.getLocationOnScreen(viewPagerPosition);
        int webBottom = webPosition[1] + gameWebView.getHeight();
        int viewPagerTop = viewPagerPosition[1];
        boolean isWebViewOnTop = false;
        if (webBottom > viewPagerTop) {
            float x = event.getRawX();
            float y = event.getRawY();
            float l = webPosition[0];
            float r = l + gameWebView.getWidth();
            isWebViewOnTop = y >= viewPagerTop && y <= webBottom && x >= l && x <= r;
        }
        if (!isWebViewOnTop) {
            return false;
        }
        ULog.d(TAG, "event action:" + event.getAction());
        // The copy is moved into the WebView's coordinates, leaving the pager's event unchanged,
        // and is recycled after dispatch.
        MotionEvent eventNew = MotionEvent.obtain(event);
        float offsetX = event.getRawX() - webPosition[0];
        float offsetY = event.getRawY() - webPosition[1];
        eventNew.setLocation(offsetX, offsetY);
        gameWebView.dispatchTouchEvent(eventNew);
        eventNew.recycle();
        return true;
    }

    @Override
    public void run() {
        // With one page or none, the loop ends here without reposting; updatePages starts it again
        // when a second page arrives.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int count = adapter.getCount();
        // The index wraps around: with 2 pages, index 1 advances to 0.
        int next = (viewPager.getCurrentItem() + 1) % count;
        viewPager.setCurrentItem(next, true);
        handler.postDelayed(this, DURATION);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoop();
        // Drops the WebView reference so a detached container no longer holds it.
        gameWebView = null;
    }

    private class FloatViewPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageTypes.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The red bag page reuses one inflated view, which is detached from any previous
            // parent before being added, since a view can have only one parent.
            int pageType = pageTypes.get(position);
            if (pageType == PAGE_RED_BAG) {
                ensureRedBagPage();
                View pageView = redBagPageView;
                if (pageView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) pageView.getParent()).removeView(pageView);
                }
                container.addView(pageView);
                return pageView;
            }

            // The box page is built anew each time, boxView is repointed to it, and applyBoxData
            // then fills it.
            FrameLayout boxPage = new FrameLayout(getContext());
            boxPage.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            boxView = new BoxView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            boxPage.addView(boxView, layoutParams);
            applyBoxData();
            container.addView(boxPage);
            return boxPage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // boxView is cleared only when the page being removed holds it, so a newer box page
            // keeps its reference.
            if (boxView != null && view == boxView.getParent()) {
                boxView = null;
            }
            container.removeView(view);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
