/*
 * Hosts a two-tab pager whose pages come from TxFenBeiFragment and TxCrashFragment. The starting
 * tab is read in onCreate from an int extra on the hosting activity's intent. The adapter and tab
 * layout are wired in onActivityCreated, after the views have been bound in onViewCreated. The
 * bindings are released in onDestroyView.
 */
package cn.symetix.gallavia.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout;
import cn.symetix.gallavia.R;

public class CashWithdrawalFragment extends BaseFragment {
    @BindView(R.id.indicator)
    RoomTabLayout indicator;
    @BindView(R.id.viewpager_vp)
    ViewPager viewpager_vp;

    /**
     * Starting tab, 0 unless the launching intent carries DEFAULT_TAB_INDEX.
     */
    private int iniPosi;
    private Unbinder unbinder;
    public static final String DEFAULT_TAB_INDEX = "tx_default_index";
    public static CashWithdrawalFragment getInstance() {
        return new CashWithdrawalFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the host activity's intent, not fragment arguments, so whoever starts the activity
        // picks the tab.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            iniPosi = intent.getIntExtra(DEFAULT_TAB_INDEX, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.frag_cash_withdrawal, null);

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The unbinder is kept so onDestroyView can clear the view fields.
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep unbind from running twice, which the binding class would
        // reject by throwing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child fragment manager nests the pages inside this fragment's lifecycle.
        viewpager_vp.setAdapter(new MyPageAdapter(getChildFragmentManager()));
        indicator.setViewPager(viewpager_vp);
        // Called after setViewPager so the tab layout has the pager to switch.
        indicator.setCurrentTab(iniPosi);
    }

    public class MyPageAdapter extends FragmentPagerAdapter {
        /**
         * The order must match getItem: index 0 is the TxFenBeiFragment page and index 1 the
         * TxCrashFragment page. getCount comes from this array's length.
         */
        private final String[] title = {"分贝", "奖励金"};

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position) {
                case 0:
                    return TxFenBeiFragment.getInstance();
                case 1:
                    return TxCrashFragment.getInstance();
            }
            // Positions other than 0 and 1 get null, so a third title without a new case would
            // hand the pager a null page.
            return null;
        }

        @Override
        public int getCount()
        {
            return title.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // A position outside the array throws ArrayIndexOutOfBoundsException.
            return title[position];
        }
    }
}
