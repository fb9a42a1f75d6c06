package cn.symetix.gallavia.songstudio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

/** The downloaded accompaniments, in their own screen (DownloadedSongFragment). */
public class DownloadedSongFragmentActivity extends BaseFragmentActivity {
    private static final int CONTAINER_ID = 1184002;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, DownloadedSongFragmentActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // After recreation the fragment manager puts the fragment back itself.
        if (savedInstanceState == null) {
            KShareUtil.push(this, DownloadedSongFragment.newInstance(), CONTAINER_ID);
        }
    }
}
