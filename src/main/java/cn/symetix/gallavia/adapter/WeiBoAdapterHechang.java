package cn.symetix.gallavia.adapter;

import android.app.Activity;

/** The list of chorus works (joins of one invitation): rows and clicks as WeiBoAdapterV6, the works list's (each row a work, not a comment). */
public class WeiBoAdapterHechang extends WeiBoAdapterV6 {

	public WeiBoAdapterHechang(Activity context) {
		super(context);
	}
}
