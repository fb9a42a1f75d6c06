/*
 * Keeps the banner adapter under this package and name; it adds nothing to
 * BBGuangChangADVItemAdapter except forwarding the constructors.
 */
package cn.symetix.gallavia.adapter;

import android.app.Activity;

import cn.gallavia.blackbeauty.adapter.BBGuangChangADVItemAdapter;

/** The banner adapter under its older name: it is BBGuangChangADVItemAdapter. */
public class GuangChangADVItemAdapter extends BBGuangChangADVItemAdapter {

	/**
	 * The three-argument form passes isTongjiOnclick as false.
	 */
	public GuangChangADVItemAdapter(Activity activity, float width, float height) {
		this(activity, width, height, false);
	}

	public GuangChangADVItemAdapter(Activity activity, float width, float height, boolean isTongjiOnclick) {
		super(activity, width, height, isTongjiOnclick);
	}
}
