/*
 * Screen with a back header, tabs and a pager of three wallet record pages. launch adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an activity, which Android requires to start an
 * activity from such a context. onCreate builds the whole view tree in code, attaches an
 * OrdersFragmentAdapter, links the tabs to the pager, and then overwrites the tab texts with
 * TITLES.
 */
package cn.symetix.gallavia.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

/**
 * All records of the wallet, one page each: charges, exchanges, consumption.
 */
public class UserAllOrdersActivity extends BaseFragmentActivity {
    /**
     * Indexed by tab position, so the order must match the adapter's pages.
     */
    private static final String[] TITLES = {"充值记录", "兑换记录", "消费记录"};

    public static void launch(Context context) {
        Intent intent = new Intent(context, UserAllOrdersActivity.class);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 12 dp in pixels, the unit for the header's padding and sizes.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout head = new LinearLayout(this);
        head.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setPadding(pad, pad, pad, pad);
        // Minimum size 4 * pad, i.e. 48 dp, keeps the back text a usable touch target.
        back.setMinWidth(4 * pad);
        back.setMinHeight(4 * pad);
        back.setOnClickListener(v -> finish());
        head.addView(back);
        TextView title = new TextView(this);
        title.setText("明细");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        // Weight 1 gives the title the width right of the back text, and the title is centred in
        // that space.
        head.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(head);

        TabLayout tabs = new TabLayout(this);
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewPager pager = new ViewPager(this);
        // A ViewPager needs a view id for its fragment adapter to place pages; generateViewId
        // supplies a unique one at runtime.
        pager.setId(View.generateViewId());
        // Zero height with weight 1 gives the pager all height under the header and tabs.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        OrdersFragmentAdapter adapter = new OrdersFragmentAdapter(getSupportFragmentManager());
        // Keeps every page alive, so switching tabs does not recreate the fragments.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setAdapter(adapter);
        // setupWithViewPager creates the tabs from the adapter, and the loop then replaces their
        // texts, stopping at the shorter of tab count and TITLES.
        tabs.setupWithViewPager(pager);
        for (int i = 0; i < tabs.getTabCount() && i < TITLES.length; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null) tab.setText(TITLES[i]);
        }
    }
}
