/*
 * Hosts WorksFragment in a FrameLayout built in code with a fixed id. Every launch path waits for
 * external storage permission before starting the activity. A Song passed in the launch bundle
 * opens VideoClassifyFragment3, both on first creation and on any later intent. Page analytics
 * start in onResume and end in onPause.
 */
package cn.symetix.gallavia.songstudio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.interfaces.CheckExternalListener;
import cn.symetix.gallavia.mv.VideoClassifyFragment3;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class WorksFragmentActivity extends BaseFragmentActivity {

	public final static String TAG = "WorksFragmentActivity";
	public final static String EXTRA_BUNDLE = "bundle";
	public final static String EXTRA_SONG = "song";

	/**
	 * Used both as the container's view id and as the target for pushing the fragment.
	 */
	private int id = 1184001;

	public static void launch(Context context) {
		launch(context, null);
	}

	public static void launch(Context context, Song song) {
		launch(context, song, new Bundle());
	}

    /**
     * The song is nested inside the bundle under "song", and the bundle goes in the intent under
     * "bundle". The bundle must not be null when a song is given. The activity starts only in the
     * granted callback; a denial shows a toast instead.
     */
    public static void launch(final Context context, Song song, Bundle bundle) {
        ULog.out(TAG, "launch worksFragmentActivity");
        if (song != null) {
            bundle.putSerializable(EXTRA_SONG, song);
        }
        Session.getSharedSession().checkAndRequireExternalStorage(context, new CheckExternalListener() {
            @Override
            public void onPermissionGranted(boolean needPopGuide) {
                Intent intent = new Intent(context, WorksFragmentActivity.class);
                intent.putExtra(EXTRA_BUNDLE, bundle);
                context.startActivity(intent);
            }

            @Override
            public void onPermissionDenied(List<String> denied) {
                ToastUtil.showLong("权限获取失败");
            }
        });
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation after a saved state, neither the container nor the fragment push runs
		// here.
		if (savedInstanceState == null) {

			FrameLayout container = new FrameLayout(this);
			container.setId(id);

			setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			KShareUtil.push(this, WorksFragment.newInstance(), id);

			showClassify(getIntent());
		}
	}

	/**
	 * Requires both the bundle and its song. need_save is passed as true when the key is present
	 * at all, whatever its value.
	 */
	public void showClassify(Intent intent) {
		if (intent.getBundleExtra(EXTRA_BUNDLE) != null) {
			if (intent.getBundleExtra(EXTRA_BUNDLE).getSerializable(EXTRA_SONG) != null) {
				VideoClassifyFragment3.newInstance(intent.getBundleExtra(EXTRA_BUNDLE).containsKey("need_save"), (Song) intent.getBundleExtra(EXTRA_BUNDLE).getSerializable(EXTRA_SONG), 1, this);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch that reaches this existing instance can open the classify view again with the
		// new song.
		showClassify(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is used in onResume and onPause so the page start and end match.
		MobclickAgent.onPageStart("录音作品界面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("录音作品界面");
		MobclickAgent.onPause(this);
	}
}
