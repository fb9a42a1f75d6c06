/*
 * Hosts a two-page ViewPager with a tab indicator and a close button. Page 0 is a
 * PlayListCurrFragment and page 1 is a PlayListHistoryFragment, and the inner PagerAdapter creates
 * both under the child fragment manager. The adapter stores the page instances in currFragment and
 * historyFragment, and the rest of the class uses those fields to forward events. A receiver
 * registered in onCreateView and unregistered in onDestroy passes song-change broadcasts to both
 * pages and jumps back to page 0 on request. Selecting the history tab reloads its list, and
 * onResume refreshes the playing-song marker in both pages.
 */
package cn.symetix.gallavia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.widget.TabPageIndicator;
import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.ULog;

public class PlayListFragment extends Fragment {

    @BindView(R.id.viewPager)
    public ViewPager viewPager;
    @BindView(R.id.indicator)
    public TabPageIndicator indicator;
    /**
     * Both are set by the adapter's getItem and instantiateItem and stay null until the pager has
     * created that page, so onSongChanged and onResume check them for null first.
     */
    PlayListCurrFragment currFragment;
    PlayListHistoryFragment historyFragment;

    @BindView(R.id.tv_close)
    public TextView tv_close;

    private PagerAdapter mAdapter;


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action handled here must also be added to the IntentFilter in onCreateView, or
            // this receiver never sees it.
            String action = intent.getAction();
            switch (action){
                case "BROADCAST_PLAY_SONG_AUTO_CHANGE":
                    ULog.out("onSongChanged(BROADCAST_PLAY_SONG_AUTO_CHANGE)");
                    onSongChanged();
                    break;
                case "BROADCAST_GOTO_PLAY_LIST_PAGE_CURRENT":
                    // Page 0 is the current-list page; the history page sends this broadcast 300
                    // ms after its play-all button queues the history.
                    viewPager.setCurrentItem(0);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_play_list, null);
        ButterKnife.bind(this, v);
        ULog.d("EntryLog", "PlayListFragment onCreateView");
        // Runs after ButterKnife.bind, because initData uses the bound viewPager, indicator and
        // tv_close.
        initData();

        IntentFilter intentFilter = new IntentFilter("BROADCAST_PLAY_SONG_AUTO_CHANGE");
        intentFilter.addAction("BROADCAST_GOTO_PLAY_LIST_PAGE_CURRENT");

        // Registered on the host context and paired with unregisterReceiver in onDestroy.
        getContext().registerReceiver(receiver, intentFilter);
        return v;
    }

    private void initData() {
        // Uses the child fragment manager, so this fragment owns the two pages rather than the
        // activity.
        mAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 reloads the history list each time its tab is selected; that case
                // falls into default, which does nothing.
                switch (position) {
                    case 0:
                        onCurrentPageSelected();
                        break;
                    case 1:
                        onHistoryPageSelected();
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The pager opens on page 0 without firing onPageSelected, so the current-page hook is run
        // once here by hand.
        onCurrentPageSelected();
    }

    private void onCurrentPageSelected() {

    }

    /**
     * No null check here, so this relies on the adapter having created page 1 before its tab can
     * be selected.
     */
    private void onHistoryPageSelected() {
        historyFragment.refreshData();
    }

    private void onSongChanged(){
        if (currFragment != null)
        currFragment.onSongChanged();
        if (historyFragment != null)
        historyFragment.onSongChanged();
    }

    /**
     * Refreshes the playing-song marker in whichever pages exist, since the song may have changed
     * while this fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        ULog.out("ONRESUME");
        if (currFragment != null)
            currFragment.onSongChanged();
        if (historyFragment != null)
            historyFragment.onSongChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(receiver);
    }

    class PagerAdapter extends FragmentPagerAdapter {

        private final String[] CONTENT = new String[]{"当前", "历史"};

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter can hand back a fragment restored by the fragment manager without
         * calling getItem, so the fields are reassigned here to the instances the pager actually
         * shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                currFragment = (PlayListCurrFragment) f;
            } else if (position == 1) {
                historyFragment = (PlayListHistoryFragment) f;
            }
            return f;
        }

        /**
         * Creates each page once and returns the cached instance on later calls; any position
         * other than 0 or 1 gives null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0:
                    if (currFragment == null) {
                        currFragment = new PlayListCurrFragment();
                    }
                    f = currFragment;
                    break;
                case 1:
                    if (historyFragment == null) {
                        historyFragment = new PlayListHistoryFragment();
                    }
                    f = historyFragment;
                    break;
                default:
                    f = null;
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the two titles, e.g. position 3 gives 3 % 2 = 1.
            return CONTENT[position % CONTENT.length];
        }
    }
}
