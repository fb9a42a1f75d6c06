/*
 * Variant of EnjoyOwnWorksActivity, started with just a song, that hides the score, add-video,
 * re-record and hesheng controls once the parent has built its views.
 */
package cn.symetix.gallavia.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.garretra.kshare.requestobjs.Song;

public class RoomSongEnjoyOwnWorksActivity extends EnjoyOwnWorksActivity {
	/**
	 * Does nothing when s is null; otherwise passes the song as the "song" extra.
	 */
	public static void launch(Context ctx, Song s) {
		if (s == null) {
			return;
		}
		Intent launcher = new Intent(ctx, RoomSongEnjoyOwnWorksActivity.class);
		launcher.putExtra("song", (Parcelable) s);
		ctx.startActivity(launcher);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iv_score.setVisibility(View.GONE);
		tv_addvideo.setVisibility(View.GONE);
		btn_rerecord.setVisibility(View.GONE);
		btn_hesheng.setVisibility(View.GONE);
	}
	
	@Override
	protected void initTopButtons() {
		// iv_score is hidden again after the parent sets up the top buttons, so it stays hidden
		// whenever they are set up.
		super.initTopButtons();
		iv_score.setVisibility(View.GONE);
	}
}
