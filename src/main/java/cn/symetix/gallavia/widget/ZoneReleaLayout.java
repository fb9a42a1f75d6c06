/*
 * A feed container that wraps a RecyclerView of posts and a tab view. It works out whether earlier
 * items exist above the loaded list and requests them when the user scrolls back to the top. It
 * also finds where the post identified by initTid sits and tells an IRecentlyLookViewShowState
 * whether two related views should show. Whether earlier data exists is found by comparing the
 * first item's tid with the first tid recorded from that tab's first download. The direction of
 * each touch move is also recorded so canScrollY can report whether a parent may take vertical
 * drags. init must run before scrolling or loading, since it wires the scroll and load listeners.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.dynamic.MultiItemAdapterForZone;
import cn.symetix.gallavia.interfaces.ILoadDataListener;
import cn.symetix.gallavia.interfaces.IRecentlyLookViewShowState;
import cn.symetix.gallavia.zone.MyZoneTabsFloatView;
import cn.symetix.gallavia.zone.MyZoneTabsView;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.requestobjs.WeiBoLiuBean;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.List;

public class ZoneReleaLayout extends RelativeLayout {
	private static String TAG = "ZoneReleaLayout";
	private MyZoneTabsView mTabsView;
	private MyZoneTabsFloatView mTabsFloatView;
	private TextView upLoadingVw;
	private boolean loading;
	private RecyclerView rcv;
	private MultiItemAdapterForZone adapterForZone;
	private LinearLayoutManager mLayoutManager;
	private String firstZpTid, firstRcTid, firstZfTid;
	private String initTid;
	/**
	 * -1000 means the initTid post has not been found in the list yet.
	 */
	private int zfTagTidPosi = -1000;
	/**
	 * Shared by the zuoping and richang tabs; the zhuanfa tab uses zfTagTidPosi.
	 */
	private int zpTagTidPosi = -1000;
	private IRecentlyLookViewShowState lookViewShowState;
	/**
	 * Screen y threshold in pixels used by processIntercepte.
	 */
	private int dp118 = UIUtil.getInstance().dp2px(118.0F);
	private boolean mIntercept;
	private String uid;
	/**
	 * True when the latest move went downward; written by the scroll listener, the idle state and
	 * dispatchTouchEvent.
	 */
	private boolean isDowmMove = false;

	public ZoneReleaLayout(Context context) {
		super(context);
	}

	public ZoneReleaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoneReleaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void init(MyZoneTabsView mTabsView,
			MyZoneTabsFloatView mTabsFloatView, RecyclerView rcv,
			MultiItemAdapterForZone adapterForZone,
			LinearLayoutManager mLayoutManager, TextView upLoadingVw,
			String initTid, String uid) {
		this.mTabsView = mTabsView;
		this.mTabsFloatView = mTabsFloatView;
		this.uid = uid;
		this.rcv = rcv;
		this.initTid = initTid;
		this.adapterForZone = adapterForZone;
		this.upLoadingVw = upLoadingVw;
		this.mLayoutManager = mLayoutManager;
		initView();
		ULog.d(TAG, "init initTid:" + initTid);
	}

	private void initView() {
		this.rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				ULog.d(TAG, "onScrolled dy:" + dy);
				processRecentlyLookIsShow();
				// Any non-negative dy counts as downward and skips the earlier-page check; only
				// upward scrolls can trigger a load.
				if (dy >= 0) {
					isDowmMove = true;
					return;
				}
				if (TextUtils.isEmpty(initTid))
					return;
				if (mTabsView.currTab != MyZoneTabsView.TAB_ZHUANFA && mTabsView.currTab != MyZoneTabsView.TAB_ZUOPING
						&& mTabsView.currTab != MyZoneTabsView.TAB_RICHANG)
					return;
				List<WeiBoLiuBean> list = adapterForZone.getmList();
				if (list == null || list.size() <= 0)
					return;
				int findFirstVisibleItemPosition = mLayoutManager
						.findFirstVisibleItemPosition();
				boolean p1 = hasPreviousDataForZone(list);
				// The loading flag blocks repeat requests until onUpLoadComplete clears it.
				if (!loading && findFirstVisibleItemPosition == 0 && p1) {
					loading = true;
					requestPreviousData();
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					isDowmMove = false;
					ULog.d(TAG, "onScrollStateChanged  " + isDowmMove);
				}

			}
		});
		this.mTabsView.setUpLoadDataListener(new ILoadDataListener() {

			@Override
			public void onUpLoadComplete(int currTab, List<WeiBoLiuBean> list) {
				// Earlier items have been added at the start, so list indices shift and the tag
				// position is recomputed.
				loading = false;
				int firstVisible = mLayoutManager
						.findFirstVisibleItemPosition();
				boolean p1 = hasPreviousDataForZone(list);
				upLoadingVw
						.setVisibility(p1 && firstVisible >= 0 ? VISIBLE
								: GONE);
				calculateTagPosi();
				processRecentlyLookIsShow();
			}

			@Override
			public void onDownLoadComplete(int currTab, boolean first,
					List<WeiBoLiuBean> list) {
				// Only a non-empty first page records a tab's first tid; later pages leave it
				// alone.
				if (first && list != null && list.size() > 0) {
					calculateFirstTid(currTab, list);
					calculateTagPosi();
					processRecentlyLookIsShow();
				}
			}
		});
	}

	public boolean canScrollY() {
		processIntercepte();
		ULog.d(TAG, "canScrollY:" + mIntercept + "  isDownMove:"
				+ isDowmMove + " !(mIntercept&&isDowmMove):"
				+ !(mIntercept && isDowmMove));
		// Returns false only when the loading view is showing below dp118 and the last move was
		// downward.
		return !(mIntercept && isDowmMove);
	}

	private void calculateFirstTid(int type, List<WeiBoLiuBean> list) {
		if (type == MyZoneTabsView.TAB_ZUOPING) {
			// Only the first recorded tid per tab is kept, so later refreshes do not move the
			// boundary.
			if (TextUtils.isEmpty(firstZpTid)) {
				WeiBo addWeibo = (WeiBo) list.get(0);
				firstZpTid = addWeibo.tid;
			}
		} else if (type == MyZoneTabsView.TAB_RICHANG) {
			if (TextUtils.isEmpty(firstRcTid)) {
				WeiBo addWeibo = (WeiBo) list.get(0);
				firstRcTid = addWeibo.tid;
			}
		} else if (type == MyZoneTabsView.TAB_ZHUANFA) {
			if (TextUtils.isEmpty(firstZfTid)) {
				WeiBo addWeibo = (WeiBo) list.get(0);
				firstZfTid = addWeibo.tid;
			}
		}
	}

	private void calculateTagPosi() {
		List<WeiBoLiuBean> list = adapterForZone.getmList();
		// Every item is scanned, so if several match, the last one wins; when none matches, the
		// previous position stays.
		for (int i = 0; i < list.size(); i++) {
			if (TextUtils.equals(((WeiBo) list.get(i)).tid, initTid)) {
				if (adapterForZone.currTab == MyZoneTabsView.TAB_ZHUANFA) {
					zfTagTidPosi = MyZoneTabsView.getRealPosi(
							MyZoneTabsView.TAB_ZHUANFA, i);
				} else if (adapterForZone.currTab == MyZoneTabsView.TAB_ZUOPING
						|| adapterForZone.currTab == MyZoneTabsView.TAB_RICHANG) {
					zpTagTidPosi = MyZoneTabsView.getRealPosi(
							adapterForZone.currTab, i);
				}
			}
		}
	}

	public void processRecentlyLookIsShow() {
		boolean show1 = false, show2 = false;
		if (!TextUtils.isEmpty(initTid)) {
			int firstPosi = mLayoutManager.findFirstVisibleItemPosition();
			int lastPosi = mLayoutManager.findLastVisibleItemPosition();
			if (adapterForZone.currTab == MyZoneTabsView.TAB_ZHUANFA) {
				// If the post has not been found, show1 is false and show2 is true.
				if (zfTagTidPosi == -1000) {
					show1 = false;
					show2 = true;
				} else if (firstPosi <= zfTagTidPosi) {
					show1 = false;
					if (firstPosi <= zfTagTidPosi && lastPosi >= zfTagTidPosi) {
						show2 = false;
					} else if (lastPosi >= zfTagTidPosi) {
						show2 = false;
					} else {
						show2 = true;
					}
				} else {
					show1 = true;
					show2 = true;
				}
			} else if (adapterForZone.currTab == MyZoneTabsView.TAB_ZUOPING
					|| adapterForZone.currTab == MyZoneTabsView.TAB_RICHANG) {
				if (zpTagTidPosi == -1000) {
					show1 = false;
					show2 = true;
				} else if (firstPosi <= zpTagTidPosi) {
					show1 = false;
					if (firstPosi <= zpTagTidPosi && lastPosi >= zpTagTidPosi) {
						show2 = false;
					} else if (lastPosi >= zpTagTidPosi) {
						show2 = false;
					} else {
						show2 = true;
					}
				} else {
					show1 = true;
					show2 = true;
				}
			}
		}
		// With no initTid or another tab, both flags go out as false.
		if (lookViewShowState != null) {
			lookViewShowState.onShowState(show1, show2);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int mCurY = (int) ev.getY();
			// A positive y change means the finger moved down; events always continue to the
			// normal dispatch.
			isDowmMove = mCurY - lastY > 0 ? true : false;
			lastY = mCurY;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public boolean processIntercepte(){
		if (upLoadingVw != null) {
			boolean isShowing = upLoadingVw.getVisibility() == VISIBLE ;
			int location[] = new int[2];
			upLoadingVw.getLocationOnScreen(location);
			// Intercept only while the loading view is visible with its top below dp118 on screen;
			// with no loading view, the last value is returned.
			if (isShowing&&location[1] > dp118 ) {
				mIntercept = true;
			}else{
				mIntercept = false;
			}
			ULog.i(TAG, "isShowing: " +isShowing+" location==  " + location[1] + "  dp118:" + dp118+"  mIntercept:"+mIntercept);
		}
		return mIntercept;
	}

	private int lastY;

	/**
	 * Asks the current tab's list for its previous page; the caller's loading flag stays set until
	 * onUpLoadComplete.
	 */
	private void requestPreviousData() {
		if (mTabsView == null)
			return;
		if (mTabsView.currTab == MyZoneTabsView.TAB_ZHUANFA) {
			WeiBoList wlb = mTabsView.getZhuanfaWeiboList();
			if (wlb != null) {
				wlb.getPreviousPage();
			}
		} else if (mTabsView.currTab == MyZoneTabsView.TAB_ZUOPING
				|| mTabsView.currTab == MyZoneTabsView.TAB_RICHANG) {
			WeiBoList wlb = null;
			boolean isZP = mTabsView.currTab == MyZoneTabsView.TAB_ZUOPING;
			if (isZP) {
				wlb = mTabsView.getZuopingWeiboList();
			} else {
				wlb = mTabsView.getRiChangeWeiboList();
			}
			if (wlb != null) {
				wlb.getPreviousPage();
			}
		}
	}

	/**
	 * 个人空间的tab数据是否还有上一页
	 */
	private boolean hasPreviousDataForZone(List<WeiBoLiuBean> list) {
		if (mTabsView == null)
			return false;
		if (mTabsView.currTab == MyZoneTabsView.TAB_ZHUANFA) {
			return zfHasPreviousDataForZone(list);
		} else if (mTabsView.currTab == MyZoneTabsView.TAB_ZUOPING
				|| mTabsView.currTab == MyZoneTabsView.TAB_RICHANG) {
			return zpHasPreviousDataForZone(list);
		}
		return false;
	}

	private boolean zfHasPreviousDataForZone(List<WeiBoLiuBean> list) {
		if (list != null && list.size() != 0) {
			WeiBo weibo = (WeiBo) list.get(0);
			if (weibo == null) {
				return false;
			}
			// Earlier zhuanfa data exists only when a first tid is recorded and the list no longer
			// starts with it.
			if (weibo != null && !TextUtils.isEmpty(firstZfTid)) {
				if (TextUtils.equals(weibo.tid, firstZfTid))
					return false;
				else
					return true;
			} else {
				return false;
			}

		}
		return false;
	}

	private boolean zpHasPreviousDataForZone(List<WeiBoLiuBean> list) {
		if (list == null || list.size() == 0) {
			return false;
		}
		WeiBo weibo = (WeiBo) list.get(0);
		if (weibo == null) {
			return false;
		}
		// The first item's dynamic flag chooses whether to compare against the zuoping or the
		// richang boundary.
		if (!weibo.isDynamicWeibo()) {
			if (TextUtils.isEmpty(firstZpTid))
				return false;
			if (TextUtils.equals(weibo.tid, firstZpTid))
				return false;
			else
				return true;
		} else {
			if (TextUtils.isEmpty(firstRcTid))
				return false;
			if (TextUtils.equals(weibo.tid, firstRcTid))
				return false;
			else
				return true;
		}

	}

	public void onRecentlyClick() {
		// Waits 500 ms before rechecking whether earlier data remains and showing or hiding the
		// loading view.
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				List<WeiBoLiuBean> list = adapterForZone.getmList();
				boolean p1 = hasPreviousDataForZone(list);
				upLoadingVw.setVisibility(p1 ? VISIBLE : GONE);
			}
		}, 500);
	}

	public void setLookViewShowState(IRecentlyLookViewShowState state) {
		lookViewShowState = state;
	}

	private void canShowRecentlyView() {
	}
}
