/*
 * Shows a pager whose pages come from AttentionListFragmentAdapter for the uid passed in through
 * launch.
 */
package cn.symetix.gallavia.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

/**
 * The viewer's own follow list: the two pages of AttentionListFragmentAdapter for one uid.
 */
public class AttentionListActivity extends BaseFragmentActivity {

	public static void launch(Context context, String uid) {
		Intent intent = new Intent(context, AttentionListActivity.class);
		// The uid travels as the "uid" extra, which onCreate reads back; starting the activity
		// without it hands the adapter a null uid.
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_attention_list);
		((ViewPager) findViewById(R.id.attention_pager)).setAdapter(
				new AttentionListFragmentAdapter(getSupportFragmentManager(), getIntent().getStringExtra("uid")));
	}
}
