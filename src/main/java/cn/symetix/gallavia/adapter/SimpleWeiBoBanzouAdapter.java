package cn.symetix.gallavia.adapter;

import android.app.Activity;

/**
 * The list of works that invite others to sing along (chorus invitations): rows as
 * WeiBoAdapterV6, the works list's (each row the invitation's song, not a comment's). The flag is taken
 * as the callers give it (all pass false); nothing reads it.
 */
public class SimpleWeiBoBanzouAdapter extends WeiBoAdapterV6 {

	public SimpleWeiBoBanzouAdapter(Activity context, boolean flag) {
		super(context);
	}
}
