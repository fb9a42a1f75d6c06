/*
 * Hosts NewSongListFragment in a FrameLayout built in code, serving both to create a song list and
 * to edit an existing one. launch encodes the mode as the "isCreate" extra plus an optional
 * "slid", onCreate copies both into the fragment before pushing it, and activity results are
 * forwarded to the fragment.
 */
package cn.symetix.gallavia.songlist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.songlist.fragment.NewSongListFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

public class NewSongListActivity extends BaseFragmentActivity {
	NewSongListFragment sf_new;

	public static void launch(Context context) {
		launch(context, null);
	}

	/**
	 * A null or empty slid means create mode, so no slid extra is put; any other value opens edit
	 * mode for that list.
	 */
	public static void launch(Context context, String slid) {
		Intent intent = new Intent(context, NewSongListActivity.class);
		if (TextUtils.isEmpty(slid)) {
			intent.putExtra("isCreate", true);
		} else {
			intent.putExtra("isCreate", false);
			intent.putExtra("slid", slid);
		}
		context.startActivity(intent);
	}

	private int SETTING_ID = 49;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			FrameLayout flt = new FrameLayout(this);
			flt.setId(SETTING_ID);

			setContentView(flt, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			sf_new = new NewSongListFragment();
			sf_new.isCreate = getIntent().getBooleanExtra("isCreate", true);
			sf_new.getSongList().slid = getIntent().getStringExtra("slid");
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
		// sf_new is assigned only on first creation, so after the activity is recreated it is null
		// and results are not forwarded.
		if (sf_new != null) {
			sf_new.onActivityResult(requestCode, resultCode, data);
		}
	}
}
