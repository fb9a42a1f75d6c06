/*
 * A zone fragment opened for one WeiBo that pins that item's tid as the recently-looked entry and
 * manages a tip view, recently_look_tv. super.initView builds the tabs, recycler view and
 * container, which this class wires together through container.init. The container reports through
 * onShowState whether the tip should show and which way it points. Tapping the tip marks the
 * current tab, so the tip stays hidden on that tab afterwards. The tip is also suppressed for
 * invites and on a tab whose type does not match whether the weibo is dynamic.
 */
package cn.symetix.gallavia.zone;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MultiItemAdapterForZone;
import cn.symetix.gallavia.interfaces.IRecentlyLookViewShowState;
import cn.symetix.gallavia.mv.NoDoubleClickListener;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

public class ZoneFragmentNew3 extends ZoneFragmentNew2{

	private final static String TAG = ZoneFragmentNew3.class.getSimpleName();
	/**
	 * Must be non-null with a non-null getFanchangWeibo(), because onCreate and the listeners
	 * dereference both.
	 */
	public final WeiBo weiBo;
	private String initTid; //初始化的微博
	public TextView upLoadingVw;

	private TextView recently_look_tv;
	/**
	 * Last direction reported by onShowState; passed to tabsView.onRecentlyClick when the tip is
	 * tapped.
	 */
	private boolean isUp;

	public ZoneFragmentNew3(WeiBo weiBo) {
		super();
		this.weiBo = weiBo;
	}

	@Override
	protected MultiItemAdapterForZone getAdapterMulti(){
		MultiItemAdapterForZone adapter = super.getAdapterMulti();
		// Turns off stable ids on the adapter built by the superclass.
		adapter.setHasStableIds(false);
		return adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, while mAdapterMulti is used right after it, so the
		// superclass must have created the adapter by then.
		initTid = weiBo.getFanchangWeibo().tid;
		super.onCreate(savedInstanceState);
		mAdapterMulti.setRecentlyLookTid(initTid); //最近查看置顶id
		ULog.d(TAG, "onCreate initTid :"+initTid);
	}


	@Override
	protected void initView() {
		super.initView();
		// The floating player view is removed from the container and dropped in this subclass.
		if(float_ijkplayer != null){
			container.removeView(float_ijkplayer);
			float_ijkplayer = null;
		}
		recently_look_tv = (TextView) container.findViewById(R.id.recently_look_tv);
		recently_look_tv.setVisibility(View.VISIBLE);
		recently_look_tv.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
                // Taps are ignored on TAB_ZUOPING for a dynamic weibo and on TAB_RICHANG for a
                // non-dynamic one, the same cases in which onShowState hides the tip.
                if (tabsView.currTab == MyZoneTabsView.TAB_ZUOPING && weiBo.getFanchangWeibo().isDynamicWeibo()) {
                    return;
                }
                if (tabsView.currTab == MyZoneTabsView.TAB_RICHANG && !weiBo.getFanchangWeibo().isDynamicWeibo()) {
                    return;
                }
                // Each per-tab tag set here is read back in onShowState, so after one tap the tip
                // stays hidden on that tab. TAB_RICHANG uses R.id.tv_tab_richang as its key on
                // both sides.
                if (tabsView.currTab == MyZoneTabsView.TAB_ZUOPING) {
                    recently_look_tv.setTag(R.id.tab_zuopin_click, true);
                }
                if (tabsView.currTab == MyZoneTabsView.TAB_RICHANG) {
                    recently_look_tv.setTag(R.id.tv_tab_richang, true);
                }
				if (tabsView.currTab == MyZoneTabsView.TAB_ZHUANFA) {
					recently_look_tv.setTag(R.id.tab_zhuanfa_click, true);
				}
				tabsView.onRecentlyClick(isUp);
				container.onRecentlyClick();
			}
		});
		tabsView.setInitTid(initTid);

		tabsView.addClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// The three tabs that can show the tip ask the container to re-evaluate it; any
				// other tab hides it outright.
				if (tabsView.currTab == MyZoneTabsView.TAB_ZHUANFA) {  // 转发
					container.processRecentlyLookIsShow();
				} else if (tabsView.currTab == MyZoneTabsView.TAB_ZUOPING) {  // 作品页面
					container.processRecentlyLookIsShow();
				} else if (tabsView.currTab == MyZoneTabsView.TAB_RICHANG) {  // 日常
					container.processRecentlyLookIsShow();
				} else {
					recently_look_tv.setVisibility(View.GONE);
				}
			}
		});
		upLoadingVw = (TextView) tabsView.findViewById(R.id.uploading_vw);
		// Needs the views created in super.initView and the tid read in onCreate.
		container.init(tabsView, tabsFloatView, mRecyclerView, mAdapterMulti, (LinearLayoutManager) mRecyclerView.getLayoutManager(),
				upLoadingVw,initTid, account.uid);
		container.setLookViewShowState(new IRecentlyLookViewShowState() {
			@Override
			public void onShowState(boolean isUp, boolean isShow) {
				// Invites never show the tip, whatever the container reports.
				if (weiBo.isInvite()) { //如果是邀请，隐藏最近查看小纸条
					recently_look_tv.setVisibility(View.GONE);
					return;
				}
                if (tabsView.currTab == MyZoneTabsView.TAB_ZUOPING && weiBo.getFanchangWeibo().isDynamicWeibo()) {
                    recently_look_tv.setVisibility(View.GONE);
                    return;
                }
                if (tabsView.currTab == MyZoneTabsView.TAB_RICHANG && !weiBo.getFanchangWeibo().isDynamicWeibo()) {
                    recently_look_tv.setVisibility(View.GONE);
                    return;
                }
				// 是否不显示小纸条，
				boolean isHide = false;
				// Stored for the click handler, so its onRecentlyClick call uses the latest
				// direction.
				ZoneFragmentNew3.this.isUp =isUp;

				if(tabsView.currTab == MyZoneTabsView.TAB_ZHUANFA) {  // 转发
					Object obj = recently_look_tv.getTag(R.id.tab_zhuanfa_click);
					if (obj != null) {
						isHide = (Boolean) obj;
					}
				}
				if (tabsView.currTab == MyZoneTabsView.TAB_ZUOPING) {  // 作品页面
					Object obj = recently_look_tv.getTag(R.id.tab_zuopin_click);
					if (obj != null) {
						isHide = (Boolean) obj;
					}
				}
                if (tabsView.currTab == MyZoneTabsView.TAB_RICHANG) {  // 日常
                    Object obj = recently_look_tv.getTag(R.id.tv_tab_richang);
                    if (obj != null) {
                        isHide = (Boolean) obj;
                    }
                }
				recently_look_tv.setCompoundDrawablesWithIntrinsicBounds(isUp ? R.drawable.icon_up_gude : R.drawable.icon_down_gude, 0, 0, 0);
				// For example, on TAB_ZHUANFA after the tip was tapped, the tag is true, so the
				// tip stays GONE even when isShow is true; before any tap it shows whenever isShow
				// is true.
				recently_look_tv.setVisibility((isShow && !isHide) ? View.VISIBLE : View.GONE);
			}
		});
	}
}
