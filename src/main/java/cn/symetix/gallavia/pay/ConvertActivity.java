/*
 * Hosts the exchange screen as a ViewPager of one or two fragments, set up from the extras that
 * launche puts in the intent. In all-open mode both pages are shown under a tab indicator, and the
 * pager starts at the requested position. Otherwise only the page chosen by the position is
 * created, the indicator is hidden, and the pager gets a top margin instead. onCreate must bind
 * views before initView, because initView uses the bound indicator and pager.
 */
package cn.symetix.gallavia.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.UIUtil;

public class ConvertActivity extends BaseFragmentActivity {

    RoomTabLayout indicator;
    ViewPager viewpager_vp;

    private static final String param_posi = "position";
    private static final String param_all_open = "all_open";

    /**
     * In all-open mode, position picks the start page; otherwise it picks the only page. isAllOpen
     * chooses between the two modes.
     */
    public static void launche(Activity activity, int position, boolean isAllOpen) {
        Intent intent = new Intent(activity, ConvertActivity.class);
        intent.putExtra(param_posi, position);
        intent.putExtra(param_all_open, isAllOpen);
        activity.startActivity(intent);
    }

    private int initPosi;
    private boolean is_all_open;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conver);
        ButterKnife.bind(this);

        getIntentData();


        initView();
    }


    public void getIntentData() {
        if (getIntent() != null) {
            // Missing extras fall back to position 0 and single-page mode.
            initPosi = getIntent().getIntExtra(param_posi, 0);
            is_all_open = getIntent().getBooleanExtra(param_all_open, false);
        }
    }

    public void initView() {
        viewpager_vp.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
        indicator.setViewPager(viewpager_vp);
        // Must come after setAdapter. In single-page mode the only item is index 0, so initPosi is
        // not used here.
        viewpager_vp.setCurrentItem(is_all_open ? initPosi : 0);
        indicator.setVisibility(is_all_open ? View.VISIBLE : View.GONE);
        if (!is_all_open) {
            // The cast assumes the pager's parent is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewpager_vp.getLayoutParams();
            layoutParams.topMargin = UIUtil.getInstance().dp2px(24.0F);
            viewpager_vp.setLayoutParams(layoutParams);
        }
    }

    /**
     * Reached through the click listeners that ConvertActivity_ViewBinding sets on the back and
     * more views.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback_ll:
                finish();
                break;
            case R.id.more_iv:
                new ExchangeMoreFucDialog().show(getSupportFragmentManager(), ExchangeMoreFucDialog.class.getSimpleName());
                break;
        }
    }


    public class MyPageAdapter extends FragmentPagerAdapter {
        private String[] title = {"分呗", "奖励金"};


        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            // For example, launche(a, 1, false) gives a count of 1, and getItem(0) takes the else
            // branch with initPosi 1, returning the CashConvertFragment page.
            if (is_all_open) {
                switch (position) {
                    case 0:
                        frag = FBConvertFragment.getInstance();
                        break;
                    case 1:
                        frag = CashConvertFragment.getInstance();
                        break;

                }
            } else {
                if (initPosi == 0) {
                    frag = FBConvertFragment.getInstance();
                } else if (initPosi == 1) {
                    frag = CashConvertFragment.getInstance();
                }
            }
            return frag;
        }

        @Override
        public int getCount() {
            return is_all_open ? 2 : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // title has two entries, matching the count of 2 in all-open mode, so position stays
            // in range. In single-page mode the title is empty.
            return is_all_open ? title[position] : "";
        }
    }
}
