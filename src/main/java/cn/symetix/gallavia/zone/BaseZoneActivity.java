/*
 * Builds a screen around a pull-to-refresh list whose inner ListView carries two inflated header
 * views. The first header holds a ViewPager of fragments with a page indicator. onCreate sets the
 * layout, then runs initView, then initViewPage; the order matters because the pager and indicator
 * are looked up inside mZoneHead, which initView inflates. showFragmentInfToView pushes an account
 * into pages 0 and 1 of the pager adapter, casting them to the two fragment types it expects in
 * that order.
 */
package cn.symetix.gallavia.zone;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshMyListView;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.widget.FlowIndicator;

public class BaseZoneActivity extends BaseFragmentActivity
{
	/**
	 * Page count handed to the indicator in initViewPage; it is static and mutable, so a changed
	 * value applies to every instance built afterwards.
	 */
	public static int fragmentNum = 2;
	protected PullToRefreshMyListView mRefreshListView;
	protected ListView mListView;
    protected View mZoneHead;
    protected View mZoneHead1;
    protected ZoneHeadFragmentAdapter mZoneHeadFragmentAdapter;
    private ViewPager viewpage;
    private FlowIndicator flow_indicator;
    /**
     * Read once, when the pager adapter is constructed in initViewPage; assigning a different
     * object here later does not change the reference the adapter already holds.
     */
    protected Account account;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_simple_zone_v3);
		
		initView();
		initViewPage();
	}

    private void initView(){
        mRefreshListView = (PullToRefreshMyListView)findViewById(R.id.public_items_listview);
        // BOTH lets the list be pulled from the top and from the bottom.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mRefreshListView.getRefreshableView();
        mListView.setOnTouchListener(new ComScrollViewOnTouch());

        mZoneHead = getLayoutInflater().inflate(R.layout.activity_zone_head_v3, null);
        mZoneHead1 = getLayoutInflater().inflate(R.layout.zone_head1_v3,null);
        // Headers appear in the order added, so mZoneHead sits above mZoneHead1.
        mListView.addHeaderView(mZoneHead);
        mListView.addHeaderView(mZoneHead1);
    }

    private void initViewPage(){
        viewpage = (ViewPager)mZoneHead.findViewById(R.id.viewpage);
        mZoneHeadFragmentAdapter = new ZoneHeadFragmentAdapter(getSupportFragmentManager(), account);

        viewpage.setAdapter(mZoneHeadFragmentAdapter);
        flow_indicator = (FlowIndicator)mZoneHead.findViewById(R.id.flow_indicator);
        // Both indicator bitmaps are assigned before setCount, so the indicator has its images
        // when the count is applied.
        flow_indicator.seletedBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.zone_indicator_selected)).getBitmap();
        flow_indicator.normalBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.zone_indicator_normal)).getBitmap();
        viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the indicator highlight to the page the pager settled on, keeping the two
                // in step.
                flow_indicator.setSeletion(position);
            }
        });
        flow_indicator.setCount(fragmentNum);
    }

    /**
     * Casts assume item 0 is a ZoneHeadFragment and item 1 a ZoneHeadInfoFragment; any other
     * adapter order throws ClassCastException.
     */
    public void showFragmentInfToView(Account account){
        ((ZoneHeadFragment)mZoneHeadFragmentAdapter.getItem(0)).showInfToView(account);
        ((ZoneHeadInfoFragment)mZoneHeadFragmentAdapter.getItem(1)).showInfToView(account);
    }

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	 @Override
	 public void onResume() {
		super.onResume();
	 }

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
