/*
 * Hosts a real-name verification fragment in a full-screen container with id 49. It slides in from
 * the bottom on open, slides downward on finish, and forwards activity results to the fragment.
 */
package cn.gallavia.blackbeauty.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.gallavia.blackbeauty.login.fragment.RealNameVerifiedFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

/**
 *描述： 实名认证的Activity
 */
public class RealNameVerifiedActivity extends BaseFragmentActivity {
    RealNameVerifiedFragment sf_new;

    public static void launch(Context context) {
        Intent intent = new Intent(context, RealNameVerifiedActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation, so a restored screen also slides in.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
        FrameLayout mFrameLayout = new FrameLayout(this);
        mFrameLayout.setId(49);
        setContentView(mFrameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // After recreation, the restored fragment is looked up instead of adding a second one.
        if (savedInstanceState != null) {
            sf_new = (RealNameVerifiedFragment) getSupportFragmentManager().findFragmentById(49);
        } else {
            sf_new = RealNameVerifiedFragment.Companion.getInstance();
            KShareUtil.push(this, sf_new, 49);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so this exit animation replaces the default one.
        overridePendingTransition(R.anim.push_no_anim, R.anim.push_down_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when no fragment was found in container 49 after recreation.
        if (sf_new != null) {
            sf_new.onActivityResult(requestCode, resultCode, data);
        }
    }

}
