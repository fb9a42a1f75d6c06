/*
 * Shows the favorites screen as a two-page pager with a tab indicator. The static launch methods
 * start it, optionally asking it to open on the second page. onCreate reads that flag, builds the
 * adapter and pager, and attaches the indicator. Each page's fragment reports item counts back
 * through onCount, which rewrites the adapter's static tab labels and redraws the indicator. The
 * ImmersionBar set up in onCreate is released in onDestroy.
 */
package cn.symetix.gallavia.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.garretra.kshare.requestobjs.WeiBoList;

public class ZoneWorkActivity extends BaseActivity implements View.OnClickListener, ZoneWorkFragmentAdapter.CountListener {
    public static final String TAG = ZoneWorkActivity.class.getName();
    private int SETTING_ID = 18225;
    private ViewPager mPager;
    private ZoneWorkFragmentAdapter mAdapter;
    TabPageIndicator indicator;


    protected ImmersionBar mImmersionBar;
    /**
     * Status bar text is dark when isLightTheme returns true; the instance is kept in a field so
     * onDestroy can release it.
     */
    protected void initImmersionBar() {
            //这里是状态栏字体颜色的问题
            mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.statusBarDarkFont(isLightTheme());
            mImmersionBar.init();
    }



    public static void launch(Context context) {
        launch(context, false);
    }

    /**
     * The extra key "goSonglist" must match the key read in onCreate, otherwise the flag always
     * reads as false.
     */
    public static void launch(Context context, boolean goSonglist) {
        Intent intent = new Intent(context, ZoneWorkActivity.class);
        intent.putExtra("goSonglist", goSonglist);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WeiBoList list = new WeiBoList(WeiBoList.WeiBoListType.MyFavorite, 20);
        boolean goSonglist = false;
        if (getIntent() != null) {
            // A missing extra yields false, so the pager opens on the first page.
            goSonglist = getIntent().getBooleanExtra("goSonglist", false);
        }
        setContentView(R.layout.activity_zone_word);
        initImmersionBar();
        findViewById(R.id.frame).setVisibility(View.GONE);
        findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.pager_parent).setVisibility(View.VISIBLE);
        mAdapter = new ZoneWorkFragmentAdapter(getSupportFragmentManager(), list,"收藏", this);
        mPager = (ViewPager) findViewById(R.id.pager);
        // The limit equals the page count (two), so neither page's fragment is torn down when the
        // user swipes away from it.
        mPager.setOffscreenPageLimit(mAdapter.getCount());
        mPager.setAdapter(mAdapter);
        if (goSonglist) {
            // Posted to the pager's message queue so the selection runs after the adapter is
            // attached; index 1 is the page the adapter fills with SongListFavoriteFragment.
            mPager.post(new Runnable() {
                @Override
                public void run() {
                    mPager.setCurrentItem(1);
                }
            });
        }

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator takes its tab texts from the adapter's getPageTitle, so label changes only
        // appear after notifyDataSetChanged.
        indicator.setViewPager(mPager);
        findViewById(R.id.head_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText(R.string.zone_favorite);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.head_back) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (mImmersionBar != null)
            mImmersionBar.destroy();
    }


    @Override
    public void onCount(int type, int count) {
        if(type == 0){
            ZoneWorkFragmentAdapter.CONTENT[type] = "作品" + " " + count;
        }else if(type==1){
            ZoneWorkFragmentAdapter.CONTENT[type] = "合集" + " " + count;
        }
        indicator.notifyDataSetChanged();

    }

}
