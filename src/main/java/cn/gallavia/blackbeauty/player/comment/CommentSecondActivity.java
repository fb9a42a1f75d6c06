/*
 * Hosts a CommentSecondFragment in a full-screen container. All static launch overloads pass
 * through launch, which packs the posts and ids into intent extras; onCreate reads them back under
 * the same keys to build the fragment. A static weak reference, set in onCreate and cleared in
 * finish, lets other code reach the live instance through get(). Activity results are forwarded to
 * the fragment, and each activity this one starts also triggers JX2PlayerFragment.stopIfNeeded.
 */
package cn.gallavia.blackbeauty.player.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.gallavia.blackbeauty.main.jingxuan2.JX2PlayerFragment;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;

import java.lang.ref.WeakReference;

public class CommentSecondActivity extends BaseFragmentActivity{


	/**
	 * Held weakly so the static field does not keep a closed activity in memory.
	 */
	private static WeakReference<CommentSecondActivity> sref;

	CommentSecondFragment sf_new;

	/**
	 * Returns null if no instance was created, the last one has finished, or it has been
	 * garbage-collected.
	 */
	public static CommentSecondActivity get() {
		return sref == null ? null : sref.get();
	}

	/**
	 * The song variants pass faceDark as true, and the dynamic variants below pass false.
	 */
	public static void launchWithSong(Context context, WeiBo rootWeiBo,
							   String topMid, String reviewMid, WeiBo replyWeiBo) {
		launch(context, rootWeiBo, topMid, reviewMid, replyWeiBo, null, true);
	}

	public static void launchWithSong(Context context, WeiBo rootWeiBo,
									  String topMid, String reviewMid, WeiBo replyWeiBo, WeiBo secondOrderWeibo) {
		launch(context, rootWeiBo, topMid, reviewMid, replyWeiBo,secondOrderWeibo, true);
	}

	public static void launchWithDynamic(Context context, WeiBo rootWeiBo,
							   String topMid, String reviewMid, WeiBo replyWeiBo) {
		launch(context, rootWeiBo, topMid, reviewMid, replyWeiBo, null, false);
	}

	public static void launchWithDynamic(Context context, WeiBo rootWeiBo,
									  String topMid, String reviewMid, WeiBo replyWeiBo, WeiBo secondOrderWeibo) {
		launch(context, rootWeiBo, topMid, reviewMid, replyWeiBo,secondOrderWeibo, false);
	}

	/**
	 * topMid is stored under the key "topTid" and reviewMid under "commentTid"; onCreate reads the
	 * same keys, so both places must change together.
	 */
	public static void launch(Context context, WeiBo rootWeiBo,
							  String topMid, String reviewMid, WeiBo replyWeiBo, WeiBo secondOrderWeibo, Boolean faceDark) {
		Intent intent = new Intent(context, CommentSecondActivity.class);
		intent.putExtra("rootWeiBo", rootWeiBo);
		intent.putExtra("topTid", topMid);
		intent.putExtra("commentTid", reviewMid);
		intent.putExtra("replyWeibo", replyWeiBo);
		// From MainHostActivity the button shows only when isJX2 is false; from any other
		// non-player context it shows, and from a player activity it does not.
		if(context instanceof MainHostActivity){
			intent.putExtra("showMainTopicBtn",!((MainHostActivity) context).isJX2());
		}else if(!PlayerFragmentActivity.isPlayerActivity(context)){
			intent.putExtra("showMainTopicBtn",true);
		}else{
			intent.putExtra("showMainTopicBtn",false);
		}
		intent.putExtra("secondOrderWeibo",secondOrderWeibo);
		intent.putExtra("faceDark",faceDark);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This entry animation is paired with the exit animation in finish.
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);

		// The container is built on every creation; the fragment only on first creation, not when
		// restoring from saved state.
		{
			ViewGroup.LayoutParams flp = null;

			FrameLayout fl = new FrameLayout(this);
			// The fixed id 49 is where KShareUtil.push places the fragment and where
			// findFragmentById looks for it after recreation, so the values must match.
			fl.setId(49);
			fl.setFitsSystemWindows(false);
			flp = new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			setContentView(fl, flp);
		}
		// When restoring, the fragment manager has already re-added the fragment, so pushing a new
		// one would create a duplicate; the existing one is looked up instead.
		if (savedInstanceState == null) {
			WeiBo rootWeiBo = (WeiBo) getIntent().getSerializableExtra("rootWeiBo");
			String topMid = getIntent().getStringExtra("topTid");
			String reviewMid = getIntent().getStringExtra("commentTid");
			WeiBo replyWeiBo = (WeiBo) getIntent().getSerializableExtra("replyWeibo");
			// If the extras are missing, both booleans default to false.
			boolean showMainTopicBtn = getIntent().getBooleanExtra("showMainTopicBtn",false);
			WeiBo secondOrderWeibo = (WeiBo) getIntent().getSerializableExtra("secondOrderWeibo");
			boolean faceDark = getIntent().getBooleanExtra("faceDark",false);
			sf_new = CommentSecondFragment.Companion.getInstance(rootWeiBo, topMid, reviewMid, replyWeiBo,showMainTopicBtn,secondOrderWeibo,faceDark);
			KShareUtil.push(this, sf_new, 49);
		} else {
			Object f = getSupportFragmentManager().findFragmentById(49);
			if (f instanceof CommentSecondFragment) {
				sf_new = (CommentSecondFragment) f;
			}
		}
		// Set only after the fragment is in place, so code that calls get() sees a fully set-up
		// activity.
		sref = new WeakReference<>(this);
	}

	@Override
	public boolean isLightTheme() {
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_no_anim, R.anim.push_down_out);

		// Cleared when finishing, so get() stops returning this instance even before it is
		// destroyed.
		sref = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// sf_new is set on first creation and recovered from the container on recreation.
		if (sf_new != null) {
			// Passes results to the fragment, whether it was created here or recovered after
			// recreation.
			sf_new.onActivityResult(requestCode,resultCode,data);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Runs after both plain launches and launches for a result, so the player stop happens
		// whenever this screen opens another activity.
		JX2PlayerFragment.stopIfNeeded();
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		JX2PlayerFragment.stopIfNeeded();
	}


}
