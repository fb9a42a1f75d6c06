/*
 * Full-screen host for SearchClimaxFragment, built on a FrameLayout created in code instead of an
 * XML layout.
 */
package cn.symetix.gallavia.climax.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.climax.fragment.SearchClimaxFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

public class SearchClimaxActivity extends BaseFragmentActivity {

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so callers are expected to pass an Activity context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SearchClimaxActivity.class));
    }

    private int SETTING_ID = 49;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        // The container needs this id because the fragment is pushed into it by id, and a restored
        // fragment goes back into it.
        frameLayout.setId(SETTING_ID);
        setContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // On recreation the saved state brings the fragment back by itself, so pushing again would
        // stack a second copy.
        if (null == savedInstanceState) {
            KShareUtil.push(this, new SearchClimaxFragment(), SETTING_ID);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
