/*
 * Shows the settings screen by putting a SettingFragment into a full-screen FrameLayout built in
 * code, and launch starts the screen from any Context.
 */
package com.garretra.kshare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garretra.kshare.fragments.SettingFragment;
import com.garretra.kshare.utils.KShareUtil;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

/** The settings screen: hosts SettingFragment. */
public class SettingActivity extends BaseFragmentActivity {
    private static final int CONTAINER_ID = 49;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        // Starting an activity from a Context that is not an Activity, such as a service, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushing only on a fresh start keeps a re-created activity from adding a second
        // SettingFragment.
        if (savedInstanceState == null) {
            FrameLayout frame = new FrameLayout(this);
            // The id lets KShareUtil.push find this frame by CONTAINER_ID.
            frame.setId(CONTAINER_ID);
            setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            KShareUtil.push(this, new SettingFragment(), CONTAINER_ID);
        }
    }
}
