/*
 * Shows the add-to-collection screen for one song list. launch carries the list id as the "slid"
 * extra, and onCreate inflates the layout, binds views, then pushes an AddToCollectionFragment
 * built from that id into container_fl.
 */
package cn.symetix.gallavia.songlist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.fragment.AddToCollectionFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

public class AddSongToListActivity extends BaseFragmentActivity {

	public static void launch(Activity activity, String slid) {
		Intent intent = new Intent(activity, AddSongToListActivity.class);
		intent.putExtra("slid", slid);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addsongtolist);
		ButterKnife.bind(this);

		// The fragment is created and pushed only on first creation; on recreation the
		// restored fragment is kept.
		if (savedInstanceState == null) {
			// getStringExtra returns null when the activity was started without a "slid" extra,
			// and that null goes straight to getInstance.
			AddToCollectionFragment sf_new = AddToCollectionFragment.getInstance(getIntent().getStringExtra("slid"));
			KShareUtil.push(this, sf_new, R.id.container_fl);
		}
	}
}
