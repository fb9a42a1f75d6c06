/*
 * Holds a BackSingFragment in a FrameLayout created in code. onCreate increases the
 * RecordShareObjects depth and onDestroy calls its onDestroy, so the two calls come in pairs
 * across the activity's life.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.RecordShareObjects;
import cn.symetix.gallavia.sing.fragment.BackSingFragment;

import com.garretra.kshare.utils.KShareUtil;

public class SelectSongActivity extends BaseFragmentActivity {

    private static final String A_RECORD_REQUIRE = "aRecordRequire";

    /**
     * Stores aRecordRequire as an extra; nothing in this class reads it.
     */
    public static void launcher(Activity activity, String aRecordRequire) {
        Intent intent = new Intent(activity, SelectSongActivity.class);
        intent.putExtra(A_RECORD_REQUIRE, aRecordRequire);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecordShareObjects.getInstance().increaseDeep();
        FrameLayout fl = new FrameLayout(this);
        fl.setId(R.id.container_fl);
        this.setContentView(fl);

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, so no second copy is pushed.
        if (savedInstanceState == null) {
            BackSingFragment fragment = new BackSingFragment();
            KShareUtil.push(getSupportFragmentManager(), fragment, R.id.container_fl);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        RecordShareObjects.getInstance().onDestroy();
    }
}
