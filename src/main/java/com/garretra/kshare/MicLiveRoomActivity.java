/*
 * Opens a screen that is built in code as a full-size container with a fixed id, and hands a new
 * mic room fragment to KShareUtil.push to be placed in that container.
 */
package com.garretra.kshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.main.MicRoomFragmentNew;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

public class MicLiveRoomActivity extends BaseFragmentActivity {
	private int SETTING_ID = 2;
	public static void launch(Activity context) {
		Intent it = new Intent(context, MicLiveRoomActivity.class);
		context.startActivity(it);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the saved state is restored instead, so the container is not rebuilt
		// and no second fragment is pushed.
		if (savedInstanceState == null) {
			FrameLayout container = new FrameLayout(this);

			// The fragment is placed by this id, so the id given to the container and the one
			// passed to push must match.
			container.setId(SETTING_ID);
			setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			MicRoomFragmentNew mRoomFragment = MicRoomFragmentNew.newInstance();
			KShareUtil.push(this,
			mRoomFragment, SETTING_ID);
		}
	}
	
}
