/*
 * Shows several web pages as swipeable tabs. launch puts a WebPageInfo array into the Intent as a
 * serializable extra; onCreate reads it back, builds a MultiWebViewFragmentAdapter over it and
 * links a TabPageIndicator2 strip to the pager. Each tab's title and underline are tinted from the
 * attribute ids stored in its page info, and the header back button is handed to the current
 * page's fragment.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.MultiWebViewFragmentAdapter;
import cn.symetix.gallavia.widget.TabPageIndicator2;

import java.io.Serializable;

public class MultiWebViewActivity extends BaseFragmentActivity implements View.OnClickListener {
    private MultiWebViewFragmentAdapter mAdapter;
    private ViewPager mPager;
    private TabPageIndicator2 indicator;
    WebPageInfo[] pageInfos;

    /**
     * Null or empty page lists start nothing.
     */
    public static void launch(Context context, WebPageInfo[] pages) {
        if (pages == null || pages.length == 0)
            return;
        Intent intent = new Intent(context, MultiWebViewActivity.class);
        intent.putExtra("pages", pages);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_web_v4);

        findViewById(R.id.head_back).setOnClickListener(this);

        try {
            // If the extra is not a WebPageInfo[], it is read as Object[] and each element is
            // cast. Any failure there is swallowed and leaves pageInfos null, which the check
            // below turns into finish().
            pageInfos = (WebPageInfo[]) getIntent().getSerializableExtra("pages");
        } catch (ClassCastException e) {
            try {
                Object[] objs = (Object[]) getIntent().getSerializableExtra("pages");
                pageInfos = new WebPageInfo[objs.length];
                for (int i = 0; i < objs.length; i++) {
                    pageInfos[i] = (WebPageInfo) objs[i];
                }
            } catch (Exception ee) {
            }
        }
        if (pageInfos == null || pageInfos.length == 0) {
            finish();
            return;
        }

        mAdapter = new MultiWebViewFragmentAdapter(this, getSupportFragmentManager(), pageInfos);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        indicator = (TabPageIndicator2) findViewById(R.id.indicator);
        indicator.setOnIndicatorViewAddListener(new TabPageIndicator2.OnIndicatorViewAddListener() {
            @Override
            public void onViewCreated(int index, View view) {
                // Tabs beyond the page list keep the layout's default look.
                if (pageInfos.length > index) {
                    // 0 means no attribute was given; non-zero values are attribute ids resolved
                    // through AttrsUtils against this activity's theme.
                    if (pageInfos[index].titleColor != 0) {
                        TextView title = (TextView) view.findViewById(R.id.text);
                        title.setTextColor(AttrsUtils.getValueOfColorStateAttr(MultiWebViewActivity.this,
                                pageInfos[index].titleColor));
                    }

                    if (pageInfos[index].lineColor != 0) {
                        ImageView ivLine = (ImageView) view.findViewById(R.id.tab_line);
                        ivLine.setBackground(AttrsUtils.getValueOfDrawableAttr(MultiWebViewActivity.this,
                                pageInfos[index].lineColor));
                    }
                }
            }
        });

        indicator.setViewPager(mPager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Serializable so an array of these can travel as an Intent extra; titleColor and lineColor
     * hold attribute ids, with 0 for none.
     */
    public static class WebPageInfo implements Serializable {
        public String url;
        public String title;
        public int titleColor;
        public int lineColor;

        public WebPageInfo(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public WebPageInfo(String title, String url, int titleColor, int lineColor) {
            this.title = title;
            this.url = url;
            this.titleColor = titleColor;
            this.lineColor = lineColor;
        }

        public SimpleWebViewFragment fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_back:
            // Passes the back click to the current page's fragment; the null check skips it when
            // the adapter gives none.
            SimpleWebViewFragment fragment = (SimpleWebViewFragment) mAdapter.getItem(mPager.getCurrentItem());
            if (fragment != null)
                fragment.onClick(v);
            break;
        }
    }
}
