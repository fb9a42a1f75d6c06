/*
 * Search screen with two tabs, backing tracks and collections, held in a ViewPager. Each search
 * sends the trimmed, lowercased key to both tab fragments. It registers with EventBus in onCreate
 * and unregisters in onDestroy, and closes itself when a RoomControlEvent of type 1 arrives. When
 * the base class reports the hot view as visible, it switches to the first tab.
 */
package cn.symetix.gallavia.songstudio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.event.RoomControlEvent;
import cn.symetix.gallavia.ui.newsearch.SearchHeJiListFragment;
import cn.symetix.gallavia.ui.newsearch.SearchSongFragment2;
import cn.symetix.gallavia.widget.TabPageIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 包房搜索歌曲的页面，包含伴奏和合集搜索
 */
public class RoomSearchSongActivity extends BaseSearchSongActivity {

    // 跳转到包房搜索歌曲的页面
    public static void launch(Context context){
        Intent intent = new Intent(context, RoomSearchSongActivity.class);
        context.startActivity(intent);
    }

    private TabPageIndicator indicator;
    private ViewPager viewPager;
    private MyPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void addContainerView(FrameLayout containerView) {
        super.addContainerView(containerView);
        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_room_search_song, null);
        containerView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The indicator takes its tabs and titles from the pager, so the adapter must be set
        // before this call.
        indicator.setViewPager(viewPager);
    }

    @Override
    public void doSearch(Boolean force) {
        super.doSearch(force);
        String key = inputKeyView.getText().toString();
        // Example: " Hello " becomes "hello" before it is passed to both fragments.
        key = key.trim().toLowerCase();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getItem returns the instances held in items, so doSubSearch reaches the fragments
            // the pager shows.
            Fragment fragment = adapter.getItem(i);
            if (fragment instanceof SearchSongFragment2){
                ((SearchSongFragment2) adapter.getItem(i)).doSubSearch(key);
            }else if(fragment instanceof SearchHeJiListFragment){
                ((SearchHeJiListFragment) adapter.getItem(i)).doSubSearch(key);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomControlEvent(RoomControlEvent event){
        // Only type 1 closes the screen; other types are ignored.
        if(event.type == 1){
            finish();
        }
    }

    @Override
    public void onHotViewVisiable(int visiable) {
        super.onHotViewVisiable(visiable);
        if (visiable == View.VISIBLE) {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"伴奏", "合集"};
        /**
         * Filled with new fragments in the constructor; instantiateItem then replaces each entry
         * with the fragment the FragmentManager actually attaches.
         */
        private Fragment[] items = new Fragment[2];

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            items[0] = new SearchSongFragment2();
            items[1] = new SearchHeJiListFragment();
        }

        public Fragment[] getItems() {
            return items;
        }

        @Override
        public Fragment getItem(int position) {
            return items[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can reuse a fragment the FragmentManager already holds, e.g.
            // after the activity is recreated, without calling getItem; storing it keeps items
            // pointing at the live page so doSearch reaches it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            items[position] = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // The page count comes from titles, so titles and items must have the same length, two
            // here.
            return titles.length;
        }

    }
}
