/*
 * Shows a two-page horizontal pager whose pages are the root views of two ZoneFunFragment
 * instances, each built from a fixed list of five icon-and-label entries. The adapter creates both
 * fragments up front and keeps them for the life of the pager. Pages are attached and detached as
 * the user swipes, but they are never rebuilt. Calls on the pager (init, refreshData,
 * updateNotify) fan out to both fragments. init must run before refreshData, because refreshData
 * uses the adapter that init creates, while updateNotify does nothing until then.
 */
package cn.symetix.gallavia.zone;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.ZoneItemData;
import cn.symetix.gallavia.ui.ZoneFunFragment;

import java.util.ArrayList;

public class MyZoneGridView extends ViewPager {
	
	private MyAdapter pagerAdapter;
	
	
	private static final String USER_LEVER_DETAIL = "http://api.example/apiv4/level/userdetail.php";
	private Context context;

	public MyZoneGridView(Context context, AttributeSet attrs) {
		super(context,attrs);
		// Kept because the page-data builders in the inner adapter read this outer field for their
		// attribute lookups.
		this.context = context;
	}
	
	/**
	 * The adapter constructor already builds both fragments, so the fragment can be handed to them
	 * before the pager is given the adapter and asks for any page.
	 */
	public void init(MyZoneFragmentNew2 fragment) {
		pagerAdapter = new MyAdapter();
		pagerAdapter.setMyZoneFragmentNew2(fragment);
		setAdapter(pagerAdapter);
	}
	
	public void refreshData() {
		pagerAdapter.refreshData();
	}
	
	public void updateNotify() {
		if(pagerAdapter != null)
			pagerAdapter.updateNotify();
	}
	
	public class MyAdapter extends PagerAdapter {
    	
    	/**
    	 * Fixed at two, and the index equals the page position, so getCount is always 2 and
    	 * positions 0 and 1 map straight to these slots.
    	 */
    	private ZoneFunFragment[] fragments = new ZoneFunFragment[2];
    	
		public MyAdapter() {
			fragments[0] = ZoneFunFragment.getInstance(getContext(), getOnePageData(), 0);
			fragments[1] = ZoneFunFragment.getInstance(getContext(), getTwoPageData(), 1);
		}
		
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the fragment's view itself, so identity is enough to match a
			// view to its page.
			return view == object;
		}

		public int getCount() {
			return fragments.length;
		}
		
		@Override
	    public Object instantiateItem(ViewGroup container, int position) {
			// The same view object is added and returned, which is what lets isViewFromObject
			// compare by identity.
			container.addView( fragments[position].getView());
	        return fragments[position].getView();
	    }
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the fragment stays in the array, so swiping back re-adds the
			// same view.
			container.removeView( fragments[position].getView());
		}
		
		public void setMyZoneFragmentNew2(MyZoneFragmentNew2 fragment) {
			fragments[0].setMyZoneFragmentNew2(fragment);
			fragments[1].setMyZoneFragmentNew2(fragment);
		}
		
		public void refreshData() {
			fragments[0].refreshData();
			fragments[1].refreshData();
		}
		
		public void updateNotify() {
			fragments[0].updateNotify();
			fragments[1].updateNotify();
		}
		
		/**
		 * Entries for page 0, in display order; each icon comes from a theme attribute looked up
		 * through the outer context.
		 */
		private ArrayList<ZoneItemData> getOnePageData() {
	    	// Double-brace initialisation: an anonymous ArrayList subclass that adds its five
	    	// items as it is constructed.
	    	return new ArrayList<ZoneItemData>() {
	    		{
	    			add(new ZoneItemData(AttrsUtils.getValueOfResourceIdAttr(context,R.attr.zone_icon_local, R.drawable.btn_zone_local), "本地录音"));
	    			add(new ZoneItemData(AttrsUtils.getValueOfResourceIdAttr(context,R.attr.zone_icon_money, R.drawable.btn_zone_wallet), "钱包"));
	    			add(new ZoneItemData(AttrsUtils.getValueOfResourceIdAttr(context,R.attr.zone_icon_privilege, R.drawable.btn_zone_privilege), "特权"));
	    			add(new ZoneItemData(AttrsUtils.getValueOfResourceIdAttr(context,R.attr.zone_icon_room, R.drawable.btn_zone_room), "房间"));
	    			add(new ZoneItemData(AttrsUtils.getValueOfResourceIdAttr(context,R.attr.zone_icon_club, R.drawable.btn_zone_club), "家族"));
	    		}
			};
	    }
		
		/**
		 * Entries for page 1, built the same way as page 0.
		 */
		private ArrayList<ZoneItemData> getTwoPageData() {
	    	return new ArrayList<ZoneItemData>() {
	    		{
	    			add(new ZoneItemData(AttrsUtils.getValueOfResourceIdAttr(context,R.attr.zone_icon_prettycode, R.drawable.bb_prettycode), "靓号"));
	    			add(new ZoneItemData(AttrsUtils.getValueOfResourceIdAttr(context,R.attr.zone_icon_dressup, R.drawable.btn_zone_dressup), "装扮中心"));
	    			add(new ZoneItemData(AttrsUtils.getValueOfResourceIdAttr(context,R.attr.zone_icon_collect, R.drawable.btn_zone_collect), "收藏"));
	    			add(new ZoneItemData(AttrsUtils.getValueOfResourceIdAttr(context,R.attr.icon_history, R.drawable.wb_icon_history), "访问历史"));
	    			add(new ZoneItemData(AttrsUtils.getValueOfResourceIdAttr(context,R.attr.zone_icon_blacklist, R.drawable.wb_zone_blacklist), "黑名单"));
	    			
	    		}
			};
	    }
    }

	

}
