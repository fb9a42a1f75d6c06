/*
 * Hosts PlayListFragment in a full-screen FrameLayout built in code, sliding in from the bottom on
 * open and out downwards on finish. The fragment is pushed only on a fresh start; after recreation
 * the saved fragment is restored into the same container.
 */
package cn.symetix.gallavia.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

public class PlayListActivity extends BaseFragmentActivity {
	
	/**
	 * Container id, which must stay the same across recreation so the restored fragment finds its
	 * container again.
	 */
	private int SETTING_ID = 0x0031;
	public static void launch(Context context) {
		Intent intent = new Intent(context, PlayListActivity.class);
		context.startActivity(intent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setId(SETTING_ID);
		ULog.d("EntryLog", "PlayList Activity onCreate");
		setContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		if(savedInstanceState == null){
			KShareUtil.push(this, new PlayListFragment(), SETTING_ID);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Set after super.finish() so that this close uses the slide-down exit animation.
		overridePendingTransition(R.anim.push_no_anim, R.anim.push_down_out);
	}
}
