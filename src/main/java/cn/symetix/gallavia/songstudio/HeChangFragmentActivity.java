package cn.symetix.gallavia.songstudio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.widget.TabPageIndicator;
import com.garretra.kshare.utils.UIUtil;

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
        // the two tabs side by side above the pages, each a finger's height
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TabPageIndicator tabs = new TabPageIndicator(this);
        page.addView(tabs, ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.getInstance().dp2px(48));
        page.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        pager.setAdapter(new HeChangFragmentAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);
        setContentView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
