package cn.symetix.gallavia.adapter;

import android.app.Activity;

/**
 * The list of works that invite others to sing along (chorus invitations): rows as
 * WeiBoAdapterV7. The flag is taken as the callers give it (all pass false); nothing reads it.
 */
public class SimpleWeiBoBanzouAdapter extends WeiBoAdapterV7 {

	public SimpleWeiBoBanzouAdapter(Activity context, boolean flag) {
		super(context);
	}
}
