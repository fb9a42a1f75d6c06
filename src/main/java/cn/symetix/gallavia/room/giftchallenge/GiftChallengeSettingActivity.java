/*
 * Hosts the gift challenge settings screen as a full-screen container for
 * GiftChallengeSettingFragment, which slides up on open and down on close. Callers pass a room id
 * and optional settings as extras. onCreate turns these into the fragment's arguments. Results
 * from activities the fragment starts arrive here and are passed on to the fragment through
 * onActivityResult.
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

public class GiftChallengeSettingActivity extends BaseFragmentActivity {

    /**
     * View id of the FrameLayout built in onCreate; the fragment is placed in it and found again
     * later by the same id.
     */
    private static final int ROOT_ID = 55;
    public static final String EXTRA_RID = "rid";
    public static final String EXTRA_DATA = "data";
    public static final String RESULT_SETTINGS = "result_settings";

    /**
     * Settings go into the Intent only when non-null; otherwise the fragment starts from its own
     * defaults until room data arrives.
     */
    public static void launch(Activity activity, String rid, GiftChallengeSettingData settings) {
        Intent intent = new Intent(activity, GiftChallengeSettingActivity.class);
        intent.putExtra(EXTRA_RID, rid);
        if (settings != null) {
            intent.putExtra(EXTRA_DATA, settings);
        }
        activity.startActivity(intent);
    }

    /**
     * Same extras as launch, but the caller gets RESULT_SETTINGS back in its onActivityResult once
     * the fragment confirms.
     */
    public static void launchForResult(Activity activity, int requestCode, String rid,
            GiftChallengeSettingData settings) {
        Intent intent = new Intent(activity, GiftChallengeSettingActivity.class);
        intent.putExtra(EXTRA_RID, rid);
        if (settings != null) {
            intent.putExtra(EXTRA_DATA, settings);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private GiftChallengeSettingFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
        // The fragment is created only on a fresh start; after recreation the fragment manager
        // restores it, and the field is refilled below.
        if (savedInstanceState == null) {
            FrameLayout rootLayout = new FrameLayout(this);
            rootLayout.setId(ROOT_ID);
            setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            String rid = getIntent().getStringExtra(EXTRA_RID);
            GiftChallengeSettingData data = (GiftChallengeSettingData) getIntent().getSerializableExtra(EXTRA_DATA);
            if (data == null) {
                // Falls back to an extra named "settings" when EXTRA_DATA is absent.
                data = (GiftChallengeSettingData) getIntent().getSerializableExtra("settings");
            }
            fragment = GiftChallengeSettingFragment.getInstance(rid, data);
            KShareUtil.push(this, fragment, ROOT_ID);
        }
        // Covers recreation, where the block above is skipped and the field is still null.
        if (fragment == null) {
            fragment = (GiftChallengeSettingFragment) getSupportFragmentManager().findFragmentById(ROOT_ID);
        }
    }

    @Override
    public void finish() {
        // The transition is set after super.finish so the slide-down animation replaces the
        // default exit animation.
        super.finish();
        overridePendingTransition(R.anim.push_no_anim, R.anim.push_down_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment starts the duration picker through this activity, so its result lands here
        // and must be forwarded; the lookup covers a field lost on recreation.
        if (fragment == null) {
            fragment = (GiftChallengeSettingFragment) getSupportFragmentManager().findFragmentById(ROOT_ID);
        }
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
