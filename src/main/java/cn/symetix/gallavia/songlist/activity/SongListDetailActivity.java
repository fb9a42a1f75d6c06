/*
 * Hosts a SongListDetailFragment for the song list whose id arrives in the "slid" extra. On a
 * fresh start it builds a full-screen FrameLayout with a fixed id, writes the id into the
 * fragment's song list, and pushes the fragment into that container through KShareUtil. Results
 * from activities it started are passed on to that fragment.
 */
package cn.symetix.gallavia.songlist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.songlist.fragment.SongListDetailFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

public class SongListDetailActivity extends BaseFragmentActivity {

	public static void launch(Context context, String slid) {
		Intent intent = new Intent(context, SongListDetailActivity.class);
		intent.putExtra("slid", slid);
		context.startActivity(intent);
	}

	private SongListDetailFragment sf_new;
	/**
	 * Container id the fragment is pushed into; it must match the id given to the FrameLayout.
	 */
	private int SETTING_ID = 49 ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This block is skipped when state is restored, so sf_new stays null and onActivityResult
		// passes nothing on.
		if(savedInstanceState==null){
			FrameLayout containter= new FrameLayout(this);
			containter.setId(SETTING_ID);
			this.setContentView(containter,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			sf_new= new SongListDetailFragment();
			sf_new.getSongList().slid = this.getIntent().getStringExtra("slid");
			KShareUtil.push(SongListDetailActivity.this,sf_new, SETTING_ID);
		}
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(sf_new!=null)
			sf_new.onActivityResult(requestCode, resultCode, data);
	}
}
