/*
 * Floating banner that shows the images of a list of GuangChang.Item in a ViewPager, rotating
 * through them every 5 seconds when there are two or more. updateActivities copies the list into
 * mItemList, which the adapter reads, and then sets visibility, the dot indicator and the
 * rotation. run advances pages by checking curShowIndex against the pager's current item, so a
 * manual swipe is picked up. Tapping an image passes the item at the pager's current position to
 * UIUtils.GuangChangItemEntryReal.
 */
package cn.symetix.gallavia.room.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameIndicator;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.UIUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FloatActivitiesViewContainer extends FrameLayout implements Runnable {

    private static final int DURATION = 5000;
    private final String TAG = FloatActivitiesViewContainer.class.getName();
    private ViewPager mViewPager;
    private FloatViewPageAdapter mAdapter;
    private RoomFloatGameIndicator floatIndicator;
    private LinearLayout ll_indicator;

    private Handler mHandler = new Handler();
    private List<GuangChang.Item> mItemList = new ArrayList<>();

    /**
     * Counts auto-advance steps; run takes it modulo the page count to get the next index.
     */
    private int curShowIndex = 0;


    public FloatActivitiesViewContainer(Context context) {
        super(context);
        initView();
    }

    public FloatActivitiesViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FloatActivitiesViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.layout_activities_float_container, this);

        mViewPager = findViewById(R.id.viewpager);
        floatIndicator = findViewById(R.id.indicator);
        ll_indicator = findViewById(R.id.ll_indicator);
        // The dots stay hidden until updateActivities has two or more items.
        ll_indicator.setVisibility(INVISIBLE);
        mAdapter = new FloatViewPageAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                if (floatIndicator != null) {
                    floatIndicator.setSeletion(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void updateActivities(List<GuangChang.Item> list) {
        mItemList.clear();
        if (list != null) {
            mItemList.addAll(list);
        }
        // An empty list hides the container with INVISIBLE, which keeps its layout space.
        if (mItemList.size() == 0) {
            hide();
        } else {
            show();
        }

        // POSITION_NONE in getItemPosition makes this rebuild every page, reusing pooled
        // ImageViews.
        mAdapter.notifyDataSetChanged();
        floatIndicator.setCount(mItemList.size());
        if (mItemList.size() <= 1) {
            ll_indicator.setVisibility(INVISIBLE);
            stopLoop();
        } else {
            ll_indicator.setVisibility(VISIBLE);
            startLoop();
        }
    }


    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }


    private void startLoop() {
        stopLoop();
        // The first post has no delay, so page 0 is selected at once and the 5-second cadence
        // follows.
        curShowIndex = 0;
        mHandler.post(this);
    }


    private void stopLoop() {
        mHandler.removeCallbacks(this);
    }


    @Override
    public void run() {
        // i is the page expected next, and the pager is expected to still be on the page before
        // it; for i 0, the page before is the last one.
        int i = curShowIndex % mAdapter.getCount();
        int realPageIndex = mViewPager.getCurrentItem();
        ULog.d(TAG, "i==" + i + "  realPageIndex==" + realPageIndex);
        if (realPageIndex != i) {
            // If the user swiped elsewhere, rotation resumes from the page actually shown. Example
            // with 3 pages: curShowIndex 4 gives i 1; with the pager on 0, 1 - 0 = 1, so page 1 is
            // shown; with the pager on 2 the result is -1, so page 2 stays, and the next tick
            // moves to 0 because 3 - 2 = 1.
            if ((i == 0 ? mAdapter.getCount() : i) - realPageIndex != 1) {
                i = realPageIndex;
                curShowIndex = i;
            }
        }
        mViewPager.setCurrentItem(i, true);
        mHandler.postDelayed(this, DURATION);
        // The increment comes after the post, so the next tick targets the following page.
        curShowIndex++;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoop();
    }

    private class FloatViewPageAdapter extends PagerAdapter {

        /**
         * Pool of ImageViews released by destroyItem and reused by instantiateItem.
         */
        List<ImageView> views = new LinkedList<ImageView>();

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView float_game = views.isEmpty() ? null : views.remove(0);
            if (float_game == null) {
                float_game = new ImageView(getContext());
                float_game.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // One shared listener serves every pooled view, so it is set only when a view is
                // first created.
                float_game.setOnClickListener(click);
            }
            container.addView(float_game, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            if (position < mItemList.size()) {
                GuangChang.Item item = mItemList.get(position);
                if (item != null) {
                    // Glide's RoundedCorners radius is given in pixels.
                    RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(6));
                    GlideApp.with(getContext()).load(item.image).apply(requestOptions).into(float_game);
                }
            } else {
                // An out-of-range position gets a view with no image instead of an exception.
                ULog.d("lz99_", "pos: " + position + " exceeded");
            }
            return float_game;
        }

        View.OnClickListener click = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item comes from the pager's current item rather than the tapped view; the
                // two match when the visible page is tapped, and a stale index after a list change
                // is caught below.
                try {
                    int position = mViewPager.getCurrentItem();
                    GuangChang.Item item = mItemList.get(position);
                    UIUtils.GuangChangItemEntryReal(getContext(), item, true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) object;
            // The drawable is cleared before pooling so a reused view does not show the old image
            // while the new one loads.
            imageView.setImageDrawable(null);
            views.add(imageView);
            container.removeView(imageView);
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
