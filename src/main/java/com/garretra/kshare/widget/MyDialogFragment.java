package com.garretra.kshare.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/** The styled dialog under its older package name; it is the dialog package's MyDialogFragment. */
public class MyDialogFragment extends com.garretra.kshare.dialog.MyDialogFragment {

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(context, fragmentManager, MyDialogFragment.class);
	}
}
