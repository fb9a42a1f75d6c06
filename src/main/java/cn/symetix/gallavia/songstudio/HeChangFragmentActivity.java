package cn.symetix.gallavia.songstudio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

/** Chorus posts to join: the friends' and the popular tabs of HeChangFragmentAdapter. */
public class HeChangFragmentActivity extends BaseFragmentActivity {
    private static final int PAGER_ID = 1184003;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, HeChangFragmentActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setId(PAGER_ID);
        PagerTabStrip tabs = new PagerTabStrip(this);
        ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        pager.addView(tabs, lp);
        pager.setAdapter(new HeChangFragmentAdapter(getSupportFragmentManager()));
        setContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
