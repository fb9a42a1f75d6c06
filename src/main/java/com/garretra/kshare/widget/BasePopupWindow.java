/*
 * Popup window template whose constructor runs preContentView for the content view, then initView,
 * makes the window focusable, then runs initData. These hooks run inside the superclass
 * constructor, so subclass field initializers have not run yet.
 */
package com.garretra.kshare.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {
	protected Context context;
	protected View view;

	public BasePopupWindow(Context context) {
		super(context);
		this.context = context;
		view = preContentView();
		this.setContentView(view);
		initView();
		setFocusable(true);
		initData();

	}

	protected abstract void initData();

	protected abstract View preContentView();

	protected abstract void initView();

	protected View getViewFromRes(int resId) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		return  mInflater.inflate(resId, null);
	}
}
