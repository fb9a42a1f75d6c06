package cn.symetix.gallavia.widget;

import android.content.Context;

import com.garretra.kshare.requestobjs.GuangChang;

/** Opens a link's page as a pop-up web dialog over the current screen (SimpleDialogWebView). */
public class GlobalWebDilogView {

	private GlobalWebDilogView() {
	}

	public static boolean launch(Context context, GuangChang.Item item) {
		return SimpleDialogWebView.launch(context, item);
	}
}
