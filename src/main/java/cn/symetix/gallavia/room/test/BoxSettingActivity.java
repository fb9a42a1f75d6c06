/*
 * Full-screen host for BoxSettingFragment, keyed by a room id. launch() puts the id in the "rid"
 * extra. On a fresh start, onCreate builds a FrameLayout with the fixed id 49 and pushes the
 * fragment into it. finish() plays a slide-down exit animation, and activity results are passed on
 * to the fragment.
 */
package cn.symetix.gallavia.room.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.game.box.BoxSettingFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

public class BoxSettingActivity extends BaseFragmentActivity {
	
	public static void launch(Context context,String rid){
		Intent intent = new Intent(context, BoxSettingActivity.class);
		intent.putExtra("rid", rid);
		context.startActivity(intent);
	}
	
	BoxSettingFragment sf_new;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.overridePendingTransition(
                R.anim.push_bottom_in, R.anim.push_no_anim);
		
		// The container and fragment are built only on a fresh start, not when restoring from
		// saved state.
		if (savedInstanceState == null) {
			int id = 49;
			FrameLayout mFragmentLayout = new FrameLayout(this);
			mFragmentLayout.setId(id);
			setContentView(mFragmentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			sf_new = BoxSettingFragment.getInstance(getIntent().getStringExtra("rid"));
			KShareUtil.push(this, sf_new, id);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() so that the exit animation replaces the default transition.
		this.overridePendingTransition(
                R.anim.push_no_anim, R.anim.push_down_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the fragment only if this instance created it.
		if (sf_new!=null) {
			sf_new.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
}
