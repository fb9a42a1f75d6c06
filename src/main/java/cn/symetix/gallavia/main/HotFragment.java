/*
 * Shows hot-list tabs in a ViewPager whose pages come from a BillboardHotList, first from a copy
 * saved in a file and then from a network request. The view tree is built once in onCreate,
 * returned from onCreateView and detached from its parent in onDestroyView so it can be attached
 * again. Each finished request is compared with the saved copy by its tag; only a missing copy or
 * a changed tag saves the new list and rebuilds the pages. Reselecting a tab, or calling
 * refreshData, asks the page shown to reload.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentTab;
import cn.symetix.gallavia.ui.NewFindActicity;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.TabPageIndicatorHotList;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.BillboardHotList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Toaster;

public class HotFragment extends BaseFragmentTab{
    
    /**
     * Root view inflated once and reused each time the view is recreated.
     */
    private ViewGroup container;
    private TabPageIndicatorHotList indicator;
    private ViewPager mPager;
    private BillboardHotList billboardHotList;
    /**
     * Last saved list; each response's tag is compared with the tag of the copy saved in the file.
     */
    private BillboardHotList mListCache;
    private HotFragmentAdapter mAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.activity_hot_tabs, null);
        initView(container);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Requests the list on every resume, as well as the request made from initView during
        // onCreate.
        billBoardHotListHttp();
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
    		Bundle savedInstanceState) {
    	return this.container;
    }
    
    @Override
    public void onDestroyView(){
    	super.onDestroyView();
    	// A view can have only one parent, so the reused container is removed here before
    	// onCreateView returns it again.
    	ViewGroup vg = (ViewGroup) container.getParent();
    	if(vg != null)
    		vg.removeView(container);
    }
    
    private void initView(ViewGroup v){
    	
    	((ImageView)v.findViewById(R.id.iv_bangdan_icon)).setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
		        NewFindActicity.launch(HotFragment.this.getActivity());
			}
		});
    	
        indicator = (TabPageIndicatorHotList)v.findViewById(R.id.indicator);
        
        mPager = (ViewPager)v.findViewById(R.id.pager);
        mListCache = (BillboardHotList) SharedPreferencesUtil.getObjectFromFile(getActivity(), "billboard_hot_list_cache");
        // A saved list with items builds the pages at once and opens its default tab; otherwise an
        // adapter built without items is set until a response arrives. Keeping every page
        // off-screen keeps all page fragments alive while tabs switch.
        if(mListCache != null && mListCache.items.size() > 0){
            mAdapter = new HotFragmentAdapter(this.getChildFragmentManager(),mListCache.items);
            mPager.setOffscreenPageLimit(mAdapter.getCount());
            mPager.setAdapter(mAdapter);
            indicator.setViewPager(mPager);
            mPager.setCurrentItem(mListCache.def_tab);
        }else{
            mAdapter = new HotFragmentAdapter(this.getChildFragmentManager());
            mPager.setOffscreenPageLimit(mAdapter.getCount());
            mPager.setAdapter(mAdapter);
            indicator.setViewPager(mPager);
        }
        billBoardHotListHttp();
    }
    
	private void billBoardHotListHttp() {
		// The request object is created once and reused by later calls, and each call sets a new
		// listener on it.
		if (billboardHotList == null) {
			billboardHotList = new BillboardHotList();
		}
		
		billboardHotList.getBillboardHTTP();
		
		billboardHotList.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                
                billboardHotList = (BillboardHotList) obj;
                // The saved copy is read back from the file on each response instead of taken from
                // mListCache.
                mListCache = (BillboardHotList) SharedPreferencesUtil.getObjectFromFile(getActivity(),"billboard_hot_list_cache");
                // With no saved copy, this response is saved and becomes the pages.
                if(mListCache == null){
                	mListCache = (BillboardHotList) obj;
                	SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mListCache, "billboard_hot_list_cache");
                    mAdapter = new HotFragmentAdapter(HotFragment.this.getChildFragmentManager(),billboardHotList.items);
                    mPager.setOffscreenPageLimit(mAdapter.getCount());
                    mPager.setAdapter(mAdapter);
                    indicator.setViewPager(mPager);
                    mPager.setCurrentItem(billboardHotList.def_tab);
                    
                }else if(mListCache != null && !mListCache.tag.equals(billboardHotList.tag)){
                    mListCache = (BillboardHotList)obj;
                    SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mListCache, "billboard_hot_list_cache");
                    mAdapter = new HotFragmentAdapter(HotFragment.this.getChildFragmentManager(),billboardHotList.items);
                    mPager.setOffscreenPageLimit(mAdapter.getCount());
                    mPager.setAdapter(mAdapter);
                    indicator.setViewPager(mPager);
                    mPager.setCurrentItem(billboardHotList.def_tab);
                }
                // This class sets the reselect listener only here, after a response; reselecting
                // reloads the page at that position if it is a HotWeiBoFragment or
                // HotItemRoomListFragment.
                indicator.setOnTabReselectedListener(new TabPageIndicatorHotList.OnTabReselectedListener() {
					@Override
					public void onTabReselected(int position) {
						Fragment fragment = mAdapter.mSetFragment.get(position);
                        if(fragment instanceof HotWeiBoFragment)
                            ((HotWeiBoFragment)fragment).refreshData();
                        else if(fragment instanceof HotItemRoomListFragment)
                            ((HotItemRoomListFragment)fragment).refreshData();
					}
					@Override
					public void onTabClicked(int position) {
					}
				});
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                // A failure keeps whatever pages are showing and shows the error text in the
                // middle of the screen.
                Toaster.showLongAtCenter(getActivity(),
                        ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
            }
        });		
	}

	@Override
	public void refreshData() {
	    // Nothing happens without an adapter; with pages, the fragment stored for the pager's
	    // current index reloads if it is one of the two known page types.
	    if(mAdapter == null)
	        return;
	    if(mAdapter == null)
	        return;
	    if(mAdapter.mSetFragment.size() > 0){
    	    Fragment mFragment = mAdapter.mSetFragment.get(mPager.getCurrentItem());
    	    if(mFragment instanceof HotWeiBoFragment)
    	        ((HotWeiBoFragment)mFragment).refreshData();
    	    else if(mFragment instanceof HotItemRoomListFragment)
    	        ((HotItemRoomListFragment)mFragment).refreshData();
	    }
	}

}
