/*
 * Carries one notification for the dynamic feed: a required NotifyType, an optional
 * WeiBoLiuResponse.Type for the request it concerns, and flags for parent visibility and for
 * loading more. setHasMoreDynamic returns the event itself, so it can be chained onto a
 * constructor call.
 */
package cn.symetix.gallavia.dynamic.event;

import com.garretra.kshare.requestobjs.WeiBoLiuResponse;

public class DynamicNotifyEvent {
	/**
	 * Starts true, so an event reports more items unless a sender sets it to false.
	 */
	private boolean hasMoreDynamic = true;

	public boolean isHasMoreDynamic() {
		return hasMoreDynamic;
	}

	public DynamicNotifyEvent setHasMoreDynamic(boolean hasMoreDynamic) {
		this.hasMoreDynamic = hasMoreDynamic;
		return this;
	}

	public boolean isMoreEnable() {
		return moreEnable;
	}

	public void setMoreEnable(boolean moreEnable) {
		this.moreEnable = moreEnable;
	}

	public boolean moreEnable;

	public enum NotifyType {
		isGoJingXun, noResult, refresh, loadmore, reuestFinished, requestRefresh, goAccountHome, parentVisiablestate, Null
	};

	public boolean parentIsVisiable = false;
	public NotifyType notifyType;
	public WeiBoLiuResponse.Type requestType;

	public DynamicNotifyEvent(NotifyType notifyType) {
		this.notifyType = notifyType;
	}

	public DynamicNotifyEvent(WeiBoLiuResponse.Type type, NotifyType notifyType) {
		this.notifyType = notifyType;
		requestType = type;
	}

	/**
	 * Only this constructor sets parentIsVisiable; the other two leave it false.
	 */
	public DynamicNotifyEvent(WeiBoLiuResponse.Type type, NotifyType notifyType, boolean isvisiab) {
		this.notifyType = notifyType;
		requestType = type;
		this.parentIsVisiable = isvisiab;
	}

}
