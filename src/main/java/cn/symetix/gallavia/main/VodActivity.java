/*
 * Full-screen activity whose only content is a VodFragmentNew placed in a frame built in code. It
 * opens with a slide-in from the bottom and closes with a slide-down.
 */
package cn.symetix.gallavia.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songstudio.VodFragmentNew;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

public class VodActivity extends BaseFragmentActivity {
	
	/**
	 * The frame's id and the container id handed to KShareUtil.push must match, so both read this
	 * field.
	 */
	private int SETTING_ID = 49;
	
	public static void launch(Context c) {
		Intent intent = new Intent(c, VodActivity.class);
		c.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.push_bottom_in,
				R.anim.push_no_anim);
		FrameLayout frame = new FrameLayout(this);
		frame.setId(SETTING_ID);
		setContentView(frame, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// A restored VodFragmentNew goes back into the frame by itself.
		if(savedInstanceState == null) {
			VodFragmentNew sf_new = new VodFragmentNew();
			KShareUtil.push(this, sf_new, SETTING_ID);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so this exit animation replaces the default one.
		overridePendingTransition(R.anim.push_no_anim,
				R.anim.push_down_out);
	}
}
