package com.gallavia.douyin.ui.adapter;

import android.support.v4.view.ViewPager;

/** A page-change listener with empty methods; override the ones needed. */
public class OnPageChangeListenerAdapter implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
