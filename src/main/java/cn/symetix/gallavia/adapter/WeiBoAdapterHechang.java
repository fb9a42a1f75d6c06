package cn.symetix.gallavia.adapter;

import android.app.Activity;

/** The list of chorus works (joins of one invitation): rows and clicks as WeiBoAdapterV7. */
public class WeiBoAdapterHechang extends WeiBoAdapterV7 {

	public WeiBoAdapterHechang(Activity context) {
		super(context);
	}
}
