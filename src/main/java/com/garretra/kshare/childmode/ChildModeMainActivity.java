/*
 * Hosts ChildModeMainFragment and meters play time in child mode once the privacy prompt has been
 * accepted. Between onResume and onStop, run() executes on the main thread about once a minute. It
 * adds the elapsed time to ChildModeStat and asks ChildModeStat whether use may continue. A
 * negative answer opens ChildModeSettingActivity and finishes this screen.
 */
package com.garretra.kshare.childmode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.utils.KShareUtil;
import com.zhihu.matisse.R;

public class ChildModeMainActivity extends BaseFragmentActivity implements Runnable {
    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, ChildModeMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    private final Handler handler = new Handler();
    long last_time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // The container is built in code and given R.id.root so that KShareUtil.push can place the
        // fragment into it.
        root.setId(R.id.root);
        setContentView(root);
        KShareUtil.push(this, new ChildModeMainFragment(), R.id.root);
        last_time = System.currentTimeMillis();
    }

    private long check(){
        long check = ChildModeStat.get().check();
        // A result of -2 opens the settings screen in mode 1 and -1 opens it in mode 2; other
        // values leave the activity running.
        if(check == -2L){
            ChildModeSettingActivity.launch(this, 1);
        }else if(check == -1L){
            ChildModeSettingActivity.launch(this, 2);
        }
        return check;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pressing back ends the whole process, not just this activity.
        System.exit(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 如果未同意,会同意后再统计时间
        if (SharedPreferencesUtil.getSimpleBoolean(this, "privacy_tip")) {
            handler.post(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Removing pending posts first keeps a single loop running when onResume posts again while
        // a delayed run is still queued.
        handler.removeCallbacks(this);
        if (isFinishing()) return;
        long curr_time = System.currentTimeMillis();
        long used = curr_time - last_time;
        // Time is credited only in blocks of at least a minute, and last_time moves only when time
        // is credited. A run 65 s after last_time adds 65000 ms; a run at 30 s adds nothing, and
        // those 30 s carry over.
        if (used >= 60000L) {
            ChildModeStat.get().addPlayTime(used);
            last_time = curr_time;
        }
        if (check() < 0) {
            finish();
        } else {
            handler.postDelayed(this, 60000L);
        }
    }
}
