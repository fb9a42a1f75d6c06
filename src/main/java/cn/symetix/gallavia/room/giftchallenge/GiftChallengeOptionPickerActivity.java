/*
 * Runs a full-screen single-choice list as a screen that returns a result. launch packs the title,
 * option list and current choice into extras and starts this activity for result. onCreate builds
 * a fresh container and, on first creation only, gives KShareUtil.push a
 * GiftChallengeOptionPickerFragment made from those extras. The fragment then ends the activity,
 * either with RESULT_OK and the pick under RESULT_SELECTED, or with no result set when back is
 * pressed.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

import java.util.ArrayList;

public class GiftChallengeOptionPickerActivity extends BaseFragmentActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_OPTIONS = "options";
    public static final String EXTRA_SELECTED = "selected";
    public static final String RESULT_SELECTED = "result_selected";

    /**
     * Id set on the container built in onCreate and passed to KShareUtil.push as the place for the
     * fragment.
     */
    private static final int ROOT_ID = 54;
    private GiftChallengeOptionPickerFragment fragment;

    public static void launch(Activity context, int requestCode, String title, ArrayList<String> options, String selected) {
        Intent intent = new Intent(context, GiftChallengeOptionPickerActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putStringArrayListExtra(EXTRA_OPTIONS, options);
        intent.putExtra(EXTRA_SELECTED, selected);
        // The caller's onActivityResult receives this requestCode, and the chosen option comes
        // back under RESULT_SELECTED.
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation pair; finish applies the matching exit pair.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
        // The container is built every time, as a restored fragment goes back into it; the fragment
        // only when there is no saved state.
        FrameLayout root = new FrameLayout(this);
        root.setId(ROOT_ID);
        setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (savedInstanceState == null) {
            fragment = GiftChallengeOptionPickerFragment.getInstance(
                    getIntent().getStringExtra(EXTRA_TITLE),
                    getIntent().getStringArrayListExtra(EXTRA_OPTIONS),
                    getIntent().getStringExtra(EXTRA_SELECTED));
            KShareUtil.push(this, fragment, ROOT_ID);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish() to replace that close's default transition; both closing
        // paths in the fragment call finish, so they share this exit animation.
        overridePendingTransition(R.anim.push_no_anim, R.anim.push_down_out);
    }
}
