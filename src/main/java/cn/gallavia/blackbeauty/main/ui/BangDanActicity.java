/*
 * Opens the rankings page: launch starts the activity, and onCreate builds a full-screen
 * FrameLayout in code as the container for BangDanFragment.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;

/**
 * The rankings page that the home header's ranking button opens: hosts BangDanFragment in a
 * container built in code.
 */
public class BangDanActicity extends BaseActivity {
    private static final int CONTAINER_ID = 0x32;

    public static void launch(Context context) {
        Intent intent = new Intent(context, BangDanActicity.class);
        // A context that is not an Activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(CONTAINER_ID);
        setContentView(frameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // After a re-creation the fragment manager restores the fragment into the container, which
        // keeps CONTAINER_ID; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(CONTAINER_ID, BangDanFragment.newInstance())
                    .commit();
        }
    }
}
