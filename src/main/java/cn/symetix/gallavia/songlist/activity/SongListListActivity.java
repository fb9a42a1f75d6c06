/*
 * Hosts SongListListFragment in a FrameLayout built in code. launch resolves a user id and an
 * add-song flag into extras and starts the screen for a result; onCreate hands both values to the
 * fragment before pushing it, and results that reach this activity are passed on to the fragment.
 */
package cn.symetix.gallavia.songlist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.songlist.fragment.SongListListFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.utils.KShareUtil;

public class SongListListActivity extends BaseFragmentActivity {

    public static final int REQUEST_CODE_ADD_SONG = 1447;
    public static void launch(Activity activity, boolean isAddSong){
        launch(activity, null, isAddSong);
    }

    /**
     * A null or empty userId falls back to the uid of the current session account. Starting for
     * result with REQUEST_CODE_ADD_SONG lets the calling activity recognise the reply in its own
     * onActivityResult.
     */
    public static void launch(Activity activity, String userId, boolean isAddSong) {
        Intent intent = new Intent(activity, SongListListActivity.class);
        intent.putExtra("uid", TextUtils.isEmpty(userId) ? Session.getCurrentAccount().uid : userId);
        intent.putExtra("isAddSong", isAddSong);
        activity.startActivityForResult(intent, REQUEST_CODE_ADD_SONG);
    }

	private SongListListFragment sf_new;

	/**
	 * View id of the container; the fragment push targets this id, so it must be the same value
	 * set on flt.
	 */
	private int SETTING_ID = 49;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			FrameLayout flt = new FrameLayout(this);
			flt.setId(SETTING_ID);
			setContentView(flt, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			sf_new = new SongListListFragment();
            sf_new.uid = getIntent().getStringExtra("uid");
			sf_new.isAddSong = getIntent().getBooleanExtra("isAddSong", false);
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
}
