/*
 * Hosts a SongListInfoFragment for a SongList passed in as an intent extra. launch stores the
 * object under "songList". On a fresh start, onCreate builds a full-screen FrameLayout with id 49,
 * gives the fragment the list read back from the intent, and pushes it into that container through
 * KShareUtil. Results from activities it started are passed on to the fragment when it exists.
 */
package cn.symetix.gallavia.songlist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.songlist.fragment.SongListInfoFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.utils.KShareUtil;

public class SongListInfoActivity extends BaseFragmentActivity  {

	public static void launch(Context context,SongList sl) {
		Intent intent = new Intent(context, SongListInfoActivity.class);
		// onCreate reads this back with getSerializableExtra under the same key and casts it to
		// SongList.
		intent.putExtra("songList",sl);
		context.startActivity(intent);
	}
	
	SongListInfoFragment sf_new;
   /**
    * The FrameLayout is given this id and KShareUtil.push targets it, so the two must stay the
    * same.
    */
   private int SETTING_ID = 49 ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This block is skipped when state is restored, so sf_new stays null and results are not
		// passed on after recreation.
		if(savedInstanceState==null){
			FrameLayout containter= new FrameLayout(this);
			containter.setId(SETTING_ID);
			this.setContentView(containter,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			sf_new= new SongListInfoFragment();
			sf_new.setSongList((SongList) this.getIntent().getSerializableExtra("songList"));
			KShareUtil.push(SongListInfoActivity.this,sf_new, SETTING_ID);
		}
		
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(sf_new!=null)
			sf_new.onActivityResult(requestCode, resultCode, data);
	}

}
