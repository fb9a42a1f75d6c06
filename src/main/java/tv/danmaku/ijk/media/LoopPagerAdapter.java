/*
 * A three-page ViewPager adapter that makes paging appear endless. Slots LEFT, MIDDLE and RIGHT
 * hold the previous, current and next Song taken from the callback, each shown in a view created
 * once and reused. When the user lands on an edge page, the callback learns the new current song
 * and the three slots are refilled. When scrolling stops, the pager jumps back to MIDDLE without
 * animation and all three views are rebound. Looping only happens once this adapter is also added
 * as the pager's OnPageChangeListener.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garretra.kshare.requestobjs.Song;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple LoopPagerAdapter that reuses its three pages while paging,
 * rebinding them through the callback
 */
public class LoopPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
    private static final int LEFT = 0;
    private static final int MIDDLE = 1;
    private static final int RIGHT = 2;

    private ViewPager mPagerView;
    private Context mContext;
    private LoopAdapterCallBack<Song> mCallBack;
    /**
     * Maps slot index to the Song shown there; refilled from the callback after each edge
     * selection.
     */
    private Map<Integer, Song> allValue = new HashMap<Integer, Song>();
    /**
     * The three page views, created once here and rebound rather than recreated.
     */
    private Map<Integer, View> allView = new HashMap<Integer, View>();
    private Song currValue;


    public interface LoopAdapterCallBack<T>{
        public View onCreateItem(int position);
        public void onBindItem(View v, T data);
        public void onSelect(T data);
        public void onUpdateCurr(T data);
        public T getCurr();
        public T getPre();
        public T getNext();
    }

    public LoopPagerAdapter(Context context, ViewPager pager, LoopAdapterCallBack<Song> callBack){
        mContext = context;
        mPagerView = pager;
        mCallBack = callBack;
        // Checked after assignment but before the first callback use below.
        if(mCallBack == null)
        	throw new RuntimeException("SongPageCallBack must not be null!");
        allView.put(LEFT, mCallBack.onCreateItem(LEFT));
        allView.put(MIDDLE, mCallBack.onCreateItem(MIDDLE));
        allView.put(RIGHT, mCallBack.onCreateItem(RIGHT));
        allValue.put(LEFT, mCallBack.getPre());
        allValue.put(MIDDLE, mCallBack.getCurr());
        allValue.put(RIGHT, mCallBack.getNext());

        currValue = allValue.get(MIDDLE);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own views, since instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.i("SongChanger", "instantiateItem.pos=" + position);
        // The view is bound to its slot's song before it joins the container.
        mCallBack.onBindItem(allView.get(position), allValue.get(position));
        container.addView(allView.get(position));
        return allView.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.i("SongChanger", "onPageSelected.pos=" + position);

        // Selecting MIDDLE changes nothing; only an edge page moves the current song.
        if (position == LoopPagerAdapter.LEFT || position == LoopPagerAdapter.RIGHT) {
            Log.i("SongChanger", "onPageSelected.onUpdateCurr value=" + allValue.get(position));
        	// onUpdateCurr runs before the three getters, so they answer relative to the new
        	// current song.
        	mCallBack.onUpdateCurr(allValue.get(position));
        	
			allValue.put(LEFT, mCallBack.getPre());
			allValue.put(MIDDLE, mCallBack.getCurr());
			allValue.put(RIGHT, mCallBack.getNext());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            //slide finish ,stop scrolling
            Log.i("SongChanger", "SCROLL_STATE_IDLE.curr:" + mCallBack.getCurr());
            // Example: after a swipe onto RIGHT (2), this snaps back to 1, where the former next
            // song now sits once rebound.
            mPagerView.setCurrentItem(MIDDLE, false);

            // Fires on every idle state, even when the page did not change.
            mCallBack.onSelect(allValue.get(MIDDLE));
            currValue = allValue.get(MIDDLE);
            bindItem();
        }
    }

	/**
	 * Refills the slots without rebinding views; bindItem must follow for the change to show.
	 */
	public void refresh() {
		allValue.put(LEFT, mCallBack.getPre());
		allValue.put(MIDDLE, mCallBack.getCurr());
		allValue.put(RIGHT, mCallBack.getNext());
	}

	/**
	 * Rebinds every reused view to its slot's current song.
	 */
	public void bindItem() {
        mCallBack.onBindItem(allView.get(LEFT), allValue.get(LEFT));
        mCallBack.onBindItem(allView.get(RIGHT), allValue.get(RIGHT));
        mCallBack.onBindItem(allView.get(MIDDLE), allValue.get(MIDDLE));
		
	}
}
