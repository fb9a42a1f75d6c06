/*
 * Hosts SongListStudioFragment for one song list in a FrameLayout built in code, with the list id
 * and an OptionType passed as extras. On first creation the fragment's song list id and option
 * type are filled from the intent before it is pushed; activity results and back presses are then
 * relayed to it.
 */
package cn.symetix.gallavia.songlist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.songlist.fragment.SongListStudioFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

public class SongListStudioActivity extends BaseFragmentActivity {
	SongListStudioFragment sf_new;

	public static void launch(Context context, String slid, SongListStudioFragment.OptionType optionType) {
		Intent intent = new Intent(context, SongListStudioActivity.class);
		intent.putExtra("slid", slid);
		// OptionType travels as a Serializable extra and is read back in onCreate with
		// getSerializableExtra and a cast.
		intent.putExtra("type", optionType);
		context.startActivity(intent);
	}

	private int SETTING_ID = 49;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, hence the version check; the
		// layout-fullscreen flag lets content draw behind the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		if (savedInstanceState == null) {
			FrameLayout flt = new FrameLayout(this);
			flt.setId(SETTING_ID);
			setContentView(flt, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			sf_new = new SongListStudioFragment();
			sf_new.mSongList.slid = getIntent().getStringExtra("slid");
			sf_new.optionType = (SongListStudioFragment.OptionType) getIntent().getSerializableExtra("type");
			KShareUtil.push(this, sf_new, SETTING_ID);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (sf_new != null) {
			sf_new.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The fragment is told only after the default back handling has run, and not at all after
		// recreation, when sf_new is null.
		if (sf_new != null) {
			sf_new.onBackPressedCalled();
		}
	}
}
