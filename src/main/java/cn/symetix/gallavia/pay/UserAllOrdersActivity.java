package cn.symetix.gallavia.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

/**
 * The wallet's details: recharge orders, exchange orders and consumption records, one tab each
 * (OrdersFragmentAdapter's pages).
 */
public class UserAllOrdersActivity extends BaseFragmentActivity {
    private static final String[] TITLES = {"充值记录", "兑换记录", "消费记录"};

    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserAllOrdersActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        OrdersFragmentAdapter adapter = new OrdersFragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
        for (int i = 0; i < tabs.getTabCount() && i < TITLES.length; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null) {
                tab.setText(TITLES[i]);
            }
        }
    }
}
